/*
 * Edits a multiple-choice question: question text, a one-or-many answer mode, and five rows that
 * each pair a correct-answer checkbox with an answer text field. display loads an MCQQuestion into
 * the widgets; text edits are written back when a field loses focus, while every checkbox click or
 * mode switch rewrites the question's whole correct mask from the five boxes. In one-answer mode
 * the boxes join a ButtonGroup so at most one stays ticked, and in many-answer mode they leave it.
 * display must run before any listener fires, since each reads displayQuestion.
 */
package galrivio.qtypes.mcq;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionEditPanel;
import galrivio.util.BaseTextArea;
import galrivio.util.BaseTextField;

/**
 * 
 * Editor Panel for {@link MCQQuestion}.
 * @todo can't handle large numbers of answers.
 */
public class MCQEditPanel
    extends JPanel
    implements QuestionEditPanel
{
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel questionLabel = new JLabel();
    JTextArea questionTextArea = new BaseTextArea(); 
    JLabel possAnsLabel = new JLabel();
    JPanel kindPanel = new JPanel();
    JRadioButton manyButton = new JRadioButton();
    JRadioButton oneButton = new JRadioButton();
    /**
     * Makes the one and many radio buttons mutually exclusive.
     */
    ButtonGroup kindButtonGroup = new ButtonGroup();
    JLabel answersLabel = new JLabel();
    /**
     * Parallel to answerFields: box i marks answer i as correct. The count of five fixes how many
     * answers the panel can edit.
     */
    JCheckBox[] answerBoxes = {
        new JCheckBox(), new JCheckBox(), new JCheckBox(), 
        new JCheckBox(), new JCheckBox()
    };

    /**
     * Holds the answer boxes only while the question is in one-answer mode.
     */
    ButtonGroup answerBoxGroup = new ButtonGroup();

    static public class AnswerTextField 
	extends BaseTextField
    {
	/**
	 * The answer slot this field edits, read by the focus handler to call getAnswer and setAnswer.
	 */
	public int index;

	public AnswerTextField( int _index )
	{
	    index = _index;
	    setColumns( 25 );
	}
    }

    AnswerTextField[] answerFields = {
        new AnswerTextField(0), new AnswerTextField(1), new AnswerTextField(2),
        new AnswerTextField(3), new AnswerTextField(4)
    };
    JScrollPane questionScrollPane = new JScrollPane();
    
    MCQQuestion displayQuestion;

    public MCQEditPanel()
    {
        // Setup exceptions are printed and swallowed, so the constructor itself never throws.
        try 
        {
            initComponents();
            initButtonHandlers();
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
			    // Writes only when the text differs from the stored question text.
			    if ( !(s=questionTextArea.getText()).equals
				 (displayQuestion.getQuestionText()) )
				displayQuestion.setQuestionText(s);
			}
		    }
		  );
	    for ( int i = 0; i < answerFields.length; i++ )
		{
		    answerFields[i].addFocusListener
			( new FocusAdapter()
			    {
				public void focusLost(FocusEvent e)
				{
				    // The handler finds its answer through the event source's index rather than
				    // the loop variable.
				    AnswerTextField ta = (AnswerTextField)e.getSource();
				    String s;
				    if ( !(s=ta.getText()).equals
					     (displayQuestion.getAnswer(ta.index)) )
					displayQuestion.setAnswer(ta.index,s);
				}
			    }
			  );
		}
	    // A single listener for all boxes, since any click needs the full mask rebuilt.
	    ActionListener alCorrectMask = new ActionListener() 
		{
		    public void actionPerformed( ActionEvent e )
		    {
			storeCorrectMask();
		    }
		};
	    for ( int i = 0;i < answerBoxes.length;i++ )
		answerBoxes[i].addActionListener( alCorrectMask );
	}

	private void storeCorrectMask()
	{
	    // The question's array is reused only when it has exactly one slot per box; otherwise a
	    // new one is made. Either way every slot is overwritten from the boxes before it is
	    // stored.
	    boolean[] msk = displayQuestion.getCorrectMask();
	    if ( msk == null || msk.length != answerBoxes.length )
		msk = new boolean[answerBoxes.length];
	    
	    for ( int j = 0;j < msk.length;j++ )
		msk[j] = answerBoxes[j].isSelected();
	    
	    displayQuestion.setCorrectMask( msk );
	}
    
    private void initButtonHandlers()
    {
	manyButton.addActionListener(new java.awt.event.ActionListener() {

		    public void actionPerformed(ActionEvent e) {
			// Ungrouping comes first so the saved mask reflects boxes that can now be ticked
			// independently.
			ungroupAnswerCheckboxes();
			displayQuestion.setHasSingleAnswer(false);
			storeCorrectMask();
		    }

		});
	oneButton.addActionListener(new java.awt.event.ActionListener() {

		    public void actionPerformed(ActionEvent e) {
			// Grouping may untick boxes, so the mask is stored after it; with boxes 1 and 3
			// ticked, switching to one keeps only box 1 and stores {false, true, false, false,
			// false}.
			groupAnswerCheckboxes();
			displayQuestion.setHasSingleAnswer(true);
			storeCorrectMask();
		    }

		});
    }

    private final void ungroupAnswerCheckboxes()
    {
	for ( int i = 0;i < answerBoxes.length;i++ )
	    answerBoxGroup.remove( answerBoxes[i] );
    }
    
    /** Groups the answer boxes, keeping only the first selected one selected. */
    private final void groupAnswerCheckboxes()
    {
	boolean oneHasBeenSelected = false;
	for ( int i = 0;i < answerBoxes.length;i++ )
	    {
		// Every box after the first ticked one is cleared before it joins the group.
		if ( oneHasBeenSelected )
		    answerBoxes[i].setSelected(false);
		else 
		    {
			if ( answerBoxes[i].isSelected() )
			    oneHasBeenSelected = true;
		    }
		answerBoxGroup.add( answerBoxes[i] );
	    }
    }

    void initComponents() throws Exception {
        questionLabel.setRequestFocusEnabled(true);
        questionLabel.setText("Question:");
        this.setLayout(gridBagLayout1);
        questionTextArea.setForeground(Color.black);
        questionTextArea.setDebugGraphicsOptions(0);
        questionTextArea.setDoubleBuffered(false);
        questionTextArea.setText("");
        questionTextArea.setColumns(30);
        questionTextArea.setRows(5);
        questionTextArea.setTabSize(8);
        possAnsLabel.setRequestFocusEnabled(true);
        possAnsLabel.setText("Possible answers:");
        manyButton.setText("many");
        oneButton.setText("one");
        kindButtonGroup.add(oneButton);
        kindButtonGroup.add(manyButton);
        answersLabel.setText("Answers:");
        questionScrollPane.setHorizontalScrollBarPolicy
	    (ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        questionScrollPane.setVerticalScrollBarPolicy
	    (ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        questionScrollPane.setAlignmentY(CENTER_ALIGNMENT);
        this.add(questionLabel,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                       ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        this.add(possAnsLabel,
                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                       ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        this.add(kindPanel,
                new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
                                       ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        kindPanel.add(oneButton, null);
        kindPanel.add(manyButton, null);
        this.add(answersLabel,
                new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                                       ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	// Answer row i sits at grid row 3 + i, checkbox in column 1 and text field in column 2, so the
	// five rows fill grid rows 3 to 7.
	for ( int i = 0;i < answerBoxes.length;i++ )
	    {
		this.add(answerBoxes[i],
			 new GridBagConstraints(1, 3+i, 1, 1, 0.0, 0.0
						,GridBagConstraints.EAST, GridBagConstraints.NONE
						,  new Insets(0, 5, 0, 0), 0, 0));
		this.add(answerFields[i],
			 new GridBagConstraints(2, 3+i, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
	    }
        // Spans all three columns, and its 1.0 weights give it all extra space.
        this.add(questionScrollPane,
                new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0
                                       ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        questionScrollPane.getViewport().add(questionTextArea, null);
    }
    
    /** The question shown in the given panel, for its focus adapters. */
    static MCQQuestion getQuestion( MCQEditPanel panel )
    {
	// Null until display has been called on that panel.
	return panel.displayQuestion;
    }

    public void display( Question q )
    {
	displayQuestion = (MCQQuestion) q;

	questionTextArea.setText( displayQuestion.getQuestionText() );
	// The mode is applied before the mask so the group is in place when boxes are ticked; in
	// one-answer mode the group leaves only the last true entry ticked.
	if ( displayQuestion.hasSingleAnswer() )
	    {
		oneButton.setSelected(true);
		groupAnswerCheckboxes();
	    }
	else
	    {
		manyButton.setSelected(true);
		ungroupAnswerCheckboxes();
	    }
	
	boolean[] msk = displayQuestion.getCorrectMask();

	// A group ignores deselecting its ticked box, so the group's selection is cleared first.
	answerBoxGroup.clearSelection();
	for ( int i = 0;i < answerFields.length;i++)
	    {
		answerFields[i].setText( displayQuestion.getAnswer(i) );
		// A null or short mask leaves the remaining boxes unticked, e.g. a mask of length 3 clears
		// boxes 3 and 4.
		if ( msk!=null && i < msk.length )
		    answerBoxes[i].setSelected( msk[i] );
		else
		    answerBoxes[i].setSelected( false );
	    }
    }
}
