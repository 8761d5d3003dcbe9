/*
 * Lets the user type a free-text question, capped at GlobalProperties.MAX_STUDENT_QUESTION_LENGHT
 * characters, and hand it to the table model for sending. A document listener keeps a read-only
 * counter of the remaining characters current on every insert and removal. Send closes the dialog
 * only when the table model reports success; otherwise it shows the no-connection notice and keeps
 * the typed text. The constructor must call initComponents before addComponents, because the
 * remaining-characters panel that addComponents lays out is created in initComponents.
 */
package galrivio.gui.client;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import galrivio.model.ClientStudentQuestionTableModel;
import galrivio.resources.GlobalProperties;
import galrivio.util.BaseTextArea;
import galrivio.util.LimitedSizeDocument;

public class AskQuestionDialog extends javax.swing.JDialog {
    
    private JTextArea questionArea = new BaseTextArea();
    private JScrollPane scrollPane = new JScrollPane(questionArea);
    
    private JButton sendButton = new JButton();
    private JButton cancelButton = new JButton();
    
    private JTextField remainCharsField; 
    private JComponent remainInfoPanel;
    
    private ClientStudentQuestionTableModel tableModel;
    
    public AskQuestionDialog(JDialog parent, ClientStudentQuestionTableModel tableModel) {
        
        super(parent, "Ask a Question", false);
        
        // Kept so the Send handler can pass the text to the model that owns the question list.
        this.tableModel = tableModel;

        initComponents();
        addComponents();
        pack();

        // Offsets the dialog 50 pixels right and down from its parent so the parent stays partly
        // visible.
        setLocation(parent.getX() + 50, parent.getY() + 50);
    }

    public void addComponents() {
        
        JPanel p = new JPanel();
        // Replaces the content pane, so anything added before this call would be dropped.
        setContentPane(p);
        
        p.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        
        gc.gridx = 0;
        // RELATIVE stacks each component below the previously added one: the label goes in row 0
        // and the scroll pane in row 1.
        gc.gridy = GridBagConstraints.RELATIVE;
        gc.insets = new Insets(5,24,5,24);
        gc.anchor = GridBagConstraints.NORTHWEST;
        p.add(new JLabel("Question:"),gc);
        
        // The scroll pane fills its cell horizontally; weighty stays 0, so it keeps its preferred
        // height.
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1;
        
        gc.weightx = 1;
        p.add(scrollPane,gc);
        
        // Reset so the button panel keeps its preferred size instead of stretching like the scroll
        // pane.
        gc.fill = GridBagConstraints.NONE;
        gc.weightx = 0;        
        gc.weightx = 0;  
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(sendButton);
        buttonPanel.add(cancelButton);
        // Put explicitly in row 12, right-aligned. Empty rows take no space, so it sits directly
        // under the scroll pane, and the RELATIVE button panel added next lands in row 13.
        p.add(remainInfoPanel,new GridBagConstraints(0,12,1,1,0,0,GridBagConstraints.NORTHEAST,
          GridBagConstraints.NONE,new Insets(4,24,14,24),0,0));
        p.add(buttonPanel,gc);
        
        // Packed here, after the content pane is rebuilt; setResizable(false) then fixes that
        // packed size.
        pack();
        setResizable(false);
    }
    
    private void initComponents() {
        
        // Only Send or Cancel can close the dialog; the window's close box does nothing.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        
        questionArea.setColumns(25);
        questionArea.setRows(4);
        
        scrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Horizontal scrolling is never offered, so text wraps or stays in the 25-column width,
        // while the vertical bar is always shown so the width does not jump as text grows.
        scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // The length limit is enforced by the document itself, so the counter and the typed text
        // share one maximum.
        Document questionDoc = new LimitedSizeDocument(GlobalProperties.MAX_STUDENT_QUESTION_LENGHT);
        questionDoc.addDocumentListener(new DocumentListener() {
            // Attribute changes don't alter the length, so they leave the counter alone.
            public void changedUpdate(DocumentEvent e) {
            }
            public void insertUpdate(DocumentEvent e) {
                updateRemainCharsField();
            }
            public void removeUpdate(DocumentEvent e) {
                updateRemainCharsField();
            }
        });
        questionArea.setDocument(questionDoc);
        
        sendButton.setText("Send");
        
        
        
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            
                // A false result is treated as no connection, and the dialog stays open with the
                // text intact.
                if (!tableModel.askQuestion(questionArea.getText())) {
                    NoConnectionDialog.show(sendButton);
                    return;
                }
                
                dispose();
            }
        });
        
        cancelButton.setText("Cancel");
        
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });
        
        remainCharsField = new JTextField();
        remainCharsField.setColumns(3);
        remainCharsField.setEditable(false);
        remainCharsField.setHorizontalAlignment(JTextField.RIGHT);
        
        remainInfoPanel = new JPanel(new FlowLayout());
        remainInfoPanel.add(remainCharsField);
        remainInfoPanel.add(new JLabel("characters remaining"));
        
        // Fills the counter before any typing, so it first shows the full limit.
        updateRemainCharsField();
    }

    private void updateRemainCharsField() {
        // Remaining equals the limit minus the current document length, so an empty area shows the
        // full limit and the count reaches 0 when the length equals the limit.
        int current = questionArea.getDocument().getLength();
        remainCharsField.setText(String.valueOf(GlobalProperties.MAX_STUDENT_QUESTION_LENGHT - current));
    }

}
