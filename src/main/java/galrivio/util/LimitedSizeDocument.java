package galrivio.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that holds at most a given number of characters; text beyond that is not inserted.
 */
public class LimitedSizeDocument extends PlainDocument {
   private int maxLength;

   public LimitedSizeDocument(int maxLength) {
      this.maxLength = maxLength;
   }

   public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
      // Null is dropped here instead of being passed on.
      if (str == null) {
         return;
      }
      // With maxLength 10 and 8 characters held, room is 2, so inserting "abcd" adds only "ab".
      int room = maxLength - getLength();
      if (room <= 0) {
         return;
      }
      // Of a longer text, for example a pasted one, only the part that fits is inserted.
      super.insertString(offset, str.length() > room ? str.substring(0, room) : str, attr);
   }
}
