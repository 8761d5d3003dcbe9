package galrivio.gui;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Error dialogs of both programs: a bold message and a line that tells more.
 */
public class DialogFactory {

	private DialogFactory() {
	}

	public static void showServerErrorMessage(Component parent, String message, String detail) {
		showErrorMessage(parent, message, detail);
	}

	public static void showClientErrorMessage(Component parent, String message, String detail) {
		showErrorMessage(parent, message, detail);
	}

	/**
	 * Both texts are placed inside HTML, so callers may use tags such as <br>; a null detail
	 * leaves that line empty.
	 */
	private static void showErrorMessage(Component parent, String message, String detail) {
		JOptionPane.showMessageDialog(parent,
				"<html><b>" + message + "</b><br><br>" + (detail != null ? detail : "") + "</html>",
				"", JOptionPane.ERROR_MESSAGE);
	}
}
