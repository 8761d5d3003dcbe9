/*
 * Collects answers for one sent question, keyed by the answering client, and reports each change
 * to registered observers on the Swing event thread. Subclasses tally answers through answerAdded
 * and are set up through init.
 */
package galrivio.qtypes;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import galrivio.control.ResultObserver;
import galrivio.model.ClientRecord;

public abstract class Result implements Serializable {

  /**
   * Keyed by client, so a repeat answer from the same client replaces the earlier one without
   * raising the count, though answerAdded still sees it.
   */
  protected Map answerMap = new HashMap();
  private transient Set resultObservers = new HashSet();

  public int getAnswerCount() {
    return answerMap.size();
  }

  /**
   * Stores the answer first, so the hook and the observers see the updated count.
   */
  public final void addAnswer(Answer answer, ClientRecord fromClient) {
    answerMap.put(fromClient, answer);
    answerAdded(answer);
    stateChanged();
  }

  public final void receiverAdded() {
    stateChanged();
  }

  protected abstract void answerAdded(Answer answer);

  public boolean hasAnswered(ClientRecord client) {
    return answerMap.containsKey(client);
  }

  protected abstract void init(SentQuestion question);

  /**
   * Observers are copied to an array only when the queued task runs, so one can remove itself
   * inside resultChanged; the emptiness check happens on the caller's thread.
   */
  private final void stateChanged() {
    if (resultObservers.size() > 0) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          Object[] observers = resultObservers.toArray();
          for (int i = 0; i < observers.length; i++) {
            ((ResultObserver) observers[i]).resultChanged(Result.this);
          }
        }
      });
    }
  }

  public void addResultObserver(ResultObserver ro) {
    resultObservers.add(ro);
  }

  public boolean removeResultObserver(ResultObserver ro) {
    return resultObservers.remove(ro);
  }
  
  // Special serialization
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.writeObject(answerMap);
  }
  
  // Manually de-serialize...
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    // Observers are transient, so the set is recreated empty; without this, addResultObserver
    // would fail on a deserialized result.
    answerMap = (Map) in.readObject();
    resultObservers = new HashSet();
  }
}
