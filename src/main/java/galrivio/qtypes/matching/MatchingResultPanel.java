/*
 * Shows a pie chart of one matching result, with a slice per number of correct pairs plus one for
 * clients that sent no answer, and a button that pops up the list of wrong pairings. display swaps
 * in a new result, unregistering from the previous one and registering as the new one's observer;
 * resultChanged then rebuilds the dataset in place. The button is enabled only while wrong
 * pairings exist, and the popup reads the panel's current result each time it is shown.
 */
package galrivio.qtypes.matching;

import java.awt.Dimension;
import java.awt.Point;

public class MatchingResultPanel
extends javax.swing.JPanel
implements galrivio.qtypes.ResultPanel
{
	private MatchingResult displayResult;
	private org.jfree.chart.ChartPanel chartPanel;
	javax.swing.JButton wrongMatchesButton;
	private WrongMatchesDialog wrongMatchesDialog = new WrongMatchesDialog(this);

	public MatchingResultPanel()
	{
		// An empty line chart fills the chart panel until display supplies the pie chart.
		org.jfree.chart.JFreeChart chart = org.jfree.chart.ChartFactory.createXYLineChart(null,
																				   null, null, null, org.jfree.chart.plot.PlotOrientation.VERTICAL,
																				   false,false,false);

		chartPanel = new org.jfree.chart.ChartPanel(chart);
		chartPanel.setPopupMenu(null);
		chartPanel.setPreferredSize(new java.awt.Dimension(0, 0));

		wrongMatchesButton = new javax.swing.JButton("Show Wrong Matches");
		wrongMatchesButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(final java.awt.event.ActionEvent evt)
			{
				wrongMatchesDialog.show();
			}
		});

		setLayout(new java.awt.GridBagLayout());
		add(chartPanel, new java.awt.GridBagConstraints(
			0, 0,
			1, 1,
			1.0d, 1.0d,
			java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.BOTH,
			new java.awt.Insets(10, 10, 10, 10),
			0, 0));

		add(wrongMatchesButton, new java.awt.GridBagConstraints(
			0, 1,
			1, 1,
			0.0d, 0.0d,
			java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE,
			new java.awt.Insets(0, 10, 10, 10),
			0, 0));
	}

	public void display(final galrivio.qtypes.Result result)
	{
		// Showing the same result again is skipped, which also avoids registering as its observer
		// twice.
		if (displayResult == result) return;

		deregisterFromResult();

		displayResult = (MatchingResult)result;

		chartPanel.setChart(createChart(displayResult));
		wrongMatchesButton.setEnabled(displayResult.getWrongMatchesSet().size() > 0);

		result.addResultObserver(this);
	}

	public void deregisterFromResult()
	{
		if (displayResult != null)
		{
			displayResult.removeResultObserver(this);
			displayResult = null;
		}
	}

	static org.jfree.chart.JFreeChart createChart(MatchingResult result)
	{
		org.jfree.chart.JFreeChart chart = org.jfree.chart.ChartFactory.createPieChart(
			null,
			getDataset(result),
			false, true, false);

		chart.getPlot().setOutlinePaint(null);

		return chart;
	}

	private static org.jfree.data.PieDataset getDataset(MatchingResult result)
	{
		org.jfree.data.DefaultPieDataset dataset = new org.jfree.data.DefaultPieDataset();

		int[] correctCounts = result.getCorrectAnswersCounter();
		for (int i = 0; i < correctCounts.length; i++)
		{
			dataset.setValue(String.valueOf(i) + " correct", new Integer(correctCounts[i]));
		}

		// Example: 10 clients and 7 answers give a No answer slice of 3.
		dataset.setValue("No answer", new Integer(result.getSentQuestion().getNofClients()
																		 - result.getAnswerCount()));

		return dataset;
	}

	public void resultChanged(final galrivio.qtypes.Result result)
	{
		// display unregisters from the previous result, so a notice from any other result is
		// treated as a broken state.
		if (result != displayResult) throw new IllegalStateException(
			"Got informed about a result that I'm not currently displaying.");
		

		((org.jfree.chart.plot.PiePlot)chartPanel.getChart().getPlot()).setDataset(
			getDataset(displayResult));

		wrongMatchesButton.setEnabled(displayResult.getWrongMatchesSet().size() > 0);
	}

	static class WrongMatchesDialog extends javax.swing.JDialog
	{
		private javax.swing.JTable table;
		private final MatchingResultPanel resultPanel;

		public WrongMatchesDialog(final MatchingResultPanel resultPanel)
		{
			this.resultPanel = resultPanel;

			setUndecorated(true);

			// Disposing on focus loss makes the dialog act as a popup that closes once the user
			// clicks elsewhere.
			addWindowFocusListener(new java.awt.event.WindowFocusListener()
			{
				public void windowLostFocus(java.awt.event.WindowEvent evt)
				{
					dispose();
				}

				public void windowGainedFocus(java.awt.event.WindowEvent evt)
				{
				}
			});

			table = new javax.swing.JTable();
			Dimension dim = table.getPreferredScrollableViewportSize();
			// The viewport is four rows high; longer lists scroll.
			dim.height = table.getRowHeight() * 4;
			table.setPreferredScrollableViewportSize(dim);
			table.setTableHeader(null);
			table.setFocusable(false);
			table.setColumnSelectionAllowed(false);
			table.setRowSelectionAllowed(false);

			javax.swing.JScrollPane scrollPane = new javax.swing.JScrollPane(table);
			setContentPane(scrollPane);
		}

		public void show()
		{
			// Relies on display having set a result; fetching the model also refreshes its rows.
			table.setModel(resultPanel.displayResult.getWrongMatchesTableModel());
			pack();

			Point framePos = resultPanel.wrongMatchesButton.getLocationOnScreen();
			int horiDist = 20;
			// Puts the dialog's right edge horiDist pixels right of the button's right edge.
			// Example: button at x 300 and width 150 with dialog width 400 gives x 70 and right
			// edge 470.
			framePos.x = framePos.x - getWidth() + resultPanel.wrongMatchesButton.getWidth() + horiDist;
			// Example: button at y 500 and height 20 with dialog height 100 gives top 440, so the
			// dialog's centre sits half a button height above the button's top.
			framePos.y = framePos.y - (getHeight() + resultPanel.wrongMatchesButton.getHeight()) / 2;
			setLocation(framePos);
			super.show();
		}
	}
}
