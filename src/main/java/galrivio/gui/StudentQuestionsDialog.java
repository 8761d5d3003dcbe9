/*
 * Shows student questions in a table through a sorter, so every view row must be mapped to its
 * model row with modelIndex before the model is asked about it. The question column gets a
 * wrapping renderer that sets own questions in bold face. On the client, a button row lets the
 * user ask a question through AskQuestionDialog and rate the selected one through the model. The
 * rate button is enabled only for a selected row that the model says can be rated, and is updated
 * on each selection change and after each rating.
 */
package galrivio.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import galrivio.gui.client.AskQuestionDialog;
import galrivio.gui.client.NoConnectionDialog;
import galrivio.model.ClientStudentQuestionTableModel;
import galrivio.model.StudentQuestionRating;
import galrivio.model.StudentQuestionTableModel;
import galrivio.resources.GlobalProperties;
import galrivio.util.MultilineLabel;
import galrivio.util.TableSorter;

/**
 * Lists the student questions of server or client. On the client it also asks questions and rates
 * the questions of others.
 */
public class StudentQuestionsDialog extends JDialog {

	/**
	 * Set through setTableModel; on the client it must be a ClientStudentQuestionTableModel, since
	 * the ask and rate actions cast it.
	 */
	protected StudentQuestionTableModel tableModel;
	/**
	 * Sits between table and model, so table rows are in sorted order and not in model order.
	 */
	protected TableSorter tableSorter = new TableSorter(true);
	protected JTable questionTable = new JTable(tableSorter);
	protected JLabel legendLabel = new JLabel("Rating: average from " + StudentQuestionRating.MIN_RATING
			+ " (unimportant) to " + StudentQuestionRating.MAX_RATING + " (important)");

	private JComboBox ratingBox = new JComboBox();
	private JButton rateButton = new JButton("Rate");

	/** Wraps the question texts; own questions are set in bold face. */
	private MultilineLabel questionRenderer = new MultilineLabel(30) {
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			Font font = table.getFont();
			// The table passes a view row, which is mapped to the model row before the model is
			// asked whether the question is its own.
			setFont(tableModel.isOwnQuestion(tableSorter.modelIndex(row)) ? font.deriveFont(Font.BOLD) : font);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	};

	/**
	 * appType decides whether the ask and rate controls are added; only APP_CLIENT gets them.
	 */
	public StudentQuestionsDialog(Frame parent, int appType, StudentQuestionTableModel model) {
		super(parent, "Student Questions", false);
		tableSorter.setTableHeader(questionTable.getTableHeader());
		questionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		questionTable.setPreferredScrollableViewportSize(new Dimension(640, 260));
		setTableModel(model);

		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
		bottomPanel.add(legendLabel, BorderLayout.NORTH);
		if (appType == GlobalProperties.APP_CLIENT) {
			bottomPanel.add(createClientButtons(), BorderLayout.SOUTH);
		}
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(questionTable), BorderLayout.CENTER);
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Can be called again to swap the model; renderer and width are set again each time.
	 */
	public void setTableModel(StudentQuestionTableModel model) {
		tableModel = model;
		tableSorter.setTableModel(model);
		// The table made its columns anew, without the renderer.
		questionTable.getColumnModel().getColumn(StudentQuestionTableModel.COL_QUESTION)
				.setCellRenderer(questionRenderer);
		questionTable.getColumnModel().getColumn(StudentQuestionTableModel.COL_QUESTION)
				.setPreferredWidth(440);
	}

	private JPanel createClientButtons() {
		JButton askButton = new JButton("Ask Question...");
		askButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new AskQuestionDialog(StudentQuestionsDialog.this,
						(ClientStudentQuestionTableModel) tableModel).show();
			}
		});
		// One item per allowed rating from MIN_RATING to MAX_RATING inclusive, so 1 to 5 gives
		// five items.
		for (int i = StudentQuestionRating.MIN_RATING; i <= StudentQuestionRating.MAX_RATING; i++) {
			ratingBox.addItem(new Integer(i));
		}
		rateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A negative row stands for no selection.
				int row = tableSorter.modelIndex(questionTable.getSelectedRow());
				// Checked here as well, not only through the enabled state of the button.
				if (row < 0 || !tableModel.canBeRated(row)) {
					return;
				}
				int rating = ((Integer) ratingBox.getSelectedItem()).intValue();
				// False means no server connection; the model then has not recorded the rating, so
				// the question stays rateable.
				if (!((ClientStudentQuestionTableModel) tableModel).rateQuestion(row, rating)) {
					NoConnectionDialog.show(rateButton);
				}
				// After a successful rating the model holds the question id, so this disables the
				// button for that row.
				updateRateButton();
			}
		});
		questionTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateRateButton();
			}
		});
		// Gives the button its first state before any selection event comes.
		updateRateButton();

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 6));
		panel.add(askButton);
		panel.add(new JLabel("   Rate the selected question:"));
		panel.add(ratingBox);
		panel.add(rateButton);
		return panel;
	}

	/**
	 * On the client a row can be rated when its question is neither this client's own nor already
	 * rated by it.
	 */
	private void updateRateButton() {
		int row = tableSorter.modelIndex(questionTable.getSelectedRow());
		rateButton.setEnabled(row >= 0 && tableModel.canBeRated(row));
	}
}
