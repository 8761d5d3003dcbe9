/*
 * Shows a fixed notice, placed relative to the given component, saying a message could not be sent
 * because there is no server connection.
 */
package galrivio.gui.client;

import java.awt.Component;

import javax.swing.JOptionPane;

public class NoConnectionDialog {
    
    private NoConnectionDialog() {
    }
    
    public static void show(Component component) {
        JOptionPane.showMessageDialog(component,
          "<html><b>Cannot send message to server.</b><br><br>" +
          "You are not connected to the server. A connection<br>" +
          "must be established before you can proceed.</html>","",
          JOptionPane.INFORMATION_MESSAGE);
    }
    
}
