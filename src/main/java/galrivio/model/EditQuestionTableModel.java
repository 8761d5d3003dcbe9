package galrivio.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import galrivio.control.QuestionChangeEvent;
import galrivio.control.QuestionChangeListener;
import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionType;
import galrivio.qtypes.QuestionTypeFactory;
import galrivio.util.XMLHelpers;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Table model for the questions being edited: one row per Question, column 0 the name, column 1
 * the type's display name. It registers itself as change listener on every question it holds, so
 * edits made elsewhere mark the model dirty and repaint the row.
 */
public class EditQuestionTableModel extends AbstractTableModel implements
		QuestionChangeListener {
	/**
	 * A list containing the Question objects corresponding to each row.
	 */
	private List questionList = Collections
			.synchronizedList(new ArrayList());
	
	public static final String[] columnNames = { "Name", "Type" };
	
	public static final Class[] columnClasses = { String.class, String.class };
	
	private static final Logger log = Logger.getLogger("galrivio.data");
	
	private boolean hasDirtyData = false;

	public int getRowCount() {
		return questionList.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Object getValueAt(int row, int column) {
		Question question = (Question) questionList.get(row);
		Object result;
		switch (column) {
		case 0: // name
			result = question.getName();
			break;
		case 1: // type
			result = question.getType().getDisplayName();
			break;
		default:
			throw new IllegalArgumentException("Illegal column number: "
					+ column);
		}
		return result;
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * Appends the question as the last row and returns its index. The listener must be attached
	 * here, or later edits of this question would neither repaint nor set the dirty flag.
	 */
	public int addQuestion(Question question) {
		int newIndex = questionList.size();
		questionList.add(question);
		question.addChangeListener(this);
		hasDirtyData = true;
		fireTableRowsInserted(newIndex, newIndex);
		return newIndex;
	}

	/**
	 * Detaching the listener keeps a deleted question from flagging the model dirty when it
	 * changes later. An out-of-range row throws before any state changes.
	 */
	public void deleteQuestion(int row) {
		Question question = (Question) questionList.remove(row);
		question.removeChangeListener(this);
		hasDirtyData = true;
		fireTableRowsDeleted(row, row);
	}

	/**
	 * Every column holds a String, so the columnClasses array is not consulted here.
	 */
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

	/**
	 * Return the user's question stored in the given table row.
	 */
	public Question getQuestionAt(int row) {
		return (Question) questionList.get(row);
	}
	
	public int indexOf(Question question) {
		return questionList.indexOf(question);
	}
	
	/**
	 * Stores the current state of this model in a W3C DOM {@link Document}.
	 * Questions are stored as child elements.
	 */
	public Document storeInDocument() {
		// A question that fails to export is logged and left out, and the flag stays set below, so
		// a partial save does not count as clean.
		boolean complete = true;
		Document doc = XMLHelpers.createNewDocument("lim-data");
		for(Iterator it = questionList.iterator(); it.hasNext();) {
			Question question = (Question)it.next();
			try {
				Element elm = doc.createElement("question");
				elm.setAttribute("type", question.getType().getId());
				question.exportTo(elm);
				doc.getDocumentElement().appendChild(elm);
			}
			catch(Exception ex) {
				log.error("Could not export question to DOM element.", ex);
				complete = false;
			}
		}
		hasDirtyData = !complete;
		return doc;
	}
	
	/**
	 * Imports questions from a W3C DOM {@link Document}. The actual type of the
	 * questions is specified by the <code>type</code> attribute of the
	 * <code>question</code> element.
	 * <p>
	 * Errors while importing are silently ignored, but <tt>log.error</tt> messages are
	 * recorded if an element cannot be read.
	 * 
	 * @param doc the document from which the data is imported.
	 */
	public boolean importFrom(Document doc) {
		// Questions are appended to the existing rows, not put in their place; call reset() first
		// to replace the content. The dirty flag is not set by an import.
		boolean complete = true;
		Element root = doc.getDocumentElement();
		// A document with any other root element is rejected whole, before anything is added.
		if(!"lim-data".equals(root.getTagName())) {
			return false;
		}
		NodeList nl = root.getChildNodes();
		for(int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			// ignore everything except question-elements
			if(node instanceof Element && "question".equals(node.getNodeName())) {
				Element elm = (Element)node;
				QuestionType qtype = QuestionTypeFactory.getType(elm.getAttribute("type"));
				if(qtype == null) {
					// ignore unknown question types, but log an error
					log.error("Import error: question with unknwon type id '"
							+ elm.getAttribute("type") + "': " + elm);
					complete = false;
					continue; // skip this question
				}
				Question question = null;
				try {
					question = (Question)qtype.getQuestionClass().newInstance();
				}
				catch(Exception ex) {
					// could not create question instance from class
					log.error("Could not instantiate question while importing document.", ex);
					complete = false;
					continue; // skip this question
				}
				try {
					// A question is listed only after importFrom succeeds, so a failing element
					// adds no row and no listener.
					question.importFrom(elm);
					questionList.add(question);
					question.addChangeListener(this);
					int index = questionList.size() - 1;
					fireTableRowsInserted(index, index);
				}
				catch(Exception ex) {
					// i is the index among all child nodes, text nodes included, not the count of
					// question elements.
					log.error("Error while importing question " + i
							+ " of type " + qtype.getId() + ":", ex);
					complete = false;
					continue; // skip this question
				}
			}
			else {
				log.debug("Ignoring DOM node on import: " + node);
			}
		}
		return complete;
	}
	
	/**
	 * Deletes all questions in this model.
	 */
	public void reset() {
		// last is -1 for an empty list; then no delete event is fired, since a range of 0..-1 is
		// not valid.
		int last = questionList.size() - 1;
		hasDirtyData = false;
		if(last >= 0) {
			// question list is not empty 
			for(Iterator it = questionList.iterator(); it.hasNext();) {
				((Question)it.next()).removeChangeListener(this);
			}
			questionList.clear();
			fireTableRowsDeleted(0, last);
		}
	}
	
	/**
	 * Events from questions no longer in the list are ignored. Type-specific changes still mark
	 * the data dirty but need no repaint, because only name and type are shown.
	 */
	public void questionChanged(QuestionChangeEvent evt) {
		int rowNum = questionList.indexOf(evt.getQuestion());
		if(rowNum != -1) {
			hasDirtyData = true;
			if(!evt.isTypeSpecificChange()) {
				fireTableRowsUpdated(rowNum, rowNum);
			}
		}
	}
	
	/**
	 * Indicates whether this model has data that has been changed after the
	 * last call to {@link #storeInDocument()} (or {@link #reset()}).
	 */
	public boolean hasDirtyData() {
		return hasDirtyData;
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
