/*
 * Swing chart panel that shows a true/false result as one bar per answer, with its count. display
 * deregisters from the previously shown result, builds a chart for the new one, and registers as
 * its observer. resultChanged then only replaces the dataset. createChart is static and is also
 * used by the PDF export.
 */
package galrivio.qtypes.truefalse;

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
 * <p>Title: Galrivio</p>
 * <p>Description: Lecture communication and question feedback system</p>
 */

public class TrueFalseResultPanel extends ChartPanel
	implements ResultPanel
{

	private TrueFalseResult displayResult;

	public final static Color COLOR_CORRECT = Color.green;
	public final static Color COLOR_INCORRECT = Color.red;
	public final static Color COLOR_NEUTRAL = Color.blue;

	public TrueFalseResultPanel()
	{
		// An empty placeholder chart, because the panel needs one before display supplies the real
		// chart; the popup menu is turned off.
		super(ChartFactory.createXYLineChart(null, null, null, null,
											 PlotOrientation.VERTICAL,
											 false, false, false));
		setPopupMenu(null);
	}

	public void display(Result r)
	{
		deregisterFromResult();
		displayResult = (TrueFalseResult) r;
		setChart(
				createChart(
						(TrueFalseQuestion) displayResult.getSentQuestion()
						.getQuestion(),
						displayResult)
				);

		r.addResultObserver(this);
	}

	static JFreeChart createChart(TrueFalseQuestion question,
								  TrueFalseResult result)
	{
		boolean[] correctMask = question.getCorrectMask();

		// Colour rule: a correct answer is green; when at least one answer is correct the others
		// are red, and when none is marked all bars are blue. For example, the mask {false, true}
		// makes True red and False green.
		boolean oneCorrect = false;
		for (int i = 0; i < correctMask.length; i++) {
			oneCorrect |= correctMask[i];
		}

		int[] aCounter = result.getAnswerCounter();
		Color[] barColors = new Color[aCounter.length];
		for (int i = 0; i < aCounter.length; i++) {
			// The counter is indexed into the mask, so the counter must not be longer than the
			// mask.
			barColors[i] = correctMask[i] ? COLOR_CORRECT :
					(oneCorrect ? COLOR_INCORRECT : COLOR_NEUTRAL);
		}

		final CategoryAxis domainAxis = new CategoryAxis("");
		final ValueAxis rangeAxis = new NumberAxis("Students");
		// The axis runs from zero to the number of clients, at least 1, so it keeps a non-zero
		// span when there are no clients; the ticks are whole numbers.
		rangeAxis.setRange(0, Math.max(1, result.getSentQuestion().getNofClients()));
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		final BarRenderer renderer = new CategoryColorBarRenderer(barColors, true);
		renderer.setItemLabelsVisible(Boolean.TRUE);
		renderer.setLabelGenerator(new StandardCategoryItemLabelGenerator());

		CategoryPlot plot = new CategoryPlot(
				getDataset(result),
				domainAxis,
				rangeAxis,
				renderer);
		plot.setOrientation(PlotOrientation.VERTICAL);

		return new JFreeChart(null, // title
				JFreeChartConstants.DEFAULT_TITLE_FONT,
				plot,
				false // legend
		);
	}




	public void deregisterFromResult()
	{
		if (displayResult != null) {
			displayResult.removeResultObserver(this);
			displayResult = null;
		}
	}

	/**
	 * Creates a dataset from the result.
	 */
	static CategoryDataset getDataset(TrueFalseResult result)
	{
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		int[] aCounter = result.getAnswerCounter();

		for (int i = 0; i < aCounter.length; i++) {
			// A single series with an empty key, with one category per answer label; count i is
			// placed under answers[i].
			dataset.addValue(aCounter[i], "", TrueFalseQuestion.answers[i]);
		}

		return dataset;
	}


	/* (non-Javadoc)
	 * @see galrivio.qtypes.ResultObserver#resultChanged(galrivio.qtypes.Result)
	 */
	public void resultChanged(Result r) {
		// Only the result being displayed is accepted. The dataset is replaced while the axis
		// range and bar colours stay as they were computed in display.
		if (r!= displayResult)
			throw new IllegalStateException(
					"Got informed about a result that I'm not currently displaying.");
		
		getChart().getCategoryPlot().setDataset(getDataset(displayResult));
	}

}
