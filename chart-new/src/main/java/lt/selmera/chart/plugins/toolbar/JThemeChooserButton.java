/*
 * Builds a toolbar button that opens a popup of color themes, one row of swatches per theme.
 * Hovering over a row previews that theme, and leaving it restores the current theme through
 * applyTheme. Clicking a row or a swatch applies a color through applyColor. The listeners share
 * the selectedIndex, previewIndex, previewing and themeApplicable fields. The popup is built on
 * the first press and reused on later presses, and hiding it after a preview calls onPopupHidden.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import lt.selmera.chart.engine.JavaGraphics;

abstract class JThemeChooserButton extends JPanel {

	private static final long serialVersionUID = -8396861839027258712L;
	private JPropertiesButton propertiesButton;
	private JPopupMenu popupMenu;
	/**
	 * The value -1 means no row has been picked since the popup was last opened; endPreview
	 * compares it with previewIndex.
	 */
	private int selectedIndex;
	private int previewIndex;
	/**
	 * Set while the pointer is over a row, so entering again starts no second preview until an
	 * exit clears it.
	 */
	private boolean previewing;
	private ChartObjectPropertiesEditor editor;
	/**
	 * Set by startPreview and cleared on each press, so hiding the popup calls onPopupHidden only
	 * when a preview happened.
	 */
	private boolean themeApplicable;

	public int getPreviewIndex() {
		return previewIndex;
	}

	public JThemeChooserButton(Icon icon, String tooltip,
			ChartObjectPropertiesEditor editor) {
		super(new BorderLayout());
		this.editor = editor;
		selectedIndex = -1;
		previewIndex = -1;
		previewing = false;

		buildButton(icon, tooltip);
	}

	private void buildButton(Icon icon, String tooltip) {
		propertiesButton = new JPropertiesButton(
				new IconWithDropDownIcon(icon));
		propertiesButton.setToolTipText(tooltip);
		propertiesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				boolean debugMode = ChartObjectPropertiesEditor.debugMode;
				// A press while the editor is updating opens nothing.
				if (editor.isUpdating()) {
					return;
				}

				// Reset on every press so that indices from the last popup session do not affect
				// endPreview.
				selectedIndex = previewIndex = -1;
				themeApplicable = false;

				// The theme rows are created from the chooser only on this first press.
				if (popupMenu == null) {
					popupMenu = new JPopupMenu() {
						@Override
						public void setVisible(boolean result) {
							super.setVisible(result);
							if (!result && themeApplicable) {
								onPopupHidden();
								themeApplicable = false;
							}
						}
					};
					ThemeChooser chooser = editor.getThemeChooser();
					final int length = chooser.getThemeCount();
					for (int i = 0; i < length; i++) {
						final int i2 = i;
						ActionListener al = new ActionListener() {
							public void actionPerformed(ActionEvent ae) {
								setSelectedIndex(i2);
								// A pointer that came straight onto the row's swatches (they take its mouse
								// events) previewed no theme, or another row's: the picked one is applied here.
								if (previewIndex != i2) {
									endPreview();
									startPreview(i2);
								}
								// Applies the single color of the theme's one-color palette.
								applyColor(JavaGraphics.toAwt(editor.getThemeChooser()
										.getTheme(i2).getPalette(1)[0]));
								popupMenu.setVisible(false);
								// Cleared so the next hover, even in a later session, starts a
								// preview again.
								previewing = false;
							}
						};

						// Each row shows the theme's eight-color palette.
						JThemeButton themeButton = new JThemeButton(JavaGraphics.toAwt(chooser
								.getTheme(i).getPalette(8)), al);
						themeButton.setToolTipText(chooser.getTheme(i)
								.getName()
								+ " color theme");

						themeButton.addActionListener(al);

						themeButton.addMouseListener(new MouseAdapter() {
							public void mouseEntered(MouseEvent event) {
								if (previewing) {
									return;
								}
								startPreview(i2);
								previewing = true;
							}

							public void mouseExited(MouseEvent event) {
								// Moving onto a child swatch also fires an exit, but the point is
								// still inside the row, so the preview is kept.
								if (event.getComponent().contains(event.getX(),
										event.getY())) {
									return;
								}
								endPreview();
								previewing = false;
							}

							public void mouseClicked(MouseEvent event) {
							}
						});
						popupMenu.add(themeButton);
						if (debugMode) {
							return;
						}
					}
				}
				// Anchors the popup just below the button's bottom edge.
				popupMenu.show(propertiesButton, 0, propertiesButton.getSize().height);
			}
		});
		this.add(propertiesButton, BorderLayout.CENTER);
	}

	private void setSelectedIndex(int i) {
		selectedIndex = i;
	}

	final void startPreview(int index) {
		previewIndex = index;
		themeApplicable = true;
		onPreviewChanged(index);
	}

	protected abstract void onPreviewChanged(int previewIndex);

	protected abstract void applyTheme();

	protected abstract void applyColor(Color color);

	protected abstract void onPopupHidden();

	/**
	 * Restores the theme unless the previewed row is the chosen one: preview 2 with selection -1
	 * calls applyTheme, while preview 2 with selection 2 does not.
	 */
	final void endPreview() {
		if (previewIndex != -1 && selectedIndex != previewIndex) {
			applyTheme();
		}
		previewIndex = -1;
	}

	/**
	 * A 17 by 17 swatch; clicking it applies its own color, then runs the row listener it was
	 * given.
	 */
	private class JSampleColor extends JButton {
		private static final long serialVersionUID = 1786679452659829170L;

		private Color color;

		public JSampleColor(Color color, ActionListener escapeListener) {
			this.color = color;
			Dimension dim = new Dimension(17, 17);
			setPreferredSize(dim);
			setContentAreaFilled(false);
			setBorderPainted(false);
			setFocusable(false);

			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JThemeChooserButton.this.applyColor(getColor());
				}
			});

			addActionListener(escapeListener);
		}

		public Color getColor() {
			return color;
		}

		/**
		 * Paints a rounded background, then a black frame and the color fill, both inset 2 pixels;
		 * a 17 by 17 swatch gets a 12 by 12 frame at (2, 2).
		 */
		public void paint(Graphics g) {
			super.paint(g);
			Dimension size = getSize();

			Color before = g.getColor();

			Color stroke = Constants.NULL_BORDER_COLOR;
			Color fill = Constants.NULL_FILL_COLOR;

			if (stroke != null) {
				g.setColor(stroke);
				g.fillRoundRect(0, 0, size.width - 1, size.height - 1, 3, 3);
			}

			if (fill != null) {
				g.setColor(fill);
				g.drawRoundRect(0, 0, size.width - 1, size.height - 1, 3, 3);
			}

			g.setColor(new Color(0, 0, 0));
			g.drawRect(2, 2, size.width - 5, size.height - 5);

			if (color != null) {
				g.setColor(color);
				g.fillRect(2, 2, size.width - 5, size.height - 5);
			}

			// Puts back the caller's color so later painting on the same Graphics is unaffected.
			g.setColor(before);
		}
	}

	private class JThemeButton extends JButton {

		private static final long serialVersionUID = -3428315764936356578L;

		public JThemeButton(Color[] colors, ActionListener escapeListener) {
			super();
			boolean debugMode = ChartObjectPropertiesEditor.debugMode;
			this.setRolloverEnabled(true);
			this.setContentAreaFilled(false);
			this.setFocusable(false);

			int length = colors.length;
			// Zero rows with length columns lays all the swatches out in one row, 1 pixel apart.
			JPanel panel = new JPanel(new GridLayout(0, length, 1, 1));

			for (int i = 0; i < length; ++i) {
				JSampleColor sc = new JSampleColor(colors[i], escapeListener);
				panel.add(sc);
				if (debugMode) {
					return;
				}
			}

			this.add(panel);
		}
	}
}
