package galrivio.gui.server;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import galrivio.model.ServerPreferences;

/**
 * Frame listing the server preferences. It loads the current values from ServerPreferences each
 * time it is shown, and writes them back only when OK is pressed.
 */
public class PreferencesDialog extends JFrame {

	private JCheckBox multiConnectionCheckBox = new JCheckBox();
	private JCheckBox loadFieldsCheckBox = new JCheckBox();
	private JCheckBox studentQstPopupBox = new JCheckBox();
	/**
	 * The spinner holds the backup interval in minutes, from 0 to 30. A value of 0 means
	 * auto-backup is off, so the spinner and backupIntervalCheckBox must stay in step.
	 */
	private JSpinner backupIntervalSpinner =
		new JSpinner(new SpinnerNumberModel(0, 0, 30, 1 /*value, min, max, step*/));
	private JCheckBox backupIntervalCheckBox = new JCheckBox();
	private JTextField backupDirField = new JTextField();
	private JButton backupDirButton = new JButton();
	/**
	 * The chooser is built while backupDirField is still empty. Its start directory is set from
	 * the field each time the Choose button is pressed.
	 */
	private JFileChooser backupDirChooser = new JFileChooser(backupDirField.getText());
	private JCheckBox sessionBackupOnExitCheckBox = new JCheckBox();
	private JCheckBox sessionRestoreOnStartupCheckBox = new JCheckBox();

	/**
	 * Layout errors during construction are only printed, so the frame can still be created,
	 * possibly incomplete.
	 */
	public PreferencesDialog() {
		super();
		try {
			initComponents();
			pack();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initComponents() {
		setTitle("Preferences");
		JPanel contentPane = new JPanel(new GridBagLayout());
		setContentPane(contentPane);
		setResizable(false);
		contentPane.setBorder(BorderFactory.createEmptyBorder(10, 20, 14, 20));

		// Every row goes in column 0, and RELATIVE puts each added component on the next row. Rows
		// are indented 20 pixels on the left so that they sit under the section headings.
		GridBagConstraints gbc =
			new GridBagConstraints(
				0,
				GridBagConstraints.RELATIVE,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				new Insets(6, 20, 6, 0),
				0,
				0);
		// Headings use a copy with horizontal fill and no left indent, so the separator line spans
		// the full width. Changing gbcAux later therefore does not affect gbc.
		GridBagConstraints gbcAux = (GridBagConstraints) gbc.clone();
		gbcAux.fill = GridBagConstraints.HORIZONTAL;
		gbcAux.insets = new Insets(12, 0, 6, 0);

		//////////////////// Client connection preferences //////////
		multiConnectionCheckBox.setText(
			"<html>Allow multiple connections from the same IP address.</html>");
		// Text is aligned to the top so that the multi-line HTML labels line up with the box.
		multiConnectionCheckBox.setVerticalTextPosition(SwingConstants.TOP);

		loadFieldsCheckBox.setText(
			"<html>Show the artificial network load text fields"
				+ "<br>in the main window.</html>");
		loadFieldsCheckBox.setVerticalTextPosition(SwingConstants.TOP);

		//////////////////// User interface preferences //////////
		studentQstPopupBox.setText(
			"<html>Show popup indicating the number of student"
				+ "<br>questions whenever a question is received.</html>");
		studentQstPopupBox.setVerticalTextPosition(SwingConstants.TOP);

		//////////////////// Automatic session backup //////////
		backupIntervalCheckBox.setText(
			"Auto-backup sent questions and student questions.");
		// Ticking the box gives a nonzero interval of 2 minutes. Unticking it stores 0, which
		// updateServerPreferences then saves as "backup disabled".
		backupIntervalCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Enable/disable the backup interval spinner accordingly.
				if (backupIntervalCheckBox.isSelected() == true) {
					// When the backup is selected, then set the default value
					// (not 0 :)), and enable the backup interval spinner.
					backupIntervalSpinner.setValue(new Integer(2));
					backupIntervalSpinner.setEnabled(true);
				}
				else {
					// Disable the backup interval spinner, and set the value
					// 0 as an invalid value to indicate that the backup is disabled.
					backupIntervalSpinner.setEnabled(false);
					backupIntervalSpinner.setValue(new Integer(0));
				}
			}
		});

		JLabel backupLabel = new JLabel("Backup interval:");
		// Caps the spinner at its preferred size so the horizontal Box does not stretch it across
		// the row.
		backupIntervalSpinner.setMaximumSize(backupIntervalSpinner.getPreferredSize());
		JLabel minutesLabel = new JLabel("minutes");
		Box backupIntervalBox = Box.createHorizontalBox();
		backupIntervalBox.add(backupLabel);
		backupIntervalBox.add(Box.createHorizontalStrut(4));
		backupIntervalBox.add(backupIntervalSpinner);
		backupIntervalBox.add(Box.createHorizontalStrut(2));
		backupIntervalBox.add(minutesLabel);
		backupIntervalBox.add(Box.createHorizontalGlue());

		Box backupDirBox = Box.createHorizontalBox();
		JLabel backupDirLabel = new JLabel("Backup directory:");
		backupDirBox.add(backupDirLabel);
		backupDirBox.add(Box.createHorizontalStrut(4));
		// The directory can only be set through the chooser, so the field always holds a path that
		// the chooser returned or that was loaded from the preferences.
		backupDirField.setEditable(false); // user cannot edit directly
		backupDirField.setColumns(25);
		backupDirBox.add(backupDirField);
		backupDirButton.setText("Choose");
		backupDirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		backupDirChooser.setDialogTitle("Choose Session Backup Folder");
		backupDirChooser.setApproveButtonText("Choose Folder");
		backupDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Set current directory of backup dir choose in the backup dir field
				backupDirChooser.setCurrentDirectory(new File(backupDirField.getText()));
				// show the dialog and process the response
				int result =
					backupDirChooser.showOpenDialog(PreferencesDialog.this);

				// A cancelled or failed chooser leaves the field unchanged.
				if (result == JFileChooser.APPROVE_OPTION) {
					// Update the backup directory field
					backupDirField.setText(
						backupDirChooser.getSelectedFile().toString());
					// Moves the caret towards the end so that a long path shows its last part in
					// the 25-column field.
					backupDirField.setCaretPosition(
						backupDirField.getText().length() - 1);
				}
			}
		});
		backupDirBox.add(backupDirButton);

		sessionBackupOnExitCheckBox.setText(
			"Backup session on application exit.");

		sessionRestoreOnStartupCheckBox.setText(
			"Restore latest session on application startup.");
	
		// Component placement
		contentPane.add(createLabeledSeparator("Client connections"), gbcAux);
		contentPane.add(multiConnectionCheckBox, gbc);
		contentPane.add(loadFieldsCheckBox, gbc);

		contentPane.add(createLabeledSeparator("User interface"), gbcAux);
		contentPane.add(studentQstPopupBox, gbc);

		contentPane.add(
			createLabeledSeparator("Automatic session backup"), gbcAux);
		contentPane.add(backupIntervalCheckBox, gbc);
		contentPane.add(backupIntervalBox, gbc);
		contentPane.add(backupDirBox, gbc);
		contentPane.add(sessionBackupOnExitCheckBox, gbc);
		contentPane.add(sessionRestoreOnStartupCheckBox, gbc);
	
		// Cancel-OK buttons panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 0));
		// These changes to gbc come after all preference rows, so they only affect the button
		// panel row, which is centred with wider margins.
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(24, 20, 20, 20);
		contentPane.add(buttonPanel, gbc);
		// Cancel
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel closes the frame without saving. Edits are discarded because show()
				// reloads every field from the preferences.
				dispose();
			}
		});
		buttonPanel.add(cancelButton);

		// OK
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Preferences are saved before dispose(), so the values are read while the widgets
				// are still intact.
				updateServerPreferences();
				dispose();
			}
		});
		buttonPanel.add(okButton);
	}

	/**
	 * Overrides show() so that every opening first refreshes the widgets from the stored
	 * preferences.
	 */
	public void show() {
		// Get the current value of Allow Multiple Connections property from ServerPreferences
		// and set the value of multiConnectionCheckBox accordingly
		multiConnectionCheckBox.setSelected(
			ServerPreferences.getBooleanProperty("allowMultipleConnections"));
		// Get the current value of showNwLoadFields property from ServerPreferences
		// and set the value of loadFieldsCheckBox accordingly
		loadFieldsCheckBox.setSelected(
			ServerPreferences.getBooleanProperty("showNwLoadFields"));
		
	 	// Get the current value of showPopupOnStudentQuestion property from ServerPreferences
		// and set the value of studentQstPopupBox accordingly
		studentQstPopupBox.setSelected(ServerPreferences.getBooleanProperty("showPopupOnStudentQuestion"));
		
		// Get the auto-backup interval preference value from ServerPreferences
		// and set the value of the backupIntervalSpinner accordingly
		int backupInterval =
			ServerPreferences.getIntProperty("sessionBackupInterval");
		// The interval is set before the checkbox. setSelected does not fire the action listener,
		// so the stored value is not replaced by the default of 2.
		backupIntervalSpinner.setValue(new Integer(backupInterval));
		// Set the backupIntervalCheckBox depending on the value of backupInterval.
		backupIntervalCheckBox.setSelected(
			backupInterval > 0 ? true : false);
		backupIntervalSpinner.setEnabled(backupInterval > 0);

		// Set the backup directory preference.
		backupDirField.setText(
			ServerPreferences.getStringProperty("sessionBackupDir"));
		// Math.max keeps the caret position at 0 or above when the stored directory is empty.
		backupDirField.setCaretPosition(
			Math.max(0, backupDirField.getText().length() - 1));
		
		sessionBackupOnExitCheckBox.setSelected(
			ServerPreferences.getBooleanProperty("sessionBackupOnExit"));

		sessionRestoreOnStartupCheckBox.setSelected(
			ServerPreferences.getBooleanProperty("sessionRestoreOnStartup"));
	
		// Calls the JFrame show only after all fields are filled, so stale values are never
		// visible.
		super.show();
	}

	// Invoked when the OK button is pressed.
	private void updateServerPreferences() {
		// Update the Allow Multiple Connections property in ServerPreferences 
		// according to value of multiConnectionCheckBox
		ServerPreferences.setProperty(
			"allowMultipleConnections",
			multiConnectionCheckBox.isSelected());

		// Update the Show Network Load Fields property in ServerPreferences 
		// according to value of loadFieldsCheckBox
		ServerPreferences.setProperty(
			"showNwLoadFields",
			loadFieldsCheckBox.isSelected());

		// Update the Show popup on student question arrival property in ServerPreferences 
		// according to value of studentQstPopupBox
		ServerPreferences.setProperty(
			"showPopupOnStudentQuestion",
			studentQstPopupBox.isSelected());

		// Update the backup interval preference according to the value of the
		// backupIntervalSpinner.
		ServerPreferences.setProperty(
			"sessionBackupInterval",
			((Number) backupIntervalSpinner.getValue()).intValue());

		// Update the backup directory preference.
		ServerPreferences.setProperty(
			"sessionBackupDir", backupDirField.getText());

		// The on-exit and on-startup flags are saved regardless of whether interval auto-backup is
		// on.
		ServerPreferences.setProperty(
			"sessionBackupOnExit",
			sessionBackupOnExitCheckBox.isSelected());

		ServerPreferences.setProperty(
			"sessionRestoreOnStartup",
			sessionRestoreOnStartupCheckBox.isSelected());
	}

	/** Creates a JComponent with a boldface title string and a horizontal
	 * separator line filling up the whole horizontal space, for use as 
	 * separating headings.
	 * 
	 * @param labelText A string to be written in boldface for the
	 * 	heading text.
	 * @return The new JComponent.
	 */
	private JComponent createLabeledSeparator(String labelText) {
		// Column 0 holds the label at its natural size. Column 1 holds the separator with weightx
		// 1.0, so the line takes all remaining width.
		JPanel components = new JPanel(new GridBagLayout());

		JLabel label = new JLabel("<html><b>" + labelText + "</b></html>");
		components.add(label, new GridBagConstraints(
			0,
			0,
			1,
			1,
			0.0,
			0.0,
			GridBagConstraints.CENTER,
			GridBagConstraints.NONE,
			new Insets(0, 0, 0, 4),
			0,
			0));

		JSeparator sep = new JSeparator();
		components.add(sep, new GridBagConstraints(
			1,
			0,
			1,
			1,
			1.0,
			0.0,
			GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL,
			new Insets(0, 0, 0, 0),
			0,
			0));

		return components;
	}

}
