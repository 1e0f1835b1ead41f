/*
 * Small shared helpers that print progress to standard output and errors to standard error, and
 * that cut a rank-keyed group map down to its first groups.
 */
package selmenix;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import selmenix.model.LogEntry;

public class LEUtil
{

    public static void printInformation(String message)
    {
        System.out.println(message);
    }

    public static void printError(String message)
    {
        System.err.println(message);
    }

    /**
     * @return the first count groups of the sorted map, in order
     */
    public static TreeMap<Integer, List<LogEntry>> getTopEntries(int count, TreeMap<Integer, List<LogEntry>> sorted)
    {
        TreeMap<Integer, List<LogEntry>> top = new TreeMap<Integer, List<LogEntry>>();
        // Copies groups in the source map's key order until count groups are taken, keeping their
        // keys, so ranks 0 to count-1 stay as they were; a count of zero or less gives an empty
        // map, and a count beyond the size gives every group.
        for (Iterator<Map.Entry<Integer, List<LogEntry>>> itr = sorted.entrySet().iterator(); itr.hasNext() && top.size() < count;)
        {
            Map.Entry<Integer, List<LogEntry>> next = itr.next();
            top.put(next.getKey(), next.getValue());
        }
        return top;
    }
}
