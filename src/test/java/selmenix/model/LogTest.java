/*
 * Tests of ranking, referer-host filtering and the skipping of unparseable lines in Log.
 */
package selmenix.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import selmenix.LEUtil;

public class LogTest
{

    @Test
    public void sortByOccurrenceRanksLargestFirstAndKeepsTies() throws IOException
    {
        Map<String, List<LogEntry>> groups = new LinkedHashMap<String, List<LogEntry>>();
        for (String key : new String[] {"a", "bbb", "c", "dd"})
        {
            // Lists of nulls sized by key length; sortByOccurrence reads only the sizes, so the
            // entries themselves never matter.
            groups.put(key, Collections.<LogEntry>nCopies(key.length(), null));
        }
        // The example log is loaded only to obtain an instance, since the method works on the
        // given groups alone.
        TreeMap<Integer, List<LogEntry>> sorted = new Log("example/access.log").sortByOccurrence(groups);
        assertEquals(Arrays.asList(0, 1, 2, 3), Arrays.asList(sorted.keySet().toArray()));
        assertSame(groups.get("bbb"), sorted.get(0));
        assertSame(groups.get("dd"), sorted.get(1));
        // a and c both have size 1 and keep their insertion order, a before c.
        assertSame(groups.get("a"), sorted.get(2));
        assertSame(groups.get("c"), sorted.get(3));
        // getTopEntries with a count of 2 must give exactly ranks 0 and 1.
        assertEquals(sorted.headMap(2), LEUtil.getTopEntries(2, sorted));
    }

    @Test
    public void refererHostPieLeavesOutRequestsWithoutReferer() throws IOException
    {
        for (List<LogEntry> group : new Log("example/access.log").groupByRefererHostSorted(true).values())
        {
            // Each group's key is read back from its first entry, the same way writeGrouped reads
            // it.
            assertFalse("-".equals(group.get(0).get(Log.RETRIEVE_TYPE_REFERER_HOST)));
        }
    }

    @Test
    public void malformedLineIsReportedAndSkipped() throws IOException
    {
        List<String> example = Files.readAllLines(Paths.get("example/access.log"));
        // Two valid example lines around a bad one, so the bad line is number 2.
        Files.write(Paths.get("target/malformed.log"), Arrays.asList(example.get(0), "not a log line", example.get(1)));
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer, true));
        Log log;
        try
        {
            // Standard error is captured only around construction and restored in finally.
            log = new Log("target/malformed.log");
        }
        finally
        {
            System.setErr(err);
        }
        assertTrue(buffer.toString(), buffer.toString().contains("line 2 "));
        assertArrayEquals(new Object[] {"192.0.2.10"}, log.groupBy(Log.RETRIEVE_TYPE_IP).keySet().toArray());
        // Both valid lines survive, so a skipped line doesn't end the read.
        assertEquals(2, log.groupBy(Log.RETRIEVE_TYPE_IP).get("192.0.2.10").size());
    }
}
