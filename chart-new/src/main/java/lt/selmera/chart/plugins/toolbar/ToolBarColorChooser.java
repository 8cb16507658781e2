package lt.selmera.chart.plugins.toolbar;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import lt.selmera.chart.android.stubs.java.awt.Color;

/**
 * The "Custom color..." chooser of the color buttons: a modal toolbar dialog with a hue (across) by
 * saturation (down) image at the brightness of a slider; pressing or dragging on the image picks
 * the color under the marker.
 */
final class ToolBarColorChooser {

	private ToolBarColorChooser() {
	}

	/**
	 * Shows the chooser and waits for it.
	 * 
	 * @return the chosen color, or null when the dialog is cancelled or closed
	 */
	static Color chooseColor(Dialog parent, String title, Color initial) {
		final AdvancedColorChooserPanel panel = new AdvancedColorChooserPanel(initial != null ? initial : Color.white);
		final Color[] chosen = new Color[1];
		final ToolbarDialog dialog = new ToolbarDialog(parent, true) {
			private static final long serialVersionUID = 2561003470928184143L;

			@Override
			public void close() {
				dispose();
			}
		};
		dialog.setModal(true);
		dialog.getTitlePane().add(new JLabel(title), BorderLayout.WEST);
		dialog.getContentPane().add(panel, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chosen[0] = panel.getColor();
				dialog.close();
			}
		});
		buttons.add(ok);
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new CloseActionListener(dialog));
		buttons.add(cancel);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		return chosen[0];
	}

	/**
	 * The hue and saturation image with its marker, the brightness slider and a preview of the color.
	 */
	static class AdvancedColorChooserPanel extends JPanel {

		private static final long serialVersionUID = -6407326040561302787L;
		final ColorImage colorImage = new ColorImage(200, 150);
		final JLabel imageLabel = new SelectionMarkerLabel(this);
		final Point markerPosition = new Point();
		private final JSlider brightnessSlider = new JSlider(JSlider.VERTICAL, 0, 100, 100);
		private final JLabel preview = new JLabel();
		private float hue, saturation, brightness;

		AdvancedColorChooserPanel(Color initial) {
			super(new BorderLayout(4, 4));
			imageLabel.setIcon(new ImageIcon(colorImage));
			imageLabel.addMouseListener(new MousePressAdapter(this));
			imageLabel.addMouseMotionListener(new MouseDragAdapter(this));
			add(imageLabel, BorderLayout.CENTER);
			brightnessSlider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// a brightness set through setHsbValues moves the slider too, and is not set again
					if (brightnessSlider.getValue() != Math.round(brightness * 100))
						setHsbValues(hue, saturation, brightnessSlider.getValue() / 100f);
				}
			});
			add(brightnessSlider, BorderLayout.EAST);
			preview.setOpaque(true);
			preview.setPreferredSize(new java.awt.Dimension(40, 20));
			add(preview, BorderLayout.SOUTH);
			float[] hsb = Color.RGBtoHSB(initial.getRed(), initial.getGreen(), initial.getBlue(), null);
			setHsbValues(hsb[0], hsb[1], hsb[2]);
		}

		/**
		 * Selects a color: the image is drawn at its brightness, the marker moves to its hue and
		 * saturation and the preview shows it.
		 */
		void setHsbValues(float h, float s, float b) {
			hue = h;
			saturation = s;
			if (b != brightness || brightnessSlider.getValue() != Math.round(b * 100)) {
				brightness = b;
				colorImage.paint(b);
				brightnessSlider.setValue(Math.round(b * 100));
			}
			markerPosition.setLocation(colorImage.getX(h), colorImage.getY(s));
			preview.setBackground(new java.awt.Color(Color.HSBtoRGB(h, s, b)));
			imageLabel.repaint();
		}

		Color getColor() {
			return Color.getHSBColor(hue, saturation, brightness);
		}
	}

	/**
	 * Image of all hues (left to right) and saturations (full at the top) at one brightness.
	 */
	static class ColorImage extends BufferedImage {

		private float brightness;

		ColorImage(int width, int height) {
			super(width, height, BufferedImage.TYPE_INT_RGB);
		}

		void paint(float b) {
			brightness = b;
			for (int x = 0; x < getWidth(); x++)
				for (int y = 0; y < getHeight(); y++)
					setRGB(x, y, Color.HSBtoRGB(hue(x), saturation(y), b));
		}

		/**
		 * The hue, saturation and brightness at a point; points outside the image take its edge.
		 */
		void getHsbValues(int x, int y, float[] hsb) {
			hsb[0] = hue(Math.min(Math.max(x, 0), getWidth() - 1));
			hsb[1] = saturation(Math.min(Math.max(y, 0), getHeight() - 1));
			hsb[2] = brightness;
		}

		private float hue(int x) {
			return x / (float) (getWidth() - 1);
		}

		private float saturation(int y) {
			return 1f - y / (float) (getHeight() - 1);
		}

		int getX(float hue) {
			return Math.round(hue * (getWidth() - 1));
		}

		int getY(float saturation) {
			return Math.round((1f - saturation) * (getHeight() - 1));
		}
	}
}
