package galrivio.qtypes.rating;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class RatingCommentFocusAdapter extends FocusAdapter {

    private final RatingEditPanel panel;
    
    RatingCommentFocusAdapter(RatingEditPanel panel) {
        this.panel = panel;
    }
    
    /**
     * Stores the comment only when it differs, so a focus change with no edit does not mark the
     * question as changed.
     */
    public void focusLost(FocusEvent e) {
        
        // Save the edited comment into the question when the text area loses focus.
        String text = RatingEditPanel.getCommentTextArea(panel).getText();
        if (!text.equals(RatingEditPanel.getQuestion(panel).getCommentText())) {
            RatingEditPanel.getQuestion(panel).setCommentText(text);
        }
    }
}
