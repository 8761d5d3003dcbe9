/*
 * Holds a rating question: a comment, up to MAX_ANSWERS item texts, and an integer rating range
 * that starts at 1..6. The setters notify through dataChanged when they store data.
 * exportTypeDataTo writes the range as attributes and the comment and items as child elements, and
 * importTypeDataFrom reads the same layout back. getItemCount limits both the export and
 * RatingDocumentWriter's item list. clone copies the item array, and cloneWithoutSolution returns
 * that same full copy.
 */
package galrivio.qtypes.rating;

import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionTypeFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A rating question: a comment, up to MAX_ANSWERS items to rate and the
 * range of allowed rating values.
 */

public class RatingQuestion extends Question {

    private String commentText = "";
    public static final int MAX_ANSWERS = 5;
    private String[] itemTexts = new String[MAX_ANSWERS];
    /**
     * The range is not ordered here; RatingRangeFocusAdapter swaps a reversed pair before calling
     * the setters.
     */
    private int fromValue = 1;
    private int toValue = 6;

    public RatingQuestion() {
        super(QuestionTypeFactory.getType("rating"));
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentExplanation) {
        // Stores and notifies when the new text is null, when it differs, or when the current text
        // is null; an equal non-null text is ignored.
        if (commentExplanation == null
                || !commentExplanation.equals(commentText)
                | commentText == null) {
            commentText = commentExplanation;
            dataChanged();
        }
    }
    
    public String getItemText(int index) {
        String itemText = itemTexts[index];
        return (itemText != null ? itemText : "");
    }

    public int getItemCount() {
        int count = MAX_ANSWERS;
        // Steps back from the end past null or empty slots: items {"x", null, "z", "", null} give
        // 3.
        while (count > 0
                && (itemTexts[count - 1] == null || "".equals(itemTexts[count - 1]))) {
            count--;
        }
        return count;
    }
    
    public int getFromValue() {
        return fromValue;
    }
    
    public void setFromValue(int fromValue) {
        if (this.fromValue != fromValue) {
            this.fromValue = fromValue;
            dataChanged();
        }
    }

    public int getToValue() {
        return toValue;
    }
    
    public void setToValue(int toValue) {
        if (this.toValue != toValue) {
            this.toValue = toValue;
            dataChanged();
        }
    }

    public void setItemText(int index, String itemText) {
        // Notifies even when the text is unchanged, so RatingItemFocusAdapter compares the texts
        // before calling this.
        itemTexts[index] = itemText;
        dataChanged();
    }

    protected void exportTypeDataTo(Element domNode) throws Exception {

        Document document = domNode.getOwnerDocument();

        // Save the comment text.
        Element child = document.createElement("comment");
        // importTypeDataFrom does not read itemCount; it places items by each element's number
        // attribute.
        child.setAttribute("itemCount",String.valueOf(getItemCount()));
        child.appendChild(document.createTextNode(commentText));
        domNode.appendChild(child);

        domNode.setAttribute("fromValue",String.valueOf(fromValue));
        domNode.setAttribute("toValue",String.valueOf(toValue));
        
        fromValue = Integer.parseInt(domNode.getAttribute("fromValue"));
        toValue = Integer.parseInt(domNode.getAttribute("toValue"));
        
        // Save the items with an index.
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            child = document.createElement("item");
            child.setAttribute("number",String.valueOf(i));
            child.appendChild(document.createTextNode(getItemText(i).toString()));
            domNode.appendChild(child);
        }
    }

    protected void importTypeDataFrom(Element domNode) throws Exception {

        NodeList list = domNode.getElementsByTagName("comment");
        if (list.getLength() != 1)
            throw new Exception(
                    "Mismatched data. Rating DOM node must have exactly one comment element.");
        Element child = (Element) list.item(0);
        if (child.getFirstChild() != null) {
            commentText = child.getFirstChild().getNodeValue();
        } else
            commentText = "";

        // A missing attribute reads as an empty string, so parseInt throws NumberFormatException
        // and the import stops.
        fromValue = Integer.parseInt(domNode.getAttribute("fromValue"));
        toValue = Integer.parseInt(domNode.getAttribute("toValue"));

        list = domNode.getElementsByTagName("item");
        // Items numbered at or above MAX_ANSWERS are skipped, and slots without an item element
        // keep their earlier text.
        for (int i = 0; i < list.getLength(); i++) {
            child = (Element) list.item(i);
            int item = Integer.parseInt(child.getAttribute("number"));
            if (item >= MAX_ANSWERS) continue;
            if (child.getFirstChild() != null)
                itemTexts[item] = child.getFirstChild().getNodeValue();
            else
                itemTexts[item] = "";
        }
    }

    /* (non-Javadoc)
     * @see galrivio.qtypes.Question#clone()
     */
    public Object clone() {
        try {
            // Only itemTexts needs its own copy; the other fields are immutable strings and ints
            // that the shallow copy already carries.
            RatingQuestion q = (RatingQuestion) super.clone();
            if (itemTexts != null) {
                q.itemTexts = itemTexts.clone();
            }
            return q;
        } catch (Throwable t) {
            // Passes any failure from super.clone on unwrapped, checked exceptions included.
            throw RatingQuestion.<RuntimeException>sneakyThrow(t);
        }
    }

    public Question cloneWithoutSolution() {
        // No field here marks a correct answer, so the full clone is returned.
        return (Question)this.clone(); 
    }

    /** Rethrows any throwable, checked or not, without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
