package galrivio.net;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import galrivio.control.AnswerListener;
import galrivio.control.ClientEventListener;
import galrivio.control.QuestionRatingListener;
import galrivio.control.StudentQuestionListener;
import galrivio.model.ClientRecord;
import galrivio.model.ServerPreferences;
import galrivio.net.message.DisconnectMessage;
import galrivio.resources.GlobalProperties;

import org.apache.log4j.Logger;

/**
 * Server-side network communication handler.  Provides a single 
 * point of access for the server to communicate to multiple clients.
 * Implements PropertyChangeListener in order to be notified when the
 * value of ServerPreferences.allowMultipleConnections changes to false.
 * In that case, it forces any clients connecting from a host that
 * already has a connection to disconnect.
 */
public class ServerDispatcher extends Thread implements PropertyChangeListener {

	private ServerSocket serverSocket;
	// concurrent, so broadcasts and look-ups may run while clients come and go
	private Map masterThreads;
	private ClientEventListener clientListener;
	private Logger log =Logger.getLogger("galrivio.net");

	/**
	 * Only getInstance creates the object.
	 */
	private ServerDispatcher() {}
	
	private static boolean isInitialized = false;

	/**
	 * Initializes the dispatcher's listeners and server socket and starts 
	 * the dispatcher.
	 * @param listener the listener of client connections.
	 * @param ansListener the listener of answers from clients.
	 * @param sqListener the listener for student questions.
	 * @param ratingListener the listener for question ratings.
	 */
	public void init(ClientEventListener listener, 
	                 AnswerListener ansListener,
	                 StudentQuestionListener sqListener,
	                 QuestionRatingListener ratingListener) {
		// init may run only once; a second call throws.
		if (isInitialized) {
			throw new IllegalStateException("The singleton object has already "
				+ "been initialized.");	
		}

		this.clientListener = listener;
		masterThreads = new ConcurrentHashMap();
	
		// Set up listeners before we can receive any messages.
		ServerCommunicator.setStudentQuestionListener(sqListener);
		ServerCommunicator.addRatingListener(ratingListener);
		ServerCommunicator.setAnswerListener(ansListener);
		
		// Listen for changes to multiple-connections preference so we can
		// drop multiple connections as needed.
		ServerPreferences.addPropertyChangeListener(
			"allowMultipleConnections", this);
	
		// Initialize connection stuff.
		try {
			serverSocket = new ServerSocket(GlobalProperties.SERVER_PORT);
		}
		catch (IOException e) {
			System.out.println( "Communicator.run Cannot create server "
		        + "socket! " + e);
			// Without the listening port the server cannot work, so the program ends.
			System.exit(1);
		}
		
		isInitialized = true;
		
		// Started only after the server socket exists, since run uses it right away.
		start();
	}
	
	private static ServerDispatcher instance = null;
	
	/**
	 * Returns the singleton instance of ServerDispatcher.
	 */
	public static final ServerDispatcher getInstance() {
		// Created on the first call. init must still be called before sendMessage.
		if (instance == null) {
			instance = new ServerDispatcher();	
		}
	
		return instance;
	}

	/** 
	 * Accepts and adds clients as they connect to the server.
	 * Starts a ServerCommunicator for each new client.
	 * Does not allow two clients at the same host.
	*/
	public void run() {
		Socket newConnection;
   		// Communicator accepts connections
			
		while (true) {
			try {
				newConnection = serverSocket.accept();

				ClientRecord client = new ClientRecord(newConnection);
				ServerCommunicator existingComm;
					
				// A record equal to a registered one counts as the same client. The refused
				// connection gets its own object stream, so the client can read the header and the
				// DisconnectMessage before the socket is closed.
				if ((existingComm=(ServerCommunicator)masterThreads.get(client)) != null) {
					// Tell second connection to disconnect.			
					try {
						ObjectOutputStream oos =new ObjectOutputStream(newConnection.getOutputStream());
						oos.writeObject(new DisconnectMessage(
							"Only one connection allowed"));
						oos.flush();
					}
					catch (Exception e) {}
					finally {
						// Closed whether or not the message went out.
						try {
							newConnection.close();
						}
						catch (Exception e) {}
					}
					
					log.info("Refused second connection from " + client);
					
					continue;
				}

				ServerCommunicator server;
				try{
					// A failed stream setup closes only this connection, and the loop goes on
					// accepting.
					server = new ServerCommunicator(client,newConnection,this);
				}catch(IOException e){
					try {
						newConnection.close();
					}
					catch (Exception ee) {}			      
					log.error("I/O error on connection from " + client,e);
					continue;
				}
					
				log.info("New connection from "+ client.toString());
						
				// Synchronization is necessary to make sure the
				// ServerCommunicator isn't notified of a message or disconnect
				// before the client data structures are completely set up
				// in all listeners.
				synchronized(this) {		
					// Register client w/ various packages.
					masterThreads.put(client, server);
					clientListener.clientConnected(client);
								
					server.start();
				}
			}
			catch (IOException e) {
				// An accept failure is logged and the loop keeps accepting.
				log.error("Cannot initiate server socket",e);
			}
			catch(Throwable t){
				log.error(t);
				System.err.println(t);
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * Removes the communicator's client and notifies the client listener,
	 * provided the communicator is still the one registered for that client.
	 */
	public synchronized void clientDisconnected(ServerCommunicator comm) {
		ClientRecord client =comm.getClientRecord();
		// Only the registered communicator removes its entry and fires the notice. A communicator
		// already dropped by propertyChange, which notifies on its own, does nothing here, and
		// neither does a repeated call.
		if (masterThreads.get(client) == comm) {
			masterThreads.remove(client);
			clientListener.clientDisconnected(client);
		}
	}

	public int getClientCount(){
		return masterThreads.size();
	}

	public ClientRecord[] getClientArray(){
		// A copy of the keys at this moment; later connects and disconnects don't change it.
		return (ClientRecord[])masterThreads.keySet().toArray(new ClientRecord[0]);	
	}

	/**
	 * Sends the given message to all clients. 
	 * @return a set of ClientRecords object receiving message.
	 */
	public Set sendMessage(Serializable o){
		// Throws IllegalStateException before init.
		checkInit();
		Set set = new HashSet(masterThreads.size());
	
		Iterator it=masterThreads.values().iterator();
		while (it.hasNext()){
			ServerCommunicator serverComm=(ServerCommunicator)it.next();
			// Only clients whose send succeeded go into the returned set. The log line counts all
			// registered clients.
			if (serverComm.sendMessage(o)) {
				set.add(serverComm.getClientRecord());
			}
		}

		log.info("Sent message '" + o.toString() + "' to "
		         + masterThreads.size() + " clients");
		
		return set;
	}

	/**
	 * Returns the ServerCommunicator associated with the given client record.
	*/
	public ServerCommunicator getServerCommunicator(ClientRecord client){
		// Null when no communicator is registered for the record.
		return (ServerCommunicator)masterThreads.get(client);
	}	

	/**
	 * Checks initialization.
	 * @throws IllegalStateException if not initialized.
	 */
	private static final void checkInit() {
		if (!isInitialized) {
			throw new IllegalStateException("Singleton instance is not yet "
			                                + "initialized.");
		}
	}

	/**
	 * Disconnects all but the first connection from the same host
	 * when allowMultipleConnections is switched to false.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// First line is redundant - there's only 1 preference change
		// we can be listening to.  But just in case...
		if (event.getSource() == ServerPreferences.getInstance()
		    && event.getPropertyName().equals(
		    "allowMultipleConnections")
		    && !event.getNewValue().equals(Boolean.TRUE)) {
		    
			// Keep the first connection from each host and drop the rest.
			ArrayList connectionsToDrop = new ArrayList();
			
			// Runs for any new value other than Boolean.TRUE. The map is rebuilt with one
			// communicator per client record and swapped in under the lock. clientDisconnected for
			// a dropped communicator waits for this lock and then finds it no longer registered.
			synchronized(this) {
				Map newThreadMap = new ConcurrentHashMap();
				Iterator it = masterThreads.values().iterator();
				while(it.hasNext()) {
					ServerCommunicator server = (ServerCommunicator) it.next();
					ClientRecord client = server.getClientRecord();

					if (newThreadMap.containsKey(client)) {
						// Further connection from same host; drop it.
						// Note: server.disconnect() won't actually cause
						// clientDisconnected(server) to get called until this
						// loop exits because this code is wrapped in
						// a synchronized() block.  
						server.disconnect();
						connectionsToDrop.add(client);
					}
					else {
						// First connection from this host.
						newThreadMap.put(client, server);
					}
				}
			
				masterThreads = newThreadMap;
			}
			
			// Notify client record listeners that the extra connections
			// were dropped.
			Iterator clientIt = connectionsToDrop.iterator();
			// Listeners are told outside the lock, once per dropped connection.
			while(clientIt.hasNext()) {
				clientListener.clientDisconnected((ClientRecord) clientIt.next());
			}
		}
	}


}
