/*
 * Tells a client to stop the question with the given id; it carries only that id.
 */
package galrivio.net.message;

import java.io.Serializable;

public class StopQuestionMessage implements Serializable {
  private int questionId;
  public int getQuestionId() { return questionId; }

  public StopQuestionMessage(int questionId) {
    this.questionId = questionId;
  }
  
  public String toString() {
    return "StopQuestionMessage(questionId=" + questionId + ")";
  } 
}
