package lt.selmera.chart.beans.editors;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

import lt.selmera.chart.beans.MChart2D;
import lt.selmera.chart.beans.MChart2DCustomizer;
import lt.selmera.chart.chart2D.Axis2D;

/**
 *  Class AxisEditor.
 *
 *  This class is designed to work along with
 *  MChart2DCustomizer.
 *  Target of this customizer is an Axis of the chart.
 */

public class AxisEditor extends Editor {

    private MChart2D chart;
    private Axis2D axis;

    private AxisMapperEditor mapperEditor;
    private JPanel container;
    private JTabbedPane tabbedPane;

    /**
     * initComponents must run first, because it creates container, which holds the mapper editor
     * inside the "Scale" tab.
     */
    public AxisEditor(MChart2DCustomizer customizer) {
        // Build up the ui.
        initComponents();

        // Create subeditors
        mapperEditor=new AxisMapperEditor(customizer);


        // Add subeditors to other containers
        container.add(mapperEditor,BorderLayout.CENTER);
    }


    /**
     * The mapper editor refreshes itself from these targets. This editor's own updateFields has
     * nothing to sync.
     */
    public void setTargets(Axis2D axis,MChart2D chart) {
        this.axis=axis;
        this.chart=chart;

        // Pass targets on to the subeditor
        mapperEditor.setTargets(axis,chart);

        updateFields();
    }


    public void updateFields() {

    }

    public void updateSubeditors() {
        mapperEditor.update();
    }

    private void initComponents() {
        // Create components
        tabbedPane = new JTabbedPane();
        container = new JPanel();

        setLayout(new BorderLayout());

        container.setLayout(new BorderLayout());
        container.setBorder(new EmptyBorder(new Insets(12,12,12,12)));
        tabbedPane.addTab("Scale", container);

        add(tabbedPane, BorderLayout.CENTER);
    }

}
