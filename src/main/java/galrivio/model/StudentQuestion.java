package galrivio.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A question a student asks the lecturer, with the ratings the class gave it. The server numbers
 * the questions; a copy sent to the client that asked it is marked as its own.
 */
public class StudentQuestion implements Serializable {
	/**
	 * -1 until the server assigns an id.
	 */
	private int id = -1;
	private String text;
	/**
	 * Set when the object is created; a serialized copy keeps this time.
	 */
	private Date date = new Date();
	private int ratingSum;
	private int ratingCount;
	private boolean ownQuestion;

	public StudentQuestion(String text) {
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * The rating is not range-checked here.
	 */
	public synchronized void addRating(int rating) {
		ratingSum += rating;
		ratingCount++;
	}

	public int getRatingCount() {
		return ratingCount;
	}

	/** 0 while the question has no rating. */
	public double getAverageRating() {
		// For example, ratings 4 and 5 give 9 / 2 = 4.5.
		return ratingCount == 0 ? 0.0 : (double) ratingSum / ratingCount;
	}

	public boolean isOwnQuestion() {
		return ownQuestion;
	}

	public void setOwnQuestion(boolean ownQuestion) {
		this.ownQuestion = ownQuestion;
	}

	public String toString() {
		return text;
	}
}
