/*
 * Routes the macOS application menu's About and Quit to the main frame's menu items by clicking
 * them from code. It must be created after ClientMainFrame.instance is set; otherwise it prints a
 * stack trace and registers nothing.
 */
package galrivio.gui.client;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

public class OSXMenus {
	public OSXMenus() {
        final Application application = new Application();
        application.setEnabledPreferencesMenu(false);

        final ClientMainFrame instance = ClientMainFrame.instance; 
        if (instance == null) {
            System.err.println("Class OSXMenus must not be loaded before ClientMainFrame.instance is set.");
            new Throwable().printStackTrace();
            return;
        }
        
		application.addApplicationListener(new ApplicationAdapter() {
			public void handleAbout(final ApplicationEvent ae) {
				instance.aboutMenuItem.doClick();
				ae.setHandled(true);
			}
			public void handleQuit(final ApplicationEvent ae) {
				instance.quitMenuItem.doClick();
				// Left unhandled, so the system does not quit on its own; the click's
				// window-closing path does the exit or dispose.
				ae.setHandled(false);
			}
	    });
	}
}
