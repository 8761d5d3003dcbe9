package galrivio.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import galrivio.control.QuestionStopListener;
import galrivio.gui.client.ClientMainFrame;
import galrivio.model.ClientRecord;
import galrivio.model.StudentQuestion;
import galrivio.model.StudentQuestionRating;
import galrivio.net.message.ArtificialPayload;
import galrivio.net.message.DisconnectMessage;
import galrivio.net.message.QuestionMessage;
import galrivio.net.message.StopQuestionMessage;
import galrivio.qtypes.Answer;

/** Creates I/O streams and objects, connects to given address. */
public class ClientCommunicator extends BaseCommunicator {
	private Socket socket;
	private ObjectInputStream in;
	private ObjectOutputStream out;
	private ClientMainFrame clientGui;
	/**
	 * Shared by all connections. notifyStopListeners holds this list's lock while it iterates, so
	 * adding a listener waits for a running notification.
	 */
	private final static List stopListeners = Collections.synchronizedList(new ArrayList());
	private boolean debug = false;
	private final static int socketTimeout = 10;
	private static ClientCommunicator instance; 
	public static ClientCommunicator getInstance() {return instance;}
	private static Map qidAnswerPayloadMap = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Connects, creates the streams and starts the read thread. Throws if the connection or the
	 * streams cannot be set up.
	 */
	public ClientCommunicator(String serverAddress, int port, ClientMainFrame gui) throws IOException {
		InetSocketAddress addr = new InetSocketAddress(serverAddress, port);
		socket = new Socket();
		// prevent the socket from connecting forever, socketTimeout== 10 seconds
		socket.connect(addr, (socketTimeout*1000));
		// Building the input stream reads the server's stream header, so it waits until the server
		// has created its output stream. If either stream fails, the socket is closed before the
		// exception is rethrown.
		try {
			in = new MessageInputStream(socket.getInputStream());
			out = new ObjectOutputStream(socket.getOutputStream());
		} catch (IOException ex) {
			socket.close();
			throw ex;
		}
		clientGui = gui;
		// getInstance returns this object until tryCloseAll or disconnect sets it back to null.
		instance = this;
		start();
	}
	
	public void run() {
		clientGui.connected();
		// isConnected stays true once a connection was made, even after close, so this loop is
		// left through the returns below.
		while (socket.isConnected()) {
			try {
				Object obj = in.readObject();
				debugln("Got message:: ");
				debugln(obj.toString());
				if (obj instanceof QuestionMessage) {
					QuestionMessage qm = (QuestionMessage) obj;
					// Echo a payload of the requested size, tagged with the question id. The
					// server matches that id to the question's send time to log the round trip.
					if (qm.getReceptionPayload() > 0) {
						ArtificialPayload ap = new ArtificialPayload(qm.getQuestion().getId(), qm.getReceptionPayload());
						sendMessage(ap);
					}
					int answerPayload = qm.getAnswerPayload();
					// Kept until the first Answer for this question is sent, see sendMessage.
					if (answerPayload > 0) {
						qidAnswerPayloadMap.put(new Integer(qm.getQuestion().getId()), new Integer(answerPayload));
					}
					//We must eventually remove it from this map.
					//See the comment in the 'sendMessage' method
					clientGui.questionReceived(qm.getQuestion());
				}
				else if (obj instanceof StopQuestionMessage) {
					notifyStopListeners((StopQuestionMessage) obj);
				}
				else if (obj instanceof StudentQuestion) {
					// Send it to null ClientRecord for now. If the
					// receiver knows who the sender was, it can fix it up.
					BaseCommunicator.notifyStudentQuestionListener((StudentQuestion)obj, null);
				}
				else if (obj instanceof StudentQuestionRating) {
					BaseCommunicator.notifyRatingListeners((StudentQuestionRating)obj, null);
				}
				else if (obj instanceof DisconnectMessage) {
					tryCloseAll();
					clientGui.disconnected(((DisconnectMessage) obj).getMessage());
					//The read loop would continue if we don't return
					return;
				}
			} catch (IOException ex) {
				tryCloseAll();
				clientGui.disconnected();
				return;
			} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
			}
		}
		tryCloseAll();
		clientGui.disconnected();
	}
	
	/**
	 * Close errors are ignored. Clearing instance makes getInstance return null afterwards.
	 */
	private void tryCloseAll() {
		try {
			in.close();
			out.close();
			socket.close();
		} catch (IOException ex1) {
		}
		instance = null;
	}
	
	/** Returns false, and closes the connection, when the message could not be written. */
	public synchronized boolean sendMessage(Serializable message) {
		try {
			out.writeObject(message);
			out.flush();
			debugln("Sent message: ");
			debugln(message.toString());
			if (message instanceof Answer) {
				//Transmit artificial payload if required
				//Only the first answer for an id will send a payload
				Integer qid = new Integer(((Answer) message).getQuestionId());
				Integer payload;
				// remove sends the payload only once per question id, with the first answer. It is
				// tagged Integer.MIN_VALUE rather than the question id, so the server finds no
				// stored send time for it and logs only size and bandwidth, unless a question has
				// that id.
				if ((payload = (Integer) qidAnswerPayloadMap.remove(qid)) != null) {
					//If this map isn't cleared, it could perpetually grow
					//  and use up memory if the client app is open for a
					//  long time. So, we must clear data when the answer
					//  is sent.
					out.writeObject(new ArtificialPayload(Integer.MIN_VALUE, payload.intValue()));
					out.flush();
				}
			}
		} catch (IOException ex) {
			System.out.println("Could not write message!  " + ex);
			tryCloseAll();
			return false;
		}
		return true;
	}
	
	public void disconnect() {
		try {
			socket.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		instance = null;
	}
	
	private void debugln(String str) {
		if (debug) {
			System.out.println(str);
		}
	}
	
	/**
	 * A listener that returns false is removed and not notified again.
	 */
	protected final static void notifyStopListeners(StopQuestionMessage sqm) {
		synchronized (stopListeners) {
			for (Iterator i = stopListeners.iterator(); i.hasNext();) {
				if (!((QuestionStopListener) i.next()).stopMessageReceived(sqm)) {
					i.remove();
				}
			}
		}
	}
	
	public final static void addStopListener(QuestionStopListener qsl) {
		stopListeners.add(qsl);
	}
	
	/**
	 * True from the first connect on; closing the socket does not make it false.
	 */
	public boolean isConnected() {
		return ((socket != null) && (socket.isConnected()));
	}
}
