/*
 * Shows a free-text question with a text area for the reply and, when the question sets a length
 * limit, a read-only count of the characters still allowed. display casts the question to
 * FreeTextQuestion, clears the reply and puts a fresh document in the area. With a limit of 0 that
 * is a PlainDocument; otherwise it is a LimitedSizeDocument built with the limit, whose insert and
 * remove events refresh the count. storeAnswer copies the area's text into a FreeTextAnswer.
 */
package galrivio.qtypes.freetext;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.PlainDocument;

import galrivio.qtypes.Answer;
import galrivio.qtypes.AnswerPanel;
import galrivio.qtypes.Question;
import galrivio.util.BaseTextArea;
import galrivio.util.CommentTextComponent;
import galrivio.util.LimitedSizeDocument;

/**
    The AnswerPanel for Free Text questions.
*/

public class FreeTextAnswerPanel extends JPanel
    implements AnswerPanel
{
    private CommentTextComponent questionArea;
    private JTextArea answerArea;
    private JTextField remainCharsField;
    private JComponent remainInfoPanel;

    /**
     * Limit taken from the last displayed question, where 0 means unlimited; the remaining count
     * is this value minus the length of the area's current document.
     */
    private int maxAnswerLength;

    public FreeTextAnswerPanel()
    {
        setLayout(new GridBagLayout());

        questionArea = new CommentTextComponent();
        answerArea = new BaseTextArea();
        answerArea.setColumns(30);
        answerArea.setRows(4);
        JScrollPane pane = new JScrollPane(answerArea,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        remainCharsField = new JTextField();
        remainCharsField.setColumns(4);
        remainCharsField.setEditable(false);
        remainCharsField.setHorizontalAlignment(JTextField.RIGHT);
        remainInfoPanel =
            new JPanel(new FlowLayout());
        remainInfoPanel.add(remainCharsField);
        remainInfoPanel.add(new JLabel("characters remaining"));

        // add everything into the View
        add(questionArea,
            new GridBagConstraints(0, 0,
                1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(14, 20, 0, 20), 0, 0));
        add(pane,
            new GridBagConstraints(0, 1,
                1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(8, 20, 0, 20), 0, 0));
        // Row 12 still puts the counter row directly below the answer pane, because GridBagLayout
        // gives no height to the empty rows 2 to 11.
        add(remainInfoPanel,
            new GridBagConstraints(0, 12,
                1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                new Insets(4, 20, 14, 20), 0, 0));
   }

    public void display(Question question, boolean showResults)
    {
        FreeTextQuestion freeTextQuestion = (FreeTextQuestion)question;
        questionArea.setText(freeTextQuestion.getQuestionText());
        answerArea.setText("");
        maxAnswerLength = freeTextQuestion.getMaxAnswerChars();

        // Both branches install a new document, so no limit or listener from a previously
        // displayed question carries over.
        if (maxAnswerLength == 0)
        {
            remainInfoPanel.setVisible(false);
            answerArea.setDocument(new PlainDocument());
        }
        else
        {
            remainInfoPanel.setVisible(true);
            LimitedSizeDocument limitedSizeDocument =
                    new LimitedSizeDocument(maxAnswerLength);
            // Seeds the count from the new document, e.g. a limit of 200 with a length of 0 shows
            // 200.
            remainCharsField.setText(String.valueOf(
                    maxAnswerLength - limitedSizeDocument.getLength()));
            limitedSizeDocument.addDocumentListener(new DocumentListener()
            {
                // Attribute changes leave the text length as it was, so the count needs no refresh
                // here.
                public void changedUpdate(DocumentEvent e)
                {
                    // do nothing
                }

                public void insertUpdate(DocumentEvent e)
                {
                    updateRemainCharsField();
                }

                public void removeUpdate(DocumentEvent e)
                {
                    updateRemainCharsField();
                }
            });
            answerArea.setDocument(limitedSizeDocument);
            // Recomputes the count now that the area holds the new document, because the helper
            // reads the area's document rather than this local variable.
            updateRemainCharsField();
        }
    }

    /**
     * Reads the length through answerArea, e.g. a limit of 50 with 12 characters typed shows 38.
     */
    private void updateRemainCharsField()
    {
        remainCharsField.setText(String.valueOf(maxAnswerLength -
                answerArea.getDocument().getLength()));
    }

    /**
     * The text is stored as typed, without trimming; the cast needs the answer to be a
     * FreeTextAnswer.
     */
    public void storeAnswer(Answer answer)
    {
        ((FreeTextAnswer)answer).setAnswerText(answerArea.getText());
    }
}
