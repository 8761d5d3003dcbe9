/*
 * Keeps one StatsDataseries per item of the rating question, created in init from the sent
 * question's item count. Each arriving answer adds the value given to item i to series i.
 */
package galrivio.qtypes.rating;

import galrivio.qtypes.Answer;
import galrivio.qtypes.Result;
import galrivio.qtypes.SentQuestion;
import galrivio.util.StatsDataseries;

/** Keeps the mean and standard deviation of the values given to each item. */
public class RatingResult extends Result {

    private SentQuestion sentQuestion;
    private StatsDataseries[] datasets;

    protected void init(SentQuestion sentQuestion) {
        this.sentQuestion = sentQuestion;
        datasets = new StatsDataseries[((RatingQuestion) sentQuestion.getQuestion()).getItemCount()];
        for (int i = 0; i < datasets.length; i++) {
            datasets[i] = new StatsDataseries();
        }
    }

    protected void answerAdded(Answer answer) {
        int[] values = ((RatingAnswer) answer).getValues();
        // Values beyond the item count are dropped and missing ones add nothing, so the series can
        // hold different numbers of values.
        for (int i = 0; i < values.length && i < datasets.length; i++) {
            datasets[i].add(values[i]);
        }
    }

    /**
     * Returns the array itself, not a copy.
     */
    public StatsDataseries[] getDatasets() {
        return datasets;
    }

    public SentQuestion getSentQuestion() {
        return sentQuestion;
    }
}
