package galrivio.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.PushbackInputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

import galrivio.control.AnswerListener;
import galrivio.model.ClientRecord;
import galrivio.model.StudentQuestion;
import galrivio.model.StudentQuestionRating;
import galrivio.net.message.ArtificialPayload;
import galrivio.net.message.QuestionMessage;
import galrivio.qtypes.Answer;
import galrivio.util.AccountingInputStream;

import org.apache.log4j.Logger;

/**
 	Per-client communication manager.  Takes the just-accepted client
	socket of a new connection and, once started, listens on its own
	thread for messages from that client.

	Specifically, is the agent handling conversations with ONE client.
*/
public class ServerCommunicator extends BaseCommunicator{
	private ObjectInputStream objectIS;
	private AccountingInputStream accountingIS;
	private PushbackInputStream pushbackIS;
	private ObjectOutputStream objectOS;
	private Socket socket;
	private ServerDispatcher dispatcher;
	private ClientRecord clientRecord;
	private static AnswerListener answerListener;
	private final static Logger log = Logger.getLogger("galrivio.net");
	private final static Logger netstatsLog = Logger.getLogger(
							"galrivio.net.stats");
	/**
	 * Maps a question id to the time in ms its QuestionMessage was written. Guarded by this
	 * object's lock, which both sendMessage and the read loop take.
	 */
	private HashMap qidTimeMap = new HashMap();


	/**
	 * Package-private constructor.
	 * @throws IOException if an I/O error occurs when creating the socket
	 *  streams.
	 */
	ServerCommunicator(ClientRecord clientRecord, Socket socket,
						 ServerDispatcher dispatcher) throws IOException{
		this.clientRecord = clientRecord;
		this.dispatcher = dispatcher;
		this.socket = socket;
		// The output stream writes its header here, and the client's input stream waits for that
		// header while it is being built. The input object stream is built later in run, since
		// reading the client's header blocks.
		objectOS=new ObjectOutputStream(socket.getOutputStream());
		accountingIS = new AccountingInputStream(socket.getInputStream());
		// The pushback layer lets the read loop peek one byte to time a message. The accounting
		// layer below it counts the message's bytes.
		pushbackIS = new PushbackInputStream(accountingIS);
	}
	
	/**
	 * Starts the run loop for receiving messages.
	 * @see BaseCommunicator#run()
	 */
	public void run(){
		// note: the connection is assumed to be valid 
		// because it was approved by the ServerDispatcher 
		// that created it.
		boolean streamSetupFailed = false;
		try{
			// establish the object streams.  note that we do 
			// this as part of the reception thread since it blocks

			// By setting the socket timeout, we make it possible for the
			// next line of code to throw a SocketTimeoutException if
			// the socket is open but no ObjectInputStream is present.
			// If the correct object is present, it just gets created
			// as normal.
			socket.setSoTimeout(5000);
			
			objectIS = new MessageInputStream(pushbackIS);

			// Back to reads without a time limit, so an idle client is not dropped.
			socket.setSoTimeout(0); // reset the timeout
		}
		catch(SocketTimeoutException e) { // no object stream created
			try {
				socket.close();
			}
			catch (Exception ee) {}
			log.info("Timeout on connection from " + clientRecord
			         + " (no object stream?)");
			streamSetupFailed = true;			         
		}
		catch (StreamCorruptedException e) { // no object stream created
			try {
				socket.close();
			}
			catch (Exception ee) {}
			log.info("Dropped attempted connection (no object stream) "
			         + "from " + clientRecord);
			streamSetupFailed = true;
		}
		catch (IOException e) {
			try {
				socket.close();
			}
			catch (Exception ee) {}
			log.error("I/O error on connection from " + clientRecord,e);
			streamSetupFailed = true;
		}

		// clientDisconnected acts only while this communicator is still the registered one, so a
		// second call for it does nothing.
		if (streamSetupFailed || !socket.isConnected()) {
			dispatcher.clientDisconnected(this);	
		}
		
		// Prints one or two decimals, e.g. 500 as "500.0" and 1.2345 as "1.23".
		NumberFormat format = new DecimalFormat();
		format.setMinimumIntegerDigits(1);
		format.setMinimumFractionDigits(1);
		format.setMaximumFractionDigits(2);

		// continuously listen for messages from the client and act upon them
		while (!serverSideDisconnect){
			
			Object o;
			// rtt stays negative when no send time is found, and that skips the RTT log line.
			long tBeforeRead = Long.MAX_VALUE;
			long tAfterRead = Long.MAX_VALUE;
			long bwTime = Long.MAX_VALUE;
			long rtt = Long.MIN_VALUE;
			try{
				// Blocks until the client sends something. The clock starts only at the first
				// byte, so idle time before a message is not counted as transfer time. End of
				// stream is turned into the IOException branch.
				int readReturn = pushbackIS.read(); // Peek at the
											// next byte
	    		if (readReturn == -1) { // EOF
	    			throw new IOException();
	    		}
				tBeforeRead = System.currentTimeMillis();
				pushbackIS.unread(readReturn);

				// Start counting the bytes in this new object so
				// that we can measure the message bandwidth if it
				// turns out to be a large ArtificialPayload
				accountingIS.resetByteCount();

				o=objectIS.readObject();
				tAfterRead = System.currentTimeMillis();
			}
   			catch (ClassNotFoundException e) {
   				log.error(
   				 "Got object with unknown class from " + clientRecord, e);
   				dispatcher.clientDisconnected(this);	
   				break;
			}			  	
   			catch (ObjectStreamException e) {
  				log.error(
  				 "I/O error when reading input from client "+clientRecord+":",e);
  				dispatcher.clientDisconnected(this);
  				log.info("Disconnect from client "
          		+ clientRecord.toString() + " on I/O error.");
	    		break;
			}
   			catch (IOException e) {
   				dispatcher.clientDisconnected(this);
   				log.info("Disconnect from client "
   				+ clientRecord.toString());
	    		break;
			}
			catch (Throwable t){
				log.error("Error on message reception from "+clientRecord,t);
				System.err.println(t);
				t.printStackTrace();
				dispatcher.clientDisconnected(this);
		 		break;	
			}

			log.info("Received "+o+" from "+clientRecord);
			if (o instanceof Answer){
				answerListener.answerReceived((Answer)o, clientRecord);
			}
			else if (o instanceof ArtificialPayload) {
				ArtificialPayload payload = (ArtificialPayload) o;
	
				// Measured from the first byte to the end of the read. E.g. 51200 bytes in 100 ms
				// log as 51200 / 100 * 1000 / 1024 = "500.0" KB/s.
				bwTime = tAfterRead - tBeforeRead;
	
				Long tSendTime = null;
				// Get the sending time. Must be careful about concurrency
				// issues with sendMessage().
				synchronized(this) {
					Integer key = new Integer(payload.getQuestionId());
					// Removed, so each send time yields at most one RTT. E.g. a question written
					// at t=1000 whose payload is fully read at t=1250 gives 250 ms, including the
					// client's time to echo it.
					tSendTime = (Long) qidTimeMap.remove(key);
				}
				
				if (tSendTime != null) {
					rtt = tAfterRead - tSendTime.longValue();
				}
	
				long bytes = accountingIS.getByteCount();
				// The count starts again from zero for the next message.
				accountingIS.resetByteCount();
				
				// One-way bandwidth format (bytes per ms converted to KB/s)
				netstatsLog.info("Payload from " + clientRecord + ", " +
				                 "size = " + bytes + " bytes, " +
				                 "time = " + bwTime + " ms , " +
				                 "bandwith = " + 
				                 	format.format(
				                 		((double) bytes) / 
				                 		((double) bwTime) *
				                 		1000.0 / 1024.0) +
				                 	" KB/s");
				                 	
				if (rtt >= 0) {
					// Round-trip-time format
					netstatsLog.info("RTT = " + rtt + " ms");
				}
			}
			else if (o instanceof StudentQuestion){
				notifyStudentQuestionListener((StudentQuestion)o, clientRecord);
			}
			else if (o instanceof StudentQuestionRating){
				notifyRatingListeners((StudentQuestionRating)o, clientRecord);
			}
			else{
				log.warn("Received unknown message object from "
				         + clientRecord + ": " + o);
			}
		}

		// the loop ends on disconnect or on a failed read; either way the socket is done with
		try {
			socket.close();
		}
		catch (IOException e) {}
	}

	/**
	 * Set only by disconnect. The loop checks it before each read.
	 */
	private boolean serverSideDisconnect = false;
	
	/**
	 * Disconnects from the remote client.
	 */
	public synchronized void disconnect() {
    	serverSideDisconnect = true;
    	
    	try {
			socket.close();
		}
		catch (IOException e) {
			log.warn("Error while trying to close socket.", e);
		}
	}

	/**
	 * Sends the specified message to the client.
	 */
	public synchronized boolean sendMessage(Serializable message){
		if (!isConnected()) {
			return false;	
		}
		
		try{
			// Taken before the write, so the RTT also covers writing the question out.
			Long sendTime = new Long(System.currentTimeMillis());
			objectOS.writeObject(message);
			objectOS.flush();
			// reset drops the stream's memory of written objects. An object sent again is then
			// written with its current state rather than as a back-reference, and the stream's
			// table does not grow.
			objectOS.reset();
	
			// Note current time for this question message send so that
			// the RTT will be recorded.
			if (message instanceof QuestionMessage) {
				Integer key = new Integer(((QuestionMessage) message).getQuestion().getId());
				// Recorded only after a successful write. A later send with the same question id
				// replaces the time.
				qidTimeMap.put(key, sendTime);
			}
			
			log.debug("Sent " + message + " to "+clientRecord);
		}catch(IOException e){
			log.error("I/O error",e);
			return false;
		}
		return true;		
	}

	/**
	 * Returns the client record associated with this communicator.
	 * @return the ClientRecord object for this communicator's client.
	 */
	public ClientRecord getClientRecord() {
		return clientRecord;	
	}
	
	/**
	 * Sets the listener for answers from the clients.
	 */
	public static void setAnswerListener(AnswerListener listener) {
		ServerCommunicator.answerListener = listener;
	}

	/**
	 * Tells whether the connection is still open.
	 */
	public boolean isConnected(){
		// isClosed is checked too, since isConnected stays true after the socket is closed.
		return (socket != null && socket.isConnected() && !socket.isClosed());	
	}

}
