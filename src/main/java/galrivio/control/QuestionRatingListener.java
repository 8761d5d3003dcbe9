/*
 * Gets a student question rating and the record of its sending client.
 */
package galrivio.control;

import galrivio.model.ClientRecord;
import galrivio.model.StudentQuestionRating;

public interface QuestionRatingListener {
	void ratingReceived(StudentQuestionRating rating, ClientRecord fromClient);
}
