/*
 * Tests EditPanel on an EditQuestionTableModel. The tests create, name, fill in and remove one
 * question of each type offered in the type combo box, keep the selected question while the sorted
 * list changes, and keep a typed name when another row is selected. Edits in fields reach the
 * model through focus listeners; the panel is never shown, so focusLost calls them directly.
 * QuestionTypeFactory.init(2) is called once before any panel reads the types.
 */
package galrivio.gui.server;

import static galrivio.TestUtil.*;
import static org.junit.Assert.*;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.BeforeClass;
import org.junit.Test;

import galrivio.model.EditQuestionTableModel;
import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionType;
import galrivio.qtypes.QuestionTypeFactory;

public class EditPanelTest {

  static void focusLost(java.awt.Component field) {
    // Gives each focus listener a FOCUS_LOST event, as the focus system would when the field loses
    // focus.
    for (FocusListener l : field.getFocusListeners()) {
      l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
    }
  }

  @BeforeClass
  public static void serverTypes() {
    QuestionTypeFactory.init(2);
  }

  @Test
  public void newNamesFillsInAndRemovesQuestionsOfEachType() throws Exception {
    EditQuestionTableModel model = new EditQuestionTableModel();
    EditPanel panel = new EditPanel(null, model);

    for (int i = 0; i < panel.typeComboBox.getItemCount(); i++) {
      panel.typeComboBox.setSelectedIndex(i);
      panel.newButton.doClick();
      // Lets whatever New queued run before the name is typed into the new question.
      flushEvents();
      panel.nameField.setText("Question " + i);
      focusLost(panel.nameField);
    }
    // One question per combo box item; the combo box is expected to offer six types.
    assertEquals(6, model.getRowCount());
    for (int i = 0; i < 6; i++) {
      assertEquals("Question " + i, model.getQuestionAt(i).getName());
      assertSame(panel.typeComboBox.getItemAt(i), model.getQuestionAt(i).getType());
    }

    // The last question is selected; its type-specific field writes into it.
    QuestionType type = (QuestionType) panel.typeComboBox.getItemAt(5);
    JTextArea text = find((javax.swing.JComponent) type.getEditPanel(), JTextArea.class, a -> true);
    text.setText("Some text");
    focusLost(text);
    assertTrue(xmlHas(model, "Some text"));
    assertEquals(type.getDisplayName(), panel.typeLabel.getText());

    // Closing the question without choosing keeps the question; "Remove" removes it.
    SwingUtilities.invokeLater(() -> panel.deleteButton.doClick());
    waitFor("the remove question", () -> showingWindow(JDialog.class) != null);
    showingWindow(JDialog.class).dispose();
    flushEvents();
    assertEquals(6, model.getRowCount());
    SwingUtilities.invokeLater(() -> panel.deleteButton.doClick());
    waitFor("the remove question", () -> showingWindow(JDialog.class) != null);
    button(showingWindow(JDialog.class), "Remove").doClick();
    flushEvents();
    assertEquals(5, model.getRowCount());
  }

  @Test
  public void sortedListKeepsTheSelectedQuestionWhenTheModelChanges() throws Exception {
    EditQuestionTableModel model = new EditQuestionTableModel();
    EditPanel panel = new EditPanel(null, model);
    Question[] questions = sampleQuestions();
    for (int i = 0; i < 3; i++) {
      model.addQuestion(questions[i]);                  // Primes, Pace, Topics
    }
    JTableHeader header = panel.questionEditTable.getTableHeader();
    // A click at (5, 5) falls on the first column, so the rows sort by name in ascending order:
    // Pace, Primes, Topics. Row 1 is then Primes, which is questions[0].
    header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
    panel.questionEditTable.setRowSelectionInterval(1, 1);
    assertSame(questions[0], panel.selectedQuestion);

    // The renamed question moves to the last row. Capitals is inserted at view row 0, and deleting
    // model row 1 removes Pace. The selection follows the question to view row 2, and the name
    // field keeps "Zeros".
    panel.nameField.setText("Zeros");                   // Pace, Topics, Zeros
    focusLost(panel.nameField);
    model.addQuestion(questions[3]);                    // Capitals sorts in first
    model.deleteQuestion(1);                            // and Pace goes
    assertEquals(3, panel.questionEditTable.getRowCount());
    assertEquals(2, panel.questionEditTable.getSelectedRow());
    assertSame(questions[0], panel.selectedQuestion);
    assertEquals("Zeros", panel.nameField.getText());
  }

  @Test
  public void typedNameIsKeptWhenAnotherRowIsClicked() throws Exception {
    EditQuestionTableModel model = new EditQuestionTableModel();
    EditPanel panel = new EditPanel(null, model);
    Question[] questions = sampleQuestions();
    model.addQuestion(questions[0]);
    model.addQuestion(questions[1]);
    panel.questionEditTable.setRowSelectionInterval(0, 0);
    panel.nameField.setText("Evens");
    // The new row is selected before the field loses focus, as happens with a click; the typed
    // name must still go to the question that was selected while it was typed.
    panel.questionEditTable.setRowSelectionInterval(1, 1);  // the click comes before the focus loss
    focusLost(panel.nameField);
    assertEquals("Evens", questions[0].getName());
    assertEquals("Pace", questions[1].getName());
  }

  static boolean xmlHas(EditQuestionTableModel model, String text) {
    // The model is written to a DOM document, turned into text and searched for the given string.
    return galrivio.util.XMLHelpers.dom2string(model.storeInDocument()).contains(text);
  }
}
