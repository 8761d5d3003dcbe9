/*
 * Gets question change events, which tell name changes from type-specific ones.
 */
package galrivio.control;

public interface QuestionChangeListener {
	void questionChanged(QuestionChangeEvent evt);
}
