/*
 * Holds the listener registry shared by every communicator thread. All fields are static, so a
 * listener registered here is reached from any subclass instance. Incoming ratings fan out to
 * every registered rating listener, while incoming student questions go to at most one listener.
 */
package galrivio.net;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import galrivio.control.QuestionRatingListener;
import galrivio.control.StudentQuestionListener;
import galrivio.model.ClientRecord;
import galrivio.model.StudentQuestion;
import galrivio.model.StudentQuestionRating;

public class BaseCommunicator extends Thread {
	/**
	 * A set, so adding the same listener twice registers it once; notification order follows
	 * hashing, not registration order.
	 */
	private static Set ratingListeners = Collections.synchronizedSet(new HashSet());
	private static StudentQuestionListener studentQuestionListener;
	
	protected final static void notifyRatingListeners(StudentQuestionRating sqr, ClientRecord fromClient) {
		for (Iterator i = ratingListeners.iterator(); i.hasNext();) {
			((QuestionRatingListener) i.next()).ratingReceived(sqr, fromClient);
		}
	}
	
	protected final static void notifyStudentQuestionListener(StudentQuestion studentQuestion, ClientRecord fromClient) {
		// With no listener set, the question is dropped without notice.
		if(studentQuestionListener != null)
			studentQuestionListener.studentQuestionReceived(studentQuestion, fromClient);
	}
	
	public static StudentQuestionListener getStudentQuestionListener() {
		return studentQuestionListener;
	}
	
	public static void setStudentQuestionListener(StudentQuestionListener sql) {
		studentQuestionListener = sql;
	}
	
	public final static void addRatingListener(QuestionRatingListener qrl) {
		ratingListeners.add(qrl);
	}
	
	public static QuestionRatingListener[] getRatingListeners() {
		// Returns a new array, so callers can change the registry while walking the result.
		return (QuestionRatingListener[]) ratingListeners.toArray(new QuestionRatingListener[0]);
	}
	
	public final static boolean removeRatingListener(QuestionRatingListener qrl) {
		return ratingListeners.remove(qrl);
	}

}
