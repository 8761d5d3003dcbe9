package galrivio;

import galrivio.gui.client.ClientMainFrame;

/**
 * This is the GalriVio Client (user interface) entry point.
 * This class starts a network client.
 */
public class StartClientGUI {
	public static void main(String[] args) {
		// Sets the application name shown in the macOS application menu; it must be set before any
		// AWT window is created.
		System.setProperty("com.apple.mrj.application.apple.menu.about.name", "GalriVio Client");
		// False marks the standalone (non-applet) mode, in contrast to the applet's true.
		ClientMainFrame frame = new ClientMainFrame(false);
		frame.pack();
		frame.show();
	}
}
