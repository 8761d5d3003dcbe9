/*
 * Writes the matching edit panel's comment text back to the displayed question when the text area
 * loses focus, only if it differs from the stored comment.
 */
package galrivio.qtypes.matching;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class MatchingCommentFocusListener extends FocusAdapter
{
    private final MatchingEditPanel editPanel;
    
    MatchingCommentFocusListener(MatchingEditPanel editPanel)
    {
        this.editPanel = editPanel;
    }
    
    public void focusLost(FocusEvent event)
    {
        String commentText;
        
        commentText = editPanel.commentTextArea.getText();
        if (!commentText.equals(editPanel.displayQuestion.getCommentText()))
            editPanel.displayQuestion.setCommentText(commentText);
    }
}
