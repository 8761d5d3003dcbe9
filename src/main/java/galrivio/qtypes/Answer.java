package galrivio.qtypes;

import java.io.Serializable;

/** What a student sends back for one question. */
public abstract class Answer implements Serializable {
  private int questionId;

  /**
   * The client uses this id to find the answer payload kept for that question and send it.
   */
  public int getQuestionId() { return questionId; }

  public void setQuestionId(int questionId) { this.questionId = questionId; }

  public String toString() {
    return getClass().getName() + "(questionId=" + questionId + ")";
  }
}
