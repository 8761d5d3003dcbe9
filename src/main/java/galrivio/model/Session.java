package galrivio.model;

import java.io.File;

/**
 * The data of one lesson: the sent questions with their results, the student questions and the
 * question file that is open.
 */
public class Session {
	/**
	 * A loaded session is a new Session object; the models are only set in the constructor.
	 */
	private SentQuestionsTableModel sentTableModel;
	private ServerStudentQuestionTableModel studentQuestionModel;
	private File openFile;

	public Session(SentQuestionsTableModel sentTableModel,
			ServerStudentQuestionTableModel studentQuestionModel, File openFile) {
		this.sentTableModel = sentTableModel;
		this.studentQuestionModel = studentQuestionModel;
		this.openFile = openFile;
	}

	public SentQuestionsTableModel getSentTableModel() {
		return sentTableModel;
	}

	public ServerStudentQuestionTableModel getStudentQuestionModel() {
		return studentQuestionModel;
	}

	public File getOpenFile() {
		return openFile;
	}

	/**
	 * Changing the open file does not mark the session dirty.
	 */
	public void setOpenFile(File openFile) {
		this.openFile = openFile;
	}

	/**
	 * Deletes the sent questions with their answers and the student questions with their ratings.
	 */
	public void reset() {
		// Both models fire data-changed events here, so after a reset the session counts as dirty.
		sentTableModel.clear();
		studentQuestionModel.reset();
	}

	/** Whether sent or student questions changed since the session was last saved. */
	public boolean isDirty() {
		return sentTableModel.isDirty() || studentQuestionModel.isDirty();
	}

	public void wasSaved() {
		sentTableModel.wasSaved();
		studentQuestionModel.wasSaved();
	}
}
