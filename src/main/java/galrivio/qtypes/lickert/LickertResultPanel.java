/*
 * Shows a LickertResult as a bar chart of how many students chose each scale value, with the mean
 * and standard deviation in the series label. display builds the chart and registers the panel as
 * an observer of the result; resultChanged then rescales the axis and swaps in a fresh dataset.
 * Before switching results the panel removes itself from the previous one.
 */
package galrivio.qtypes.lickert;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import galrivio.qtypes.Result;
import galrivio.qtypes.ResultPanel;
import galrivio.resources.ServerResources;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.BarRenderer;
import org.jfree.data.CategoryDataset;
import org.jfree.data.DefaultCategoryDataset;

/**
 * UI to display selections .
 * <p>
 * This class displays selections as they are published by the
 * displayed {@link LickertResult} and is registered as an observer
 * of that result.
 */
public class LickertResultPanel
    extends ChartPanel
    implements ResultPanel, ServerResources
{
    private LickertResult displayResult;

    public LickertResultPanel()
    {
	// An empty XY chart serves only as the initial chart handed to ChartPanel; display replaces it
	// with the bar chart.
	super
	    ( ChartFactory.createXYLineChart
	      (null,null,null,null, PlotOrientation.VERTICAL, false,false,false)
	      );
	setPopupMenu( null );
    }

    public void display( Result r )
    {
	// Drops the old registration first so a previous result no longer calls resultChanged on this
	// panel.
	deregisterFromResult();
	displayResult = (LickertResult) r;
	setChart( createChart( displayResult ) );
	// Registration comes after setChart, since resultChanged reads the bar chart's category plot,
	// which the initial XY chart does not have.
	r.addResultObserver( this );
    }

    public void deregisterFromResult()
    {
	if ( displayResult != null ) 
	   {
	       displayResult.removeResultObserver( this );
	       displayResult = null;
	   }
    }

    static JFreeChart createChart( LickertResult r )
    {
	JFreeChart chart = ChartFactory.createBarChart
	    ( null, "Value","Students",getDataset(r)
	      , PlotOrientation.VERTICAL,true,true,false);
	
	ValueAxis rangeAxis = chart.getCategoryPlot().getRangeAxis();
	// The axis runs from zero to the number of clients, at least 1, so with no clients it still
	// spans 0 to 1; integer tick units keep student counts whole.
	rangeAxis.setRange( 0, Math.max(1,r.getSentQuestion().getNofClients()) );
	rangeAxis.setStandardTickUnits
	    (NumberAxis.createIntegerTickUnits() );
	
	BarRenderer renderer = (BarRenderer) chart.getCategoryPlot().getRenderer();
	renderer.setItemLabelsVisible(Boolean.TRUE);
	renderer.setPaint( Color.blue );
	renderer.setItemLabelPaint( Color.blue );

	return chart;
    }
    
    /** Format for the mean and the standard deviation. */
    private static final NumberFormat numberFormat =
	new DecimalFormat("0.0");

    private static CategoryDataset getDataset( LickertResult r )
    {
	DefaultCategoryDataset dataset = new DefaultCategoryDataset();
	int fromValue = 
	    ((LickertQuestion)r.getSentQuestion().getQuestion()).getFromValue();
	// The single series is named by this label, so the legend shows the statistics with one
	// decimal, e.g. "m = 3.5, s = 1.2".
	String label = "m = " + numberFormat.format( r.getStatsData().mean() )
	    + ", " + "s" + " = " 
	    + numberFormat.format( r.getStatsData().stddev() );
	int[] counts = r.getValueCounter();
	// Counter index i is labelled as scale value i + fromValue: with fromValue 1 and counts {2, 0,
	// 5} the bars are "1"=2, "2"=0, "3"=5.
	for ( int i = 0;i < counts.length;i++ )
	    dataset.addValue(counts[i], label, String.valueOf(i+fromValue) );
	
	return dataset;
    }

    public void resultChanged( Result r )
    {
	// Only the currently displayed result may notify this panel.
	if ( r != displayResult )
	    throw new IllegalStateException
		("Got informed about a result that I'm not currently displaying.");

	int nofClients = displayResult.getSentQuestion().getNofClients();
	CategoryPlot categoryPlot = getChart().getCategoryPlot();
	ValueAxis rangeAxis = categoryPlot.getRangeAxis();
	rangeAxis.setRange( 0, Math.max(1,nofClients) );

	// The whole dataset is rebuilt, so the label's mean and deviation are recomputed as well.
	categoryPlot.setDataset( getDataset(displayResult) );
    }
}
