/*
 * Connects the OS X application menu's About, Preferences and Quit entries to the server frame's
 * own menu items by clicking those items programmatically. ServerMainFrame.instance is read once
 * at construction, so the frame must exist first; if it is null the error is printed and no
 * handlers are registered, though the Preferences entry has already been enabled.
 */
package galrivio.gui.server;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

/**
 * Set up OS X application menu support.
 */
public class OSXMenus {


  public OSXMenus() {

    Application macApp = new Application();

    macApp.setEnabledPreferencesMenu(true);

    final ServerMainFrame instance = ServerMainFrame.instance;

    if (instance == null) {
      System.err.println("Class OSXMenus must not be loaded before ServerMainFrame.instance is set.");
      (new Throwable()).printStackTrace();

      return;
    }

    macApp.addApplicationListener(new ApplicationAdapter() {
      public void handleAbout(ApplicationEvent e) {
        // About and Preferences are marked handled, so the system takes no further action for
        // them.
        instance.getServerMenuBar().aboutMenuItem.doClick();
        e.setHandled(true);
      }

      public void handlePreferences(ApplicationEvent e) {
        instance.getServerMenuBar().preferencesMenuItem.doClick();
        e.setHandled(true);
      }

      public void handleQuit(ApplicationEvent e) {

        // The quit menu item decides about exiting; the system quit is not confirmed
        instance.getServerMenuBar().quitMenuItem.doClick();
        e.setHandled(false);
      }
    });
  }
}
