package galrivio.qtypes.truefalse;

import galrivio.qtypes.Answer;

/**
 * The index of the answer the student chose in TrueFalseQuestion.answers, or -1 for none.
 */
public class TrueFalseAnswer extends Answer {

	/**
	 * Stays -1, meaning no choice, until setChosenIndex is called.
	 */
	private int chosenIndex = -1;

	public int getChosenIndex() {
		return chosenIndex;
	}

	public void setChosenIndex(int chosenIndex) {
		this.chosenIndex = chosenIndex;
	}
}
