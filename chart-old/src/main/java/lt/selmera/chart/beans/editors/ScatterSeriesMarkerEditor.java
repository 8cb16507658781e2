/*
 * Lets the user pick a scatter series' marker shape and its outline and fill colors. Choosing a
 * shape builds a new marker seeded with the colors currently in the two color boxes and hands it
 * to the series. Changing a color writes into the marker already stored under the "marker" key of
 * the series style and invalidates the chart. updateFields reads that marker back into the form,
 * and the inherited updatingForm flag makes all listeners ignore the events this produces. A
 * nonzero inherited editingMode keeps the color editors disabled.
 */
package lt.selmera.chart.beans.editors;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import lt.selmera.beans.JColorComboBox;
import lt.selmera.chart.beans.MChart2D;
import lt.selmera.chart.chart2D.ScatterSeries;
import lt.selmera.chart.marker.DiamondMarker;
import lt.selmera.chart.marker.DotMarker;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.marker.SquareMarker;

/**
 * Scatter series marker editor.
 * @see ScatterSeries
 */
@SuppressWarnings("unchecked")
public class ScatterSeriesMarkerEditor extends Editor {

  /**
   * Both are null until setTarget; both listeners and updateFields dereference series.
   */
  private MChart2D chart;
  private ScatterSeries series;

  /**
   * Constructs a new ScatterSeriesMarkerEditor instance.
   */
  public ScatterSeriesMarkerEditor() {
    initComponents();

    // Item positions map to the switch below: 0 means no marker, and 1 to 3 build a DotMarker,
    // SquareMarker or DiamondMarker. With no selection the index is -1, which also yields no
    // marker.
    Object[] list = new Object[]{"<none>", "Dot", "Square", "Diamond"};
    markerTypeComboBox.setModel(new DefaultComboBoxModel(list));
    markerTypeComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (updatingForm) return;
        
        int idx = markerTypeComboBox.getSelectedIndex();
        SimpleMarkerBase mb = null;
        switch (idx) {
          case 0: break;
          case 1: mb = new DotMarker(); break;
          case 2: mb = new SquareMarker(); break;
          case 3: mb = new DiamondMarker(); break;
        }
        
        if (mb != null) {
          // Colors are copied into the new marker even when editingMode is nonzero, but the color
          // boxes are then disabled again, so the marker keeps whatever they show at this moment.
          setEditorsEnabled(true);
          mb.setOutlineColor(outlineColorComboBox.getSelectedColor());
          mb.setFillColor(fillColorComboBox.getSelectedColor());
          if (editingMode != 0)
            setEditorsEnabled(false);
        }
        else setEditorsEnabled(false);
        series.showMarkers(mb);
      }
    });
    
    ActionListener markerColorListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (updatingForm) return;
        
        // The stored marker is edited in place rather than rebuilt, so the series must already
        // hold a SimpleMarkerBase under "marker".
        SimpleMarkerBase object = (SimpleMarkerBase) series.style.getObject("marker");
        
        if (e.getSource() == outlineColorComboBox) {
          object.setOutlineColor(outlineColorComboBox.getSelectedColor());
          // In mode 0 an outline change invalidates and returns at once; in other modes it falls
          // through to the fill check, which does not match this source, and reaches the shared
          // invalidate.
          if (editingMode == 0) {
            chart.getChart().invalidate();
            return;
          }
        }
        
        if (e.getSource() == fillColorComboBox) {
          object.setFillColor(fillColorComboBox.getSelectedColor());
        }

        chart.getChart().invalidate();
      }
    };
    
    outlineColorComboBox.addActionListener(markerColorListener);
    
    fillColorComboBox.addActionListener(markerColorListener);
  }

  /** Sets edited objects.
   * @param chart the chart.
   * @param series the scatter series
   */
  public void setTarget(MChart2D chart, ScatterSeries series) {
    this.chart = chart;
    this.series = series;
    updateFields();
  }

  /** Updates the editors based on the target's properties. */
  protected void updateFields() {
    int mode = editingMode;
    updatingForm = true;

    SimpleMarkerBase object = (SimpleMarkerBase) series.style.getObject("marker");
    
    if (object == null) markerTypeComboBox.setSelectedIndex(0);
    
    // In mode 0 the first matching type ends the block; in other modes the later instanceof checks
    // still run, so a marker matching several of them ends with the last match selected.
    markerType: {
      if (object instanceof DotMarker) {
        markerTypeComboBox.setSelectedIndex(1);
        if (mode == 0) break markerType;
      }
      if (object instanceof SquareMarker) {
        markerTypeComboBox.setSelectedIndex(2);
        if (mode == 0) break markerType;
      }
      if (object instanceof DiamondMarker) {
        markerTypeComboBox.setSelectedIndex(3);
      }
    }
    
    if (object != null) {
      setEditorsEnabled(true);

      // For example, a marker with a red outline and no fill, on a blue series, shows red and blue
      // in mode 0.
      Color fore = series.style.getForeground();
      Color outline = object.getOutlineColor();
      // A marker without its own outline or fill color draws in the series foreground, so
      // that color is shown instead.
      if (outline == null) outline = fore;      
      Color fill = object.getFillColor();
      if (fill == null) fill = fore;
      
      outlineColorComboBox.setSelectedColor(outline);
      fillColorComboBox.setSelectedColor(fill);
      
      // In a nonzero mode the marker's own colors are replaced in the boxes by the series
      // foreground and white, the same defaults used when there is no marker.
      if (mode != 0) {
        setEditorsEnabled(false);
        outlineColorComboBox.setSelectedColor(series.style.getForeground());
        fillColorComboBox.setSelectedColor(Color.white);
      }
    }
    else {
      setEditorsEnabled(false);
      outlineColorComboBox.setSelectedColor(series.style.getForeground());
      fillColorComboBox.setSelectedColor(Color.white);
    }

    updatingForm = false;
  }

  /**
   * Enables or disables both color labels and both color boxes together; the marker type box stays
   * enabled.
   */
  private void setEditorsEnabled(boolean state) {
    outlineColorLabel.setEnabled(state);
    outlineColorComboBox.setEnabled(state);
    fillColorLabel.setEnabled(state);
    fillColorComboBox.setEnabled(state);
  }

  
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {
    this.markerTypeLabel = new JLabel();
    this.markerTypeComboBox = new JComboBox();
    this.outlineColorLabel = new JLabel();
    this.outlineColorComboBox = new JColorComboBox();
    this.fillColorLabel = new JLabel();
    this.fillColorComboBox = new JColorComboBox();

    setLayout(new GridBagLayout());

    this.markerTypeLabel.setText("Marker type:");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    add(this.markerTypeLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(0, 6, 0, 0);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    add(this.markerTypeComboBox, gridBagConstraints);

    this.outlineColorLabel.setText("Outline color:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets(6, 0, 0, 0);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    add(this.outlineColorLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(6, 6, 0, 0);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    add(this.outlineColorComboBox, gridBagConstraints);

    this.fillColorLabel.setText("Fill color:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new Insets(6, 0, 0, 0);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    add(this.fillColorLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(6, 6, 0, 0);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    add(this.fillColorComboBox, gridBagConstraints);
  }// </editor-fold>//GEN-END:initComponents

  // <editor-fold defaultstate="collapsed" desc="Generated Fields">//GEN-BEGIN:variables
  private JLabel markerTypeLabel;
  private JComboBox markerTypeComboBox;
  private JLabel outlineColorLabel;
  private JColorComboBox outlineColorComboBox;
  private JLabel fillColorLabel;
  private JColorComboBox fillColorComboBox;
  // End of variables declaration//GEN-END:variables

}
