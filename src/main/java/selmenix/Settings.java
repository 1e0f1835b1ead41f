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

    private static Settings instance;

    private final Properties properties = new Properties();

    private Settings()
    {
        try (InputStream in = new FileInputStream("settings.properties"))
        {
            properties.load(in);
        }
        catch (IOException ex)
        {
            LEUtil.printError("error reading settings.properties, using the defaults: " + ex);
        }
        new File(getResultDir()).mkdirs();
    }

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
        return Integer.parseInt(properties.getProperty(key, String.valueOf(defaultValue)));
    }

    private boolean isSet(String key)
    {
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
        return isSet("writeBrowser");
    }

    public boolean isWriteIP()
    {
        return isSet("writeIP");
    }

    public boolean isWriteReferer()
    {
        return isSet("writeReferer");
    }

    public boolean isWriteRequest()
    {
        return isSet("writeRequest");
    }

    public boolean isWriteResponse()
    {
        return isSet("writeResponse");
    }

    public boolean isWriterefererHost()
    {
        return isSet("writerefererHost");
    }

    public boolean isWriteDay()
    {
        return isSet("writeDay");
    }

    public boolean isWritePieChartResponse()
    {
        return isSet("writePieChartResponse");
    }

    public boolean isWritePieChartRefererHost()
    {
        return isSet("writePieChartRefererHost");
    }

    public boolean isWritePieChartRequest()
    {
        return isSet("writePieChartRequest");
    }

    public boolean isWritePieChartBrowserSimple()
    {
        return isSet("writePieChartBrowserSimple");
    }

    public boolean isWriteAreaChartDay()
    {
        return isSet("writeAreaChartDay");
    }

    public boolean isWriteAreaChartDayUnique()
    {
        return isSet("writeAreaChartDayUnique");
    }

    public boolean isWriteAreaChartDayDetail()
    {
        return isSet("writeAreaChartDayDetail");
    }

    public boolean isWriteAreaChartDayUniqueDetails()
    {
        return isSet("writeAreaChartDayUniqueDetails");
    }

    public boolean isWriteAreaChartDayReqAndUnique()
    {
        return isSet("writeAreaChartDayReqAndUnique");
    }

    public boolean isWritePiChartDayOfWeek()
    {
        return isSet("writePiChartDayOfWeek");
    }

    public boolean isWritePiChartHourOfDay()
    {
        return isSet("writePiChartHourOfDay");
    }

    public boolean isWriteSearchTerms()
    {
        return isSet("writeSearchTerms");
    }

    public boolean isWritePiChartSearchTerms()
    {
        return isSet("writePiChartSearchTerms");
    }
}
