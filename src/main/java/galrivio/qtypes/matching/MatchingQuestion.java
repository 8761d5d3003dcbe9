/*
 * Holds a matching question of up to six pairs of left and right texts, plus a comment, and
 * converts it to and from XML and Java serialization. The setters call dataChanged after edits,
 * and getItemCount trims trailing incomplete pairs and so sets how many items are exported and
 * shuffled. createSerializedItemTexts pairs each left text with a shuffled right text and records
 * the permutation, so a copy can travel without the answer key. cloneWithoutSolution drops the
 * original texts and the permutation, and readObject rebuilds itemTexts from the shuffled copy
 * when the original array arrives null.
 */
package galrivio.qtypes.matching;

import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionTypeFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MatchingQuestion extends Question
implements java.io.Serializable
{
	private String commentText = "";
	public static final int MAX_ITEMS = 6;
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	/**
	 * Rows are item numbers 0 to MAX_ITEMS-1 and columns are LEFT and RIGHT; unset cells stay null
	 * and read back as empty strings.
	 */
	private String[][] itemTexts = new String[MAX_ITEMS][2];
	/**
	 * For each shuffled position, the original item whose right text sits there; null until
	 * createSerializedItemTexts runs.
	 */
	private int[] serializedIndexMap;
	/**
	 * Same row count as the index map: left texts in original order, right texts in shuffled
	 * order.
	 */
	private String[][] serializedItemTexts;
	
	public MatchingQuestion()
	{
		super(QuestionTypeFactory.getType("matching"));
	}

	public String getItemText(int item, int side)
	{
		// Only the side is checked; an item outside 0 to MAX_ITEMS-1 fails with
		// ArrayIndexOutOfBoundsException from the array itself.
		if (side != LEFT && side != RIGHT) throw new IllegalArgumentException("itemPos must either be LEFT or RIGHT");

		String result = itemTexts[item][side];
		return (result != null ? result : "");
	}
	
	public int getItemCount()
	{
		int result = itemTexts.length;
		// Counts down from the last row past rows missing either text, so only trailing gaps are
		// trimmed. Example: rows 0, 1 and 3 complete and rows 2, 4 and 5 empty gives 4, with row 2
		// still inside the count.
		while(result > 0
		&& (itemTexts[result-1][LEFT] == null || "".equals(itemTexts[result-1][LEFT])
		|| itemTexts[result-1][RIGHT] == null || "".equals(itemTexts[result-1][RIGHT])))
		{
			result--;
		}
		return result;
	}
	
	public void setItemText(int item, int side, String s)
	{
		if (side != LEFT && side != RIGHT) throw new IllegalArgumentException("itemPos must either be LEFT or RIGHT");

		itemTexts[item][side] = s;
		dataChanged();
	}
	public String getCommentText()
	{
		return commentText;
	}
	public void setCommentText(String s)
	{
		// Null always overwrites and notifies; any other text notifies only when it differs from
		// the current one.
		if(s == null || s.equals(this.commentText) ^ true)
		{
			this.commentText = s;
			dataChanged();
		}
	}
	private synchronized void writeObject(java.io.ObjectOutputStream out)
	throws java.io.IOException
	{
		out.defaultWriteObject();
	}

	/**
	 * Builds serializedItemTexts with the right-hand texts shuffled;
	 * serializedIndexMap maps each shuffled position to its original item.
	 */
	void createSerializedItemTexts()
	{
		java.util.Random rand = new java.util.Random();

		int itemCount = getItemCount();
		
		// prepare index mapping (one-to-one)
		serializedIndexMap = new int[itemCount];
		for(int i = 0; i < serializedIndexMap.length; i++)
			serializedIndexMap[i] = i;

		// shuffle index map
		for(int i = 0; i < itemCount; i++)
		{
			// Each position swaps with a random position anywhere in the array, so the map stays a
			// permutation of 0 to itemCount-1.
			int swap = rand.nextInt(itemCount);
			int temp = serializedIndexMap[swap];
			serializedIndexMap[swap] = serializedIndexMap[i];
			serializedIndexMap[i] = temp;
		}

		// prepare serialized item texts
		serializedItemTexts = new String[itemCount][2];
		for(int i = 0; i < itemCount; i++)
		{
			serializedItemTexts[i][LEFT] = itemTexts[i][LEFT];
			// Example: with map {2, 0, 1}, row 0 shows left text 0 beside right text 2.
			serializedItemTexts[i][RIGHT] = itemTexts[serializedIndexMap[i]][RIGHT];
		}
	}

	public int[] getSerializedIndexMap()
	{
		return serializedIndexMap;
	}

	public String[][] getSerializedItemTexts()
	{
		return serializedItemTexts;
	}

	protected void exportTypeDataTo(Element parentElement)
	{
		Document doc = parentElement.getOwnerDocument();

		Element commentElem = doc.createElement("comment");
		// itemCount is written on the comment element, and exactly that many item elements follow,
		// numbered from 0.
		commentElem.setAttribute("itemCount", String.valueOf(getItemCount()));
		commentElem.appendChild(doc.createTextNode(commentText));
		parentElement.appendChild(commentElem);

		int itemCount = getItemCount();
		for(int i = 0; i < itemCount; i++)
		{
			Element itemElement = doc.createElement("item");
			itemElement.setAttribute("number", String.valueOf(i));

			Element leftItemElement = doc.createElement("left");
			leftItemElement.appendChild(doc.createTextNode(getItemText(i, MatchingQuestion.LEFT).toString()));
			itemElement.appendChild(leftItemElement);

			Element rightItemElement = doc.createElement("right");
			rightItemElement.appendChild(doc.createTextNode(getItemText(i, MatchingQuestion.RIGHT).toString()));
			itemElement.appendChild(rightItemElement);

			parentElement.appendChild(itemElement);
		}
	}

	protected void importTypeDataFrom(Element elem)
	throws Exception
	{
		// comment
		NodeList list = elem.getElementsByTagName("comment");
		// getElementsByTagName matches descendants at any depth, so a comment element nested
		// inside an item also counts toward this check.
		if(list.getLength() != 1)
			throw new Exception("Mismatched data. \"Associate\"-DOM node must have exactly one comment element.");
		Element commentElement = (Element) list.item(0);
		// Only the first child node's value is used; an empty element gives an empty comment.
		if(commentElement.getFirstChild() != null)
			commentText = commentElement.getFirstChild().getNodeValue();
		else
			commentText = "";

		// items
		NodeList itemList = elem.getElementsByTagName("item");
		for(int i = 0; i < itemList.getLength(); i++)
		{
			Element itemElement = (Element) itemList.item(i);
			// The item number comes from the attribute, not from element order; a missing
			// attribute makes parseInt throw NumberFormatException, numbers of MAX_ITEMS or more
			// are skipped, and rows not named in the XML keep their previous texts.
			int number = Integer.parseInt(itemElement.getAttribute("number"));
			if(number < MAX_ITEMS)
			{
				NodeList leftItemList = itemElement.getElementsByTagName("left");
				if(leftItemList.getLength() >= 1 && leftItemList.item(0).getFirstChild() != null)
					itemTexts[number][MatchingQuestion.LEFT] = leftItemList.item(0).getFirstChild().getNodeValue();
				else
					itemTexts[number][MatchingQuestion.LEFT] = "";

				NodeList rightItemList = itemElement.getElementsByTagName("right");
				if(rightItemList.getLength() >= 1 && rightItemList.item(0).getFirstChild() != null)
					itemTexts[number][MatchingQuestion.RIGHT] = rightItemList.item(0).getFirstChild().getNodeValue();
				else
					itemTexts[number][MatchingQuestion.RIGHT] = "";
			}
		}
	}

	private void readObject(java.io.ObjectInputStream in)
	throws java.io.IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// A copy made by cloneWithoutSolution arrives with itemTexts null, so its rows become the
		// shuffled texts and item i then means shuffled position i.
		if(this.itemTexts == null)
			this.itemTexts = this.serializedItemTexts;
	}

	public Object clone()
	{
		try
		{
			MatchingQuestion c = (MatchingQuestion)super.clone();

			// Each row array is cloned as well, so edits to the copy do not reach this question's
			// arrays.
			if(itemTexts != null)
			{
				c.itemTexts = itemTexts.clone();
				for(int i = 0; i < itemTexts.length; i++)
					c.itemTexts[i] = itemTexts[i].clone();
			}

			if(serializedItemTexts != null)
			{
				c.serializedItemTexts = serializedItemTexts.clone();
				for(int i = 0; i < serializedItemTexts.length; i++)
					c.serializedItemTexts[i] = serializedItemTexts[i].clone();
			}

			// A question that was never shuffled gets a fresh shuffle in the copy, so every clone
			// carries a serialized text set.
			if(serializedIndexMap != null)
				c.serializedIndexMap = serializedIndexMap.clone();
			else
				c.createSerializedItemTexts();

			return c;
		}
		catch(Throwable e)
		{
			throw MatchingQuestion.<RuntimeException>rethrowUnchecked(e);
		}
	}

	public galrivio.qtypes.Question cloneWithoutSolution()
	{
		MatchingQuestion c = (MatchingQuestion)clone();
	
		// The copy keeps only the shuffled texts, which do not show which right text belongs to
		// which left text.
		c.itemTexts = null;
		c.serializedIndexMap = null;
		
		return c;
	}

	// rethrows any throwable unchanged, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown)
	throws T
	{
		// The cast to T is unchecked and erased, so the original throwable, checked or not,
		// propagates; the RuntimeException return type only lets callers write throw.
		throw (T)thrown;
	}
}
