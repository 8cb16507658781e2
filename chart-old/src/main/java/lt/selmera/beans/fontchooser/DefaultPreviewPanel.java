/*
 * Shows a live sample of the chosen font on a white, bordered label. As a change listener on a
 * FontSelectionModel, it redraws on each event with the model's font and color and with text
 * naming that font. Before any event, the label describes its own default font.
 */
package lt.selmera.beans.fontchooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DefaultPreviewPanel
        extends JPanel
        implements ChangeListener {
    private JLabel previewLabel;

    public DefaultPreviewPanel() {
        super();
        build();
    }

    private void build() {
        previewLabel = new JLabel();
        previewLabel.setText(describeFont(previewLabel.getFont()));

        JPanel jFontPreviewPanel1 = this;

        jFontPreviewPanel1.setLayout(new BorderLayout());
        jFontPreviewPanel1.setBorder(new CompoundBorder(
                new EmptyBorder(new Insets(5, 5, 5, 5)),
                new LineBorder(Color.black)
        ));
        // The label is made opaque so the white background is actually painted.
        previewLabel.setBackground(Color.white);
        previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
        previewLabel.setOpaque(true);
        jFontPreviewPanel1.add(previewLabel, BorderLayout.CENTER);
    }

    public void stateChanged(ChangeEvent e) {
        // The event source is cast, so this listener must only be registered on a
        // FontSelectionModel.
        FontSelectionModel fsm = (FontSelectionModel) e.getSource();
        previewLabel.setText(describeFont(fsm.getSelectedFont()));
        previewLabel.setFont(fsm.getSelectedFont());
        previewLabel.setForeground(fsm.getSelectedColor());
    }

    /**
     * Uses the font's logical name, size and style; for example a bold size-12 font named "Serif"
     * gives "Serif 12 Bold".
     */
    private String describeFont(Font font) {
        String answer =
                font.getName() + " " + font.getSize() + " ";
        // each case appends exactly one style name
        switch (font.getStyle()) {
            case Font.PLAIN:
                answer += "Plain";
                break;
            case Font.ITALIC:
                answer += "Italic";
                break;
            case Font.BOLD:
                answer += "Bold";
                break;
            case Font.BOLD | Font.ITALIC:
                answer += "Bold Italic";
        }
        return answer;
    }
}
