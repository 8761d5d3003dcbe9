package galrivio.qtypes.freetext;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

import galrivio.qtypes.Result;
import galrivio.qtypes.ResultPanel;
import galrivio.util.MultilineLabel;

/**
    Lists the answers of a FreeTextResult, one per row, from the result's own table model. The
    table hears of new answers as an observer of the result, not as a listener of that model, which
    is saved with the result in sessions and must not take the table along.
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
        // Deregistering first keeps the panel observing at most one result.
        deregisterFromResult();
        displayResult = (FreeTextResult)result;
        answerTable.setModel(displayResult.getTableModel());
        // setModel makes the table a listener of the model. Removing it keeps the table out of the
        // model, as the class comment requires.
        displayResult.getTableModel().removeTableModelListener(answerTable);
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
        // Any notification for a result other than the one displayed throws.
        if (result != displayResult)
            throw new IllegalStateException(
                    "Got informed about a result that I'm not currently displaying.");
        // A whole-table change event makes the table reload every row.
        answerTable.tableChanged(new TableModelEvent(displayResult.getTableModel()));
    }
}
