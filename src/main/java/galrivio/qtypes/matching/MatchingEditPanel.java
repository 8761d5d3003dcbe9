/*
 * Edit form for a matching question: a comment text area above a fixed column of
 * MatchingQuestion.MAX_ITEMS rows, each a left and a right text field joined by the arrow icon.
 * display points the panel at a question and fills every field from it. Focus listeners then copy
 * edits back into that same displayQuestion, so display must run before any field can lose focus.
 */
package galrivio.qtypes.matching;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionEditPanel;
import galrivio.util.BaseTextArea;
import galrivio.util.BaseTextField;

public class MatchingEditPanel extends JPanel
        implements QuestionEditPanel {

    JLabel commentLabel = new JLabel();
    JScrollPane commentScrollPane = new JScrollPane();
    JTextArea commentTextArea = new BaseTextArea();
    JLabel itemsLabel = new JLabel();

    /**
     * Each field carries its row index and its LEFT or RIGHT position, so one shared focus
     * listener can tell which item text to update.
     */
    public static class ItemTextField extends BaseTextField {
        public int index;
        public int position;
        public ItemTextField(int index, int position) {
            this.index = index;
            this.position = position;
            setColumns(15);
            Dimension maxSize = getMaximumSize();
            // Capping the maximum height at the preferred height stops the vertical Box from
            // stretching the field when the panel grows.
            maxSize.height = getPreferredSize().height;
            setMaximumSize(maxSize);
        }
    }

    /**
     * Column 0 holds the LEFT field and column 1 the RIGHT field of each row.
     */
    ItemTextField[][] itemFields = new ItemTextField[MatchingQuestion.MAX_ITEMS][2];
    MatchingQuestion displayQuestion;

    public MatchingEditPanel() {
        // initComponents creates the item fields, so it must run before initChangeListeners
        // attaches listeners to them; any exception is only printed, leaving a partly built panel.
        try {
            initComponents();
            initChangeListeners();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }


    private void initChangeListeners() {
        commentTextArea.addFocusListener(new MatchingCommentFocusListener(this));
        // A single item listener instance serves every field; it reads the row and side from the
        // field that fired.
        MatchingItemFocusListener listener = new MatchingItemFocusListener(this);
        for (int i=0;i<itemFields.length;i++) {
            itemFields[i][0].addFocusListener(listener);
            itemFields[i][1].addFocusListener(listener);
        }
    }

    void initComponents() throws Exception {
        for (int i = 0; i<itemFields.length; i++) {
            itemFields[i][0] = new ItemTextField(i, MatchingQuestion.LEFT);
            itemFields[i][1] = new ItemTextField(i, MatchingQuestion.RIGHT);
        }
        commentLabel.setRequestFocusEnabled(true);
        commentLabel.setText("Comment:");
        commentTextArea.setColumns(30);
        commentTextArea.setRows(5);
        commentScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        commentScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        commentScrollPane.setViewportView(commentTextArea);
        itemsLabel.setText("Items:");

        Box box = Box.createVerticalBox();
        // put border box to occupy whole area to top-left position
        setLayout(new BorderLayout());
        add(box, BorderLayout.CENTER);
        box.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        Box topBox = Box.createHorizontalBox();
        topBox.add(commentLabel);
        topBox.add(Box.createHorizontalGlue());

        box.add(topBox);
        box.add(Box.createRigidArea(new Dimension(0, 4)));
        box.add(commentScrollPane);        
        box.add(Box.createRigidArea(new Dimension(0,10)));

        Box midBox = Box.createHorizontalBox();
        midBox.add(itemsLabel);
        midBox.add(Box.createHorizontalGlue());
        box.add(midBox);

        Box subbox;
        for (int i = 0; i < itemFields.length; i++) {
            subbox = Box.createHorizontalBox();
            subbox.add(itemFields[i][0]);
            subbox.add(Box.createHorizontalStrut(6));
            subbox.add(new JLabel(MatchingAnswerPanel.ARROW_ICON));
            subbox.add(Box.createHorizontalStrut(6));
            subbox.add(itemFields[i][1]);
            box.add(Box.createRigidArea(new Dimension(0,4)));
            box.add(subbox);
            // Glue after each row spreads extra height among the rows instead of stretching the
            // fields.
            box.add(Box.createVerticalGlue());
         }
    }

    public void display(Question question) {
        displayQuestion = (MatchingQuestion)question;

        commentTextArea.setText(displayQuestion.getCommentText());
        // All MAX_ITEMS rows are filled, not only the question's current items.
        for (int i = 0; i < itemFields.length; i++) {
            itemFields[i][0].setText(displayQuestion.getItemText(i, MatchingQuestion.LEFT));
            itemFields[i][1].setText(displayQuestion.getItemText(i, MatchingQuestion.RIGHT));
        }
    }

}
