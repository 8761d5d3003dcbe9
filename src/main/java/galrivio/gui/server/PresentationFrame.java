package galrivio.gui.server;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import galrivio.model.SentQuestionsTableModel;
import galrivio.qtypes.AnswerPanel;
import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionType;
import galrivio.qtypes.Result;
import galrivio.qtypes.ResultPanel;
import galrivio.qtypes.SentQuestion;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartPanel;

/**
 * Full-screen frame that shows one sent question next to its result, chosen from a combo box and
 * zoomable by font scaling.
 */
public class PresentationFrame extends JFrame {

	private JComboBox questionComboBox = new JComboBox();
	private JButton zoomInButton = new JButton();
	private JButton zoomOutButton = new JButton();
	private JPanel centerPane = new JPanel();
	private JPanel leftPane = new JPanel();
	private JPanel rightPane = new JPanel();
	private ResultPanel activeResultPanel;
	private AnswerPanel activeAnswerPanel;
	private SentQuestionsTableModel sentQuestionsModel;
	private QuestionTableModelListener questionsModelListener =
		new QuestionTableModelListener();
	private static final GridBagConstraints DEFAULT_CONSTRAINTS =
		new GridBagConstraints(
			0,
			0,
			1,
			1,
			1.0,
			1.0,
			GridBagConstraints.CENTER,
			GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0),
			0,
			0);
	/**
	 * Each zoom step multiplies the scale by 1.2 or divides it by 1.2. Three steps in from 1.0
	 * give about 1.728.
	 */
	private static final float ZOOM_IN_FACTOR = 1.2f;
	private static final float ZOOM_OUT_FACTOR = (1 / ZOOM_IN_FACTOR);
	private static final float MIN_ZOOM = 1.0f;
	private static final float MAX_ZOOM = 3.0f;
	// When displaying a question/result pair, fonts that are to be scaled are
	// cached in this map, so that they can be retrieved later for subsequent
	// zoom operations.
	private static final Map fontCacheMap = Collections.synchronizedMap(new HashMap());

	/** Font scaling factor, used to decide how much should 
	 * the font be enlarged or shrinked when zooming in/out.
	 */
	private float scaleFactor;
	private static final Logger guiLog = Logger.getLogger("galrivio.gui");

	/**
	 * Create a Presentation Frame for the set of questions in the specified
	 * Sent Questions table model.
	 * @param model The instance of SentQuestionsTableModel that contains
	 *    and arranges the 'sent questions' displayed in the Question table.
	 */
	public PresentationFrame(SentQuestionsTableModel model) {
		// Builds the UI first so the combo box exists before setSentQuestionsModel fills it.
		this();
		setSentQuestionsModel(model);
	}

	public PresentationFrame() {
		// Initialize UI
		initComponents();
		setBounds(
			GraphicsEnvironment
				.getLocalGraphicsEnvironment()
				.getMaximumWindowBounds());
	
		// Initial zoom level
		setScaleFactor(ZOOM_IN_FACTOR * ZOOM_IN_FACTOR * ZOOM_IN_FACTOR);
	}

	/**
	 *
	 * Set the model that contains type and result panels to be displayed
	 * in the associated combo box.
	 * @param sentQuestionsModel
	 */
	public void setSentQuestionsModel(SentQuestionsTableModel sentQuestionsModel) {
		// Detaches from the previous model so its changes no longer refill this combo box. The new
		// model must not be null.
		if (this.sentQuestionsModel != null)
			this.sentQuestionsModel.removeTableModelListener(questionsModelListener);

		this.sentQuestionsModel = sentQuestionsModel;
		fillQuestionComboBox(); // initialize combo box with the new questions from model
		this.sentQuestionsModel.addTableModelListener(questionsModelListener);
	}

	public void displayQuestionAt(int questionIndex) {
		if (questionIndex >= questionComboBox.getItemCount()) {
			guiLog.error(
				"PresentationFrame: cannot display question at index "
					+ questionIndex);
			return;
		}
		// The combo box's action listener does the actual display, so selecting the index is
		// enough.
		questionComboBox.setSelectedIndex(questionIndex);
		// The action listener on the combo box will cause the new question and result
		// items to be displayed.
	}

	/**
	 * Display a question and result pair in the layout of this presentation
	 * frame. This method assumes that the question and result are of the same
	 * type, which is particularly relevant since the specified result may be
	 * the merged result, which is of the same type as the questions contributing
	 * to the merged result.
	 * @param question The question to be displayed.
	 * @param result The result that is to be displayed.
	 */
	private void display(Question question, Result result) {
		QuestionType questionType = question.getType();
		AnswerPanel aPanel;
		ResultPanel rPanel;
		try {
			// Create fresh instances of the answer and result panel classes
			// of the question type.
			aPanel = questionType.getAnswerPanel().getClass().newInstance();
			rPanel = questionType.getResultPanel().getClass().newInstance();
		}
		catch (Exception ex) {
			guiLog.error("Cannot display a question/result pair.", ex);
			return;
		}
		aPanel.display(question, true /*presMode*/);
		rPanel.display(result);

		// Detach the old result panel from its result
		if (activeResultPanel != null)
			activeResultPanel.deregisterFromResult();

		activeResultPanel = rPanel;
		activeAnswerPanel = aPanel;
		leftPane.removeAll();
		rightPane.removeAll();
		leftPane.add((JComponent) aPanel, DEFAULT_CONSTRAINTS);
		rightPane.add((JComponent) rPanel, DEFAULT_CONSTRAINTS);
		rightPane.validate();
		leftPane.validate();

		// Make sure the font sizes used in the answer and result panel are
		// scaled in accordance to the current zoom level.
		recursiveFontScale((JComponent) activeAnswerPanel, getScaleFactor());
		recursiveFontScale((JComponent) activeResultPanel, getScaleFactor());
		
		// Attempt to scale any ChartPanel found on the centerPane
		recursiveChartPanelUpdate(centerPane, getScaleFactor());
	}

	/**
	 * Fills up QuestionComboBox with the set of Questions from the sentQuestionsModel
	 */
	private void fillQuestionComboBox() {
		// Removing the items fires action events with index -1, which QuestionComboListener
		// ignores.
		questionComboBox.removeAllItems();
		for (int i = 0; i < sentQuestionsModel.getRowCount(); i++) {
			ComboBoxEntry comboEntry =
				new ComboBoxEntry(sentQuestionsModel.getQuestionAt(i));
			questionComboBox.addItem(comboEntry);
		}
	}

	/**
	 * Scales the fonts of all the components in a given component hierarchy
	 * by the specified scale factor. Scaled fonts are cached in fontCacheMap:
	 * if a scaled font already exists in the cache it is re-used, otherwise it
	 * is derived from the component's font and added to the cache.
	 * Must only be called from the event dispatching thread.
	 */
	private synchronized void recursiveFontScale(Component currComp, float scaleFactor) {
		// Swing components may only be changed on the event dispatch thread, so calls from other
		// threads fail at once.
		if (!SwingUtilities.isEventDispatchThread()) {
			throw new IllegalStateException(
				"This method must only be called from the event dispatching thread.");
		}
		if (currComp == null)
			return;
		// Get children components from current component. The procedure
		// for getting the children components depends on the type of component.
		Component children[] = null;
		// The JMenu test must come first, because JMenu is also a Container and its menu items are
		// not among its getComponents().
		if (currComp instanceof JMenu)
			// The JComponent used to store children components in a JMenu
			// is not a regular AWT Container, so we need to use a
			// getMenuComponents() method, in order to handle JMenus.
			children = ((JMenu) currComp).getMenuComponents();
		else if (currComp instanceof Container) {
			// JMenus are also instances of a Container, so we put this condition
			// after the former condition
			children = ((Container) currComp).getComponents();
		}

		// Recursively scale the fonts of the child components
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				recursiveFontScale(children[i], scaleFactor);
			}
		}

		// Scale the font used by current component
		Font currFont = currComp.getFont();
		if (currFont != null) {
			// Components without a font are skipped.
			float currFontSize = currFont.getSize2D();
			// Compute new font size using the specified scaling factor
			float newFontSize = currFontSize * scaleFactor;
			// retrieve scaled font from cache map if it was already scaled.
			// fontName-fontSize-fontStyle are used in the name of the scaled font
			// so that it contains all relevant information from font derivation formula.
			String derivedFontKey =
				currFont.getFontName()
					+ "-"
					+ Math.round(newFontSize)
					+ "-"
					+ currFont.getStyle();

			Font derivedFont = (Font) fontCacheMap.get(derivedFontKey);
			if (derivedFont == null) {
				// The derived font is not cached yet, so it is
				// created and added to the cache.
				derivedFont = currFont.deriveFont(newFontSize);
				fontCacheMap.put(derivedFontKey, derivedFont);
				guiLog.debug(
					"PresentationFrame: caching font "
						+ derivedFontKey
						+ ": "
						+ derivedFont.toString()
						+ " - "
						+ newFontSize
						+ "pt");
			}
			// Assign rescaled font to current component
			currComp.setFont(derivedFont);
		}
	}

	/** Sets the maximum and minimum draw width/height of a ChartPanel to the
	 * ChartPanel panel size divided by the zoom, whenever a JFreeChart panel
	 * is found on the tree (under the given component) during traversal.
	 *  
	 * @param currComp The component under which the search for chart panels
	 *		will take place.
	 * @param zoom The relative zoom level to be applied on the chart panel. 
	 * 		A zoom level of 1.0 will ensure that the draw size of the
	 * 		 chart panel is the same as the panel dimensions. A zoom of 2.0 will 
	 * 		ensure that the chart is drawn at half the panel dimensions.
	 */
	private void recursiveChartPanelUpdate(Component currComp, float zoom) {

		if (!SwingUtilities.isEventDispatchThread()) {
			throw new IllegalStateException(
					"This method must only be called from the event dispatching thread.");
		}
		if (currComp == null)
			return;

		// If we found a charting panel, rescale it and exit recursion		
		if (currComp instanceof ChartPanel) {
				ChartPanel chartPanel = (ChartPanel) currComp;
				
				// Dividing the draw size by the zoom makes JFreeChart draw smaller and stretch the
				// result, which enlarges the chart text. At zoom 2.0, a 600x400 panel is drawn at
				// 300x200. The integer division truncates.
				Dimension currentPanelSize = chartPanel.getSize();
				currentPanelSize.height /= zoom;
				currentPanelSize.width /= zoom;
				chartPanel.setMaximumDrawHeight(currentPanelSize.height);
				chartPanel.setMaximumDrawWidth(currentPanelSize.width);
				
				chartPanel.setMinimumDrawHeight(currentPanelSize.height);
				chartPanel.setMinimumDrawWidth(currentPanelSize.width);
				// A ChartPanel's children are not searched.
				return;
		}
		
		Component children[] = null;			
		
		if (currComp instanceof Container) {
			children = ((Container) currComp).getComponents();
		}

		// Recursively search the child components for chart panels
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				recursiveChartPanelUpdate(children[i], zoom);
			}
		}
	}
	
	// Inner class definitions here

	private class ComboBoxEntry {
		public String name;
		public Question question;
		public Result result;

		public ComboBoxEntry(SentQuestion sentQuestion) {
			question = sentQuestion.getQuestion();
			result = sentQuestion.getResult();
			name =
				question.getName()
					+ " ("
					+ question.getType().getDisplayName()
					+ ")";
		}

		public String toString() {
			return name;
		}
	}

	/**
	 * This listener listens for changes in the model of
	 * SentQuestionsTable, which contains both questions and
	 * their results. Any changes to the set of questions are
	 * then forwarded to this class' questionComboBox.
	 */
	private class QuestionTableModelListener implements TableModelListener {
		public void tableChanged(TableModelEvent e) {
			// Only whole-row or whole-structure events, where the column is ALL_COLUMNS, rebuild
			// the list. Single-cell result updates leave the selection alone.
			if (e.getColumn() == TableModelEvent.ALL_COLUMNS) {
				// The structure of the model, i.e.
				// the questions themselves, has changed.
				// Hence, the question combo box is
				// filled up with the new question list.
				fillQuestionComboBox();
			}
		}
	}

	// Listeners and event handlers.

	private class QuestionComboListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The selected item index is -1 when no item is selected,
			// e.g. while the combo box is being refilled. Ignore these
			// events.
			if (questionComboBox.getSelectedIndex() >= 0) {
				// Access the correct question/result pair, and display
				// the new item
				ComboBoxEntry obj = (ComboBoxEntry) questionComboBox.getSelectedItem();
				display(obj.question, obj.result);
			}
		}
	}

	private class ZoomButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Zoom in or out on the current questions, result and answer.
			// For this operation, only fonts are used, while all other
			// drawing informatin should be scaleless.
			float zoom = (e.getSource() == zoomInButton ? ZOOM_IN_FACTOR : ZOOM_OUT_FACTOR);
			// Zoom in/out on the question and result
			recursiveFontScale((JComponent) activeAnswerPanel, zoom);
			recursiveFontScale((JComponent) activeResultPanel, zoom);
			// Update scaling factor
			setScaleFactor(getScaleFactor() * zoom);
			
			// Attempt to scale any ChartPanels that may have been drawn on the centerPane
			recursiveChartPanelUpdate(centerPane, scaleFactor);
		}
	}

	/**
	 * Static nested listener with an explicit frame reference. When the result area is resized, it
	 * lays out the area first so that chart sizes are taken from the new bounds.
	 */
	private static class ResultAreaResizingListener extends ComponentAdapter {

		private final PresentationFrame presentationFrame;

		private ResultAreaResizingListener(PresentationFrame presentationFrame) {
			this.presentationFrame = presentationFrame;
		}

		public void componentResized(ComponentEvent e) {
			Component c = e.getComponent();
			if (c != null && !c.isValid())
				c.validate();
			presentationFrame.recursiveChartPanelUpdate(c, presentationFrame.getScaleFactor());
			if (c != null)
				c.repaint();

		}
	}

	// UI Creation Method
	private void initComponents() {
		// UI components
		// Content pane
		JPanel contentPane = new JPanel(new GridBagLayout());
		contentPane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		setContentPane(contentPane);
		// Middle panel
		centerPane.setLayout(new GridLayout(1, 2));
		centerPane.add(leftPane);
		centerPane.add(rightPane);
		// Charts are resized whenever the right pane changes size, for example when the frame is
		// maximised or the layout changes.
		rightPane.addComponentListener(new ResultAreaResizingListener(this));
		// The left and right panels will use, by default, a GridBagLayout Manager,
		// so that they can treat the questions and results as components.
		contentPane.add(
			centerPane,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,
				new Insets(0, 0, 10, 0),
				0,
				0));
		// Horizontal separator
		contentPane.add(
			new JSeparator(),
			new GridBagConstraints(
				0,
				1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 10, 0),
				0,
				0));
		// Bottom panel
		Box bottomBox = Box.createHorizontalBox();
		bottomBox.add(new JLabel("Question:"));
		bottomBox.add(Box.createHorizontalStrut(6));
		bottomBox.add(questionComboBox);
		bottomBox.add(Box.createHorizontalGlue());
		bottomBox.add(Box.createHorizontalStrut(20));
		bottomBox.add(new JLabel("Zoom:"));
		bottomBox.add(Box.createHorizontalStrut(6));
		bottomBox.add(zoomInButton);
		bottomBox.add(Box.createHorizontalStrut(6));
		bottomBox.add(zoomOutButton);
		contentPane.add(
			bottomBox,
			new GridBagConstraints(
				0,
				2,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0,
				0));
		// Components Initialization
		// Zoom buttons
		ZoomButtonListener zoomBtnLis = new ZoomButtonListener();
		zoomInButton.setText("+");
		zoomInButton.addActionListener(zoomBtnLis);
		zoomOutButton.setText("-");
		zoomOutButton.addActionListener(zoomBtnLis);
		// Question combo box
		questionComboBox.addActionListener(new QuestionComboListener());
		// Right and left Panels
		leftPane.setLayout(new GridBagLayout());
		rightPane.setLayout(new GridBagLayout());
	}

	protected float getScaleFactor() {
		return scaleFactor;
	}

	protected void setScaleFactor(float sFactor) {
		this.scaleFactor = sFactor;
		// Zoom in stays enabled below a factor of 5.0. Zoom out is disabled at 1.0 or below.
		this.zoomInButton.setEnabled(sFactor < 5.0f);
		this.zoomOutButton.setEnabled(sFactor > MIN_ZOOM);
	}
}
