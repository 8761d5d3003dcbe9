/*
 * On focus loss of an item field, writes its text into the displayed matching question at the
 * field's row index and side, skipping the setter when the text is unchanged.
 */
package galrivio.qtypes.matching;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class MatchingItemFocusListener extends FocusAdapter
{
    private final MatchingEditPanel editPanel;
    
    MatchingItemFocusListener(MatchingEditPanel editPanel)
    {
        this.editPanel = editPanel;
    }
    
    public void focusLost(FocusEvent event)
    {
        MatchingEditPanel.ItemTextField itemTextField;
        String itemText;
        
        // The cast holds because this listener is attached only to ItemTextField instances.
        itemTextField = (MatchingEditPanel.ItemTextField) event.getSource();
        itemText = itemTextField.getText();
        if (!itemText.equals(editPanel.displayQuestion.getItemText(itemTextField.index, itemTextField.position)))
            editPanel.displayQuestion.setItemText(itemTextField.index, itemTextField.position, itemText);
    }
}
