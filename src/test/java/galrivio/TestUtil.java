/*
 * Helpers shared by the GUI tests: polling with a timeout, a depth-first search of a component
 * tree by type and predicate, lookup of showing windows and dialogs, one sample question of each
 * type, a ClientRecord made from a real loopback socket, and Peer, which exchanges serialized
 * objects over a socket. Much of what the tests look for appears later on the event thread, so
 * they poll for it through waitFor instead of checking it once.
 */
package galrivio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import galrivio.model.ClientRecord;
import galrivio.qtypes.Question;
import galrivio.qtypes.freetext.FreeTextQuestion;
import galrivio.qtypes.lickert.LickertQuestion;
import galrivio.qtypes.matching.MatchingQuestion;
import galrivio.qtypes.mcq.MCQQuestion;
import galrivio.qtypes.rating.RatingQuestion;
import galrivio.qtypes.truefalse.TrueFalseQuestion;

/** Waiting, component lookup and a plain protocol peer for the tests. */
public final class TestUtil {
  private TestUtil() {}

  /**
   * Checks the condition every 50 ms until it holds, and throws once 10 seconds have passed; the
   * error names what was being waited for.
   */
  public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
      Thread.sleep(50);
    }
  }

  /** Lets the event thread run what was queued so far. */
  public static void flushEvents() throws Exception {
    // The event queue runs tasks in order, so this empty task runs only after everything queued
    // before it; when it returns, those events have been handled.
    SwingUtilities.invokeAndWait(() -> {});
  }

  @SuppressWarnings("unchecked")
  public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
    // Depth-first in component order: each child is tested, then its own subtree is searched,
    // before the next sibling. The first match is returned, or null if there is none.
    for (Component c : root.getComponents()) {
      if (type.isInstance(c) && test.test((T) c)) return (T) c;
      if (c instanceof Container) {
        T found = find((Container) c, type, test);
        if (found != null) return found;
      }
    }
    return null;
  }

  public static AbstractButton button(Container root, String text) {
    return find(root, AbstractButton.class, b -> text.equals(b.getText()));
  }

  public static JLabel label(Container root, String text) {
    return find(root, JLabel.class, l -> text.equals(l.getText()));
  }

  @SuppressWarnings("unchecked")
  public static <T extends Window> T showingWindow(Class<T> type) {
    for (Window w : Window.getWindows()) {
      // Window.getWindows also lists windows that are hidden or disposed, so only windows that are
      // showing count.
      if (type.isInstance(w) && w.isShowing()) return (T) w;
    }
    return null;
  }

  /** The showing dialog that holds a label with the given text, or null. */
  public static javax.swing.JDialog dialogWith(String text) {
    for (Window w : Window.getWindows()) {
      // String.valueOf turns a label without text into "null" instead of throwing. Unlike label(),
      // the text only has to contain the given words.
      if (w instanceof javax.swing.JDialog && w.isShowing()
          && find((Container) w, JLabel.class, l -> String.valueOf(l.getText()).contains(text)) != null) {
        return (javax.swing.JDialog) w;
      }
    }
    return null;
  }

  public static <T extends Frame> T frame(Class<T> type) {
    return showingWindow(type);
  }

  /** One filled question of each type, in the order mcq, lickert, rating, matching, freetext, truefalse. */
  public static Question[] sampleQuestions() {
    // Only three answers are set; the mask marks the first and third, "2" and "7", as correct.
    MCQQuestion mcq = new MCQQuestion();
    mcq.setName("Primes");
    mcq.setQuestionText("Which are prime?");
    mcq.setAnswer(0, "2");
    mcq.setAnswer(1, "4");
    mcq.setAnswer(2, "7");
    mcq.setCorrectMask(new boolean[] {true, false, true, false, false});
    LickertQuestion lickert = new LickertQuestion();
    lickert.setName("Pace");
    lickert.setQuestionText("How fast was the lecture?");
    lickert.setToValue(5);
    RatingQuestion rating = new RatingQuestion();
    rating.setName("Topics");
    rating.setCommentText("Rate the topics.");
    rating.setItemText(0, "Sorting");
    rating.setItemText(1, "Graphs");
    MatchingQuestion matching = new MatchingQuestion();
    matching.setName("Capitals");
    matching.setCommentText("Match them.");
    // Each pair is written on the same row index on both sides, so row i on the left belongs with
    // row i on the right.
    String[][] pairs = {{"France", "Paris"}, {"Italy", "Rome"}, {"Spain", "Madrid"}};
    for (int i = 0; i < pairs.length; i++) {
      matching.setItemText(i, MatchingQuestion.LEFT, pairs[i][0]);
      matching.setItemText(i, MatchingQuestion.RIGHT, pairs[i][1]);
    }
    FreeTextQuestion freeText = new FreeTextQuestion();
    freeText.setName("Algorithm");
    freeText.setQuestionText("Name a sorting algorithm.");
    freeText.setMaxAnswerChars(10);
    TrueFalseQuestion trueFalse = new TrueFalseQuestion();
    trueFalse.setName("Earth");
    trueFalse.setQuestionText("The earth is round.");
    trueFalse.setCorrectMask(new boolean[] {true, false});
    // Tests pick questions by index; for example, index 5 is the true/false question and index 3
    // the matching one.
    return new Question[] {mcq, lickert, rating, matching, freeText, trueFalse};
  }

  /** A client record made from a real loopback connection, as the server makes them. */
  public static ClientRecord clientRecord() throws Exception {
    // Port 0 lets the system choose a free port. Binding to loopback only with a backlog of 1 is
    // enough for the one client socket, and accept returns the server side that the record is
    // built from. The try closes all three sockets after the record is made.
    try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
        Socket accepted = server.accept()) {
      return new ClientRecord(accepted);
    }
  }

  /** Talks the client's side of the protocol on a socket. */
  public static class Peer implements AutoCloseable {
    public final Socket socket;
    private final ObjectOutputStream out;
    private final ObjectInputStream in;

    public Peer(Socket socket) throws Exception {
      this.socket = socket;
      // The 10-second read timeout makes a read on which nothing arrives fail instead of hanging
      // the test.
      socket.setSoTimeout(10000);
      out = new ObjectOutputStream(socket.getOutputStream());
      // The output stream is created and flushed before the input stream. ObjectInputStream's
      // constructor blocks until it has read the other side's stream header, so if both ends
      // opened their input first, neither would ever write a header.
      out.flush();
      in = new ObjectInputStream(socket.getInputStream());
    }

    /** Connects to the server on this machine. */
    public static Peer connect() throws Exception {
      // Port 1981 is the port the tests' server sockets listen on.
      return new Peer(new Socket("localhost", 1981));
    }

    public void send(Object message) throws Exception {
      out.writeObject(message);
      out.flush();
    }

    public Object read() throws Exception {
      return in.readObject();
    }

    public void close() throws Exception {
      socket.close();
    }
  }
}
