package galrivio.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted by one column. A click on a column
 * header sorts by that column; a second click on it reverses the order. Until the first click the
 * rows keep the order of the model.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
   private TableModel tableModel;
   private final boolean sortable;
   /**
    * viewToModel[i] is the model row shown at view row i; it has one entry per model row.
    */
   private int[] viewToModel = new int[0];
   /**
    * -1 means unsorted, with rows in model order.
    */
   private int sortColumn = -1;
   private boolean ascending = true;
   private JTable table;

   private final MouseAdapter headerListener = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
         JTableHeader header = (JTableHeader) e.getSource();
         int viewColumn = header.columnAtPoint(e.getPoint());
         if (!sortable || tableModel == null || viewColumn < 0) {
            return;
         }
         // Header columns can be reordered, so the clicked view column is mapped to its model
         // column.
         int column = header.getColumnModel().getColumn(viewColumn).getModelIndex();
         // A newly chosen column always starts ascending.
         ascending = (column == sortColumn) ? !ascending : true;
         sortColumn = column;
         sort();
         fireTableDataChanged();
      }
   };

   /**
    * @param sortable whether a click on a column header sorts the rows.
    */
   public TableSorter(boolean sortable) {
      this.sortable = sortable;
   }

   public void setTableModel(TableModel model) {
      if (tableModel != null) {
         tableModel.removeTableModelListener(this);
      }
      tableModel = model;
      if (tableModel != null) {
         tableModel.addTableModelListener(this);
      }
      // A new model always starts unsorted.
      sortColumn = -1;
      sort();
      fireTableStructureChanged();
   }

   public void setTableHeader(JTableHeader header) {
      table = header.getTable();
      // The table is used to restore the selection after updates, so this must be called before a
      // sorted model sends an update.
      header.addMouseListener(headerListener);
   }

   /** The model row shown at the given view row; an index outside the rows is returned as it is. */
   public int modelIndex(int viewIndex) {
      return (viewIndex >= 0 && viewIndex < viewToModel.length) ? viewToModel[viewIndex] : viewIndex;
   }

   /** The view row that shows the given model row, or -1. */
   public int viewIndex(int modelIndex) {
      for (int i = 0; i < viewToModel.length; i++) {
         if (viewToModel[i] == modelIndex) {
            return i;
         }
      }
      return -1;
   }

   private void sort() {
      int rows = (tableModel == null) ? 0 : tableModel.getRowCount();
      Integer[] order = new Integer[rows];
      for (int i = 0; i < rows; i++) {
         // Boxed, because Arrays.sort with a Comparator needs objects.
         order[i] = new Integer(i);
      }
      // A sort column beyond the current model's columns leaves model order.
      if (sortColumn >= 0 && sortColumn < tableModel.getColumnCount()) {
         // Arrays.sort on objects is stable, so rows with equal values keep their model order.
         Arrays.sort(order, new Comparator() {
            public int compare(Object a, Object b) {
               int result = compareValues(tableModel.getValueAt(((Integer) a).intValue(), sortColumn),
                     tableModel.getValueAt(((Integer) b).intValue(), sortColumn));
               // Negating reverses the order; ties give 0 either way and stay in model order.
               return ascending ? result : -result;
            }
         });
      }
      viewToModel = new int[rows];
      for (int i = 0; i < rows; i++) {
         viewToModel[i] = order[i].intValue();
      }
   }

   private static int compareValues(Object a, Object b) {
      if (a == null || b == null) {
         // Null sorts before any value: with only a null this gives 0 - 1 = -1.
         return (a == null ? 0 : 1) - (b == null ? 0 : 1);
      }
      // Only values of the same class compare natively; mixed types fall back to their strings,
      // where "10" sorts before "9".
      if (a instanceof Comparable && a.getClass() == b.getClass()) {
         return ((Comparable) a).compareTo(b);
      }
      return a.toString().compareTo(b.toString());
   }

   public void tableChanged(TableModelEvent e) {
      // Deleted and moved rows are found through the old order, which sort() replaces.
      int[] oldViewToModel = viewToModel;
      sort();
      if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
         fireTableStructureChanged();
      }
      else if (sortColumn < 0) {
         // Unsorted, the rows are those of the model, so the event is passed on as it is and the
         // table keeps its selection.
         fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
      }
      else if (e.getLastRow() == Integer.MAX_VALUE) {
         // MAX_VALUE means every row may have changed, so no single positions are reported.
         fireTableDataChanged();
      }
      else if (e.getType() == TableModelEvent.INSERT) {
         // Each new row is inserted where it sorts to, so the table moves its selection past it.
         for (int i = 0; i < viewToModel.length; i++) {
            // Reported in ascending view order, so each index is valid once the earlier new rows
            // are in place.
            if (viewToModel[i] >= e.getFirstRow() && viewToModel[i] <= e.getLastRow()) {
               fireTableRowsInserted(i, i);
            }
         }
      }
      else if (e.getType() == TableModelEvent.DELETE) {
         // Deleted rows are found in the old order and reported bottom up, so each report leaves
         // the indices of the rows still to report unchanged.
         for (int i = oldViewToModel.length - 1; i >= 0; i--) {
            if (oldViewToModel[i] >= e.getFirstRow() && oldViewToModel[i] <= e.getLastRow()) {
               fireTableRowsDeleted(i, i);
            }
         }
      }
      else {
         // Updated rows may sort elsewhere: the selected model rows are selected again where they
         // now stand.
         int[] selected = table.getSelectedRows();
         boolean moved = false;
         for (int i = 0; i < selected.length; i++) {
            // The old view row gives the model row, which is then looked up in the new order.
            int row = viewIndex(oldViewToModel[selected[i]]);
            moved |= (row != selected[i]);
            selected[i] = row;
         }
         fireTableRowsUpdated(0, viewToModel.length - 1);
         if (moved) {
            ListSelectionModel selection = table.getSelectionModel();
            // Groups the clear and re-adds into one selection change for listeners.
            selection.setValueIsAdjusting(true);
            table.clearSelection();
            for (int i = 0; i < selected.length; i++) {
               table.addRowSelectionInterval(selected[i], selected[i]);
            }
            selection.setValueIsAdjusting(false);
         }
      }
   }

   public int getRowCount() {
      return viewToModel.length;
   }

   public int getColumnCount() {
      return (tableModel == null) ? 0 : tableModel.getColumnCount();
   }

   public String getColumnName(int column) {
      return tableModel.getColumnName(column);
   }

   public Class getColumnClass(int column) {
      return tableModel.getColumnClass(column);
   }

   public Object getValueAt(int row, int column) {
      return tableModel.getValueAt(modelIndex(row), column);
   }

   public boolean isCellEditable(int row, int column) {
      return tableModel.isCellEditable(modelIndex(row), column);
   }
}
