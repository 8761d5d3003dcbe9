/*
 * Holds a multiple-choice question: its text, a fixed array of MAX_ANSWERS answer slots, a mask of
 * correct answers with the same indexes, and a single-answer flag. The setters notify through
 * dataChanged when they store data. exportTypeDataTo writes this state as DOM attributes and child
 * elements, and importTypeDataFrom reads the same layout back. getAnswerCount decides how many
 * slots are exported. clone copies both arrays, and cloneWithoutSolution then drops the mask.
 */
package galrivio.qtypes.mcq;

import java.io.Serializable;

import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionTypeFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A multiple-choice question with up to MAX_ANSWERS answers and a mask
 * marking the correct ones.
 */

public class MCQQuestion extends Question implements Serializable {

    private String questionText = "";
    public static final int MAX_ANSWERS = 5;
    /**
     * Unset slots stay null, and getAnswer returns an empty string for them.
     */
    private String[] answers = new String[MAX_ANSWERS];
    /**
     * Indexed like answers. The array is handed out by getCorrectMask and stored by setCorrectMask
     * without copying.
     */
    private boolean[] correctMask = new boolean[MAX_ANSWERS];
    private boolean hasSingleAnswer;

    public MCQQuestion() {
        super(QuestionTypeFactory.getType("mcq"));
    }

    public String getAnswer(int index) {
        // index must be 0 to MAX_ANSWERS-1, or the array access throws
        // ArrayIndexOutOfBoundsException.
        String answer = answers[index];
        return (answer != null ? answer : "");
    }

    public int getAnswerCount() {
        int count = MAX_ANSWERS;
        // Steps back from the end past null or empty slots, so gaps in the middle still count:
        // answers {"a", "", "c", null, null} give 3.
        while (count > 0
                && (answers[count - 1] == null || "".equals(answers[count - 1]))) {
            count--;
        }
        return count;
    }

    public void setAnswer(int index, String answer) {
        // Notifies even when the text is unchanged, so MCQAnswerFocusAdapter compares the texts
        // before calling this.
        answers[index] = answer;
        dataChanged();
    }

    public boolean[] getCorrectMask() {
        return correctMask;
    }

    public void setCorrectMask(boolean[] correctMask) {
        // Keeps mask indexes aligned with the answer slots. A null array throws
        // NullPointerException at the length check.
        if (correctMask.length != MAX_ANSWERS)
            throw new IllegalArgumentException(
                    "correctMask must have length "
                            + MAX_ANSWERS + ", not " + correctMask.length);
        this.correctMask = correctMask;
        dataChanged();
    }
    
    public boolean hasSingleAnswer() {
        return hasSingleAnswer;
    }
    
    public void setHasSingleAnswer(boolean hasSingleAnswer) {
        if (this.hasSingleAnswer != hasSingleAnswer) {
            this.hasSingleAnswer = hasSingleAnswer;
            dataChanged();
        }
    }

    /* (non-Javadoc)
     * @see galrivio.qtypes.Question#getQuestionText()
     */
    public String getQuestionText() {
        return questionText;
    }

    /* (non-Javadoc)
     * @see galrivio.qtypes.Question#setQuestionText(java.lang.String)
     */
    public void setQuestionText(String questionText) {
        // Stores and notifies when the new text is null, when it differs, or when the current text
        // is null; an equal non-null text changes nothing.
        if (questionText == null || !questionText.equals(this.questionText)
                | this.questionText == null) {
            this.questionText = questionText;
            dataChanged();
        }
    }

    protected void exportTypeDataTo(Element domNode) {

        Document document = domNode.getOwnerDocument();

        // The flag goes on the question's own node, not on a child element.
        domNode.setAttribute("hasSingleAnswer",String.valueOf(hasSingleAnswer));

        // Save the question text.
        Element child = document.createElement("question");
        // importTypeDataFrom does not read answerCount; it places answers by each element's number
        // attribute.
        child.setAttribute("answerCount",String.valueOf(getAnswerCount()));
        child.appendChild(document.createTextNode(questionText));
        domNode.appendChild(child);

        // Save the answers with an index and whether the answer is correct.
        int count = getAnswerCount();
        // Only the first getAnswerCount slots are written, so trailing empty answers and their
        // mask flags are not exported.
        for (int i = 0; i < count; i++) {
            child = document.createElement("answer");
            child.setAttribute("number",String.valueOf(i));
            child.setAttribute("isCorrect",String.valueOf(correctMask[i]));
            child.appendChild(document.createTextNode(getAnswer(i).toString()));
            domNode.appendChild(child);
        }
    }

    protected void importTypeDataFrom(Element domNode) throws Exception {

        NodeList list = domNode.getElementsByTagName("question");
        if (list.getLength() != 1)
            throw new Exception(
                    "Mismatched data. MCQ DOM node must have exactly one question element.");
        Element child = (Element) list.item(0);
        if (child.getFirstChild() != null) {
            // Only the value of the first child node is read.
            questionText = child.getFirstChild().getNodeValue();
        } else
            questionText = "";
        
        // getAttribute returns an empty string for a missing attribute, and Boolean.valueOf turns
        // that into false.
        hasSingleAnswer = Boolean.valueOf(domNode.getAttribute("hasSingleAnswer"));

        list = domNode.getElementsByTagName("answer");
        // Slots with no matching answer element keep their previous text and mask flag.
        for (int i = 0; i < list.getLength(); i++) {
            child = (Element) list.item(i);
            // A missing or non-numeric number attribute makes parseInt throw
            // NumberFormatException, which ends the import.
            int answerIndex = Integer.parseInt(child.getAttribute("number"));
            if (answerIndex >= MAX_ANSWERS) continue;
            correctMask[answerIndex] = Boolean.valueOf(child
                    .getAttribute("isCorrect")).booleanValue();
            if (child.getFirstChild() != null)
                answers[answerIndex] = child.getFirstChild().getNodeValue();
            else
                answers[answerIndex] = "";
        }
    }

    /* (non-Javadoc)
     * @see galrivio.qtypes.Question#clone()
     */
    public Object clone() {
        try {
            // super.clone copies only references, so both arrays are cloned here to keep edits on
            // the copy from reaching this question.
            MCQQuestion q = (MCQQuestion) super.clone();
            if (answers != null) {
                q.answers = answers.clone();
            }
            if (correctMask != null) {
                q.correctMask = correctMask.clone();
            }
            return q;
        } catch (Throwable t) {
            // Passes any failure from super.clone on unwrapped, checked exceptions included.
            throw MCQQuestion.<RuntimeException>sneakyThrow(t);
        }
    }

    public Question cloneWithoutSolution() {
        MCQQuestion q = (MCQQuestion)this.clone(); 
        // With the mask set to null, the copy no longer shows which answers are correct.
        // MCQDocumentWriter then draws every answer with an empty box.
        q.correctMask = null;
        return q;
    }

    /** Rethrows any throwable, checked or not, without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets callers choose RuntimeException as T, so the original throwable
        // propagates without a throws clause. The declared return value is never produced.
        throw (T) thrown;
    }
}
