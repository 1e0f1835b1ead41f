/*
 * Holds the most recent chart built by a subclass and writes it as a PNG, either at the pie or
 * time dimensions read from Settings or at an explicit size. A subclass create method must run
 * before any save method, since saving reads the chart field. Save failures are reported through
 * LEUtil.printError and are not thrown to the caller.
 */
package selmenix.charter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import selmenix.LEUtil;
import selmenix.Settings;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

/**
 * Base class for all Charters
 *
 */
public abstract class AbstractCharter
{

    /**
     * Replaced by each subclass create call and read by every save method.
     */
    protected JFreeChart chart;

    public void saveChartImagePi(String dest)
    {
        Settings settings = Settings.getInstance();
        saveChartImage(dest, settings.getChartWidthPi(), settings.getChartHightPi());
    }

    public void saveChartImageTime(String dest)
    {
        Settings settings = Settings.getInstance();
        saveChartImage(dest, settings.getChartWidthTime(), settings.getChartHightTime());
    }

    public void saveChartImage(String dest, int width, int height)
    {
        try
        {
            ChartUtilities.saveChartAsPNG(new File(dest), chart, width, height);
        }
        catch (IOException ex)
        {
            LEUtil.printError("error saving the image: " + dest + ": " + ex);
        }
    }

    /**
     * creates and saves a png of the chart
     *
     * @param dest the destination file
     */
    public void saveChartImageOLD(String dest)
    {
        Settings settings = Settings.getInstance();
        // Renders at the pie dimensions whatever kind of chart is held.
        BufferedImage image = chart.createBufferedImage(settings.getChartWidthPi(), settings.getChartHightPi());
        saveImageOLD(image, dest);
    }

    private void saveImageOLD(final BufferedImage image, String dest)
    {
        try
        {
            File outputfile = new File(dest);

            ImageIO.write(image, "png", outputfile);
        }
        catch (IOException ex)
        {
            LEUtil.printError("error saving the image: " + dest + ": " + ex);
        }
    }
}
