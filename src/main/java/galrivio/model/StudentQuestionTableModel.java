package galrivio.model;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import galrivio.control.QuestionRatingListener;
import galrivio.control.StudentQuestionListener;

/**
 * Table model of the student questions, shared by server and client: one row per question with
 * its time, text, average rating and number of ratings.
 */
public abstract class StudentQuestionTableModel extends AbstractTableModel implements
		StudentQuestionListener, QuestionRatingListener {

	/**
	 * Protected so subclasses can replace or clear the list. Reads through the synchronized
	 * methods see a consistent list.
	 */
	protected List questionList = new ArrayList();

	private static final String[] columnNames = { "Time", "Question", "Rating", "Votes" };

	/**
	 * getValueAt uses 0 and 2 directly and default for column 3, so the column order here is
	 * fixed.
	 */
	private static final Class[] columnClasses = { String.class, String.class, String.class,
			Integer.class };

	public static final int COL_QUESTION = 1;

	public int getRowCount() {
		return questionList.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Class getColumnClass(int column) {
		return columnClasses[column];
	}

	public Object getValueAt(int row, int column) {
		StudentQuestion question = getQuestionAt(row);
		switch (column) {
		case 0:
			// Short time format of the default locale.
			return DateFormat.getTimeInstance(DateFormat.SHORT).format(question.getDate());
		case COL_QUESTION:
			return question.getText();
		case 2:
			// "-" while nobody rated the question, e.g. "3.5" otherwise.
			return question.getRatingCount() == 0 ? "-"
					: new DecimalFormat("0.0").format(question.getAverageRating());
		default:
			// Column 3 returns an Integer, matching its Integer.class column class.
			return new Integer(question.getRatingCount());
		}
	}

	public synchronized StudentQuestion getQuestionAt(int row) {
		return (StudentQuestion) questionList.get(row);
	}

	public synchronized List getQuestionList() {
		return new ArrayList(questionList);
	}

	protected synchronized void addQuestion(StudentQuestion question) {
		int row = questionList.size();
		questionList.add(question);
		fireTableRowsInserted(row, row);
	}

	/** A rating of a question that is not in the list is ignored. */
	public synchronized void ratingReceived(StudentQuestionRating rating, ClientRecord fromClient) {
		for (int row = 0; row < questionList.size(); row++) {
			// Linear search by id; only the first row with a matching id gets the rating.
			if (getQuestionAt(row).getId() == rating.getQuestionId()) {
				getQuestionAt(row).addRating(rating.getRating());
				fireTableRowsUpdated(row, row);
				return;
			}
		}
	}

	/** Whether this program may rate the question in the given row. */
	public boolean canBeRated(int row) {
		// The base model returns false for every row.
		return false;
	}

	/** Whether the question in the given row was asked by this program. */
	public boolean isOwnQuestion(int row) {
		// The base model returns false for every row.
		return false;
	}
}
