/*
 * Wraps a question once it has been sent. It gives the question its own id, keeps a frozen copy of
 * it, and records the clients it went to and a resending, open or closed state. It also holds a
 * Result created from the question type's result class.
 */
package galrivio.qtypes;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import galrivio.model.ClientRecord;

public class SentQuestion implements Serializable {
  private Question question;
  private int id;
  private Set receiverSet = new HashSet();
  private int state;
  private Result result;
 
  public final static int STATE_RESENDING = 0;
  public final static int STATE_OPEN = 1;
  public final static int STATE_CLOSED = 2;

  /**
   * Only the three STATE constants are accepted; an unset state is 0, which is STATE_RESENDING.
   */
  public void setState(int newState) {
    if ((newState != STATE_OPEN) && (newState != STATE_CLOSED) && (newState != STATE_RESENDING)) {
      throw new IllegalArgumentException("Invalid state '" + newState + "'");
    }
    state = newState;
  }

  public SentQuestion(Question question, int id) {
    this.id = id;
    // Works on a clone, so the caller's question keeps its own id and stays editable.
    this.question = (Question) question.clone();
    this.question.setId(id);
    this.question.makeUnmodifiable();
    try {
      result = (Result) question.getType().getResultClass().newInstance();
      // Runs after the question and id are set, so the result can read them from this object.
      result.init(this);
    }
    catch (IllegalAccessException iae) { iae.printStackTrace(); }
    catch (InstantiationException ie) { ie.printStackTrace(); }
  }

  public int getId() { return id; }
  
  public int getState() { return state; }
  
  public String getName() { return question.getName(); }
  
  public QuestionType getType() { return question.getType(); }
  
  public void setReceivers(Set receivers) {
    // Copies the given set, so later changes to the caller's set do not affect this question.
    receiverSet = new HashSet(receivers);
  }
  
  public void addReceiver(ClientRecord client) {
    receiverSet.add(client);
    // Observers are notified even when the client was already a receiver.
    result.receiverAdded();
  }
  
  public boolean wasReceivedBy(ClientRecord client) {
    return (receiverSet.contains(client));
  }
  
  public int getNofClients() { return receiverSet.size(); }
  
  public Question getQuestion() { return question; }

  public Result getResult() {
    return result;
  }


  public String toString() {
    // For example, a question named Quiz whose type displays as Multiple Choice, with 3 answers
    // from 10 receivers, prints Quiz - Multiple Choice (3/10).
    return question.getName() + " - " + question.getType().getDisplayName() + " (" + result.getAnswerCount() + "/" + getNofClients() + ")";
  } 
}
