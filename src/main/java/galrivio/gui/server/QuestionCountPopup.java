package galrivio.gui.server;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;

import galrivio.gui.StudentQuestionsDialog;

// Displays the number of questions and a link to the dialog
// displaying these questions.
public class QuestionCountPopup extends JDialog {
	/**
	 * Label that shows the question count and acts as a link to the questions dialog.
	 */
	JLabel countLabel = new JLabel();
	StudentQuestionsDialog questionsDialog;

	public QuestionCountPopup(StudentQuestionsDialog dialog, String labelText) {
		questionsDialog = dialog;
		initLabel();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(countLabel, BorderLayout.NORTH);
		countLabel.setText(labelText);
		pack();
	}

	/**
	 * Packing after the text change makes the popup fit the new count text.
	 */
	public void show(String labelText) {
		countLabel.setText(labelText);
		pack();
		setSize(getWidth(), getHeight());
		show();
	}

	private void initLabel() {
		countLabel.addMouseListener(new MouseAdapter() {
			// Underlines the countLabel and makes it look like a link
			public void mouseEntered(MouseEvent e) {
				String text = countLabel.getText();
				if (text != null && !text.startsWith("<html>")) {
					// Wraps the text in HTML underline tags so the label looks like a hyperlink
					// while the mouse is over it.
					text = "<html><u>" + text + "</u></html>";
					countLabel.setText(text);
				}
				countLabel.setForeground(Color.blue);
			}
			// Returns the countLabel to its normal appearance
			public void mouseExited(MouseEvent e) {
				String text = countLabel.getText();
				if (text != null && text.startsWith("<html>")) {
					// Strips the "<html><u>" prefix and the "</u></html>" suffix added in
					// mouseEntered, which restores the plain text.
					text = text.substring("<html><u>".length(), text.length() - "</u></html>".length());
					countLabel.setText(text);
				}
				countLabel.setForeground(SystemColor.textText);
			}
			// Show the StudentQuestionsDialog when a click is performed on the
			// link.
			public void mouseClicked(MouseEvent e) {
				// Any click on the label opens the student questions dialog that was passed to the
				// constructor.
				questionsDialog.show();
			}
		});
	}
}
