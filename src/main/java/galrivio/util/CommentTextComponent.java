package galrivio.util;

import java.awt.Dimension;

/**
 * Shows a question or comment text to the student, wrapped over as many lines as it needs. It is
 * as wide as the lines it wraps at, also for a short text.
 */
public class CommentTextComponent extends MultilineLabel {
   private static final int COLUMNS = 40;

   public CommentTextComponent() {
      super(COLUMNS);
   }

   public CommentTextComponent(String text) {
      super(text, COLUMNS);
   }

   public Dimension getPreferredSize() {
      Dimension size = super.getPreferredSize();
      // Never narrower than 40 widths of 'm' in the current font, so a short text keeps the full
      // width.
      size.width = Math.max(size.width, COLUMNS * getFontMetrics(getFont()).charWidth('m'));
      return size;
   }
}
