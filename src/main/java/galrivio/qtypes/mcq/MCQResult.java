/*
 * Keeps one counter per answer of the question, sized once in init from the sent question's answer
 * count, and adds one to each ticked answer as students' answers arrive.
 */
package galrivio.qtypes.mcq;

import galrivio.qtypes.Answer;
import galrivio.qtypes.Result;
import galrivio.qtypes.SentQuestion;

/** Counts for each answer of the question how many students ticked it. */
public class MCQResult extends Result {

    private SentQuestion sentQuestion;
    private int[] answerCounter;

    protected void init(SentQuestion sentQuestion) {
        this.sentQuestion = sentQuestion;
        answerCounter = new int[((MCQQuestion) sentQuestion.getQuestion()).getAnswerCount()];
    }

    protected void answerAdded(Answer answer) {
        boolean[] selection = ((MCQAnswer) answer).getSelection();
        // Both limits are checked: with 4 answers, a selection of 5 entries counts only the first
        // 4, and a shorter selection counts what it has.
        for (int i = 0; i < selection.length && i < answerCounter.length; i++) {
            if (selection[i]) {
                answerCounter[i]++;
            }
        }
    }

    /**
     * Returns the counting array itself, not a copy.
     */
    public int[] getAnswerCounter() {
        return answerCounter;
    }

    public SentQuestion getSentQuestion() {
        return sentQuestion;
    }
}
