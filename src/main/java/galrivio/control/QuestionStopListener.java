package galrivio.control;

import galrivio.net.message.StopQuestionMessage;

/**
 * Listeners for the message that stops a running question.
 */
public interface QuestionStopListener {
	/** Returns false when the listener no longer wants stop messages. */
	boolean stopMessageReceived(StopQuestionMessage message);
}
