/*
 * Tests saving, reading and appending question files, how files that cannot be read in whole or at
 * all are reported, saving and restoring a live server session, and automatic session backups. One
 * server window is started for the whole class through the normal startup entry point. Restore on
 * startup is off and several connections from one host are allowed. The tests that need a session
 * share that window's session. Files go into a fresh temporary folder per test, and network
 * traffic comes from TestUtil Peer connections to that server.
 */
package galrivio.model;

import static galrivio.TestUtil.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import galrivio.StartServerGUI;
import galrivio.TestUtil.Peer;
import galrivio.control.AutoSessionSaver;
import galrivio.gui.server.ServerMainFrame;
import galrivio.net.message.QuestionMessage;
import galrivio.qtypes.Question;
import galrivio.qtypes.mcq.MCQAnswer;
import galrivio.qtypes.mcq.MCQResult;
import galrivio.util.XMLHelpers;

public class SessionTest {
  /**
   * The server window found after startup; the session and backup tests work on its live session,
   * so their effects carry over between tests.
   */
  static ServerMainFrame frame;

  /**
   * JUnit creates a new folder before each test and deletes it afterwards, so names such as
   * lesson.iez can be reused by several tests without clashing.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @BeforeClass
  public static void startServer() throws Exception {
    // Set before main runs so the window opens without restoring an earlier session, which would
    // leave unknown rows in the tables.
    ServerPreferences.setProperty(ServerPreferences.SESSION_RESTORE_ON_STARTUP_PROPERTY, false);
    // The tests open more than one Peer at a time from this machine, which the server refuses
    // unless this preference is on.
    ServerPreferences.setProperty(ServerPreferences.ALLOW_MULTIPLE_CONNECTIONS_PROPERTY, true);
    StartServerGUI.main(new String[0]);
    // main can return before the window is shown, so the lookup is polled until the frame exists
    // and only then stored.
    waitFor("the server window", () -> frame(ServerMainFrame.class) != null);
    frame = frame(ServerMainFrame.class);
  }

  /**
   * Builds an edit table model holding the given questions in the given order, ready to be stored
   * or exported.
   */
  static EditQuestionTableModel model(Question... questions) {
    EditQuestionTableModel model = new EditQuestionTableModel();
    for (Question q : questions) model.addQuestion(q);
    return model;
  }

  @Test
  public void questionFilesAreSavedOpenedAndAppended() throws Exception {
    File file = folder.newFile("lesson.iez");
    EditQuestionTableModel saved = model(sampleQuestions());
    FileIoHandler.storeToFile(saved, file);
    // A successful store clears the model's dirty flag.
    assertFalse(saved.hasDirtyData());

    EditQuestionTableModel opened = new EditQuestionTableModel();
    FileIoHandler.readFromFile(file, opened);
    // Comparing the exported XML of both models checks that reading restores every question
    // exactly as it was written.
    assertEquals(XMLHelpers.dom2string(saved.storeInDocument()), XMLHelpers.dom2string(opened.storeInDocument()));
    // Reading into a model that already holds the questions appends instead of replacing, so the
    // six sample questions appear twice: twelve rows.
    FileIoHandler.readFromFile(file, opened);
    assertEquals(12, opened.getRowCount());
  }

  @Test
  public void questionThatCannotBeSavedLeavesTheChangesUnsaved() throws Exception {
    // An MCQ subclass whose export always throws, so the second question cannot be written.
    EditQuestionTableModel model = model(sampleQuestions()[5], new galrivio.qtypes.mcq.MCQQuestion() {
      public void exportTo(org.w3c.dom.Element elm) {
        throw new IllegalStateException("cannot be written");
      }
    });
    // Called without a try: the test also expects the write failure not to escape storeToFile as
    // an exception.
    FileIoHandler.storeToFile(model, folder.newFile("lesson.iez"));
    assertTrue(model.hasDirtyData());
  }

  @Test
  public void unreadableQuestionsAreReported() throws Exception {
    File file = folder.newFile("broken.iez");
    String xml = XMLHelpers.dom2string(model(sampleQuestions()[0], sampleQuestions()[5]).storeInDocument());
    // Only the first type="mcq" attribute is changed, to a type the reader does not know; the
    // true/false question after it stays readable.
    Files.write(file.toPath(), xml.replaceFirst("type=\"mcq\"", "type=\"essay\"").getBytes("UTF-8"));
    EditQuestionTableModel model = new EditQuestionTableModel();
    try {
      // A partial failure is reported by PartialFileAccessException, yet the readable question is
      // still added to the model.
      FileIoHandler.readFromFile(file, model);
      fail("one question cannot be read");
    } catch (FileIoHandler.PartialFileAccessException expected) {
    }
    // One of the two written questions survives, and it is the true/false sample named Earth.
    assertEquals(1, model.getRowCount());
    assertEquals("Earth", model.getQuestionAt(0).getName());

    // Text that is not a question document at all must fail with the general FileAccessException,
    // not the partial kind.
    Files.write(file.toPath(), "no questions here".getBytes());
    try {
      FileIoHandler.readFromFile(file, model);
      fail("not a question file");
    } catch (FileIoHandler.FileAccessException expected) {
      assertFalse(expected instanceof FileIoHandler.PartialFileAccessException);
    }
    // The same text is neither recognised as a session file nor loadable as one.
    assertFalse(SessionManager.isSessionFile(file));
    try {
      SessionManager.loadSession(file);
      fail("not a session file");
    } catch (IOException expected) {
    }
  }

  @Test
  public void sessionIsBackedUpResetAndRestored() throws Exception {
    Session session = frame.getSession();
    try (Peer client = Peer.connect()) {
      // The question is sent on the Swing event thread, as the server window's buttons do.
      // invokeAndWait returns only after the row exists.
      SwingUtilities.invokeAndWait(() -> session.getSentTableModel().sendQuestion(sampleQuestions()[0], false, 0, 0));
      QuestionMessage message = (QuestionMessage) client.read();
      MCQAnswer answer = new MCQAnswer();
      // Only the first of the three options is ticked, which later gives the counter {1, 0, 0}.
      answer.setSelection(new boolean[] {true, false, false});
      answer.setQuestionId(message.getQuestion().getId());
      client.send(answer);
      client.send(new StudentQuestion("Is this on the exam?"));
      // Answer and student question arrive on the server asynchronously, so both counts are polled
      // together.
      waitFor("answer and student question", () -> session.getStudentQuestionModel().getRowCount() == 1
          && session.getSentTableModel().getQuestionAt(0).getResult().getAnswerCount() == 1);
      // The server also sends the student question back to the peer that asked it; this read takes
      // that message off the stream.
      client.read();

      File file = folder.newFile("lesson.iesn");
      SessionManager.saveSession(file, session);
      // Saving clears the session's dirty flag.
      assertFalse(session.isDirty());
      assertTrue(SessionManager.isSessionFile(file));
      // Resetting empties both tables, so everything checked afterwards must come from the file,
      // not from memory.
      SwingUtilities.invokeAndWait(() -> session.reset());
      assertEquals(0, session.getSentTableModel().getRowCount());
      assertEquals(0, session.getStudentQuestionModel().getRowCount());

      Session restored = SessionManager.loadSession(file);
      // One answer from the one client that received the question.
      assertEquals("1/1", restored.getSentTableModel().getValueAt(0, SentQuestionsTableModel.COL_ANSWERS));
      assertArrayEquals(new int[] {1, 0, 0},
          ((MCQResult) restored.getSentTableModel().getQuestionAt(0).getResult()).getAnswerCounter());
      assertEquals("Is this on the exam?", restored.getStudentQuestionModel().getQuestionAt(0).getText());

      // After the restore, new student questions go to the restored session.
      SwingUtilities.invokeAndWait(() -> frame.setSession(restored));
      client.send(new StudentQuestion("And the next one?"));
      waitFor("the new question", () -> restored.getStudentQuestionModel().getRowCount() == 2);
      // The status bar counts both the restored question and the new one, so it must read two.
      waitFor("the count in the status bar", () -> label(frame, "2 student questions") != null);
    }
  }

  @Test
  public void automaticBackupGoesToTheBackupFolder() throws Exception {
    File dir = folder.newFolder("backups");
    // Backups go to the folder named by this preference.
    ServerPreferences.setProperty(ServerPreferences.SESSION_BACKUP_DIR_PROPERTY, dir.getPath());
    AutoSessionSaver saver = new AutoSessionSaver();
    saver.setSession(frame.getSession());
    saver.doManualSessionBackup();
    // The first backup in an empty folder is expected under the number 0.
    File backup = new File(dir, "_GalriVioSessionBackup_0.iesn");
    assertTrue(SessionManager.isSessionFile(backup));
    assertEquals(backup, saver.getLatestSessionBackupFile());

    File newDir = new File(dir, "later");                  // not made yet
    ServerPreferences.setProperty(ServerPreferences.SESSION_BACKUP_DIR_PROPERTY, newDir.getPath());
    // The check follows the property change directly, so changing the backup folder alone must
    // create the folder and write a backup into it.
    assertTrue(SessionManager.isSessionFile(new File(newDir, "_GalriVioSessionBackup_0.iesn")));
  }
}
