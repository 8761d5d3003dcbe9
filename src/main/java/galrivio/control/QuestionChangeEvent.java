package galrivio.control;

import java.util.EventObject;

import galrivio.qtypes.Question;

/** Tells that a question changed, either in general (its name) or in its type-specific data. */
public class QuestionChangeEvent extends EventObject {
	private boolean typeSpecificChange;

	/**
	 * typeSpecificChange is true for type-specific data, false for a general change such as the
	 * name.
	 */
	public QuestionChangeEvent(Question question, boolean typeSpecificChange) {
		super(question);
		this.typeSpecificChange = typeSpecificChange;
	}

	/**
	 * The source is always the question given to the constructor, so the cast holds.
	 */
	public Question getQuestion() {
		return (Question) getSource();
	}

	public boolean isTypeSpecificChange() {
		return typeSpecificChange;
	}
}
