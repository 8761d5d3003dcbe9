/*
 * Message naming a student question by its id, with one rating that table models add to that
 * question's sum and count.
 */
package galrivio.model;

import java.io.Serializable;

/**
 * A rating of a student question, from MIN_RATING (unimportant) to MAX_RATING (important).
 */
public class StudentQuestionRating implements Serializable {
	/**
	 * These bounds also fill the client's rating choices: 1 to 5 gives five.
	 */
	public static final int MIN_RATING = 1;
	public static final int MAX_RATING = 5;

	private int questionId;
	private int rating;

	public StudentQuestionRating(int questionId, int rating) {
		this.questionId = questionId;
		this.rating = rating;
	}

	public int getQuestionId() {
		return questionId;
	}

	public int getRating() {
		return rating;
	}

	public String toString() {
		return "StudentQuestionRating(questionId=" + questionId + ",rating=" + rating + ")";
	}
}
