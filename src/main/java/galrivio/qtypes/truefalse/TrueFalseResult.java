package galrivio.qtypes.truefalse;

import galrivio.qtypes.Answer;
import galrivio.qtypes.Result;
import galrivio.qtypes.SentQuestion;

/**
 * Counts how many students chose each of the two answers.
 */
public class TrueFalseResult extends Result {

	private SentQuestion sentQuestion;
	/**
	 * One counter per answer, indexed like answers.
	 */
	private int[] answerCounter = new int[TrueFalseQuestion.NOFANSWERS];

	protected void init(SentQuestion sentQuestion) {
		this.sentQuestion = sentQuestion;
	}

	/** An answer without a choice is received but not counted for either bar. */
	protected void answerAdded(Answer answer) {
		int index = ((TrueFalseAnswer) answer).getChosenIndex();
		// Skips -1, which means no choice, and any other out-of-range index.
		if (index >= 0 && index < answerCounter.length) {
			answerCounter[index]++;
		}
	}

	/**
	 * Returns the live counter array, not a copy.
	 */
	public int[] getAnswerCounter() {
		return answerCounter;
	}

	public SentQuestion getSentQuestion() {
		return sentQuestion;
	}
}
