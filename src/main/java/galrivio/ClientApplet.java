/*
 * Shows one start button on the applet page. Clicking it opens the client main window unless a
 * client window already exists. The window connects to the host given by the applet's server
 * parameter, or to the host the applet was loaded from. Destroying the applet asks that window to
 * close.
 */
package galrivio;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import galrivio.gui.DialogFactory;
import galrivio.gui.client.ClientMainFrame;

/**
 * This is the GalriVio Client (user interface) entry point.
 * This class has to be loaded into the application browser.
 */
public class ClientApplet extends JApplet {
	ClientMainFrame mainFrame;
	JButton startButton = new JButton();


	public void init() {
		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());
		contentPane.setBackground(Color.white);
		startButton.setBackground(Color.white);
		startButton.setText("Start ETH Lecture Communicator");
		startButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button is disabled on the first click and is not re-enabled here, so one
				// applet load starts at most one frame, even when the error branch runs.
				startButton.setEnabled(false);
				String host = getParameter("server");
				if (host == null || host.length() == 0) {
					host = getCodeBase().getHost();
				}
				if (ClientMainFrame.instance != null) {
					DialogFactory.showClientErrorMessage(null,
						"ETH Lecture Communicator Client is already running.",
						"Close the existing client window before starting a new instance.");
				} else {
					mainFrame = new ClientMainFrame(host, true);
					// Packing and showing are queued on the Swing event thread instead of running
					// inside the listener.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							mainFrame.pack();
							mainFrame.show();
						}
					});
				}
			}
		});
		contentPane.add(startButton,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}


	public void destroy() {
		if (mainFrame != null && ClientMainFrame.instance != null) {
			// Sending WINDOW_CLOSING lets the frame's own window listeners handle the close, as if
			// the user had closed it.
			mainFrame.dispatchEvent(new WindowEvent(mainFrame, WindowEvent.WINDOW_CLOSING));
		}
		mainFrame = null;
	}
}
