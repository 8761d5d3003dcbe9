/*
 * Model for a true/false question: the question text plus a correct mask over the two fixed
 * answers True and False. The setters call dataChanged only when something actually changes and
 * the input is accepted. The question is exported to and imported from a DOM as one question
 * element and one answer element per answer, carrying number and isCorrect attributes.
 * cloneWithoutSolution produces a copy whose mask is null.
 */
package galrivio.qtypes.truefalse;

import java.io.Serializable;

import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionTypeFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stores the data for a true/false question.
 *
 */
public class TrueFalseQuestion extends Question
    implements Serializable {

    private String questionText = "";

	public static final int NOFANSWERS = 2;

	// ensure that the order concurs with the question editor
	static final String[] answers = {"True", "False"};

	/**
	 * Positions of the two answers in the answers array; the editor uses them to label its radio
	 * buttons.
	 */
	static final int TRUE_INDEX = 0;
	static final int FALSE_INDEX = 1;
	
	/**
	 * Starts all false, meaning no answer is marked correct.
	 */
	private boolean[] correctMask = new boolean[NOFANSWERS];
	
	public TrueFalseQuestion()
	{
		super(QuestionTypeFactory.getType("truefalse"));
	}

	/**
	 * Returns the answer string at a certain index.
	 */
	public String getAnswer(int index)
	{
		// An index outside 0 to 1 throws ArrayIndexOutOfBoundsException.
		return answers[index];
	}
	
	/**
	 * Returns the correct-mask for the question. The indices of this mask are
	 * the indices of the items in the list of answers, with true indicating a
	 * correct answer.
	 */
	public boolean[] getCorrectMask() {
		// Returns the stored array itself, so a caller that writes into it changes the question
		// without dataChanged being called.
		return correctMask;
	}
	
	public void setCorrectMask(boolean[] correctMask) {
		// A null argument fails here with a NullPointerException; the accepted array is stored as
		// given, not copied.
		if (correctMask.length != NOFANSWERS) {
            throw new IllegalArgumentException (
                    "correctMask must have length " + NOFANSWERS
                            + ", not " + correctMask.length);
		}
		this.correctMask = correctMask;
		dataChanged();		
	}

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String newQuestionText) {
        // The text is stored and a change reported when the new text is null, the old text is
        // null, or the two differ. For example, old "A" and new "A" leave everything untouched.
        if (newQuestionText == null || (
                questionText == null | !newQuestionText.equals(questionText))) {
            questionText = newQuestionText;
            dataChanged();
        }
    }

	protected void exportTypeDataTo(Element parent)
	{
	    Document doc = parent.getOwnerDocument();
	    Element questionElem = doc.createElement("question");
	    questionElem.appendChild(doc.createTextNode(questionText));
	    parent.appendChild(questionElem);
        
        for (int i = 0; i < NOFANSWERS; i++) {
            Element answerElem = doc.createElement("answer");
            // For example, the first answer is written as an answer element with number "0",
            // isCorrect "true" or "false", and text content "True".
            answerElem.setAttribute("number", String.valueOf(i));
            answerElem.setAttribute("isCorrect",
                    String.valueOf(correctMask[i]));
            answerElem.appendChild(doc.createTextNode(
                    getAnswer(i).toString()));
            parent.appendChild(answerElem);
        }	
	}
	

	protected void importTypeDataFrom(Element element) throws Exception {
        NodeList questionElems = element.getElementsByTagName("question");
        if (questionElems.getLength() != 1) {
            throw new Exception(
                "Mismatched data. RightWrong DOM node must have exactly one question element.");
        }
        Element qElem = (Element) questionElems.item(0);
        // Only the first child node supplies the text, and an empty question element yields the
        // empty string.
        if (qElem.getFirstChild() != null) {
            questionText = qElem.getFirstChild().getNodeValue();
        }
        else {
            questionText = "";
        }
        NodeList answerElems = element.getElementsByTagName("answer");
        for (int i = 0; i < answerElems.getLength(); i++) {
            Element answerElem = (Element) answerElems.item(i);
            // A missing or non-numeric number attribute throws NumberFormatException, and a
            // negative number throws when indexing. Numbers of 2 or more are skipped, and answers
            // absent from the XML keep their previous mask values. Any isCorrect other than
            // "true", ignoring case, reads as false. The import writes fields directly and does
            // not call dataChanged.
            int number = Integer.parseInt(answerElem.getAttribute("number"));
            if (number < NOFANSWERS) {
	            correctMask[number] = Boolean.valueOf(answerElem
	                    .getAttribute("isCorrect")).booleanValue();
            }
        }
	}

	public Object clone() {
		try {
			TrueFalseQuestion c = (TrueFalseQuestion)super.clone();
			if (correctMask != null) {
			    // The mask is copied so that the clone and the original never share one array.
			    c.correctMask = correctMask.clone();
			}
			return c;
		} catch (Throwable t) {
			// sneakyThrow rethrows any failure unchanged, including checked ones, without clone
			// having to declare them.
			throw sneakyThrow(t);
		}
	}

    public Question cloneWithoutSolution() {
        TrueFalseQuestion cNos = (TrueFalseQuestion)clone();
        cNos.correctMask = null;
        return cNos;
    }

    // Rethrows the given throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of type erasure the cast to T is never checked, so a checked exception passes
        // through undeclared.
        throw (T) thrown;
    }
}
