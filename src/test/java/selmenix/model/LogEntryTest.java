/*
 * Unit tests of field parsing, date-derived keys, search-term extraction and browser-family order,
 * all run on lines made by the entry helper.
 */
package selmenix.model;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class LogEntryTest
{

    private static LogEntry entry(String date, String referer, String agent)
    {
        // Client, user, request with a query string, status 404 and size are fixed; only the time,
        // referer and agent vary from case to case.
        return new LogEntry("192.0.2.1 - bob [" + date + "] \"GET /a?b=c HTTP/1.1\" 404 12 \"" + referer + "\" \"" + agent + "\"");
    }

    @Test
    public void fieldsAndDateKeys()
    {
        LogEntry entry = entry("01/Dec/2026:00:30:00 +0100", "-", "x");
        assertEquals("192.0.2.1", entry.getIpAddress());
        // The query string stays part of the request key.
        assertEquals("/a?b=c", entry.get(Log.RETRIEVE_TYPE_REQUEST));
        assertEquals(Integer.valueOf(404), entry.get(Log.RETRIEVE_TYPE_RESPONSE));
        assertEquals("-", entry.get(Log.RETRIEVE_TYPE_REFERER_HOST));
        // 23:30 on Monday 30 November in the default zone (UTC in the tests)
        DateTimeZone zone = DateTimeZone.getDefault();
        assertEquals(new DateTime(2026, 11, 30, 0, 0, zone), entry.get(Log.RETRIEVE_TYPE_DAY));
        assertEquals(new DateTime(2026, 11, 30, 23, 0, zone), entry.get(Log.RETRIEVE_TYPE_HOUR));
        assertEquals(Integer.valueOf(1), entry.get(Log.RETRIEVE_TYPE_ONLY_DAY_OF_WEEK));
        // Sunday at 23:10 UTC falls on a different day from the first entry but in the same hour.
        // So ONLY_HOUR gives equal keys while the day of week differs.
        LogEntry sunday = entry("29/Nov/2026:23:10:00 +0000", "-", "x");
        assertEquals(Integer.valueOf(7), sunday.get(Log.RETRIEVE_TYPE_ONLY_DAY_OF_WEEK));
        assertEquals(entry.get(Log.RETRIEVE_TYPE_ONLY_HOUR), sunday.get(Log.RETRIEVE_TYPE_ONLY_HOUR));
    }

    @Test
    public void googleSearchTerm()
    {
        assertEquals("log charts", entry("01/Dec/2026:10:00:00 +0000", "https://www.google.de/search?hl=de&q=log%20charts", "x").getGoogleSearchTerm());
        // A q parameter on a non-google host still gives the empty string.
        assertEquals("", entry("01/Dec/2026:10:00:00 +0000", "https://search.example.com/?q=log", "x").getGoogleSearchTerm());
        assertEquals("", entry("01/Dec/2026:10:00:00 +0000", "-", "x").getGoogleSearchTerm());
    }

    @Test
    public void browserFamilies()
    {
        String[][] cases =
        {
            {"Mozilla/5.0 (compatible; bingbot/2.0)", "Bot"},
            {"Mozilla/5.0 AppleWebKit/537.36 Chrome/131.0 Safari/537.36 Edg/131.0", "Edge"},
            {"Mozilla/5.0 AppleWebKit/537.36 Chrome/131.0 Safari/537.36 OPR/115.0", "Opera"},
            {"Mozilla/5.0 (X11; rv:133.0) Gecko/20100101 Firefox/133.0", "Firefox"},
            {"Mozilla/5.0 AppleWebKit/537.36 Chrome/131.0 Safari/537.36", "Chrome"},
            {"Mozilla/5.0 AppleWebKit/605.1.15 Version/18.1 Safari/605.1.15", "Safari"},
            {"Mozilla/5.0 (Windows NT 10.0; Trident/7.0; rv:11.0) like Gecko", "Internet Explorer"},
            {"curl/8.5.0", "Other"}
        };
        for (String[] c : cases)
        {
            // The message comes first, then the expected family. The cases follow the order of
            // BROWSER_PATTERNS, and the Edge and Opera agents also name Chrome and Safari to show
            // that earlier patterns win.
            assertEquals(c[0], c[1], entry("01/Dec/2026:10:00:00 +0000", "-", c[0]).get(Log.RETRIEVE_TYPE_BROWSER_SIMPLE));
        }
    }
}
