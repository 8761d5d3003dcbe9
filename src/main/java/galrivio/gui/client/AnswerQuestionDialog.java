/*
 * Shows a received question to the user and sends back the user's answer. The answer panel and the
 * answer object are both created by reflection from the question's type. Send fills the answer
 * from the panel, tags it with the question id and sends it, and the dialog closes only if a
 * connection exists and sending succeeds. The dialog also listens for stop messages; when its own
 * question is stopped it disables Send and lets the window be closed.
 */
package galrivio.gui.client;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import galrivio.control.QuestionStopListener;
import galrivio.net.ClientCommunicator;
import galrivio.net.message.StopQuestionMessage;
import galrivio.qtypes.Answer;
import galrivio.qtypes.AnswerPanel;
import galrivio.qtypes.Question;

public class AnswerQuestionDialog extends javax.swing.JDialog implements QuestionStopListener {
    
    private Question question;
    private Answer answer;
    
    private JButton sendButton = new JButton();
    private JLabel messageLabel = new JLabel();
    private JPanel buttonPanel = new JPanel();
    
    public AnswerQuestionDialog(JFrame parent, Question question) {
        
        // Non-modal, so the main frame stays usable while several questions are open.
        super(parent, "Answer a Question", false);
        
        try {
            // Registered before the components are built, so a stop message arriving during setup
            // is still seen; the question is set first for that message to be compared with.
            this.question = question;
            ClientCommunicator.addStopListener(this);
            initComponents(question);
            pack();
            // Places the dialog just below the parent frame, left-aligned with it.
            setLocation(parent.getX(), parent.getY()+parent.getHeight());
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void initComponents(Question question) throws Exception {
        
        
        /* set up this dialog, equip it with a listener for answers */
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());
        
        
        
        // A new instance of the same class as the type's own panel, so the panel held by the type
        // is not reused; the class needs a no-argument constructor.
        AnswerPanel answerPanel = question.getType().getAnswerPanel().getClass().newInstance();
        answerPanel.display(question, false);
        getContentPane().add((Component) answerPanel,
          new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.NORTHWEST,
           GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
        
        sendButton.setText("Send");
        
        // Created once and refilled on every Send click, so a retry after a failed send reuses the
        // same object.
        this.answer = (Answer)question.getType().getAnswerClass().newInstance();
        
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {

                ClientCommunicator communicator = ClientCommunicator.getInstance();
                // Without a live connection, nothing is stored or sent and the dialog stays open
                // for another try.
                if (communicator == null || !communicator.isConnected()) {
                    NoConnectionDialog.show(sendButton);
                    return;
                }
                
                
                answerPanel.storeAnswer(answer);
                // The id is what ties this answer to its question on the receiving side.
                answer.setQuestionId(question.getId());
                // A connection that broke while sending keeps the dialog open, as above.
                if (!communicator.sendMessage(answer)) {
                    NoConnectionDialog.show(sendButton);
                    return;
                }
                AnswerQuestionDialog.this.dispose();
            }
        });
        
        /* create panel for Send button and connection status */
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,24,20));
        buttonPanel.add(sendButton);
        buttonPanel.add(messageLabel);
        getContentPane().add(buttonPanel,
          new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.NORTHWEST,
           GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        
    }

    public boolean stopMessageReceived(StopQuestionMessage message) {
    
      /* stop message for another question? keep listening */
      if (message.getQuestionId() != question.getId()) return true;
      
      // The Swing changes are queued onto the event dispatch thread, whatever thread delivers the
      // stop message.
      SwingUtilities.invokeLater(new Runnable() {     
        public void run() {
          sendButton.setEnabled(false);
          messageLabel.setText("<html><b>The question has expired.</b></html>");
          setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        }
      });
          
      // False is the opposite of the keep-listening result above, because this dialog needs no
      // further stop messages.
      return false;
    }

}
