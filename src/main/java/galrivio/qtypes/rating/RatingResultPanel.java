/*
 * Shows the chart RatingChartFactory builds for the current result and, as that result's observer,
 * swaps in a fresh dataset on every change instead of building a new chart. display first
 * deregisters from any earlier result, so the panel observes one result at a time.
 */
package galrivio.qtypes.rating;

import galrivio.qtypes.Result;
import galrivio.qtypes.ResultPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.PlotOrientation;

/**
 * Shows the chart of RatingChartFactory for the displayed result and keeps it up to date.
 */
public class RatingResultPanel extends ChartPanel implements ResultPanel {

    private RatingResult displayResult;

    public RatingResultPanel() {
        // start with a dummy chart
        super(ChartFactory.createXYLineChart(null, null, null, null,
            PlotOrientation.VERTICAL, false, false, false));
        // A null popup menu removes the chart panel's right-click menu.
        setPopupMenu(null);
    }

    public void display(Result result) {
        deregisterFromResult();
        displayResult = (RatingResult) result;
        setChart(RatingChartFactory.createChart(
            (RatingQuestion) displayResult.getSentQuestion().getQuestion(), displayResult));
        result.addResultObserver(this);
    }

    public void deregisterFromResult() {
        if (displayResult != null) {
            displayResult.removeResultObserver(this);
            displayResult = null;
        }
    }

    public void resultChanged(Result result) {
        if (result != displayResult) {
            throw new IllegalStateException(
                "Got informed about a result that I'm not currently displaying.");
        }
        // Only the dataset is replaced, keeping the chart's other settings; getCategoryPlot casts
        // the plot, which holds for the chart set in display, and this line runs only for
        // displayResult.
        getChart().getCategoryPlot().setDataset(RatingChartFactory.getDataset(displayResult));
    }
}
