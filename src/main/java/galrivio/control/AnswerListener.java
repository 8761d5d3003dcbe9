/*
 * Called with each answer a client sends and that client's record.
 */
package galrivio.control;

import galrivio.model.ClientRecord;
import galrivio.qtypes.Answer;

public interface AnswerListener {
	void answerReceived(Answer answer, ClientRecord fromClient);
}
