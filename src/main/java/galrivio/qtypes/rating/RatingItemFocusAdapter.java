/*
 * When an item field of a RatingEditPanel loses focus, this copies the field's text into the
 * rating question at the field's index. The event source must be an MCQEditPanel.AnswerTextField,
 * or the cast throws ClassCastException.
 */
package galrivio.qtypes.rating;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import galrivio.qtypes.mcq.MCQEditPanel;

class RatingItemFocusAdapter extends FocusAdapter {

    private final RatingEditPanel panel;
    
    RatingItemFocusAdapter(RatingEditPanel panel) {
        this.panel = panel;
    }
    
    public void focusLost(FocusEvent e) {

        MCQEditPanel.AnswerTextField source = (MCQEditPanel.AnswerTextField) e.getSource();
        
        String text = source.getText();
        if (!text.equals(RatingEditPanel.getQuestion(panel).getItemText(source.index))) {
            RatingEditPanel.getQuestion(panel).setItemText(source.index,text);
        }        
    }
}
