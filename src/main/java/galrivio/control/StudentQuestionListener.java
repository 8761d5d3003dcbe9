/*
 * Gets a student question and the record of the client that sent it.
 */
package galrivio.control;

import galrivio.model.ClientRecord;
import galrivio.model.StudentQuestion;

public interface StudentQuestionListener {
	void studentQuestionReceived(StudentQuestion question, ClientRecord fromClient);
}
