/*
 * Builds one fixed layout at construction: question text, then slider, then an empty filler. Each
 * display only refills the text and resets the slider's range and value from the question.
 * storeAnswer copies the slider's current value into a LickertAnswer, so it holds the starting
 * midpoint unless the student moved the knob.
 */
package galrivio.qtypes.lickert;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JSlider;

import galrivio.qtypes.Answer;
import galrivio.qtypes.AnswerPanel;
import galrivio.qtypes.Question;
import galrivio.util.CommentTextComponent;

/**
 * Shows the question text and a slider over the question's scale.
 */
public class LickertAnswerPanel extends JPanel
    implements AnswerPanel
{
    private CommentTextComponent questionArea = new CommentTextComponent();
    private JSlider slider = new JSlider();

    public LickertAnswerPanel()
    {
	setLayout( new GridBagLayout() );
	// Ticks, labels and snapping are set before any range is known; display supplies the range
	// later.
	LickertUtils.initSlider( slider );
	add( questionArea,
	     new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(14, 12, 8, 12), 0, 0));
	add( slider,
	     new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 30, 0, 12), 0, 0));
	// The filler takes all vertical weight, keeping the text and slider at the top.
	add( new JPanel(),
	     new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0
				    ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(12, 0, 0, 0), 0, 0));
    }

    /** The slider starts in the middle of the scale; a scale has no solution to show. */
    public void display( Question question, boolean showSolution )
    {
	LickertQuestion q = (LickertQuestion) question;
	questionArea.setText( q.getQuestionText() );
	slider.setMinimum( q.getFromValue() );
	slider.setMaximum( q.getToValue() );
	// Integer division rounds the midpoint down for positive bounds: on the default scale 1 to 6,
	// (1 + 6) / 2 puts the knob at 3.
	slider.setValue( (q.getFromValue() + q.getToValue()) / 2 );
	validate();
    }

    public void storeAnswer( Answer answer )
    {
	((LickertAnswer) answer).setValue( slider.getValue() );
    }
}
