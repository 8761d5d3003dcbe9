package galrivio.util;

/**
 * Shows a question or comment text to the student, wrapped over as many lines as it needs.
 */
public class CommentTextComponent extends MultilineLabel {
   private static final int COLUMNS = 40;

   public CommentTextComponent() {
      super(COLUMNS);
   }

   public CommentTextComponent(String text) {
      super(text, COLUMNS);
   }
}
