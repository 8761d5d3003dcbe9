package galrivio.model;

import java.io.Serializable;
import java.net.Socket;

/**
 * Identifies a connected client by its host address and port. While multiple connections per host
 * are not allowed, all connections from one host count as the same client; otherwise each
 * connection is a client of its own.
 */
public class ClientRecord implements Serializable {
	private String hostAddress;
	private int port;

	public ClientRecord(Socket socket) {
		hostAddress = socket.getInetAddress().getHostAddress();
		// This is the port at the remote end of the socket.
		port = socket.getPort();
	}

	/**
	 * The preference is read on every call, so which records count as equal follows its current
	 * value. Changing it while records are held in a set changes which of them match.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ClientRecord)) {
			return false;
		}
		ClientRecord other = (ClientRecord) o;
		return hostAddress.equals(other.hostAddress)
				&& (port == other.port || !ServerPreferences.getBooleanProperty(
						ServerPreferences.ALLOW_MULTIPLE_CONNECTIONS_PROPERTY));
	}

	/** The host alone, so that the hash code holds under both rules of equals. */
	public int hashCode() {
		return hostAddress.hashCode();
	}

	public String toString() {
		return hostAddress + ":" + port;
	}
}
