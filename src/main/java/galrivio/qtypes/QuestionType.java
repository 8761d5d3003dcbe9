/*
 * Holds what the program needs to handle one kind of question: its id, the name shown to users,
 * the classes of its question, answer and result, and the panel and writer objects for it. All
 * values come in through the constructor and are only read afterwards.
 */
package galrivio.qtypes;

/**
 * Describes one kind of question: its classes and the panels that edit, answer and show it.
 */
public class QuestionType {
  private String id;
  private String displayName;
  /**
   * The three classes are stored as given; the constructor checks neither their relation to each
   * other nor that they are non-null.
   */
  private Class questionClass;
  private Class answerClass;
  private Class resultClass;
  /**
   * Each getter returns the one stored panel instance, so every caller asking for a type's panel
   * gets the same object.
   */
  private QuestionEditPanel editPanel;
  private AnswerPanel answerPanel;
  private ResultPanel resultPanel;
  private DocumentWriter documentWriter;

  public QuestionType(String id, String displayName, Class questionClass, Class answerClass,
      Class resultClass, QuestionEditPanel editPanel, AnswerPanel answerPanel,
      ResultPanel resultPanel, DocumentWriter documentWriter) {
    this.id = id;
    this.displayName = displayName;
    this.questionClass = questionClass;
    this.answerClass = answerClass;
    this.resultClass = resultClass;
    this.editPanel = editPanel;
    this.answerPanel = answerPanel;
    this.resultPanel = resultPanel;
    this.documentWriter = documentWriter;
  }

  public String getId() { return id; }

  public String getDisplayName() { return displayName; }

  public Class getQuestionClass() { return questionClass; }

  public Class getAnswerClass() { return answerClass; }

  public Class getResultClass() { return resultClass; }

  public QuestionEditPanel getEditPanel() { return editPanel; }

  public AnswerPanel getAnswerPanel() { return answerPanel; }

  public ResultPanel getResultPanel() { return resultPanel; }

  /** Null for a type that cannot be written to a document. */
  public DocumentWriter getDocumentWriter() { return documentWriter; }

  /**
   * Returns the display name, so Swing lists and combo boxes that render items through toString
   * show it.
   */
  public String toString() { return displayName; }
}
