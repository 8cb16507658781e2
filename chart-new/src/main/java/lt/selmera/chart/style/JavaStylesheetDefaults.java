package lt.selmera.chart.style;

import java.util.Map;

import lt.selmera.chart.android.stubs.java.awt.AlphaComposite;
import lt.selmera.chart.android.stubs.java.awt.BasicStroke;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.RenderingHints;
import lt.selmera.chart.android.stubs.java.awt.event.InputEvent;
import lt.selmera.chart.chart2D.axis.layouters.DefaultLinearLabelLayouter;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.ColorPalette;
import lt.selmera.chart.style.enums.HatchFills;
import lt.selmera.chart.style.enums.ImagePaintMode;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.TextPaintMode;
import lt.selmera.chart.style.enums.TickLayout;
import lt.selmera.chart.style.enums.TitlePosition;

/**
 * The values every style falls back to (the default stylesheet): a colour palette for series,
 * black on white for charts, axes, legends and texts, the default font, thin lines, plain fills, axis ticks, labels and titles, gradients, shadow
 * offsets (no shadow colours) and the mouse modifiers of the zoom and scroll plugins. Tags are given without a prefix, so they
 * apply to any object's style that asks for them.
 */
public final class JavaStylesheetDefaults {

	private JavaStylesheetDefaults() {
	}

	/**
	 * The settings table of a style: the plugins and strategies put per-style defaults there
	 * directly.
	 */
	public static Map<Key, Object> getUseDefaultValues(Style style) {
		return style.settings;
	}

	public static void fill(Stylesheet s) {
		s.suspendListeners();
		// whole chart
		s.setFont(".", new Font(Font.DEFAULT_FONT_NAME, Font.PLAIN, Font.DEFAULT_FONT_SIZE));
		// Series colours: a palette, which a series' own style reads as no colour (so the series
		// takes its own colour) and an element's numbered sub style reads as palette[index].
		Color[] palette = ColorPalette.DEFAULT_PALETTE.getPalette(16);
		s.setObject(".", "foreground", palette);
		s.setObject(".", "background", palette);
		for (String tag : new String[] { "chart2D", "chart3D", "legend", "title", "chart.title", "textMarker",
				"breakline", "viewGrid", "decoratedView", "labels", "marker", "markerRange" }) {
			s.setForeground(tag, Color.black);
			s.setBackground(tag, Color.white);
		}
		// a line series fills the area under it only when it is given a background of its own
		s.setBackground("line2D", null);
		s.setBackground("line3D", null);
		// a 2D pie's slices (and their legend symbols) take one colour unless per-slice styles are given
		s.setBackground("pie", palette[0]);
		s.setForeground("axis", Color.black);
		s.setForeground("grid", Color.lightGray);
		s.setForeground("markerLine", Color.red);
		s.setStroke(".", new BasicStroke(1f));
		s.setComposite(".", AlphaComposite.SrcOver);
		s.setRenderingHints(".", new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
		s.setProperty(".", "paintMode", PaintMode.FILL_PAINT);
		s.setProperty(".", "orientation", Orientation.VERTICAL);
		s.setObject(".", "palette", palette);
		s.setFlag(".", "selection", 0);

		// focus, null values; no shadows (a shadow's offsets are there for a style that sets its colours)
		s.setForeground("focus", Color.blue);
		s.setStroke("focus", new BasicStroke(2f));
		s.setForeground("null", Color.gray);
		s.setBackground("null", Color.lightGray);
		s.setForeground("nullFocus", Color.blue);
		s.setBackground("nullFocus", Color.lightGray);
		s.setStroke("nullFocus", new BasicStroke(2f));
		s.setForeground("shadow", null);
		s.setBackground("shadow", null);
		s.setObject("shadow", "xoffset", Integer.valueOf(3));
		s.setObject("shadow", "yoffset", Integer.valueOf(3));

		// labels: their text colour is under "labels"; no box around them
		s.setForeground("label", null);
		s.setBackground("label", null);
		s.setObject("label", "layouter", new DefaultLinearLabelLayouter());
		s.setProperty("label", "mode", TextPaintMode.LABEL);
		s.setProperty("label", "orientation", Orientation.HORIZONTAL);
		s.setProperty("label", "alignment", Alignment.CENTER);
		s.setObject("label", "rotation", Double.valueOf(0));
		s.setObject("label", "position", Double.valueOf(0.5));
		s.setFlag("label", "offset", 2);

		// axis ticks, titles and arrows
		s.setProperty("tick", "layout", TickLayout.OUTSIDE);
		s.setFlag("tick", "length", 4);
		s.setFlag("tick", "offset", 0);
		s.setFlag("tick", "spacing", 2);
		s.setFlag("tick", "count", 2);
		s.setProperty("title", "position", TitlePosition.INLINE);
		s.setProperty("title", "mode", TextPaintMode.LABEL);
		s.setProperty("title", "halign", Alignment.CENTER);
		s.setProperty("title", "valign", Alignment.CENTER);
		s.setObject("title", "rotation", Double.valueOf(0));
		s.setFlag("title", "offset", 4);
		s.setObject("arrow", "dimension", new Dimension(6, 8));
		s.setObject("arrow", "draw", Boolean.FALSE);
		s.setObject("arrow", "twoway", Boolean.FALSE);

		// fills: gradients run top to bottom from the background to white
		s.setObject(".", "starthalign", Float.valueOf(0.5f));
		s.setObject(".", "startvalign", Float.valueOf(0f));
		s.setObject(".", "endhalign", Float.valueOf(0.5f));
		s.setObject(".", "endvalign", Float.valueOf(1f));
		s.setObject(".", "factor", Float.valueOf(1f));
		s.setObject(".", "cyclic", Boolean.FALSE);
		s.setProperty(".", "hatch", HatchFills.values()[0]);
		s.setProperty(".", "imageMode", ImagePaintMode.STRETCH);

		// plugins: zoom with the left button, scroll with shift, rotate with the left button
		s.setFlag(".", "zoomModifiers", InputEvent.BUTTON1_DOWN_MASK);
		s.setFlag(".", "xZoomInModifiers", InputEvent.BUTTON1_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		s.setFlag(".", "yZoomInModifiers", InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK);
		s.setFlag(".", "scrollModifiers", InputEvent.BUTTON3_DOWN_MASK);
		s.setFlag(".", "rotationModifiers", InputEvent.BUTTON1_DOWN_MASK);
		s.resumeListeners();
	}
}
