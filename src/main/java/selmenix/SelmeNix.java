/*
 * Runs one analysis pass over a request log: it builds a Log from the file named in the Settings
 * singleton, then writes grouped tables and renders pie and area chart PNGs, each guarded by its
 * own Settings flag. Each chart is made by first calling a create method on a PieCharter or
 * AreaCharter, which keeps the chart, and then a save method that writes it under the result
 * directory. The per-day and per-hour groupings are fetched on first use and shared between the
 * plain and unique-visit charts. keepOnlyUnique trims their lists in place, so the order of those
 * charts matters. An IOException is logged, and the elapsed time is still printed.
 */
package selmenix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import selmenix.charter.AreaCharter;
import selmenix.charter.PieCharter;
import selmenix.model.Log;
import selmenix.model.LogEntry;

import org.joda.time.DateTimeConstants;

public class SelmeNix
{
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
        // Command line arguments are ignored; every option comes from Settings.
        evaluateLog();
    }

    private static void evaluateLog()
    {
        // The difference printed at the end covers loading, tables and charts, and is printed even
        // when an IOException ends the run early.
        long startTime = System.currentTimeMillis();


        try
        {
            // Settings is a shared singleton; the charters read their image sizes from the same
            // instance.
            Settings settings = Settings.getInstance();

            // An IOException anywhere in this block skips every table and chart not yet written
            // and jumps to the catch below.
            Log log = new Log(settings.getLogfile());

            /*
             * write all tables
             */
            if (settings.isWriteBrowser())
            {
                log.writeGroupedBrowser();
            }
            if (settings.isWriteIP())
            {
                log.writeGroupedIP();
            }
            if (settings.isWriteReferer())
            {
                log.writeGroupedReferer();
            }
            if (settings.isWriteRequest())
            {
                log.writeGroupedRequest();
            }
            if (settings.isWriteResponse())
            {
                log.writeGroupedResponse();
            }
            if (settings.isWriterefererHost())
            {
                log.writeGroupedRefererHost();
            }
            if (settings.isWriteDay())
            {
                log.writeGroupedDay();
            }


            // One charter of each kind is reused: every create call replaces the chart held by
            // that charter, and the next save writes it, so create and save must stay paired in
            // this order.
            PieCharter pieCharter = new PieCharter();
            AreaCharter areaCharter = new AreaCharter();
            /*
             * write all pie charts
             */
            if (settings.isWritePieChartResponse())
            {
                // Each of these pie charts uses only the top getPieChartEntries groups that
                // LEUtil.getTopEntries picks from the sorted grouping; the retrieve type is the
                // key function that labels each slice from a group's first entry.
                pieCharter.createPiChart(LEUtil.getTopEntries(settings.getPieChartEntries(), log.groupByResponseSorted()), Log.RETRIEVE_TYPE_RESPONSE, "Responses");
                pieCharter.saveChartImagePi(settings.getResultDir() + "ChartResponce.png");
            }
            if (settings.isWritePieChartRefererHost())
            {
                pieCharter.createPiChart(LEUtil.getTopEntries(settings.getPieChartEntries(),log.groupByRefererHostSorted(true)), Log.RETRIEVE_TYPE_REFERER_HOST, "Refering Hosts");
                pieCharter.saveChartImagePi(settings.getResultDir() + "ChartRefererHost.png");
            }
            if (settings.isWritePieChartRequest())
            {
                pieCharter.createPiChart(LEUtil.getTopEntries(settings.getPieChartEntries(),log.groupByRequestSorted()), Log.RETRIEVE_TYPE_REQUEST, "Requests");
                pieCharter.saveChartImagePi(settings.getResultDir() + "ChartRequest.png");
            }
            if (settings.isWritePieChartBrowserSimple())
            {
                pieCharter.createPiChart(LEUtil.getTopEntries(settings.getPieChartEntries(),log.groupByBrowserSimpleSorted()), Log.RETRIEVE_TYPE_BROWSER_SIMPLE, "Browsers");
                pieCharter.saveChartImagePi(settings.getResultDir() + "ChartBrowserSimple.png");
            }

            /*
             * write area charts... cache the requests per day
             */
            TreeMap<Integer, List<LogEntry>> groupByDay = null;
            // groupByDay is computed at most once and shared by both day charts.
            if (settings.isWriteAreaChartDay())
            {
                if (groupByDay == null)
                {
                    groupByDay = log.groupByDaySorted();
                }
                // RETRIEVE_TYPE_DAY is the key function that turns a group's first entry into the
                // instant plotted on the x axis.
                areaCharter.createDateAreaChart(groupByDay, Log.RETRIEVE_TYPE_DAY, "Requests per day", "Requests per day");
                areaCharter.saveChartImageTime(settings.getResultDir() + "ChartDay.png");
            }
            if (settings.isWriteAreaChartDayUnique())
            {
                if (groupByDay == null)
                {
                    groupByDay = log.groupByDaySorted();
                }
                // keepOnlyUnique reduces the cached lists in place, so the requests-per-day chart
                // above must be created before this call or it would show unique counts.
                keepOnlyUnique(groupByDay);

                areaCharter.createDateAreaChart(groupByDay, Log.RETRIEVE_TYPE_DAY, "Unique Visits per day", "Unique Visits per day");
                areaCharter.saveChartImageTime(settings.getResultDir() + "ChartDayUnique.png");
            }
            TreeMap<Integer, List<LogEntry>> groupByHour = null;
            if (settings.isWriteAreaChartDayDetail())
            {
                // Only the hour-detail chart fills groupByHour, so the unique-per-hour chart below
                // reuses it when present.
                groupByHour = log.groupByHourSorted();

                areaCharter.createHoursAreaChart(groupByHour, Log.RETRIEVE_TYPE_HOUR, "Requests per hour", "Requests per hour");
                areaCharter.saveChartImageTime(settings.getResultDir() + "ChartDayDetail.png");
            }
            if (settings.isWriteAreaChartDayUniqueDetails())
            {
                if(groupByHour == null)
                    groupByHour = log.groupByHourSorted();
                // As with the days, this changes groupByHour's lists in place, after the request
                // counts have already been charted.
                keepOnlyUnique(groupByHour);
                
                areaCharter.createHoursAreaChart(groupByHour, Log.RETRIEVE_TYPE_HOUR, "Unique Visits per hour", "Unique Visits per hour");
                areaCharter.saveChartImageTime(settings.getResultDir() + "ChartDayUniqueDetail.png");
            }
            if (settings.isWriteAreaChartDayReqAndUnique())
            {
                // Fetched again rather than reusing groupByDay, which keepOnlyUnique may already
                // have reduced; createDateAreaChartTwo needs the full lists because it counts all
                // requests before deduplicating them itself.
                TreeMap<Integer, List<LogEntry>> groupByDayReqAndUnique = log.groupByDaySorted();
                areaCharter.createDateAreaChartTwo(groupByDayReqAndUnique, Log.RETRIEVE_TYPE_DAY);
                areaCharter.saveChartImageTime(settings.getResultDir() + "ChartDayRequestsAndUnique.png");
            }


            if (settings.isWritePiChartDayOfWeek())
            {
                // Groups by day-of-week value and labels each slice with a three-letter name: the
                // anonymous key maps the Joda-Time constants MONDAY through SUNDAY and returns
                // "Error" for any other value.
                pieCharter.createPiChart(log.groupBy(Log.RETRIEVE_TYPE_ONLY_DAY_OF_WEEK), new Log.GroupTypeKey<String>()
                {

                    public String getGroupKey(final LogEntry entry)
                    {
                        Integer day = entry.get(Log.RETRIEVE_TYPE_ONLY_DAY_OF_WEEK);
                        switch (day)
                        {
                            case DateTimeConstants.MONDAY:
                                return "Mon";
                            case DateTimeConstants.TUESDAY:
                                return "Tue";
                            case DateTimeConstants.WEDNESDAY:
                                return "Wed";
                            case DateTimeConstants.THURSDAY:
                                return "Thu";
                            case DateTimeConstants.FRIDAY:
                                return "Fri";
                            case DateTimeConstants.SATURDAY:
                                return "Sat";
                            case DateTimeConstants.SUNDAY:
                                return "Sun";
                            default:
                                break;
                        }
                        return "Error";
                    }
                }, "Requests per day of the week");
                pieCharter.saveChartImagePi(settings.getResultDir() + "ChartDayZOfWeek.png");
            }

            if (settings.isWritePiChartHourOfDay())
            {
                // This flag produces an area chart: hour-of-day groups are ordered by
                // sortByOccurrence and labelled with the "HH" axis pattern. The chart is then
                // saved at a fixed 600 by 600 size instead of the configured time-chart size.
                areaCharter.createHoursOnlyAreaChart(log.sortByOccurrence(log.groupBy(Log.RETRIEVE_TYPE_ONLY_HOUR)), Log.RETRIEVE_TYPE_ONLY_HOUR, "requests per hour of day", "requests per hour of day");
                areaCharter.saveChartImage(settings.getResultDir() + "ChartHourZOfDay.png", 600, 600);
            }

            /*
             * write google search terms
             */
            if (settings.isWriteSearchTerms() || settings.isWritePiChartSearchTerms())
            {
                // One key function serves the grouping, the table and the chart labels, taking
                // each entry's search term.
                Log.GroupTypeKey<String> groupTypeSearchTerm = new Log.GroupTypeKey<String>()
                {

                    public String getGroupKey(final LogEntry entry)
                    {
                        return entry.getGoogleSearchTerm();
                    }
                };

                Map<String, List<LogEntry>> groupBy = log.groupBy(groupTypeSearchTerm);
                // Removes the group whose key is the empty string, so those entries appear in
                // neither the table nor the chart.
                groupBy.remove("");

                // Sorted once and shared by the table and the chart; unlike the other pie charts,
                // this one is not cut down by getPieChartEntries.
                TreeMap<Integer, List<LogEntry>> groupBySearchTerms = log.sortByOccurrence(groupBy);

                if (settings.isWriteSearchTerms())
                {
                    log.writeGrouped(groupBySearchTerms, groupTypeSearchTerm, "groupedSearchTerms");
                }
                if (settings.isWritePiChartSearchTerms())
                {
                    pieCharter.createPiChart(groupBySearchTerms, groupTypeSearchTerm, "Search Terms");
                    pieCharter.saveChartImagePi(settings.getResultDir() + "ChartSearchTerms.png");
                }
            }

        }
        catch (IOException ex)
        {
            // Logged without a message; execution then falls through to the timing output.
            Logger.getLogger(SelmeNix.class.getName()).log(Level.SEVERE, null, ex);
        }

        LEUtil.printInformation("log parsed in " + (System.currentTimeMillis() - startTime));

    }

    /*
     * keeps only one entry per IP address in every group
     */
    private static void keepOnlyUnique(TreeMap<Integer, List<LogEntry>> groups)
    {
        // Each group's list is sorted by IP address in place so equal addresses sit next to each
        // other. One pass then keeps the first entry of each run and collects the rest: IPs b, a,
        // b, a, c sort to a, a, b, b, c and shrink to a, b, c. The caller's map sees the change,
        // and every entry needs a non-null IP address because compareTo and equals are called on
        // it.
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
                // Every later entry with the same IP as the most recently kept one is collected for
                // removal.
                if (lastKept != null && nextEntry.getIpAddress().equals(lastKept.getIpAddress()))
                {
                    toRemove.add(nextEntry);
                }
                else
                {
                    lastKept = nextEntry;
                }
            }
            // Removal waits until the scan over the list has finished.
            next.removeAll(toRemove);
        }
    }
}
