package galrivio.qtypes.rating;

import galrivio.qtypes.Answer;

/** The value a student gave to each item, in item order. */
public class RatingAnswer extends Answer {

    /**
     * Starts empty, so reading before setValues gives a zero-length array, not null.
     */
    private int[] values = new int[0];

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }
}
