package galrivio.model;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import galrivio.util.XMLHelpers;

import org.w3c.dom.Document;

/**
 * Reads and writes question files (.iez): the XML document of an EditQuestionTableModel.
 */
public class FileIoHandler {

	/** A file could not be read or written. */
	public static class FileAccessException extends Exception {
		public FileAccessException(String message) {
			super(message);
		}
	}

	/** Some questions of a file could not be read; the others were. */
	public static class PartialFileAccessException extends FileAccessException {
		public PartialFileAccessException(String message) {
			super(message);
		}
	}

	private FileIoHandler() {
	}

	/**
	 * Adds the questions of the file to the model.
	 */
	public static void readFromFile(File file, EditQuestionTableModel model) throws FileAccessException {
		String content;
		try {
			// Read as UTF-8, the encoding storeToFile writes, so a stored file reads back
			// unchanged.
			content = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		}
		catch (IOException e) {
			throw new FileAccessException("The file could not be read: " + e.getMessage());
		}
		Document doc = XMLHelpers.string2dom(content);
		if (doc == null) {
			throw new FileAccessException("The file is not a question file.");
		}
		// The row count is taken before the import so a failed import can tell "nothing added"
		// from "some added".
		int rowCount = model.getRowCount();
		if (!model.importFrom(doc)) {
			// An unchanged row count means the import added nothing. Otherwise the questions that
			// were read stay in the model and the partial exception is thrown.
			if (model.getRowCount() == rowCount) {
				throw new FileAccessException("No question of the file could be read.");
			}
			throw new PartialFileAccessException("Some questions of the file could not be read.");
		}
	}

	public static void storeToFile(EditQuestionTableModel model, File file) throws FileAccessException {
		String content = XMLHelpers.dom2string(model.storeInDocument());
		if (content == null) {
			throw new FileAccessException("The questions could not be converted to XML.");
		}
		try {
			Files.write(file.toPath(), content.getBytes("UTF-8"));
		}
		catch (IOException e) {
			throw new FileAccessException("The file could not be written: " + e.getMessage());
		}
	}
}
