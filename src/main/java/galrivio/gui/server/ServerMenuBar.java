/*
 * Builds the server window's File, Session, Edit, Window and Help menus and carries out their
 * actions against the main frame. Question files ending in .iez are read into or written from the
 * frame's EditQuestionTableModel through FileIoHandler. Session backups ending in .iesn are saved
 * and loaded through SessionManager. The frame's dirty flag decides whether New and Open first ask
 * to save, through checkUnsavedChangesContinue. setCurrentFile keeps the session's open file, the
 * frame, the Save item and a most-recent-first list of up to five files in step, and that list is
 * stored in user Preferences under keys recentFile_0 to recentFile_4.
 */
package galrivio.gui.server;

import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

import galrivio.gui.AboutDialog;
import galrivio.gui.DialogFactory;
import galrivio.model.EditQuestionTableModel;
import galrivio.model.FileIoHandler;
import galrivio.model.Session;
import galrivio.model.SessionManager;
import galrivio.model.StudentQuestion;
import galrivio.qtypes.SentQuestion;
import galrivio.resources.GlobalProperties;
import galrivio.resources.ServerResources;

import org.apache.log4j.Logger;

/**
 * Menu bar that is shown in the server interface.
 *
 */
@SuppressWarnings("serial")
public class ServerMenuBar extends JMenuBar
						   implements ServerResources {

	/**
	 * Emptied and refilled by updateRecentFilesMenu whenever the recent files list changes.
	 */
	private JMenu recentFilesMenu;
	/**
	 * Starts disabled and is enabled by setCurrentFile only while a file is current, so Save
	 * always has a target file.
	 */
	private JMenuItem saveMenuItem;
	/**
	 * These three items get their listeners in initMenus, but they are added to a menu only when
	 * USE_OSX_FEATURES is off.
	 */
	JMenuItem aboutMenuItem;
	JMenuItem preferencesMenuItem;
	JMenuItem quitMenuItem;
	
	/**
	 * One export frame is created up front and reused for every PDF export.
	 */
	private SessionExportFrame exportFrame = new SessionExportFrame();
	
	
	private ServerMainFrame mainFrame;

	
	/**
	 * Holds the recent file paths under keys "recentFile_" plus the slot index.
	 */
	private Preferences userPrefs = Preferences.userNodeForPackage(getClass());
	private static final int MAX_RECENT_FILES = 5;
	/**
	 * Raw list of File, most recent at index 0. The constructor fills all five slots, so it can
	 * hold null for slots that had no stored path.
	 */
	private ArrayList recentFiles = new ArrayList(MAX_RECENT_FILES);
		
	private static final Logger ioLog = Logger.getLogger("galrivio.io");
	
	/**
	 * Accepts names ending in ".iez" in any letter case, so "quiz.IEZ" passes. A name shorter than
	 * the suffix gives a negative offset, and regionMatches then returns false.
	 */
	private FilenameFilter filenameFilter = new FilenameFilter() {
		private static final String suffix = ".iez";
		private final int suffixLen = suffix.length();
		public boolean accept(File dir, String name) {
			return name.regionMatches(true, 
									  name.length()-suffixLen,
									  suffix,
									  0,
									  suffixLen);
		}
	};
	
	/**
	 * Same case-insensitive suffix test as filenameFilter, but for session backups ending in
	 * ".iesn".
	 */
	private FilenameFilter sessionFilenameFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return name.regionMatches(true,
									  name.length()-".iesn".length(),
									  ".iesn", 0,
									  ".iesn".length());
		}
	};

	
	
	public ServerMenuBar(ServerMainFrame mainFrame) {
		super();
		
		this.mainFrame = mainFrame;
		
		// Must run before the recent files are loaded, because updateRecentFilesMenu adds items to
		// recentFilesMenu, which is created here.
		initMenus();
		
		// load the recent files list from the preferences
		for (int i = 0; i < MAX_RECENT_FILES; i++) {
			// A missing key yields null, which keeps the slot's position in the list without
			// adding a menu entry.
			String abspath = userPrefs.get("recentFile_" + i, null);
			File file = (abspath != null) ? new File(abspath) : null;
			recentFiles.add(file);
		}
		updateRecentFilesMenu();
		
		
		// if we are on OSX, try to install the OSX special menu items
		if (GlobalProperties.USE_OSX_FEATURES) {
			try {
				ClassLoader loader = ClassLoader.getSystemClassLoader();
				// The OSX class is loaded by name, so it is needed only when the feature is on.
				// The new instance is not kept, and any failure is printed and ignored.
				loader.loadClass("galrivio.gui.server.OSXMenus").newInstance();
			}
			catch (Exception e) {
				// there was some problem enabling the OSX menu bar features
				e.printStackTrace();
				// since we can't report this anywhere, just ignore it and move on.
			}
		}
	}
	
	
	
	private void initMenus() {
		
		// Platform menu shortcut modifier, which all accelerators below combine with their key.
		int keyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		
		JMenu fileMenu = new JMenu("File");
		add(fileMenu);
		
		JMenuItem newFileMenuItem = new JMenuItem("New File");
		newFileMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, keyMask));
		newFileMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newFile();
			}
		});
		fileMenu.add(newFileMenuItem);
		
		JMenuItem openFileMenuItem = new JMenuItem("Open File...");
		openFileMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, keyMask));
		openFileMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openFile();
			}
		});
		fileMenu.add(openFileMenuItem);
		
		
		recentFilesMenu = new JMenu("Open Recent File");
		fileMenu.add(recentFilesMenu);

		
		JMenuItem appendFileMenuItem = new JMenuItem("Append File...");
		appendFileMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, keyMask));
		appendFileMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				appendFile();
			}
		});
		fileMenu.add(appendFileMenuItem);
		fileMenu.addSeparator();
		
		
		saveMenuItem = new JMenuItem("Save");
		saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, keyMask));
		saveMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// check which file we are supposed to save
				File f = mainFrame.getSession().getOpenFile();
				
				// A session with no open file has never been saved under a name, so Save falls
				// back to the Save As dialog.
				if (f == null)
					fileSaveAs();
				else
					fileSave(f);
			}
		});
		fileMenu.add(saveMenuItem);
		saveMenuItem.setEnabled(false);

		JMenuItem saveAsMenuItem = new JMenuItem("Save as...");
		// Shift plus the menu shortcut plus S.
		saveAsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.SHIFT_MASK | keyMask));
		saveAsMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileSaveAs();
			}
		});
		fileMenu.add(saveAsMenuItem);
		
		
		quitMenuItem = new JMenuItem("Quit");
		quitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, keyMask));
		quitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Quit sends a WINDOW_CLOSING event instead of exiting, so the main frame's own
				// close handling decides what happens.
				mainFrame.dispatchEvent(new WindowEvent(mainFrame, WindowEvent.WINDOW_CLOSING));
			}
		});
		// With OSX features on, Quit is created but not placed in the File menu.
		if (!GlobalProperties.USE_OSX_FEATURES) {
			fileMenu.addSeparator();
			fileMenu.add(quitMenuItem);
		}
		
		JMenu sessionMenu = new JMenu("Session");
		add(sessionMenu);
		
		JMenuItem restoreSessionMenuItem = new JMenuItem("Restore Session...");
		sessionMenu.add(restoreSessionMenuItem);
		restoreSessionMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				restoreSession();
			}
		});
		JMenuItem backupSessionMenuItem = new JMenuItem("Backup Session...");
		sessionMenu.add(backupSessionMenuItem);
		backupSessionMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				backupSession();
			}
		});
		sessionMenu.addSeparator();
		
		JMenuItem resetSessionMenuItem = new JMenuItem("Reset Session");
		resetSessionMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Option index 0 is "Reset". Closing the dialog returns CLOSED_OPTION, which is
				// not 0, so the session is left as it was.
				int response = JOptionPane.showOptionDialog(ServerMenuBar.this,
															"<html><b>Do you want to reset all data related to<br>sent questions and student questions?</b><br><br>" +
															"This will also delete all student answers and question ratings.</html>",
															"",
															JOptionPane.DEFAULT_OPTION,
															JOptionPane.QUESTION_MESSAGE,
															SERVER_ICON_SMALL,
															new String[] { "Reset", "Don't Reset" },
															"Reset");
				// only reset when "Reset" was chosen explicitly
				if (response != 0)
					return;
				
				mainFrame.getSession().reset();
					
			}
		});
		sessionMenu.add(resetSessionMenuItem);
		sessionMenu.addSeparator();
		
		JMenuItem exportPdfMenuItem = new JMenuItem("Export To PDF...");
		exportPdfMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A frame that is already showing is only brought back up, keeping what it holds.
				// Otherwise it is filled with fresh arrays of the session's sent questions and
				// student questions.
				if (exportFrame.isShowing())
					exportFrame.show();
				else {
					Session session = mainFrame.getSession();
					// The lists are raw, so the typed arrays passed to toArray fix the element
					// types, and the casts match them.
					exportFrame.show((SentQuestion[]) session.getSentTableModel().getQuestionList().toArray(new SentQuestion[0]),
									 (StudentQuestion[]) session.getStudentQuestionModel().getQuestionList().toArray(new StudentQuestion[0]));
				}
			}
		});
		sessionMenu.add(exportPdfMenuItem);
		
		JMenu editMenu = new JMenu("Edit");
		add(editMenu);
		
		// Undo and Redo only reserve their places: both are disabled and have no listeners.
		JMenuItem undoMenuItem = new JMenuItem("Undo");
		undoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, keyMask));
		editMenu.add(undoMenuItem);
		undoMenuItem.setEnabled(false);
		
		JMenuItem redoMenuItem = new JMenuItem("Redo");
		editMenu.add(redoMenuItem);
		redoMenuItem.setEnabled(false);
		
		editMenu.addSeparator();
		
		// DefaultEditorKit actions work on the text component that has focus, so Cut, Copy and
		// Paste need no listener of their own.
		JMenuItem cutMenuItem = new JMenuItem(new DefaultEditorKit.CutAction());
		cutMenuItem.setText("Cut");
		cutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, keyMask));
		editMenu.add(cutMenuItem);
		
		JMenuItem copyMenuItem = new JMenuItem(new DefaultEditorKit.CopyAction());
		copyMenuItem.setText("Copy");
		copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, keyMask));
		editMenu.add(copyMenuItem);
		
		JMenuItem pasteMenuItem = new JMenuItem(new DefaultEditorKit.PasteAction());
		pasteMenuItem.setText("Paste");
		pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, keyMask));
		editMenu.add(pasteMenuItem);
		
		
		preferencesMenuItem = new JMenuItem("Preferences");
		preferencesMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mainFrame.getPreferencesDialog().show();
			}
		});
		// The Preferences item and its accelerator are placed only when OSX features are off.
		if (!GlobalProperties.USE_OSX_FEATURES) {
			preferencesMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, keyMask));
			editMenu.add(new JSeparator());
			editMenu.add(preferencesMenuItem);
		}
		
		JMenu windowMenu = new JMenu("Window");
		add(windowMenu);
		
		JMenuItem showStudentQuestionsMenuItem = new JMenuItem("Student Question List");
		showStudentQuestionsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, keyMask));
		showStudentQuestionsMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mainFrame.getStudentQuestionDialog().show();
			}
		});
		windowMenu.add(showStudentQuestionsMenuItem);
		
		JMenuItem presentationViewMenuItem = new JMenuItem("Presentation View");
		presentationViewMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, keyMask));
		presentationViewMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mainFrame.showPresentationFrame();
			}			
		});
		windowMenu.add(presentationViewMenuItem);
		
		JMenu helpMenu = new JMenu("Help");
		// The about dialog is created once and shown again on each click.
		final AboutDialog aboutDialog = new AboutDialog(mainFrame);
		aboutMenuItem = new JMenuItem("About");
		aboutMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				aboutDialog.show();
			}
		});
		// The Help menu holds only About, so the whole menu is left off the bar when OSX features
		// are on.
		if (!GlobalProperties.USE_OSX_FEATURES) {		
			helpMenu.add(aboutMenuItem);
			add(helpMenu);
		}
		

	}

	
	/**
	 * Labelled with the file's name only. A click goes through openFile(File), so the
	 * unsaved-changes prompt still applies.
	 */
	static class RecentFilesMenuItem extends JMenuItem {
		final ServerMenuBar bar;
		public RecentFilesMenuItem(ServerMenuBar bar, final File file) {
			super(file.getName());
			this.bar = bar;
			
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					RecentFilesMenuItem.this.bar.openFile(file);
				}
			});
		}
			
	}
	
	/**
	 * Rebuilds the submenu from recentFiles and skips null slots. Each non-null entry's canonical
	 * path is written to the preference key for its index, so slot order in Preferences follows
	 * list order. A slot whose entry is null is not written.
	 */
	private void updateRecentFilesMenu() {
		recentFilesMenu.removeAll();
		
		for (int i = 0; i < recentFiles.size(); i++) {
			File recentFile;
			if ( (recentFile = (File) recentFiles.get(i)) != null) {
				RecentFilesMenuItem rfmi = new RecentFilesMenuItem(this, recentFile);
				recentFilesMenu.add(rfmi);
				try {
					// If the canonical path cannot be resolved, only that preference write is
					// skipped, and the menu item has already been added.
					userPrefs.put("recentFile_" + i, recentFile.getCanonicalPath());
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}
		
	}
	
	
	
	/**
	 * Replaces the edited questions with an empty model only after the user allows it. With no
	 * current file, Save becomes disabled.
	 */
	protected void newFile() {
		
		// check whether we need to save
		if (!checkUnsavedChangesContinue())
			return;
		
		mainFrame.setEditTableModel( new EditQuestionTableModel() );
		setCurrentFile(null);
		mainFrame.setDirtyFlag(false);
	}
	
	/**
	 * The dialog is modal, so show returns after a choice. getFile is null on cancel, and the
	 * directory is prepended to build a full path.
	 */
	protected void openFile() {
		
		// open a file select dialog and pick the file
		// to open. 
		FileDialog fd = new FileDialog(mainFrame, "Open File", FileDialog.LOAD);
		fd.setFilenameFilter(filenameFilter);
		fd.show();
		
		String filename;
		if ( (filename = fd.getFile()) == null)
			return;
		
		// we've got a filename
		if (fd.getDirectory() != null) {
			filename = fd.getDirectory() + filename;
		}
		
		File f = new File(filename);
		openFile(f);
		
	}

	/**
	 * The file is read into a fresh model, so a failed read leaves the frame's current questions
	 * and current file untouched. The model is swapped in only after a full read.
	 */
	protected void openFile(File f) {
		// check whether we need to save
		if (!checkUnsavedChangesContinue())
			return;
		

		EditQuestionTableModel tableModel = new EditQuestionTableModel();
		
		// try to read the input file
		try {
			FileIoHandler.readFromFile(f, tableModel);
		}
		catch (FileIoHandler.FileAccessException e) {
			DialogFactory.showServerErrorMessage(this, "Error while reading from file \"" + f.getName() + "\".", e.getMessage());
			ioLog.error("Error while reading from file \"" + f.getName() + "\".",e);
			return;			
		}
		
		mainFrame.setEditTableModel( tableModel );
		setCurrentFile(f);
		mainFrame.setDirtyFlag(false);
				
	}
	
	
	
	/**
	 * Reads into the frame's existing model, so nothing is discarded and no save prompt is needed.
	 * The current file stays as it was.
	 */
	protected void appendFile() {
		
		// open a file select dialog and pick the file
		// to open. 
		FileDialog fd = new FileDialog(mainFrame, "Append File", FileDialog.LOAD);
		fd.setFilenameFilter(filenameFilter);
		fd.show();
		
		String filename;
		if ( (filename = fd.getFile()) == null)
			return;
		
		// we've got a filename
		if (fd.getDirectory() != null) {
			filename = fd.getDirectory() + filename;
		}
		
		File f = new File(filename);
		
		// try to read from the file
		try {
			FileIoHandler.readFromFile(f, mainFrame.getEditTableModel());
			// Any successful append changes the edited questions, so they are marked unsaved.
			mainFrame.setDirtyFlag(true);
		}
		catch (FileIoHandler.PartialFileAccessException e) {
			DialogFactory.showServerErrorMessage(this, "Error while appending file \"" + f.getName() + "\".", e.getMessage());
			ioLog.error("Error while appending file \"" + f.getName() + "\".",e);
			mainFrame.setDirtyFlag(true); // some process might have been performed
			return;			
		}
		catch (FileIoHandler.FileAccessException e) {
			DialogFactory.showServerErrorMessage(this, "Error while appending file \"" + f.getName() + "\".", e.getMessage());
			ioLog.error("Error while appending file \"" + f.getName() + "\".",e);
			return;			
		}
		
		
	}
	
	
	
	/**
	 * Writes the current model to f and returns true on success, clearing the dirty flag. On error
	 * it shows and logs a message and returns false. It does not change the current file.
	 */
	protected boolean fileSave(File f) {
		// try to write to the file
		try {
			FileIoHandler.storeToFile(mainFrame.getEditTableModel(), f);
		}
		catch (FileIoHandler.FileAccessException e) {
			DialogFactory.showServerErrorMessage(this, "Error while writing to file.", e.getMessage());
			ioLog.error("Error while writing to file.", e);
			return false;
		}
		mainFrame.setDirtyFlag(false);
		return true;
	}
	
	
	
	/**
	 * Returns false when the dialog is cancelled or the write fails. checkUnsavedChangesContinue
	 * relies on this to tell whether the user may go on.
	 */
	protected boolean fileSaveAs() {
		// open the save dialog to choose a file
		String filename;
		FileDialog fd = new FileDialog(mainFrame, "Save Questions", FileDialog.SAVE);
		fd.setFilenameFilter(filenameFilter);
		fd.show();
		
		if (fd.getFile() == null) {
			// canceled
			return false; // return value only relevant when closing
						  // application
		}
		
		filename = (fd.getDirectory() != null) ? fd.getDirectory() : "";
		filename += fd.getFile();
		
		// check if we append the appropriate extension
		if (!filename.regionMatches(true, filename.length()-".iez".length(), ".iez", 0, ".iez".length()))
			filename += ".iez";
		
		File f = new File(filename);
		
		// The chosen file becomes current and enters the recent list only after it has been
		// written.
		if (fileSave(f)) {
			setCurrentFile(f);
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * Returns true when the caller may discard the edited questions: there are no unsaved changes,
	 * the save succeeded, or "Don't Save" was picked. "Cancel", closing the dialog, or a failed or
	 * cancelled save return false.
	 */
	boolean checkUnsavedChangesContinue() {
		int response;
		
		if (!mainFrame.getDirtyFlag())
			return true;
		
		response = JOptionPane.showOptionDialog(this,
											    "<html><b>Do you want to save the changes you made?</b><br><br>Your changes will be lost if you don't save them.</html>",
											    "",
											    JOptionPane.DEFAULT_OPTION,
											    JOptionPane.QUESTION_MESSAGE,
												SERVER_ICON_SMALL,
											    new String[] {"Save", "Cancel", "Don't Save"},
											    "Save");
		
		// Responses are indexes into the option array: 0 is "Save" and 2 is "Don't Save". "Cancel"
		// is 1 and closing gives -1, and both go to default.
		switch (response) {
		case 0: // "Save"
			try {
				Thread.sleep(50);
			} catch (Exception ex) { }
			// if we already have an open file, call save, else call save as
			File f = mainFrame.getSession().getOpenFile();
			if (f != null)
				return fileSave( f );
			return fileSaveAs();			
		case 2: // "Don't Save"
			try {
				Thread.sleep(50);
			} catch (Exception ex) { }
			return true;
		default: // "Cancel" or dialog closed
			return false;
		}
		
	}

	
	/**
	 * Saves the whole session to a chosen file. A failure is only reported, and the session itself
	 * is not changed.
	 */
	private void backupSession() {
		// open the save dialog to choose a file
		String filename;
		FileDialog fd = new FileDialog(mainFrame, "Backup Session", FileDialog.SAVE);
		fd.setFilenameFilter(sessionFilenameFilter);
		fd.show();
		
		if (fd.getFile() == null) {
			// canceled
			return;
		}
		
		filename = (fd.getDirectory() != null) ? fd.getDirectory() : "";
		filename += fd.getFile();
		
		// check if we append the appropriate extension
		if (!filename.toLowerCase().endsWith(".iesn".toLowerCase()))
			filename += ".iesn";
		
		File backupfile = new File(filename);
		
		try {
			SessionManager.saveSession(backupfile, mainFrame.getSession());
		}
		catch (Exception e) {
			DialogFactory.showServerErrorMessage(this, "Error while creating session backup.", e.getMessage());
			ioLog.error("Error while saving session to file.", e);
		}
	}
	
	
	/**
	 * Asks for a file, then for confirmation, and replaces the session only if loading succeeds. A
	 * load error leaves the current session in place.
	 */
	private void restoreSession() {
		String filename;
		FileDialog fd = new FileDialog(mainFrame, "Restore Session", FileDialog.LOAD);
		fd.setFilenameFilter(sessionFilenameFilter);
		fd.show();
		
		if (fd.getFile() == null) {
			// canceled
			return;
		}
		
		filename = (fd.getDirectory()!=null) ? fd.getDirectory() : "";
		filename += fd.getFile();
		
		// Here "Cancel" is index 0 and "Replace" is index 1. Closing the dialog gives -1, so only
		// an explicit Replace continues.
		int response = JOptionPane.showOptionDialog(this,
												    "<html><b>Do you want to replace the current session with data from the file?</b><br><br>" +
												    "By replacing the session, sent questions, results, <br>student questions, and ratings will be lost.</html>",
												    "",
												    JOptionPane.DEFAULT_OPTION,
												    JOptionPane.QUESTION_MESSAGE,
													SERVER_ICON_SMALL,
												    new String[] { "Cancel", "Replace" },
												    "Replace");
		if (response != 1) // (= not "Replace")
			return;
		
		// try to restore the session
		try {
			mainFrame.setSession(SessionManager.loadSession(new File(filename)));
		}
		catch (Exception e) {
			DialogFactory.showServerErrorMessage(this, "Error while restoring session.", e.getMessage());
			ioLog.error("Error while restoring.", e);
		}
			
	}
	
	
	/**
	 * Records f as the open file in the session and the frame, and enables Save only for a
	 * non-null file. It then moves f to the front of the recent list.
	 */
	private final void setCurrentFile(File f) {
		
		mainFrame.getSession().setOpenFile(f);
		mainFrame.setCurrentFile(f);
		
		if (f == null) {
			saveMenuItem.setEnabled(false);
			return;
		}
		
		saveMenuItem.setEnabled(true);
		
		// contains relies on File.equals, which compares path names, so the same file reached by
		// two different path strings counts as two entries.
		if (!recentFiles.contains(f)) {
			// add it to the list of recent files
			if (recentFiles.size() == MAX_RECENT_FILES) {
				// remove the last file in the list
				recentFiles.remove(MAX_RECENT_FILES-1);
			}
			recentFiles.add(0, f);
			updateRecentFilesMenu();
		}
		else if (!f.equals(recentFiles.get(0))) {
			// the file is not the top item in the recent files menu, move it there
			recentFiles.remove(f);
			recentFiles.add(0, f);
			updateRecentFilesMenu();
		}
	}
	
	
}
