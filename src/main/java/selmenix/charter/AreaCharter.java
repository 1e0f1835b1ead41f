/*
 * Turns time-keyed groupings of log entries into JFreeChart XY charts stored in the inherited
 * chart field. Each non-empty group becomes one point: its x value is the millisecond instant of
 * the key taken from the group's first entry, and its y value is the group's size. The shorter
 * overloads differ only in the date pattern on the x axis. createDateAreaChartTwo overlays total
 * and unique-visit counts, deduplicating the caller's lists in place between its two passes.
 */
package selmenix.charter;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import selmenix.model.Log;
import selmenix.model.LogEntry;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.joda.time.ReadableDateTime;

public class AreaCharter extends AbstractCharter
{

    /**
     * Uses the MM/dd pattern, so ticks show month and day.
     */
    public <T> void createDateAreaChart(final Map<Integer, List<LogEntry>> map, final Log.GroupTypeKey<? extends ReadableDateTime> groupTypeKey,
            String mapValueDesc, String title)
    {
        createDateAreaChart(map, groupTypeKey, "MM/dd", mapValueDesc, title);
    }

    /**
     * Uses the HH pattern, so ticks show only the hour of day.
     */
    public <T> void createHoursOnlyAreaChart(final Map<Integer, List<LogEntry>> map, final Log.GroupTypeKey<? extends ReadableDateTime> groupTypeKey,
            String mapValueDesc, String title)
    {
        createDateAreaChart(map, groupTypeKey, "HH", mapValueDesc, title);
    }

    /**
     * Uses the MM/dd:HH pattern, so ticks show month, day and hour.
     */
    public <T> void createHoursAreaChart(final Map<Integer, List<LogEntry>> map, final Log.GroupTypeKey<? extends ReadableDateTime> groupTypeKey,
            String mapValueDesc, String title)
    {
        createDateAreaChart(map, groupTypeKey, "MM/dd:HH", mapValueDesc, title);
    }

    public <T> void createDateAreaChart(final Map<Integer, List<LogEntry>> map, final Log.GroupTypeKey<? extends ReadableDateTime> groupTypeKey,
            String dateRender, String mapValueDesc, String title)
    {
        XYSeries series = new XYSeries(mapValueDesc);

        for (Iterator<List<LogEntry>> itr = map.values().iterator(); itr.hasNext();)
        {
            List<LogEntry> next = itr.next();
            // Empty groups are skipped because the x value comes from the first entry. A group of
            // 42 entries whose key falls at instant t becomes the point (t in millis, 42).
            if (!next.isEmpty())
            {
                ReadableDateTime typeEntry = groupTypeKey.getGroupKey(next.get(0));
                series.add(typeEntry.getMillis(), next.size());
            }
        }

        XYSeriesCollection xyDataset = new XYSeriesCollection(series);

        // Points are drawn as flat black bars: 0.05 trims five percent from each bar's width, and
        // shadow and gradient are turned off.
        XYBarRenderer renderer = new XYBarRenderer(0.05);
        renderer.setShadowVisible(false);
        renderer.setBaseFillPaint(Color.BLACK);

        renderer.setSeriesPaint(0, Color.BLACK);
        renderer.setGradientPaintTransformer(null);

        DateAxis domainAxis = new DateAxis("Date");
        // The override changes only the tick labels; the axis still spans the data's full
        // millisecond range.
        domainAxis.setDateFormatOverride(new SimpleDateFormat(dateRender));
        ValueAxis rangeAxis = new NumberAxis("Value");

        XYPlot plot = new XYPlot(xyDataset, domainAxis, rangeAxis, renderer);

        chart = new JFreeChart(title, plot);
    }

    /*
     * keeps only one entry per IP address in every group
     */
    private void keepOnlyUnique(TreeMap<Integer, List<LogEntry>> groups)
    {
        // Same in-place deduplication as in SelmeNix: sort by IP address, keep the first entry of
        // each run and drop the rest, so IPs c, a, c become a, c.
        for (Iterator<List<LogEntry>> itr = groups.values().iterator(); itr.hasNext();)
        {
            List<LogEntry> next = itr.next();
            Collections.sort(next, new Comparator<LogEntry>()
            {

                public int compare(final LogEntry o1, final LogEntry o2)
                {
                    return o1.getIpAddress().compareTo(o2.getIpAddress());
                }
            });

            List<LogEntry> toRemove = new ArrayList<LogEntry>();
            LogEntry lastKept = null;
            for (Iterator<LogEntry> it = next.iterator(); it.hasNext();)
            {
                LogEntry nextEntry = it.next();
                if (lastKept != null && nextEntry.getIpAddress().equals(lastKept.getIpAddress()))
                {
                    toRemove.add(nextEntry);
                }
                else
                {
                    lastKept = nextEntry;
                }
            }
            next.removeAll(toRemove);
        }
    }

    public <T> void createDateAreaChartTwo(final TreeMap<Integer, List<LogEntry>> requests, final Log.GroupTypeKey<? extends ReadableDateTime> groupTypeKey)
    {
        XYSeries series = new XYSeries("request per day");
        for (Iterator<List<LogEntry>> itr = requests.values().iterator(); itr.hasNext();)
        {
            List<LogEntry> next = itr.next();
            if (!next.isEmpty())
            {
                ReadableDateTime typeEntry = groupTypeKey.getGroupKey(next.get(0));
                series.add(typeEntry.getMillis(), next.size());
            }
        }

        // The totals series must be built before this call, because it shrinks the lists in
        // requests in place. The caller's map is also left with one entry per IP address in each
        // group.
        keepOnlyUnique(requests);

        XYSeries seriesUnique = new XYSeries("unique visits per day");
        for (Iterator<List<LogEntry>> itr = requests.values().iterator(); itr.hasNext();)
        {
            List<LogEntry> next = itr.next();
            if (!next.isEmpty())
            {
                ReadableDateTime typeEntry = groupTypeKey.getGroupKey(next.get(0));
                seriesUnique.add(typeEntry.getMillis(), next.size());
            }
        }




        XYSeriesCollection xyDataset = new XYSeriesCollection(series);
        xyDataset.addSeries(seriesUnique);

        // Series 0 (all requests) is red and series 1 (unique visits) is black; the 0.5 foreground
        // alpha set below lets one series' area show through the other.
        XYItemRenderer renderer = new XYAreaRenderer(XYAreaRenderer.AREA_AND_SHAPES);
        renderer.setSeriesPaint(0, Color.RED);
        renderer.setSeriesPaint(1, Color.BLACK);

        // No date format override is set, so the axis uses DateAxis default labels.
        DateAxis domainAxis = new DateAxis("Date");
        ValueAxis rangeAxis = new NumberAxis("Value");

        XYPlot plot = new XYPlot(xyDataset, domainAxis, rangeAxis, renderer);

        plot.setForegroundAlpha(0.5f);

        chart = new JFreeChart("Requests and Unique Visits per day", plot);

    }
}
