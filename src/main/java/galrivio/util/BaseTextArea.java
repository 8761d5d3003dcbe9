package galrivio.util;

import javax.swing.JTextArea;

/**
 * The text area used for all editable texts: it wraps lines at word boundaries.
 */
public class BaseTextArea extends JTextArea {
   /**
    * Lines break at word boundaries rather than at any character.
    */
   public BaseTextArea() {
      setLineWrap(true);
      setWrapStyleWord(true);
   }
}
