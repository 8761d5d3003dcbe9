/*
 * Rebuilds all its content on each display: question text, then one toggle per answer, then a
 * filler. A single-answer question gets radio buttons in one group, any other question independent
 * check boxes. With showSolution the boxes of correct answers start selected if the question
 * carries a mask. storeAnswer reads the boxes back into a boolean array in answer order, the form
 * MCQResult counts.
 */
package galrivio.qtypes.mcq;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

import galrivio.qtypes.Answer;
import galrivio.qtypes.AnswerPanel;
import galrivio.qtypes.Question;
import galrivio.util.CommentTextComponent;

/**
 * Shows the question text and one box per answer: check boxes, or radio buttons where the
 * question has a single answer.
 */
public class MCQAnswerPanel extends JPanel implements AnswerPanel {

    /**
     * Empty until the first display, so a storeAnswer before that stores a zero-length selection.
     */
    private JToggleButton[] answerBoxes = new JToggleButton[0];

    public void display(Question question, boolean showSolution) {
        MCQQuestion mcqQuestion = (MCQQuestion) question;

        // Dropping the previous components lets one panel show questions with different answer
        // counts.
        removeAll();
        setLayout(new GridBagLayout());
        add(new CommentTextComponent(mcqQuestion.getQuestionText()),
            new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(14, 12, 8, 12), 0, 0));

        // The copy sent to the clients has no mask.
        boolean[] correctMask = mcqQuestion.getCorrectMask();
        // A new group each time; only radio buttons join it, so at most one of them can be
        // selected.
        ButtonGroup group = new ButtonGroup();
        answerBoxes = new JToggleButton[mcqQuestion.getAnswerCount()];
        for (int i = 0; i < answerBoxes.length; i++) {
            // The label numbers answers from 1: the third answer shows as "3) " and its text.
            String text = (i + 1) + ") " + mcqQuestion.getAnswer(i);
            if (mcqQuestion.hasSingleAnswer()) {
                answerBoxes[i] = new JRadioButton(text);
                group.add(answerBoxes[i]);
            }
            else {
                answerBoxes[i] = new JCheckBox(text);
            }
            // Without showSolution, or with no mask, every box starts unselected; the mask is
            // indexed per answer, so it needs at least getAnswerCount entries.
            answerBoxes[i].setSelected(showSolution && correctMask != null && correctMask[i]);
            add(answerBoxes[i],
                new GridBagConstraints(0, i + 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(4, 30, 0, 12), 0, 0));
        }

        // The filler sits in the row after the last answer and takes all vertical weight.
        add(new JPanel(),
            new GridBagConstraints(0, answerBoxes.length + 1, 1, 1, 0.0, 1.0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH,
                    new Insets(12, 0, 0, 0), 0, 0));
        validate();
    }

    public void storeAnswer(Answer answer) {
        // Sized from the boxes built by the last display, not from a question.
        boolean[] selection = new boolean[answerBoxes.length];
        for (int i = 0; i < selection.length; i++) {
            selection[i] = answerBoxes[i].isSelected();
        }
        ((MCQAnswer) answer).setSelection(selection);
    }
}
