/*
 * Loads a properties file once, on the first getInstance call, and answers typed lookups that fall
 * back to built-in defaults. The constructor also creates the result directory, so code that
 * writes there should obtain the instance first; writeGrouped in Log does this inside its
 * file-name expression. Every getter reads the loaded Properties again, but the file itself is
 * read only once, so the values stay fixed for the life of the JVM.
 */
package selmenix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings from settings.properties in the working directory. Each key is its getter's name
 * without is/get, first letter lower-cased; a missing key or file gives the default.
 */
public class Settings
{

    /**
     * Created by the first getInstance call and kept for the rest of the run, so later edits to
     * the file are not seen.
     */
    private static Settings instance;

    private final Properties properties = new Properties();

    private Settings()
    {
        // Resolved against the working directory; when the file is missing or unreadable the
        // IOException is reported and the Properties stay empty, so every getter returns its
        // default.
        try (InputStream in = new FileInputStream("settings.properties"))
        {
            properties.load(in);
        }
        catch (IOException ex)
        {
            LEUtil.printError("error reading settings.properties, using the defaults: " + ex);
        }
        // Runs even when loading failed, so the result directory exists before any table or chart
        // is written.
        new File(getResultDir()).mkdirs();
    }

    /**
     * Synchronized so that two first calls from different threads still build only one instance.
     */
    public static synchronized Settings getInstance()
    {
        if (instance == null)
        {
            instance = new Settings();
        }
        return instance;
    }

    private int getInt(String key, int defaultValue)
    {
        // The default is turned into text so that a missing key goes through the same parse; a
        // present value that is not a decimal integer makes parseInt throw NumberFormatException
        // out of the getter.
        return Integer.parseInt(properties.getProperty(key, String.valueOf(defaultValue)));
    }

    private boolean isEnabled(String key)
    {
        // A missing key counts as enabled, while any present value other than true, in any letter
        // case, turns that output off, since Boolean.parseBoolean accepts only that word.
        return Boolean.parseBoolean(properties.getProperty(key, "true"));
    }

    public String getLogfile()
    {
        return properties.getProperty("logfile", "access.log");
    }

    /**
     * ends with a separator, as the file names are appended to it
     */
    public String getResultDir()
    {
        return properties.getProperty("resultDir", "result/");
    }

    public int getPieChartEntries()
    {
        return getInt("pieChartEntries", 10);
    }

    public int getChartWidthPi()
    {
        return getInt("chartWidthPi", 800);
    }

    public int getChartHightPi()
    {
        return getInt("chartHightPi", 600);
    }

    public int getChartWidthTime()
    {
        return getInt("chartWidthTime", 1000);
    }

    public int getChartHightTime()
    {
        return getInt("chartHightTime", 500);
    }

    public boolean isWriteBrowser()
    {
        return isEnabled("writeBrowser");
    }

    public boolean isWriteIP()
    {
        return isEnabled("writeIP");
    }

    public boolean isWriteReferer()
    {
        return isEnabled("writeReferer");
    }

    public boolean isWriteRequest()
    {
        return isEnabled("writeRequest");
    }

    public boolean isWriteResponse()
    {
        return isEnabled("writeResponse");
    }

    public boolean isWriterefererHost()
    {
        return isEnabled("writerefererHost");
    }

    public boolean isWriteDay()
    {
        return isEnabled("writeDay");
    }

    public boolean isWritePieChartResponse()
    {
        return isEnabled("writePieChartResponse");
    }

    public boolean isWritePieChartRefererHost()
    {
        return isEnabled("writePieChartRefererHost");
    }

    public boolean isWritePieChartRequest()
    {
        return isEnabled("writePieChartRequest");
    }

    public boolean isWritePieChartBrowserSimple()
    {
        return isEnabled("writePieChartBrowserSimple");
    }

    public boolean isWriteAreaChartDay()
    {
        return isEnabled("writeAreaChartDay");
    }

    public boolean isWriteAreaChartDayUnique()
    {
        return isEnabled("writeAreaChartDayUnique");
    }

    public boolean isWriteAreaChartDayDetail()
    {
        return isEnabled("writeAreaChartDayDetail");
    }

    public boolean isWriteAreaChartDayUniqueDetails()
    {
        return isEnabled("writeAreaChartDayUniqueDetails");
    }

    public boolean isWriteAreaChartDayReqAndUnique()
    {
        return isEnabled("writeAreaChartDayReqAndUnique");
    }

    public boolean isWritePiChartDayOfWeek()
    {
        return isEnabled("writePiChartDayOfWeek");
    }

    public boolean isWritePiChartHourOfDay()
    {
        return isEnabled("writePiChartHourOfDay");
    }

    public boolean isWriteSearchTerms()
    {
        return isEnabled("writeSearchTerms");
    }

    public boolean isWritePiChartSearchTerms()
    {
        return isEnabled("writePiChartSearchTerms");
    }
}
