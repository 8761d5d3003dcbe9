/*
 * Keeps rotating backup copies of the current session in a backup folder. A daemon timer writes
 * them every few minutes, but only while the session has unsaved changes. On startup the code
 * finds the newest existing backup and continues from the slot after it, so slots are overwritten
 * oldest first. A change to the interval preference cancels and reschedules the task, and a change
 * to the folder preference moves existing backups into the new folder. Shared state is guarded by
 * this object's monitor, which the timer task also takes while saving.
 */
package galrivio.control;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import galrivio.gui.DialogFactory;
import galrivio.model.ServerPreferences;
import galrivio.model.Session;
import galrivio.model.SessionManager;

import org.apache.log4j.Logger;

/**
 * Manages the automatic storage of session copies.
 */
public class AutoSessionSaver implements PropertyChangeListener {
	public static final String NAME_PREFIX = "_GalriVioSessionBackup_";
	public static final String NAME_SUFFIX = ".iesn";

	/**
	 * Number of backup slots; file names run from index 0 to SESSION_COUNT - 1.
	 */
	private static final int SESSION_COUNT = 2;

	private FilenameFilter backupFileFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return name.startsWith(NAME_PREFIX) && name.endsWith(NAME_SUFFIX);
		}
	};

	private File sessionDir;
	private Session session;

	/**
	 * The timer runs on a daemon thread, so pending backups do not keep the JVM alive.
	 */
	private Timer timer = new Timer(true);
	private BackupTask backupTask;

	private static final Logger ioLog = Logger.getLogger("galrivio.io");


	private static class BackupTask extends TimerTask {
		private String[] sessionFileNames;
		/**
		 * Slot the next save writes to; with two slots it advances 0, 1, 0, and so on.
		 */
		public int nextSessionIndex;
		private final AutoSessionSaver owner;

		public BackupTask(AutoSessionSaver o, int sessionCount, int startAt) {
			owner = o;
			sessionFileNames = new String[sessionCount];
			for (int i = 0; i < sessionCount; i++)
				sessionFileNames[i] = NAME_PREFIX + i + NAME_SUFFIX;
			nextSessionIndex = startAt;
		}

		/**
		 * Copies the slot names and position of a cancelled task. A cancelled TimerTask cannot be
		 * scheduled again, but the rotation must continue where it stopped.
		 */
		public BackupTask(AutoSessionSaver o, BackupTask other) {
			owner = o;
			sessionFileNames = other.sessionFileNames;
			nextSessionIndex = other.nextSessionIndex;
		}

		/**
		 * Skips the save when no session is set or the session has no unsaved changes. Any
		 * exception is logged so it does not end the timer thread.
		 */
		public void run() {
			try {
				if (owner.session != null && owner.session.isDirty())
					doNextBackup();
			} catch (Exception e) {
				ioLog.error("Could not create automatic session backup.", e);
			}
		}

		public void doNextBackup() throws IOException {
			synchronized (owner) {
				SessionManager.saveSession(new File(owner.sessionDir, sessionFileNames[nextSessionIndex]), owner.session);
				if (++nextSessionIndex == sessionFileNames.length)
					nextSessionIndex = 0;
			}
		}
	}


	public AutoSessionSaver() {
		sessionDir = new File(ServerPreferences.getStringProperty("sessionBackupDir"));
		ServerPreferences.addPropertyChangeListener("sessionBackupInterval", this);
		ServerPreferences.addPropertyChangeListener("sessionBackupDir", this);
		setupTask();
		scheduleTask();
	}

	public synchronized void setSession(Session s) {
		session = s;
	}

	private synchronized void setupTask() {
		int nextSessionIndex = 0;
		File latest = getLatestSessionBackupFile();
		if (latest != null) {
			String name = latest.getName();
			// Parses the index between prefix and suffix, e.g. "_GalriVioSessionBackup_1.iesn"
			// gives 1, so the next backup goes to index 2, which wraps to 0.
			int index = Integer.parseInt(name.substring(NAME_PREFIX.length(), name.length() - NAME_SUFFIX.length()));
			nextSessionIndex = 1 + index;
		}
		if (nextSessionIndex >= SESSION_COUNT)
			nextSessionIndex = 0;
		backupTask = new BackupTask(this, SESSION_COUNT, nextSessionIndex);
	}

	private synchronized void scheduleTask() {
		// The preference is in minutes and is used as both the first delay and the period; 5 gives
		// 300000 ms. Zero or less leaves the task unscheduled.
		int interval = 60000 * ServerPreferences.getIntProperty("sessionBackupInterval");
		if (interval > 0 && backupTask != null)
			timer.schedule(backupTask, interval, interval);
	}

	private synchronized void cancelTask() {
		if (backupTask != null) {
			backupTask.cancel();
			backupTask = new BackupTask(this, backupTask);
		}
	}

	/**
	 * Backup files are listed before sessionDir is switched, so they are found in the old folder.
	 * A file that cannot be renamed stays there and is only logged.
	 */
	private synchronized void changeBackupDir(String oldDir, String newDir) {
		File newd = new File(newDir);
		// a folder that does not exist yet is made, so the backups can move there
		newd.mkdirs();
		File[] backupFiles = getExistingBackupFiles();
		for (int i = 0; i < backupFiles.length; i++) {
			File newfile = new File(newd, backupFiles[i].getName());
			try {
				if (! backupFiles[i].renameTo(newfile))
					ioLog.error("Cannot move session backup file " + backupFiles[i] + " to directory " + newDir);
			} catch (Exception e) {
				ioLog.error("Cannot move session backup file " + backupFiles[i] + " to directory " + newDir, e);
			}
		}
		sessionDir = newd;
	}

	/**
	 * Set after a listing failure, just before the folder preference is reset to the home folder.
	 * The next listing, such as one made by the resulting folder change, then returns nothing once
	 * instead of reading the failed folder again.
	 */
	boolean changingDirUponError = false;
	private synchronized File[] getExistingBackupFiles() {
		if (changingDirUponError) {
			changingDirUponError = false;
			return new File[0];
		}

		List allFiles = null;
		try {
			if (! sessionDir.isDirectory()) {
				sessionDir.mkdirs();
			}
			allFiles = new ArrayList(Arrays.asList(sessionDir.listFiles(backupFileFilter)));
		} catch (Exception e) {
			DialogFactory.showServerErrorMessage(null,
					"The session backup folder '" + sessionDir + "'<br>" +
					"does not exist and could not be created.",
					"Using location '" + System.getProperty("user.home") + "' instead.");
			changingDirUponError = true;
			ServerPreferences.setProperty("sessionBackupDir", System.getProperty("user.home"));
			return new File[0];
		}

		// Only files that SessionManager accepts as session files are kept; sorting by path gives
		// a stable order.
		for (Iterator it = allFiles.iterator(); it.hasNext();)
			if (! SessionManager.isSessionFile((File)it.next()))
				it.remove();
		Collections.sort(allFiles);
		return (File[]) allFiles.toArray(new File[0]);
	}

	/**
	 * Returns the backup with the largest modification time, taking the earlier one in path order
	 * on a tie. Returns null when no file has a time above zero.
	 */
	public synchronized File getLatestSessionBackupFile() {
		long latest = 0;
		File latestFile = null;
		File[] backupFiles = getExistingBackupFiles();
		for (int i = 0; i < backupFiles.length; i++) {
			if (backupFiles[i].lastModified() > latest) {
				latest = backupFiles[i].lastModified();
				latestFile = backupFiles[i];
			}
		}
		return latestFile;
	}

	/** 
	 * This is an alternative method of doing a session backup. 
	 * You can simply store a session backup without invoking a save-as dialog.
	 */ 
	public synchronized void doManualSessionBackup() throws IOException {
		// A manual backup uses and advances the same slot rotation as the timed backups.
		if (backupTask == null)
			setupTask();
		backupTask.doNextBackup();
	}

	public synchronized void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() != ServerPreferences.getInstance()) return;

		if (evt.getPropertyName().equals("sessionBackupInterval")) {
			cancelTask();
			scheduleTask();

		} else if (evt.getPropertyName().equals("sessionBackupDir")) {
			// A folder change only moves files; the running task reads sessionDir at each save, so
			// it needs no rescheduling.
			changeBackupDir(evt.getOldValue().toString(), evt.getNewValue().toString());
		}
	}
}
