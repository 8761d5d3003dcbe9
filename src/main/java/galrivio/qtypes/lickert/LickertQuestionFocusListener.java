/*
 * Copies the question text area into the edited Likert question when the area loses focus, calling
 * the setter only if the text differs; displayQuestion must already be set by the panel.
 */
package galrivio.qtypes.lickert;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class LickertQuestionFocusListener extends FocusAdapter
{
    private final LickertEditPanel editPanel;
    
    LickertQuestionFocusListener(LickertEditPanel editPanel)
    {
        this.editPanel = editPanel;
    }
    
    public void focusLost(FocusEvent event)
    {
        String questionText;
        
        questionText = editPanel.questionTextArea.getText();
        if (!questionText.equals(editPanel.displayQuestion.getQuestionText()))
            editPanel.displayQuestion.setQuestionText(questionText);
    }
}
