/*
 * Lets the user pick items from one session and export them to a PDF file. show(questions,
 * studentQuestions) clears the export tree, fills the available tree and makes the frame visible.
 * The four transfer buttons each take an array of items out of one tree and add that same array to
 * the other. The Export button reads the sent and student questions from the export tree and
 * passes them to exportFile. exportFile asks for a file name and hands the items to
 * SessionDocumentWriter.
 */
package galrivio.gui.server;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import galrivio.gui.DialogFactory;
import galrivio.io.SessionDocumentWriter;
import galrivio.model.StudentQuestion;
import galrivio.qtypes.SentQuestion;

import org.apache.log4j.Logger;

/**
 * A class for exporting data from one session.
 */
public class SessionExportFrame extends JFrame {
	
	/**
	 * The transfer handlers keep these two trees paired: every move removes items from one tree
	 * and adds the returned array to the other.
	 */
	private ExportItemTree availableItemTree = new ExportItemTree();
	private ExportItemTree exportItemTree = new ExportItemTree();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	private JButton addSelectedButton = new JButton();
	private JButton addAllButton = new JButton();
	private JButton removeSelectedButton = new JButton();
	private JButton removeAllButton = new JButton();
	
	/**
	 * The match ignores case, so "Notes.PDF" passes. It is used only to limit what the save dialog
	 * lists.
	 */
	private FilenameFilter pdfFilenameFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return name.toLowerCase().endsWith(".pdf");
		}
	};
	
	/**
	 * Shared "galrivio.io" log category, used here only to record export failures with their stack
	 * trace.
	 */
	private static final Logger ioLog = Logger.getLogger("galrivio.io");
	
	/**
	 * Creates a new empty SessionExportFrame.
	 */
	public SessionExportFrame() {
		// An exception while building the frame is printed but not rethrown, so the frame can
		// still be created with only part of its layout.
		try {
			setTitle("Export To PDF");
			// Closing only hides the frame, so the same instance can be shown again later through
			// show(...).
			setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
			
			initComponents();
			initButtonHandlers();
			// pack() runs after the layout exists, so the frame size comes from the trees'
			// preferred 250x400 scroll panes.
			pack();
		} catch(Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Initialises all components.
	 */
	private void initComponents() {
		// Grid: row 0 holds the two headings in columns 0 and 2. Row 1 holds the two trees with
		// the button column between them. Row 2 holds the bottom buttons spanning all three
		// columns.
		JPanel contentPanel = new JPanel(new GridBagLayout());
		contentPanel.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
		
		setContentPane(contentPanel);
		
		// init button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		
		buttonPanel.add(Box.createVerticalStrut(40));
		addCentered(buttonPanel, new JLabel("Selection"));
		addSelectedButton.setText(">");
		addCentered(buttonPanel, addSelectedButton);
		removeSelectedButton.setText("<");
		addCentered(buttonPanel, removeSelectedButton);
		
		buttonPanel.add(Box.createVerticalStrut(40));
		addCentered(buttonPanel, new JLabel("All items"));
		addAllButton.setText("* >>");
		addCentered(buttonPanel, addAllButton);
		removeAllButton.setText("<< *");
		addCentered(buttonPanel, removeAllButton);
		
		buttonPanel.add(Box.createVerticalStrut(40));
		
		// add top headings
		contentPanel.add(new JLabel("Available items:"),
			new GridBagConstraints(0,0, 1,1, 0,0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0,0,4,0), 0,0));
		contentPanel.add(new JLabel("Items to export:"),
			new GridBagConstraints(2,0, 1,1, 0,0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0,0,4,0), 0,0));
		
		
		// add trees to display area
		JScrollPane pane = new JScrollPane(availableItemTree);
		initTreeScrollPane(pane);
		// Both tree panes have weight 1 in each direction, so they share extra width and height
		// equally. The button column gets weight only vertically.
		contentPanel.add(pane, new GridBagConstraints(0,1, 1,1, 1, 1,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0,0,0,0), 0,0));
		
		contentPanel.add(buttonPanel,
			new GridBagConstraints(1,1, 1,1,
			0,1, GridBagConstraints.NORTH, GridBagConstraints.VERTICAL,
			new Insets(0,16,0,16), 0,0));
		
		pane = new JScrollPane(exportItemTree);
		initTreeScrollPane(pane);
		contentPanel.add(pane, new GridBagConstraints(2,1, 1,1, 1, 1,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0,0,0,0), 0,0));
		
		// create bottom buttons
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 24,0));
		cancelButton.setText("Cancel");
		buttonsPanel.add(cancelButton);
		okButton.setText("Export...");
		buttonsPanel.add(okButton);
		contentPanel.add(buttonsPanel, new GridBagConstraints(0,2, 3,1, 0,0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			new Insets(24,0,0,0), 0,0));
	}
	
	
	/**
	 * Centers and adds a specified component.
	 */
	private void addCentered(JPanel panel, JComponent component) {
		// An alignment of 0.5 centres the component in the vertical BoxLayout. The 5-pixel struts
		// above and below give 10 pixels between neighbouring components.
		component.setAlignmentX(.5f);
		
		panel.add(Box.createVerticalStrut(5));
		panel.add(component);
		panel.add(Box.createVerticalStrut(5));
	}
	
	
	private void initTreeScrollPane(JScrollPane pane) {
		pane.setPreferredSize(new Dimension(250,400));
		// Scrollbars are always shown, so the panes' layout does not shift as the tree contents
		// grow or shrink.
		pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	}
	
	/**
	 * Initialises all button action listeners.
	 */
	private void initButtonHandlers() {
		addSelectedButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				Object[] items = availableItemTree.removeSelectedItems();
				exportItemTree.addItems(items);
			}
		});
		
		removeSelectedButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				Object[] items = exportItemTree.removeSelectedItems();
				availableItemTree.addItems(items);
			}
		});
		
		addAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				Object[] items = availableItemTree.removeAllItems();
				exportItemTree.addItems(items);
			}
		});
		
		removeAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				Object[] items = exportItemTree.removeAllItems();
				availableItemTree.addItems(items);
			}
		});
		
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				
				// The frame hides when both arrays are empty, without opening a dialog, or when
				// exportFile returns true. After a cancelled dialog or a failed write it stays
				// open with the selection kept.
				SentQuestion[] questions = exportItemTree.getSentQuestions();
				StudentQuestion[] studentQuestions = exportItemTree.getStudentQuestions();
				
				// nothing selected: just close the frame
				if(((questions.length == 0) && (studentQuestions.length == 0))
						|| exportFile(questions, studentQuestions))
					hide();
			}
		});
		
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				hide();
			}
		});
	}
	
	
	protected boolean exportFile(SentQuestion[] questions, StudentQuestion[] studentQuestions) {
		FileDialog dialog = new FileDialog(this, "Export to PDF", FileDialog.SAVE);
		dialog.setFilenameFilter(pdfFilenameFilter);
		// show() blocks until the user picks a file or cancels, so getFile() can be read right
		// after it, also once the dialog's window resources are released.
		dialog.show();
		// The chosen name is read only after dispose(). This relies on show() having blocked until
		// the user finished.
		dialog.dispose();
		
		// A null file means the user cancelled the dialog, so nothing is written.
		if(dialog.getFile() == null)
			return false;
		
		// A null directory becomes "", which leaves the name relative to the working directory.
		// For example, "/home/u/" + "notes" becomes "/home/u/notes.pdf".
		String filename = dialog.getDirectory() != null ? dialog.getDirectory() : "";
		filename += dialog.getFile();
		if(!filename.toLowerCase().endsWith(".pdf")) {
			filename += ".pdf";
		}
		
		File file = new File(filename);
		
		SessionDocumentWriter writer = new SessionDocumentWriter();
		try {
			writer.writeToPDF(questions, studentQuestions, file);
			return true;
		} catch(Exception exc) {
			DialogFactory.showServerErrorMessage(this, "Error while exporting to file.", exc.getMessage());
			ioLog.error("Error while exporting to file.", exc);
		}
		return false;
	}
	
	
	/**
	 * Displays the items of a specified session.
	 */
	public void show(SentQuestion[] questions, StudentQuestion[] studentQuestions) {
		// The export tree is reset first so choices from an earlier session do not carry over. All
		// given items then start in the available tree.
		exportItemTree.reset();
		availableItemTree.setTreeData(questions, studentQuestions);
		super.show();
	}

}
