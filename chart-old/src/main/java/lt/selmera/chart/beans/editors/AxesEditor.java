/*
 * Swing panel that lists the chart's axes and, beside the list, shows through a CardLayout either
 * a hint or an AxisEditor for the selected axis. setTarget stores the chart and calls
 * updateFields, which rebuilds the list from the chart's Axis2D objects, refreshes the status
 * label and switches the card. A selection listener repeats the last two steps on every selection
 * change. The status text comes from the same renderer that draws the rows, so both read "X axis"
 * or "Y axis".
 */
package lt.selmera.chart.beans.editors;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lt.selmera.chart.ChartObject;
import lt.selmera.chart.beans.MChart2D;
import lt.selmera.chart.beans.MChart2DCustomizer;
import lt.selmera.chart.chart2D.Axis2D;
import lt.selmera.chart.chart2D.Axis2DX;

/**
 *  Class AxesEditor.
 *
 *  This class is designed to work along with
 *  MChart2DCustomizer.
 *  Targets of this customizer are Axes of the chart.
 */


public class AxesEditor extends Editor {
    /**
     * Null until setTarget supplies it, so updateFields and refreshAxesList must not run before
     * then.
     */
    private MChart2D chart;

    // First Card of the layout, shown while no axis is selected
    private JLabel hintLabel;

    // Second Card of the layout
    private AxisEditor axisEditor;

    // Card Keys.
    private static final String NULL_CARD="Null Editor";
    private static final String AXIS_CARD="Axis Editor";

    private JLabel axesTitleLabel;
    private JLabel statusLabel;
    /**
     * Single-selection list backed by a DefaultListModel of Axis2D; its selected index decides
     * which card is shown.
     */
    private JList axesList;
    private JPanel cardPanel;
    private JScrollPane axesScrollPane;



    /**
     * initComponents must run first, because it creates cardPanel, statusLabel and axesList, which
     * the rest of the constructor configures.
     */
    public AxesEditor(MChart2DCustomizer customizer) {
        // Build up the ui.
        initComponents();

        // create components of editor
        // (as variables of this class)
        axisEditor = new AxisEditor(customizer);

        // The hint card is added first, so CardLayout shows it until an axis is selected.
        hintLabel=new JLabel("Select one of axes to edit it here.");
        hintLabel.setHorizontalAlignment(SwingConstants.CENTER);
        hintLabel.setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
        // set its content for components of card panel.
        cardPanel.add(hintLabel,NULL_CARD);
        cardPanel.add(axisEditor,AXIS_CARD);

        // set content for status label
        statusLabel.setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));

        axesList.setModel(new DefaultListModel());
        // One renderer instance draws every row and also supplies the status-label text.
        axesList.setCellRenderer(new AxesListRenderer(this));

        axesList.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e) {
                // Runs on every change, including a change to no selection.
                updateAxisEditorStatusLabel();
                onSelectionChanged(AxesEditor.this);
            }});
    }

    public void setTarget(MChart2D chart) {
        this.chart=chart;
        updateFields();
    }


    /**
     * The list must be rebuilt before the label and the card read its selection.
     */
    public void updateFields() {
        refreshAxesList();
        updateAxisEditorStatusLabel();
        showSelectedAxis();
    }


    /**
     * Keeps only ChartObjects that are Axis2D, in chart order. For example, objects [series, X
     * axis, Y axis] give two rows, X then Y.
     */
    private void refreshAxesList() {
        Object previousSelection=axesList.getSelectedValue();
        DefaultListModel model=(DefaultListModel)axesList.getModel();
        model.removeAllElements();

        ChartObject[] objects=chart.getChart().getObjects();
        for(int i=0; i<objects.length; i++) {
            if(objects[i] instanceof Axis2D) {
                model.addElement((Axis2D)objects[i]);
            }
        }

        // contains uses equals. If the selected axis is no longer among the objects, nothing stays
        // selected.
        if(model.contains(previousSelection)) {
            axesList.setSelectedValue(previousSelection,true);
        }
    }



    /**
     * Asks the renderer for the row with isSelected true and reads its text. A selected Axis2DX
     * therefore gives " Editing X axis".
     */
    public void updateAxisEditorStatusLabel() {
        Object selection=axesList.getSelectedValue();
        if(selection!=null) {
            JLabel descLabel=(JLabel)axesList.getCellRenderer().getListCellRendererComponent(axesList,selection,
                                                                                             axesList.getSelectedIndex(),true,false);
            statusLabel.setText(" Editing "+descLabel.getText());
        } else {
            statusLabel.setText(" There is no axis selected ");
        }
    }

    /**
     * Index -1 means no selection and shows the hint. Otherwise the axis is passed to axisEditor
     * before its card is revealed.
     */
    private void showSelectedAxis() {
        CardLayout cl=(CardLayout)(cardPanel.getLayout());
        int index=axesList.getSelectedIndex();
        if(index!=-1) {
            Axis2D axis=(Axis2D)(((DefaultListModel)axesList.getModel()).get(index));
            axisEditor.setTargets(axis,chart);
            cl.show(cardPanel,AXIS_CARD);
        } else {
            cl.show(cardPanel,NULL_CARD);
        }
    }



    /**
     * Re-targeting the same axis makes AxisEditor and its subeditors reload their fields.
     */
    public void updateAxesRangesFields() {
        showSelectedAxis();
    }


    /**
     * Two-column grid: row 0 holds the title and the status label, and row 1 holds the list and
     * the card panel. Only the card panel has weights, so it takes all extra space.
     */
    private void initComponents() {
        // Create components
        axesTitleLabel = new JLabel();
        statusLabel = new JLabel();
        cardPanel = new JPanel();
        axesScrollPane = new JScrollPane();
        axesList = new JList();
        GridBagConstraints gridBagConstraints;

        setLayout(new GridBagLayout());

        axesTitleLabel.setText("Axes:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 6, 0);
        add(axesTitleLabel, gridBagConstraints);

        statusLabel.setText("Editing ... axis");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 12, 5, 0);
        add(statusLabel, gridBagConstraints);

        cardPanel.setLayout(new CardLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 12, 0, 0);
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(cardPanel, gridBagConstraints);

        axesScrollPane.setPreferredSize(new Dimension(100, 100));
        axesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        axesScrollPane.setViewportView(axesList);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(axesScrollPane, gridBagConstraints);

    }


    /**
     * One shared label, reconfigured and returned on each call. Every value is cast to Axis2D, so
     * the model must hold only axes.
     */
    static class AxesListRenderer extends JLabel implements ListCellRenderer {
        // Renders list entries as "X axis" or "Y axis".

        protected Border defaultBorder;
        final private AxesEditor owner;

        public AxesListRenderer(AxesEditor editor) {
            owner=editor;
            setOpaque(true);
            defaultBorder=new EmptyBorder(1,1,1,1);
            setBorder(defaultBorder);
        }

        public Component getListCellRendererComponent(JList list,Object value,int index,
                                                      boolean isSelected,boolean cellHasFocus) {
            Axis2D axis=(Axis2D)value;
            if(isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setFont(list.getFont());
            // The 1-pixel empty border keeps the text from shifting when the focus border is
            // removed.
            setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : defaultBorder);

            // Anything that is not an Axis2DX is labelled Y.
            setText((axis instanceof Axis2DX ? "X" : "Y")+" axis");

            return this;
        }
    }

    static void onSelectionChanged(AxesEditor editor) {
        editor.showSelectedAxis();
    }



}
