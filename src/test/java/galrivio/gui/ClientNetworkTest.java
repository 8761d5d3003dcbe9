/*
 * Starts one client window for the whole class; each test listens on port 1981 itself, clicks
 * Connect and talks to the client through a Peer. The tests cover answering a question the server
 * sends, expiry of a question, a disconnect from the server, objects of other classes from the
 * server, having no server, and student questions that are asked, listed and rated. Because the
 * window is shared, tests first wait until ClientCommunicator.getInstance() is null, which marks
 * the previous test's connection as gone.
 */
package galrivio.gui;

import static galrivio.TestUtil.*;
import static org.junit.Assert.*;

import java.net.ServerSocket;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import galrivio.StartClientGUI;
import galrivio.TestUtil.Peer;
import galrivio.gui.client.AnswerQuestionDialog;
import galrivio.gui.client.AskQuestionDialog;
import galrivio.gui.client.ClientMainFrame;
import galrivio.gui.client.ClientStudentQuestionsDialog;
import galrivio.model.ClientStudentQuestionTableModel;
import galrivio.model.StudentQuestion;
import galrivio.model.StudentQuestionRating;
import galrivio.net.ClientCommunicator;
import galrivio.net.message.DisconnectMessage;
import galrivio.net.message.QuestionMessage;
import galrivio.net.message.StopQuestionMessage;
import galrivio.qtypes.mcq.MCQAnswer;
import galrivio.qtypes.mcq.MCQQuestion;

/** The client program against a plain protocol peer in the server's place. */
public class ClientNetworkTest {
  static ClientMainFrame frame;

  @BeforeClass
  public static void startClient() throws Exception {
    StartClientGUI.main(new String[0]);
    waitFor("the client window", () -> frame(ClientMainFrame.class) != null);
    frame = frame(ClientMainFrame.class);
  }

  static String status() {
    // Takes the first label whose text contains "onnected", which matches both the "Connected…"
    // and the "Not connected…" status texts.
    return find(frame, JLabel.class, l -> l.getText() != null && l.getText().contains("onnected")).getText();
  }

  static Peer connect(ServerSocket server) throws Exception {
    // Queued, not awaited, so that this thread can accept the connection the click opens; the
    // status is polled after that.
    SwingUtilities.invokeLater(() -> button(frame, "Connect").doClick());
    Peer server2client = new Peer(server.accept());
    waitFor("the connection", () -> "Connected to server.".equals(status()));
    return server2client;
  }

  static MCQQuestion question(int id) {
    MCQQuestion q = new MCQQuestion();
    q.setQuestionText("Which are prime?");
    q.setAnswer(0, "2");
    q.setAnswer(1, "4");
    q.setId(id);
    // The client is given the copy made by cloneWithoutSolution. The id is set before cloning, and
    // the answer checked below carries that id.
    return (MCQQuestion) q.cloneWithoutSolution();
  }

  static AnswerQuestionDialog answerDialog() throws Exception {
    waitFor("the answer dialog", () -> showingWindow(AnswerQuestionDialog.class) != null);
    return showingWindow(AnswerQuestionDialog.class);
  }

  @Test
  public void receivedQuestionIsAnsweredUntilItExpires() throws Exception {
    try (ServerSocket server = new ServerSocket(1981); Peer peer = connect(server)) {
      peer.send(new QuestionMessage(question(3), 0, 0));
      AnswerQuestionDialog dialog = answerDialog();
      // Each option button is labelled with its number and its answer text, so "1) 2" is the first
      // answer; selecting it gives the selection {true, false}.
      find(dialog, JToggleButton.class, b -> "1) 2".equals(b.getText())).setSelected(true);
      SwingUtilities.invokeAndWait(() -> button(dialog, "Send").doClick());
      MCQAnswer answer = (MCQAnswer) peer.read();
      assertEquals(3, answer.getQuestionId());
      // The selection has two entries because question(id) sets two answers.
      assertArrayEquals(new boolean[] {true, false}, answer.getSelection());
      assertFalse(dialog.isShowing());

      peer.send(new QuestionMessage(question(4), 0, 0));
      AnswerQuestionDialog second = answerDialog();
      // The stop names id 4, the question whose dialog is open; the dialog must then show the
      // expiry text and disable Send.
      peer.send(new StopQuestionMessage(4));
      waitFor("the expiry", () -> label(second, "<html><b>The question has expired.</b></html>") != null);
      assertFalse(button(second, "Send").isEnabled());
      second.dispose();

      peer.send(new DisconnectMessage("Only one connection allowed"));
      // The reason from the message follows "Not connected - " in the status, with a full stop
      // added.
      waitFor("the reason", () -> "Not connected - Only one connection allowed.".equals(status()));
    }
  }

  @Test
  public void objectsOfOtherClassesFromTheServerAreNotRead() throws Exception {
    waitFor("no connection", () -> ClientCommunicator.getInstance() == null);
    try (ServerSocket server = new ServerSocket(1981); Peer peer = connect(server)) {
      try {
        // The client drops the connection when it receives this object, so the write itself may
        // fail with a SocketException; that is ignored because only the disconnect is checked.
        peer.send(new java.util.ArrayList<String>());
      } catch (java.net.SocketException refusedWhileWriting) {
      }
      waitFor("the disconnect", () -> ClientCommunicator.getInstance() == null);
    }
  }

  @Test
  public void withoutServerTheStatusAndTheNoticeTellIt() throws Exception {
    waitFor("no connection", () -> ClientCommunicator.getInstance() == null);
    // No socket listens on port 1981 in this test, so the connect fails and the status reports the
    // refusal.
    SwingUtilities.invokeAndWait(() -> button(frame, "Connect").doClick());
    waitFor("the error", () -> status().startsWith("Not connected - Connection refused"));

    // Calling questionReceived directly opens the answer dialog just as a received question would;
    // Send then has no connection and raises the notice.
    frame.questionReceived(question(5));
    AnswerQuestionDialog dialog = answerDialog();
    SwingUtilities.invokeLater(() -> button(dialog, "Send").doClick());
    waitFor("the notice", () -> dialogWith("Cannot send message to server.") != null);
    dialogWith("Cannot send message to server.").dispose();
    dialog.dispose();
  }

  @Test
  public void studentQuestionsAreAskedListedAndRated() throws Exception {
    ClientStudentQuestionsDialog list = null;
    // Searches every window, shown or not, and keeps the last student questions dialog it finds.
    for (java.awt.Window w : java.awt.Window.getWindows()) {
      if (w instanceof ClientStudentQuestionsDialog) list = (ClientStudentQuestionsDialog) w;
    }
    JTable table = list.questionTable;
    ClientStudentQuestionTableModel model = (ClientStudentQuestionTableModel) list.tableModel;
    waitFor("no connection", () -> ClientCommunicator.getInstance() == null);
    // Without a connection, askQuestion returns false.
    assertFalse(model.askQuestion("Offline?"));

    try (ServerSocket server = new ServerSocket(1981); Peer peer = connect(server)) {
      assertTrue(model.askQuestion("Why?"));
      // The peer gives the asked question id 0 and marks it as the student's own before sending it
      // back, then adds a second question, with id 1, from someone else.
      StudentQuestion asked = (StudentQuestion) peer.read();
      assertEquals("Why?", asked.getText());
      asked.setId(0);
      asked.setOwnQuestion(true);
      peer.send(asked);
      StudentQuestion other = new StudentQuestion("How?");
      other.setId(1);
      peer.send(other);
      waitFor("both questions", () -> model.getRowCount() == 2);
      assertTrue(model.isOwnQuestion(0));
      // A student cannot rate their own question, but can rate another student's question until it
      // has been rated.
      assertFalse(model.canBeRated(0));
      assertTrue(model.canBeRated(1));
      ClientStudentQuestionsDialog shown = list;
      waitFor("the list", () -> shown.isShowing());

      SwingUtilities.invokeAndWait(() -> {
        // Row 1 is the question with id 1, so the rating that is sent names question 1 and the row
        // can no longer be rated.
        table.setRowSelectionInterval(1, 1);
        button(shown, "Rate").doClick();
      });
      StudentQuestionRating rating = (StudentQuestionRating) peer.read();
      assertEquals(1, rating.getQuestionId());
      assertFalse(model.canBeRated(1));
      // The server's rating of 5 for question 1 appears in row 1, column 2, which the model
      // returns as the text "5.0".
      peer.send(new StudentQuestionRating(1, 5));
      waitFor("the rating", () -> "5.0".equals(model.getValueAt(1, 2)));

      SwingUtilities.invokeAndWait(() -> button(shown, "Ask Question...").doClick());
      waitFor("the ask dialog", () -> showingWindow(AskQuestionDialog.class) != null);
      JTextArea text = find(showingWindow(AskQuestionDialog.class), JTextArea.class, a -> true);
      // new char[250] is all '\0'; replacing those gives 250 'x' characters, of which the text
      // area keeps 200.
      SwingUtilities.invokeAndWait(() -> text.setText(new String(new char[250]).replace('\0', 'x')));
      assertEquals(200, text.getText().length());
    }
  }
}
