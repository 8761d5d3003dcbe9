/*
 * Saves a session as a Java object stream: a UTF header string, then the sent-question model, the
 * student-question model and the open file. Loading reads them back in the same order and checks
 * the header before any object is read.
 */
package galrivio.model;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes sessions to .iesn files and reads them back. A session file starts with a header that
 * tells it from other files.
 */
public class SessionManager {
	/**
	 * Compared as a whole string, so changing it makes earlier session files unreadable.
	 */
	private static final String FILE_HEADER = "GalriVio session 1";

	private SessionManager() {
	}

	/** Afterwards the session counts as saved. */
	public static void saveSession(File file, Session session) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		try {
			out.writeUTF(FILE_HEADER);
			out.writeObject(session.getSentTableModel());
			out.writeObject(session.getStudentQuestionModel());
			out.writeObject(session.getOpenFile());
		}
		finally {
			out.close();
		}
		// Reached only when every write and the close succeeded, so a failed save leaves the
		// session dirty.
		session.wasSaved();
	}

	public static Session loadSession(File file) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			if (!FILE_HEADER.equals(in.readUTF())) {
				throw new IOException("\"" + file.getName() + "\" is not a session file.");
			}
			return new Session((SentQuestionsTableModel) in.readObject(),
					(ServerStudentQuestionTableModel) in.readObject(), (File) in.readObject());
		}
		finally {
			in.close();
		}
	}

	public static boolean isSessionFile(File file) {
		try {
			// Reads only the header string; no object of the file is read.
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return FILE_HEADER.equals(in.readUTF());
			}
			finally {
				in.close();
			}
		}
		catch (IOException e) {
			return false;
		}
	}
}
