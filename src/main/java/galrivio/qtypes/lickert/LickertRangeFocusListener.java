/*
 * On focus loss, reads the from and to fields of the Likert edit panel, puts them in ascending
 * order and pushes any change into both the edited question and the preview slider's range.
 */
package galrivio.qtypes.lickert;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;

class LickertRangeFocusListener extends FocusAdapter
{
    private final LickertEditPanel editPanel;
    
    LickertRangeFocusListener(LickertEditPanel editPanel)
    {
        this.editPanel = editPanel;
    }
    
    public void focusLost(FocusEvent event)
    {
        try
        {
            // If the typed text does not parse, the spinner keeps its last valid value, and that
            // value is used below; each spinner is committed on its own.
            editPanel.fromField.commitEdit();
        }
        catch (ParseException ignored)
            {}
        try
        {
            editPanel.toField.commitEdit();
        }
        catch (ParseException ignored)
            {}
    
        int fromValue = ((Number) editPanel.fromField.getValue()).intValue();
        int toValue = ((Number) editPanel.toField.getValue()).intValue();
        
        // A reversed range is swapped and written back to the fields, e.g. from 7 and to 3 become
        // from 3 and to 7.
        if (fromValue > toValue)
        {
            int swap = toValue;
            toValue = fromValue;
            fromValue = swap;
            editPanel.fromField.setValue(new Integer(fromValue));
            editPanel.toField.setValue(new Integer(toValue));
        }
        
        // Only a real change touches the question and the slider, so moving focus between
        // unchanged fields leaves both as they were.
        if ((fromValue != editPanel.displayQuestion.getFromValue()) ||
            (toValue != editPanel.displayQuestion.getToValue()))
        {
            editPanel.displayQuestion.setFromValue(fromValue);
            editPanel.displayQuestion.setToValue(toValue);
    
            editPanel.previewSlider.setMinimum(fromValue);
            editPanel.previewSlider.setMaximum(toValue);
        }
    }
}
