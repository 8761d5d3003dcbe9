/*
 * Shows a sortable table of questions beside an editor for the selected one: a name field,
 * read-only type and date labels, and a card panel holding each question type's own edit panel.
 * The table displays questionTableSorter, so every row index read from the table is a view index;
 * it is converted with modelIndex before it reaches questionTableModel, and a model row is
 * converted back with viewIndex after adding. Selecting a row makes that question
 * selectedQuestion, moves this panel's change listener onto it and fills the fields, and its later
 * change events refresh only the Modified label. New creates a question of the type chosen in the
 * combo box, and Remove, Delete or (on OS X) Backspace removes the selected rows after a
 * confirmation.
 */
package galrivio.gui.server;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import galrivio.control.QuestionChangeEvent;
import galrivio.control.QuestionChangeListener;
import galrivio.model.EditQuestionTableModel;
import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionType;
import galrivio.qtypes.QuestionTypeFactory;
import galrivio.resources.GlobalProperties;
import galrivio.resources.ServerResources;
import galrivio.util.BaseTextField;
import galrivio.util.TableSorter;

/**
 *  This panel shows question data and controls editing of the question's properties.<br>
 *  It also displays and maintains the list of available questions.
 */
public class EditPanel extends JPanel implements QuestionChangeListener {

// DATA MEMBERS ==================================================================================

  Question selectedQuestion = null;

  /**
   * Model holding the questions, assigned only through setEditTableModel, which also hands it to
   * the sorter so the table shows it.
   */
  EditQuestionTableModel questionTableModel;
  /**
   * Initialised here because the questionEditTable initializer below wraps it and field
   * initializers run in textual order; moving it below the table would pass null to the JTable.
   */
  final TableSorter questionTableSorter = new TableSorter(true);


// UI Members ==================================================================================

  JTable questionEditTable = new JTable(questionTableSorter);

  JLabel createdLabel = new JLabel();
  JLabel modifiedDescLabel = new JLabel();
  JLabel modifiedLabel = new JLabel();
  JTextField nameField = new BaseTextField();
  JButton newButton = new JButton();
  JPanel editPanel = new JPanel();
  JLabel createdDescLabel = new JLabel();
  JButton deleteButton = new JButton();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JComboBox typeComboBox = new JComboBox();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel nameLabel = new JLabel();
  JLabel typeDescLabel = new JLabel();
  JLabel typeLabel = new JLabel();
  /**
   * Card panel with one card per question type, named by the type's id, plus an "empty" card for
   * no selection.
   */
  JPanel typeSpecificEditPanel = new JPanel();
  JPanel questionListPanel = new JPanel();
  JScrollPane editListScrollPanel = new JScrollPane(questionEditTable);
  JPanel genericEditPanel = new JPanel();

  GridBagLayout gridBagLayout3 = new GridBagLayout();
  GridBagLayout gridBagLayout4 = new GridBagLayout();

// Methods =======================================================================================

  public EditPanel(ServerMainFrame frame, EditQuestionTableModel qtm) {

    // Order matters: the model is set first because initQuestionTable sizes columns 0 and 1, and
    // the combo box and cards are filled before initComponents places them. Any exception skips
    // the remaining steps and is only printed, so the panel can come up partly built.
    try {
      setEditTableModel(qtm);
      initQuestionTable();
      initDataFields();
      initButtons();
      initTypeSpecificPanel();
      initTypeComboBox();

      initComponents();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

  }   // EditPanel()


  /**
   * The name is committed on focus loss (and before the selection changes) and only when it
   * differs from the stored name, so a question with nothing selected or an unchanged name is not
   * touched.
   */
  private void initDataFields() {


    /**
     *  Commit the edited name when the field loses focus
     */
    nameField.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        commitName();
      }
    });

  }

  /**
   * Shared by focus loss and the selection listener, so whichever runs first commits the name; the
   * equality test then stops the second call from setting the same name again, and with no
   * selection nothing is written.
   */
  private void commitName() {
    if ((selectedQuestion != null) && !nameField.getText().equals(selectedQuestion.getName())) {
      selectedQuestion.setName(nameField.getText());
    }
  }


  private void initButtons() {

    newButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        try {
          // The question is created reflectively from the type chosen in the combo box, so each
          // question class needs an accessible no-argument constructor; if creation fails the
          // error is only printed and nothing is added.
          Question q = (Question) ((QuestionType) typeComboBox.getSelectedItem()).getQuestionClass().newInstance();
          // The returned value is a model row, which is why it goes through viewIndex below before
          // being selected.
          final int row = questionTableModel.addQuestion(q);

          // Deferred with invokeLater; when it runs, the model row is mapped into the sorted view
          // and selected, which fires the selection listener that loads the new question, and
          // focus then moves to the name field for typing its name.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              int index = questionTableSorter.viewIndex(row);
              questionEditTable.setRowSelectionInterval(index, index);
              nameField.requestFocus();
            }
          });
        }
        catch (InstantiationException ex) {
          ex.printStackTrace();
        }
        catch (IllegalAccessException ex) {
          ex.printStackTrace();
        }
      }
    });

    // One action serves both the Remove button and the key bindings set up below.
    AbstractAction deleteAction = new AbstractAction() {
      public void actionPerformed(ActionEvent ev) {
        int rows[] = questionEditTable.getSelectedRows();

        if (rows.length == 0) {
          return;
        }

        // Only "Remove" (index 0) goes on to remove; "Don't Remove" and closing the dialog (-1) do not.
        int sel = JOptionPane.showOptionDialog(EditPanel.this, "<html><b>Do you want to remove the selected question(s) from the table?</b><br><br>" + "It is not possible to undo the deletion.", "", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, ServerResources.SERVER_ICON_SMALL, new String[]{"Remove", "Don't Remove"}, "Remove");

        if (sel != 0) {
          return;
        }

        // Convert view rows to model rows first, because sorting makes the two orders differ.
        for (int i = 0; i < rows.length; i++) {
          rows[i] = questionTableSorter.modelIndex(rows[i]);
        }

        // Ascending order lets the loop below walk from the largest index down: for model rows 2
        // and 5, row 5 goes first and row 2 still names the same question.
        Arrays.sort(rows);

        // Delete from the highest model index down so earlier indices stay valid
        for (int i = rows.length - 1; i >= 0; i--) {
          questionTableModel.deleteQuestion(rows[i]);
        }
      }
    };

    deleteButton.addActionListener(deleteAction);

    // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the key work whenever the table or a component
    // inside it has focus.
    InputMap inputMap = questionEditTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteSelection");

    // On OS X Backspace is bound to the same action name as Delete.
    if (GlobalProperties.USE_OSX_FEATURES) {
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "deleteSelection");
    }

    // Links the "deleteSelection" name used in the input map to deleteAction; the two strings must
    // match for the keys to do anything.
    questionEditTable.getActionMap().put("deleteSelection", deleteAction);

  }


  private void initTypeComboBox() {
    // The items are the QuestionType objects themselves, so the combo box shows their toString and
    // newButton casts the selection back to QuestionType.
    Iterator qtypes = QuestionTypeFactory.getTypes().iterator();

    while (qtypes.hasNext()) {
      typeComboBox.addItem(qtypes.next());
    }
  }


  /**
   * Each type's edit panel becomes a card named by getId(), the same name the selection listener
   * passes to show; getEditPanel's result must be a JPanel or the cast throws.
   */
  private void initTypeSpecificPanel() {
    typeSpecificEditPanel.setLayout(new CardLayout());

    Iterator qtypes = QuestionTypeFactory.getTypes().iterator();

    while (qtypes.hasNext()) {
      QuestionType type = (QuestionType) qtypes.next();

      typeSpecificEditPanel.add((JPanel) type.getEditPanel(), type.getId());
    }

    // The "empty" card is added last but shown explicitly, because CardLayout starts on the first
    // card added.
    typeSpecificEditPanel.add(new JPanel(), "empty");
    ((CardLayout) typeSpecificEditPanel.getLayout()).show(typeSpecificEditPanel, "empty");
  }


  private void initQuestionTable() {
    questionTableSorter.setTableHeader(questionEditTable.getTableHeader());
    questionEditTable.setShowGrid(false);
    // With single selection, getMinSelectionIndex in the listener is the one selected row, and the
    // delete action removes at most one question.
    questionEditTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    questionEditTable.setColumnSelectionAllowed(false);

    TableCellRenderer r =
      questionEditTable.getDefaultRenderer(String.class);
    // Size the columns to fit a sample string of the given length
    char[] chars = new char[30];

    Arrays.fill(chars, 'A');

    // Column 0 is given the width the default String renderer needs for 30 'A' characters and
    // column 1 the width for 15; the initial viewport is their summed width and 150 pixels tall.
    Component comp = r.getTableCellRendererComponent(questionEditTable, new String(chars), false, false, 0, 0);
    int minimalWidth = comp.getPreferredSize().width;

    questionEditTable.getColumnModel().getColumn(0).setPreferredWidth(minimalWidth);

    chars = new char[15];

    Arrays.fill(chars, 'A');
    comp = r.getTableCellRendererComponent(questionEditTable, new String(chars), false, false, 0, 0);

    int minimalWidth2 = comp.getPreferredSize().width;

    questionEditTable.getColumnModel().getColumn(1).setPreferredWidth(minimalWidth2);

    questionEditTable.setPreferredScrollableViewportSize(new Dimension(minimalWidth + minimalWidth2, 150));

    questionEditTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent ev) {
        // Skips the intermediate events fired while a mouse drag is still changing the selection,
        // so only the final selection loads a question.
        if (ev.getValueIsAdjusting()) {
          return;
        }

        ListSelectionModel lsm = (ListSelectionModel) ev.getSource();

        // A click on another row changes the selection before the name field's focus loss is
        // delivered, so a name typed for the question still shown is committed here.
        commitName();

        // Nothing selected: detach from the previous question, clear and disable the fields and
        // show the empty card.
        if (lsm.isSelectionEmpty()) {
          questionEditTable.setEditingRow(-1);
          if (selectedQuestion != null) {
            selectedQuestion.removeChangeListener(EditPanel.this);
          }
          selectedQuestion = null;
          nameField.setText(null);
          nameField.setEnabled(false);
          typeLabel.setText(null);
          createdLabel.setText(null);
          modifiedLabel.setText(null);
          ((CardLayout) typeSpecificEditPanel.getLayout()).show(typeSpecificEditPanel, "empty");
        }
        else {
          // The view row is used for setEditingRow and is converted to a model row only for the
          // question lookup further down.
          int row = lsm.getMinSelectionIndex();

          questionEditTable.setEditingRow(row);
          nameField.setEnabled(true);

          // The change listener moves from the previous question to the new one, so this panel
          // hears only from the question on display.
          if (selectedQuestion != null) {
            selectedQuestion.removeChangeListener(EditPanel.this);
          }

          row = questionTableSorter.modelIndex(row);
          selectedQuestion = questionTableModel.getQuestionAt(row);
          selectedQuestion.addChangeListener(EditPanel.this);
          nameField.setText(selectedQuestion.getName());
          typeLabel.setText(selectedQuestion.getType().getDisplayName());
          createdLabel.setText(selectedQuestion.getCreateDate());
          modifiedLabel.setText(selectedQuestion.getModifyDate());
          // The type's edit panel is loaded with the question before its card is shown.
          selectedQuestion.getType().getEditPanel().display(selectedQuestion);
          ((CardLayout) typeSpecificEditPanel.getLayout()).show(typeSpecificEditPanel, selectedQuestion.getType().getId());
        }
      }
    });
  }    // initQuestionTable()


  /**
   * Refreshes only the Modified label, and only when the event comes from the question currently
   * selected.
   */
  public void questionChanged(QuestionChangeEvent e) {
    Question q = e.getQuestion();

    if (q != selectedQuestion) {
      return;
    }

    modifiedLabel.setText(q.getModifyDate());
  }


  /**
   * Places the list in column 0 and the editor in column 1, each taking half the extra width;
   * inside the editor the general fields sit on top with no extra height and the type card below
   * takes all remaining space.
   */
  void initComponents() throws Exception {

    this.setLayout(gridBagLayout3);

    TitledBorder typeSpecificBorder = new javax.swing.border.TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED), "Type-specific settings");
    TitledBorder generalBorder = new javax.swing.border.TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED), "General settings");
    CompoundBorder listBorder = BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED), "Question list"), BorderFactory.createEmptyBorder(5, 5, 5, 5));

    createdLabel.setRequestFocusEnabled(true);
    nameField.setToolTipText("");
    nameField.setColumns(30);
    nameField.setEnabled(false);
    newButton.setText("New");
    editPanel.setLayout(gridBagLayout1);
    createdDescLabel.setText("Created:");
    modifiedDescLabel.setText("Modified:");
    deleteButton.setText("Remove");
    Box buttonPanel = Box.createHorizontalBox();

    nameLabel.setText("Name:");
    nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
    typeDescLabel.setText("Type:");
    typeLabel.setToolTipText("");
    typeLabel.setDisplayedMnemonic('0');
    typeLabel.setText("");
    typeSpecificEditPanel.setBorder(typeSpecificBorder);
    questionListPanel.setLayout(gridBagLayout4);
    editListScrollPanel.getViewport().setBackground(SystemColor.text);
    editListScrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    editListScrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    genericEditPanel.setBorder(generalBorder);
    genericEditPanel.setLayout(gridBagLayout2);
    questionListPanel.setBorder(listBorder);
    questionEditTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    modifiedLabel.setText("");
    editPanel.add(typeSpecificEditPanel,
                  new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                         new Insets(5, 5, 5, 5), 0, 0));
    editPanel.add(genericEditPanel,
                  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                         new Insets(5, 5, 5, 5), 0, 0));
    // Labels sit right-aligned in column 0 and values left-aligned in column 1, in the row order
    // Name, Type, Created, Modified; only the name field stretches horizontally.
    genericEditPanel.add(nameLabel,
                         new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    genericEditPanel.add(createdDescLabel,
                         new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    genericEditPanel.add(typeDescLabel,
                         new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    genericEditPanel.add(modifiedDescLabel,
                         new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    genericEditPanel.add(nameField,
                         new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    genericEditPanel.add(createdLabel,
                         new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    genericEditPanel.add(modifiedLabel,
                         new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    genericEditPanel.add(typeLabel,
                         new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    this.add(questionListPanel,
             new GridBagConstraints(0, 0, 1, 1, 0.5, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    questionListPanel.add(editListScrollPanel,
                          new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    questionListPanel.add(buttonPanel,
                          new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 0, 12), 0, 0));

    // The combo box and New stay on the left while the glue pushes Remove to the right edge.
    buttonPanel.add(typeComboBox);
    buttonPanel.add(newButton);
    buttonPanel.add(Box.createGlue());
    buttonPanel.add(deleteButton);
    this.add(editPanel,
             new GridBagConstraints(1, 0, 1, 1, 0.5, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                    new Insets(0, 0, 0, 0), 0, 0));

  }   // initComponents()


  EditQuestionTableModel getEditTableModel() {
    return questionTableModel;
  }


  /**
   * Replacing the model here also rewires the sorter, so the table then shows the new model's
   * rows.
   */
  void setEditTableModel(EditQuestionTableModel tableModel) {
    this.questionTableModel = tableModel;
    questionTableSorter.setTableModel(tableModel);
  }


} // EditPanel
