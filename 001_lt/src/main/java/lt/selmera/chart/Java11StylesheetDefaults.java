/*
 * Fills a Stylesheet with base values keyed by selector strings: fonts, foreground and background
 * colours, named colours, integer flags and stored objects. The single static method writes the
 * "." entries first, including the mouse modifier masks. It then writes entries for the chart
 * title, legend, axes, grid, marker line, bars, labels, pies, event, connected, step, surface,
 * stock and ribbon selectors. Every value is a fixed constant, so the result depends only on the
 * order of writes into the given stylesheet.
 */
package lt.selmera.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.InputEvent;

import lt.selmera.chart.chart2D.DefaultLinearLabelLayouter;

public class Java11StylesheetDefaults implements StylesheetConstants
{

    /**
     * Writes each default into the given stylesheet and reads none of its existing entries.
     * Because the method is static, a subclass method with the same name hides it rather than
     * overriding it, so which version runs depends on the class named at the call.
     */
    public static void fill(Stylesheet stylesheet)
    {

        // The same array instance is passed to both pie2D and pie3D below, so a change to an
        // element made through either entry is seen by the other.
        Color[] colors = new Color[] {
            Color.red,
                    Color.green,
                    Color.blue,
                    Color.yellow,
                    Color.cyan,
                    Color.orange,
                    Color.magenta,
                    Color.pink};

        // The "." entries set the general font, colours, mouse masks and shadow colour. The
        // background here is stored as null, as it is again for "grid" further down.
        stylesheet.setFont("." ,  new Font("dialog", Font.PLAIN, 12));
        stylesheet.setBackground("." ,  null);
        stylesheet.setForeground("." ,  Color.black);
        stylesheet.setColor("." , "outline", Color.black);
        stylesheet.setColor("." , "fill", Color.gray);

        // Each mask ORs InputEvent bits. Zoom and x-zoom use button 1 with Shift, y-zoom and the
        // axis marker use button 1 with Ctrl, and scroll uses button 1 alone, so the scroll mask
        // is contained in every other mask.
        stylesheet.setFlag("." ,  "zoomModifiers",
                InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK);
        stylesheet.setFlag("." ,  "xZoomInModifiers",
                InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK);
        stylesheet.setFlag("." ,  "xZoomOutModifiers",
                InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK);
        stylesheet.setFlag("." ,  "yZoomInModifiers",
                InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK);
        stylesheet.setFlag("." ,  "yZoomOutModifiers",
                InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK);
        stylesheet.setFlag("." ,  "axisMarkerModifiers",
                InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK);
        stylesheet.setFlag("." ,  "scrollModifiers", InputEvent.BUTTON1_MASK);

        stylesheet.setColor("." , "shadowColor", Color.darkGray);
        // The start, center and end paint colours are stored as explicit nulls rather than being
        // left unset.
        stylesheet.setColor("start" , "paint", null);
        stylesheet.setColor("center" , "paint", null);
        stylesheet.setColor("end" , "paint", null);

        // chart
        stylesheet.setFont("chart.title" ,  new Font("dialog", Font.BOLD, 18));

        // legend
        stylesheet.setFont("legend" ,  new Font("dialog", Font.PLAIN, 14));
        // 0xffffe6 is a packed RGB value: red 0xff, green 0xff and blue 0xe6.
        stylesheet.setBackground("legend" ,  new Color(0xffffe6));
        stylesheet.setColor("legend" , "selectionOutline", Color.blue);

        // axes stylesheet
        stylesheet.setFont("axis.label",  new Font("dialog", Font.PLAIN, 10));
        stylesheet.setFont("chart3D.axis.label",  new Font("dialog", Font.PLAIN, 9));
        stylesheet.setFont("axis.keyLabel" ,  new Font("dialog", Font.BOLD, 10));
        stylesheet.setFont("axis.title" ,  new Font("dialog", Font.PLAIN, 12));
        stylesheet.setFont("radar.axis.title" ,  new Font("dialog", Font.PLAIN, 13));
        stylesheet.setBackground("radar.axis.label" ,  Color.white);

        stylesheet.setFlag("chart2D.axis.title", "position", 0);
        // One DefaultLinearLabelLayouter instance is stored, so everything that reads the
        // chart2D.axis labelLayout entry gets that same object.
        stylesheet.setObject("chart2D.axis", "labelLayout", new DefaultLinearLabelLayouter());
        stylesheet.setForeground("axis" ,  Color.black);
        stylesheet.setForeground("grid" ,  Color.lightGray);
        // The 3D grid gets a 0xf5f5f5 background while the plain "grid" background is stored as
        // null on the next line.
        stylesheet.setBackground("chart3D.grid" ,  new Color(0xf5f5f5));
        stylesheet.setBackground("grid" ,  null);
        stylesheet.setFlag("grid" ,  "outline", 1);

        // markerLine and markerLine.label stylesheet
        stylesheet.setFont("markerLine.label" ,  new Font("dialog", Font.BOLD, 10));
        stylesheet.setForeground("markerLine.label" ,  Color.black);
        stylesheet.setBackground("markerLine.label" ,  Color.white);
        // The label position is stored through setObject as a boxed Double, unlike the int values
        // stored with setFlag.
        stylesheet.setObject("markerLine.label" , "position", new Double(0.2));
        stylesheet.setFlag("markerLine.label" , "alignment", 2);
        stylesheet.setForeground("markerLine", Color.red);

        // bar2D stylesheet
        stylesheet.setFlag("bar2D",  "orientation", 0);
        stylesheet.setFlag("bar2D.label" , "position", 0);
        stylesheet.setFont("bar2D.label" ,  new Font("sansserif", Font.BOLD, 12));

        // label stylesheet
        stylesheet.setFlag("label", "orientation", 0);

        // pie stylesheet
        stylesheet.setObject("pie2D",  "fill", colors);
        stylesheet.setObject("pie3D",  "fill", colors);
        stylesheet.setFlag("pie2D.label" , "position", 0);

        // event stylesheet
        stylesheet.setForeground("eventSeries" ,  Color.blue);

        // connected2D and connected3D stylesheet
        stylesheet.setForeground("connected2D" ,  Color.blue);
        stylesheet.setForeground("connected3D" ,  Color.blue);
        stylesheet.setColor("connected2D" , "fill", null);

        // step stylesheet
        stylesheet.setColor("step2D" , "fill", null);

        // surface3D stylesheet
        stylesheet.setColor("surface3D" , "outline", Color.black);
        stylesheet.setColor("surface3D" , "wireframe", Color.gray);

        // stock stylesheet
        stylesheet.setFlag("stock", "mode", 0);

        // ribbon stylesheet
        stylesheet.setColor("ribbon3D" , "fill", null);

        if (AbstractChartSeries.sharedFlag != 0)
        {
            ++AbstractChartObject.objectCount;
        }
    }

}
