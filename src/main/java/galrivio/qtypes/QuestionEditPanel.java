package galrivio.qtypes;

/** Edits the type-specific data of a question. */
public interface QuestionEditPanel {
  /**
   * One panel per question type edits every question of that type.
   */
  void display(Question question);
}
