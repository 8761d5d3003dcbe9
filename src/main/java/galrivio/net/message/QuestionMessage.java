/*
 * Carries one question to a client together with two payload sizes, which the client answers with
 * artificial padding.
 */
package galrivio.net.message;

import java.io.Serializable;

import galrivio.qtypes.Question;

public class QuestionMessage implements Serializable {
  private Question question;
  public Question getQuestion() { return question; }
  
  /**
   * A positive value makes the client send padding back on receipt; the answer payload is instead
   * held until the client's first answer to this question.
   */
  private int receptionPayload;
  private int answerPayload;
  
  public QuestionMessage(Question question, int receptionPayload, int answerPayload) {
    this.question = question;
    this.receptionPayload = receptionPayload;
    this.answerPayload = answerPayload;
  }
  
  public int getReceptionPayload() {
    return receptionPayload;
  }
  public int getAnswerPayload() {
    return answerPayload;
  }

  public String toString() {
    if (question == null) {
      return "QuestionMessage()";
    }
    else {
      return "Question(id=" + question.getId() + ",name=" + question.getName() + ",type=" + question.getType().getDisplayName() + ")";
    }
  }
}
