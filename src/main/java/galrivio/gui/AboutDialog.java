package galrivio.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * AboutDialog shows some generic information about the program.
 */
public class AboutDialog extends JDialog {
	JPanel centerPanel = new JPanel();
	JLabel licenseLabel = new JLabel();
	JLabel copyrightLabel = new JLabel();
	JLabel authorsLabel = new JLabel();
	JLabel versionLabel = new JLabel();
	JLabel linkLabel = new JLabel();


	/**
	 * The parent frame owns the modal dialog, and the title is left empty. If building the labels
	 * fails, the error is printed and the dialog is still packed, possibly with fewer parts.
	 */
	public AboutDialog(JFrame parent) {
		super(parent, "", true);
		try {
			initComponents();
		} catch(Exception e) {
			e.printStackTrace();
		}
		pack();
	}


	private void initComponents() throws Exception {
		centerPanel.setLayout(new GridBagLayout());
		versionLabel.setText("<html><b>ETH Lecture Communicator 0.7</b></html>");
		linkLabel.setText("<html><a href=\"http://project.example\">http://project.example</a></html>");
		copyrightLabel.setText("<html>Copyright &copy;2003-2004 Alex Example</html>");
		authorsLabel.setText("<html><b>Author</b><br>Alex Example &lt;alex.example/at/mail.example&gt;<br><br><b>Contributors</b><br>Jamie Sample &lt;jsample/at/mail.example&gt;<br>Robin Placeholder &lt;rplace/at/mail.example&gt;</html>");

		Font normalFont = copyrightLabel.getFont();
		// The license text uses 80 percent of the default label font size, so 12 pt gives 9.6 pt,
		// which keeps the long notice compact.
		Font smallFont = normalFont.deriveFont(0.80f * normalFont.getSize());
		licenseLabel.setFont(smallFont);
		licenseLabel.setText("<html>" +
				"This program is free software; you can redistribute it and/or modify<br>" +
				"it under the terms of the GNU General Public License as published by<br>" +
				"the Free Software Foundation; either version 2 of the License, or<br>" +
				"(at your option) any later version.<br><br>" +

				"This program is distributed in the hope that it will be useful,<br>" +
				"but WITHOUT ANY WARRANTY; without even the implied warranty of<br>" +
				"MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the<br>" +
				"GNU General Public License for more details.<br><br>" +

				"You should have received a copy of the GNU General Public License<br>" +
				"along with this program; if not, write to the Free Software<br>" +
				"Foundation, Inc., 675 Mass Ave, Cambridge, MA 02139, USA." +
			"</html>");

		// Each label gets its own row, 0 to 4, in a single column. Insets give a 20 pixel side
		// margin; the version row also gets 20 above and the license row 20 below.
		centerPanel.add(versionLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 20, 6, 20), 0, 0));
		centerPanel.add(copyrightLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 20, 12, 20), 0, 0));
		centerPanel.add(linkLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 20, 12, 20), 0, 0));
		centerPanel.add(authorsLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 12, 20), 0, 0));
		centerPanel.add(licenseLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 20, 20, 20), 0, 0));

		// The panel fills the center of a BorderLayout, so the packed dialog takes the column's
		// preferred size.
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		// Closing the dialog releases its window resources instead of only hiding it.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}
}
