/*
 * Keeps a scale question's text and inclusive bounds, 1 to 6 by default, and calls dataChanged
 * only when a setter changes a value. It writes all three to a DOM element and reads them back:
 * the bounds as fromValue and toValue attributes, the text inside a single child element named
 * question. Import sets the fields directly, so loading calls no dataChanged.
 */
package galrivio.qtypes.lickert;

import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionTypeFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A question answered by choosing a value on a scale from fromValue to toValue.
 */
public class LickertQuestion extends Question
{
    private String questionText = "";
    /**
     * Each setter checks only its own bound, never one bound against the other; LickertResult
     * sizes its counters as toValue - fromValue + 1, six slots for the defaults.
     */
    private int fromValue = 1;
    private int toValue = 6;

    public LickertQuestion()
    {
	super(QuestionTypeFactory.getType("lickert"));
    }

    public String getQuestionText()
    {
	return questionText;
    }

    public void setQuestionText( String questionText )
    {
	// The null check keeps equals off null; null always counts as a change and is stored.
	if ( questionText == null || !questionText.equals(this.questionText) )
	    {
		this.questionText = questionText;
		dataChanged();
	    }
    }

    public int getFromValue()
    {
	return fromValue;
    }

    public void setFromValue( int fromValue )
    {
	if ( this.fromValue != fromValue )
	    {
		this.fromValue = fromValue;
		dataChanged();
	    }
    }

    public int getToValue()
    {
	return toValue;
    }

    public void setToValue( int toValue )
    {
	if ( this.toValue != toValue )
	    {
		this.toValue = toValue;
		dataChanged();
	    }
    }

    protected void exportTypeDataTo( Element domNode )
    {
	Document document = domNode.getOwnerDocument();
	domNode.setAttribute( "fromValue", String.valueOf(fromValue) );
	domNode.setAttribute( "toValue", String.valueOf(toValue) );
	Element child = document.createElement( "question" );
	child.appendChild( document.createTextNode(questionText) );
	domNode.appendChild( child );
    }

    protected void importTypeDataFrom( Element domNode ) throws Exception
    {
	// getElementsByTagName searches all descendants, so a nested question element also counts
	// toward the exactly-one rule.
	NodeList list = domNode.getElementsByTagName( "question" );
	if ( list.getLength() != 1 )
	    throw new Exception
		( "Mismatched data. Lickert DOM node must have exactly one question element." );
	Element child = (Element) list.item(0);
	questionText = ( child.getFirstChild() != null ) ? child.getFirstChild().getNodeValue() : "";
	// A missing or non-numeric attribute makes parseInt throw after questionText has already been
	// replaced, so a failed import can leave the text changed.
	fromValue = Integer.parseInt( domNode.getAttribute("fromValue") );
	toValue = Integer.parseInt( domNode.getAttribute("toValue") );
    }

    /** A scale has no solution, so this is a plain copy. */
    public Question cloneWithoutSolution()
    {
	return (Question) clone();
    }
}
