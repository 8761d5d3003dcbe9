package galrivio.qtypes.matching;

/**
 * A wrong pair of a left and a right item, with the number of students who chose it. Pairs are
 * ordered by their texts, so equal pairs are one key of a sorted map; the count takes no part.
 */
public class Matching implements Comparable, java.io.Serializable
{
	String leftText;
	String rightText;
	/**
	 * A new pair starts at 1 because it is made for one wrong answer; MatchingResult raises it on
	 * repeats.
	 */
	int count = 1;

	public Matching(String leftText, String rightText)
	{
		this.leftText = leftText;
		this.rightText = rightText;
	}

	public int compareTo(Object o)
	{
		Matching other = (Matching)o;
		// Neither text may be null here.
		int result = leftText.compareTo(other.leftText);
		return (result != 0) ? result : rightText.compareTo(other.rightText);
	}

}
