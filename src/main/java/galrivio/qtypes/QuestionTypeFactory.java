/*
 * Builds the registry of question types once at startup from a fixed table of class names, loading
 * each class by reflection. Each table row either names every class or gives a prefix from which
 * the class names are derived. The application kind passed to init decides what is loaded: clients
 * get the question, answer and answer panel, while servers also get the result class, edit and
 * result panels, and an optional document writer. Lookups throw until init has run.
 */
package galrivio.qtypes;

import java.util.Collection;
import java.util.HashMap;

import galrivio.resources.GlobalProperties;

public class QuestionTypeFactory {

  /**
   * Each row must have exactly 3 or 9 entries; any other length makes only that type fail to load.
   */
  private static final String[][] types = {
    {
      //Format for this is id, name, question/answer model classes,
      //    result model, edit, answer and result panel classes, document writer
      //You can either enter 3 entries (id, name, prefix)
      //    and all classes are inferred from the prefix
      //    or enter all of the classes.
      "mcq", "Multiple Choice", "galrivio.qtypes.mcq.MCQQuestion",
          "galrivio.qtypes.mcq.MCQAnswer", "galrivio.qtypes.mcq.MCQResult",
          "galrivio.qtypes.mcq.MCQEditPanel", "galrivio.qtypes.mcq.MCQAnswerPanel",
          "galrivio.qtypes.mcq.MCQResultPanel", "galrivio.qtypes.mcq.MCQDocumentWriter"
    },
    {
      "lickert", "Lickert Scale", "galrivio.qtypes.lickert.LickertQuestion",
          "galrivio.qtypes.lickert.LickertAnswer", "galrivio.qtypes.lickert.LickertResult",
          "galrivio.qtypes.lickert.LickertEditPanel", "galrivio.qtypes.lickert.LickertAnswerPanel",
          "galrivio.qtypes.lickert.LickertResultPanel", "galrivio.qtypes.lickert.LickertDocumentWriter"
    },
    {
      "rating", "Item Rating", "galrivio.qtypes.rating.Rating"
    },
    {
      "matching", "Matching", "galrivio.qtypes.matching.Matching"
    },
    {
    	"freetext", "Short Answer", "galrivio.qtypes.freetext.FreeText"
    },
    {
        "truefalse", "True/False", "galrivio.qtypes.truefalse.TrueFalse"
    }
  };

  private static final int ID_IDX = 0;
  private static final int NAME_IDX = 1;
  private static final int PREFIX_IDX = 2;
  /**
   * Shares index 2 with PREFIX_IDX because the third entry is a prefix in short rows and the
   * question class in full rows.
   */
  private static final int QUESTION_MODEL_IDX = 2;
  private static final int ANSWER_MODEL_IDX = 3;
  private static final int RESULT_MODEL_IDX = 4;
  private static final int EDIT_PANEL_IDX = 5;
  private static final int ANSWER_PANEL_IDX = 6;
  private static final int RESULT_PANEL_IDX = 7;
  private static final int DOCUMENT_WRITER_IDX = 8;

  private static HashMap typeMap = new HashMap();
  private static int appType = GlobalProperties.APP_UNKNOWN;
  private static boolean isInitialized = false;
  
  /**
   * Must be called once, before getTypes or getType, with either the client or the server
   * constant.
   */
  public static void init(int appType) {
    if (isInitialized) {
      throw new IllegalStateException("QuestionTypeFactory can only be initialized once.");
    }
    if ((appType != GlobalProperties.APP_CLIENT) && (appType != GlobalProperties.APP_SERVER)) {
      throw new IllegalArgumentException("Only arguments APP_CLIENT and APP_SERVER are allowed.");
    }
    QuestionTypeFactory.appType = appType;
    // Set before the loop, so the factory counts as initialized even if some or all types fail to
    // load, and a second call still throws.
    isInitialized = true;
    for (int i = 0; i < types.length; i++) {
      try {
        String[] type = types[i];
        String questionClass;
        String answerClass;
        String resultClass;
        String editPanelClass;
        String answerPanelClass;
        String resultPanelClass;
        String documentWriterClass;
        // For example, the rating row's prefix galrivio.qtypes.rating.Rating yields
        // galrivio.qtypes.rating.RatingQuestion, RatingAnswer, RatingResult and so on.
        if (type.length == 3) {
          String prefix = type[PREFIX_IDX];
          questionClass = prefix + "Question";
          answerClass = prefix + "Answer";
          resultClass = prefix + "Result";
          editPanelClass = prefix + "EditPanel";
          answerPanelClass = prefix + "AnswerPanel";
          resultPanelClass = prefix + "ResultPanel";
          documentWriterClass = prefix + "DocumentWriter";
        }
        else if (type.length == 9) {
          questionClass = type[QUESTION_MODEL_IDX];
          answerClass = type[ANSWER_MODEL_IDX];
          resultClass = type[RESULT_MODEL_IDX];
          editPanelClass = type[EDIT_PANEL_IDX];
          answerPanelClass = type[ANSWER_PANEL_IDX];
          resultPanelClass = type[RESULT_PANEL_IDX];
          documentWriterClass = type[DOCUMENT_WRITER_IDX];
        }
        else {
          throw new IllegalArgumentException("Wrong number of entries in the type descriptor: " + type.length);
        }
        // The answer panel is created for both application kinds, so a missing answer panel class
        // drops the type on client and server alike.
        AnswerPanel answerPanel = (AnswerPanel) Class.forName(answerPanelClass).newInstance();
        QuestionEditPanel editPanel = null;
        ResultPanel resultPanel = null;
        DocumentWriter documentWriter = null;
        // Client builds leave the edit and result panels null.
        if (QuestionTypeFactory.appType == GlobalProperties.APP_SERVER) {
          editPanel = (QuestionEditPanel) Class.forName(editPanelClass).newInstance();
          resultPanel = (ResultPanel) Class.forName(resultPanelClass).newInstance();
          try {
            // A writer that cannot be loaded or created is left null, and the type is still
            // registered.
            documentWriter = (DocumentWriter) Class.forName(documentWriterClass).newInstance();
          }
          catch (Exception noWriter) {
            //ignore the missing class
          }
        }
        // On the client the result class is never looked up and is passed as null, so it need not
        // exist there.
        QuestionType qtype = new QuestionType(type[ID_IDX],
            type[NAME_IDX],
            Class.forName(questionClass),
            Class.forName(answerClass),
            (appType == GlobalProperties.APP_CLIENT) ? null : Class.forName(resultClass),
            editPanel,
            answerPanel,
            resultPanel, 
            documentWriter);
        typeMap.put(qtype.getId(), qtype);
      }
      catch (Exception ex) {
        // Any failure skips only this type; the remaining rows are still processed.
        ex.printStackTrace();
        System.err.println("Could not initialize question type " + types[i][NAME_IDX] + ": " + ex.getMessage());
      }
    }
  }

  public static Collection getTypes() {
    if (!isInitialized) {
      throw new IllegalStateException("QuestionTypeFactory was not initialized.");
    }
    // Returns the map's live view of its values, in hash order rather than table order.
    return typeMap.values();
  }

  public static QuestionType getType(String typeId) {
    if (!isInitialized) {
      throw new IllegalStateException("QuestionTypeFactory was not initialized.");
    }
    // Returns null for an id that is unknown or whose type failed to load.
    return (QuestionType) typeMap.get(typeId);
  }
}
