package galrivio.gui.client;

import java.awt.Frame;

import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import galrivio.gui.StudentQuestionsDialog;
import galrivio.model.ClientStudentQuestionTableModel;
import galrivio.resources.GlobalProperties;

/**
 * Client view of student questions; adds a centered narrow column and selects newly arrived
 * questions.
 */
public class ClientStudentQuestionsDialog extends StudentQuestionsDialog implements TableModelListener {

    public ClientStudentQuestionsDialog(Frame parent, ClientStudentQuestionTableModel tableModel) {

        super(parent, GlobalProperties.APP_CLIENT, tableModel);
        
        TableColumn column;


        column = questionTable.getColumnModel().getColumn(3);
        DefaultTableCellRenderer votesRenderer = new DefaultTableCellRenderer();
        votesRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        column.setCellRenderer(votesRenderer);
        // Column 3 gets 9% of the viewport width and is then held at that width.
        column.setPreferredWidth((int)(0.09 * questionTable.getPreferredScrollableViewportSize().width));
        column.setMaxWidth(column.getPreferredWidth());  // Fix the width

        
        legendLabel.setText(legendLabel.getText() + ", own questions in bold face");
        
        tableModel.setQuestionAddListener(this);
    }
    
    
    /* this is called by the tablemodel when a new question row is inserted,
    or any other table change happens */
    public void tableChanged(TableModelEvent e) {


        /* if a new question is inserted, we select it */
        if (e.getType() != TableModelEvent.INSERT) return;
        
        /* nothing selected or selection not ratable? select the last row */
        
    int selrow = questionTable.getSelectedRow();
    // The selected view row is mapped to the model index because the table is sorted.
    if (selrow == -1 ||
      !tableModel.canBeRated(tableSorter.modelIndex(selrow)) ) {
      
      // Last row in view order, which with sorting is not always the new question.
      int selIdx = questionTable.getRowCount() - 1;
      questionTable.getSelectionModel()
        .setSelectionInterval(selIdx,selIdx);
    }
  }
  
}
