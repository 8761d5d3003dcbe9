package galrivio.util;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * A multi-line label component.  This class will resize its preferred vertical
 * height to accommodate various lengths of text, wrapping the text at word
 * boundaries to fit the current line width.  The line width follows the width
 * of the component when it is resized.
 * <p/>
 * This component may be used as a table cell renderer.  By setting table's
 * default cell renderer to an instance of this class, all cells will use this
 * renderer and adjust their widths accordingly.
 *
 * @see #setPreferredLineWidth(int) setPreferredLineWidth(...)
 */
public class MultilineLabel extends JPanel implements TableCellRenderer
{
   /** A standard pixel reference width */
   private static final int REF_WIDTH =
      new JLabel("mmmmmmmmmmmmmmmmmmmm").getPreferredSize().width / 20;

   /** The preferred number of pixels in each row */
   private int preferredLineWidth = 0;

   /** The actual number of pixels in each row */
   private int lineWidth = 0;

   /** Array of characters that make up the text */
   private char[] text = new char[0];

   /** The number of line labels in labelList */
   private int lineCount = 0;

   /** List of line labels that make up the component */
   private ArrayList labelList = new ArrayList();

   /**
    * Constructs a multi-line label displaying the specified text, occupying
    * <tt>columns * REF_WIDTH</tt> number of pixels in each row.
    *
    * @param   text   the text for the label
    * @param   columns    number of characters in the row length
    */
   public MultilineLabel(String text, int columns) {
      this(columns);
      setText(text);
   }

   /**
    * Constructs an empty multi-line label occupying <tt>columns * REF_WIDTH</tt>
    * number of pixels in each row.
    *
    * @param   columns    the number of characters in each row
    */
   public MultilineLabel(int columns) {
      setLayout(new BoxLayout( this, BoxLayout.Y_AXIS ));
      preferredLineWidth = columns * REF_WIDTH;
      calculateLineWidth();
      addComponentListener(new WidthListener(this));
   }

   /**
    * Sets the <tt>preferredLineWidth</tt> property.  The component uses the
    * larger of the preferred line width and its current width.
    *
    * @param   preferredLineWidth   the preferred line width for the text
    */
   public void setPreferredLineWidth(int preferredLineWidth) {
      this.preferredLineWidth = preferredLineWidth;
      calculateLineWidth();
      update();
      revalidate();
      repaint();
   }

   /**
    * Sets the line width to the larger of <tt>preferredLineWidth</tt> and the
    * component's visual width, but never less than <tt>5 * REF_WIDTH</tt>.
    */
   private void calculateLineWidth() {
      lineWidth = Math.max(preferredLineWidth, getWidth());
      lineWidth = Math.max(lineWidth, 5 * REF_WIDTH);
   }

   /**
    * Changes the label's text.  Any currently displayed text is replaced by the
    * new text.
    *
    * @param   text    the text to display
    */
   public void setText(String text) {
      this.text = text != null ? text.toCharArray() : new char[0];
      update();
      revalidate();
      repaint();
   }

   /**
    * Sets the font to use for all line labels.
    * @param   font    font to use for all line labels.
    */
   public void setFont(Font font) {
      super.setFont(font);
      // setFont can be called by the JPanel constructor before field initializers run, when
      // labelList is still null.
      if(labelList == null) return;
      for(int i = 0; i < labelList.size(); i++) {
         ((LineLabel)labelList.get(i)).setLabelFont(font);
      }
      if(text != null) {
         update();
         revalidate();
         repaint();
      }
   }

   /**
    * Updates the component when the text is changed.  Word-wrapping is
    * performed according to the current line width.  If more
    * lines are needed than there are available labels, new labels are
    * added to update the view.
    */
   private void update() {
      char[] cs = text;
      int len = cs.length;
      int labelIndex = 0;
      int csIndex1, csIndex2 = 0;
      // Each pass fills one line label; csIndex2 starts where the previous line ended, so the
      // outer loop advances without its own increment.
      for(csIndex1 = 0; csIndex1 < len; csIndex1 = csIndex2) {
         // Labels are created only when needed and kept afterwards, so later updates with fewer
         // lines reuse them instead of reallocating.
         if(labelList.size() < (labelIndex + 1)) {
            LineLabel label = new LineLabel(this);
            label.setLabelFont(getFont());
            label.setBorder(BorderFactory.createEmptyBorder(0,0,1,0));
            labelList.add(label);
         }
         LineLabel label = (LineLabel)labelList.get(labelIndex++);
         FontMetrics fm = label.getFontMetrics(label.getFont());
         // Scan stops at a line break or once the measured width of the span reaches lineWidth;
         // the character that crossed the width is not included.
         for( ; csIndex2 < len && cs[csIndex2] != '\r'  && cs[csIndex2] != '\n' &&
                  fm.charsWidth(cs, csIndex1, csIndex2-csIndex1) < lineWidth;
                  csIndex2++) ;
                  
         // A CR, LF or CRLF pair is consumed as a single break so it starts exactly one new line.
         if (csIndex2 < len && cs[csIndex2] == '\r') csIndex2++;
         if (csIndex2 < len && cs[csIndex2] == '\n') csIndex2++;
         
         // End of the line, moved back to the last whitespace if more text follows
         int idx2 = csIndex2;
         
         // Only when more text follows is the end moved back to the last whitespace, so the final
         // line is never shortened.
         if (csIndex2 < len) {
            for (idx2 = csIndex2 - 1; (idx2 > csIndex1) 
               && !Character.isWhitespace(cs[idx2]); 
               idx2--)
               ;

         }
         
         // When a whitespace was found, the line ends before it and the whitespace itself is
         // skipped; a word longer than the line has none and is cut at the width limit instead.
         if (idx2 > csIndex1) {
            label.setText(new String(cs, csIndex1, idx2-csIndex1));
            csIndex2 = idx2 + 1;
         }
         else
            label.setText(new String(cs, csIndex1, csIndex2-csIndex1));
            
         // Labels beyond the previously shown count are not yet children of the panel and must be
         // added; for text "a\nb" after showing one line, the second label is added here.
         if(labelIndex > lineCount) {
            add(label);
         }
      }
      // Surplus labels from a longer previous text are removed from the panel but stay in
      // labelList for reuse.
      for(int i = labelIndex; i < lineCount; i++) {
         remove((LineLabel)labelList.get(i));
      }
      // Empty text leaves labelIndex at zero, so every shown label is removed.
      lineCount = labelIndex;
   }

   private static final Border cellBorder =
         BorderFactory.createEmptyBorder(4,4,4,4);

   /**
    * Gets the table cell renderer for the label with the specified
    * parameters.
    *
    * @param   table   the table whose cell is rendered
    * @param   value   the value to assign to this object
    * @param   isSelected
    * @param   hasFocus
    * @param   row    the row in which the label is drawn
    * @param   column    the column in which the label is drawn
    * @see  javax.swing.table.TableCellRenderer#getTableCellRendererComponent()
    */
   public Component getTableCellRendererComponent(
         JTable table, Object value, boolean isSelected, 
         boolean hasFocus, int row, int column) {
      // The label wraps to the column width less the panel's own insets, so text never runs under
      // the cell border. The width left from the cell rendered last is dropped first, or it would
      // win over a narrower column.
      setSize(0, getHeight());
      setPreferredLineWidth( table.getColumnModel().getColumn( column ).getWidth()
         - getInsets().left - getInsets().right );
      setText(value != null ? value.toString() : null);
      update();

      setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
      // the line labels draw the text, so they take the colour too
      for(int i = 0; i < getComponentCount(); i++) {
         getComponent(i).setForeground(getForeground());
      }
      setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
      setBorder(cellBorder);

      // Row height follows the wrapped text with a ten-pixel minimum; it is set only when it
      // differs, because setting it triggers a table relayout.
      int height = Math.max(10, getPreferredSize().height);
      if(table.getRowHeight(row) != height) {
         table.setRowHeight(row, height);
      }
      return this;
   }

   /**
    * Listener used to ensure that the component fills the width of the
    * component container.
    */
   private static class WidthListener extends ComponentAdapter
   {
      private final MultilineLabel owner;
      private WidthListener(MultilineLabel owner) {
         this.owner = owner;
      }
      public void componentResized(ComponentEvent e) {
         // Recomputing the width before update lets the text rewrap to the new component width.
         owner.calculateLineWidth();
         owner.update();
         owner.revalidate();
         owner.repaint();
      }
   }

   /**
    * A simple label class used to create multiline labels.
    */
   private static class LineLabel extends JLabel
   {
      private final MultilineLabel owner;
      private LineLabel(MultilineLabel owner) {
         this.owner = owner;
      }
      /**
       * Ignored so that look-and-feel font updates do not override the font chosen by the owner;
       * setLabelFont is the only way to change it.
       */
      public void setFont(Font f) {}
      public void setLabelFont(Font f) {
         super.setFont(f);
      }
   }
}
