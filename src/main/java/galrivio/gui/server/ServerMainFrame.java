package galrivio.gui.server;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import galrivio.control.AutoSessionSaver;
import galrivio.control.ClientEventListener;
import galrivio.gui.DialogFactory;
import galrivio.model.ClientRecord;
import galrivio.model.EditQuestionTableModel;
import galrivio.model.SentQuestionsTableModel;
import galrivio.model.ServerPreferences;
import galrivio.model.ServerStudentQuestionTableModel;
import galrivio.model.Session;
import galrivio.model.SessionManager;
import galrivio.net.ServerCommunicator;
import galrivio.net.ServerDispatcher;
import galrivio.qtypes.QuestionTypeFactory;
import galrivio.resources.GlobalProperties;
import galrivio.resources.ServerResources;

import org.apache.log4j.Logger;

/**
 * This class is the main frame for the server GUI app.
 */
public class ServerMainFrame extends JFrame
              implements ClientEventListener, PropertyChangeListener, TableModelListener,
                         ServerResources {

    /**
     * This is the session that was saved/opened and, by default, will be stored on the next auto-save.
     */
    private Session session;

    private AutoSessionSaver autoSessionSaver;

    /**
     * The menu bar of this frame. Also used to check whether there are unsaved changes
     * and to ask the user what to do if there are.
     */
    private ServerMenuBar menuBar;

    /**
     * The tabbed pane displays "use" (i.e. "deliver questions") and also has the "edit" tab.
     */
    private JTabbedPane tabbedPane = new JTabbedPane();

    /**
     * The "Use" panel.
     */
    private UsePanel usePanel;

    /**
     * The "Edit" panel.
     */
    private EditPanel editPanel;

    /**
     * Displays the number of connected clients.
     */
    private JLabel clientCountLabel = new JLabel();

    /**
     * The dialog used to set preferences.
     */
    private PreferencesDialog prefsDialog = new PreferencesDialog();

    /**
     * Displays the number of questions from students, if any.
     */
    JLabel studentQuestionsLabel = new JLabel();

    /**
     * The dialog that is shown when the user clicks on the status bar label that displays the number of student questions.
     */
    ServerStudentQuestionsDialog studentQuestionDialog;

    /**
     * The popup that shows the number of student questions.
     */
    private QuestionCountPopup countPopup;


    //stuff used to add payload to question reception and answers:

    /**
     * Contains the fields to set artifical payload. This panel could be hidden in the status bar.
     */
    Box payloadBox = Box.createHorizontalBox();

    /**
     * This is the field where the user can put the number of kB of "unused" payload a question reception should artificially have.
     */
    JFormattedTextField receptionPayloadField = new JFormattedTextField(new DecimalFormat("#"));

    /**
     * This is the field where the user can put the number of kB of "unused" payload an answer should artificially have.
     */
    JFormattedTextField answerPayloadField = new JFormattedTextField(new DecimalFormat("#"));


    /**
     * Indicates whether there are unsaved changes to the application (session data,
     * question data, preferences).
     */
    private boolean dirtyFlag = false;

    /**
     * Used for saving preferences that depend on the view.
     */
    private Preferences userPrefs = Preferences.userNodeForPackage(this.getClass());

    /*
     * This makes sure that all the question types are loaded and initialized when the class is loaded.
     */
    static {
        QuestionTypeFactory.init(GlobalProperties.APP_SERVER);
    }

    /**
     * The logger for I/O related messages.
     */
    private static final Logger ioLog = Logger.getLogger("galrivio.io");

    /**
     * This is to make sure there is only one instance, else throw an exception.
     */
    static ServerMainFrame instance = null;

    /** Creates new form MainFrame */
    public ServerMainFrame() {

        // Only one frame may exist, because the static instance field is set once and never
        // cleared. A second construction fails here even after the first frame is no longer used.
        if (instance != null) {
            throw new IllegalStateException("MainFrame was already instantiated. This must only been done once.");
        }
        instance = this;

        /*
         * Necessary for Mac os. On all other OS it has no effect. This displays the menubar on top of the screen.
         */
        System.setProperty("apple.laf.useScreenMenuBar", "true");

        // set the icon
        setIconImage(SERVER_ICON_SMALL.getImage());

        autoSessionSaver = new AutoSessionSaver(); // the object that writes results to disk automatically

        /*
         * Load session if necessary
         */
        File latestSessionBackupFile;
        // Restore the latest session backup, if this is enabled and a backup exists.
        if (  (ServerPreferences.getBooleanProperty("sessionRestoreOnStartup")) &&
              ((latestSessionBackupFile = autoSessionSaver.getLatestSessionBackupFile()) != null) ) {
            try {
                // If loading throws, session stays null and a fresh session is created below, so
                // startup continues without the backup.
                session = SessionManager.loadSession(latestSessionBackupFile);
            } catch (Exception exc) {
                // We don't throw an exception here because we want to go on instantiating the main frame,
                // even though the session information could not be restored.
                DialogFactory.showServerErrorMessage(this, "Previous session information could not be restored.",
                                               "Please note that session files of different program versions<br>might not be compatible with each other.");
                ioLog.error("Error while restoring previous session: " + exc.getMessage());
            }
        }

        // At this point session is null either because restore is disabled, no backup exists, or
        // loading failed.
        if (session == null) {
            /*
             * We only set the session if there is none from a previous program run.
             */
            ServerStudentQuestionTableModel studentQuestionModel = new ServerStudentQuestionTableModel();
            SentQuestionsTableModel sentModel = new SentQuestionsTableModel();
            session = new Session(sentModel, studentQuestionModel, null);
        }
        // The auto-saver must get the session before the panels and dispatcher are built from its
        // table models. Every later session change must also go through setSession so the saver
        // follows it.
        autoSessionSaver.setSession(session);  // set the session the auto session saver saves to disk regularly

        studentQuestionDialog = new ServerStudentQuestionsDialog(this, session.getStudentQuestionModel());
        countPopup = new QuestionCountPopup(studentQuestionDialog, "0 student questions");

        EditQuestionTableModel editModel = new EditQuestionTableModel();
        usePanel = new UsePanel(this, editModel, session.getSentTableModel());
        editPanel = new EditPanel(this, editModel);

        try {

            // The payload fields are filled before initComponents adds them to the status bar.
            // Missing preferences default to 0 kB.
            readPreferences();

            /*
             * Init ServerDispatcher with this frame and the session's table models.
             */
            ServerDispatcher.getInstance().init(this,
                                                        usePanel.getSentTableModel(),
                                                        session.getStudentQuestionModel(),
                                                        session.getStudentQuestionModel());

            // Any exception from here on is only printed, so the frame may be shown partly built,
            // for example without a menu bar.
            initComponents();
            menuBar = new ServerMenuBar(this);
            this.setJMenuBar(menuBar);

            // get informed when preferences were updated:
            ServerPreferences.addPropertyChangeListener(this);

            // if there is a file created from a previous session, open it:
            File openFile = session.getOpenFile();
            if (openFile != null) {
                // Reopens the question file remembered in the restored session. setCurrentFile
                // then shows its name, or "untitled" for null.
                menuBar.openFile(openFile);
            }
            setCurrentFile(openFile);
            this.pack();


            // *** Center the window ***

            java.awt.Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            java.awt.Dimension centeredPosition;
            java.awt.Dimension size = getSize();
            // Centered offsets, for example screen 1280x800 and window 1000x700 give (140, 50).
            // The offsets are computed before the clamp below, so for a window larger than the
            // screen they are negative.
            centeredPosition = new java.awt.Dimension(
                (screenSize.width - size.width) / 2,
                (screenSize.height - size.height) / 2
            );


            /*
             * Limit the window size to the size of the screen.
             */
            if (size.height > screenSize.height ) {
                size.height = screenSize.height;
            }
            if (size.width > screenSize.width ) {
                size.width = screenSize.width;
            }

            // Stored size and position override the computed values whenever they exist. The
            // screen-size clamp above therefore applies only on first start. A stored size from a
            // larger screen is used as it is.
            size.height = userPrefs.getInt("size.height", size.height);
            size.width = userPrefs.getInt("size.width", size.width);
            centeredPosition.width = userPrefs.getInt("position.x", centeredPosition.width);
            centeredPosition.height = userPrefs.getInt("position.y", centeredPosition.height);

            this.setLocation(centeredPosition.width, centeredPosition.height);
            this.setSize(size);

        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

    /** This reads the stored payload values into the payload fields. */
    private void readPreferences() {
        this.receptionPayloadField.setValue(new Integer(userPrefs.getInt("receptionPayladKB", 0)));

        this.answerPayloadField.setValue(new Integer(userPrefs.getInt("answerPayladKB", 0)));

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() throws Exception {

        // Closing is routed through exitApplication so the user can cancel and preferences get
        // saved. The window never closes on its own.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent event) {
                exitApplication();
            }
        });


        /*
         * Main panel contains tabs and status bar.
         */
        this.getContentPane().setLayout(new java.awt.BorderLayout());
        // Add the tabs (use/edit):
        tabbedPane.add(usePanel, "Use");
        tabbedPane.add(editPanel, "Edit");
        this.getContentPane().add(tabbedPane, java.awt.BorderLayout.CENTER);


        /*
         * Status bar stuff:
         */
        JPanel statusBarPanel = new JPanel();
        statusBarPanel.setLayout(new GridLayout(1, 2));
        this.getContentPane().add(statusBarPanel, BorderLayout.SOUTH);

        // This panel displays the client count and the number of student questions:
        JPanel statusbarLabelsPanel = new JPanel();
        CompoundBorder emptyBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
                                                                        BorderFactory.createEmptyBorder(2, 5, 2, 5));
        statusBarPanel.add(statusbarLabelsPanel);
        statusbarLabelsPanel.setLayout(new GridLayout(1, 2));

        // Client count section:
        clientCountLabel.setHorizontalAlignment(SwingConstants.LEFT);
        clientCountLabel.setBorder(emptyBorder);
        // Runs via invokeLater, so the label text appears after this method returns.
        updateClientCountLabel();
        statusbarLabelsPanel.add(clientCountLabel);

        // student question section:
        studentQuestionsLabel.setHorizontalAlignment(SwingConstants.LEFT);
        studentQuestionsLabel.setBorder(emptyBorder);
        studentQuestionsLabel.setText(session.getStudentQuestionModel().getRowCount() + " student questions");
        // The frame listens for changes to this model to update the label and the info file.
        // setSession moves this listener to the model of the new session.
        session.getStudentQuestionModel().addTableModelListener(this);
        statusbarLabelsPanel.add(studentQuestionsLabel);
        // underline on mouseover:
        this.studentQuestionsLabel.addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent e) {
                String studentQuestionString = studentQuestionsLabel.getText();
                // The "<html>" prefix check keeps a second mouseEntered from wrapping the text
                // twice. mouseExited relies on this exact wrapping to undo it.
                if ((studentQuestionString != null) && !studentQuestionString.startsWith("<html>")) {
                    studentQuestionString = "<html>" + "<u>" + studentQuestionString + "</u></html>";
                    studentQuestionsLabel.setText(studentQuestionString);
                }
                studentQuestionsLabel.setForeground(java.awt.Color.blue);
            }

            public void mouseExited(MouseEvent e) {
                String studentQuestionString = studentQuestionsLabel.getText();
                if ((studentQuestionString != null) && studentQuestionString.startsWith("<html>")) {
                    // Strips the "<html><u>" prefix (9 chars) and the "</u></html>" suffix (11
                    // chars) that mouseEntered added. For "3 student questions" wrapped as
                    // "<html><u>3 student questions</u></html>", substring(9, length - 11) gives
                    // back the plain text. Any other text starting with "<html>" would be cut
                    // wrongly, so the label text must only ever be wrapped by mouseEntered.
                    studentQuestionString = studentQuestionString.substring("<html><u>".length(), studentQuestionString.length() - "</html>".length() - "</u>".length());
                    studentQuestionsLabel.setText(studentQuestionString);
                }
                studentQuestionsLabel.setForeground(java.awt.SystemColor.textText);
            }

            public void mouseClicked(MouseEvent e) {
                studentQuestionDialog.show();
            }
        });

        // Second section in status bar (contains reception/answer payload fields):
        JPanel payloadPanel = new JPanel();
        payloadPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        payloadPanel.setBorder(emptyBorder);
        payloadPanel.add(payloadBox);
        statusBarPanel.add(payloadPanel);
        payloadBox.add(new JLabel("Artificial payload: "));
        receptionPayloadField.setColumns(3);
        receptionPayloadField.setHorizontalAlignment(JTextField.RIGHT);
        receptionPayloadField.setMaximumSize(receptionPayloadField.getPreferredSize());
        payloadBox.add(receptionPayloadField);
        payloadBox.add(new JLabel(" kB on reception and "));
        answerPayloadField.setColumns(3);
        answerPayloadField.setHorizontalAlignment(JTextField.RIGHT);
        answerPayloadField.setMaximumSize(answerPayloadField.getPreferredSize());
        payloadBox.add(answerPayloadField);
        payloadBox.add(new JLabel(" kB on answer."));
        payloadBox.add(Box.createHorizontalGlue());

        payloadBox.setVisible(ServerPreferences.getBooleanProperty("showNwLoadFields"));

    }

    /**
     * Returns the value of the dirty flag, which indicates whether there are unsaved changes to the currently open file.
     *
     * @return  the value of the <code>dirty</code> flag
     */
    public boolean getDirtyFlag() {
        return dirtyFlag;
    }

    /**
     * Sets the dirty flag, which indicates whether there are unsaved
     * changes to the application (session data, question data, preferences).
     *
     */
    public void setDirtyFlag() {
        setDirtyFlag(true);
    }

    /**
     * Sets the value of the dirty flag, which indicates whether there are unsaved
     * changes to the application (session data, question data, preferences).
     *
     * @param dirtyFlag  the new value of the dirty flag
     */
    void setDirtyFlag(boolean dirtyFlag) {
        // Returns early when the value is unchanged, so the window-modified client property is
        // only set on a real change.
        if (dirtyFlag == this.dirtyFlag) {
            return;
        }
        this.dirtyFlag = dirtyFlag;

        // This setting marks the window if dirty (this special setting is
        // recognized, for example, on Mac OS X by the rendering of the close button).
        getRootPane().putClientProperty("windowModified", dirtyFlag);
    }

    public ServerMenuBar getServerMenuBar() {
        return menuBar;
    }

    public PreferencesDialog getPreferencesDialog() {
        return prefsDialog;
    }

    public ServerStudentQuestionsDialog getStudentQuestionDialog() {
        return studentQuestionDialog;
    }

    private void updateClientCountLabel() {
        // Client events may arrive off the event dispatch thread, so the label is updated on the
        // EDT.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                clientCountLabel.setText(ServerDispatcher.getInstance().getClientCount() + " clients connected");
            }
        });
    }

    // client listener methods
    public void clientConnected(ClientRecord clientRecord) {
        updateClientCountLabel();

        // send all pending questions to the client that just connected
        session.getSentTableModel().sendPendingQuestionsTo(clientRecord);
    }

    public void clientDisconnected(ClientRecord clientRecord) {
        updateClientCountLabel();
    }

    /**
     * This method is used to hear from {@link galrivio.model.ServerPreferences ServerPreferences} whether its
     * properties changed. If the visibility of the payload fields changed, the payload fields are shown or hidden.
     *
     * @param pce the PropertyChangEvent object that comes from ServerPreferences
     */
    public void propertyChange(PropertyChangeEvent pce) {

        // Reacts only to the payload-field visibility property from the ServerPreferences
        // singleton. Other properties and sources are ignored.
        if ((pce.getSource() == ServerPreferences.getInstance()) && (pce.getPropertyName().equals("showNwLoadFields"))) {
            payloadBox.setVisible(((Boolean) pce.getNewValue()).booleanValue());
            payloadBox.revalidate();
            this.repaint();
        }

    }

    void setEditTableModel(EditQuestionTableModel model) {
        editPanel.setEditTableModel(model);
        usePanel.setEditTableModel(model);
    }

    EditQuestionTableModel getEditTableModel() {
        return editPanel.getEditTableModel();
    }

    public Session getSession() {
        return session;
    }

    /**
     * The dialog and the use panel are switched to the new models before the field is replaced.
     * The auto-saver is switched last.
     */
    public void setSession(Session session) {

        // update the dialog that displays student questions:
        studentQuestionDialog.setTableModel(session.getStudentQuestionModel());

        // new student questions and ratings go to the new model, whose changes the status bar shows:
        ServerCommunicator.setStudentQuestionListener(session.getStudentQuestionModel());
        ServerCommunicator.removeRatingListener(this.session.getStudentQuestionModel());
        ServerCommunicator.addRatingListener(session.getStudentQuestionModel());
        this.session.getStudentQuestionModel().removeTableModelListener(this);
        session.getStudentQuestionModel().addTableModelListener(this);

        usePanel.setSentTableModel(session.getSentTableModel());

        this.session = session;
        updateStudentQuestionLabel();

        // if the session has a file associated with it, open it:
        File openFile = session.getOpenFile();
        if (openFile != null) {
            menuBar.openFile(openFile);
        }

        autoSessionSaver.setSession(session);

    }

    /**
     * Shows the name of the given file in the window title.
     *
     * @param file the current file. Can be <code>null</code>.
     */
    void setCurrentFile(File file) {
        if (file == null) {
            // the title of the window is the name of the file:
            setTitle("untitled");
            return;
        }

        setTitle(file.getName());

    }

    /* ***** methods runtime stuff and threading: ******* */

    public void tableChanged(TableModelEvent e) {
        // update the status bar
        updateStudentQuestionLabel();

        // update the student question info file:
        if (GlobalProperties.IS_WINDOWS_OS) {
            // The count file is only written on Windows.
            writeQuestionInfoFile();
        }
    }

    /**
     * This method writes the number of student questions to the file STUDENT_QUESTION_INFO_FILE
     * (which is deleted on exit).
     */
    private void writeQuestionInfoFile() {
        if (!ServerResources.STUDENT_QUESTION_INFO_FILE.exists()) {
            ioLog.info("Using file " + ServerResources.STUDENT_QUESTION_INFO_FILE + " to store student question count.");
        }
        FileWriter fw = null;
        try {
            // FileWriter truncates the file, so it always holds just the current count.
            fw = new FileWriter(ServerResources.STUDENT_QUESTION_INFO_FILE);
            // overwrite the content of the file:
            fw.write(String.valueOf(session.getStudentQuestionModel().getRowCount()));
            fw.flush();
        } catch (IOException ioExc) {
            ioLog.error("Error while writing student question count to " + ServerResources.STUDENT_QUESTION_INFO_FILE + ": " + ioExc.getMessage());
            /*
             * If the file could not be opened, there is nothing to close.
             */
            if (fw == null) {
                return;
            }
        }

        try {
            fw.close();
        } catch (IOException ioExc) {
            ioLog.error("Error while closing student question count file " + ServerResources.STUDENT_QUESTION_INFO_FILE + ": " + ioExc.getMessage());
        }

        try {
            // Registered again on every write. The file is removed when the JVM exits normally.
            ServerResources.STUDENT_QUESTION_INFO_FILE.deleteOnExit();
        } catch (SecurityException secExc) {
            ioLog.error("Delete on exit request denied for file " + ServerResources.STUDENT_QUESTION_INFO_FILE + ": " + secExc.getMessage());
        }
    }

    public void updateStudentQuestionLabel() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                int studentQuestionCount = session.getStudentQuestionModel().getRowCount();
                // Uses the singular form only for exactly one question, for example "1 student
                // question" but "0 student questions".
                String labelText = studentQuestionCount + (studentQuestionCount == 1 ? " student question" : " student questions");
                studentQuestionsLabel.setText(labelText);

                if (ServerPreferences.getBooleanProperty("showPopupOnStudentQuestion")) {
                    countPopup.show(labelText);
                }

            }
        });
    }

    /// *******   exit methods

    final void exitApplication() {

        // check (and maybe reset) menu bar states if there are unsaved changes:
        if (!menuBar.checkUnsavedChangesContinue()) {
            // user said no -> prevent app from quitting:
            return;
        }

        // save session (if necessary):
        if (ServerPreferences.getBooleanProperty("sessionBackupOnExit")) {
            try {
                // A failed backup lets the user choose to quit anyway or cancel.
                autoSessionSaver.doManualSessionBackup();
            } catch (IOException ioExc) {
                ioLog.error("Error while saving session on application exit.", ioExc);
                // Ask user if we should really quit or not:
                int answer = JOptionPane.showOptionDialog(this,
                                              "<html><b>There was an error while trying to save the session:</b><br>\"" + ioExc.getMessage() + "\"<br><br>" +
                                              "Do you want to quit without saving the session?</html>",
                                              "",
                                              JOptionPane.DEFAULT_OPTION,
                                              JOptionPane.QUESTION_MESSAGE,
                                              ServerResources.SERVER_ICON_SMALL,
                                              new String [] { "Quit", "Cancel" },
                                              "Cancel");
                // The options are passed as { "Quit", "Cancel" }, so the returned index is 0 for
                // "Quit" and 1 for "Cancel". Only "Quit" goes on; closing the dialog returns
                // CLOSED_OPTION (-1) and cancels, as "Cancel" does.
                if (answer != 0) {
                    // cancel quitting:
                    return;
                }

                // user said to really quit -> mark session as saved to avoid asking again:
                session.wasSaved();

            }
        }

        /*
         * Check if the session has new data that isn't saved:
         */
        if (session.isDirty()) {

            // Ask user if we should really quit or not:
            int answer = JOptionPane.showOptionDialog(this,
                                          "<html><b>There is unsaved session data (sent- or student questions).</b>" + "<br><br>Do you want to quit without saving the session?</html>",
                                            "",
                                            JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.QUESTION_MESSAGE,
                                            ServerResources.SERVER_ICON_SMALL,
                                            new String[] {"Quit", "Cancel"},
                                            "Cancel");
            // As above, only index 0 ("Quit") quits; dismissing the dialog with the window close
            // button returns -1 and cancels.
            if (answer != 0) {
                // cancel quitting:
                return;
            }

        }

        /*
         * Save preferences (size and position of main window, payload size on reception/answers)
         */
        if (userPrefs != null) {
            userPrefs.putInt("size.height", this.getHeight());
            userPrefs.putInt("size.width", this.getWidth());
            userPrefs.putInt("position.x", this.getX());
            userPrefs.putInt("position.y", this.getY());

            // save payload fields on reception/answer:
            userPrefs.putInt("receptionPayladKB", ((Number) receptionPayloadField.getValue()).intValue());
            userPrefs.putInt("answerPayladKB", ((Number) answerPayloadField.getValue()).intValue());

        }

        Logger.getLogger("galrivio").info("Quitting server GUI.");  // output non-critical info before exiting application

        // Exits the whole JVM. This is the only normal way out of the application, because closing
        // the window does nothing by itself.
        System.exit(0);
    }

    /**
     * This lets the app switch to the presentation frame.
     */
    public void showPresentationFrame() {
        // -1 leaves the displayed question unchanged.
        usePanel.showPresentationFrame(-1);
    }

}
