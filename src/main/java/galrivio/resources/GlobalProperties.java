package galrivio.resources;

/**
 * Global values that should be recognized from all parts of the
 * application; used to centralize configuration data.
 */
public abstract class GlobalProperties
{
   /** Natural language description of the software version */
   public static final String VERSION_STRING = "0.7";

   /**
    * True if the application runs on Mac OS X with Java 1.4 or
    * later and may therefore use features specific to Mac OS X.
    */
   public static final boolean USE_OSX_FEATURES;

   /**
    * True if the operating system is some Windows
    * Operating System.
    */
   public static final boolean IS_WINDOWS_OS;

   /**
    * Both flags are computed once when the class loads, so they cannot change while the
    * application runs.
    */
   static
   {
      String os = System.getProperty("os.name");
      String ver = System.getProperty("java.version");
      // Only the first three characters of the version are parsed, so "1.4.2" compares as 1.4; a
      // version whose first three characters are not a number throws at class load.
      USE_OSX_FEATURES = (os != null && os.indexOf("Mac OS X") != -1 &&
            ver != null && ver.length()>=3 &&
            Double.parseDouble(ver.substring(0, 3)) >= 1.4);

      // Unlike the check above there is no null test, so a missing os.name property makes class
      // initialization fail.
      IS_WINDOWS_OS = (System.getProperty("os.name")).
         toLowerCase().indexOf("windows") >= 0;
   }

   /**
    * Application types
    */
   public static final int APP_UNKNOWN = 0;
   /**
    * Client and server codes differ from APP_UNKNOWN, which is zero.
    */
   public static final int APP_CLIENT = 1;
   public static final int APP_SERVER = 2;

   /**
    * Default server port number
    */
   public static final int SERVER_PORT = 1981;

   /**
    * Number of milliseconds to wait when attempting to
    * establish a client connection to the server.
    */
   public static final int SOCKET_INIT_TIMEOUT = 5000;

   /**
    * Suffix for any file which stores a question.
    */
   public static final String QUESTION_FILE_SUFFIX = ".iez";

   /**
    * Suffix for a session file.
    */
   public static final String SESSION_FILE_SUFFIX = ".iesn";

   /**
    * Maximum length of a student question,
    * in characters.
    */
   public static final int MAX_STUDENT_QUESTION_LENGHT = 200;
}
