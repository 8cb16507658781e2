/*
 * Provides a Swing form for editing the range of a ScrollableMathAxisMapper on an MChart2D, with a
 * choice between auto adjustment and fixed lower and upper bounds. setTargets binds the mapper and
 * chart and fills the form. After that, clicking a radio button changes the chart's auto-adjust
 * setting for the mapper and reloads the form. Edits in either bound field are parsed and, when
 * valid, written to the mapper's range. Validation problems are shown by adding Message objects to
 * the customizer and removing them later, and the updatingForm flag makes listeners ignore changes
 * the form makes to its own widgets.
 */
package lt.selmera.chart.beans.editors;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lt.selmera.chart.beans.MChart2D;
import lt.selmera.chart.beans.MChart2DCustomizer;
import lt.selmera.chart.beans.Message;
import lt.selmera.chart.beans.editors.components.NumberDocument;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;

public class ScrollableMathAxisMapperEditor extends Editor {
	private MChart2DCustomizer customizer;
	private ScrollableMathAxisMapper mapper;
	private MChart2D chart;

	/**
	 * Each message is a single fixed instance, so the same object is passed to addMessage when a
	 * problem appears and to removeMessage once it clears.
	 */
	private Message rangeError = new Message(0,
			"Value of lower bound must be less than the upper bound of range.");

	private Message lowerError = new Message(0,
			"Value of lower bound entered is not valid double value.");

	private Message upperError = new Message(0,
			"Value of upper bound entered is not valid double value.");

	/** Creates the editor reporting its messages to the given customizer. */
	public ScrollableMathAxisMapperEditor(MChart2DCustomizer customizer) {
		this.customizer = customizer;

		initComponents();

		// The documents are replaced before listeners are attached at the end of the constructor,
		// since listeners live on the document and setDocument would drop any registered on the
		// old one.
		lowerField.setDocument(new NumberDocument(true, true));
		upperField.setDocument(new NumberDocument(true, true));

		autoAdjustableButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (updatingForm)
					return;

				// The mode is changed through the chart rather than the mapper; refresh then
				// enables or disables the bound fields and reloads their text from the mapper's
				// range.
				chart.setMapperAutoAdjustable(mapper, true);

				refresh();
			}
		});

		fixedBoundsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (updatingForm)
					return;

				chart.setMapperAutoAdjustable(mapper, false);

				refresh();
			}
		});

		DocumentListener listener = new DocumentListener() {
			public void changedUpdate(DocumentEvent evt) {
				documentChanged(evt);
			}

			public void insertUpdate(DocumentEvent evt) {
				documentChanged(evt);
			}

			public void removeUpdate(DocumentEvent evt) {
				documentChanged(evt);
			}

			// Every kind of text change comes here, so each keystroke re-parses both fields;
			// changes made while updatingForm is set are skipped.
			private void documentChanged(DocumentEvent evt) {
				if (updatingForm)
					return;

				applyRange();
			}
		};

		lowerField.getDocument().addDocumentListener(listener);
		upperField.getDocument().addDocumentListener(listener);
	}

	/**
	 * Parses each field on its own and shows or clears that field's error. For example, lower
	 * "1.5" with upper "abc" clears lowerError, adds upperError and leaves the mapper unchanged.
	 */
	private void applyRange() {
		boolean hasLowerErrors = false;
		boolean hasUpperErrors = false;

		double lower = 0;
		double upper = 0;
		
		try {
			lower = Double.parseDouble(lowerField.getText());
			customizer.removeMessage(lowerError);
		} catch (NumberFormatException ignored) {
			hasLowerErrors = true;
			customizer.addMessage(lowerError);
		}

		try {
			upper = Double.parseDouble(upperField.getText());
			customizer.removeMessage(upperError);
		} catch (NumberFormatException ignored) {
			hasUpperErrors = true;
			customizer.addMessage(upperError);
		}

		// The range check runs only when both fields parse. Bounds must be strictly increasing, so
		// 5 and 2, or 3 and 3, leave the mapper unchanged and add rangeError.
		if (!hasLowerErrors && !hasUpperErrors) {
			if (lower < upper) {
				mapper.setRange(lower, upper);

				chart.getChart().invalidate();

				customizer.removeMessage(rangeError);

				if (Editor.editingMode == 0)
					return;
			}

			customizer.addMessage(rangeError);
		}
	}

	public void cleanTemporaryMessages() {
		customizer.removeMessage(rangeError);
		customizer.removeMessage(lowerError);
		customizer.removeMessage(upperError);
	}

	/**
	 * Must be called before the form is used, because mapper and chart stay null until then and
	 * every listener and refresh step dereferences them.
	 */
	public void setTargets(ScrollableMathAxisMapper mapper,
			MChart2D chart) {
		this.mapper = mapper;
		this.chart = chart;

		updateFields();
	}

	/**
	 * Selects the radio button that matches the chart's mode while updatingForm is raised, so the
	 * button listeners skip their reaction, and then refreshes the enabled state and the text.
	 */
	public void updateFields() {
		updatingForm = true;

		if (chart.isMapperAutoAdjustable(mapper)) {
			modeGroup.setSelected(autoAdjustableButton.getModel(), true);

			if (Editor.editingMode != 0)
				modeGroup.setSelected(fixedBoundsButton.getModel(), true);
		} else {
			modeGroup.setSelected(fixedBoundsButton.getModel(), true);
		}

		updatingForm = false;

		refresh();
	}

	private void refresh() {
		updateEnabledState();
		updateFieldValues();
	}

	/**
	 * The bound fields and their labels are editable only in fixed-bounds mode.
	 */
	private void updateEnabledState() {
		updatingForm = true;

		boolean isFixedBounds = !chart.isMapperAutoAdjustable(mapper);

		lowerLabel.setEnabled(isFixedBounds);
		lowerField.setEnabled(isFixedBounds);

		upperLabel.setEnabled(isFixedBounds);
		upperField.setEnabled(isFixedBounds);

		updatingForm = false;
	}

	/**
	 * Writes the mapper's current bounds as text, so a range from 0 to 10 becomes "0.0" and
	 * "10.0". setText fires document events, and the flag stops applyRange from parsing a
	 * half-replaced value, such as an empty field that would raise lowerError.
	 */
	private void updateFieldValues() {
		updatingForm = true;

		double lower = mapper.getRange().getMinimum();
		double upper = mapper.getRange().getMaximum();

		lowerField.setText(String.valueOf(lower));
		upperField.setText(String.valueOf(upper));

		updatingForm = false;
	}

	/** Creates and lays out the form components. */
	private void initComponents() {
		modeGroup = new ButtonGroup();
		rangePanel = new JPanel();
		autoAdjustableButton = new JRadioButton();
		fixedBoundsButton = new JRadioButton();
		lowerLabel = new JLabel();
		lowerField = new JTextField();
		upperLabel = new JLabel();
		upperField = new JTextField();

		setLayout(new GridBagLayout());

		rangePanel.setLayout(new GridBagLayout());

		rangePanel.setBorder(new CompoundBorder(new TitledBorder("Range"),
				new EmptyBorder(new Insets(0, 6, 12, 12))));
		autoAdjustableButton.setText("Auto Adjustable");
		modeGroup.add(autoAdjustableButton);
		// Rows 0 and 1 hold the mode buttons, each spanning all four columns; row 2 holds the
		// Lower and Upper label-field pairs.
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = 4;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		rangePanel.add(autoAdjustableButton, gridBagConstraints1);

		fixedBoundsButton.setText("Fixed Bounds");
		modeGroup.add(fixedBoundsButton);
		GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
		gridBagConstraints15.gridx = 0;
		gridBagConstraints15.gridy = 1;
		gridBagConstraints15.gridwidth = 4;
		gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
		rangePanel.add(fixedBoundsButton, gridBagConstraints15);

		lowerLabel.setText("Lower:");
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.gridy = 2;
		// The 36 pixel left inset indents the bound inputs beneath the radio buttons.
		gridBagConstraints6.insets = new Insets(0, 36, 0, 0);
		rangePanel.add(lowerLabel, gridBagConstraints6);

		lowerField.setColumns(5);
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 1;
		gridBagConstraints7.gridy = 2;
		gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
		// Both fields have a weight of 0.5, so any extra width is split equally between them.
		gridBagConstraints7.weightx = 0.5;
		gridBagConstraints7.insets = new Insets(0, 5, 0, 0);
		rangePanel.add(lowerField, gridBagConstraints7);

		upperLabel.setText("Upper:");
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 2;
		gridBagConstraints8.gridy = 2;
		gridBagConstraints8.insets = new Insets(0, 12, 0, 0);
		rangePanel.add(upperLabel, gridBagConstraints8);

		upperField.setColumns(5);
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridx = 3;
		gridBagConstraints9.gridy = 2;
		gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints9.weightx = 0.5;
		gridBagConstraints9.insets = new Insets(0, 5, 0, 0);
		rangePanel.add(upperField, gridBagConstraints9);
		GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
		gridBagConstraints24.fill = GridBagConstraints.HORIZONTAL;
		// A weight of 1 with horizontal fill lets the range panel take the editor's full width.
		gridBagConstraints24.weightx = 1.0D;
		add(rangePanel, gridBagConstraints24);
	}

	/**
	 * These components are built by initComponents; modeGroup keeps the two mode buttons mutually
	 * exclusive.
	 */
	private javax.swing.JRadioButton autoAdjustableButton;

	private javax.swing.JRadioButton fixedBoundsButton;
	private javax.swing.JTextField lowerField;
	private javax.swing.JLabel lowerLabel;
	private javax.swing.JPanel rangePanel;
	private javax.swing.JTextField upperField;
	private javax.swing.JLabel upperLabel;
	private javax.swing.ButtonGroup modeGroup;
}
