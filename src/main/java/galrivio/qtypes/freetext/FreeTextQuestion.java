/*
 * Keeps a free-text question's text and answer length limit, and calls dataChanged only when a
 * setter really changes a value. It writes both to a DOM element and reads them back: the limit as
 * the maxAnswerChars attribute, the text inside a single child element named question. Import sets
 * the fields directly, so loading calls no dataChanged.
 */
package galrivio.qtypes.freetext;

import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionTypeFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
    A question answered with a text, optionally of limited length.
*/
public class FreeTextQuestion extends Question
{
    private String questionText = "";

    /** Zero means no limit. */
    private int maxAnswerChars;

    public FreeTextQuestion()
    {
        super(QuestionTypeFactory.getType("freetext"));
    }

    public String getQuestionText()
    {
        return questionText;
    }

    public void setQuestionText(String questionText)
    {
        // The null check comes first so equals is never called on null; null always counts as a
        // change, and a non-null text also counts as changed while the field holds null.
        if (questionText == null || !questionText.equals(this.questionText))
        {
            this.questionText = questionText;
            dataChanged();
        }
    }

    public int getMaxAnswerChars()
    {
        return maxAnswerChars;
    }

    public void setMaxAnswerChars(int maxAnswerChars)
    {
        if (this.maxAnswerChars != maxAnswerChars)
        {
            this.maxAnswerChars = maxAnswerChars;
            dataChanged();
        }
    }

    protected void exportTypeDataTo(Element domNode)
    {
        Document document = domNode.getOwnerDocument();
        // Zero is written too, so an unlimited question exports maxAnswerChars="0".
        domNode.setAttribute("maxAnswerChars", String.valueOf(maxAnswerChars));
        Element child = document.createElement("question");
        child.appendChild(document.createTextNode(questionText));
        domNode.appendChild(child);
    }

    protected void importTypeDataFrom(Element domNode) throws Exception
    {
        // getElementsByTagName searches all descendants, so a nested question element also counts
        // toward the exactly-one rule.
        NodeList list = domNode.getElementsByTagName("question");
        if (list.getLength() != 1)
            throw new Exception(
                    "Mismatched data. FreeText DOM node must have exactly one question element.");
        Element child = (Element)list.item(0);
        // A question element with no child node reads back as the empty string rather than null.
        questionText = (child.getFirstChild() != null) ? child.getFirstChild().getNodeValue() : "";
        // A missing attribute gives an empty string, and parseInt then throws
        // NumberFormatException, which this method passes on.
        maxAnswerChars = Integer.parseInt(domNode.getAttribute("maxAnswerChars"));
    }

    /** A text question has no solution, so this is a plain copy. */
    public Question cloneWithoutSolution()
    {
        return (Question)clone();
    }
}
