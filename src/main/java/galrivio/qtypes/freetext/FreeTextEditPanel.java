/*
 * Edits a free-text question's text and its optional limit on answer length, where a limit of 0
 * means none. display binds the panel to a FreeTextQuestion and loads its values. From then on,
 * listeners write changes straight back into that question: the text when the question area loses
 * focus, and the limit when the number field loses focus or the checkbox is toggled. display must
 * therefore run before the user interacts with the panel, since every listener writes to
 * displayQuestion. The checkbox and the number field's enabled state are kept in step, and the
 * field holds 200 as a default whenever no limit is set.
 */
package galrivio.qtypes.freetext;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionEditPanel;
import galrivio.util.BaseTextArea;

/**
    Panel for editing a Question of type FreeText.
*/

public class FreeTextEditPanel extends JPanel implements QuestionEditPanel
{
    JTextArea questionTextArea = new BaseTextArea();

    JCheckBox limitSizeCheckbox = new JCheckBox();
    /**
     * The "#" pattern shows the value with no fraction digits.
     */
    JFormattedTextField maxCharsField = new JFormattedTextField(
            new DecimalFormat("#"));

    FreeTextQuestion displayQuestion;

    public FreeTextEditPanel()
    {
        // Any exception from building the layout is printed, and construction still completes.
        try
        {
            initComponents();

            initChangeListeners();

            maxCharsField.setValue(new Integer(200));
            limitSizeCheckbox.setSelected(false);
            maxCharsField.setEnabled(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initChangeListeners()
    {
        questionTextArea.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                // The question text reaches the model only when focus leaves the area.
                displayQuestion.setQuestionText(questionTextArea.getText());
            }
        });

        maxCharsField.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                if (!maxCharsField.isEnabled())
                    displayQuestion.setMaxAnswerChars(0);
                else
                {
                    try
                    {
                        // commitEdit parses the typed text into the field's value; if parsing
                        // fails the previous value stays, so typing "abc" over 200 keeps 200.
                        maxCharsField.commitEdit();
                    }
                    catch (ParseException pe)
                    {
                        // do nothing
                    }
                    int newMaxChars = ((Number)maxCharsField.getValue()).intValue();
                    // Zero switches the limit off: doClick unticks the checkbox, and its listener
                    // disables the field, stores 0 and moves focus to the question area; the store
                    // below then writes 0 again.
                    if (newMaxChars == 0)
                        limitSizeCheckbox.doClick();
                    else if (newMaxChars < 0)
                    {
                        // A negative entry such as -50 becomes 50, both in the field and in the
                        // question.
                        newMaxChars = Math.abs(newMaxChars);
                        maxCharsField.setValue(new Integer(newMaxChars));
                    }
                    displayQuestion.setMaxAnswerChars(newMaxChars);
                }
            }
        });

        limitSizeCheckbox.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                if (limitSizeCheckbox.isSelected())
                {
                    maxCharsField.setEnabled(true);
                    // Takes whatever the field holds as the new limit, e.g. the 200 default.
                    displayQuestion.setMaxAnswerChars(((Number)maxCharsField.getValue()).intValue());
                    maxCharsField.requestFocus();
                }
                else
                {
                    maxCharsField.setEnabled(false);
                    displayQuestion.setMaxAnswerChars(0);
                    questionTextArea.requestFocus();
                }
            }
        });
    }

    public void display(Question question)
    {
        displayQuestion = (FreeTextQuestion)question;
        questionTextArea.setText(displayQuestion.getQuestionText());

        int maxChars = displayQuestion.getMaxAnswerChars();
        // A limit of 0 shows as an unticked box and a disabled field; any other value shows as a
        // ticked box and an enabled field.
        limitSizeCheckbox.setSelected(maxChars != 0);
        maxCharsField.setEnabled(maxChars != 0);
        // Unlimited questions show 200, so ticking the box offers 200 as the starting limit.
        maxCharsField.setValue(new Integer(maxChars == 0 ? 200 : maxChars));
    }

    void initComponents() throws Exception
	{
		// One column: the label, the question pane, the right-aligned limit row, then an empty
		// filler panel; the pane and the filler each have weighty 0.5, so they share any extra
		// height equally.
		setLayout(new GridBagLayout());

		JScrollPane questionTextPane = new JScrollPane(questionTextArea);
		questionTextPane.setHorizontalScrollBarPolicy(
			   JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		questionTextPane.
			   setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		questionTextArea.setColumns(30);
		questionTextArea.setRows(5);
		maxCharsField.setColumns(3);
		maxCharsField.setHorizontalAlignment(JTextField.RIGHT);

		JPanel limitSizePanel = new JPanel();
		limitSizePanel.setLayout(new FlowLayout());

		limitSizeCheckbox.setText("Limit answer length to");
		limitSizePanel.add(limitSizeCheckbox);
		limitSizePanel.add(maxCharsField);
		limitSizePanel.add(new JLabel("characters."));

		add(new JLabel("Question:"),
			new GridBagConstraints(0, 0, 1, 1, 0, 0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(5, 5, 0, 5), 0, 0));
		add(questionTextPane,
			new GridBagConstraints(0, 1, 1, 1, 1, 0.5,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(5, 5, 5, 5), 0, 0));
		add(limitSizePanel,
			new GridBagConstraints(0, 2, 1, 1, 0, 0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			new Insets(5, 5, 0, 5), 0, 0));
		add(new JPanel(),
			new GridBagConstraints(0, 3, 1, 1, 1.0, 0.5,
			GridBagConstraints.WEST, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 0, 0));


    }
}
