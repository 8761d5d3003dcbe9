package galrivio.qtypes.lickert;

import galrivio.qtypes.Answer;
import galrivio.qtypes.Result;
import galrivio.qtypes.SentQuestion;
import galrivio.util.StatsDataseries;

/**
 * Counts how often each value of the scale was chosen, and keeps mean and standard deviation.
 */
public class LickertResult extends Result
{
    private SentQuestion sentQuestion;
    private int fromValue;
    private int[] valueCounter;
    private StatsDataseries statsData = new StatsDataseries();

    protected void init( SentQuestion sentQuestion )
    {
	this.sentQuestion = sentQuestion;
	LickertQuestion q = (LickertQuestion) sentQuestion.getQuestion();
	fromValue = q.getFromValue();
	// One slot per scale value, both ends included: a scale from 1 to 5 gives 5 slots, and slot 0
	// holds value 1.
	valueCounter = new int[ q.getToValue() - q.getFromValue() + 1 ];
    }

    /** A value outside the scale is not counted. */
    protected void answerAdded( Answer answer )
    {
	int value = ((LickertAnswer) answer).getValue();
	if ( value >= fromValue && value - fromValue < valueCounter.length )
	    {
		// The slot index is offset by fromValue, so with fromValue 1 a value of 3 lands in slot 2.
		valueCounter[ value - fromValue ]++;
		// Only counted values reach the statistics, so the mean and deviation agree with the
		// counts.
		statsData.add( value );
	    }
    }

    public int[] getValueCounter()
    {
	return valueCounter;
    }

    public StatsDataseries getStatsData()
    {
	return statsData;
    }

    public SentQuestion getSentQuestion()
    {
	return sentQuestion;
    }
}
