package galrivio.qtypes.freetext;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import galrivio.qtypes.Result;
import galrivio.qtypes.ResultPanel;
import galrivio.util.MultilineLabel;

/**
    Lists the answers of a FreeTextResult, one per row; the table follows the result's own table
    model, so new answers show up by themselves.
*/
public class FreeTextResultPanel extends JPanel implements ResultPanel
{
    private JTable answerTable = new JTable();
    private FreeTextResult displayResult;

    public FreeTextResultPanel()
    {
        setLayout(new BorderLayout());
        answerTable.setTableHeader(null);
        answerTable.setDefaultRenderer(Object.class, new MultilineLabel(30));
        add(new JScrollPane(answerTable), BorderLayout.CENTER);
    }

    public void display(Result result)
    {
        deregisterFromResult();
        displayResult = (FreeTextResult)result;
        answerTable.setModel(displayResult.getTableModel());
        result.addResultObserver(this);
    }

    public void deregisterFromResult()
    {
        if (displayResult != null)
        {
            displayResult.removeResultObserver(this);
            displayResult = null;
        }
    }

    public void resultChanged(Result result)
    {
        if (result != displayResult)
            throw new IllegalStateException(
                    "Got informed about a result that I'm not currently displaying.");
    }
}
