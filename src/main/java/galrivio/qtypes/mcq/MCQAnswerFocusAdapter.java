/*
 * When an answer field of an MCQEditPanel loses focus, this copies the field's text into the
 * panel's question at the field's index, and only when the text differs from the stored answer.
 */
package galrivio.qtypes.mcq;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class MCQAnswerFocusAdapter extends FocusAdapter {

    private final MCQEditPanel panel;
    
    MCQAnswerFocusAdapter(MCQEditPanel panel) {
        this.panel = panel;
    }
    
    public void focusLost(FocusEvent e) {

        MCQEditPanel.AnswerTextField source = (MCQEditPanel.AnswerTextField) e.getSource();
        
        String text = source.getText();
        if (!text.equals(MCQEditPanel.getQuestion(panel).getAnswer(source.index))) {
            MCQEditPanel.getQuestion(panel).setAnswer(source.index,text);
        }        
    }
}
