/*
 * Tests the six question types without a server: type loading, round trips through XML and Java
 * serialization, the fixed copy kept for a sent question, answer panels in preview and while
 * answering, result counting for each type, grouping of wrong matches, MCQ chart and editor with
 * and without a correct mask, multiline cell wrapping, and result observers. Answers follow the
 * path of a real exchange. The server's SentQuestion copy is cloned without its solution and
 * serialized for the client, a fresh answer panel collects the student's input, and the stored
 * answer is serialized back and added to the server's result.
 */
package galrivio.qtypes;

import static galrivio.TestUtil.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

import org.junit.BeforeClass;
import org.junit.Test;

import galrivio.model.EditQuestionTableModel;
import galrivio.qtypes.freetext.FreeTextResult;
import galrivio.qtypes.lickert.LickertResult;
import galrivio.qtypes.matching.MatchingAnswer;
import galrivio.qtypes.matching.MatchingResult;
import galrivio.qtypes.mcq.MCQQuestion;
import galrivio.qtypes.mcq.MCQResult;
import galrivio.qtypes.rating.RatingResult;
import galrivio.qtypes.truefalse.TrueFalseResult;
import galrivio.util.MultilineLabel;
import galrivio.util.XMLHelpers;

public class QuestionTypesTest {

  @BeforeClass
  public static void loadTypes() {
    // Every test reads types from the factory, so it is set up once before any of them.
    QuestionTypeFactory.init(2);
  }

  @SuppressWarnings("unchecked")
  static <T> T copy(T object) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ObjectOutputStream(bytes).writeObject(object);
    return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
  }

  /**
   * Exports the questions through an edit table model to an XML string, giving a form that can be
   * compared with assertEquals.
   */
  static String xml(Question... questions) {
    EditQuestionTableModel model = new EditQuestionTableModel();
    for (Question q : questions) model.addQuestion(q);
    return XMLHelpers.dom2string(model.storeInDocument());
  }

  @Test
  public void allSixTypesLoad() {
    // Each of the six loaded types must supply an edit panel, a result panel and a document
    // writer.
    assertEquals(6, QuestionTypeFactory.getTypes().size());
    for (Object o : QuestionTypeFactory.getTypes()) {
      QuestionType type = (QuestionType) o;
      assertNotNull(type.getEditPanel());
      assertNotNull(type.getResultPanel());
      assertNotNull(type.getDocumentWriter());
    }
  }

  @Test
  public void questionsSurviveXmlAndSerialization() throws Exception {
    Question[] questions = sampleQuestions();
    String saved = xml(questions);
    EditQuestionTableModel read = new EditQuestionTableModel();
    assertTrue(read.importFrom(XMLHelpers.string2dom(saved)));
    Question[] back = new Question[read.getRowCount()];
    for (int i = 0; i < back.length; i++) back[i] = read.getQuestionAt(i);
    // Importing the saved XML and exporting it again must give exactly the same text.
    assertEquals(saved, xml(back));

    for (Question q : sampleQuestions()) {
      Question sent = copy(q);
      // After deserialization the question refers to the very same type object, not a new one.
      assertSame(q.getType(), sent.getType());
      assertEquals(xml(q), xml(sent));
    }
  }

  @Test
  public void sentQuestionIsAnUnmodifiableCopy() {
    MCQQuestion original = (MCQQuestion) sampleQuestions()[0];
    // Sending keeps its own copy of the question under id 7. The copy rejects changes with
    // IllegalStateException and ignores later edits to the original: answer 1 stays 4 after the
    // original is set to 9.
    SentQuestion sent = new SentQuestion(original, 7);
    MCQQuestion copy = (MCQQuestion) sent.getQuestion();
    assertEquals(7, copy.getId());
    try {
      copy.setAnswer(0, "3");
      fail("a sent question must not change");
    } catch (IllegalStateException expected) {
    }
    try {
      copy.setName("other");
      fail("a sent question must not be renamed");
    } catch (IllegalStateException expected) {
    }
    original.setAnswer(1, "9");
    assertEquals("4", copy.getAnswer(1));
    assertNull(((MCQQuestion) copy.cloneWithoutSolution()).getCorrectMask());
  }

  @Test
  public void previewShowsTheSolutionOnlyWhenAsked() throws Exception {
    Question mcq = sampleQuestions()[0];
    AnswerPanel panel = mcq.getType().getAnswerPanel();
    // With the solution shown, only the correct option is ticked: 1) 2 is selected, 2) 4 is not.
    panel.display(mcq, true);
    assertTrue(option(panel, "1) 2").isSelected());
    assertFalse(option(panel, "2) 4").isSelected());
    // A solution-free copy shown on the same panel must leave nothing ticked from the previous
    // display.
    panel.display(copy(mcq.cloneWithoutSolution()), false);
    assertFalse(option(panel, "1) 2").isSelected());
  }

  static JToggleButton option(AnswerPanel panel, String text) {
    // Finds the option whose label matches exactly, in the form "number) text".
    return find((JComponent) panel, JToggleButton.class, b -> text.equals(b.getText()));
  }

  /** Shows the client's copy in a new answer panel, lets the student answer and counts it. */
  static Result answer(Question question, java.util.function.Consumer<JComponent> student) throws Exception {
    SentQuestion sent = new SentQuestion(question, 1);
    Question received = copy(sent.getQuestion().cloneWithoutSolution());
    // A new panel of the same class is made each time, so no selection from an earlier call
    // carries over.
    AnswerPanel panel = received.getType().getAnswerPanel().getClass().newInstance();
    panel.display(received, false);
    student.accept((JComponent) panel);
    Answer answer = (Answer) received.getType().getAnswerClass().newInstance();
    panel.storeAnswer(answer);
    answer.setQuestionId(received.getId());
    // The stored answer is serialized once more before it reaches the result, as it would arrive
    // from a client.
    sent.getResult().addAnswer(copy(answer), clientRecord());
    return sent.getResult();
  }

  @Test
  public void eachTypeCountsWhatTheStudentAnswered() throws Exception {
    Question[] q = sampleQuestions();

    MCQResult mcq = (MCQResult) answer(q[0], p -> {
      option((AnswerPanel) p, "1) 2").setSelected(true);
      option((AnswerPanel) p, "3) 7").setSelected(true);
    });
    // Options 1 and 3 ticked give the counter {1, 0, 1}.
    assertArrayEquals(new int[] {1, 0, 1}, mcq.getAnswerCounter());

    LickertResult lickert = (LickertResult) answer(q[1],
        p -> find(p, JSlider.class, s -> true).setValue(4));
    // The slider value 4 lands in the fourth of five buckets, and one answer of 4 gives a mean of
    // 4.
    assertArrayEquals(new int[] {0, 0, 0, 1, 0}, lickert.getValueCounter());
    assertEquals(4.0, lickert.getStatsData().mean(), 0.0);

    RatingResult rating = (RatingResult) answer(q[2], p -> {
      find(p, JSpinner.class, s -> true).setValue(5);
    });
    // The spinner value 5 sets the mean of the first dataset; the second dataset's mean is 1.
    assertEquals(5.0, rating.getDatasets()[0].mean(), 0.0);
    assertEquals(1.0, rating.getDatasets()[1].mean(), 0.0);

    // The student sees the right items shuffled and picks the matching one in each row.
    MatchingResult matching = (MatchingResult) answer(q[3], p -> {
      // The right items in display order; each combo box is set to the item equal to its row's
      // right item.
      String[] rights = {"Paris", "Rome", "Madrid"};
      int row = 0;
      for (java.awt.Component c : p.getComponents()) {
        if (c instanceof JComboBox) {
          JComboBox box = (JComboBox) c;
          for (int i = 0; i < box.getItemCount(); i++) {
            if (box.getItemAt(i).toString().equals(rights[row])) box.setSelectedIndex(i);
          }
          row++;
        }
      }
    });
    // All three rows matched correctly, so the counter slot for three correct matches holds 1 and
    // the slots for zero to two stay 0.
    assertArrayEquals(new int[] {0, 0, 0, 1}, matching.getCorrectAnswersCounter());

    FreeTextResult freeText = (FreeTextResult) answer(q[4],
        p -> find(p, JTextArea.class, a -> true).setText("Bubble sort, twice"));
    // Only the first ten characters of the typed text appear in the answer list.
    assertEquals(Arrays.asList("Bubble sor"), freeText.getAnswerList());

    TrueFalseResult trueFalse = (TrueFalseResult) answer(q[5],
        p -> find(p, JToggleButton.class, b -> "False".equals(b.getText())).setSelected(true));
    // Choosing False counts one answer in the second slot.
    assertArrayEquals(new int[] {0, 1}, trueFalse.getAnswerCounter());
  }

  @Test
  public void equalWrongMatchesAreCountedTogether() throws Exception {
    SentQuestion sent = new SentQuestion(sampleQuestions()[3], 1);
    int[] map = ((galrivio.qtypes.matching.MatchingQuestion) sent.getQuestion()).getSerializedIndexMap();
    // Every row picks the shown item that belongs to the next row.
    int[] chosen = new int[3];
    // Row r picks the shown item that maps to row (r + 1) mod 3. For example, with map {2, 0, 1},
    // shown item 0 belongs to row 2 and is stored at (2 + 2) mod 3 = 1, so row 1 picks row 2's
    // item.
    for (int shown = 0; shown < 3; shown++) chosen[(map[shown] + 2) % 3] = shown;
    for (int i = 0; i < 2; i++) {
      MatchingAnswer answer = new MatchingAnswer();
      answer.setChosenItemIndexes(chosen);
      sent.getResult().addAnswer(answer, clientRecord());
    }
    MatchingResult result = (MatchingResult) sent.getResult();
    // Both identical answers have no correct match, so the zero-correct slot holds 2.
    assertEquals(2, result.getCorrectAnswersCounter()[0]);
    // The two answers share the same three wrong pairs, so the set holds three entries, each
    // counted for two students.
    assertEquals(3, result.getWrongMatchesSet().size());
    assertEquals("2 students:", ((javax.swing.table.TableModel) result.getWrongMatchesTableModel()).getValueAt(0, 0));
  }

  @Test
  public void mcqChartAndEditorFollowTheCorrectMask() throws Exception {
    // a question with no mask is charted with neutral bars
    SentQuestion unmarked = new SentQuestion(sampleQuestions()[0].cloneWithoutSolution(), 1);
    // The result of a question without a correct mask must still display without failing.
    unmarked.getQuestion().getType().getResultPanel().display(unmarked.getResult());

    MCQQuestion ticked = new MCQQuestion();
    ticked.setHasSingleAnswer(true);
    ticked.setCorrectMask(new boolean[] {true, false, false, false, false});
    MCQQuestion none = new MCQQuestion();
    none.setHasSingleAnswer(true);
    QuestionEditPanel editor = ticked.getType().getEditPanel();
    editor.display(ticked);
    editor.display(none);
    // Showing a question without a mask after one with a mask must clear every tick left from the
    // first display.
    assertNull(find((JComponent) editor, JCheckBox.class, JCheckBox::isSelected));
  }

  @Test
  public void multilineCellWrapsToItsOwnColumn() {
    JTable table = new JTable(new Object[][] {{"", ""}}, new Object[] {"wide", "narrow"});
    table.getColumnModel().getColumn(0).setWidth(600);
    table.getColumnModel().getColumn(1).setWidth(80);
    MultilineLabel renderer = new MultilineLabel(1);
    String text = "one two three four five six seven eight";
    renderer.getTableCellRendererComponent(table, text, false, false, 0, 0);
    // The renderer keeps the size of the wide cell, as it would after the table paints that cell.
    renderer.setSize(600, 20);                          // as the table paints the wide cell
    renderer.getTableCellRendererComponent(table, text, false, false, 0, 1);
    // Rendered for the 80 pixel column, the text must wrap to that column's width, not to the 600
    // pixel size left over, giving more than one line component.
    assertTrue(renderer.getComponentCount() > 1);
  }

  @Test
  public void everyObserverOfAResultSeesANewAnswer() throws Exception {
    SentQuestion sent = new SentQuestion(sampleQuestions()[5], 1);
    AtomicInteger calls = new AtomicInteger();
    sent.getResult().addResultObserver(r -> calls.incrementAndGet());
    sent.getResult().addResultObserver(r -> calls.incrementAndGet());
    sent.getResult().addAnswer(new galrivio.qtypes.truefalse.TrueFalseAnswer(), clientRecord());
    // Both observers must be called for one added answer; polling allows the calls to come after
    // addAnswer returns.
    waitFor("both observers", () -> calls.get() == 2);
  }
}
