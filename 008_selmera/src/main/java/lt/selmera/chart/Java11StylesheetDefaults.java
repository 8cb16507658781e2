/*
 * Fills a Stylesheet with built-in defaults for fonts, colors, int flags and objects. Each value
 * is keyed by a selector string and, for most setters, a property name. Selector "." holds the
 * common defaults, and dotted selectors such as "chart.title" or "chart2D.axis" give values for
 * specific chart parts. Besides AWT colors, fonts and input masks, it stores one label layouter
 * object and a paint array.
 */
package lt.selmera.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.InputEvent;

import javax.swing.SwingConstants;

import lt.selmera.chart.chart2D.DefaultLinearLabelLayouter;

public class Java11StylesheetDefaults implements StylesheetConstants {

    /**
     * Only setters are called, so this works on a fresh stylesheet. Running it again writes equal
     * values, apart from new Font and layouter instances.
     */
    public static void fill(Stylesheet stylesheet) {
        // fonts, colors, paints

        Color[] defaultPaints = new Color[]{Color.red, Color.green, Color.blue, Color.yellow, Color.cyan, Color.orange, Color.magenta, Color.pink};

        // common defaults

        stylesheet.setFont(".", new Font("dialog", Font.PLAIN, 12));
        // A null background means no fill, since AbstractView.render and Grid.draw both skip
        // filling when the background is null.
        stylesheet.setBackground(".", null);
        stylesheet.setForeground(".", Color.black);
        stylesheet.setColor(".", "outline", Color.black);
        stylesheet.setColor(".", "fill", Color.gray);
        // Modifier masks pair mouse button 1 with a key: Shift for X and general zoom, Ctrl for Y
        // zoom and axis markers, and no key for scrolling.
        stylesheet.setFlag(".", "zoomModifiers", InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK);
        stylesheet.setFlag(".", "xZoomInModifiers", InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK);
        stylesheet.setFlag(".", "xZoomOutModifiers", InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK);
        stylesheet.setFlag(".", "yZoomInModifiers", InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK);
        stylesheet.setFlag(".", "yZoomOutModifiers", InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK);
        stylesheet.setFlag(".", "axisMarkerModifiers", InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK);
        stylesheet.setFlag(".", "scrollModifiers", InputEvent.BUTTON1_MASK);
        stylesheet.setColor(".", "shadowColor", Color.darkGray);
        // The start, center and end paints are stored as null.
        stylesheet.setColor("start", "paint", null);
        stylesheet.setColor("center", "paint", null);
        stylesheet.setColor("end", "paint", null);

        // chart

        stylesheet.setFont("chart.title", new Font("dialog", Font.BOLD, 18));

        // legend

        stylesheet.setFont("legend", new Font("dialog", Font.PLAIN, 14));
        stylesheet.setBackground("legend", new Color(255, 255, 230));
        stylesheet.setColor("legend", "selectionOutline", Color.blue);

        // axis

        stylesheet.setFont("axis.label", new Font("dialog", Font.PLAIN, 10));
        // 3D charts get a 9-point axis label font, one point smaller than the 10-point
        // "axis.label".
        stylesheet.setFont("chart3D.axis.label", new Font("dialog", Font.PLAIN, 9));
        stylesheet.setFont("axis.keyLabel", new Font("dialog", Font.BOLD, 10));
        stylesheet.setFont("axis.title", new Font("dialog", Font.PLAIN, 12));

        // axis (radar)

        stylesheet.setFont("radar.axis.title", new Font("dialog", Font.PLAIN, 13));
        stylesheet.setBackground("radar.axis.label", Color.white);

        // axis (2D)

        stylesheet.setFlag("chart2D.axis.title", "position", 0);
        // A single layouter instance is created and stored here.
        stylesheet.setObject("chart2D.axis", "labelLayout", new DefaultLinearLabelLayouter());

        // grid

        stylesheet.setForeground("axis", Color.black);
        stylesheet.setForeground("grid", Color.lightGray);
        // "chart3D.grid" gets a near-white fill, while "grid" has a null fill, which Grid.draw
        // skips.
        stylesheet.setBackground("chart3D.grid", new Color(245, 245, 245));
        stylesheet.setBackground("grid", null);
        // Grid.draw reads this flag and draws the outline only when it equals OUTLINE_DRAW.
        stylesheet.setFlag("grid", "outline", Grid.OUTLINE_DRAW);

        // generic markers

        stylesheet.setFont("markerLine.label", new Font("dialog", Font.BOLD, 10));
        stylesheet.setForeground("markerLine.label", Color.black);
        stylesheet.setBackground("markerLine.label", Color.white);
        // The position is stored through setObject as a Double, unlike the int values given by
        // setFlag.
        stylesheet.setObject("markerLine.label", "position", new Double(0.2));
        stylesheet.setFlag("markerLine.label", "alignment", 2);
        stylesheet.setForeground("markerLine", Color.red);

        stylesheet.setFlag("bar2D", "orientation", SwingConstants.HORIZONTAL);
        stylesheet.setFlag("bar2D.label", "position", 0);
        stylesheet.setFont("bar2D.label", new Font("sansserif", Font.BOLD, 12));

        stylesheet.setFlag("label", "orientation", SwingConstants.HORIZONTAL);
        // Both pie selectors receive the same eight-color array instance.
        stylesheet.setObject("pie2D", "fill", defaultPaints);
        stylesheet.setObject("pie3D", "fill", defaultPaints);
        stylesheet.setFlag("pie2D.label", "position", 0);
        stylesheet.setForeground("eventSeries", Color.blue);
        stylesheet.setForeground("connected2D", Color.blue);
        stylesheet.setForeground("connected3D", Color.blue);
        // connected2D, step2D and ribbon3D get a null fill, unlike the gray common default.
        stylesheet.setColor("connected2D", "fill", null);
        stylesheet.setColor("step2D", "fill", null);
        stylesheet.setColor("surface3D", "outline", Color.black);
        stylesheet.setColor("surface3D", "wireframe", Color.gray);
        stylesheet.setFlag("stock", "mode", 0);
        // Stock colors are split into up and down bars for both the OHLC and candle forms; the
        // mode flag starts at 0.
        stylesheet.setColor("stock", "upOHLC", Color.black);
        stylesheet.setColor("stock", "downOHLC", Color.red);
        stylesheet.setColor("stock", "upCandleFill", Color.white);
        stylesheet.setColor("stock", "upCandleOutline", Color.black);
        stylesheet.setColor("stock", "downCandleFill", Color.red);
        stylesheet.setColor("stock", "downCandleOutline", Color.black);
        stylesheet.setColor("ribbon3D", "fill", null);
    }
}
