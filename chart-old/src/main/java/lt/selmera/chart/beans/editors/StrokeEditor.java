/*
 * Edits a dashed stroke through a dash pattern box and a line width box. Changing either box
 * builds a new BasicStroke from both selections and notifies the registered StrokeChangeListeners,
 * which read the result through getStroke. setTarget loads a stroke into the boxes with the
 * updating flag raised, so that load neither rebuilds the stroke nor notifies anyone.
 */
package lt.selmera.chart.beans.editors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import lt.selmera.beans.JDashingPatternComboBox;
import lt.selmera.beans.JLineWidthComboBox;
import lt.selmera.chart.beans.editors.event.StrokeChangeListener;
import lt.selmera.util.DefaultListenerList;

public class StrokeEditor extends JPanel {
	/**
	 * Current stroke: the one passed to setTarget until a box changes, then the stroke built by
	 * updateStroke; the object passed to setTarget is not modified here.
	 */
	private BasicStroke stroke;
	/**
	 * True while setTarget sets the boxes, so their action events are ignored.
	 */
	private boolean updating = false;
	
    private final DefaultListenerList strokeChangeListeners = new DefaultListenerList(new StrokeChangeListener[0]);
	
	private JDashingPatternComboBox dashPatternBox;
	private JLabel styleLabel;
	private JLabel widthLabel;
    private JLineWidthComboBox lineWidthBox;
	
	
	public StrokeEditor() {
		initComponents();
		
		dashPatternBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (updating) return;

                updateStroke();
            }
		});
		
		lineWidthBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (updating) return;

                updateStroke();
            }
		});
	}
	
	/**
	 * Only width and dash come from the boxes; cap, join, miter limit and dash phase are fixed, so
	 * those settings of a stroke given to setTarget are lost on the first edit. Example: width 2
	 * and dash {4, 2} give BasicStroke(2, CAP_BUTT, JOIN_BEVEL, 1, {4, 2}, 0).
	 */
	private void updateStroke() {
        float lineWidth = lineWidthBox.getSelectedLineWidth();
        float[] dash = dashPatternBox.getSelectedDashingPattern();

        stroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, dash, 0);

        fireStrokeChanged();
    }
	
	
	public void addStrokeChangeListener(StrokeChangeListener listener) {
        strokeChangeListeners.addListener(listener);
    }

    public void removeStrokeChangeListener(StrokeChangeListener listener) {
        strokeChangeListeners.removeListener(listener);
    }

    /**
     * Listeners get no arguments and must call getStroke to get the new value.
     */
    protected void fireStrokeChanged() {
        StrokeChangeListener[] listeners = (StrokeChangeListener[]) strokeChangeListeners.getListeners();

        for (int i = 0; i < listeners.length; i++) {
            listeners[i].strokeChanged();
        }
    }
	
	
	public void setTarget(BasicStroke stroke) {
		this.stroke = stroke;
		updating = true;
		// The finally block clears the flag even if a setter throws, such as the
		// NullPointerException a null stroke raises at getLineWidth.
		try {
        lineWidthBox.setSelectedLineWidth(stroke.getLineWidth());
		dashPatternBox.setSelectedDashingPattern(stroke.getDashArray());
		} finally {
			updating = false;
		}
	}
	
	public BasicStroke getStroke() {
        return stroke;
    }

    /**
     * Passes the same colour to both boxes.
     */
    public void setLineRenderingColor(Color lineRenderingColor) {
        lineWidthBox.setLineRenderingColor(lineRenderingColor);
        dashPatternBox.setLineRenderingColor(lineRenderingColor);
    }
	
	
	
	
	private void initComponents() {
		styleLabel = new JLabel();
    dashPatternBox = new JDashingPatternComboBox();
    widthLabel = new JLabel();
    lineWidthBox = new JLineWidthComboBox();

    // Two rows: the style label with the dash box, then the width label with the width box; labels
    // are anchored west and boxes are stretched horizontally, 6 pixels to the right of their
    // label.
    setLayout(new GridBagLayout());

    styleLabel.setText("Style:");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    add(styleLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(0, 6, 0, 0);
    add(dashPatternBox, gridBagConstraints);

    widthLabel.setText("Width:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(12, 0, 0, 0);
    add(widthLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(12, 6, 0, 0);
    add(lineWidthBox, gridBagConstraints);
  }
}
