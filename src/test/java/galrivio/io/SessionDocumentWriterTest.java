/*
 * Writes session reports to PDF with SessionDocumentWriter and reads the text back page by page
 * with PdfReader and PdfTextExtractor. Each sample question is sent once and given one answer from
 * a client on a real loopback connection. One test checks the headings, texts and answers of each
 * question and the rated student question. Another checks the note written for a question type
 * made with null arguments. The last checks that moving the selection between two ExportItemTrees
 * carries only the question items, not the group rows.
 */
package galrivio.io;

import static galrivio.TestUtil.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import galrivio.gui.server.ExportItemTree;
import galrivio.model.StudentQuestion;
import galrivio.qtypes.Answer;
import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionType;
import galrivio.qtypes.QuestionTypeFactory;
import galrivio.qtypes.SentQuestion;
import galrivio.qtypes.freetext.FreeTextAnswer;
import galrivio.qtypes.lickert.LickertAnswer;
import galrivio.qtypes.matching.MatchingAnswer;
import galrivio.qtypes.mcq.MCQAnswer;
import galrivio.qtypes.rating.RatingAnswer;
import galrivio.qtypes.truefalse.TrueFalseAnswer;
import galrivio.qtypes.truefalse.TrueFalseResult;

public class SessionDocumentWriterTest {

  @BeforeClass
  public static void loadTypes() {
    // The question types are loaded before any sample question or type is used.
    QuestionTypeFactory.init(2);
  }

  static String text(File pdf) throws Exception {
    PdfReader reader = new PdfReader(pdf.getPath());
    StringBuilder text = new StringBuilder();
    // PDF pages are numbered from 1.
    for (int page = 1; page <= reader.getNumberOfPages(); page++) {
      text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
    }
    return text.toString();
  }

  static SentQuestion[] answeredQuestions() throws Exception {
    MCQAnswer mcq = new MCQAnswer();
    // Each answer matches the question at the same index in sampleQuestions: the first MCQ option,
    // Lickert value 2, a value for each of the two rated items, items 0 to 2 for the three pairs,
    // the text "Heapsort", and the first true/false choice.
    mcq.setSelection(new boolean[] {true, false, false});
    LickertAnswer lickert = new LickertAnswer();
    lickert.setValue(2);
    RatingAnswer rating = new RatingAnswer();
    rating.setValues(new int[] {3, 4});
    MatchingAnswer matching = new MatchingAnswer();
    matching.setChosenItemIndexes(new int[] {0, 1, 2});
    FreeTextAnswer freeText = new FreeTextAnswer();
    freeText.setAnswerText("Heapsort");
    TrueFalseAnswer trueFalse = new TrueFalseAnswer();
    trueFalse.setChosenIndex(0);
    Answer[] answers = {mcq, lickert, rating, matching, freeText, trueFalse};
    Question[] questions = sampleQuestions();
    SentQuestion[] sent = new SentQuestion[questions.length];
    for (int i = 0; i < sent.length; i++) {
      sent[i] = new SentQuestion(questions[i], i);
      // Each result gets one answer, and each answer comes from a new loopback client record.
      sent[i].getResult().addAnswer(answers[i], clientRecord());
    }
    return sent;
  }

  @Test
  public void pdfHoldsEachQuestionAndTheStudentQuestions() throws Exception {
    StudentQuestion asked = new StudentQuestion("Will the slides be online?");
    // One rating of 4 gives the line "rating 4.0 of 1 votes" in the report.
    asked.addRating(4);
    File pdf = File.createTempFile("session", ".pdf");
    new SessionDocumentWriter().writeToPDF(answeredQuestions(), new StudentQuestion[] {asked}, pdf);

    String text = text(pdf);
    // Each heading is the question's name followed by its type's display name in parentheses; the
    // free text answer "Heapsort" appears in the report itself.
    for (String expected : new String[] {
        "Primes (Multiple Choice)", "Which are prime?",
        "Pace (Lickert Scale)", "How fast was the lecture?",
        "Topics (Item Rating)", "Sorting",
        "Capitals (Matching)", "France",
        "Algorithm (Short Answer)", "Heapsort",
        "Earth (True/False)", "The earth is round.",
        "Student questions", "Will the slides be online? (rating 4.0 of 1 votes)"}) {
      assertTrue("missing: " + expected, text.contains(expected));
    }
  }

  @Test
  public void typeWithoutDocumentWriterGetsANote() throws Exception {
    QuestionType plain = QuestionTypeFactory.getType("truefalse");
    // The new type takes its question and answer classes from the true/false type and uses
    // TrueFalseResult, with its last four arguments null.
    QuestionType noWriter = new QuestionType("plain", "Plain", plain.getQuestionClass(),
        plain.getAnswerClass(), TrueFalseResult.class, null, null, null, null);
    // The anonymous subclass has no type data to export or import, and cloneWithoutSolution
    // returns the question itself.
    Question question = new Question(noWriter) {
      protected void exportTypeDataTo(org.w3c.dom.Element elm) {}
      protected void importTypeDataFrom(org.w3c.dom.Element elm) {}
      public Question cloneWithoutSolution() { return this; }
    };
    question.setName("Unwritable");
    File pdf = File.createTempFile("session", ".pdf");
    new SessionDocumentWriter().writeToPDF(new SentQuestion[] {new SentQuestion(question, 1)},
        new StudentQuestion[0], pdf);
    assertTrue(text(pdf).contains("Questions of this type cannot be exported."));
  }

  @Test
  public void onlyItemsMoveBetweenTheExportTrees() throws Exception {
    SentQuestion[] sent = answeredQuestions();
    ExportItemTree available = new ExportItemTree();
    available.setTreeData(sent, new StudentQuestion[0]);
    // Rows: 0 "Sent questions", 1..6 the questions, 7 the empty "Student questions".
    available.setSelectionPaths(new TreePath[] {available.getPathForRow(1), available.getPathForRow(7)});
    Object[] moved = available.removeSelectedItems();
    assertArrayEquals(new Object[] {sent[0]}, moved);
    ExportItemTree export = new ExportItemTree();
    export.addItems(moved);
    assertArrayEquals(new SentQuestion[] {sent[0]}, export.getSentQuestions());
    assertEquals(5, available.getSentQuestions().length);
    // With one question gone, the group row moves up to row 6, which shows that it stayed in the
    // tree.
    assertEquals("Student questions", available.getPathForRow(6).getLastPathComponent().toString());
  }
}
