package galrivio.model;

import java.util.HashSet;
import java.util.Set;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import galrivio.net.ClientCommunicator;

/**
 * The student questions as a client sees them: it asks and rates questions through the server and
 * lists what the server passes on.
 */
public class ClientStudentQuestionTableModel extends StudentQuestionTableModel {

	/** Ids of the questions this client rated; each question is rated once. */
	private Set ratedQuestionIds = new HashSet();

	private TableModelListener questionAddListener;

	/**
	 * Sends a question to the server, which passes it on to all clients.
	 * 
	 * @return false when there is no connection to the server.
	 */
	public boolean askQuestion(String text) {
		ClientCommunicator communicator = ClientCommunicator.getInstance();
		// With no communicator or no connection, nothing is sent and nothing is recorded.
		if (communicator == null || !communicator.isConnected()) {
			return false;
		}
		communicator.sendMessage(new StudentQuestion(text));
		return true;
	}

	/**
	 * Sends a rating of the question in the given row to the server.
	 * 
	 * @return false when there is no connection to the server.
	 */
	public boolean rateQuestion(int row, int rating) {
		ClientCommunicator communicator = ClientCommunicator.getInstance();
		if (communicator == null || !communicator.isConnected()) {
			return false;
		}
		// An out-of-range row throws here, before any message is sent.
		int id = getQuestionAt(row).getId();
		communicator.sendMessage(new StudentQuestionRating(id, rating));
		// The id is recorded once the rating is sent, without any reply from the server. So
		// canBeRated only knows of ratings sent through this model.
		ratedQuestionIds.add(new Integer(id));
		return true;
	}

	public boolean canBeRated(int row) {
		StudentQuestion question = getQuestionAt(row);
		// Own questions can never be rated, whether or not they are in the set.
		return !question.isOwnQuestion()
				&& !ratedQuestionIds.contains(new Integer(question.getId()));
	}

	public boolean isOwnQuestion(int row) {
		return getQuestionAt(row).isOwnQuestion();
	}

	/**
	 * The listener hears of a new row after all other listeners of this model, so the table that
	 * shows the model already has the row.
	 */
	public void setQuestionAddListener(TableModelListener listener) {
		questionAddListener = listener;
	}

	public void studentQuestionReceived(StudentQuestion question, ClientRecord fromClient) {
		addQuestion(question);
		if (questionAddListener != null) {
			// The new question is taken to be the last row.
			int row = getRowCount() - 1;
			// The event is built here and goes only to this listener.
			questionAddListener.tableChanged(new TableModelEvent(this, row, row,
					TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
		}
	}
}
