/*
 * Lets a user edit a Likert-style question: a multi-line question text, an integer from/to range
 * and a slider that previews that range. display copies a LickertQuestion into the widgets, and
 * focus listeners copy edits back into that same question object as soon as a widget loses focus.
 * The range listener keeps from no greater than to and moves the preview slider bounds together
 * with the question's. display must be called before any widget loses focus, because every
 * listener reads displayQuestion.
 */
package galrivio.qtypes.lickert;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionEditPanel;
import galrivio.util.BaseTextArea;

/**
 * Lickert Question editor.
 * <p>
 * This editor keeps track of its changes to the the currently
 * displayed {@link LickertQuestion} and immediately notifies the question
 * about changes.
 */
public class LickertEditPanel extends JPanel
    implements QuestionEditPanel
{
    JTextArea questionTextArea = new BaseTextArea();
    /**
     * The "#" pattern shows whole numbers without a fraction part; the range listener reads the
     * value back as a Number and takes its intValue.
     */
    JFormattedTextField fromField = new JFormattedTextField( new DecimalFormat("#") );
    JFormattedTextField toField = new JFormattedTextField( new DecimalFormat("#") );
    JSlider previewSlider = new JSlider();

    /**
     * The question being edited; set only by display and written to directly by the listeners.
     */
    LickertQuestion displayQuestion;

    public LickertEditPanel()
    {
        // Exceptions from building the widgets are printed and swallowed, so the constructor
        // itself never throws.
        try 
	    {
		initComponents();
		initChangeListeners();
	    }
        catch(Exception e) 
	    {
		e.printStackTrace();
	    }
    }

    /**
     * Register listeners to widgets that update
     * the underlying data.
     */
    private void initChangeListeners()
    {
	questionTextArea.addFocusListener
	    ( new FocusAdapter()
		{
		    public void focusLost(FocusEvent e)
		    {
			String s;
			// Writes only when the text actually differs from the stored question text.
			if ( !(s=questionTextArea.getText()).equals
			     (displayQuestion.getQuestionText()) )
			    displayQuestion.setQuestionText(s);
		    }
		}
	      );

	// One adapter serves both fields, so leaving either field commits and rechecks the pair
	// together.
	FocusAdapter faRangeChange = new FocusAdapter() 
		{
		    public void focusLost( FocusEvent e )
		    { 
			int from;
			int to;

			// A ParseException on invalid text is ignored; the field then keeps its last valid
			// value, which is what gets read below.
			try {
			    fromField.commitEdit();
			    toField.commitEdit();
			}
			catch( ParseException ex ) {}
			
			from = ((Number)fromField.getValue()).intValue();
			to   = ((Number)toField.getValue()).intValue();

			// Reversed bounds are swapped in both the local values and the fields, e.g. from 7 and
			// to 3 become from 3 and to 7.
			if ( from > to ) 
			    {
				int swap = to;
				to = from;
				from = swap;
				fromField.setValue( new Integer(from) );
				toField.setValue( new Integer(to) );
			    }

			// The question and slider are touched only when a bound really changed, and the slider
			// always receives the same bounds as the question.
			if ( from!=displayQuestion.getFromValue() ||
			     to != displayQuestion.getToValue() ) 
			    {
				displayQuestion.setFromValue( from );
				displayQuestion.setToValue( to );

				previewSlider.setMinimum( from );
				previewSlider.setMaximum( to );
			    }
		    }
		};
	fromField.addFocusListener( faRangeChange );
	toField.addFocusListener( faRangeChange );
    }

    public void display( Question q )
    {
	// The cast fails with ClassCastException for any other Question type.
	displayQuestion = (LickertQuestion) q;

	questionTextArea.setText( displayQuestion.getQuestionText() );
	fromField.setValue( new Integer(displayQuestion.getFromValue()));
	previewSlider.setMinimum( displayQuestion.getFromValue() );
	toField.setValue( new Integer(displayQuestion.getToValue()));
	previewSlider.setMaximum( displayQuestion.getToValue() );
    }

    void initComponents() 
	throws Exception
    {
	this.setLayout(new GridBagLayout());

	JScrollPane questionScrollPane = new JScrollPane(questionTextArea);
	questionScrollPane.setHorizontalScrollBarPolicy(
		ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
	questionScrollPane.setVerticalScrollBarPolicy(
		ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	questionTextArea.setText("");
	questionTextArea.setColumns(30);
	questionTextArea.setRows(5);
	questionTextArea.setTabSize(8);

	// Starting range 1 to 6, shown until display loads a question.
	fromField.setValue(new Integer(1));
	fromField.setColumns(2);
	fromField.setHorizontalAlignment
	    ( SwingConstants.RIGHT );

	toField.setValue(new Integer(6));
	toField.setColumns(2);

	JPanel fromToPanel = new JPanel();
	fromToPanel.setLayout( new FlowLayout( FlowLayout.LEFT) );
	fromToPanel.add( fromField, null);
	fromToPanel.add( new JLabel("-"), null );
	fromToPanel.add( toField, null);

	LickertUtils.initSlider( previewSlider );
	JPanel previewPanel = new JPanel
	    ( new FlowLayout(FlowLayout.LEFT) );
	previewPanel.add( previewSlider );

	// Grid rows: 0 question label, 1 text area spanning two columns and taking all extra space
	// through its 1.0 weights, 2 range, 3 preview.
	add(new JLabel("Question:"),
	    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
	add(questionScrollPane,
	    new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
				   ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	add( new JLabel("Range:"),
	     new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0 
				    ,GridBagConstraints.EAST, GridBagConstraints.NONE
				    , new Insets(5, 5, 0, 5), 0, 0 ));
	add(fromToPanel,
	    new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
	add(new JLabel("Preview:"),
	    new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
				   ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	add( previewPanel,
	     new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
				    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));

    }

}
