/*
 * Builds a Swing panel in a two-by-two grid where an operator picks questions from an editable
 * question table, previews them, sends them to clients and follows the results of questions
 * already sent. Both tables show their models through TableSorter wrappers, so every selected row
 * is turned from a view index into a model index before it reaches a model. Selecting a row in one
 * table clears the selection in the other, and the listeners on both selection models decide which
 * preview card, result panel and buttons are active. Send, stop, remove and clear actions pass
 * their work to the sent-questions model, while model swaps keep column widths and point the
 * answer listener and presentation frame at the new model.
 */
package galrivio.gui.server;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import galrivio.model.EditQuestionTableModel;
import galrivio.model.SentQuestionsTableModel;
import galrivio.net.ServerCommunicator;
import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionType;
import galrivio.qtypes.QuestionTypeFactory;
import galrivio.qtypes.ResultPanel;
import galrivio.qtypes.SentQuestion;
import galrivio.resources.GlobalProperties;
import galrivio.resources.ServerResources;
import galrivio.util.TableSorter;

/**
 * The GUI panel for presenting available questions and managing sent questions.
 */
public class UsePanel extends JPanel implements ServerResources, TableModelListener {

  /**
   * Source of the available questions; it is replaced only through setEditTableModel, which also
   * hands it to availableTableSorter.
   */
  private EditQuestionTableModel availableTableModel;
  /**
   * Sorting wrapper that availQuestionsTable displays; its row order can differ from the model's,
   * so every lookup goes through modelIndex.
   */
  private final TableSorter availableTableSorter = new TableSorter(true);
  SentQuestionsTableModel sentTableModel;
  TableSorter sentTableSorter = new TableSorter(true);
  /**
   * The question previewed from the available table, or null when no available row is selected;
   * the checkbox listener and tableChanged read it to redraw the preview.
   */
  private Question selectedAvailQuestion;
  JButton sendOnceButton = new JButton();
  JButton sendWithResendButton = new JButton();
  JTable sentQuestionsTable;
  JPanel availQuestionsPanel = new JPanel();
  JPanel sentQuestionsPanel = new JPanel();
  JButton stopButton = new JButton();
  JButton removeButton = new JButton();
  JButton clearTableButton = new JButton();
  JPanel previewPanel = new JPanel();
  JPanel resultPanel = new JPanel();
  JTable availQuestionsTable;
  JScrollPane previewScrollPane = new JScrollPane();
  JCheckBox showCorrectAnswerBox = new JCheckBox();
  /**
   * Created lazily by showPresentationFrame and then kept, so later sent-model swaps can be
   * forwarded to it.
   */
  private PresentationFrame presentationFrame;
  private ServerMainFrame mainFrame;

  public UsePanel(ServerMainFrame mainFrame, EditQuestionTableModel editModel, SentQuestionsTableModel sentModel) {
    // The tables must exist before setEditTableModel and setSentTableModel run, because both read
    // the tables' column models to save widths.
    sentQuestionsTable = new JTable(sentTableSorter);
    availQuestionsTable = new JTable(availableTableSorter);
    this.mainFrame = mainFrame;
    setEditTableModel(editModel);
    setSentTableModel(sentModel);
    // The preview cards are built first so displayQuestionPreview can find them, and the layout is
    // assembled last once every component is configured; any exception is printed and the
    // constructor continues.
    try {
      initTypeSpecificPanels();
      initTables();
      initAvailPanelActions();
      initSentPanelButtons();
      initComponents();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Registered after the initial model is set, so this panel only reacts to later changes in the
    // available questions.
    availableTableSorter.addTableModelListener(this);
  }

  private void initTables() {
    availableTableSorter.setTableHeader(availQuestionsTable.getTableHeader());
    sentTableSorter.setTableHeader(sentQuestionsTable.getTableHeader());

    availQuestionsTable.setShowGrid(false);
    sentQuestionsTable.setShowGrid(false);

    // Single selection means stop and remove normally act on at most one row, although both
    // handlers loop over the selected rows.
    sentQuestionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    sentQuestionsTable.setColumnSelectionAllowed(false);
    adjustTableLayout();

    availQuestionsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Intermediate events while the selection is still being dragged are skipped, so the
        // preview is rebuilt once per finished selection.
        if (e.getValueIsAdjusting()) {
          return;
        }
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();

        // This branch also runs when the sent-table listener clears this selection, which resets
        // the preview before the sent question's own preview is drawn.
        if (lsm.isSelectionEmpty()) { //no rows are selected
          CardLayout layout = (CardLayout) previewPanel.getLayout();
          layout.show(previewPanel, "empty");
          selectedAvailQuestion = null;
          sendOnceButton.setEnabled(false);
          sendWithResendButton.setEnabled(false);
        }
        else {
          // Clearing the other table fires its listener's empty branch, which empties the result
          // panel and disables stop and remove before this preview is shown.
          sentQuestionsTable.clearSelection();
          // With several rows selected, the lowest view row drives the preview, while the send
          // buttons still act on every selected row.
          int selectedRow = lsm.getMinSelectionIndex();
          sentQuestionsTable.setEditingRow(selectedRow);
          //convert the view index to the model index
          selectedAvailQuestion =
              availableTableModel.getQuestionAt(availableTableSorter.modelIndex(selectedRow));
          displayQuestionPreview(selectedAvailQuestion, showCorrectAnswerBox.isSelected());
          sendOnceButton.setEnabled(true);
          sendWithResendButton.setEnabled(true);
        }
      }
    });

    sentQuestionsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
          return;
        }

        ListSelectionModel lsm = (ListSelectionModel) e.getSource();

        if (lsm.isSelectionEmpty()) { //no rows are selected
          CardLayout layout = (CardLayout) previewPanel.getLayout();
          layout.show(previewPanel, "empty");
          resultPanel.removeAll();
          stopButton.setEnabled(false);
          removeButton.setEnabled(false);
        }
        else {
          // Clearing the available selection runs that listener's empty branch, which nulls
          // selectedAvailQuestion and disables the send buttons; the preview drawn below then
          // replaces the empty card it showed.
          availQuestionsTable.clearSelection();
          int selectedRow = lsm.getMinSelectionIndex();
          sentQuestionsTable.setEditingRow(selectedRow);
          //convert the view index to the model index
          SentQuestion selectedQuestion =
              sentTableModel.getQuestionAt(sentTableSorter.modelIndex(selectedRow));

          // Each question type supplies its own result panel; it is filled with this sent
          // question's result and placed as the only child of resultPanel.
          ResultPanel resultDisplay = selectedQuestion.getType().getResultPanel();
          resultDisplay.display(selectedQuestion.getResult());
          resultPanel.removeAll();
          resultPanel.add((JPanel) resultDisplay, BorderLayout.CENTER);

          // A closed question cannot be stopped again, so stop is enabled only for questions in
          // any other state.
          stopButton.setEnabled(selectedQuestion.getState() != SentQuestion.STATE_CLOSED);
          removeButton.setEnabled(true);

          // Sent questions are always previewed with the correct answer, whatever the checkbox
          // says.
          displayQuestionPreview(selectedQuestion.getQuestion(), true);
        }
        // Revalidate and repaint in both branches, since resultPanel's children change either way.
        resultPanel.revalidate();
        resultPanel.repaint();
      }
    });

    sentQuestionsTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // Only a double click opens the presentation frame; single clicks are left to the
        // selection listener.
        if (e.getClickCount() != 2) {
          return;
        }
        int row = sentQuestionsTable.rowAtPoint(e.getPoint());
        // The clicked view row is turned into a model row so the frame shows the clicked question
        // even when the table is sorted.
        row = sentTableSorter.modelIndex(row);
        showPresentationFrame(row);
      }
    });
  }

  /**
   * Shows the presentation frame window. If the given <code>index</code>
   * is greater than -1 then the {@link PresentationFrame} panel will
   * show that index.
   *
   * @param index the question index to show. Use -1 to leave the
   * displayed question unchanged.
   */
  public void showPresentationFrame(int index) {
    // The first call builds the frame on the current sent model; later model swaps reach it
    // through setSentTableModel.
    if (presentationFrame == null) {
      presentationFrame = new PresentationFrame(sentTableModel);
    }
    if (index > -1) {
      presentationFrame.displayQuestionAt(index);
    }
    presentationFrame.show();
  }


  private void displayQuestionPreview(final Question question, boolean showCorrectAnswer) {
    // One answer panel serves every question of a type, so it is refilled with this question
    // before its card is shown.
    question.getType().getAnswerPanel().display(question, showCorrectAnswer);

    CardLayout layout = (CardLayout) previewPanel.getLayout();
    // Flipping to the empty card before the type card makes the type card visible afresh even when
    // the previous preview used the same type.
    layout.show(previewPanel, "empty");
    // The preview panel takes the answer panel's preferred size, so the scroll pane's bars match
    // this question rather than the previous one.
    previewPanel.setPreferredSize(((JPanel) question.getType().getAnswerPanel()).getPreferredSize());
    layout.show(previewPanel, question.getType().getId());

    previewScrollPane.revalidate();
    previewScrollPane.repaint();
    // Scrolling to the top is deferred until the pending layout from the revalidate has run, so a
    // long earlier preview does not leave the view scrolled down.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        previewScrollPane.getViewport().setViewPosition(new Point(0, 0));
      }
    });
  }

  private void adjustTableLayout() {
    // Widths are measured by rendering runs of the wide letter M with the table's string renderer,
    // so they follow the current font.
    TableCellRenderer renderer = sentQuestionsTable.getDefaultRenderer(String.class);
    char[] question30chars = new char[30];
    Arrays.fill(question30chars, 'M');
    Component rendererComp = renderer.getTableCellRendererComponent(
        sentQuestionsTable, new String(question30chars), false, false, 0, 0);
    int questionWidth = rendererComp.getPreferredSize().width;

    char[] typeChars = new char[15];
    Arrays.fill(typeChars, 'M');
    rendererComp = renderer.getTableCellRendererComponent(
        sentQuestionsTable, new String(typeChars), false, false, 0, 0);
    int typeWidth = rendererComp.getPreferredSize().width;

    // Column 0 gets the 30-character width and column 1 the 15-character width; the available
    // viewport is their sum wide and 150 pixels high.
    availQuestionsTable.getColumnModel().getColumn(0).setPreferredWidth(questionWidth);
    availQuestionsTable.getColumnModel().getColumn(1).setPreferredWidth(typeWidth);
    availQuestionsTable.setPreferredScrollableViewportSize(
        new Dimension(questionWidth + typeWidth, 150));

    sentQuestionsTable.getColumnModel().getColumn(1).setPreferredWidth(typeWidth);
    Dimension preferredScrollSize = sentQuestionsTable.getPreferredScrollableViewportSize();
    // The 150 cap matches the height given to the available table's viewport above.
    preferredScrollSize.height = Math.min(preferredScrollSize.height, 150);//don't want table to be bigger than other table
    sentQuestionsTable.setPreferredScrollableViewportSize(preferredScrollSize);

    //Make state column just big enough to show the icon.
    TableColumn stateColumn = sentQuestionsTable.getColumnModel().getColumn(SentQuestionsTableModel.COL_STATE);
    // The wider of the two state icons plus 4 pixels of padding; for icons 16 and 12 pixels wide
    // the column gets 20.
    int stateWidth = Math.max(ServerResources.STATE_OPEN_ICON.getIconWidth(),
        ServerResources.STATE_CLOSED_ICON.getIconWidth()) + 4;
    stateColumn.setMaxWidth(stateWidth);
    stateColumn.setPreferredWidth(stateWidth);

    //Size the answers column to fit seven characters.
    char[] answersChars = new char[7];
    Arrays.fill(answersChars, 'M');
    rendererComp = renderer.getTableCellRendererComponent(
        sentQuestionsTable, new String(answersChars), false, false, 0, 0);
    int answersWidth = rendererComp.getPreferredSize().width;
    TableColumn answersColumn = sentQuestionsTable.getColumnModel().getColumn(SentQuestionsTableModel.COL_ANSWERS);
    // Capping the maximum keeps the answers column from growing when the table is widened, leaving
    // extra space to the other columns.
    answersColumn.setMaxWidth(answersWidth);
    answersColumn.setPreferredWidth(answersWidth);
  }

  private void initTypeSpecificPanels() {
    // One card per question type, keyed by the type's id, plus an "empty" card;
    // displayQuestionPreview and the selection listeners switch between these keys.
    previewPanel.setLayout(new CardLayout());
    resultPanel.setLayout(new BorderLayout());

    for (Iterator i = QuestionTypeFactory.getTypes().iterator(); i.hasNext();) {
      QuestionType type = (QuestionType) i.next();
      previewPanel.add((JPanel) type.getAnswerPanel(), type.getId());
    }
    JPanel emptyPanel = new JPanel();
    // The empty card is what shows at start, before any row is selected.
    previewPanel.add(emptyPanel, "empty");
    ((CardLayout) previewPanel.getLayout()).show(previewPanel, "empty");
  }

  private void initAvailPanelActions() {
    ActionListener sendAction =
        new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            // One listener serves both send buttons: the clicked button sets the resend flag, and
            // every selected row is converted to a model index and sent.
            int[] selectedRows = availQuestionsTable.getSelectedRows();
            for (int i = 0; i < selectedRows.length; i++) {
              // The payload fields are read at click time and multiplied by 1024, so a field value
              // of 64 is passed on as 65536.
              sentTableModel.sendQuestion(availableTableModel.getQuestionAt(availableTableSorter.modelIndex(selectedRows[i])),
                  evt.getSource() == sendWithResendButton,
                  ((Number) mainFrame.receptionPayloadField.getValue()).intValue() * 1024,
                  ((Number) mainFrame.answerPayloadField.getValue()).intValue() * 1024);
            }
          }
        };
    sendOnceButton.setEnabled(false);
    sendOnceButton.addActionListener(sendAction);
    sendWithResendButton.setEnabled(false);
    sendWithResendButton.addActionListener(sendAction);

    // The checkbox state is kept per user under this package's preference node; the default of
    // true shows the solution until the user clears it.
    final Preferences userPrefs = Preferences.userNodeForPackage(UsePanel.class);
    showCorrectAnswerBox.setSelected(userPrefs.getBoolean("showCorrectAnswer", true));
    showCorrectAnswerBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        userPrefs.putBoolean("showCorrectAnswer", showCorrectAnswerBox.isSelected());
        // Only available-question previews depend on the checkbox, so nothing is redrawn when no
        // available row is selected.
        if (selectedAvailQuestion != null) {
          displayQuestionPreview(selectedAvailQuestion, showCorrectAnswerBox.isSelected());
        }
      }
    });
  }

  private void initSentPanelButtons() {
    stopButton.setEnabled(false);
    removeButton.setEnabled(false);

    stopButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int[] selectedRows = sentQuestionsTable.getSelectedRows();
        if (selectedRows == null || selectedRows.length == 0) {
          return;
        }

        //convert from viewIndex to model index
        for (int i = 0; i < selectedRows.length; i++) {
          // Indices are converted in place because the sorter's order may differ from the model's
          // order.
          selectedRows[i] = sentTableSorter.modelIndex(selectedRows[i]);
        }
        sentTableModel.stopQuestions(selectedRows);
      }
    });

    AbstractAction removeAction = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // Option index 0 is "Remove"; choosing "Don't Remove" or closing the dialog returns
        // another value and leaves the table unchanged.
        int ret = JOptionPane.showOptionDialog(
            UsePanel.this,
            "<html><b>Do you want to remove the selected question(s) from the table?</b>" +
                "<br><br>You will no longer be able to receive and visualize answers for<br>" +
                "removed questions.</html>", "", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
            SERVER_ICON_SMALL, new String[]{"Remove", "Don't Remove"},
            "Remove");
        if (ret == 0) {
          // The selection is read after the dialog closes, and an empty selection ends the action
          // without removing anything.
          int[] selectedRows = sentQuestionsTable.getSelectedRows();
          if (selectedRows == null || selectedRows.length == 0) {
            return;
          }

          //convert from viewIndex to model index
          for (int i = 0; i < selectedRows.length; i++) {
            selectedRows[i] = sentTableSorter.modelIndex(selectedRows[i]);
          }
          sentTableModel.removeQuestions(selectedRows);
        }

      }

    };
    removeButton.addActionListener(removeAction);
    //map delete (and backspace on OS X) to the remove action
    InputMap im = sentQuestionsTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    // Bound in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so the key works while the table or a
    // component inside it has focus; it runs the same action as the button, confirmation dialog
    // included.
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteSelection");
    if (GlobalProperties.USE_OSX_FEATURES) {
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "deleteSelection");
    }
    sentQuestionsTable.getActionMap().put("deleteSelection", removeAction);

    clearTableButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // An empty table returns at once, without asking.
        if (sentTableModel.getRowCount() == 0) {//no questions in the table
          return;
        }
        int ret = JOptionPane.showOptionDialog(
            clearTableButton,
            "<html><b>Do you want to clear the sent questions table?</b>" +
                "<br><br>All questions will be removed along with the student answers.</html>",
            "", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
            SERVER_ICON_SMALL, new String[]{"Clear", "Don't Clear"},
            "Clear");
        // Only "Clear", option 0, empties the table; any other answer or closing the dialog keeps
        // it.
        if (ret == 0) {
          sentTableModel.clear();
        }
      }
    });

  }

  /**
   * Sets the TableModel used by the <code>availableTableSorter</code> for
   * holding the questions shown in the available questions table.
   * @param model A TableModel of questions
   */
  void setEditTableModel(EditQuestionTableModel model) {
    //Save table column widths so that they aren't reset after the model swap.
    TableColumnModel colModel = availQuestionsTable.getColumnModel();
    // Widths are saved before the swap because giving the sorter a new model can make the table
    // rebuild its columns; they are restored by column position as preferred widths.
    int[] widths = new int[colModel.getColumnCount()];
    for (int i = 0; i < widths.length; i++) {
      widths[i] = colModel.getColumn(i).getWidth();
    }

    availableTableModel = model;
    availableTableSorter.setTableModel(availableTableModel);

    for (int i = 0; i < widths.length; i++) {
      colModel.getColumn(i).setPreferredWidth(widths[i]);
    }
  }

  /**
   * Returns the TableModel for keeping track of sent questions.
   */
  public SentQuestionsTableModel getSentTableModel() {
    return sentTableModel;
  }

  /**
   * Sets the TableModel used by the <code>sentTableSorter</code> for
   * keeping track of the sent questions.
   * @param model A TableModel of sent questions
   */
  public void setSentTableModel(SentQuestionsTableModel model) {
    // Stored before the sorter is updated, so the field and the table agree once this method
    // returns.
    this.sentTableModel = model;
    //Save table column widths so that they aren't reset after the model swap.
    TableColumnModel colModel = sentQuestionsTable.getColumnModel();
    int[] widths = new int[colModel.getColumnCount()];
    for (int i = 0; i < widths.length; i++) {
      widths[i] = colModel.getColumn(i).getWidth();
    }

    sentTableSorter.setTableModel(sentTableModel);
    // Set the answer listener so answers are recorded by the table.
    ServerCommunicator.setAnswerListener(model);

    // Restore the column widths.
    for (int i = 0; i < widths.length; i++) {
      colModel.getColumn(i).setPreferredWidth(widths[i]);
    }
    // Allow the presentation frame to observe the change, whether or not it
    // is showing when this method is called.
    if (presentationFrame != null) {
      presentationFrame.setSentQuestionsModel(model);
    }
  }

  /**
   * Listens to the available sorter: it redraws the preview when the row of the selected question
   * is updated and marks the main frame dirty when the model holds unsaved edits.
   */
  public void tableChanged(TableModelEvent e) {
    // A header or structure change has no rows to scan.
    if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {//no real rows changed
      return;
    }
    //if the currently displayed question was updated, refresh the preview
    if (selectedAvailQuestion != null && e.getType() == TableModelEvent.UPDATE) {
      // The updated range is clamped to the table: for rows 2 to 5 in a 4-row table, i runs 2 to 4
      // and row 4 fails the check below, so only rows 2 and 3 are compared, by object identity.
      for (int i = Math.max(0, e.getFirstRow()),
           j = Math.min(availableTableSorter.getRowCount(), e.getLastRow());
           i <= j; i++) {
        if (i < availableTableSorter.getRowCount() &&
            availableTableModel.getQuestionAt(availableTableSorter.modelIndex(i)) ==
                selectedAvailQuestion) {
          // The refresh shows the solution only when the checkbox asks for it.
          selectedAvailQuestion.getType().getAnswerPanel().display(selectedAvailQuestion,
              showCorrectAnswerBox.isSelected());
          // A question appears once in the table, so the scan stops at the first match.
          break;
        }
      }
    }

    // The flag is set only once; later events find it already set and skip the call.
    if (availableTableModel.hasDirtyData() && !mainFrame.getDirtyFlag()) {
      mainFrame.setDirtyFlag();
    }
  }

  private void initComponents() throws Exception {
    availQuestionsPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED), "Available questions"));
    sentQuestionsPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED), "Sent questions"));
    availQuestionsPanel.setLayout(new BorderLayout());
    sentQuestionsPanel.setLayout(new BorderLayout());
    // Both tables sit in scroll panes whose viewport uses the system text color, so empty space
    // below the rows matches the cell background.
    JScrollPane availableTableScroller = new JScrollPane(availQuestionsTable);
    availableTableScroller.getViewport().setBackground(SystemColor.text);
    JScrollPane sentTableScroller = new JScrollPane(sentQuestionsTable);
    sentTableScroller.getViewport().setBackground(SystemColor.text);

    // Scroll bars are always shown, so the layout does not shift as rows or columns are added.
    sentTableScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    sentTableScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    availableTableScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    availableTableScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

    Box leftControlBox = Box.createHorizontalBox();
    sendOnceButton.setText("Send Once");
    sendOnceButton.setToolTipText("Send the selected questions to all connected clients, " +
        "but not to new clients that connect aftwerwards.");
    sendWithResendButton.setText("Send w/Resend");
    sendWithResendButton.setToolTipText("Send the selected questions to all connected clients and resend " +
        "them to new clients that connect afterwards.");

    leftControlBox.add(Box.createRigidArea(new Dimension(10, 0)));
    leftControlBox.add(sendOnceButton);
    leftControlBox.add(Box.createRigidArea(new Dimension(10, 0)));
    leftControlBox.add(sendWithResendButton);

    //assemble controls for showing/hiding correct answers in the preview
    showCorrectAnswerBox.setText("Show solution in preview.");
    leftControlBox.add(Box.createRigidArea(new Dimension(20, 0)));
    // The glue pushes the checkbox to the right edge, away from the send buttons.
    leftControlBox.add(Box.createHorizontalGlue());
    leftControlBox.add(showCorrectAnswerBox);
    leftControlBox.add(Box.createRigidArea(new Dimension(10, 0)));


    Box rightControlBox = Box.createHorizontalBox();
    stopButton.setText("Stop Question");
    rightControlBox.add(Box.createRigidArea(new Dimension(10, 0)));
    rightControlBox.add(stopButton);
    // The glue separates stop on the left from remove and clear on the right.
    rightControlBox.add(Box.createHorizontalGlue());
    rightControlBox.add(Box.createRigidArea(new Dimension(20, 0)));
    removeButton.setText("Remove Question");
    rightControlBox.add(removeButton);
    clearTableButton.setText("Clear Table");
    rightControlBox.add(Box.createRigidArea(new Dimension(10, 0)));
    rightControlBox.add(clearTableButton);
    rightControlBox.add(Box.createRigidArea(new Dimension(10, 0)));

    availQuestionsPanel.add(availableTableScroller, BorderLayout.CENTER);
    availQuestionsPanel.add(leftControlBox, BorderLayout.SOUTH);
    sentQuestionsPanel.add(sentTableScroller, BorderLayout.CENTER);
    sentQuestionsPanel.add(rightControlBox, BorderLayout.SOUTH);

    previewScrollPane.setViewportView(previewPanel);
    previewScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    previewScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    previewScrollPane.setBackground(this.getBackground());
    // A 1x1 start size keeps the empty card from taking room in the scroll pane;
    // displayQuestionPreview replaces it with the answer panel's size.
    previewPanel.setPreferredSize(new Dimension(1, 1));
    previewScrollPane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED), "Preview"));
    resultPanel.setBorder(new TitledBorder(
        BorderFactory.createEtchedBorder(Color.white, new Color(140, 140, 140)), "Result"));

    // Grid cells fill row by row: available questions and preview on top, sent questions and
    // results below.
    setLayout(new GridLayout(2, 2, 5, 5));
    add(availQuestionsPanel);
    add(previewScrollPane);
    add(sentQuestionsPanel);
    add(resultPanel);
  }

}
