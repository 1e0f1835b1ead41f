/*
 * Parses one access-log line into immutable fields with a single regular expression and derives
 * further keys from them when asked. Log builds one entry per line, and grouping reads each entry
 * through get, which hands the entry to a GroupTypeKey strategy.
 */
package selmenix.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * One line of an access log in the combined format:
 * IP - user [dd/MMM/yyyy:HH:mm:ss Z] "METHOD /path PROTOCOL" status size "referer" "user agent"
 */
public class LogEntry
{

    /**
     * Anchored at the start but not at the end, so anything after the user agent is ignored. The
     * groups are the client address, the bracketed time text, the request path, a three-digit
     * status, the referer and the agent. The method is skipped and the protocol dropped, and the
     * identity, user and size fields are matched but not kept.
     */
    private static final Pattern LINE = Pattern.compile("^(\\S+) \\S+ \\S+ \\[([^\\]]+)\\] \"\\S+ (\\S+)[^\"]*\" (\\d{3}) \\S+ \"([^\"]*)\" \"([^\"]*)\"");

    private static final Pattern HOST = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://([^/:?#]+)");

    /**
     * Parses into the JVM's default time zone, the one the charts' axis labels use.
     */
    private static final DateTimeFormatter DATE = DateTimeFormat.forPattern("dd/MMM/yyyy:HH:mm:ss Z").withLocale(Locale.ENGLISH);

    private final String ipAddress;

    private final DateTime date;

    private final String request;

    private final int response;

    private final String referer;

    private final String userAgent;

    /**
     * @throws IllegalArgumentException when the line is not in the combined format
     */
    public LogEntry(String line)
    {
        Matcher matcher = LINE.matcher(line);
        if (!matcher.find())
        {
            throw new IllegalArgumentException("not in the combined log format: " + line);
        }
        ipAddress = matcher.group(1);
        date = DATE.parseDateTime(matcher.group(2));
        request = matcher.group(3);
        // The pattern admits exactly three digits, so parseInt can't fail here.
        response = Integer.parseInt(matcher.group(4));
        referer = matcher.group(5);
        userAgent = matcher.group(6);
    }

    public <T> T get(Log.GroupTypeKey<T> groupTypeKey)
    {
        return groupTypeKey.getGroupKey(this);
    }

    public String getIpAddress()
    {
        return ipAddress;
    }

    public DateTime getDate()
    {
        return date;
    }

    public String getRequest()
    {
        return request;
    }

    public int getResponse()
    {
        return response;
    }

    public String getReferer()
    {
        return referer;
    }

    public String getUserAgent()
    {
        return userAgent;
    }

    /**
     * @return the referer URL's host, "-" when there is none
     */
    public String getRefererHost()
    {
        Matcher matcher = HOST.matcher(referer);
        // A referer of "-", or any text without a scheme and ://, gives "-", the same text the log
        // uses for a missing referer.
        return matcher.find() ? matcher.group(1) : "-";
    }

    /**
     * @return the decoded q parameter when the referer's host is a google host, else ""
     */
    public String getGoogleSearchTerm()
    {
        String host = getRefererHost();
        int query = referer.indexOf('?');
        // Needs a host that begins with google. or contains .google., and a ? somewhere in the
        // referer. The first parameter starting exactly with q= wins, so aq= is passed over.
        // URLDecoder turns %20 and + into spaces, so hl=de&q=log%20charts gives log charts.
        if ((host.startsWith("google.") || host.contains(".google.")) && query >= 0)
        {
            for (String parameter : referer.substring(query + 1).split("&"))
            {
                if (parameter.startsWith("q="))
                {
                    try
                    {
                        return URLDecoder.decode(parameter.substring(2), "UTF-8");
                    }
                    catch (UnsupportedEncodingException ex)
                    {
                        // The JVM always supports UTF-8, so this wrap is only there to satisfy the
                        // checked exception.
                        throw new IllegalStateException(ex);
                    }
                }
            }
        }
        return "";
    }
}
