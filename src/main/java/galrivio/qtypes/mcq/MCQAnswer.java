package galrivio.qtypes.mcq;

import galrivio.qtypes.Answer;

/** The answers a student ticked, one entry per answer of the question. */
public class MCQAnswer extends Answer {

    /**
     * Starts as an empty array, so an answer that was never stored has no entries.
     */
    private boolean[] selection = new boolean[0];

    public boolean[] getSelection() {
        return selection;
    }

    public void setSelection(boolean[] selection) {
        this.selection = selection;
    }
}
