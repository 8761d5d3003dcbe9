/*
 * When a range field loses focus, this commits both formatted fields, puts the pair in order, and
 * pushes it into the rating question and the panel's spinners. A parse failure keeps each field's
 * last valid value. Nothing is updated when the range equals the question's.
 */
package galrivio.qtypes.rating;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;

class RatingRangeFocusAdapter extends FocusAdapter {

    private final RatingEditPanel panel;
    
    RatingRangeFocusAdapter(RatingEditPanel panel) {
        this.panel = panel;
    }
    
    public void focusLost(FocusEvent e) {
        
        try {
            // If this commit throws, the commit of the to field is skipped.
            RatingEditPanel.getFromField(panel).commitEdit();
            RatingEditPanel.getToField(panel).commitEdit();
        } catch (ParseException exc) {
            // Keep the last valid values.
        }
        int fromValue = ((Number) RatingEditPanel.getFromField(panel).getValue()).intValue();
        int toValue = ((Number) RatingEditPanel.getToField(panel).getValue()).intValue();

        // Swap from and to values that are backwards.
        if (fromValue > toValue) {
            // For example, from 7 and to 2 become from 2 and to 7, and both values are written
            // back to the fields.
            int tmp = toValue;
            toValue = fromValue;
            fromValue = tmp;
            RatingEditPanel.getFromField(panel).setValue(new Integer(fromValue));
            RatingEditPanel.getToField(panel).setValue(new Integer(toValue));
        }

        // Only update the question and the spinners if the range differs from the question's.
        if (fromValue != RatingEditPanel.getQuestion(panel).getFromValue() 
                || toValue != RatingEditPanel.getQuestion(panel).getToValue()) {
            RatingEditPanel.getQuestion(panel).setFromValue(fromValue);
            RatingEditPanel.getQuestion(panel).setToValue(toValue);
            panel.updateSpinnerRanges(fromValue,toValue);
        }
    }
}
