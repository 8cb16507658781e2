/*
 * Provides a one-row panel with a label and a text field for editing a chart series' name. Each
 * edit in the field writes the name straight to the series, then repaints the owning
 * SeriesEditor's list and status label and refreshes the chart legend. The setTarget method must
 * be called before any typing, because the listener uses the series and the chart it stores.
 */
package lt.selmera.chart.beans.editors;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lt.selmera.chart.ChartSeries;
import lt.selmera.chart.beans.MChart2D;

public class SeriesNameEditor extends Editor {

	private SeriesEditor seriesEditor;

	private ChartSeries series;

	private MChart2D chart;

	private JLabel nameLabel;

	private JTextField nameField;

	public SeriesNameEditor(SeriesEditor seriesEditor) {
		super();
		this.seriesEditor = seriesEditor;
		initComponents();
		nameField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				onNameChanged();
			}

			public void insertUpdate(DocumentEvent e) {
				onNameChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				onNameChanged();
			}

			private void onNameChanged() {
				// updatingForm, inherited from Editor, is set while updateFields fills the field,
				// so filling the form does not write the same name back or trigger refreshes.
				if (updatingForm)
					return;
				series.setName(nameField.getText());
				seriesEditor.repaintAddedSeriesList();
				seriesEditor.updateSeriesEditorStatusLabel();
				chart.updateLegend();
			}
		});
	}

	public void setTarget(ChartSeries series, MChart2D chart) {
		this.series = series;
		this.chart = chart;
		updateFields();
	}

	protected void updateFields() {
		updatingForm = true;
		nameField.setText(series.getName());
		// Places the caret at the start, so a long name shows from its beginning.
		nameField.setCaretPosition(0);
		updatingForm = false;
	}

	private void initComponents() {
		nameLabel = new JLabel();
		nameField = new JTextField();

		// ======== this ========
		setLayout(new GridBagLayout());

		// ---- nameLabel ----
		nameLabel.setText("Series name:");
		nameLabel.setDisplayedMnemonic('n');
		// RELATIVE positions place the label and the field side by side in one row; only the field
		// has horizontal weight, so it stretches.
		add(nameLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// ---- nameField ----
		add(nameField, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 6, 0, 0), 0, 0));
	}

	static JTextField getNameField(SeriesNameEditor editor) {
		return editor.nameField;
	}

	static ChartSeries getSeries(SeriesNameEditor editor) {
		return editor.series;
	}

	static SeriesEditor getSeriesEditor(SeriesNameEditor editor) {
		return editor.seriesEditor;
	}

	static MChart2D getChart(SeriesNameEditor editor) {
		return editor.chart;
	}

}
