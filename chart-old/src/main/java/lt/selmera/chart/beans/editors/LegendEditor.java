/*
 * Provides a Swing panel for editing an MChart2D legend: whether it is shown, which side and end
 * of the chart it sits on, how its entries are arranged in columns, and where labels align inside
 * it. The constructor builds the widgets in initComponents and then attaches listeners. Each
 * listener writes a user change straight to the chart's Legend or to its DecoratedView container,
 * then invalidates it. setTarget stores the chart and calls updateFields, which copies the chart's
 * state into the widgets. During that copy the inherited updatingForm flag is set, so the
 * listeners ignore those programmatic changes. Text for the maximum number of columns that is not
 * a valid number is reported through the customizer's message list instead of being applied.
 */
package lt.selmera.chart.beans.editors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lt.selmera.chart.beans.MChart2D;
import lt.selmera.chart.beans.MChart2DCustomizer;
import lt.selmera.chart.beans.Message;
import lt.selmera.chart.beans.editors.components.NumberDocument;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.view.DecoratedView;

/**
 * Every listener here dereferences chart, so setTarget must run before any user interaction
 * reaches them; until then chart is null.
 */
public class LegendEditor extends Editor {

    /**
     * Receives the validation messages that applyMaxColumns adds and removes; assigned once, in
     * the constructor.
     */
    private MChart2DCustomizer customizer;
    /**
     * Replaced by setTarget and read afresh by each listener on every event, so a new target takes
     * effect without registering the listeners again.
     */
    private MChart2D chart;
    /**
     * Kept as a single instance so the same object can be passed to addMessage and later to
     * removeMessage; used when the column text does not parse as an int.
     */
    private Message maxColumnsInvalidMessage = new Message(0, "Legend Column Layout:\nEntered value of maximum number of columns is not valid integer number.");
    /**
     * Used when the column text parses but the value is zero or negative; removed again once a
     * positive value is applied.
     */
    private Message maxColumnsNotPositiveMessage = new Message(0, "Legend Column Layout:\nMaximum number of columns must be greater than zero.");

    /**
     * initComponents runs first because every listener registered below is attached to a component
     * it creates; registering earlier would hit null fields.
     */
    public LegendEditor(MChart2DCustomizer customizer) {
        this.customizer = customizer;
        initComponents();

        showLegendBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // updatingForm is set while the editor copies chart state into the widgets;
                // returning here keeps that copy from being written back to the chart.
                if (updatingForm) {
                    return;
                }
                // Toggling the checkbox also resets the position buttons and the enabled state.
                // Hiding the legend selects rightTop without reading the chart. Showing it
                // reselects whichever side and end the chart's decorator now holds.
                boolean showing = showLegendBox.isSelected();
                chart.showLegend(showing);
                updatePositionSelection(showing);
                setControlsEnabled(showing);
            }
        });

        // listen legend position selection
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (updatingForm) {
                    return;
                }

                // Both the legend and its container are fetched on each event rather than cached,
                // so the listener follows whichever chart setTarget installed last.
                Legend legend = chart.getLegendView();
                DecoratedView legendContainer = chart.getLegendDecorator();

                // remove the legend and then set it in the new position
                legendContainer.removeView(legend);

                // The listener is registered only on the twelve position buttons below, so exactly
                // one branch matches. The last argument encodes the end of the side: 2 for the
                // left end of a horizontal side or the top end of a vertical one, 1 for the
                // center, 3 for the right or bottom end. updatePositionSelection reads these same
                // codes back through the get...Alignment methods.
                JRadioButton button = (JRadioButton) e.getSource();
                if (button == topLeft) {
                    legendContainer.setTopView(legend, 0, 2);
                } else if (button == topCenter) {
                    legendContainer.setTopView(legend, 0, 1);
                } else if (button == topRight) {
                    legendContainer.setTopView(legend, 0, 3);
                } else if (button == rightTop) {
                    legendContainer.setRightView(legend, 0, 2);
                } else if (button == rightCenter) {
                    legendContainer.setRightView(legend, 0, 1);
                } else if (button == rightBottom) {
                    legendContainer.setRightView(legend, 0, 3);
                } else if (button == bottomRight) {
                    legendContainer.setBottomView(legend, 0, 3);
                } else if (button == bottomCenter) {
                    legendContainer.setBottomView(legend, 0, 1);
                } else if (button == bottomLeft) {
                    legendContainer.setBottomView(legend, 0, 2);
                } else if (button == leftBottom) {
                    legendContainer.setLeftView(legend, 0, 3);
                } else if (button == leftCenter) {
                    legendContainer.setLeftView(legend, 0, 1);
                } else if (button == leftTop) {
                    legendContainer.setLeftView(legend, 0, 2);
                }
                legendContainer.invalidate();
            }
        };
        // A single shared listener for all twelve buttons keeps the mapping from side and end to
        // codes in one place.
        topLeft.addActionListener(listener);
        topCenter.addActionListener(listener);
        topRight.addActionListener(listener);
        rightTop.addActionListener(listener);
        rightCenter.addActionListener(listener);
        rightBottom.addActionListener(listener);
        bottomRight.addActionListener(listener);
        bottomCenter.addActionListener(listener);
        bottomLeft.addActionListener(listener);
        leftBottom.addActionListener(listener);
        leftCenter.addActionListener(listener);
        leftTop.addActionListener(listener);


        // label position
        ActionListener labelPosAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (updatingForm) {
                    return;
                }
                // Each button sends a pair: first a horizontal code (1 left, 2 center, 3 right),
                // then a vertical code (4 top, 2 center, 5 bottom). This matches the order in
                // which updateLabelPositionSelection compares getLabelHAlignment and
                // getLabelVAlignment; labelBottomRight, for example, sends (3, 5). The checks are
                // separate ifs, but the source is a single button, so only one of them applies.
                Legend legend = chart.getLegendView();
                JRadioButton button = (JRadioButton) e.getSource();
                if (button == labelTopLeft) {
                    legend.setLabelAlignment(1, 4);
                }
                if (button == labelTopCenter) {
                    legend.setLabelAlignment(2, 4);
                }
                if (button == labelTopRight) {
                    legend.setLabelAlignment(3, 4);
                }
                if (button == labelCenterLeft) {
                    legend.setLabelAlignment(1, 2);
                }
                if (button == labelCenter) {
                    legend.setLabelAlignment(2, 2);
                }
                if (button == labelCenterRight) {
                    legend.setLabelAlignment(3, 2);
                }
                if (button == labelBottomLeft) {
                    legend.setLabelAlignment(1, 5);
                }
                if (button == labelBottomCenter) {
                    legend.setLabelAlignment(2, 5);
                }
                if (button == labelBottomRight) {
                    legend.setLabelAlignment(3, 5);
                }
                legend.invalidate();
            }
        };
        // The same listener serves all nine label buttons, and labelGroup keeps them mutually
        // exclusive.
        labelTopLeft.addActionListener(labelPosAction);
        labelTopCenter.addActionListener(labelPosAction);
        labelTopRight.addActionListener(labelPosAction);

        labelCenterLeft.addActionListener(labelPosAction);
        labelCenter.addActionListener(labelPosAction);
        labelCenterRight.addActionListener(labelPosAction);

        labelBottomLeft.addActionListener(labelPosAction);
        labelBottomCenter.addActionListener(labelPosAction);
        labelBottomRight.addActionListener(labelPosAction);

        // column layout
        // number of columns
        maxColumnsField.setDocument(new NumberDocument(false, false));
        // The field's document is replaced before this listener is attached, because a listener on
        // the original document would never hear edits made through the new one. Every insert,
        // removal or attribute change goes to applyMaxColumns, so the value is validated and
        // applied on each keystroke rather than when editing ends.
        DocumentListener numColDocumentListener = new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                documentChanged(e);
            }

            public void insertUpdate(DocumentEvent e) {
                documentChanged(e);
            }

            public void removeUpdate(DocumentEvent e) {
                documentChanged(e);
            }

            // Typing "12" fires two insert events, so applyMaxColumns runs first with "1" and then
            // with "12", and the legend briefly has a maximum of 1 column.
            private void documentChanged(DocumentEvent e) {
                if (updatingForm) {
                    return;
                }
                applyMaxColumns();
            }
        };
        maxColumnsField.getDocument().addDocumentListener(numColDocumentListener);

        orientationCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (updatingForm) {
                    return;
                }
                // The combo index is passed through unchanged: index 0 ("In Columns") and index 1
                // ("In Rows") are the orientation values. In the other direction,
                // updateColumnControls uses getOrientation() directly as the index.
                Legend legend = chart.getLegendView();
                legend.setOrientation(orientationCombo.getSelectedIndex());
                legend.invalidate();
            }
        });

        layoutCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (updatingForm) {
                    return;
                }
                Legend legend = chart.getLegendView();
                // Layout codes start at one while combo indices start at zero, so "Grid" at index
                // 0 becomes 1 and "Compact" at index 1 becomes 2; updateColumnControls subtracts
                // the 1 again.
                legend.setLayout(layoutCombo.getSelectedIndex() + 1);
                legend.invalidate();
            }
        });
    }

    /**
     * Sets the chart under edit and refreshes every control from it; call this before the user can
     * reach the panel, since all listeners read chart.
     */
    public void setTarget(MChart2D target) {
        this.chart = target;
        updateFields();
    }

    /**
     * The guard around the checkbox keeps its listener from writing showLegend back to the chart.
     * That listener is also what normally enables the controls and resets the position buttons, so
     * those steps are repeated here explicitly.
     */
    protected void updateFields() {
        boolean showing = chart.isLegendShowing();
        updatingForm = true;
        showLegendBox.setSelected(showing);
        updatingForm = false;
        setControlsEnabled(showing);
        updatePositionSelection(showing);
        // The column and label controls are refreshed even while the legend is hidden, so they
        // already hold the chart's values when it is shown again; only the position buttons fall
        // back to rightTop when hidden.
        updateColumnControls();
        updateLabelPositionSelection();
    }

    /**
     * Toggles the labels, fields, combos and radio buttons of all three panels. The show-legend
     * checkbox is left untouched because it is the only way to turn the legend back on. The panels
     * and their borders are not changed.
     */
    private void setControlsEnabled(boolean enabled) {
        diagramLabel.setEnabled(enabled);

        // position panel
        topLeft.setEnabled(enabled);
        topCenter.setEnabled(enabled);
        topRight.setEnabled(enabled);
        rightTop.setEnabled(enabled);
        rightCenter.setEnabled(enabled);
        rightBottom.setEnabled(enabled);
        bottomRight.setEnabled(enabled);
        bottomCenter.setEnabled(enabled);
        bottomLeft.setEnabled(enabled);
        leftBottom.setEnabled(enabled);
        leftCenter.setEnabled(enabled);
        leftTop.setEnabled(enabled);

        // column panel
        maxColumnsLabel.setEnabled(enabled);
        maxColumnsField.setEnabled(enabled);
        orderLabel.setEnabled(enabled);
        orientationCombo.setEnabled(enabled);
        layoutStyleLabel.setEnabled(enabled);
        layoutCombo.setEnabled(enabled);

        // labels panel
        labelTopLeft.setEnabled(enabled);
        labelTopCenter.setEnabled(enabled);
        labelTopRight.setEnabled(enabled);
        labelCenterLeft.setEnabled(enabled);
        labelCenter.setEnabled(enabled);
        labelCenterRight.setEnabled(enabled);
        labelBottomLeft.setEnabled(enabled);
        labelBottomCenter.setEnabled(enabled);
        labelBottomRight.setEnabled(enabled);
    }

    /**
     * With showing false, this only selects rightTop and does not read the chart. Otherwise it
     * selects the button that matches where the legend currently sits.
     */
    private void updatePositionSelection(boolean showing) {
        if (!showing) {
            // default position
            updatingForm = true;
            rightTop.setSelected(true);
            updatingForm = false;
            return;
        }

        // The legend is compared by reference with each side's view in the order top, bottom,
        // left, right, and the first match decides the side. That side's alignment code then picks
        // the end, using the same 2/1/3 codes the position listener writes. For example, a legend
        // returned by getRightView with getRightAlignment 3 selects rightBottom.
        AbstractButton selButton = null;
        Legend legend = chart.getLegendView();
        DecoratedView legendContainer = chart.getLegendDecorator();
        if (legend == legendContainer.getTopView()) {
            int alignment = legendContainer.getTopAlignment();
            if (alignment == 2) {
                selButton = topLeft;
            } else if (alignment == 1) {
                selButton = topCenter;
            } else if (alignment == 3) {
                selButton = topRight;
            }
        } else if (legend == legendContainer.getBottomView()) {
            int alignment = legendContainer.getBottomAlignment();
            if (alignment == 2) {
                selButton = bottomLeft;
            } else if (alignment == 1) {
                selButton = bottomCenter;
            } else if (alignment == 3) {
                selButton = bottomRight;
            }
        } else if (legend == legendContainer.getLeftView()) {
            int alignment = legendContainer.getLeftAlignment();
            if (alignment == 2) {
                selButton = leftTop;
            } else if (alignment == 1) {
                selButton = leftCenter;
            } else if (alignment == 3) {
                selButton = leftBottom;
            }
        } else if (legend == legendContainer.getRightView()) {
            int alignment = legendContainer.getRightAlignment();
            if (alignment == 2) {
                selButton = rightTop;
            } else if (alignment == 1) {
                selButton = rightCenter;
            } else if (alignment == 3) {
                selButton = rightBottom;
            }
        }

        // If the legend sits on no side, or the alignment is not 1, 2 or 3, selButton stays null
        // and the previous selection stays as it was.
        if (selButton != null) {
            updatingForm = true;
            selButton.setSelected(true);
            updatingForm = false;
        }
    }

    /**
     * Writes the maximum columns, orientation and layout under one guard, so neither the document
     * listener nor the combo listeners push these values back, and no validation message is added
     * or removed. JComboBox.setSelectedIndex throws IllegalArgumentException for an index beyond
     * the list or below -1. So getOrientation must return 0 or 1 and getLayout 1 or 2; an index of
     * -1 clears the selection.
     */
    private void updateColumnControls() {
        Legend legend = chart.getLegendView();
        updatingForm = true;
        // Concatenating with an empty string turns the int into its decimal text, so 3 becomes
        // "3".
        maxColumnsField.setText(legend.getMaxColumns() + "");
        orientationCombo.setSelectedIndex(legend.getOrientation());
        layoutCombo.setSelectedIndex(legend.getLayout() - 1);
        updatingForm = false;
    }

    /**
     * The nine pairs checked here are the inverse of those sent by the label listener; for
     * example, vAlignment 2 with hAlignment 3 selects labelCenterRight.
     */
    private void updateLabelPositionSelection() {
        AbstractButton selButton = null;
        Legend legend = chart.getLegendView();

        int vAlignment = legend.getLabelVAlignment();
        int hAlignment = legend.getLabelHAlignment();

        if (vAlignment == 4
            && hAlignment == 1) {
            selButton = labelTopLeft;
        } else if (vAlignment == 4
            && hAlignment == 2) {
            selButton = labelTopCenter;
        } else if (vAlignment == 4
            && hAlignment == 3) {
            selButton = labelTopRight;
        } else if (vAlignment == 2
            && hAlignment == 1) {
            selButton = labelCenterLeft;
        } else if (vAlignment == 2
            && hAlignment == 2) {
            selButton = labelCenter;
        } else if (vAlignment == 2
            && hAlignment == 3) {
            selButton = labelCenterRight;
        } else if (vAlignment == 5
            && hAlignment == 1) {
            selButton = labelBottomLeft;
        } else if (vAlignment == 5
            && hAlignment == 2) {
            selButton = labelBottomCenter;
        } else if (vAlignment == 5
            && hAlignment == 3) {
            selButton = labelBottomRight;
        }

        // Any other combination leaves selButton null, so the label buttons keep their previous
        // selection.
        if (selButton != null) {
            updatingForm = true;
            selButton.setSelected(true);
            updatingForm = false;
        }
    }

    /**
     * Only a positive int is written to the legend as its maximum number of columns. The
     * invalid-number message is removed as soon as parsing succeeds, while the not-positive
     * message is removed only when a value above zero is applied. A parse failure adds the invalid
     * message and leaves the not-positive one as it is, so typing "0" and then clearing the field
     * leaves both messages listed until a positive number is entered.
     */
    private void applyMaxColumns() {
        boolean error = false;
        // columns is read only after a successful parse, so its starting value of -1 never reaches
        // the legend.
        int columns = -1;
        try {
            // Integer.parseInt throws NumberFormatException both for empty text and for numbers
            // outside the int range, such as "3000000000", so both count as invalid.
            columns = Integer.parseInt(maxColumnsField.getText());
            customizer.removeMessage(maxColumnsInvalidMessage);
        } catch (NumberFormatException nfe) {
            error = true;
            customizer.addMessage(maxColumnsInvalidMessage);
        }
        if (!error) {
            // Zero is rejected along with negative values. The legend changes only on this path,
            // so a rejected entry leaves the previous column count in place.
            if (columns > 0) {
                Legend legend = chart.getLegendView();
                legend.setMaxColumns(columns);
                legend.invalidate();
                customizer.removeMessage(maxColumnsNotPositiveMessage);
                return;
            }
            customizer.addMessage(maxColumnsNotPositiveMessage);
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Creating every component first lets the layout code below add them to panels and groups
        // in any order.
        positionGroup = new ButtonGroup();
        labelGroup = new ButtonGroup();
        showLegendBox = new JCheckBox();
        positionPanel = new JPanel();
        diagramPanel = new JPanel();
        diagramLabel = new JLabel();
        topLeft = new JRadioButton();
        topCenter = new JRadioButton();
        topRight = new JRadioButton();
        leftTop = new JRadioButton();
        leftCenter = new JRadioButton();
        leftBottom = new JRadioButton();
        bottomLeft = new JRadioButton();
        bottomCenter = new JRadioButton();
        bottomRight = new JRadioButton();
        rightTop = new JRadioButton();
        rightCenter = new JRadioButton();
        rightBottom = new JRadioButton();
        columnPanel = new JPanel();
        maxColumnsLabel = new JLabel();
        maxColumnsField = new JTextField();
        orderLabel = new JLabel();
        orientationCombo = new JComboBox<>();
        layoutStyleLabel = new JLabel();
        layoutCombo = new JComboBox<>();
        labelsPositionPanel = new JPanel();
        labelPanel = new JPanel();
        labelCenter = new JRadioButton();
        labelTopLeft = new JRadioButton();
        labelTopCenter = new JRadioButton();
        labelTopRight = new JRadioButton();
        labelCenterRight = new JRadioButton();
        labelBottomRight = new JRadioButton();
        labelBottomCenter = new JRadioButton();
        labelBottomLeft = new JRadioButton();
        labelCenterLeft = new JRadioButton();

        // The checkbox spans the whole first row, and the position, column and label panels sit
        // side by side in row 1 at columns 0, 1 and 2.
        setLayout(new GridBagLayout());

        showLegendBox.setText("Show Legend");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints ();
        gridBagConstraints1.gridwidth =
            GridBagConstraints.REMAINDER;
        gridBagConstraints1.anchor =
            GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets (0, 0, 2, 0);
        add(showLegendBox, gridBagConstraints1);

        // A 5-by-5 grid: the "Chart" box spans cells 1 to 3 in both directions. The top and bottom
        // buttons sit in rows 0 and 4 across columns 1 to 3, and the left and right buttons in
        // columns 0 and 4 across rows 1 to 3. Each button therefore lies beside the part of the
        // box it stands for.
        positionPanel.setLayout(new GridBagLayout());

        positionPanel.setBorder(new CompoundBorder(
                new TitledBorder("Legend position"),
                new EmptyBorder(new Insets(12, 12, 12, 12))));

        diagramPanel.setLayout(new BorderLayout());

        diagramPanel.setBorder(new LineBorder((Color) UIManager.getDefaults().get("Label.disabledForeground")));
        diagramLabel.setHorizontalAlignment(SwingConstants.CENTER);
        diagramLabel.setText("Chart");
        diagramPanel.add(diagramLabel, BorderLayout.CENTER);

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints ();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.gridwidth = 3;
        gridBagConstraints2.gridheight = 3;
        gridBagConstraints2.fill =
            GridBagConstraints.BOTH;
        positionPanel.add(diagramPanel, gridBagConstraints2);

        topLeft.setToolTipText ("North-Left");
        // Adding each position button to positionGroup makes selection exclusive across all
        // twelve, so updatePositionSelection can select one button without clearing the others
        // itself.
        positionGroup.add(topLeft);
        topLeft.setBorder(null);
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints ();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.insets = new Insets (0, 0, 4, 0);
        positionPanel.add(topLeft, gridBagConstraints3);

        topCenter.setToolTipText ("North-Center");
        positionGroup.add(topCenter);
        topCenter.setBorder(null);
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints ();
        gridBagConstraints4.gridx = 2;
        gridBagConstraints4.gridy = 0;
        // The 7-pixel side insets spread the three top buttons apart; the bottom center button
        // uses the same insets, and the left and right center buttons get 7-pixel top and bottom
        // insets instead.
        gridBagConstraints4.insets = new Insets (0, 7, 4, 7);
        positionPanel.add(topCenter, gridBagConstraints4);

        topRight.setToolTipText ("North-Right");
        positionGroup.add(topRight);
        topRight.setBorder(null);
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints ();
        gridBagConstraints5.gridx = 3;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.insets = new Insets (0, 0, 4, 0);
        positionPanel.add(topRight, gridBagConstraints5);

        leftTop.setToolTipText ("West-Top");
        positionGroup.add(leftTop);
        leftTop.setBorder(null);
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints ();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 1;
        gridBagConstraints6.insets = new Insets (0, 0, 0, 4);
        positionPanel.add(leftTop, gridBagConstraints6);

        leftCenter.setToolTipText ("West-Center");
        positionGroup.add(leftCenter);
        leftCenter.setBorder(null);
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints ();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.insets = new Insets (7, 0, 7, 4);
        positionPanel.add(leftCenter, gridBagConstraints7);

        leftBottom.setToolTipText ("West-Bottom");
        positionGroup.add(leftBottom);
        leftBottom.setBorder(null);
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints ();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 3;
        gridBagConstraints8.insets = new Insets (0, 0, 0, 4);
        positionPanel.add(leftBottom, gridBagConstraints8);

        bottomLeft.setToolTipText ("South-Left");
        positionGroup.add(bottomLeft);
        bottomLeft.setBorder(null);
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints ();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 4;
        gridBagConstraints9.insets = new Insets (4, 0, 0, 0);
        positionPanel.add(bottomLeft, gridBagConstraints9);

        bottomCenter.setToolTipText ("South-Center");
        positionGroup.add(bottomCenter);
        bottomCenter.setBorder(null);
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints ();
        gridBagConstraints10.gridx = 2;
        gridBagConstraints10.gridy = 4;
        gridBagConstraints10.insets = new Insets (4, 7, 0, 7);
        positionPanel.add(bottomCenter, gridBagConstraints10);

        bottomRight.setToolTipText ("South-Right");
        positionGroup.add(bottomRight);
        bottomRight.setBorder(null);
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints ();
        gridBagConstraints11.gridx = 3;
        gridBagConstraints11.gridy = 4;
        gridBagConstraints11.insets = new Insets (4, 0, 0, 0);
        positionPanel.add(bottomRight, gridBagConstraints11);

        rightTop.setToolTipText ("East-Top");
        positionGroup.add(rightTop);
        rightTop.setBorder(null);
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints ();
        gridBagConstraints12.gridx = 4;
        gridBagConstraints12.gridy = 1;
        gridBagConstraints12.insets = new Insets (0, 4, 0, 0);
        positionPanel.add(rightTop, gridBagConstraints12);

        rightCenter.setToolTipText ("East-Center");
        positionGroup.add(rightCenter);
        rightCenter.setBorder(null);
        GridBagConstraints gridBagConstraints13 = new GridBagConstraints ();
        gridBagConstraints13.gridx = 4;
        gridBagConstraints13.gridy = 2;
        gridBagConstraints13.insets = new Insets (7, 4, 7, 0);
        positionPanel.add(rightCenter, gridBagConstraints13);

        rightBottom.setToolTipText ("EastBottom");
        positionGroup.add(rightBottom);
        rightBottom.setBorder(null);
        GridBagConstraints gridBagConstraints14 = new GridBagConstraints ();
        gridBagConstraints14.gridx = 4;
        gridBagConstraints14.gridy = 3;
        gridBagConstraints14.insets = new Insets (0, 4, 0, 0);
        positionPanel.add(rightBottom, gridBagConstraints14);

        GridBagConstraints gridBagConstraints15 = new GridBagConstraints ();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 1;
        gridBagConstraints15.fill =
            GridBagConstraints.VERTICAL;
        gridBagConstraints15.anchor =
            GridBagConstraints.NORTHWEST;
        add(positionPanel, gridBagConstraints15);

        // A small form with the labels in the left column and their editors in the right, one
        // setting per row.
        columnPanel.setLayout(new GridBagLayout());

        columnPanel.setBorder(new CompoundBorder(
                new TitledBorder("Column Layout of Legend Entries"),
                new EmptyBorder(new Insets(3, 6, 6, 6))));

        maxColumnsLabel.setText("Maximum Number of Columns:");
        GridBagConstraints gridBagConstraints16 = new GridBagConstraints ();
        gridBagConstraints16.fill =
            GridBagConstraints.HORIZONTAL;
        gridBagConstraints16.anchor =
            GridBagConstraints.WEST;
        columnPanel.add(maxColumnsLabel, gridBagConstraints16);

        GridBagConstraints gridBagConstraints17 = new GridBagConstraints ();
        gridBagConstraints17.fill =
            GridBagConstraints.HORIZONTAL;
        gridBagConstraints17.insets = new Insets (0, 6, 0, 0);
        columnPanel.add(maxColumnsField, gridBagConstraints17);

        orderLabel.setText("Entries Ordered:");
        GridBagConstraints gridBagConstraints18 = new GridBagConstraints ();
        gridBagConstraints18.gridx = 0;
        gridBagConstraints18.gridy = 1;
        gridBagConstraints18.fill =
            GridBagConstraints.HORIZONTAL;
        gridBagConstraints18.anchor =
            GridBagConstraints.WEST;
        gridBagConstraints18.insets = new Insets (6, 0, 0, 0);
        columnPanel.add(orderLabel, gridBagConstraints18);

        // The item order carries meaning: the listener writes the selected index as the
        // orientation, so "In Columns" must stay at index 0 and "In Rows" at index 1.
        orientationCombo.setModel(new DefaultComboBoxModel<String>(new String[] {"In Columns", "In Rows"}));
        GridBagConstraints gridBagConstraints19 = new GridBagConstraints ();
        gridBagConstraints19.gridx = 1;
        gridBagConstraints19.gridy = 1;
        gridBagConstraints19.fill =
            GridBagConstraints.HORIZONTAL;
        gridBagConstraints19.insets = new Insets (6, 6, 0, 0);
        columnPanel.add(orientationCombo, gridBagConstraints19);

        layoutStyleLabel.setText("Layout Style:");
        GridBagConstraints gridBagConstraints20 = new GridBagConstraints ();
        gridBagConstraints20.gridx = 0;
        gridBagConstraints20.gridy = 2;
        gridBagConstraints20.fill =
            GridBagConstraints.HORIZONTAL;
        gridBagConstraints20.anchor =
            GridBagConstraints.WEST;
        gridBagConstraints20.insets = new Insets (6, 0, 0, 0);
        columnPanel.add(layoutStyleLabel, gridBagConstraints20);

        // Reordering these entries would change the layout codes written to the legend, because
        // the listener sends the index plus one.
        layoutCombo.setModel(new DefaultComboBoxModel<String>(new String[] {"Grid", "Compact"}));
        GridBagConstraints gridBagConstraints21 = new GridBagConstraints ();
        gridBagConstraints21.gridx = 1;
        gridBagConstraints21.gridy = 2;
        gridBagConstraints21.fill =
            GridBagConstraints.HORIZONTAL;
        gridBagConstraints21.insets = new Insets (6, 6, 0, 0);
        columnPanel.add(layoutCombo, gridBagConstraints21);

        GridBagConstraints gridBagConstraints22 = new GridBagConstraints ();
        gridBagConstraints22.gridx = 1;
        gridBagConstraints22.gridy = 1;
        gridBagConstraints22.fill =
            GridBagConstraints.VERTICAL;
        gridBagConstraints22.anchor =
            GridBagConstraints.NORTHWEST;
        gridBagConstraints22.insets = new Insets (0, 12, 0, 0);
        add(columnPanel, gridBagConstraints22);

        // Surrounds a bordered box that holds labelCenter with the other eight label buttons. The
        // three top buttons use default constraints, and the rest give explicit cells around the
        // box at (1,1).
        labelsPositionPanel.setLayout(new GridBagLayout());

        labelsPositionPanel.setBorder(new CompoundBorder(
                new TitledBorder("Labels Position"),
                new EmptyBorder(new Insets(12, 12, 12, 12))));

        labelPanel.setLayout(new BorderLayout());

        labelPanel.setBorder(
            new CompoundBorder(
                new LineBorder((Color) UIManager.getDefaults().get("Label.disabledForeground")),
                new EmptyBorder(new Insets (4, 4, 3, 3))));
        labelCenter.setToolTipText ("Center-Center");
        // labelGroup keeps the nine label buttons exclusive, independently of the position
        // buttons' group.
        labelGroup.add(labelCenter);
        labelCenter.setBorder(null);
        labelPanel.add(labelCenter, BorderLayout.CENTER);

        GridBagConstraints gridBagConstraints23 = new GridBagConstraints ();
        gridBagConstraints23.gridx = 1;
        gridBagConstraints23.gridy = 1;
        gridBagConstraints23.insets = new Insets (6, 6, 6, 6);
        labelsPositionPanel.add(labelPanel, gridBagConstraints23);

        labelTopLeft.setToolTipText ("Top-Left");
        labelGroup.add(labelTopLeft);
        labelTopLeft.setBorder(null);
        labelsPositionPanel.add(labelTopLeft, new GridBagConstraints ());

        labelTopCenter.setToolTipText ("Top-Center");
        labelGroup.add(labelTopCenter);
        labelTopCenter.setBorder(null);
        labelsPositionPanel.add(labelTopCenter, new GridBagConstraints ());

        labelTopRight.setToolTipText ("TopRight");
        labelGroup.add(labelTopRight);
        labelTopRight.setBorder(null);
        labelsPositionPanel.add(labelTopRight, new GridBagConstraints ());

        labelCenterRight.setToolTipText ("Center-Right");
        labelGroup.add(labelCenterRight);
        labelCenterRight.setBorder(null);
        GridBagConstraints gridBagConstraints27 = new GridBagConstraints ();
        gridBagConstraints27.gridx = 2;
        gridBagConstraints27.gridy = 1;
        labelsPositionPanel.add(labelCenterRight, gridBagConstraints27);

        labelBottomRight.setToolTipText ("Bottom-Right");
        labelGroup.add(labelBottomRight);
        labelBottomRight.setBorder(null);
        GridBagConstraints gridBagConstraints28 = new GridBagConstraints ();
        gridBagConstraints28.gridx = 2;
        gridBagConstraints28.gridy = 2;
        labelsPositionPanel.add(labelBottomRight, gridBagConstraints28);

        labelBottomCenter.setToolTipText ("Bottom-Center");
        labelGroup.add(labelBottomCenter);
        labelBottomCenter.setBorder(null);
        GridBagConstraints gridBagConstraints29 = new GridBagConstraints ();
        gridBagConstraints29.gridx = 1;
        gridBagConstraints29.gridy = 2;
        labelsPositionPanel.add(labelBottomCenter, gridBagConstraints29);

        labelBottomLeft.setToolTipText ("Bottom-Left");
        labelGroup.add(labelBottomLeft);
        labelBottomLeft.setBorder(null);
        GridBagConstraints gridBagConstraints30 = new GridBagConstraints ();
        gridBagConstraints30.gridx = 0;
        gridBagConstraints30.gridy = 2;
        labelsPositionPanel.add(labelBottomLeft, gridBagConstraints30);

        labelCenterLeft.setToolTipText ("Center-Left");
        labelGroup.add(labelCenterLeft);
        labelCenterLeft.setBorder(null);
        GridBagConstraints gridBagConstraints31 = new GridBagConstraints ();
        gridBagConstraints31.gridx = 0;
        gridBagConstraints31.gridy = 1;
        labelsPositionPanel.add(labelCenterLeft, gridBagConstraints31);

        GridBagConstraints gridBagConstraints32 = new GridBagConstraints ();
        gridBagConstraints32.gridx = 2;
        gridBagConstraints32.gridy = 1;
        gridBagConstraints32.fill =
            GridBagConstraints.VERTICAL;
        gridBagConstraints32.anchor =
            GridBagConstraints.NORTHWEST;
        gridBagConstraints32.insets = new Insets (0, 12, 0, 0);
        add(labelsPositionPanel, gridBagConstraints32);

    }
    private JRadioButton bottomLeft;
    private JRadioButton labelBottomCenter;
    /**
     * Ensures that at most one of the twelve legend-position buttons is selected.
     */
    private ButtonGroup positionGroup;
    private JRadioButton rightBottom;
    private JRadioButton labelTopCenter;
    private JPanel columnPanel;
    /**
     * Ensures that at most one of the nine label-alignment buttons is selected.
     */
    private ButtonGroup labelGroup;
    private JRadioButton rightTop;
    private JRadioButton labelCenterLeft;
    /**
     * The selected item's index is the legend orientation value.
     */
    private JComboBox orientationCombo;
    private JRadioButton topRight;
    private JPanel diagramPanel;
    private JCheckBox showLegendBox;
    private JPanel positionPanel;
    private JRadioButton labelBottomRight;
    /**
     * The selected item's index plus one is the legend layout code.
     */
    private JComboBox layoutCombo;
    private JRadioButton bottomCenter;
    private JRadioButton leftTop;
    private JPanel labelPanel;
    /**
     * Uses a NumberDocument, installed in the constructor; every change to its text is run through
     * applyMaxColumns.
     */
    private JTextField maxColumnsField;
    private JRadioButton labelBottomLeft;
    private JRadioButton leftBottom;
    private JRadioButton labelTopLeft;
    private JRadioButton rightCenter;
    private JRadioButton topLeft;
    private JPanel labelsPositionPanel;
    private JRadioButton leftCenter;
    private JRadioButton labelCenter;
    private JLabel maxColumnsLabel;
    private JRadioButton labelCenterRight;
    private JRadioButton labelTopRight;
    private JLabel layoutStyleLabel;
    private JLabel diagramLabel;
    private JRadioButton bottomRight;
    private JLabel orderLabel;
    private JRadioButton topCenter;
    // End of variables declaration
}
