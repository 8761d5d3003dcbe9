/*
 * Tallies the answers to one sent matching question: each answer's count of correctly paired left
 * items bumps the matching histogram slot, and every wrong pairing is collected once with the
 * number of times it occurred. init must run before any answer arrives, because it fixes the
 * question and sizes the histogram from its item count. A lazily built Swing table model lists the
 * wrong pairings as rows of count, left text, arrow icon and right text.
 */
package galrivio.qtypes.matching;

import java.util.ArrayList;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

public class MatchingResult extends galrivio.qtypes.Result
{
	/**
	 * Index k holds how many answers got exactly k pairs right, for k from 0 to the item count.
	 */
	private int[] correctAnswersCounter;
	private galrivio.qtypes.SentQuestion sentQuestion;
	private MatchingQuestion associateQuestion;
	/**
	 * Each key is also its own value, so a lookup returns the stored instance whose count can be
	 * raised.
	 */
	private SortedMap wrongMatchesMap = new TreeMap();
	// Not saved with the result: the tables that show it listen to it.
	private transient WrongMatchesTableModel wrongMatchesTableModel;

	protected void answerAdded(final galrivio.qtypes.Answer answer)
	{
		// Entry i is the shuffled right-hand position the student chose for left item i.
		int[] chosenItemIndexes = ((MatchingAnswer)answer).getChosenItemIndexes();
		int[] map = associateQuestion.getSerializedIndexMap(); 
		int correctCount = 0;

		if (chosenItemIndexes == null) return;

		for(int i = 0; i < chosenItemIndexes.length; i++)
		{
			// Positions past the shuffled list are skipped and count neither as right nor as
			// wrong.
			if (chosenItemIndexes[i] >= map.length) continue;

			// The map turns the shuffled position back into an original item. Example: map {2, 0,
			// 1} and a choice of 1 for left item 0 gives map[1] = 0, a match; a different item
			// with an identical right text also counts as correct.
			if (map[chosenItemIndexes[i]] == i ||
				associateQuestion.getItemText(map[chosenItemIndexes[i]],
					MatchingQuestion.RIGHT).equals(
					associateQuestion.getItemText(i, MatchingQuestion.RIGHT)))
			{
				correctCount++;
			}
			else
			{
				Matching matching = new Matching(
					associateQuestion.getItemText(i, MatchingQuestion.LEFT),
					associateQuestion.getItemText(map[chosenItemIndexes[i]],
					MatchingQuestion.RIGHT));

				// Removing returns any stored entry the map's ordering treats as equal; that
				// entry's count is raised and it is put back, otherwise the new Matching is
				// stored.
				Matching oldMatching = (Matching)wrongMatchesMap.remove(matching);
				if(oldMatching == null)
				{
					oldMatching = matching;
				}
				else
				{
					oldMatching.count++;
				}

				wrongMatchesMap.put(oldMatching, oldMatching);
			}
		}

		// An answer with null choices returned earlier and adds nothing to any slot.
		correctAnswersCounter[correctCount]++;
	}

	protected final void init(final galrivio.qtypes.SentQuestion sentQuestion)
	{
		this.sentQuestion = sentQuestion;
		this.associateQuestion = (MatchingQuestion)sentQuestion.getQuestion();

		// One extra slot so that answers with every pair right fit at index itemCount.
		correctAnswersCounter = new int[associateQuestion.getItemCount() + 1];
	}

	public int[] getCorrectAnswersCounter()
	{
		return correctAnswersCounter;
	}

	public Set getWrongMatchesSet()
	{
		return wrongMatchesMap.keySet();
	}

	public galrivio.qtypes.SentQuestion getSentQuestion()
	{
		return sentQuestion;
	}

	public WrongMatchesTableModel getWrongMatchesTableModel()
	{
		if (wrongMatchesTableModel == null)
			wrongMatchesTableModel = new WrongMatchesTableModel(this);
		// Refreshed on every call so the table shows answers added since the model was built.
		wrongMatchesTableModel.updateTableData();
		return wrongMatchesTableModel;
	}

	private static final Class[] columnClasses = {
		String.class,
		String.class,
		javax.swing.ImageIcon.class,
		String.class,
	};
	private static final int COL_COUNT = 0;
	private static final int COL_LEFT = 1;
	private static final int COL_MATCHES = 2;
	private static final int COL_RIGHT = 3;

	static class WrongMatchesTableModel extends AbstractTableModel
	{
		private ArrayList dataList;
		private final MatchingResult result;

		public WrongMatchesTableModel(final MatchingResult result)
		{
			this.result = result;
			this.dataList = new ArrayList();
			updateTableData();
		}

		public void updateTableData()
		{
			dataList.clear();
			dataList.addAll(result.getWrongMatchesSet());
			fireTableDataChanged();
		}

		public Class getColumnClass(int col) {return columnClasses[col];}
		public int getColumnCount() {return columnClasses.length;}
		public int getRowCount() {return dataList.size();}

		public Object getValueAt(int row, int col)
		{
			Matching wrongMatch = (Matching)dataList.get(row);

			switch(col)
			{
				case COL_LEFT:
					return wrongMatch.leftText;

				case COL_RIGHT:
					return wrongMatch.rightText;

				case COL_MATCHES:
					return MatchingAnswerPanel.ARROW_ICON;

				case COL_COUNT:
					// Example: a count of 1 gives "1 student:" and a count of 3 gives "3
					// students:".
					return new StringBuffer()
						.append(wrongMatch.count)
						.append(" ")
						.append(wrongMatch.count == 1 ? "student" : "students")
						.append(":")
						.toString();

				default:
					return null;
			}
		}
	}
}
