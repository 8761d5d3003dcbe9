/*
 * Starts the server program with session restoring off, checks its two tabs and the client count,
 * and opens one socket to port 1981. It then sends a question so that the session holds unsaved
 * data, turns off backup on exit and closes the window. The quit question that appears is disposed
 * without an answer, and the frame must still be showing.
 */
package galrivio;

import static galrivio.TestUtil.*;
import static org.junit.Assert.*;

import java.net.Socket;

import java.awt.event.WindowEvent;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import galrivio.gui.server.ServerMainFrame;
import galrivio.model.ServerPreferences;

public class ServerStartTest {

  @Test
  public void serverWindowShowsTabsAndClientCountAndListens() throws Exception {
    // This is set before main so that startup does not restore a saved session into the window
    // under test.
    ServerPreferences.setProperty(ServerPreferences.SESSION_RESTORE_ON_STARTUP_PROPERTY, false);
    StartServerGUI.main(new String[0]);

    waitFor("the server window", () -> frame(ServerMainFrame.class) != null);
    ServerMainFrame frame = frame(ServerMainFrame.class);
    JTabbedPane tabs = find(frame, JTabbedPane.class, t -> true);
    assertEquals("Use", tabs.getTitleAt(0));
    assertEquals("Edit", tabs.getTitleAt(1));
    waitFor("the client count", () -> label(frame, "0 clients connected") != null);
    new Socket("localhost", 1981).close();

    // Closing the question about unsaved session data cancels quitting, as "Cancel" does.
    ServerPreferences.setProperty(ServerPreferences.SESSION_BACKUP_ON_EXIT_PROPERTY, false);
    SwingUtilities.invokeAndWait(() -> frame.getSession().getSentTableModel().sendQuestion(sampleQuestions()[5], false, 0, 0));
    // Queued, so that this thread can wait for the quit question and dispose it.
    SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    waitFor("the quit question", () -> dialogWith("unsaved session data") != null);
    dialogWith("unsaved session data").dispose();
    // Lets the close handling that follows the disposed question finish before the frame is
    // checked.
    flushEvents();
    assertTrue(frame.isShowing());
  }
}
