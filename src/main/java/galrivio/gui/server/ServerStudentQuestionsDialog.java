package galrivio.gui.server;

import galrivio.gui.StudentQuestionsDialog;
import galrivio.model.ServerStudentQuestionTableModel;
import galrivio.resources.GlobalProperties;

/**
 * The lecturer's list of the student questions and their ratings.
 */
public class ServerStudentQuestionsDialog extends StudentQuestionsDialog {

	public ServerStudentQuestionsDialog(ServerMainFrame frame, ServerStudentQuestionTableModel model) {
		// The base dialog gets the server application constant along with this frame and model.
		super(frame, GlobalProperties.APP_SERVER, model);
	}
}
