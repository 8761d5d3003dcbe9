package galrivio.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import galrivio.net.ServerCommunicator;
import galrivio.net.ServerDispatcher;

/**
 * The student questions on the server: it numbers the questions it receives and passes them and
 * their ratings on to all clients. Kept in sessions, through writeExternal and readExternal.
 */
public class ServerStudentQuestionTableModel extends StudentQuestionTableModel implements
		Externalizable, TableModelListener {

	private int questionIdCounter = 0;

	private boolean isDirty = false;

	public ServerStudentQuestionTableModel() {
		// Every change of the table marks the model dirty.
		addTableModelListener(this);
	}

	/**
	 * Each connected client gets the question; the copy for the client that asked it is marked as
	 * its own.
	 */
	public synchronized void studentQuestionReceived(StudentQuestion question,
			ClientRecord fromClient) {
		// Ids are assigned here from 0 upward. The counter is stored with the session, so ratings,
		// which refer to a question by id, stay unambiguous after a load.
		question.setId(questionIdCounter++);
		addQuestion(question);
		ServerDispatcher dispatcher = ServerDispatcher.getInstance();
		ClientRecord[] clients = dispatcher.getClientArray();
		for (int i = 0; i < clients.length; i++) {
			ServerCommunicator comm = dispatcher.getServerCommunicator(clients[i]);
			if (comm != null) {
				// The flag is set for each client just before its send: true only for the client
				// that asked.
				question.setOwnQuestion(clients[i].equals(fromClient));
				comm.sendMessage(question);
			}
		}
		// Reset after the loop, so the stored question is not marked as anyone's own.
		question.setOwnQuestion(false);
	}

	public synchronized void ratingReceived(StudentQuestionRating rating, ClientRecord fromClient) {
		super.ratingReceived(rating, fromClient);
		// The rating is counted here first and then sent to all clients, including the one that
		// sent it.
		ServerDispatcher.getInstance().sendMessage(rating);
	}

	/**
	 * Deletes all questions.
	 */
	public synchronized void reset() {
		// The id counter is kept, so questions asked after a reset get new ids.
		questionList.clear();
		fireTableDataChanged();
	}

	public boolean isDirty() {
		return isDirty;
	}

	public void wasSaved() {
		isDirty = false;
	}

	public void tableChanged(TableModelEvent evt) {
		isDirty = true;
	}

	/**
	 * The order must match readExternal: list first, then counter.
	 */
	public synchronized void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(questionList);
		out.writeInt(questionIdCounter);
	}

	public synchronized void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		questionList = (List) in.readObject();
		questionIdCounter = in.readInt();
		fireTableDataChanged();
	}
}
