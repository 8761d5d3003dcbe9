/*
 * Builds the client's single main window, with buttons to connect, disconnect and open the
 * student-questions dialog, plus a status bar. A static instance field lets only one frame exist
 * at a time; closing the window clears it again. Connect creates a ClientCommunicator that is
 * given this frame; the communicator's callbacks for connected, disconnected and received
 * questions refresh the status bar or open dialogs. Closing the window disconnects and then either
 * exits the JVM or, when running as an applet, only disposes the frame.
 */
package galrivio.gui.client;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import galrivio.control.StudentQuestionListener;
import galrivio.gui.AboutDialog;
import galrivio.gui.StudentQuestionsDialog;
import galrivio.model.ClientRecord;
import galrivio.model.ClientStudentQuestionTableModel;
import galrivio.model.StudentQuestion;
import galrivio.net.ClientCommunicator;
import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionTypeFactory;
import galrivio.resources.GlobalProperties;

public class ClientMainFrame extends javax.swing.JFrame implements StudentQuestionListener  {

    /**
     * Replaced by the two-argument constructor after the one-argument constructor has finished; it
     * is read only when Connect is clicked.
     */
    private String serverAddress = "localhost";

    /**
     * Shared by the student-questions dialog and the communicator, which uses it as the rating
     * listener.
     */
    private ClientStudentQuestionTableModel studentQuestionTableModel
      = new ClientStudentQuestionTableModel();

    private JButton connectButton = new JButton();
    private JButton disconnectButton = new JButton();
    private JButton questionsButton = new JButton();
    private JLabel statusLabel = new JLabel();

    private StudentQuestionsDialog studentQuestionsDialog
      = new ClientStudentQuestionsDialog(this, studentQuestionTableModel);

    JMenuItem quitMenuItem;
    JMenuItem aboutMenuItem;
    
    /**
     * Read by OSXMenus to reach the menu items; cleared in windowClosing so a later frame can be
     * created.
     */
    public static ClientMainFrame instance;
    boolean isApplet;
    
    static {
      // Runs once, when the class is first initialised, before any frame is built.
      QuestionTypeFactory.init(GlobalProperties.APP_CLIENT);
    }
    
    public ClientMainFrame(boolean isApplet) {
        this.isApplet = isApplet;
        // A second construction while a frame exists throws.
        if (instance != null) {
        	throw new IllegalStateException(
        			"ClientMainFrame was already instantiated. This must only been done once.");
        }
        // Must be set before OSXMenus is loaded below, because its constructor reads this field.
        instance = this;
        
        initComponents();
        initMenus();
        
        if (GlobalProperties.USE_OSX_FEATURES) {
	        // set up openAbout and quitFromAppleMenu event receiver
	    	try {
				// Loaded by name, so the com.apple classes are needed only when OS X features are
				// enabled; it runs after initMenus because it uses both menu items.
				ClassLoader.getSystemClassLoader().
					loadClass("galrivio.gui.client.OSXMenus").newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

        
        ClientCommunicator.setStudentQuestionListener(this);
        ClientCommunicator.addRatingListener(studentQuestionTableModel);
    }
    
    public ClientMainFrame(String serverAddress, boolean isApplet) {
        this(isApplet);
        this.serverAddress = serverAddress;
    }

    private void initMenus() {

        // The platform's menu shortcut modifier, so Quit is Command+Q on macOS and Ctrl+Q
        // elsewhere.
        int accelerator = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        	
        quitMenuItem = new JMenuItem("Quit");
        quitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, accelerator));
        quitMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Quit goes through the same windowClosing handler as the close box, so both
                // disconnect and exit the same way.
                dispatchEvent(new WindowEvent(ClientMainFrame.this, WindowEvent.WINDOW_CLOSING));
            }
        });
        
        AboutDialog aboutDialog = new AboutDialog(this);

        aboutMenuItem = new JMenuItem("About");
        aboutMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                aboutDialog.show();
            }
        });
        
        // With OS X features enabled, About and Quit come from the application menu through
        // OSXMenus, so no menu bar is built.
        if (!GlobalProperties.USE_OSX_FEATURES) {
	        JMenuBar menuBar = new JMenuBar();
	        setJMenuBar(menuBar);
	        JMenu fileMenu = new JMenu("File");
	        menuBar.add(fileMenu);
	        fileMenu.add(quitMenuItem);
	    
	        JMenu helpMenu = new JMenu("Help");
	        menuBar.add(helpMenu);
	        helpMenu.add(aboutMenuItem);
        }
    }
    
    public void initComponents() {

        try {
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            // The window listener below handles all closing, rather than the default action.
            setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        } catch (Exception exc) {
            // nothing to do if no macos LaF
        }

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                ClientCommunicator comm = ClientCommunicator.getInstance();
                if (comm != null)
                    comm.disconnect();
                ClientMainFrame.instance = null;
                // An applet must not end the whole JVM, so it only disposes the frame.
                if (!isApplet)
                	System.exit(0);
                else
                	dispose();
            }        
        });


        setTitle("ETH Lecture Communicator Client");
        setResizable(false);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        /* button row */
        Box box = Box.createHorizontalBox();
        box.setBorder(BorderFactory.createEmptyBorder(14,20,18,20));
        contentPane.add(box,BorderLayout.CENTER);

        questionsButton.setText("Student Questions");
        questionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                studentQuestionsDialog.show();
            }
        });
        box.add(questionsButton);
        box.add(Box.createHorizontalGlue());
        box.add(Box.createHorizontalStrut(24));

        connectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // When a communicator already exists, the click only refreshes the status and
                    // opens no second connection.
                    if (ClientCommunicator.getInstance() != null) { 
                        updateStatus();
                        return;
                    }

                    // Any exception from connecting is shown in the status bar as its message.
                    new ClientCommunicator(serverAddress,GlobalProperties.SERVER_PORT,ClientMainFrame.this);
                } catch (Exception e2) {
                    updateStatus(e2.getMessage());
                }
            }
        });
        connectButton.setText("Connect");
        box.add(connectButton);
        
        disconnectButton.setText("Disconnect");
        disconnectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // With no communicator, the resulting NullPointerException is ignored and the
                    // status is simply refreshed.
                    ClientCommunicator.getInstance().disconnect();
                } catch (NullPointerException npe) {
                }
                updateStatus();
            }
        });
        box.add(disconnectButton);
               
        statusLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        contentPane.add(statusLabel,BorderLayout.SOUTH);
        
        updateStatus();
    }
    
    private void updateStatus() {
        updateStatus(null);
    }
 
    private void updateStatus(String errorMessage) {

        // The connection state is read on the calling thread, and the widgets are updated later on
        // the event dispatch thread.
        final ClientCommunicator communicator = ClientCommunicator.getInstance();
        final boolean connected = (communicator != null) && communicator.isConnected();

        SwingUtilities.invokeLater(new Runnable() {     
            public void run() {
                connectButton.setEnabled(!connected);
                disconnectButton.setEnabled(connected);
        
                // For example, not connected with the error message "Connection refused" gives
                // "Not connected - Connection refused.", and a null message gives "Not
                // connected.".
                String status = connected ? "Connected to server" : "Not connected";
                if (errorMessage != null)
                    status = status + " - " + errorMessage + ".";
                else 
                    status = status + ".";

                statusLabel.setText(status);
            }
        });
    }

    public void questionReceived(Question question) {
        // Each question gets its own dialog, which shows itself from its constructor.
        new AnswerQuestionDialog(this,question);
    }

    public void studentQuestionReceived(StudentQuestion question, ClientRecord owner) {
        // The dialog is brought up before the row is added, so the new question appears where the
        // user can see it.
        studentQuestionsDialog.show();
        studentQuestionTableModel.studentQuestionReceived(question,owner);
    }

    public void connected() {
        updateStatus();
    }
    
    public void disconnected() {
        updateStatus();
    }
    
    public void disconnected(String message) {
        updateStatus(message);
    }

}
