package galrivio.net.message;

import java.io.Serializable;

/**
 * Unused bytes sent along with a question or an answer to measure the network load.
 */
public class ArtificialPayload implements Serializable {
  private int questionId;
  private byte[] payload;

  public ArtificialPayload(int questionId, int size) {
    this.questionId = questionId;
    // Zero-filled; only its length matters. A negative size throws NegativeArraySizeException.
    this.payload = new byte[size];
  }

  public int getQuestionId() { return questionId; }

  public String toString() {
    return "ArtificialPayload(questionId=" + questionId + ",size=" + payload.length + ")";
  }
}
