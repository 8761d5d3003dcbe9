/*
 * Builds one radio button per entry of TrueFalseQuestion.answers once, all in a single group, and
 * on each display only refreshes the question text and the selection. The selection is cleared
 * first, then set from the question's correct mask when showSolution is given and a mask exists.
 * storeAnswer turns the selection into the chosen index, or -1 when nothing is selected, which
 * TrueFalseResult counts.
 */
package galrivio.qtypes.truefalse;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import galrivio.qtypes.Answer;
import galrivio.qtypes.AnswerPanel;
import galrivio.qtypes.Question;
import galrivio.util.CommentTextComponent;

/**
 * Shows the question text and a choice of the two answers.
 */
public class TrueFalseAnswerPanel extends JPanel implements AnswerPanel {

	private CommentTextComponent questionArea = new CommentTextComponent();
	/**
	 * Sized by NOFANSWERS but labelled from answers[i], so answers needs at least NOFANSWERS
	 * texts.
	 */
	private JRadioButton[] answerButtons = new JRadioButton[TrueFalseQuestion.NOFANSWERS];
	private ButtonGroup answerGroup = new ButtonGroup();

	public TrueFalseAnswerPanel() {
		setLayout(new GridBagLayout());
		add(questionArea,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(14, 12, 8, 12), 0, 0));
		for (int i = 0; i < answerButtons.length; i++) {
			answerButtons[i] = new JRadioButton(TrueFalseQuestion.answers[i]);
			answerGroup.add(answerButtons[i]);
			add(answerButtons[i],
					new GridBagConstraints(0, i + 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(4, 30, 0, 12), 0, 0));
		}
		add(new JPanel(),
				new GridBagConstraints(0, answerButtons.length + 1, 1, 1, 0.0, 1.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(12, 0, 0, 0), 0, 0));
	}

	public void display(Question question, boolean showSolution) {
		TrueFalseQuestion tfQuestion = (TrueFalseQuestion) question;
		questionArea.setText(tfQuestion.getQuestionText());
		// Clearing first keeps a previous question's choice from carrying over.
		answerGroup.clearSelection();
		// The copy sent to the clients has no mask.
		boolean[] correctMask = tfQuestion.getCorrectMask();
		if (showSolution && correctMask != null) {
			for (int i = 0; i < answerButtons.length; i++) {
				// In one group, a mask marking both answers leaves only the last of them selected.
				answerButtons[i].setSelected(correctMask[i]);
			}
		}
		validate();
	}

	public void storeAnswer(Answer answer) {
		// Stays -1 when no button is selected; the group allows at most one, so the loop finds
		// zero or one.
		int chosen = -1;
		for (int i = 0; i < answerButtons.length; i++) {
			if (answerButtons[i].isSelected()) {
				chosen = i;
			}
		}
		((TrueFalseAnswer) answer).setChosenIndex(chosen);
	}
}
