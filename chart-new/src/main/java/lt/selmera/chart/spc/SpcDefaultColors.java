/*
 * Applies one fixed look to the parts of SPC charts. Each static method sets colors, fonts, paint
 * mode or stroke on the object passed in and keeps no state, so the methods can be called in any
 * order and calling one again reapplies the same values. The same blue (60, 120, 181) is used for
 * bars, plain lines and data lines, red for limit lines, and a twice-darkened green for center
 * lines. Overloads take either a LineSeries or a MarkerLine for the same role.
 */
package lt.selmera.chart.spc;

import lt.selmera.chart.android.stubs.java.awt.BasicStroke;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.MarkerLine;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.LabeledMarker;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.style.enums.PaintMode;

class SpcDefaultColors {

	static void setBarColors(final BarSeries series) {
		series.getPaintStyle().setPaintMode(PaintMode.GRADIENT_PAINT);
		// The gradient runs from the opaque blue to the same blue at alpha 200, and the outline
		// uses the opaque blue darkened.
		series.getPaintStyle().getGradientStyle().setColors(new Color(60, 120, 181, 255), new Color(60, 120, 181, 200));
		series.getPaintStyle().setForeground(new Color(60, 120, 181, 255).darker());
	}

	static void setGridColors(final Grid grid) {
		grid.getPaintStyle().setForeground(Color.GRAY);
		grid.getPaintStyle().setBackground(new Color(240, 240, 240));
		// Fill paint mode is set so the light gray background applies across the grid, with gray
		// as the foreground.
		grid.setPaintMode(PaintMode.FILL_PAINT);
	}

	static void setLineColors(final LineSeries series) {
		series.getPaintStyle().setForeground(new Color(60, 120, 181, 255).darker());
	}

	static void setLCLColors(final LineSeries series) {
		series.style.setForeground(Color.RED);
	}

	static void setUCLColors(final LineSeries series) {
		series.style.setForeground(Color.RED);
	}

	static void setCenterColors(final LineSeries series) {
		series.style.setForeground(Color.GREEN.darker().darker());
	}

	static void setDataColors(final LineSeries series) {
		series.getPaintStyle().setForeground(new Color(60, 120, 181, 255).darker());
	}

	static void setMakerColors(final AbstractMarker marker) {
		// The marker fill is a translucent orange at alpha 100, and the outline is the same orange
		// darkened and opaque.
		marker.getPaintStyle().setBackground(new Color(250, 186, 96, 100));
		marker.getPaintStyle().setForeground(new Color(250, 186, 96).darker());
	}

	static void setLabeledMarkerColors(final LabeledMarker marker) {
		// Background and foreground are cleared, so the marker's look rests on its bold black
		// tahoma text.
		marker.getPaintStyle().setBackground(null);
		marker.getPaintStyle().setForeground(null);
		marker.getTextStyle().setColor(Color.BLACK);
		marker.getTextStyle().setFont(new Font("tahoma", Font.BOLD, 10));
	}

	static void setTextMarkerColors(final TextMarker marker) {
		// Null markers are ignored here, unlike in the other methods, which use their argument
		// directly.
		if (marker != null) {
			marker.getPaintStyle().setBackground(new Color(62, 62, 62));
			marker.getTextStyle().setFont(new Font("arial", Font.BOLD, 12));
			marker.getTextStyle().setColor(Color.WHITE);
			marker.getPaintStyle().setTransparencyValue(225);
		}
	}

	static void setCriticalLineColors(final MarkerLine line) {
		line.getPaintStyle().setForeground(Color.BLACK);
		// The stroke is dashed with width 1: 3 units drawn and 8 skipped, starting at dash phase
		// 0.
		line.getPaintStyle().setStroke(
				new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, new float[] { 3.0f, 8.0f }, 0));
		line.getTextStyle().setFont(new Font("Arial", Font.PLAIN, 13));
	}

	static void setCenterColors(final MarkerLine line) {
		line.getPaintStyle().setForeground(Color.GREEN.darker().darker());
		line.getTextStyle().setFont(new Font("Arial", Font.PLAIN, 13));
	}

	static void setLSLColors(final LineSeries series) {
		series.style.setForeground(Color.RED);
	}

	static void setUSLColors(final LineSeries series) {
		series.style.setForeground(Color.RED);
	}

	static void setLSLColors(final MarkerLine line) {
		line.getPaintStyle().setForeground(Color.RED);
		line.getTextStyle().setFont(new Font("Arial", Font.PLAIN, 13));
	}

	static void setUSLColors(final MarkerLine line) {
		line.getPaintStyle().setForeground(Color.RED);
		line.getTextStyle().setFont(new Font("Arial", Font.PLAIN, 13));
	}
}
