/*
 * Holds the text a student wrote; it starts as an empty string, and the setter takes any value,
 * null included.
 */
package galrivio.qtypes.freetext;

import galrivio.qtypes.Answer;

/**
    The text a student wrote.
*/
public class FreeTextAnswer extends Answer
{
    private String answerText = "";

    public String getAnswerText()
    {
        return answerText;
    }

    public void setAnswerText(String answerText)
    {
        this.answerText = answerText;
    }
}
