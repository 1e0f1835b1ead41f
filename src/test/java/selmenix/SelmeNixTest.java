/*
 * Runs the program once end to end: runOnce empties the result directory and runs SelmeNix.main
 * with standard output captured. The tests then read the text tables and images that this run left
 * behind. Every test depends on that single run, on settings.properties in the working directory
 * and on the example log.
 */
package selmenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import selmenix.model.Log;

/**
 * One run of the program over the example log with every output on (settings.properties), then
 * one test for each kind of output and one for the run itself.
 */
public class SelmeNixTest
{

    private static String printed;

    @BeforeClass
    public static void runOnce()
    {
        // Deletes only the files directly inside result; listFiles returns null when the directory
        // is absent, which the loop condition allows for.
        File[] old = new File("result").listFiles();
        for (int i = 0; old != null && i < old.length; i++)
        {
            old[i].delete();
        }
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush pushes every println into the buffer, and the original stream is restored in
        // finally even when main throws.
        System.setOut(new PrintStream(buffer, true));
        try
        {
            SelmeNix.main(new String[0]);
        }
        finally
        {
            System.setOut(out);
        }
        printed = buffer.toString();
    }

    private static List<String> lines(String table) throws IOException
    {
        return Files.readAllLines(new File("result", table + ".txt").toPath());
    }

    private static void assertCharts(String... names) throws IOException
    {
        for (String name : names)
        {
            // ImageIO.read returns null for a file no reader recognises and throws for a missing
            // one, so each name must exist as a readable image.
            assertNotNull(name, ImageIO.read(new File("result", name)));
        }
    }

    @Test
    public void tables() throws IOException
    {
        // Responses are ranked by count; 304 and 404 tie at 4 and keep the order in which they
        // first appear in the log.
        assertArrayEquals(new String[] {"21\t200", "4\t304", "4\t404"}, lines("groupedResponse").toArray());
        // DateTime keys print in ISO form with the default zone, so these strings hold only when
        // that zone is UTC.
        assertArrayEquals(new String[] {"11\t2026-12-01T00:00:00.000Z", "10\t2026-12-02T00:00:00.000Z", "8\t2026-12-03T00:00:00.000Z"},
                lines("groupedDay").toArray());
        assertEquals("8\t192.0.2.10", lines("groupedIP").get(0));
        assertEquals("12\t-", lines("groupedReferer").get(0));
        assertEquals("9\t/", lines("groupedRequest").get(0));
        // Row 1, because every "-" referer also has host "-"; that group has at least 12 entries
        // and must rank above this one with 10.
        assertEquals("10\twww.example.com", lines("groupedRefererHost").get(1));
        assertTrue(lines("groupedBrowser").get(0).startsWith("10\tMozilla/5.0 (X11;"));
    }

    @Test
    public void pieCharts() throws IOException
    {
        assertCharts("ChartResponce.png", "ChartRefererHost.png", "ChartRequest.png", "ChartBrowserSimple.png");
    }

    @Test
    public void dayCharts() throws IOException
    {
        assertCharts("ChartDay.png", "ChartDayUnique.png", "ChartDayRequestsAndUnique.png");
    }

    @Test
    public void hourCharts() throws IOException
    {
        assertCharts("ChartDayDetail.png", "ChartDayUniqueDetail.png");
    }

    @Test
    public void dayOfWeekChart() throws IOException
    {
        assertCharts("ChartDayZOfWeek.png");
    }

    @Test
    public void hourOfDayChart() throws IOException
    {
        assertCharts("ChartHourZOfDay.png");
    }

    @Test
    public void searchTerms() throws IOException
    {
        assertArrayEquals(new String[] {"3\taccess log charts", "1\tapache log analyzer", "1\tweb server statistics"},
                lines("groupedSearchTerms").toArray());
        assertCharts("ChartSearchTerms.png");
    }

    @Test
    public void runEndsWithTiming() throws IOException
    {
        // The whole captured output, trimmed, must be the timing line alone, so nothing else may
        // print to standard output during the run.
        assertTrue(printed, printed.trim().matches("log parsed in \\d+"));
        try
        {
            new Log("target/no-such.log");
            fail("a missing log must throw the IOException that SelmeNix logs");
        }
        catch (IOException expected)
        {
            // the catch in SelmeNix logs it and the run still prints its timing
        }
    }
}
