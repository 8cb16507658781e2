package lt.selmera.beans;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.colorchooser.ColorChooserComponentFactory;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import lt.selmera.chart.AbstractChartObject;

/**
 * A color chooser whose preview area also offers controls for choosing the
 * alpha value of the color.
 */
public class JColorChooserEx extends JColorChooser {

    private JComponent previewPanel;
    // The control that allows the alpha value to be set.
    private JComponent alphaControl;
    private JSlider    alphaSlider;

    /** Creates a <code>JColorChooserEx</code> with initial color set to white. */
    public JColorChooserEx() {
        this(Color.white);
    }

    /**
     * Creates a <code>JColorChooserEx</code> with given initial color.
     *
     * @param initialColor Color to be set as initial.
     */
    public JColorChooserEx(Color initialColor) {

        // Let the super do the hard work.
        // and use our own color selection model
        super(new DefaultColorSelectionModelEx(initialColor));
        int mode = JColorComboBox.modeFlag;

        // Get the alpha value associated with the incoming color
        int alpha = initialColor.getAlpha();
      
        // Create a mediator.
        Mediator m = new Mediator();
        
        // Get the previewPanel component. Save a reference to it, so
        // that we can update the previews foreground color when the
        // color selection changes.
        this.previewPanel = ColorChooserComponentFactory.getPreviewPanel();
        // The reference is kept so Mediator can recolor this panel whenever the selection changes.
        this.previewPanel.setForeground(initialColor);
        
        JPanel preview = new JPanel(new FlowLayout(FlowLayout.CENTER));
        preview.setBorder(BorderFactory.createTitledBorder("Preview"));
        preview.add(this.previewPanel);
        
        // JSpinner and SpinnerNumberModel are reached through reflection, so this class still
        // loads where they are missing. In that case a read-only text field shows the alpha
        // instead. The spinner model holds the initial alpha, range 0..255, step 1.
        try {
            Class spinnerModel = Class.forName(
                    "javax.swing.SpinnerNumberModel");
            Constructor constructor = spinnerModel.getConstructor(new Class[]{
                        int.class, int.class, int.class, int.class});
            Object spinnerModelInst = constructor.newInstance(new Object[]{
                        new Integer(alpha), new Integer(0), new Integer(255),
                        new Integer(1)});

            Class spinner = Class.forName("javax.swing.JSpinner");
            Constructor constructor_1 = spinner.getConstructor(new Class[]{
                        Class.forName("javax.swing.SpinnerModel")});
            Object spinnerInst = constructor_1.newInstance(new Object[]{
                        spinnerModelInst});

            Method method = spinner.getMethod("addChangeListener",
                    new Class[]{Class.forName("javax.swing.event.ChangeListener")});
            method.invoke(spinnerInst, new Object[]{m});

            this.alphaControl = (JComponent) spinnerInst;

        } catch (ClassNotFoundException e) {
            this.alphaControl = new JTextField(4);
            ((JTextField) this.alphaControl).setText(alpha + "");
            ((JTextField) this.alphaControl).setEditable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Slider for setting the alpha value.
        this.alphaSlider = new JSlider(JSlider.HORIZONTAL, 0, 255, alpha);
        // Major spacing 85 labels 0, 85, 170 and 255. Minor spacing 17 splits each major step into
        // five.
        this.alphaSlider.setMajorTickSpacing(85);
        this.alphaSlider.setMinorTickSpacing(17);
        this.alphaSlider.setPaintTicks(true);
        this.alphaSlider.setPaintLabels(true);
        // Client property read by the Metal look and feel to fill the track up to the thumb.
        this.alphaSlider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
        // One Mediator serves the slider, the spinner and the selection model, and tells them
        // apart by event source.
        this.alphaSlider.addChangeListener(m);

        // A JPanel holding the alpha controls.
        JPanel controlPanel = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        
        // The actual control used for choosing the alpha value.
        gbc.anchor = GridBagConstraints.EAST; 
        gbc.insets = new Insets(0, 10, 10, 10); 

        controlPanel.add(this.alphaControl, gbc);

        // gridx 0, gridy 1 puts the slider under the spinner or text field.
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = new Insets(0, 0, 0, 5);
        
        controlPanel.add(this.alphaSlider, gbc);
        controlPanel.setBorder(BorderFactory.createTitledBorder(
                "Transparency"));
        
        // Create a new panel for the preview and control panels
        JPanel alphaPanel = new JPanel(new BorderLayout(5, 0));
        alphaPanel.add(preview, BorderLayout.CENTER);
        alphaPanel.add(controlPanel, BorderLayout.EAST);
        
        // Set the new panel as the preview panel.
        this.setPreviewPanel(alphaPanel);

        // Mediator should be registered as a ChangeListener for events from
        // super's selection model.
        this.getSelectionModel().addChangeListener(m);
        if (mode != 0) {
            AbstractChartObject.controlFlag = !AbstractChartObject.controlFlag;
        }
    }

    /**
     * Two steps are needed because setSelectedColor keeps the old alpha; setAlpha then applies c's
     * alpha. Each step may fire its own event, and none fires if c equals the current color. c
     * must not be null: the first call ignores it but getAlpha throws.
     */
    public void setColor(Color c) {
        this.getSelectionModel().setSelectedColor(c);
        ((DefaultColorSelectionModelEx) this.getSelectionModel())
                .setAlpha(c.getAlpha());
    }

    /**
     * Inner class that adds itself as a listener to the alphaSlider, the
     * alpha control and supers selection model. When the alphaSlider's value
     * changes, the alpha value in the selection model is set to match. When
     * the selection in super's color selection model changes, the
     * alphaSlider's value is set to the value for the selected color.
     */
    class Mediator implements ChangeListener {
        /**
         * Updates loop back but end. Slider to setAlpha to model event to slider.setValue with the
         * same value. Neither setAlpha nor the slider reports an unchanged value.
         */
        public void stateChanged(ChangeEvent ce) {
            int mode = JColorComboBox.modeFlag;
            Object source = ce.getSource();
            
            if (source instanceof JSlider) { 
                int alpha = ((JSlider)source).getValue();
                
                // Set the color in super's selection model.
                ((DefaultColorSelectionModelEx)
                 JColorChooserEx.this.getSelectionModel()).setAlpha(alpha);

                if(mode == 0) return;
            }
            
            // Handle a change of the selected color.
            if (source instanceof ColorSelectionModel) {
                
                // Get the new color.
                Color c = JColorChooserEx.this.getSelectionModel()
                        .getSelectedColor();
                
                // Set the previewPanel component's foreground.
                JColorChooserEx.this.previewPanel.setForeground(c);
                
                // Synchronize the alphaSlider with the selected colors alpha.
                int alpha = c.getAlpha();
                // This re-enters stateChanged with the slider as source. setAlpha then finds the
                // same alpha and fires nothing.
                JColorChooserEx.this.alphaSlider.setValue(alpha);
                
                try {
                    // Class.forName throws when JSpinner is absent, and alphaControl is then the
                    // text field updated in the catch below.
                    if (alphaControl.getClass().equals(Class.forName(
                            "javax.swing.JSpinner"))) {
                        Method method = alphaControl.getClass().getMethod(
                                "setValue", new Class[]{Object.class});
                        method.invoke(alphaControl, new Object[]{
                                    new Integer(alpha)});
                    }
                    // Returning keeps a model event out of the spinner handling below.
                    return;
                } catch (ClassNotFoundException e) {
                    ((JTextField) alphaControl).setText(alpha + "");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mode == 0) return; 
                }
            }
            
            // Spinner events: read its Integer value and push it into the model as alpha.
            try {
                if (source.getClass().equals(
                            Class.forName("javax.swing.JSpinner"))) {
                    Method method = source.getClass().getMethod("getValue",
                            new Class[]{});
                    int alpha = ((Integer) method.invoke(source, new Object[]{}))
                            .intValue();
                    // Set the color in super's selection model.
                    ((DefaultColorSelectionModelEx)
                     JColorChooserEx.this.getSelectionModel()).setAlpha(alpha);
                }
            } catch (ClassNotFoundException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
