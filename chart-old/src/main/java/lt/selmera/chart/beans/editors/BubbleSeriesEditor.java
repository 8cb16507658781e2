/*
 * Builds a two-tab Swing editor, with Data and View tabs, for one BubbleSeries drawn in an
 * MChart2D, and keeps the form and the series in step. The constructor lays out the widgets,
 * embeds a series name editor and a three-column data-binding editor, and attaches listeners.
 * setTarget must be called before any user edit, because every listener writes into the series and
 * chart fields that it sets. Loading copies series values into the widgets while the updatingForm
 * flag is raised, so listeners that check it ignore those programmatic changes. Typed values are
 * parsed on each document change; an input error is reported by adding a Message to the customizer
 * and cleared by removing the same Message.
 */
package lt.selmera.chart.beans.editors;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lt.selmera.beans.JColorComboBox;
import lt.selmera.chart.beans.MChart2D;
import lt.selmera.chart.beans.MChart2DCustomizer;
import lt.selmera.chart.beans.Message;
import lt.selmera.chart.beans.data.SourcedChartDataModel3D;
import lt.selmera.chart.beans.editors.components.NumberDocument;
import lt.selmera.chart.chart2D.BubbleSeries;

/**
 * <H4> UI editor for {@link BubbleSeries}.
 * <P>
 * Contains three main parts:<br>
 * - series name and data binding<br>
 * - radius range and stepping settings<br>
 * - visual settings
 * 
 * </H4>
 */
public class BubbleSeriesEditor extends Editor {
    // main editors
    private MChart2DCustomizer customizer;
    /**
     * Only passed on to the SeriesNameEditor built in the constructor.
     */
    private SeriesEditor seriesEditor;

    /**
     * Null until setTarget; the listeners and apply methods dereference it to invalidate the drawn
     * chart after a change.
     */
    private MChart2D chart;
    /**
     * Null until setTarget; it is the object every listener writes into and every load method
     * reads from.
     */
    private BubbleSeries series;

    // sub editors
    private SeriesNameEditor seriesNameEditor;
    /**
     * Edits the series' data model, whose three columns are labelled X, Y and Value.
     */
    private SourcedChartDataModel3DEditor dataEditor;

    // messages
    private Message negativeStepsMessage = new Message(0, null);
    
    /**
     * Raised when the step count text is not an int, for example when it is empty or beyond the
     * int range.
     */
    private Message stepCountMessage = new Message(0, null);
    
    /**
     * Each Message is created without text; updateMessageTexts fills it once a series is known.
     * The same instance is passed to both addMessage and removeMessage.
     */
    private Message lowerBoundMessage = new Message(0, null);
    
    private Message upperBoundMessage = new Message(0, null);
    
    /**
     * Raised only when both bounds parse but the lower one is greater than the upper one.
     */
    private Message boundsOrderMessage = new Message(0, null);

    // components
    private javax.swing.JCheckBox steppedCheckBox;
    private JColorComboBox colorComboBox;
    private javax.swing.JComboBox drawModeComboBox;
    private javax.swing.JLabel transparencyLabel;
    private javax.swing.JLabel colorLabel;
    private javax.swing.JLabel drawModeLabel;
    private javax.swing.JLabel upperBoundLabel;
    private javax.swing.JLabel lowerBoundLabel;
    private javax.swing.JLabel rangeLabel;
    private javax.swing.JLabel stepCountLabel;
    private javax.swing.JPanel radiusPanel;
    private javax.swing.JPanel dataPanel;
    private javax.swing.JPanel dataBindingPanel;
    private javax.swing.JPanel seriesNamePanel;
    private javax.swing.JPanel spacerPanel;
    private javax.swing.JPanel viewPanel;
    /**
     * Uses the default JSlider range of 0 to 100, which the listener reads as an opacity
     * percentage.
     */
    private javax.swing.JSlider transparencySlider;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JTextField upperBoundField;
    private javax.swing.JTextField lowerBoundField;
    private javax.swing.JTextField stepCountField;

    public BubbleSeriesEditor(MChart2DCustomizer customizer, SeriesEditor seriesEditor) {
        super();
        this.customizer = customizer;
        this.seriesEditor = seriesEditor;

        // Must run first, since every step below reaches widgets that this call assigns.
        buildLayout();

        // name editor
        seriesNameEditor = new SeriesNameEditor(this.seriesEditor);
        seriesNamePanel.add(seriesNameEditor, BorderLayout.CENTER);

        // Documents are swapped before any listener is attached; the listeners below register on
        // getDocument(), so a document replaced after that point would go unobserved.
        lowerBoundField.setDocument(new NumberDocument(true, false));
        upperBoundField.setDocument(new NumberDocument(true, false));
        stepCountField.setDocument(new NumberDocument(false, false));

        // The three strings are the column captions for the data model's X, Y and Value columns.
        dataEditor = new SourcedChartDataModel3DEditor(customizer, "X", "Y", "Value");
        dataBindingPanel.add(dataEditor, BorderLayout.CENTER);

        // listeners
        ActionListener steppedListener = new ActionListener() {
            // Calling setSelected in loadSteppedCheckBox fires no ActionEvent, so unlike the field
            // listeners this one needs no updatingForm check.
            public void actionPerformed(ActionEvent e) {
                // apply stepping
                BubbleSeriesEditor.this.series.setSteppedScale(steppedCheckBox.isSelected());
                BubbleSeriesEditor.this.chart.getChart().invalidate();

                // Enabling reads series.isStepped(), so it must follow the setter above to see the
                // new state.
                updateStepCountEnabled();
            }
        };
        steppedCheckBox.addActionListener(steppedListener);

        DocumentListener documentListener = new DocumentListener() {
            public void changedUpdate(DocumentEvent documentEvent) {
                onDocumentChange(documentEvent);
            }

            public void insertUpdate(DocumentEvent documentEvent) {
                onDocumentChange(documentEvent);
            }

            public void removeUpdate(DocumentEvent documentEvent) {
                onDocumentChange(documentEvent);
            }

            private void onDocumentChange(DocumentEvent event) {
                // Loaders call setText while updatingForm is true; without this return each
                // programmatic setText would be parsed and written straight back into the series.
                if (updatingForm)
                    return;

                // Routing compares document instances. A change in either bound field reparses
                // both fields, because the range is applied only as a pair.
                if (event.getDocument() == BubbleSeriesEditor.this.lowerBoundField.getDocument() ||
                    event.getDocument() == BubbleSeriesEditor.this.upperBoundField.getDocument()) {
                    applyRadiusRange();
                } else if (event.getDocument() == BubbleSeriesEditor.this.stepCountField.getDocument()) {
                    applyStepCount();
                }
            }
        };
        lowerBoundField.getDocument().addDocumentListener(documentListener);
        upperBoundField.getDocument().addDocumentListener(documentListener);
        stepCountField.getDocument().addDocumentListener(documentListener);

        colorComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                if (updatingForm)
                    return;

                Color color = colorComboBox.getSelectedColor();
                series.style.setForeground(color);
            }
        });

        // The list order is the style code. Indexes 0 to 3 are passed straight to setBubbleStyle,
        // and loadStyleFields selects by getBubbleStyle(), so both sides must use the same
        // numbering.
        Object[] modes = {"Flat", "Hollow", "Highlighted", "Shadowed"};
        // The model is set before the listener below is added, so the first item it selects
        // reaches no listener while series is still null.
        drawModeComboBox.setModel(new DefaultComboBoxModel<Object>(modes));
        drawModeComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                int mode = drawModeComboBox.getSelectedIndex();
                series.setBubbleStyle(mode);
                chart.getChart().invalidate();
            }
        });

        transparencySlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                if (updatingForm)
                    return;

                // The value is read as alpha in percent. A value of 100 clears the composite and
                // gives opaque drawing; 40 gives SRC_OVER with alpha 0.4f; 0 gives alpha 0, fully
                // transparent.
                int value = transparencySlider.getValue();
                if (value == 100) {
                    series.style.setComposite(null);
                } else {
                    series.style.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, value / 100f));
                }
            }
        });

    }

    /**
     * The series' data model must be a SourcedChartDataModel3D, or the cast below throws
     * ClassCastException. Sub-editors are retargeted first, then the form is filled, and then the
     * message texts pick up this series' name.
     */
    public void setTarget(MChart2D chart, BubbleSeries series) {
        this.chart = chart;
        this.series = series;

        // load sub-editors
        seriesNameEditor.setTarget(series, chart);
        dataEditor.setTarget((SourcedChartDataModel3D) series.getDataModel());

        updateFields();
        updateMessageTexts();
    }

    /**
     * Rereads radius, stepping and style values from the current series into the widgets; it needs
     * setTarget to have run first.
     */
    public void updateFields() {
        loadRadiusFields();
        loadSteppingFields();
        loadStyleFields();
    }
    
    /**
     * Asks only the name and data editors to refresh; this form's own fields are left as they are.
     */
    protected void updateSubeditors() {
        seriesNameEditor.update();
        dataEditor.update();
    }

    /**
     * Texts are rebuilt on each setTarget so that every message names its series, as "Error in "
     * plus the name, a newline and the detail; the Message objects themselves stay the same.
     */
    private void updateMessageTexts() {
        // get series name for error messages
        String name = SeriesEditor.getDisplayableNameOfSeries(series);
        String baseMessage = "Error in " + name + ":\n";

        negativeStepsMessage.setText(baseMessage + "Value of radius step count can't be negative.");
        stepCountMessage.setText(baseMessage + "Value of step count entered is not valid integer value.");
        lowerBoundMessage.setText(baseMessage + "Value of lower bound entered is not valid double value.");
        upperBoundMessage.setText(baseMessage + "Value of upper bound entered is not valid double value.");        
        boundsOrderMessage.setText(baseMessage + "Lower bounds of the range must be less than upper bound.");
    }

    /**
     * Withdraws all five of this editor's messages from the customizer in one call.
     */
    public void cleanTemporaryMessages() {
        customizer.removeMessage(negativeStepsMessage);
        customizer.removeMessage(stepCountMessage);
        customizer.removeMessage(lowerBoundMessage);
        customizer.removeMessage(upperBoundMessage);
        customizer.removeMessage(boundsOrderMessage);
    }

    // radius editor
    private void loadRadiusFields() {
        // Raised so the document listener skips the two setText calls below.
        updatingForm = true;

        // fill values
        double lowerBound = series.getBubblesRadiusRangeMin();
        double upperBound = series.getBubblesRadiusRangeMax();

        // String.valueOf writes a double in Java form, for example 2.0, which Double.parseDouble
        // reads back unchanged.
        lowerBoundField.setText(String.valueOf(lowerBound));
        upperBoundField.setText(String.valueOf(upperBound));

        updatingForm = false;
    }
    
    private void loadSteppingFields() {
        // Runs the checkbox, then the enabled state, then the count; the count is filled even
        // while its field is disabled, so the stored value is already shown when stepping is
        // switched on.
        loadSteppedCheckBox();
        updateStepCountEnabled();
        loadStepCount();
    }

    private void loadSteppedCheckBox() {
        updatingForm = true;

        // fill values
        boolean stepped = series.isStepped();
        steppedCheckBox.setSelected(stepped);

        updatingForm = false;
    }

    private void updateStepCountEnabled() {
        updatingForm = true;

        // Reads the series rather than the checkbox, so the enabled state reflects what
        // setSteppedScale actually stored.
        boolean stepped = series.isStepped();
        stepCountLabel.setEnabled(stepped);
        stepCountField.setEnabled(stepped);

        updatingForm = false;
    }

    private void loadStepCount() {
        updatingForm = true;
        // fill values
        int steps = series.getScaleStepsQuantity();
        stepCountField.setText(String.valueOf(steps));

        updatingForm = false;
    }

    private void loadStyleFields() {
        updatingForm = true;

        // fill values
        colorComboBox.setSelectedColor(series.style.getForeground());
        // getBubbleStyle() is used directly as the list index, so it must be between -1 and 3;
        // JComboBox rejects any other index with IllegalArgumentException.
        drawModeComboBox.setSelectedIndex(series.getBubbleStyle());

        // series composite
        AlphaComposite seriesComposite = (AlphaComposite) series.style.getComposite();
        int value = 100;
        if (seriesComposite != null) {
            // Alpha is scaled back to a percentage and truncated by the int cast, so 0.4f shows as
            // 40; a null composite keeps the default 100.
            value = (int) (seriesComposite.getAlpha() * 100);
        }
        transparencySlider.setValue(value);

        updatingForm = false;
    }

    /**
     * Both fields are parsed on every change to either one, and each parse sets or clears its own
     * message. An empty field fails parsing just like any other text that is not a number.
     */
    private void applyRadiusRange() {
        double lowerBound = 0;
        double upperBound = 0;

        boolean lowerBoundIsOk = true;
        boolean upperBoundIsOk = true;

        try {
            lowerBound = Double.parseDouble(lowerBoundField.getText());
            customizer.removeMessage(lowerBoundMessage);
        } catch (NumberFormatException e) {
            lowerBoundIsOk = false;
            customizer.addMessage(lowerBoundMessage);
        }

        try {
            upperBound = Double.parseDouble(upperBoundField.getText());
            customizer.removeMessage(upperBoundMessage);
        } catch (NumberFormatException e) {
            upperBoundIsOk = false;
            customizer.addMessage(upperBoundMessage);
        }

        if (lowerBoundIsOk && upperBoundIsOk) {
            // lower and upper bounds of the range must be in order
            if (lowerBound <= upperBound) {
                this.series.setBubblesRadiusRange(lowerBound, upperBound);
                this.chart.getChart().invalidate();
                customizer.removeMessage(boundsOrderMessage);
            } else {
                customizer.addMessage(boundsOrderMessage);
            }
            
        }
    }

    /**
     * Zero is accepted. A negative number clears the parse message but raises the negative message
     * instead. Empty text, or text beyond the int range such as 3000000000, fails Integer.parseInt
     * and raises the parse message. The series changes only for a count of 0 or more.
     */
    private void applyStepCount() {
        String n = stepCountField.getText();
        int steps = 0;
        try {
            steps = Integer.parseInt(n);
            customizer.removeMessage(stepCountMessage);

            if (steps >= 0) {
                this.series.setScaleStepsQuantity(steps);
                chart.getChart().invalidate();
                customizer.removeMessage(negativeStepsMessage);
            } else {
                customizer.addMessage(negativeStepsMessage);
            }
            
        } catch (NumberFormatException e) {
            customizer.addMessage(stepCountMessage);
        }
    }
    
    
    /**
     * The Data tab stacks the name panel, data binding, radius settings and a spacer in one
     * GridBag column. The View tab holds color, draw mode and transparency rows, each with its
     * label in column 0.
     */
    private void buildLayout() {
        tabbedPane = new javax.swing.JTabbedPane();
        dataPanel = new javax.swing.JPanel();
        seriesNamePanel = new javax.swing.JPanel();
        dataBindingPanel = new javax.swing.JPanel();
        radiusPanel = new javax.swing.JPanel();
        rangeLabel = new javax.swing.JLabel();
        lowerBoundLabel = new javax.swing.JLabel();
        lowerBoundField = new javax.swing.JTextField();
        upperBoundLabel = new javax.swing.JLabel();
        upperBoundField = new javax.swing.JTextField();
        steppedCheckBox = new javax.swing.JCheckBox();
        stepCountLabel = new javax.swing.JLabel();
        stepCountField = new javax.swing.JTextField();
        spacerPanel = new javax.swing.JPanel();
        viewPanel = new javax.swing.JPanel();
        colorLabel = new javax.swing.JLabel();
        colorComboBox = new JColorComboBox();
        drawModeLabel = new javax.swing.JLabel();
        drawModeComboBox = new javax.swing.JComboBox();
        transparencyLabel = new javax.swing.JLabel();
        transparencySlider = new javax.swing.JSlider();

        setLayout(new java.awt.BorderLayout());

        dataPanel.setLayout(new java.awt.GridBagLayout());

        dataPanel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(12, 12, 12, 12)));
        seriesNamePanel.setLayout(new java.awt.BorderLayout());

        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
        // Default RELATIVE grid values put the name panel in the first cell, above the rows 1 to 3
        // that the later panels name explicitly.
        dataPanel.add(seriesNamePanel, gridBagConstraints2);

        dataBindingPanel.setLayout(new java.awt.BorderLayout());

        dataBindingPanel.setBorder(new javax.swing.border.CompoundBorder(new javax.swing.border.TitledBorder("Data Binding"), new javax.swing.border.EmptyBorder(new java.awt.Insets(12, 12, 12, 12))));
        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 1;
        gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.weightx = 1.0;
        gridBagConstraints6.insets = new java.awt.Insets(12, 0, 12, 0);
        dataPanel.add(dataBindingPanel, gridBagConstraints6);

        radiusPanel.setLayout(new java.awt.GridBagLayout());

        radiusPanel.setBorder(new javax.swing.border.CompoundBorder(new javax.swing.border.TitledBorder("Displayable Bubble Radius"), new javax.swing.border.EmptyBorder(new java.awt.Insets(12, 12, 12, 12))));
        rangeLabel.setText("Range of Values for Optimal Displaying:");
        java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 0;
        // REMAINDER makes the heading span all four columns that the bound row below uses.
        gridBagConstraints10.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints10.insets = new java.awt.Insets(0, 0, 5, 0);
        radiusPanel.add(rangeLabel, gridBagConstraints10);

        lowerBoundLabel.setText("Lower bound:");
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.EAST;
        // The 36-pixel left inset indents the bound and step rows under the heading and the
        // checkbox.
        gridBagConstraints4.insets = new java.awt.Insets(0, 36, 0, 0);
        radiusPanel.add(lowerBoundLabel, gridBagConstraints4);

        lowerBoundField.setColumns(5);
        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 1;
        gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // Both bound fields carry a weight of 0.5, so any extra width is split evenly between
        // them.
        gridBagConstraints5.weightx = 0.5;
        gridBagConstraints5.insets = new java.awt.Insets(0, 5, 0, 0);
        radiusPanel.add(lowerBoundField, gridBagConstraints5);

        upperBoundLabel.setText("Upper bound:");
        java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.gridx = 2;
        gridBagConstraints8.gridy = 1;
        gridBagConstraints8.insets = new java.awt.Insets(0, 12, 0, 0);
        radiusPanel.add(upperBoundLabel, gridBagConstraints8);

        upperBoundField.setColumns(5);
        java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
        gridBagConstraints9.gridx = 3;
        gridBagConstraints9.gridy = 1;
        gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.weightx = 0.5;
        gridBagConstraints9.insets = new java.awt.Insets(0, 5, 0, 0);
        radiusPanel.add(upperBoundField, gridBagConstraints9);

        steppedCheckBox.setText("Radius Stepping");
        steppedCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints7.insets = new java.awt.Insets(12, 0, 5, 0);
        radiusPanel.add(steppedCheckBox, gridBagConstraints7);

        stepCountLabel.setText("Step Count:");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 36, 0, 0);
        radiusPanel.add(stepCountLabel, gridBagConstraints1);

        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 3;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.weightx = 0.5;
        gridBagConstraints3.insets = new java.awt.Insets(0, 5, 0, 0);
        radiusPanel.add(stepCountField, gridBagConstraints3);

        java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 2;
        gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.weightx = 1.0;
        dataPanel.add(radiusPanel, gridBagConstraints11);

        java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 3;
        // Only the spacer has vertical weight, so it absorbs extra height and keeps the panels
        // above it pinned to the top.
        gridBagConstraints12.weighty = 1.0;
        dataPanel.add(spacerPanel, gridBagConstraints12);

        tabbedPane.addTab("Data", dataPanel);

        viewPanel.setLayout(new java.awt.GridBagLayout());

        viewPanel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(12, 12, 12, 12)));
        colorLabel.setText("Color:");
        java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 0;
        gridBagConstraints13.anchor = java.awt.GridBagConstraints.WEST;
        viewPanel.add(colorLabel, gridBagConstraints13);

        java.awt.GridBagConstraints gridBagConstraints20 = new java.awt.GridBagConstraints();
        // With default RELATIVE grid values, the combo box lands to the right of the color label
        // in row 0.
        gridBagConstraints20.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints20.insets = new java.awt.Insets(0, 11, 0, 0);
        viewPanel.add(colorComboBox, gridBagConstraints20);

        drawModeLabel.setText("Draw Mode:");
        java.awt.GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 1;
        gridBagConstraints14.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints14.insets = new java.awt.Insets(12, 0, 0, 0);
        viewPanel.add(drawModeLabel, gridBagConstraints14);

        java.awt.GridBagConstraints gridBagConstraints19 = new java.awt.GridBagConstraints();
        gridBagConstraints19.gridx = 1;
        gridBagConstraints19.gridy = 1;
        gridBagConstraints19.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints19.insets = new java.awt.Insets(12, 11, 0, 0);
        viewPanel.add(drawModeComboBox, gridBagConstraints19);

        transparencyLabel.setText("Transparency:");
        java.awt.GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 2;
        gridBagConstraints16.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints16.insets = new java.awt.Insets(12, 0, 0, 0);
        viewPanel.add(transparencyLabel, gridBagConstraints16);

        // Puts minor ticks every 10 and labelled major ticks every 20 across the default 0 to 100
        // range.
        transparencySlider.setMajorTickSpacing(20);
        transparencySlider.setMinorTickSpacing(10);
        transparencySlider.setPaintLabels(true);
        transparencySlider.setPaintTicks(true);
        java.awt.GridBagConstraints gridBagConstraints18 = new java.awt.GridBagConstraints();
        gridBagConstraints18.gridx = 1;
        gridBagConstraints18.gridy = 2;
        gridBagConstraints18.insets = new java.awt.Insets(12, 12, 0, 0);
        viewPanel.add(transparencySlider, gridBagConstraints18);

        tabbedPane.addTab("View", viewPanel);

        add(tabbedPane, java.awt.BorderLayout.CENTER);

    }
}
