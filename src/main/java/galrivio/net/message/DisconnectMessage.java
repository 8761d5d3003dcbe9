package galrivio.net.message;

import java.io.Serializable;

/**
 * Tells a client that the server closes its connection, and why.
 */
public class DisconnectMessage implements Serializable {
  private String message;
  public String getMessage() { return message; }

  /**
   * The client hands this text to its GUI when it closes the connection.
   */
  public DisconnectMessage(String message) {
    this.message = message;
  }

  public String toString() {
    return "DisconnectMessage(" + message + ")";
  }
}
