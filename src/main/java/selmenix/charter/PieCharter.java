/*
 * Builds a JFreeChart pie chart from a grouping of log entries, with one slice per non-empty group
 * sized by its entry count and slices added in the map's iteration order.
 */
package selmenix.charter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import selmenix.model.Log;
import selmenix.model.LogEntry;

import org.jfree.chart.ChartFactory;
import org.jfree.data.general.DefaultPieDataset;

public class PieCharter extends AbstractCharter
{

    public <T> void createPiChart(Map<Integer, List<LogEntry>> map, Log.GroupTypeKey<T> groupTypeKey, String title)
    {
        DefaultPieDataset pieDataset = new DefaultPieDataset();
        for (Iterator<List<LogEntry>> itr = map.values().iterator(); itr.hasNext();)
        {
            List<LogEntry> next = itr.next();
            if (!next.isEmpty())
            {
                // A group keyed "Mon" with 12 entries becomes slice "Mon [12]" with value 12. Two
                // groups that yield the same label share one slice, and the later value replaces
                // the earlier one.
                String entry = groupTypeKey.getGroupKey(next.get(0)).toString() + " [" + next.size() + "]";
                pieDataset.setValue(entry, next.size());
            }
        }

        boolean legend = true;
        boolean tooltips = true;
        boolean urls = false;
        chart = ChartFactory.createPieChart(title, pieDataset, legend, tooltips, urls);

    }
}
