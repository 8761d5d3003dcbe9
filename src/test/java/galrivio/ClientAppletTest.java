/*
 * Runs the applet as a page would: a stub host gives it a "server" parameter, its start button
 * opens the client window, and that window connects to a socket the test listens on at port 1981.
 * A second applet must refuse to start while the first client is running. Destroying the first
 * page must then close the client window, clear the shared ClientMainFrame.instance and end the
 * connection.
 */
package galrivio;

import static galrivio.TestUtil.*;
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.ServerSocket;
import java.net.URL;

import javax.swing.SwingUtilities;

import org.junit.Test;

import galrivio.TestUtil.Peer;
import galrivio.gui.client.ClientMainFrame;

public class ClientAppletTest {

  /** What the applet host hands the applet: its page's parameters and where it came from. */
  static ClientApplet applet(String server) {
    ClientApplet applet = new ClientApplet();
    // The stub answers only the "server" parameter and gives null for any other name; the document
    // base is the same URL as the code base.
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return getCodeBase(); }
      public URL getCodeBase() {
        try {
          return new URL("http://localhost:8000/");
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
      }
      public String getParameter(String name) { return "server".equals(name) ? server : null; }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) {}
    });
    // init comes after setStub because the applet reads its parameters through the stub.
    applet.init();
    return applet;
  }

  @Test
  public void startOpensOneClientForThePagesServerAndDestroyClosesIt() throws Exception {
    // The listener is bound before the page starts so that the client's Connect reaches it;
    // try-with-resources closes it when the test ends.
    try (ServerSocket server = new ServerSocket(1981)) {
      ClientApplet page = applet("localhost");
      SwingUtilities.invokeAndWait(() -> page.startButton.doClick());
      assertFalse(page.startButton.isEnabled());
      waitFor("the client window", () -> frame(ClientMainFrame.class) != null);
      ClientMainFrame client = frame(ClientMainFrame.class);
      // The click is queued rather than awaited, so that this thread is free to accept the
      // connection on the next line.
      SwingUtilities.invokeLater(() -> button(client, "Connect").doClick());
      try (Peer peer = new Peer(server.accept())) {
        waitFor("the connection", () -> label(client, "Connected to server.") != null);

        ClientApplet second = applet(null);
        // The second applet is given no server; its click is queued so that the test can wait for
        // the message it raises and then close it.
        SwingUtilities.invokeLater(() -> second.startButton.doClick());
        waitFor("the message", () -> dialogWith("already running") != null);
        dialogWith("already running").dispose();

        SwingUtilities.invokeAndWait(() -> page.destroy());
        assertFalse(client.isDisplayable());
        assertNull(ClientMainFrame.instance);
        // A read returning -1 means the stream has ended, so the client has closed its side of the
        // connection.
        assertEquals(-1, peer.socket.getInputStream().read());
      }
    }
  }
}
