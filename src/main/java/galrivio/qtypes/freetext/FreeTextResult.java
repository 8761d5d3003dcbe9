/*
 * Collects the answer texts for one sent free-text question and serves them both as a one-column
 * table model and as a read-only list. init reads the question's length limit and creates the
 * model, so it must run before any answer is added.
 */
package galrivio.qtypes.freetext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import galrivio.qtypes.Answer;
import galrivio.qtypes.Result;
import galrivio.qtypes.SentQuestion;

/**
    Result data for the sentQuestion.
 */
public class FreeTextResult extends Result
{
    private int maxAnswerLength;
    private LocalTableModel tableModel;

    /**
     * Its methods are synchronized on the model, so adding a row and reading rows take the same
     * lock.
     */
    private static class LocalTableModel extends AbstractTableModel
    {
        private ArrayList anwersList;
        private final FreeTextResult result;

        private LocalTableModel(FreeTextResult result)
        {
            this.result = result;
            anwersList = new ArrayList();
        }

        public int getColumnCount()
        {
            return 1;
        }

        public synchronized int getRowCount()
        {
            return anwersList.size();
        }

        public synchronized Object getValueAt(int rowIndex, int columnIndex)
        {
            return anwersList.get(rowIndex);
        }

        public synchronized void addAnswer(String answer)
        {
            int i = anwersList.size();
            anwersList.add(answer);
            fireTableRowsInserted(i, i);
        }
    }

    public TableModel getTableModel()
    {
        return tableModel;
    }

    protected void init(SentQuestion sentQuestion)
    {
        maxAnswerLength =
                ((FreeTextQuestion)sentQuestion.getQuestion()).getMaxAnswerChars();
        tableModel = new LocalTableModel(this);
    }

    public FreeTextResult()
    {
    }

    protected void answerAdded(Answer answer)
    {
        String answerText = ((FreeTextAnswer)answer).getAnswerText();
        // A positive limit trims longer answers, e.g. a limit of 10 keeps the first 10 of 15
        // characters; a limit of 0 keeps the whole text.
        if (maxAnswerLength > 0 && answerText.length() > maxAnswerLength)
            answerText = answerText.substring(0, maxAnswerLength);
        tableModel.addAnswer(answerText);
    }

    public List getAnswerList()
    {
        // Callers get a view they cannot modify, and it still shows answers added later.
        return Collections.unmodifiableList(tableModel.anwersList);
    }
}
