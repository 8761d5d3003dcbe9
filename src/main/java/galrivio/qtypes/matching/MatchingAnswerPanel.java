/*
 * Builds the answer form for a matching question: a comment row, then one row per item with the
 * left text, an arrow, and either a plain label (read-only) or a combo box listing every
 * right-hand text. Editable rows start with row i on right item i, and choosing an item already
 * held by another row swaps the two rows' choices. A stored index map, if present, reorders the
 * starting choices, and storeAnswer reads each box's selected index into the answer.
 */
package galrivio.qtypes.matching;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import galrivio.qtypes.Answer;
import galrivio.qtypes.AnswerPanel;
import galrivio.qtypes.Question;
import galrivio.resources.GlobalProperties;
import galrivio.util.CommentTextComponent;

public class MatchingAnswerPanel extends JPanel
        implements AnswerPanel {

    /**
     * Loaded once when the class is initialised and also used by MatchingEditPanel for its item
     * rows.
     */
    public static final ImageIcon ARROW_ICON
            = new ImageIcon(GlobalProperties.class.getResource("images/arrow.png"));

    private JLabel[] leftLabels;
    /**
     * rightItems holds whatever sits in column 2 of each row; in editable mode it is the same
     * array as rightComboBoxes.
     */
    private JComponent[] rightItems;
    private AssociateComboBox[] rightComboBoxes;

    public void display(Question question, boolean readOnly) {
        MatchingQuestion mquestion = (MatchingQuestion)question;

        // display may be called repeatedly, so earlier components are removed before the layout is
        // rebuilt.
        removeAll();

        // initialize
        setLayout(new GridBagLayout());

        // add comment text
        add(new CommentTextComponent(mquestion.getCommentText()),
            new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(14, 12, 8, 12), 0, 0));

        int i;
        leftLabels = new JLabel[mquestion.getItemCount()];
        if (readOnly)
            rightItems = new JLabel[mquestion.getItemCount()];
        else
            rightItems = rightComboBoxes = new AssociateComboBox[mquestion.getItemCount()];

        // add components
        for (i = 0; i < leftLabels.length; i++) {
            JLabel leftLabel = new JLabel(mquestion.getItemText(i, MatchingQuestion.LEFT));
            if (readOnly)
                rightItems[i] = new JLabel(mquestion.getItemText(i, MatchingQuestion.RIGHT));
            else {
                AssociateComboBox comboBox = new AssociateComboBox();
                rightItems[i] = comboBox;
                for (int j = 0; j<mquestion.getItemCount(); j++) 
                    comboBox.addItem(new ComboBoxItem(mquestion.getItemText(j, MatchingQuestion.RIGHT)));
                // The selection is set before the listener is added, so no swap runs while rows
                // are built, and lastSelectedIndex then records the starting choice.
                comboBox.setSelectedIndex(i);
                if (readOnly) comboBox.setEnabled(false);
                comboBox.lastSelectedIndex = i;
                // keep the selections unique by swapping with the box that held the chosen item
                comboBox.addActionListener( new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ev) {
                        AssociateComboBox cb = (AssociateComboBox) ev.getSource();
                        int nextSelectedIndex = cb.getSelectedIndex();
                        // setSelectedIndex on the partner box below re-enters this listener with
                        // its new index equal to its lastSelectedIndex, which stops here instead
                        // of swapping again.
                        if (nextSelectedIndex == cb.lastSelectedIndex) return;
                        // Example: box 0 holds item 0 and box 2 holds item 3; choosing 3 in box 0
                        // finds box 2, gives it item 0 and updates both lastSelectedIndex values.
                        // If no other box holds the chosen index, lastSelectedIndex is left
                        // unchanged.
                        for (int k=0; k<rightComboBoxes.length; k++) 
                            if (rightComboBoxes[k] != cb)
                                if (rightComboBoxes[k].getSelectedIndex() == nextSelectedIndex) {
                                    int previousSelectedIndex = cb.lastSelectedIndex;
                                    cb.lastSelectedIndex = nextSelectedIndex;
                                    rightComboBoxes[k].lastSelectedIndex = previousSelectedIndex;
                                    rightComboBoxes[k].setSelectedIndex(previousSelectedIndex); 
                                    return;
                                }
                    }
                });
            }

            add(leftLabel,
                new GridBagConstraints(0, i + 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(8, 36, 0, 6), 0, 0));
            add(new JLabel(ARROW_ICON),
                new GridBagConstraints(1, i + 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(8, 6, 0, 6), 0, 0));
            add(rightItems[i],
                new GridBagConstraints(2, i + 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(8, 6, 0, 12), 0, 0));
        }
        int[] indexes;
        if (readOnly == false) {
            if (mquestion.isModifiable()) {
                // For modifiable questions, a missing map or one sized for a different item count
                // triggers createSerializedItemTexts, and the map is read again below.
                indexes = mquestion.getSerializedIndexMap();
                if (indexes == null || indexes.length != mquestion.getItemCount())
                    mquestion.createSerializedItemTexts();
            }
            // Each assignment goes through the swap listener; since boxes set earlier hold items
            // below j, a swap only disturbs boxes not yet set, so when the map is a permutation,
            // box indexes[j] ends on item j.
            if ((indexes = mquestion.getSerializedIndexMap()) != null)
                for (int j = 0; j<indexes.length; j++)
                    rightComboBoxes[indexes[j]].setSelectedIndex(j);
        }
        
        // add filler
        add(new JPanel(), 
            new GridBagConstraints(0, leftLabels.length+1, 3, 1, 0.0, 1.0, 
                GridBagConstraints.WEST, GridBagConstraints.BOTH, 
                new Insets(12, 0, 0, 0), 0, 0));


        // validate
        validate();
    }

    /**
     * Entry i is the right item chosen for left item i, read from the combo boxes created by the
     * last editable display call.
     */
    public void storeAnswer(Answer answer) {
        int[] chosenItemIndexes = new int[rightComboBoxes.length];
        for (int i = 0; i < chosenItemIndexes.length; i++) {
            chosenItemIndexes[i] = rightComboBoxes[i].getSelectedIndex();
        }
        ((MatchingAnswer)answer).setChosenItemIndexes(chosenItemIndexes);
    }

    private static class ComboBoxItem {

        private String text;

        public ComboBoxItem(String text) {
            this.text = text;
        }

        public String toString() {
            return text;
        }
    }

    private static class AssociateComboBox extends JComboBox {
        public int lastSelectedIndex;
    }

}
