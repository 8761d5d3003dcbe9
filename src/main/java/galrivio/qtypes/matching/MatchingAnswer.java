package galrivio.qtypes.matching;

/**
 * For each left item, in order, the index of the right item the student chose, counted in the
 * shuffled order the student was shown.
 */
public class MatchingAnswer extends galrivio.qtypes.Answer
{
	/**
	 * This is null when nothing was stored, and MatchingResult.answerAdded then ignores the
	 * answer.
	 */
	private int[] chosenItemIndexes;

	public int[] getChosenItemIndexes()
	{
		return chosenItemIndexes;
	}

	public void setChosenItemIndexes(int[] chosenItemIndexes)
	{
		this.chosenItemIndexes = chosenItemIndexes;
	}
}
