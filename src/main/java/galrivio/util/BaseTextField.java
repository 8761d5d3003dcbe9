package galrivio.util;

import javax.swing.JTextField;

/**
 * The text field used for all editable one-line texts.
 */
public class BaseTextField extends JTextField {
}
