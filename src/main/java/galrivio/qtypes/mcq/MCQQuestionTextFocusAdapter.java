package galrivio.qtypes.mcq;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class MCQQuestionTextFocusAdapter extends FocusAdapter {

    private final MCQEditPanel panel;
    
    MCQQuestionTextFocusAdapter(MCQEditPanel panel) {
        this.panel = panel;
    }
    
    /**
     * Writes back only when the text differs, so leaving focus without an edit does not mark the
     * question as changed.
     */
    public void focusLost(FocusEvent e) {
        
        // Save the edited text into the question when the text area loses focus.
        String questionText = panel.questionTextArea.getText();
        if (!questionText.equals(MCQEditPanel.getQuestion(panel).getQuestionText())) {
            MCQEditPanel.getQuestion(panel).setQuestionText(questionText);
        }
    }
}
