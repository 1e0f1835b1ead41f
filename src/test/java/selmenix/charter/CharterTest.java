/*
 * Builds charts straight from the example log and checks the data and formatting each charter
 * leaves in its chart field.
 */
package selmenix.charter;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.Arrays;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.xy.XYDataset;
import org.joda.time.DateTime;
import org.junit.Test;

import selmenix.model.Log;

public class CharterTest
{

    @Test
    public void requestsAndUniqueVisitsPerDay() throws IOException
    {
        AreaCharter charter = new AreaCharter();
        charter.createDateAreaChartTwo(new Log("example/access.log").groupByDaySorted(), Log.RETRIEVE_TYPE_DAY);
        XYDataset dataset = charter.chart.getXYPlot().getDataset();
        // Row 0 matches the per-day request counts of the groupedDay table, and row 1 is the
        // second series; both are compared day by day with zero tolerance.
        int[][] expected = {{11, 10, 8}, {5, 6, 5}};
        for (int series = 0; series < 2; series++)
        {
            for (int day = 0; day < 3; day++)
            {
                assertEquals(expected[series][day], dataset.getYValue(series, day), 0);
            }
        }
    }

    @Test
    public void hourLabelsUseTheTwentyFourHourClock() throws IOException
    {
        AreaCharter charter = new AreaCharter();
        charter.createHoursAreaChart(new Log("example/access.log").groupByHourSorted(), Log.RETRIEVE_TYPE_HOUR, "Requests per hour", "Requests per hour");
        DateAxis axis = (DateAxis) charter.chart.getXYPlot().getDomainAxis();
        // The override format must print the hour of 13:00 as 13, which a 12-hour clock would show
        // as 01.
        assertEquals("12/01:13", axis.getDateFormatOverride().format(new DateTime(2026, 12, 1, 13, 0).toDate()));
    }

    @Test
    public void pieLabelsCarryTheCount() throws IOException
    {
        PieCharter charter = new PieCharter();
        charter.createPiChart(new Log("example/access.log").groupByResponseSorted(), Log.RETRIEVE_TYPE_RESPONSE, "Responses");
        // Labels take the form key [count] in rank order, so the tied 304 and 404 keep their order
        // in the log.
        assertEquals(Arrays.asList("200 [21]", "304 [4]", "404 [4]"), ((PiePlot) charter.chart.getPlot()).getDataset().getKeys());
    }
}
