package galrivio.resources;

import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Resources of the server program: icons, the log4j configuration and the file that tells the
 * number of student questions to other programs.
 */
public interface ServerResources
{
   /**
    * Each image is looked up relative to this interface's package, under images/.
    */
   ImageIcon SERVER_ICON_SMALL = new ImageIcon(ServerResources.class.getResource("images/server_small.png"));

   /** States of a sent question, shown in the sent questions table. */
   ImageIcon STATE_OPEN_ICON = new ImageIcon(ServerResources.class.getResource("images/state_open.png"));
   ImageIcon STATE_CLOSED_ICON = new ImageIcon(ServerResources.class.getResource("images/state_closed.png"));
   ImageIcon STATE_RESENDING_ICON = new ImageIcon(ServerResources.class.getResource("images/state_resending.png"));

   /** Markers of wrong and correct answers in exported documents. */
   ImageIcon EMPTY_BOX_ICON = new ImageIcon(ServerResources.class.getResource("images/empty_box.png"));
   ImageIcon TICKED_BOX_ICON = new ImageIcon(ServerResources.class.getResource("images/ticked_box.png"));

   /**
    * Placed in the user's home directory, so other programs run by the same user find it at one
    * fixed path.
    */
   File STUDENT_QUESTION_INFO_FILE = new File(System.getProperty("user.home"), "GalriVioStudentQuestions.txt");

   /**
    * getResource gives null when log4j.properties is not found next to this interface.
    */
   URL LOG4J_PROPERTIES_URL = ServerResources.class.getResource("log4j.properties");
}
