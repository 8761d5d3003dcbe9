package galrivio.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import galrivio.control.AnswerListener;
import galrivio.net.ServerCommunicator;
import galrivio.net.ServerDispatcher;
import galrivio.net.message.QuestionMessage;
import galrivio.net.message.StopQuestionMessage;
import galrivio.qtypes.Answer;
import galrivio.qtypes.Question;
import galrivio.qtypes.Result;
import galrivio.qtypes.SentQuestion;
import galrivio.resources.ServerResources;

import org.apache.log4j.Logger;

/**
 * Table model for the questions sent to clients. questionList gives the row order, questionMap
 * finds a question by id when an answer arrives, and resendingQuestionSet holds the questions in
 * state 0 that are also sent to clients connecting later. All three must be kept in step.
 */
public class SentQuestionsTableModel extends AbstractTableModel implements
		AnswerListener, ServerResources, Externalizable, TableModelListener {
	/**
	 * A list containing the SentQuestions objects corresponding to each row.
	 */
	private List questionList = new ArrayList();

	private Set resendingQuestionSet = new HashSet();

	// maps question ids to the sent questions; used to find the question a
	// received answer belongs to.
	private Map questionMap = new HashMap();

	/**
	 * A counter to determine the id of the next asked question.
	 */
	private int questionIdCounter = 0;

	private boolean isDirty = false;

	private static final String[] columnNames = { " ", "Name", "Type",
			"Answers" };

	public static final int COL_STATE = 0;

	public static final int COL_NAME = 1;

	public static final int COL_TYPE = 2;

	public static final int COL_ANSWERS = 3;

	private static final Class[] columnClasses = { ImageIcon.class,
			String.class, String.class, String.class };

	private static final Logger log = Logger.getLogger("galrivio.data");
	private static final Logger netlog = Logger.getLogger("galrivio.net");

	private ServerDispatcher dispatcher = ServerDispatcher.getInstance();

	public SentQuestionsTableModel() {
		// The model listens to itself, so every table event it fires, of any kind, marks it dirty.
		addTableModelListener(this);
		
	}

	public int getRowCount() {
		return questionList.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Object getValueAt(int row, int column) {
		SentQuestion question = (SentQuestion) questionList.get(row);
		Object result;
		switch (column) {
		case COL_STATE:
			int state = question.getState();
			// Any state other than resending and open is shown as closed.
			if (state == SentQuestion.STATE_RESENDING) {
				result = ServerResources.STATE_RESENDING_ICON;
			} else if (state == SentQuestion.STATE_OPEN) {
				result = ServerResources.STATE_OPEN_ICON;
			} else { // closed
				result = ServerResources.STATE_CLOSED_ICON;
			}
			break;
		case COL_NAME:
			result = question.getName();
			break;
		case COL_TYPE:
			result = question.getType().getDisplayName();
			break;
		case COL_ANSWERS:
			// Shown as "answers/clients", e.g. 5 answers of 12 receivers gives "5/12".
			int cnt = question.getResult().getAnswerCount();
			int max = question.getNofClients();
			result = new StringBuffer().append(cnt).append("/").append(max)
					.toString();
			break;
		default: // should never happen
			throw new IllegalArgumentException("Illegal column number: "
					+ column);
		}
		return result;
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	private int addQuestion(SentQuestion question) {
		int newIndex = questionList.size();
		questionList.add(question);
		// map is used to find the actual question quickly when a new answer
		// arrives.
		questionMap.put(new Integer(question.getId()), question);
		fireTableRowsInserted(newIndex, newIndex);
		return newIndex;
	}

	/**
	 * Drops the question from the id map and from resendingQuestionSet as well, so a
	 * resending question removed here is no longer sent to new clients.
	 */
	public synchronized void deleteQuestion(int row) {
		SentQuestion question = (SentQuestion) questionList.get(row);
		questionMap.remove(new Integer(question.getId()));
		resendingQuestionSet.remove(question);
		questionList.remove(row);
		fireTableRowsDeleted(row, row);
	}

	/**
	 * Indicates that the given question has been changed.
	 */
	public void updated(SentQuestion question) {
		// A question not in the list gives -1, which is passed on unchecked.
		int rowNum = questionList.indexOf(question);
		fireTableRowsUpdated(rowNum, rowNum);
	}

	public Class getColumnClass(int columnIndex) {
		return columnClasses[columnIndex];
	}

	/**
	 * Return the question stored in the given table row.
	 */
	public SentQuestion getQuestionAt(int row) {
		return (SentQuestion) questionList.get(row);
	}

	/**
	 * Retrieve a sent question using the supplied id as a key.
	 * 
	 * @param id
	 *            The value used as a key to retrieve the question.
	 * 
	 * @return The SentQuestion object with the specified id, or
	 *         <code>null</code> if no question with such an id could be found.
	 */
	public SentQuestion getQuestion(int id) {
		return (SentQuestion) questionMap.get(new Integer(id));
	}

	/**
	 * Checks run in order: known id, answer class matching the question type, question not closed,
	 * client has not answered yet. Any failure logs and drops the answer without touching the
	 * result.
	 */
	public synchronized void answerReceived(Answer answer, ClientRecord fromClient) {
		SentQuestion quest = getQuestion(answer.getQuestionId());
		if (quest == null) {
			// no question with the specified id was sent -> invalid answer
			log.info("Client " + fromClient
					+ " sent answer to non-existing question.");
			return;
		}
		if (!quest.getType().getAnswerClass().isInstance(answer)) {
			log.info("Client " + fromClient + " sent answer with invalid question-type.");
			return;
		}
		if (quest.getState() == SentQuestion.STATE_CLOSED) {
			// answer arrived after closing question
			log.info("Client " + fromClient
					+ " sent answer to closed question '" + quest.getName()
					+ "'");
			return;
		}
		// now, the answer seems to be valid. But it could be that it's from the
		// same client that sent an answer before, which would not be ok.
		Result res;
		if ((res = quest.getResult()).hasAnswered(fromClient)) {
			log.info("Client " + fromClient + " sent multiple answers for question '" + quest.getName() + "'");
			return;
		}
		// we can handle it...
		res.addAnswer(answer, fromClient);
		int qRow = questionList.indexOf(quest);
		if(qRow >= 0) {
			// set table data as changed in order to repaint answer number.
			fireTableCellUpdated(qRow, COL_ANSWERS);
		}
	}

	/**
	 * Closing removes the question from the resend set first, so no new client gets it after the
	 * stop message.
	 */
	public synchronized void stopQuestions(int[] rows) {
		int row;
		SentQuestion quest;
		for (int i = 0; i < rows.length; i++) {
			row = rows[i];
			quest = (SentQuestion) questionList.get(row);
			if (quest != null) {
				// remove the question from the set of resending questions
				if (quest.getState() == SentQuestion.STATE_RESENDING) {
					resendingQuestionSet.remove(quest);
				}
				// set the state to closed, update the table and send the stop message
				quest.setState(SentQuestion.STATE_CLOSED);
				fireTableCellUpdated(row, COL_STATE);
				dispatcher.sendMessage(new StopQuestionMessage(quest.getId()));
			}
		}
	}

	public synchronized void sendQuestion(Question question, boolean resend,
			int receptionPayload, int answerPayload) {
		// first, create a SentQuestion to encapsulate the question
		SentQuestion sentQuest = new SentQuestion(
				question, questionIdCounter++);
		sentQuest.setState(resend ? SentQuestion.STATE_RESENDING : SentQuestion.STATE_OPEN);
		// now, clone the question with no solution, as this is needed to send
		// over
		// the network
		Question noSolQuestion = sentQuest.getQuestion()
				.cloneWithoutSolution();

		// send it over the network and set the list of clients that received it
		sentQuest.setReceivers(dispatcher.sendMessage(new QuestionMessage(
				noSolQuestion, receptionPayload, answerPayload)));

		// then, add it to the list
		addQuestion(sentQuest);

		// and, last, if it's marked as to be resend, make sure that it is...
		if (sentQuest.getState() == SentQuestion.STATE_RESENDING) {
			resendingQuestionSet.add(sentQuest);
		}
	}

	/**
	 * Sends all resending questions the given client has not received yet.
	 * 
	 * @param record the client to send the questions to.
	 */
	public synchronized void sendPendingQuestionsTo(ClientRecord record) {
		SentQuestion sentQuestion;
		Iterator it = resendingQuestionSet.iterator();
		ServerCommunicator comm = dispatcher.getServerCommunicator(record);
		if (comm == null || !comm.isConnected()) {
			netlog.info("Cannot send outstanding questions to client " + record
					+ ". No connection.");
			return;
		}
		int sentCount = 0;
		while (it.hasNext()) {
			sentQuestion = (SentQuestion) it.next();
			if (!sentQuestion.wasReceivedBy(record)) {
				Question noSolQuestion = sentQuestion.getQuestion()
						.cloneWithoutSolution();
				// Passes 0 for both payload sizes, unlike the first send, which passes
				// the caller's values.
				comm.sendMessage(new QuestionMessage(noSolQuestion, 0, 0));
				sentCount++;
				// Recording the receiver stops the same question from being sent to this client
				// again.
				sentQuestion.addReceiver(record);
				// set the updated status for the table - as this question was
				// sent to
				// a client during this 'resend', the nofClients aspect changes
				// -> this
				// requires table update
				int qRow = questionList.indexOf(sentQuestion);
				if (qRow != -1) {
					fireTableCellUpdated(qRow, COL_ANSWERS);
				}
			}
		}
		if (sentCount > 0) {
			netlog.info("Sent " + sentCount + " pending questions to "
					+ record + ".");
		}
	}

	/**
	 * readExternal must read the fields in exactly this order and these types.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(questionList);
		out.writeObject(questionMap);
		out.writeInt(questionIdCounter);
		out.writeObject(resendingQuestionSet);
	}

	/**
	 * Replaces all state at once and then signals a full table change, which also marks the model
	 * dirty.
	 */
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		questionList = (List) in.readObject();
		questionMap = (Map) in.readObject();
		questionIdCounter = in.readInt();
		resendingQuestionSet = (Set) in.readObject();
		fireTableDataChanged();
	}

	public boolean isDirty() {
		return isDirty;
	}

	public void wasSaved() {
		isDirty = false;
	}

	public void tableChanged(TableModelEvent evt) {
		// thats it - every change indicates that the table became 'dirty'
		// as the difference between all change versions can be ignored it is
		// simply sufficient to set the flag once a change is recognized.
		isDirty = true;
	}

	/**
	 * Removes the questions in the given table rows.
	 * 
	 * @param qRows the rows of the questions to remove.
	 */
	public synchronized void removeQuestions(int[] qRows) {
		// Rows are removed one by one, so each removal shifts later rows up; pass indices in
		// descending order, or the wrong rows get removed.
		for (int i = 0; i < qRows.length; i++) {
			SentQuestion question = (SentQuestion) questionList.remove(qRows[i]);
			if (question != null) {
				if(question.getState() == SentQuestion.STATE_RESENDING) {
					resendingQuestionSet.remove(question);
				}
				questionMap.remove(new Integer(question.getId()));
				fireTableRowsDeleted(qRows[i], qRows[i]);
			}
		}
	}

	/**
	 * Delete all question shown in this table.
	 */
	public synchronized void clear() {
		// The id counter is left unchanged, so new questions get new ids.
		questionList.clear();
		questionMap.clear();
		resendingQuestionSet.clear();
		fireTableDataChanged();
	}

	public synchronized List getQuestionList() {
		// Returns a copy, so callers may iterate it without holding this model's lock.
		return new ArrayList(questionList);
	}
	
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
