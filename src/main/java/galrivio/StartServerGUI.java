package galrivio;

import javax.swing.UIManager;

import galrivio.gui.server.ServerMainFrame;
import galrivio.resources.ServerResources;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 *  Main class for Starting the server and GUI.
 */
public class StartServerGUI implements ServerResources
{
	/**
	 * Building the frame and showing it is all the instance does; main keeps no reference to it.
	 */
	public StartServerGUI()
	{
	/*
	 *  Create the main frame and show it
	 */
		ServerMainFrame frame = new ServerMainFrame();
		frame.setVisible(true);
	}


	public static void main(String[] args)
	{
		// Set the application name shown in the OS X menu bar
	System.setProperty("com.apple.mrj.application.apple.menu.about.name", "GalriVio Server");

	/*
	 *  Set up logging
	 */
		try
		{
			// The basic console setup runs first so log output has an appender even if loading the
			// properties file below fails.
			BasicConfigurator.configure();
			PropertyConfigurator.configure(LOG4J_PROPERTIES_URL);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	/*
	 *  Set up L&F
	 */
		try
		{
			// A failure here leaves the default look and feel in place; startup continues.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		Logger logger = Logger.getLogger("galrivio");
		logger.info("Starting server GUI.");
		try
		{
			// Initialize server GUI
			new StartServerGUI();
		}
		catch(Throwable t)
		{
			// Any throwable escaping frame construction is logged and ends the process with status
			// 1.
			logger.error("Uncaught exception: ", t);
			System.exit(1);
		}
	}
}
