/*
 * Rebuilds its content on each display: the comment across both columns, then a row per item with
 * a numbered label on the left and a spinner on the right, then a filler. Every spinner runs from
 * the question's fromValue to toValue in steps of one and starts at fromValue. storeAnswer reads
 * the spinners as ints in item order into a RatingAnswer, which RatingResult adds to one data
 * series per item.
 */
package galrivio.qtypes.rating;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import galrivio.qtypes.Answer;
import galrivio.qtypes.AnswerPanel;
import galrivio.qtypes.Question;
import galrivio.util.CommentTextComponent;

/**
 * Shows the comment and, for each item, a spinner over the question's range.
 */
public class RatingAnswerPanel extends JPanel implements AnswerPanel {

    private JSpinner[] itemSpinners = new JSpinner[0];

    /** A rating has no solution to show. */
    public void display(Question question, boolean showSolution) {
        RatingQuestion ratingQuestion = (RatingQuestion) question;

        removeAll();
        setLayout(new GridBagLayout());
        // Grid width 2 spans the label column and the spinner column.
        add(new CommentTextComponent(ratingQuestion.getCommentText()),
            new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(14, 12, 8, 12), 0, 0));

        int from = ratingQuestion.getFromValue();
        int to = ratingQuestion.getToValue();
        itemSpinners = new JSpinner[ratingQuestion.getItemCount()];
        for (int i = 0; i < itemSpinners.length; i++) {
            // Starts each item at the lowest value, e.g. 1 on a 1 to 5 range; if from exceeds to,
            // the SpinnerNumberModel constructor throws IllegalArgumentException.
            itemSpinners[i] = new JSpinner(new SpinnerNumberModel(from, from, to, 1));
            add(new JLabel((i + 1) + ") " + ratingQuestion.getItemText(i)),
                new GridBagConstraints(0, i + 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(4, 30, 0, 6), 0, 0));
            add(itemSpinners[i],
                new GridBagConstraints(1, i + 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(4, 6, 0, 12), 0, 0));
        }

        // The filler spans both columns below the last item and takes all vertical weight.
        add(new JPanel(),
            new GridBagConstraints(0, itemSpinners.length + 1, 2, 1, 0.0, 1.0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH,
                    new Insets(12, 0, 0, 0), 0, 0));
        validate();
    }

    public void storeAnswer(Answer answer) {
        int[] values = new int[itemSpinners.length];
        for (int i = 0; i < values.length; i++) {
            // The number model returns a Number; intValue turns it into the int stored per item.
            values[i] = ((Number) itemSpinners[i].getValue()).intValue();
        }
        ((RatingAnswer) answer).setValues(values);
    }
}
