/*
 * Colors each bar by its category column, cycling through a given paint array, and optionally
 * gives item labels the same paint.
 */
package galrivio.util;

import java.awt.Paint;

import org.jfree.chart.renderer.BarRenderer;

/**
 * Bar renderer can be used to vary the colors of an array of bars.
 */
public class CategoryColorBarRenderer extends BarRenderer {

    private Paint[] colors;

    private boolean affectItemLabels;

    public CategoryColorBarRenderer(Paint[] colors, boolean affectItemLabels) {
        this.colors = colors;
        this.affectItemLabels = affectItemLabels;
    }

    @Override
    public Paint getItemPaint(int row, int column) {
        // The row is ignored and the column wraps, so with three colors column 4 gets colors[1];
        // an empty array throws ArithmeticException.
        return colors[column % colors.length];
    }

    @Override
    public Paint getItemLabelPaint(int row, int column) {
        if (affectItemLabels) {
            return colors[column % colors.length];
        } else {
            return super.getItemLabelPaint(row, column);
        }
    }

}
