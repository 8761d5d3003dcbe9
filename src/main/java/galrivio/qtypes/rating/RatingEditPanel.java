/*
 * Edits a rating question: a comment, an integer scale from one bound to another, and five
 * labelled items, each with a spinner limited to the scale. display loads a RatingQuestion into
 * the widgets and sets the spinner ranges, and focus-lost listeners copy edits back into that
 * question only when a value really changed. The bound fields share one listener that reorders
 * reversed bounds and then resets all spinners through updateSpinnerRanges. display must run
 * before any field can lose focus, because every listener reads displayQuestion directly.
 */
package galrivio.qtypes.rating;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionEditPanel;
import galrivio.qtypes.mcq.MCQEditPanel;
import galrivio.util.BaseTextArea;

public class RatingEditPanel extends JPanel implements QuestionEditPanel
{
    // ----------------------------------------------------------------------
    // Data
    // ----------------------------------------------------------------------

    JTextArea commentTextArea = new BaseTextArea();

    /**
     * The "#" pattern shows whole numbers; parsed values are read back as Number and cut to int
     * with intValue.
     */
    JFormattedTextField fromField = new JFormattedTextField(new DecimalFormat("#"));
    JFormattedTextField toField = new JFormattedTextField(new DecimalFormat("#"));

    /**
     * Start values 77 within 1 to 99 are placeholders, replaced by updateSpinnerRanges when a
     * question is displayed. This array and itemFields are indexed together, so both must keep the
     * same length.
     */
    private JSpinner[] itemSpinners = new JSpinner[] 
    { 
        new JSpinner(new SpinnerNumberModel(77, 1, 99, 1)),
        new JSpinner(new SpinnerNumberModel(77, 1, 99, 1)),
        new JSpinner(new SpinnerNumberModel(77, 1, 99, 1)),
        new JSpinner(new SpinnerNumberModel(77, 1, 99, 1)),
        new JSpinner(new SpinnerNumberModel(77, 1, 99, 1))
    };

    /**
     * The number given to each field is its item index, which the focus listener uses to address
     * the matching item of the question.
     */
    private MCQEditPanel.AnswerTextField[] itemFields = 
    {
        new MCQEditPanel.AnswerTextField(0),
        new MCQEditPanel.AnswerTextField(1),
        new MCQEditPanel.AnswerTextField(2),
        new MCQEditPanel.AnswerTextField(3),
        new MCQEditPanel.AnswerTextField(4),
    };

    private JScrollPane commentScrollPane = new JScrollPane();

    /**
     * Null until display is called.
     */
    RatingQuestion displayQuestion;

    // ----------------------------------------------------------------------
    // Creator
    // ----------------------------------------------------------------------

    public RatingEditPanel()
    {
        // An exception from building the widgets is only printed, so the panel can end up partly
        // built.
        try {
            initComponents();
            initChangeListeners();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ----------------------------------------------------------------------
    // Inner classes
    // ----------------------------------------------------------------------

    private void initChangeListeners()
    {
        commentTextArea.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                String currentText = commentTextArea.getText();
                // Comparing first avoids writing unchanged text back to the question.
                if (!currentText.equals(displayQuestion.getCommentText())) {
                    displayQuestion.setCommentText(currentText);
                }
            }
        });

        FocusAdapter rangeListener = new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                // If a field holds text that does not parse, commitEdit throws and the field keeps
                // its last valid value, which is what getValue then returns.
                try {
                    fromField.commitEdit();
                    toField.commitEdit();
                } catch (ParseException ex) {}

                int from = ((Number) fromField.getValue()).intValue();
                int to = ((Number) toField.getValue()).intValue();

                // Reversed bounds are swapped and shown back in order. Example: from 6 and to 2
                // become from 2 and to 6.
                if (from > to)
                {
                    int tmp = to; to = from; from = tmp;
                    fromField.setValue(new Integer(from));
                    toField.setValue(new Integer(to));
                }

                // Spinners are reset only on a real change, because updateSpinnerRanges puts every
                // spinner back to the lower bound and would discard choices on each focus move.
                if (from != displayQuestion.getFromValue() || to != displayQuestion.getToValue())
                {
                    displayQuestion.setFromValue(from);
                    displayQuestion.setToValue(to);
                    updateSpinnerRanges(from, to);
                }
            }
        };

        // One listener for both fields, so leaving either one commits and checks both bounds
        // together.
        fromField.addFocusListener(rangeListener);
        toField.addFocusListener(rangeListener);

        for (int i = 0; i < itemFields.length; i++)
        {
            itemFields[i].addFocusListener(new FocusAdapter()
            {
                public void focusLost(FocusEvent e)
                {
                    // The source is the field that lost focus; its index picks the item text to
                    // compare and set.
                    MCQEditPanel.AnswerTextField atf = 
                        (MCQEditPanel.AnswerTextField) e.getSource();
                    String currentText = atf.getText();
                    if (!currentText.equals(displayQuestion.getItemText(atf.index)))
                        displayQuestion.setItemText(atf.index, currentText);
                }
            });
        }
    }

    // ----------------------------------------------------------------------
    // Access for the focus adapters of this package
    // ----------------------------------------------------------------------

    static RatingQuestion getQuestion(RatingEditPanel panel)
    {
        // Package-level access to the displayed question and the editing fields, passed as a panel
        // argument.
        return panel.displayQuestion;
    }

    static JTextArea getCommentTextArea(RatingEditPanel panel)
    {
        return panel.commentTextArea;
    }

    static JFormattedTextField getFromField(RatingEditPanel panel)
    {
        return panel.fromField;
    }

    static JFormattedTextField getToField(RatingEditPanel panel)
    {
        return panel.toField;
    }

    /**
     * Example: from 1 and to 6 gives every spinner the range 1 to 6 with value 1. Spinner values
     * are not written to the question here.
     */
    final void updateSpinnerRanges(int from, int to)
    {
        Integer fromInt = new Integer(from);
        Integer toInt   = new Integer(to);

        for (int i = 0; i < itemSpinners.length; i++) {
            SpinnerNumberModel spinnerModel = (SpinnerNumberModel) itemSpinners[i].getModel();
            spinnerModel.setMinimum(fromInt);
            spinnerModel.setMaximum(toInt);
            spinnerModel.setValue(fromInt);
        }
    }

    // ----------------------------------------------------------------------
    // Components
    // ----------------------------------------------------------------------

    void initComponents() throws Exception
    {
        // Grid: row 0 the comment label, row 1 the comment area across three columns and taking
        // the spare space, row 2 the scale bounds, rows 3 to 7 one item field with its spinner
        // each.
        this.setLayout(new GridBagLayout());

        commentTextArea.setColumns(30);
        commentTextArea.setRows(5);
        commentScrollPane.getViewport().add(commentTextArea);
        commentScrollPane.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        commentScrollPane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // Default scale 1 to 6 until display loads the question's own bounds.
        fromField.setValue(new Integer(1));
        fromField.setColumns(2);
        fromField.setHorizontalAlignment(JTextField.RIGHT);

        toField.setValue(new Integer(6));
        toField.setColumns(2);

        JPanel p = new JPanel(); 
        p.setLayout(new FlowLayout(FlowLayout.LEFT));
        p.add(fromField);
        p.add(new JLabel("-"));
        p.add(toField);

        this.add(new JLabel("Comment:"), new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

        this.add(commentScrollPane, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        this.add(new JLabel("Scale:"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

        this.add(p, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        this.add(new JLabel("Items:"), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        for (int i = 0; i < itemFields.length; i++)
        {
            // Items start at row 3, the same row as the "Items:" label, so the first item sits
            // beside it.
            this.add(itemFields[i], new GridBagConstraints(1, i+3, 1, 1, 1.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

            this.add(itemSpinners[i], new GridBagConstraints(2, i+3, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        }
    }

    // ----------------------------------------------------------------------
    // Implementation of QuestionEditPanel
    // ----------------------------------------------------------------------

    public void display(Question question)
    {
        // The cast requires a RatingQuestion. Every field is overwritten from it, so nothing typed
        // for an earlier question remains.
        this.displayQuestion = (RatingQuestion) question;

        this.commentTextArea.setText(displayQuestion.getCommentText());

        int from = displayQuestion.getFromValue();
        fromField.setValue(new Integer(from));

        int to = displayQuestion.getToValue();
        toField.setValue(new Integer(to));

        // Displaying resets all spinners to the question's lower bound.
        updateSpinnerRanges(from, to);

        // The question must provide item text for indexes 0 to 4.
        for (int i = 0; i < itemFields.length; i++) {
            itemFields[i].setText(displayQuestion.getItemText(i));
        }
    }
}
