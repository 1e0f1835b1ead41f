/*
 * Loads every parseable line of an access log into memory and answers counting questions about it.
 * A GroupTypeKey strategy maps an entry to a key, and groupBy buckets the entries by that key.
 * sortByOccurrence then swaps the keys for ranks ordered by bucket size, and writeGrouped turns a
 * ranked map back into a count-and-key table by asking the strategy for the key of each bucket's
 * first entry.
 */
package selmenix.model;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import selmenix.LEUtil;
import selmenix.Settings;

import org.joda.time.DateTime;

/**
 * The entries of one access log, grouped by the keys below.
 */
public class Log
{

    /**
     * Gives the key an entry is grouped under.
     */
    public interface GroupTypeKey<T>
    {

        T getGroupKey(LogEntry entry);
    }

    public static final GroupTypeKey<String> RETRIEVE_TYPE_IP = new GroupTypeKey<String>()
    {

        public String getGroupKey(final LogEntry entry)
        {
            return entry.getIpAddress();
        }
    };

    public static final GroupTypeKey<String> RETRIEVE_TYPE_BROWSER = new GroupTypeKey<String>()
    {

        public String getGroupKey(final LogEntry entry)
        {
            return entry.getUserAgent();
        }
    };

    /*
     * The first family whose pattern is found in the user agent: Edge and Opera agents name Chrome
     * and Safari too, and Chrome agents name Safari.
     */
    private static final String[] BROWSER_FAMILIES =
    {
        "Bot", "Edge", "Opera", "Firefox", "Chrome", "Safari", "Internet Explorer"
    };

    /**
     * Index i here pairs with index i in BROWSER_FAMILIES, so both arrays must keep the same
     * length and order. The bot pattern ignores case so that names like bingbot match, and Edge?/
     * matches both Edg/ and Edge/.
     */
    private static final Pattern[] BROWSER_PATTERNS =
    {
        Pattern.compile("(?i)bot|spider|crawl"), Pattern.compile("Edge?/"), Pattern.compile("OPR/|Opera"), Pattern.compile("Firefox/"),
        Pattern.compile("Chrome/"), Pattern.compile("Safari/"), Pattern.compile("MSIE|Trident/")
    };

    public static final GroupTypeKey<String> RETRIEVE_TYPE_BROWSER_SIMPLE = new GroupTypeKey<String>()
    {

        public String getGroupKey(final LogEntry entry)
        {
            // Tries the patterns in array order and returns on the first find, so an agent naming
            // Chrome, Safari and Edg/ is grouped as Edge; an agent that matches none falls through
            // to Other.
            for (int i = 0; i < BROWSER_PATTERNS.length; i++)
            {
                if (BROWSER_PATTERNS[i].matcher(entry.getUserAgent()).find())
                {
                    return BROWSER_FAMILIES[i];
                }
            }
            return "Other";
        }
    };

    public static final GroupTypeKey<String> RETRIEVE_TYPE_REFERER = new GroupTypeKey<String>()
    {

        public String getGroupKey(final LogEntry entry)
        {
            return entry.getReferer();
        }
    };

    public static final GroupTypeKey<String> RETRIEVE_TYPE_REFERER_HOST = new GroupTypeKey<String>()
    {

        public String getGroupKey(final LogEntry entry)
        {
            return entry.getRefererHost();
        }
    };

    public static final GroupTypeKey<String> RETRIEVE_TYPE_REQUEST = new GroupTypeKey<String>()
    {

        public String getGroupKey(final LogEntry entry)
        {
            return entry.getRequest();
        }
    };

    public static final GroupTypeKey<Integer> RETRIEVE_TYPE_RESPONSE = new GroupTypeKey<Integer>()
    {

        public Integer getGroupKey(final LogEntry entry)
        {
            return entry.getResponse();
        }
    };

    public static final GroupTypeKey<DateTime> RETRIEVE_TYPE_DAY = new GroupTypeKey<DateTime>()
    {

        public DateTime getGroupKey(final LogEntry entry)
        {
            // Midnight in the entry's own zone, which LogEntry sets to the JVM default, so all
            // entries of one local day compare equal.
            return entry.getDate().withTimeAtStartOfDay();
        }
    };

    public static final GroupTypeKey<DateTime> RETRIEVE_TYPE_HOUR = new GroupTypeKey<DateTime>()
    {

        public DateTime getGroupKey(final LogEntry entry)
        {
            // Drops minutes, seconds and millis, so 13:47:12 becomes 13:00:00.000; unlike
            // RETRIEVE_TYPE_ONLY_HOUR, the day is kept.
            return entry.getDate().hourOfDay().roundFloorCopy();
        }
    };

    /**
     * 1 = Monday .. 7 = Sunday
     */
    public static final GroupTypeKey<Integer> RETRIEVE_TYPE_ONLY_DAY_OF_WEEK = new GroupTypeKey<Integer>()
    {

        public Integer getGroupKey(final LogEntry entry)
        {
            // Taken in the default zone, so when the JVM runs in UTC an entry at 00:30 +0100
            // counts for the day before.
            return entry.getDate().getDayOfWeek();
        }
    };

    /**
     * the entry's hour on one fixed day, so that all days fall together
     */
    public static final GroupTypeKey<DateTime> RETRIEVE_TYPE_ONLY_HOUR = new GroupTypeKey<DateTime>()
    {

        public DateTime getGroupKey(final LogEntry entry)
        {
            // Only the hour of day survives, with minutes set to 0 in the default zone, so entries
            // at 23:10 and 23:30 on different days give equal keys.
            return new DateTime(2000, 1, 1, entry.getDate().getHourOfDay(), 0);
        }
    };

    private final List<LogEntry> entries = new ArrayList<LogEntry>();

    /**
     * Reads every line of the log. A line that can't be parsed is reported and skipped.
     */
    public Log(String logfile) throws IOException
    {
        // Decodes the file as UTF-8. A missing or unreadable file throws IOException to the
        // caller, and try-with-resources closes the reader either way.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(logfile), "UTF-8")))
        {
            int lineNumber = 0;
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
                lineNumber++;
                try
                {
                    // LogEntry throws IllegalArgumentException both for a line that fails its
                    // pattern and, through Joda, for a date it can't parse, and either way only
                    // that line is lost.
                    entries.add(new LogEntry(line));
                }
                catch (IllegalArgumentException ex)
                {
                    LEUtil.printError(logfile + ": line " + lineNumber + " skipped: " + ex.getMessage());
                }
            }
        }
    }

    /**
     * @return the entries grouped by their key, groups in the order they first appear
     */
    public <T> Map<T, List<LogEntry>> groupBy(GroupTypeKey<T> groupTypeKey)
    {
        // LinkedHashMap keeps keys in first-seen order. Every list it holds has at least one
        // entry, which writeGrouped relies on when it reads group.get(0).
        Map<T, List<LogEntry>> groups = new LinkedHashMap<T, List<LogEntry>>();
        for (LogEntry entry : entries)
        {
            T key = entry.get(groupTypeKey);
            List<LogEntry> group = groups.get(key);
            if (group == null)
            {
                group = new ArrayList<LogEntry>();
                groups.put(key, group);
            }
            group.add(entry);
        }
        return groups;
    }

    /**
     * @return the groups keyed by their rank 0, 1, 2... from the largest down; equal sizes keep
     * their order
     */
    public <T> TreeMap<Integer, List<LogEntry>> sortByOccurrence(Map<T, List<LogEntry>> groups)
    {
        // Copies the references to the lists, so the returned map shares the same list objects as
        // groups; the input keys are dropped.
        List<List<LogEntry>> bySize = new ArrayList<List<LogEntry>>(groups.values());
        // Collections.sort is stable
        Collections.sort(bySize, new Comparator<List<LogEntry>>()
        {

            public int compare(final List<LogEntry> o1, final List<LogEntry> o2)
            {
                return o2.size() - o1.size();
            }
        });

        TreeMap<Integer, List<LogEntry>> sorted = new TreeMap<Integer, List<LogEntry>>();
        for (List<LogEntry> group : bySize)
        {
            // The current size is the next rank, so keys run 0, 1, 2 and so on without gaps. For
            // groups sized 1, 3, 1, 2 in that order, ranks 0 to 3 go to the sizes 3, 2, 1, 1, and
            // the two single groups keep their input order.
            sorted.put(sorted.size(), group);
        }
        return sorted;
    }

    public TreeMap<Integer, List<LogEntry>> groupByResponseSorted()
    {
        return sortByOccurrence(groupBy(RETRIEVE_TYPE_RESPONSE));
    }

    public TreeMap<Integer, List<LogEntry>> groupByRequestSorted()
    {
        return sortByOccurrence(groupBy(RETRIEVE_TYPE_REQUEST));
    }

    public TreeMap<Integer, List<LogEntry>> groupByBrowserSimpleSorted()
    {
        return sortByOccurrence(groupBy(RETRIEVE_TYPE_BROWSER_SIMPLE));
    }

    public TreeMap<Integer, List<LogEntry>> groupByDaySorted()
    {
        return sortByOccurrence(groupBy(RETRIEVE_TYPE_DAY));
    }

    public TreeMap<Integer, List<LogEntry>> groupByHourSorted()
    {
        return sortByOccurrence(groupBy(RETRIEVE_TYPE_HOUR));
    }

    /**
     * @param withoutEmptyReferer leaves out the requests without a referer
     */
    public TreeMap<Integer, List<LogEntry>> groupByRefererHostSorted(boolean withoutEmptyReferer)
    {
        Map<String, List<LogEntry>> groups = groupBy(RETRIEVE_TYPE_REFERER_HOST);
        if (withoutEmptyReferer)
        {
            // Removed before ranking so the remaining groups still get ranks from 0 without a gap;
            // "-" is the key getRefererHost gives for a referer with no scheme and host.
            groups.remove("-");
        }
        return sortByOccurrence(groups);
    }

    /**
     * Writes the table resultDir + name + ".txt", one line a group: count, a tab and the key.
     */
    public <T> void writeGrouped(Map<Integer, List<LogEntry>> map, GroupTypeKey<T> groupTypeKey, String name) throws IOException
    {
        // The path is built by plain concatenation, so resultDir needs its trailing separator, and
        // an existing file of that name is overwritten.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(Settings.getInstance().getResultDir() + name + ".txt"), "UTF-8"))
        {
            for (List<LogEntry> group : map.values())
            {
                // The key is recovered from the group's first entry because the ranked map keeps
                // only ranks; a DateTime key prints in ISO form through toString.
                writer.write(group.size() + "\t" + groupTypeKey.getGroupKey(group.get(0)) + "\n");
            }
        }
    }

    public void writeGroupedBrowser() throws IOException
    {
        writeGrouped(sortByOccurrence(groupBy(RETRIEVE_TYPE_BROWSER)), RETRIEVE_TYPE_BROWSER, "groupedBrowser");
    }

    public void writeGroupedIP() throws IOException
    {
        writeGrouped(sortByOccurrence(groupBy(RETRIEVE_TYPE_IP)), RETRIEVE_TYPE_IP, "groupedIP");
    }

    public void writeGroupedReferer() throws IOException
    {
        writeGrouped(sortByOccurrence(groupBy(RETRIEVE_TYPE_REFERER)), RETRIEVE_TYPE_REFERER, "groupedReferer");
    }

    public void writeGroupedRequest() throws IOException
    {
        writeGrouped(groupByRequestSorted(), RETRIEVE_TYPE_REQUEST, "groupedRequest");
    }

    public void writeGroupedResponse() throws IOException
    {
        writeGrouped(groupByResponseSorted(), RETRIEVE_TYPE_RESPONSE, "groupedResponse");
    }

    public void writeGroupedRefererHost() throws IOException
    {
        writeGrouped(groupByRefererHostSorted(false), RETRIEVE_TYPE_REFERER_HOST, "groupedRefererHost");
    }

    public void writeGroupedDay() throws IOException
    {
        writeGrouped(groupByDaySorted(), RETRIEVE_TYPE_DAY, "groupedDay");
    }
}
