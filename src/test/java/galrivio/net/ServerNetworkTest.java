/*
 * Drives the running server with Peer connections that write and read protocol messages directly.
 * The tests cover answer counting, resent questions, closing connections, the
 * one-connection-per-host preference, payload logging, student questions and ratings, and the
 * presentation window. The server window starts once for the class. Questions go out through its
 * shared sent-questions table model on the Swing event thread; peers then read the resulting
 * messages, and the tests poll the model or labels with waitFor until the server catches up. Rows
 * stay in that table from test to test, so row indexes are taken from the count just after
 * sending.
 */
package galrivio.net;

import static galrivio.TestUtil.*;
import static org.junit.Assert.*;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import galrivio.StartServerGUI;
import galrivio.TestUtil.Peer;
import galrivio.gui.server.PresentationFrame;
import galrivio.gui.server.QuestionCountPopup;
import galrivio.gui.server.ServerMainFrame;
import galrivio.model.SentQuestionsTableModel;
import galrivio.model.ServerPreferences;
import galrivio.model.StudentQuestion;
import galrivio.model.StudentQuestionRating;
import galrivio.net.message.ArtificialPayload;
import galrivio.net.message.DisconnectMessage;
import galrivio.net.message.QuestionMessage;
import galrivio.net.message.StopQuestionMessage;
import galrivio.qtypes.Question;
import galrivio.qtypes.mcq.MCQAnswer;
import galrivio.qtypes.mcq.MCQQuestion;

/** The server program with plain protocol peers as its clients. */
public class ServerNetworkTest {
  /**
   * The one server window, found once after startup.
   */
  static ServerMainFrame frame;
  /**
   * Sent-questions table of the window's session; all tests add rows to this same model.
   */
  static SentQuestionsTableModel sent;

  @BeforeClass
  public static void startServer() throws Exception {
    ServerPreferences.setProperty(ServerPreferences.SESSION_RESTORE_ON_STARTUP_PROPERTY, false);
    StartServerGUI.main(new String[0]);
    waitFor("the server window", () -> frame(ServerMainFrame.class) != null);
    frame = frame(ServerMainFrame.class);
    sent = frame.getSession().getSentTableModel();
  }

  @Before
  public void allowMultipleConnections() throws Exception {
    // Peers closed by the previous test can still be counted until the server notices, so each
    // test starts only once none are left.
    waitFor("no clients", () -> ServerDispatcher.getInstance().getClientCount() == 0);
    // Turned back on before every test because the host-refusal test switches it off.
    ServerPreferences.setProperty(ServerPreferences.ALLOW_MULTIPLE_CONNECTIONS_PROPERTY, true);
  }

  static void clients(int count) throws Exception {
    // Polls until the server counts exactly this many clients.
    waitFor(count + " clients", () -> ServerDispatcher.getInstance().getClientCount() == count);
  }

  /** On the event thread, as the buttons of the Use tab do. */
  static void onEventThread(Runnable action) throws Exception {
    // invokeAndWait blocks until the action has run, so any row it adds is visible to the caller
    // afterwards.
    javax.swing.SwingUtilities.invokeAndWait(action);
  }

  /**
   * Returns the row index of the question just sent: sendQuestion appends, and the send has
   * completed before the count is read. The last argument is always passed as 0.
   */
  static int send(Question question, boolean resend, int receptionPayload) throws Exception {
    onEventThread(() -> sent.sendQuestion(question, resend, receptionPayload, 0));
    return sent.getRowCount() - 1;
  }

  /**
   * Builds an MCQ answer for the question a peer received, one flag per option, tied to that
   * question's id.
   */
  static MCQAnswer answer(QuestionMessage message, boolean... selection) {
    MCQAnswer answer = new MCQAnswer();
    answer.setSelection(selection);
    answer.setQuestionId(message.getQuestion().getId());
    return answer;
  }

  @Test
  public void clientsAnswerAndOnlyValidAnswersCount() throws Exception {
    try (Peer a = Peer.connect(); Peer b = Peer.connect(); Peer c = Peer.connect()) {
      clients(3);
      waitFor("the client count", () -> label(frame, "3 clients connected") != null);
      int row = send(sampleQuestions()[0], false, 0);
      QuestionMessage qa = (QuestionMessage) a.read();
      QuestionMessage qb = (QuestionMessage) b.read();
      QuestionMessage qc = (QuestionMessage) c.read();
      // The copy delivered to clients carries no correct mask.
      assertNull("the solution stays on the server", ((MCQQuestion) qa.getQuestion()).getCorrectMask());

      a.send(answer(qa, true, false, true));
      b.send(answer(qb, true, false, false));
      // Client a ticks options 1 and 3 and client b ticks option 1, so the counter becomes {2, 0,
      // 1}. The column shows 2/3: two of the three clients answered.
      waitFor("two answers", () -> "2/3".equals(sent.getValueAt(row, SentQuestionsTableModel.COL_ANSWERS)));
      assertArrayEquals(new int[] {2, 0, 1},
          ((galrivio.qtypes.mcq.MCQResult) sent.getQuestionAt(row).getResult()).getAnswerCounter());

      // Stopping the question sends each client a StopQuestionMessage carrying the question's id.
      onEventThread(() -> sent.stopQuestions(new int[] {row}));
      assertEquals(qa.getQuestion().getId(), ((StopQuestionMessage) a.read()).getQuestionId());
      assertTrue(c.read() instanceof StopQuestionMessage);
      // Three invalid answers follow: a second answer from a, one from c after closing, and one
      // from b naming the unknown id 999.
      a.send(answer(qa, false, true, false));            // answered already
      c.send(answer(qc, false, true, false));            // closed
      MCQAnswer unknown = answer(qc, true);
      unknown.setQuestionId(999);
      b.send(unknown);                                   // no such question
      // Nothing should change, so there is no event to wait for; the pause gives the server time
      // to handle all three before checking that the count is still 2/3.
      Thread.sleep(500);
      assertEquals("2/3", sent.getValueAt(row, SentQuestionsTableModel.COL_ANSWERS));
    }
  }

  @Test
  public void resentQuestionReachesLaterClientsUntilTheTableIsCleared() throws Exception {
    // With resend on, clients that connect later are also sent the question; the late peer reads
    // it as its first message.
    send(sampleQuestions()[5], true, 0);
    int id;
    try (Peer late = Peer.connect()) {
      id = ((QuestionMessage) late.read()).getQuestion().getId();
      waitFor("the late receiver", () -> sent.getQuestionAt(sent.getRowCount() - 1).getNofClients() == 1);
    }
    // The late peer must be gone before clearing, so it cannot be counted against the next rows.
    clients(0);
    onEventThread(() -> sent.clear());
    int deleted = send(sampleQuestions()[2], true, 0);
    int deletedId = sent.getQuestionAt(deleted).getId();
    onEventThread(() -> sent.deleteQuestion(deleted));
    // If the cleared or the deleted resend question were still delivered, this peer's first
    // message would carry one of their ids.
    try (Peer later = Peer.connect()) {
      clients(1);
      // Sent only after the peer is registered, so it is the next message the peer reads.
      send(sampleQuestions()[1], false, 0);
      int received = ((QuestionMessage) later.read()).getQuestion().getId();
      assertNotEquals(id, received);
      assertNotEquals(deletedId, received);
    }
  }

  @Test
  public void socketClosesWhenTheClientLeavesOrSendsNoMessage() throws Exception {
    ServerDispatcher dispatcher = ServerDispatcher.getInstance();
    Peer leaving = Peer.connect();
    clients(1);
    // With exactly one client, element 0 is that client's communicator.
    ServerCommunicator left = dispatcher.getServerCommunicator(dispatcher.getClientArray()[0]);
    leaving.close();
    clients(0);
    waitFor("the closed socket", () -> !left.isConnected());

    try (Peer peer = Peer.connect()) {
      clients(1);
      try {
        // An object that is not a message makes the server drop the connection; the write itself
        // may already fail if the server has closed the socket.
        peer.send(new ArrayList<String>());             // no message class: not read
      } catch (java.net.SocketException refusedWhileWriting) {
      }
      clients(0);
      try {
        // Once the server has closed the connection, reading from it fails.
        peer.read();
        fail("the server closes the connection");
      } catch (java.io.IOException expected) {
      }
    }
  }

  @Test
  public void secondConnectionFromOneHostIsRefusedWithoutThePreference() throws Exception {
    ServerPreferences.setProperty(ServerPreferences.ALLOW_MULTIPLE_CONNECTIONS_PROPERTY, false);
    try (Peer first = Peer.connect(); Peer second = Peer.connect()) {
      // The refused peer gets a DisconnectMessage with this text, and only the first connection
      // stays counted.
      assertEquals("Only one connection allowed", ((DisconnectMessage) second.read()).getMessage());
      clients(1);
      ServerPreferences.setProperty(ServerPreferences.ALLOW_MULTIPLE_CONNECTIONS_PROPERTY, true);
      try (Peer third = Peer.connect()) {
        clients(2);
        ServerPreferences.setProperty(ServerPreferences.ALLOW_MULTIPLE_CONNECTIONS_PROPERTY, false);
        // Switching the preference off again drops one of the two open connections from this host;
        // the test checks only the count.
        clients(1);
      }
    }
  }

  @Test
  public void payloadSizeAndBandwidthAreLogged() throws Exception {
    List<String> lines = new ArrayList<>();
    // Collects every rendered message of the stats logger so the payload line can be matched.
    Logger.getLogger("galrivio.net.stats").addAppender(new AppenderSkeleton() {
      protected void append(LoggingEvent event) { lines.add(event.getRenderedMessage()); }
      public void close() {}
      public boolean requiresLayout() { return false; }
    });
    try (Peer client = Peer.connect()) {
      clients(1);
      // The reception payload of 4096 travels with the question; the client answers with an
      // ArtificialPayload of that size.
      send(sampleQuestions()[0], false, 4096);
      QuestionMessage message = (QuestionMessage) client.read();
      assertEquals(4096, message.getReceptionPayload());
      client.send(new ArtificialPayload(message.getQuestion().getId(), message.getReceptionPayload()));
      waitFor("the payload log", () -> !lines.isEmpty());
      String line = lines.get(0);
      // The logged size must have at least four digits, as 4096 bytes were sent. The pattern
      // follows the logged text exactly, including its spelling.
      assertTrue(line, line.matches("Payload from .*, size = \\d{4,} bytes, time = \\d+ ms , bandwith = .* KB/s"));
    }
  }

  @Test
  public void studentQuestionsAndRatingsReachServerAndClients() throws Exception {
    try (Peer asker = Peer.connect(); Peer other = Peer.connect()) {
      clients(2);
      asker.send(new StudentQuestion("When is the exam?"));
      // The asker gets its own question back marked as its own; every other client gets it
      // unmarked.
      StudentQuestion own = (StudentQuestion) asker.read();
      StudentQuestion seen = (StudentQuestion) other.read();
      assertTrue(own.isOwnQuestion());
      assertFalse(seen.isOwnQuestion());
      assertEquals("When is the exam?", seen.getText());
      waitFor("the count in the status bar", () -> label(frame, "1 student question") != null);

      // A rating of 4 from the other client is forwarded to the asker and also back to the rater.
      other.send(new StudentQuestionRating(seen.getId(), 4));
      assertEquals(4, ((StudentQuestionRating) asker.read()).getRating());
      assertEquals(seen.getId(), ((StudentQuestionRating) other.read()).getQuestionId());
      waitFor("the rating on the server",
          () -> "4.0".equals(frame.getSession().getStudentQuestionModel().getValueAt(0, 2)));
    }

    // The count popup's link underline comes and goes with the mouse.
    JLabel count = find(new QuestionCountPopup(null, "1 student question").getContentPane(), JLabel.class, l -> true);
    for (MouseListener l : count.getMouseListeners()) {
      // Entering wraps the current text in HTML underline tags.
      l.mouseEntered(new MouseEvent(count, MouseEvent.MOUSE_ENTERED, 0, 0, 0, 0, 0, false));
    }
    assertEquals("<html><u>1 student question</u></html>", count.getText());
    // The text changes while the mouse is over the label, so leaving must show this new text
    // rather than the text from before entering.
    count.setText("2 student questions");             // a new count while the mouse is over it
    for (MouseListener l : count.getMouseListeners()) {
      l.mouseExited(new MouseEvent(count, MouseEvent.MOUSE_EXITED, 0, 0, 0, 0, 0, false));
    }
    assertEquals("2 student questions", count.getText());
  }

  @Test
  public void presentationViewShowsTheQuestionAndZooms() throws Exception {
    int row = send(sampleQuestions()[5], false, 0);
    onEventThread(() -> frame.showPresentationFrame());
    waitFor("the presentation", () -> frame(PresentationFrame.class) != null);
    PresentationFrame presentation = frame(PresentationFrame.class);
    // The last sample is the true/false question; its row is shown in the presentation window.
    onEventThread(() -> presentation.displayQuestionAt(row));
    JLabel title = find(presentation, JLabel.class, l -> "Question:".equals(l.getText()));
    assertNotNull(title);
    javax.swing.JRadioButton answer = find(presentation, javax.swing.JRadioButton.class, r -> "True".equals(r.getText()));
    // The presentation shows the solution, so the correct True option is selected.
    assertTrue("the solution is shown", answer.isSelected());
    Font before = answer.getFont();
    onEventThread(() -> button(presentation, "+").doClick());
    assertTrue(answer.getFont().getSize2D() > before.getSize2D());
    onEventThread(() -> button(presentation, "-").doClick());
    // One zoom step up and one down gives back the starting font size, within half a point.
    assertEquals(before.getSize2D(), answer.getFont().getSize2D(), 0.5);
  }
}
