/*
 * Edits a chart's title text and the font and color of its title view. The constructor builds the
 * form and wires two listeners. Edits in the text area are pushed straight into the chart title,
 * and the font button opens a modal chooser whose OK action writes into the title view's style.
 * setTarget must run before the user edits or clicks, because both listeners dereference target.
 * It then calls updateFields to copy the current title into the text area, and the updatingTitle
 * flag keeps that copy from being echoed back.
 */
package lt.selmera.chart.beans.editors;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lt.selmera.beans.JFontChooser;
import lt.selmera.chart.Style;
import lt.selmera.chart.beans.MChart2D;

/**
 * General properties editor.
 */
public class GeneralEditor extends Editor {

  /**
   * Chart being edited; null until setTarget, and both listeners assume it is set.
   */
  private MChart2D target;

  /** True while updateFields writes the chart title into the text area. */
  private boolean updatingTitle;

  /**
   * Construct a new GeneralEditor instance.
   */
  public GeneralEditor() {
    initComponents();

    // Every document change writes the whole text back to the chart title. The events that
    // setText fires in updateFields are skipped.
    titleArea.getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        updateTitle(e);
      }

      public void insertUpdate(DocumentEvent e) {
        updateTitle(e);
      }

      public void removeUpdate(DocumentEvent e) {
        updateTitle(e);
      }

      // All three document callbacks share this method, so insertions, removals and attribute
      // changes all replace the title with the full current text rather than applying the change
      // alone.
      private void updateTitle(DocumentEvent e) {
        if (updatingTitle) {
          return;
        }
        target.setTitle(titleArea.getText());
      }
    });

    fontButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The chooser starts from the title style's current font and foreground, and the OK action
        // later changes this same Style object in place.
        final Style style = target.getTitleView().style;
        
        Color color = style.getForeground();
        final Font font = style.getFont();
        final JFontChooser chooser = new JFontChooser(font, color);
        
        ActionListener okAction = new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            Font selected = chooser.getSelectedFont();
            Color selectedColor = chooser.getSelectedColor();
            style.setFont(selected);
            style.setForeground(selectedColor);
            // Invalidating the title view after the style changes tells it to refresh with the new
            // font and color.
            target.getTitleView().invalidate();
          }
        };
        
        // The dialog is modal and anchored on the button, and the cancel listener is null, so only
        // the OK path changes the style.
        JFontChooser.createDialog(fontButton, 
            "Choose font style and color", true, chooser, okAction, null).show();
      }
    });
  }

  /**
   * Sets the edited chart.
   * @param target the chart.
   */
  public void setTarget(MChart2D target) {
    this.target = target;
    updateFields();
  }

  /** Updates the title field from the chart. */
  public void updateFields() {
    // The flag is cleared in finally so that an exception from getTitle or setText cannot leave
    // the listener muted for good; a null target throws here.
    updatingTitle = true;
    try {
      titleArea.setText(target.getTitle());
    } finally {
      updatingTitle = false;
    }
  }

  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {
    this.titleLabel = new JLabel();
    this.titleScrollPane = new JScrollPane();
    this.titleArea = new JTextArea();
    this.titleFontLabel = new JLabel();
    this.fontButton = new JButton();
    this.fontPanel = new JPanel();

    setLayout(new GridBagLayout());

    this.titleLabel.setText("Chart Title:");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    add(this.titleLabel, gridBagConstraints);

    this.titleArea.setRows(2);
    this.titleScrollPane.setViewportView(this.titleArea);

    // Column 1 of row 0 stretches horizontally with weightx 1, so extra width goes to the title
    // field, and the 6-pixel left inset separates it from the label.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 6, 0, 0);
    add(this.titleScrollPane, gridBagConstraints);

    this.titleFontLabel.setText("Chart Title Font:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(12, 0, 0, 0);
    add(this.titleFontLabel, gridBagConstraints);

    this.fontButton.setText("change...");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(12, 6, 0, 0);
    add(this.fontButton, gridBagConstraints);

    // The empty fontPanel in row 2 carries weighty 1 and takes all spare height, so the two rows
    // above stay packed at the top.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.weighty = 1.0;
    add(this.fontPanel, gridBagConstraints);
  }// </editor-fold>//GEN-END:initComponents

  // <editor-fold defaultstate="collapsed" desc="Generated Fields">//GEN-BEGIN:variables
  private JButton fontButton;
  private JLabel titleLabel;
  private JScrollPane titleScrollPane;
  private JPanel fontPanel;
  private JLabel titleFontLabel;
  private JTextArea titleArea;
  // End of variables declaration//GEN-END:variables

}
