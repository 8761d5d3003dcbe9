package galrivio.gui.server;

import static galrivio.TestUtil.*;
import static org.junit.Assert.*;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

import galrivio.model.EditQuestionTableModel;
import galrivio.qtypes.QuestionType;
import galrivio.qtypes.QuestionTypeFactory;

public class EditPanelTest {

  static void focusLost(java.awt.Component field) {
    for (FocusListener l : field.getFocusListeners()) {
      l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
    }
  }

  @Test
  public void newNamesFillsInAndRemovesQuestionsOfEachType() throws Exception {
    QuestionTypeFactory.init(2);
    EditQuestionTableModel model = new EditQuestionTableModel();
    EditPanel panel = new EditPanel(null, model);

    for (int i = 0; i < panel.typeComboBox.getItemCount(); i++) {
      panel.typeComboBox.setSelectedIndex(i);
      panel.newButton.doClick();
      flushEvents();
      panel.nameField.setText("Question " + i);
      focusLost(panel.nameField);
    }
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

  static boolean xmlHas(EditQuestionTableModel model, String text) {
    return galrivio.util.XMLHelpers.dom2string(model.storeInDocument()).contains(text);
  }
}
