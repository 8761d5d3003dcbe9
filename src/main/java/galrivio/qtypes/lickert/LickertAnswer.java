package galrivio.qtypes.lickert;

import galrivio.qtypes.Answer;

/** The value a student chose on the scale. */
public class LickertAnswer extends Answer
{
    /**
     * Defaults to 0 until storeAnswer copies the slider value.
     */
    private int value;

    public int getValue()
    {
	return value;
    }

    public void setValue( int value )
    {
	this.value = value;
    }
}
