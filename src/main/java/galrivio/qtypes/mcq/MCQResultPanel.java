/*
 * Shows how many students picked each answer of a multiple-choice question as a vertical bar chart
 * that stays current while answers arrive. display swaps the observed result, builds a fresh chart
 * with createChart and registers the panel as an observer of that result. Each resultChanged
 * callback then rescales the student axis and swaps in a new dataset from getDataset, keeping the
 * axes and bar colours chosen when the chart was built. displayResult is the one piece of shared
 * state, and deregisterFromResult must clear it before another result is shown.
 */
package galrivio.qtypes.mcq;

import java.awt.Color;

import galrivio.qtypes.Result;
import galrivio.qtypes.ResultPanel;
import galrivio.util.CategoryColorBarRenderer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.JFreeChartConstants;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.BarRenderer;
import org.jfree.data.CategoryDataset;
import org.jfree.data.DefaultCategoryDataset;

/**
   Shows answer counts as a bar graph.
*/
public class MCQResultPanel extends ChartPanel implements ResultPanel
{
    // ----------------------------------------------------------------------
    // Constants
    // ----------------------------------------------------------------------

    public static final Color COLOR_CORRECT   = Color.green;
    /**
     * Red marks answers that are wrong when at least one answer is flagged correct; blue is used
     * for every bar when none is.
     */
    public static final Color COLOR_INCORRECT = Color.red;
    public static final Color COLOR_NEUTRAL   = Color.blue;

    // ----------------------------------------------------------------------
    // Data
    // ----------------------------------------------------------------------

    private MCQResult displayResult;

    // ----------------------------------------------------------------------
    // Creator
    // ----------------------------------------------------------------------

    public MCQResultPanel()
    {
        // start with a dummy chart
        super(ChartFactory.createXYLineChart(null, null, null, null,
            PlotOrientation.VERTICAL, false, false, false));

        // disable the options popup menu
        setPopupMenu(null);
    }

    // ----------------------------------------------------------------------
    // Implementation of ResultPanel
    // ----------------------------------------------------------------------

    public void display(Result result)
    {
        // set current displayed result
        deregisterFromResult();
        // Dropping the old observer first means at most one result calls this panel back. The
        // casts require an MCQResult whose sent question wraps an MCQQuestion.
        displayResult = (MCQResult)result;

        // display a new updated chart
        setChart(createChart((MCQQuestion)displayResult.getSentQuestion()
            .getQuestion(), displayResult));

        // update automatically
        result.addResultObserver(this);
    }

    /**
     * Can be called repeatedly; with nothing displayed it does nothing.
     */
    public void deregisterFromResult()
    {
        if (displayResult != null) {
            displayResult.removeResultObserver(this);
            displayResult = null;
        }
    }

    // ----------------------------------------------------------------------
    // Helpers
    // ----------------------------------------------------------------------

    static JFreeChart createChart(MCQQuestion q, MCQResult result)
    {
        // The mask may be null or shorter than the answer list; both cases are handled below.
        boolean[] correctMask = q.getCorrectMask();

        // determine whether there are correct answers specified...
        boolean answerSpecified = false;
        for (int i = 0; correctMask != null && i < correctMask.length; i++) {
            if (correctMask[i]) {
                answerSpecified = true;
                break;
            }
        }

        // setup color array
        int[] answerCounter = result.getAnswerCounter();
        // Each colour is fixed here and given to the renderer, so later dataset swaps in
        // resultChanged keep these colours. Example: mask {false, true} with four counted answers
        // gives red, green, red, red; mask {false, false} gives four blue bars.
        Color[] itemColors = new Color[answerCounter.length];
        for (int i = 0; i < answerCounter.length; i++) {
            // A missing mask, or one shorter than answerCounter, marks the remaining answers as not
            // correct, as the PDF writer does.
            itemColors[i] = (correctMask != null && i < correctMask.length && correctMask[i]) ? COLOR_CORRECT
                : (answerSpecified ? COLOR_INCORRECT : COLOR_NEUTRAL);
        }

        // axis: answers
        CategoryAxis domainAxis = new CategoryAxis("Answer");

        // axis: student numbers
        ValueAxis rangeAxis = new NumberAxis("Students");
        // The upper bound is the number of clients the question went to, at least 1, so a question
        // sent to nobody still gets a 0 to 1 axis instead of an empty range.
        rangeAxis.setRange(0.0, Math.max(1, result.getSentQuestion()
            .getNofClients()));
        // Whole-number ticks only, since the axis counts students.
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        // renderer
        BarRenderer renderer = new CategoryColorBarRenderer(itemColors, true);

        // print the values in the columns
        renderer.setItemLabelsVisible(Boolean.TRUE);
        // Each bar is labelled with its count.
        renderer.setLabelGenerator(new StandardCategoryItemLabelGenerator());

        // build the chart
        CategoryPlot plot = new CategoryPlot(getDataset(result), domainAxis,
            rangeAxis, renderer);
        plot.setOrientation(PlotOrientation.VERTICAL);
        // No title and no legend, because the single unnamed series needs no key.
        return new JFreeChart(null,
            JFreeChartConstants.DEFAULT_TITLE_FONT, plot, false);
    }

    /**
     * Builds one series with an empty row key and one column per answer. Example: counts {3, 0, 5}
     * give columns "1)" = 3, "2)" = 0, "3)" = 5.
     */
    static CategoryDataset getDataset(MCQResult result)
    {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        int[] answerCounter = result.getAnswerCounter();
        for (int i = 0; i < answerCounter.length; i++) {
            dataset.addValue(answerCounter[i], "", "" + (i + 1) + ")");
        }

        return dataset;
    }

    // ----------------------------------------------------------------------
    // Implementation of Observer
    // ----------------------------------------------------------------------

    public void resultChanged(Result result)
    {
        // Any result other than the displayed one is rejected instead of drawn.
        if (result != displayResult) {
            throw new IllegalStateException(
                "Got informed about a result that I'm not currently displaying.");
        }

        // change the chart

        int nofClients = displayResult.getSentQuestion().getNofClients();

        // Updates the existing plot in place instead of calling createChart again, so only the
        // axis range and bar values change.
        CategoryPlot categoryPlot = getChart().getCategoryPlot();
        ValueAxis va = categoryPlot.getRangeAxis();
        // Same floor of 1 as in createChart, because the client count can grow while the question
        // is open.
        va.setRange(0.0, Math.max(1, nofClients));

        categoryPlot.setDataset(getDataset(displayResult));
    }
}
