/*
 * Builds a JFreeChart statistical bar chart from rating results. getDataset turns each
 * StatsDataseries into one bar with its mean and standard deviation. createChart places that
 * dataset on a category plot whose value axis spans the question's rating range with integer
 * ticks. The chart has no title and shows a legend, which carries the label of each bar.
 */
package galrivio.qtypes.rating;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import galrivio.resources.ServerResources;
import galrivio.util.StatsDataseries;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.StatisticalBarRenderer;
import org.jfree.data.statistics.DefaultStatisticalCategoryDataset;
import org.jfree.data.statistics.StatisticalCategoryDataset;

/** 
 * Builds the statistical bar chart showing mean and standard deviation
 * of each rated item.
 */
public abstract class RatingChartFactory implements ServerResources {

    /**
     * Formats to one decimal place, for example a mean of 3.46 is shown as 3.5.
     */
    private static final NumberFormat numberFormat = new DecimalFormat("0.0");
    
    public static JFreeChart createChart(RatingQuestion question, RatingResult result) {

        CategoryAxis domainAxis = new CategoryAxis(null);
        
        ValueAxis rangeAxis = new NumberAxis();
        // Fixes the axis to the question's range, so it does not scale to the data.
        rangeAxis.setRange(question.getFromValue(),question.getToValue());
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        
        StatisticalBarRenderer renderer = new StatisticalBarRenderer();
            
        CategoryPlot plot = new CategoryPlot(
                getDataset(result),
                domainAxis, 
                rangeAxis, 
                renderer);

        return new JFreeChart(null,
                null,
                plot,
                true
                );
    }
 
    
    public static StatisticalCategoryDataset getDataset(RatingResult result) {
        
        String meanSymbol = "m";         
        String stddevSymbol = "s";         

        StatsDataseries[] datasets = result.getDatasets();

        DefaultStatisticalCategoryDataset dataset = new DefaultStatisticalCategoryDataset();
        
        // All entries share one empty column key, so every bar falls in a single category and the
        // bars differ only by row key.
        final String bottomLabel = "";
        for (int i = 0; i < datasets.length; i++) {
            
            // The label is also the row key. For example, the second series with mean 4.26 and
            // stddev 1.0 reads "2) m = 4.3, s = 1.0".
            String topLabel = (i+1)+") "+meanSymbol+" = "+numberFormat.format(datasets[i].mean())
                    +", "+stddevSymbol+" = "+numberFormat.format(datasets[i].stddev());
            dataset.add(datasets[i].mean(), datasets[i].stddev(), topLabel, bottomLabel);
        }
        
        return dataset;
    }
}
