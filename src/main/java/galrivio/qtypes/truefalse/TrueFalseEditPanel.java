/*
 * Swing editor for a true/false question, with a text area for the question text and one radio
 * button per answer, labelled True and False. display binds a TrueFalseQuestion and loads its text
 * and correct mask into the widgets. Edits are written back to that question: the text when the
 * text area loses focus, and the mask after every radio button click. The listeners dereference
 * displayQuestion, so display must run before the user can edit.
 */
package galrivio.qtypes.truefalse;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionEditPanel;
import galrivio.util.BaseTextArea;

/**
 * <p>Title: Galrivio</p>
 * <p>Description: Lecture communication and question feedback system</p>
 */

/**
 * Modifies a rightWrong question. Just displays the question and allows the
 * user to enter the question text and mark correct answers.
 *
 */
public class TrueFalseEditPanel extends JPanel
    implements QuestionEditPanel
{
    JLabel questionLabel = new JLabel();
    JTextArea questionTextArea = new BaseTextArea();
    JLabel answersLabel = new JLabel();
    JLabel trueLabel = new JLabel();
    JLabel falseLabel = new JLabel();
    /**
     * Button i stands for answer index i of TrueFalseQuestion, so index 0 is True and index 1 is
     * False.
     */
    JRadioButton[] answerBoxes = new JRadioButton[] {
            new JRadioButton(), new JRadioButton()
    };
    ButtonGroup answerBoxGroup = new ButtonGroup();
    JScrollPane questionScrollPane = new JScrollPane();

    /**
     * Question currently being edited; display sets it, and both listeners write into it.
     */
    TrueFalseQuestion displayQuestion;

    public TrueFalseEditPanel() {
        // Any exception during setup is only printed, so a failure can leave the panel partly
        // built without the caller knowing.
        try {
            initComponents();
            initChangeListeners();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void initChangeListeners() {        

        /*
         * Question text area.
         */
        questionTextArea.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                String newText;
                // The text is only passed on when it differs from the stored text, so moving focus
                // in and out without typing changes nothing.
                if ( !(newText = questionTextArea.getText()).equals(
                        displayQuestion.getQuestionText())) {
                    displayQuestion.setQuestionText(newText);
                }
            }
        });

        /*
         * The check boxes for the answers.
         */
        ActionListener answerBoxListener = new ActionListener() {
            // Ensure that only one check box is marked at any time ... this
            // handler is also responsible for allowing unchecking.
            public void actionPerformed(ActionEvent e) {
                // The buttons are not added to answerBoxGroup in this class's construction path,
                // so Swing does not enforce exclusivity. This handler does it instead: selecting
                // one clears the other, and clicking a selected button simply deselects it. For
                // example, with True selected, a click on False gives the mask {false, true}, and
                // a second click on False gives {false, false}.
                JRadioButton sourceBox = (JRadioButton) e.getSource();
                if (sourceBox.isSelected()) {
                    for (int i = 0; i < answerBoxes.length; i++) {
                        if (answerBoxes[i] != sourceBox) {
                            answerBoxes[i].setSelected(false);
                        }
                    }
                }
                // The mask is stored after every click, deselection included, so an all-false mask
                // reaches the question.
                storeCorrectMask();
            }
        };

        for (int i = 0; i < answerBoxes.length; i++) {
            answerBoxes[i].addActionListener(answerBoxListener);
        }

    }// initChangeListeners

    /**
     * Store the answerBoxes states in the current question.
     */
    private void storeCorrectMask() {
        // The question's own array is reused and filled in place when its length matches. A null
        // array, as on a copy made without the solution, or one of the wrong length is replaced by
        // a new array. setCorrectMask then validates the length and reports the change.
        boolean[] correctMask = displayQuestion.getCorrectMask();
        if (correctMask == null 
                || correctMask.length != answerBoxes.length) {
            correctMask = new boolean[answerBoxes.length];
        }

        for (int i = 0; i < correctMask.length; i++) {
            correctMask[i] = answerBoxes[i].isSelected();
        }
        displayQuestion.setCorrectMask(correctMask);
    }
    
    /**
     * Make sure that only one answer radio button can be selected at any one
     * time so that the mutually exclusive answers thing is obvious.
     */
    private final void groupAnswerRadiobuttons() {
        boolean selectionFound = false;
        for (int i = 0; i < answerBoxes.length; i++) {
            if (selectionFound) {
                answerBoxes[i].setSelected(false);
            }
            else if (answerBoxes[i].isSelected()) {
                selectionFound = true;
            }
            answerBoxGroup.add(answerBoxes[i]);
        }
    }
    
    /**
     * Grid layout: the label sits in row 0 and the scroll pane in row 1, spanning three columns
     * with weight 1 so it takes any extra space. Row 2 is left empty, and the answers occupy rows
     * 3 and 4.
     */
    void initComponents() throws Exception {

        this.setLayout(new GridBagLayout());

        questionLabel.setRequestFocusEnabled(true);
        questionLabel.setText("Question:");
        questionTextArea.setForeground(Color.black);
        questionTextArea.setDebugGraphicsOptions(0);
        questionTextArea.setDoubleBuffered(false);
        questionTextArea.setText("");
        questionTextArea.setColumns(30);
        questionTextArea.setRows(5);

        questionTextArea.setTabSize(8);

        answersLabel.setText("Answers:");

        trueLabel.setRequestFocusEnabled(true);
        // The labels read the shared answers array through the index constants, so their text
        // follows the question's answer order.
        trueLabel.setText(TrueFalseQuestion.answers[TrueFalseQuestion.TRUE_INDEX]);
        falseLabel.setRequestFocusEnabled(true);
        falseLabel.setText(TrueFalseQuestion.answers[TrueFalseQuestion.FALSE_INDEX]);
        
        questionScrollPane.getViewport().add(questionTextArea, null);
        questionScrollPane
                .setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        questionScrollPane
                .setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        questionScrollPane.setAlignmentY(CENTER_ALIGNMENT);

        this.add(questionLabel,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 0, 5), 0, 0));
        this.add(questionScrollPane,
                new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(5, 5, 5, 5),
                        0, 0));

        this.add(answersLabel,
                new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        this.add(trueLabel,
                new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        this.add(falseLabel,
                new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        for (int i = 0; i < answerBoxes.length; i++) {
            // Button i goes in row i + 3, which puts button 0 beside the True label in row 3 and
            // button 1 beside the False label in row 4.
            this.add(answerBoxes[i],
                    new GridBagConstraints(1, i + 3, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST,
                            GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0,
                            0));
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see galrivio.qtypes.QuestionEditPanel#display(galrivio.qtypes.Question)
     */
    public void display(Question question) {
        this.displayQuestion = (TrueFalseQuestion) question;
        // setText and setSelected fire no focus or action events, so loading a question does not
        // write anything back into it.
        questionTextArea.setText(displayQuestion.getQuestionText());
        
        boolean[] correctMask = displayQuestion.getCorrectMask();
        for (int i = 0; i < answerBoxes.length; i++) {
            // When the mask is null or shorter than the button list, the remaining buttons are
            // cleared.
            if (correctMask != null && i < correctMask.length) {
                answerBoxes[i].setSelected(correctMask[i]);
            }
            else {
                answerBoxes[i].setSelected(false);
            }
        }
    }
    
}
