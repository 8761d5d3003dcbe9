/*
 * Starts the client through its main method and checks the first window it shows: Connect enabled,
 * Disconnect disabled, a Student Questions button, and the status "Not connected.".
 */
package galrivio;

import static galrivio.TestUtil.*;
import static org.junit.Assert.*;

import org.junit.Test;

import galrivio.gui.client.ClientMainFrame;

public class ClientStartTest {

  @Test
  public void clientWindowShowsButtonsAndStatus() throws Exception {
    StartClientGUI.main(new String[0]);

    waitFor("the client window", () -> frame(ClientMainFrame.class) != null);
    ClientMainFrame frame = frame(ClientMainFrame.class);
    assertTrue(button(frame, "Connect").isEnabled());
    assertFalse(button(frame, "Disconnect").isEnabled());
    assertNotNull(button(frame, "Student Questions"));
    waitFor("the status line", () -> label(frame, "Not connected.") != null);
  }
}
