/*
 * Hears of clients connecting and disconnecting, each given by record.
 */
package galrivio.control;

import galrivio.model.ClientRecord;

public interface ClientEventListener {
	void clientConnected(ClientRecord client);

	void clientDisconnected(ClientRecord client);
}
