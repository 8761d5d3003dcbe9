package galrivio.qtypes;

/** Shows a question to a student and reads the answer from it. */
public interface AnswerPanel {
  /**
   * One panel serves every question of a type, so each call hands over the question to show.
   */
  void display(Question question, boolean showSolution);

  void storeAnswer(Answer answer);
}
