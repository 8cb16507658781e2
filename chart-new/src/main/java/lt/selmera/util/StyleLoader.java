/*
 * Reads style description lines from a file or stream and applies each one to the styles of a
 * chart's view tree, optionally pushing undo actions onto a stack. The lines are first sorted so
 * wildcard "!*" lines come before specific ones and are overridden by them. Each line is then
 * offered to every styled element while the tree is walked from the container down; the walk
 * builds a selector per element from class names and indexes, and only a line that begins with
 * that selector followed by ";" is parsed and written into that element's Style.
 */
package lt.selmera.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.android.stubs.java.awt.BasicStroke;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.font.TextAttribute;
import lt.selmera.chart.chart2D.axis.Axis2DRadar;
import lt.selmera.chart.chart2D.axis.RadarAxisSet;
import lt.selmera.chart.chart2D.series.ContourSeries;
import lt.selmera.chart.chart2D.series.MarkerDecorableSeries;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart2D.series.SupplementalPieSeries;
import lt.selmera.chart.chart2D.series.SurfaceSeries;
import lt.selmera.chart.chart3D.series.Pie3DSeries;
import lt.selmera.chart.chart3D.series.Surface3DSeries;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractLegend;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerEntry;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Key;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.view.DecoratedView;
import lt.selmera.chart.view.LabelView;
import lt.selmera.chart.view.LabeledChart;
import lt.selmera.chart.view.ViewGrid;

/**
 * To load the styles that are persisted by structural ID.
 *
 */
public class StyleLoader extends StylePersistence {

    /**
     * Change value at line.
     *
     * @param style the style to change.
     * @param description    the line to parse.
     * @param actionLog      the actions history.
     */
    private void setProperty(Style style, String description, Stack<EditStyleAction> actionLog) {
        // After the selector is stripped, the line must look like ";a;tag;attribute; =
        // type[value]", with " = " right after the fourth semicolon; the first field is read past
        // and unused. For ";x;t;a; = java.awt.Font[Dialog;0;12]" the tag is "t" and the attribute
        // "a".
        Pattern keyPtrn = Pattern.compile("^;([^;]*);([^;]*);([^;]*); = .*");
        Matcher m = keyPtrn.matcher(description);

        String tag = null;
        String attribute = null;

        if (m.find()) {
            tag = m.group(2).trim();
            attribute = m.group(3).trim();
        }

        // The type is the text between the first "=" and the next "[", trimmed; in the example
        // above it is "java.awt.Font".
        keyPtrn = Pattern.compile("=([^=\\[]*)\\[");
        m = keyPtrn.matcher(description);

        String valueType = null;

        if (m.find()) {
            valueType = m.group(1).trim();
        }

        // The value is the first bracketed run holding no brackets of its own, here "Dialog;0;12".
        keyPtrn = Pattern.compile("\\[([^\\[\\]]*)\\]");
        m = keyPtrn.matcher(description);

        String value = null;

        if (m.find()) {
            value = m.group(1).trim();
        }

        // A line missing any of the four parts is skipped without logging or changing anything.
        if (tag == null || attribute == null || valueType == null || value == null) {
            return;
        }

        Object paramValue = null;
        try {
            // All parsing happens before the undo entry and the write below, so any exception
            // thrown while parsing lands in the catch and leaves the style untouched.
            Key key = new Key(tag, attribute);

            if (valueType.equals("java.awt.Color")) {
                // Three forms are read: "cmyk;c;m;y;k" and "rgb;r;g;b" as floats, or one decimal
                // integer. Two or more parts fitting neither form leave paramValue null, which is
                // still written.
                String[] valueparts = value.split(";");

                if (valueparts.length > 1) {
                    if (valueparts.length == 5 && "cmyk".equals(valueparts[0])) {
                        float c = Float.parseFloat(valueparts[1]);
                        float m1 = Float.parseFloat(valueparts[2]);
                        float y = Float.parseFloat(valueparts[3]);
                        float k = Float.parseFloat(valueparts[4]);

                        ColorSpaceCMYK cmykSpace = new ColorSpaceCMYK();
                        paramValue = cmykSpace.createColor(c, m1, y, k);
                    } else if (valueparts.length == 4 && "rgb".equals(valueparts[0])) {
                        float r = Float.parseFloat(valueparts[1]);
                        float g = Float.parseFloat(valueparts[2]);
                        float b = Float.parseFloat(valueparts[3]);

                        paramValue = new Color(r, g, b);
                    }
                } else {
                    // Integer.parseInt takes only a signed decimal, so hex text throws
                    // NumberFormatException and the line is dropped by the catch.
                    paramValue = new Color(Integer.parseInt(value));
                }
            } else if (valueType.equals("java.awt.Font")) {
                String[] valueparts = value.split(";");
                // Needs at least name, style and size, as in "Dialog;1;12"; fewer parts throw an
                // index exception that the catch swallows.
                Font font = new Font(valueparts[0], Integer.parseInt(valueparts[1]), Integer.parseInt(valueparts[2]));

                // A fourth part reading "true", in any case, gives a derived underlined font;
                // other text keeps the font plain.
                if (valueparts.length > 3 
                        && true == Boolean.parseBoolean(valueparts[3]) ) {
                    Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
                    map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
                    font = font.deriveFont(map);
                }

                paramValue = font;
            } else if (valueType.equals(PaintMode.class.getName())) {
                // An unknown constant name yields null, which is still stored in the style.
                paramValue = getEnumerationValue(value, PaintMode.class);
            } else if (valueType.equals("java.awt.BasicStroke")) {
                // Only the first part is read, as the stroke width; later parts are ignored.
                String[] valueparts = value.split(";");

                if (valueparts.length > 0) {
                    paramValue = new BasicStroke(Float.parseFloat(valueparts[0]));
                }
            } else if (valueType.equals(Object.class.getName())){
                 paramValue = null;
            }else {
                // A null key skips both the undo entry and the write.
                key = null;
                System.out.println("Unsupported parameter type: " + valueType);
            }

            if (key != null) {
                // The action must be built before setObject because its constructor reads the
                // current value from the style, so it records what this line overwrites.
                if (actionLog != null) {
                    actionLog.add(new EditStyleAction(style, key));
                }

                style.setObject(tag, attribute, paramValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Parse the value from the string
     *
     * @param value the string value to parse.
     * @param enumerationClass the type to find.
     *
     * @return the enumeration value.
     */
    private Object getEnumerationValue(String value, Class<? extends Enum<?>> enumerationClass ) {
        // A null argument and the text "null" both give null; otherwise constants are matched by
        // their toString text.
        if (null!=value && !value.equals("null")) {
            Object[] values = enumerationClass.getEnumConstants();

            for (Object val : values) {
                if (value.equals(val.toString())) {
                    return val;
                }
            }
        }
        return null;
    }


    /**
     * Set value to the element from the string changeLabel to the string valueDescr.
     *
     * @param changeLabel, structural label.
     * @param element the element to modify.
     * @param valueDescr, string value.
     * @param actionLog the the actions history.
     */
    private void setProperty(String changeLabel, Style element, String valueDescr, Stack<EditStyleAction> actionLog) {
        // Selectors end in "#", so "X!1#" does not match a line for "X!10#". A line for a deeper
        // element, such as "X!1#Y!0# ;...", starts with "X!1#" but its remainder begins with "Y",
        // not ";", so only the element whose full selector precedes the ";" receives it.
        if (valueDescr.startsWith(changeLabel)) {
            valueDescr = valueDescr.substring(changeLabel.length()).trim();
            if (valueDescr.startsWith(";")) {
                setProperty(element, valueDescr, actionLog);
            }
        }
    }

    /**
     * Change value of the element in the container.
     *
     * @param owner, the owner of the element, which value to change.
     * @param descr, string value describing value.
     * @param actionLog the the actions history.
     */
    private void setProperty(ViewContainer owner, String descr, Stack<EditStyleAction> actionLog) {
        if (owner == null) {
            return;
        }

        // For a JChartPanel the root selector is "swing.JChartPanel!0#"; every deeper selector
        // extends it.
        String selector = getClassName(owner) + "!0#";

        if (owner instanceof JChartPanel) {

            JChartPanel pnl = (JChartPanel) owner;

            // Only a JChartPanel adds a style of its own; any container still has its root view
            // walked with index 0.
            setProperty(selector, pnl.style, descr, actionLog);
        }

        setProperty(selector, owner.getView(), descr, actionLog, 0);
    }

    /**
     * Change the selected chart element value in the given parent.
     *
     * @param prevSelector, the sub-set that holds the element.
     * @param element, the selected chart element
     * @param descr, string value that describes new style.
     * @param actionLog the the actions history.
     * @param viewId, the ID of the given chart element.
     */
    private void setProperty(String prevSelector, View element, String descr, Stack<EditStyleAction> actionLog, int viewId) {
        if (element == null) {
            return;
        }

        String selector = null;

        // LabeledChart and DecoratedView are named by the fixed class, not the runtime class, so
        // subclasses share their selector; their children all get index 0, so same-class children
        // share one selector.
        if (element instanceof LabeledChart) {
            LabeledChart chart = (LabeledChart) element;

            selector = prevSelector + getClassName(LabeledChart.class) + "!" + viewId + "#";

            setProperty(selector, chart.style, descr, actionLog);

            Enumeration<?> childs = chart.getViews();
            while (childs.hasMoreElements()) {
                View child = (View) childs.nextElement();
                setProperty(selector, child, descr, actionLog, 0);
            }
        } else if (element instanceof DecoratedView) {
            DecoratedView dv = (DecoratedView) element;

            selector = prevSelector + getClassName(DecoratedView.class) + "!" + viewId + "#";
            setProperty(selector, dv.style, descr, actionLog);

            Enumeration<?> childs = dv.getViews();
            while (childs.hasMoreElements()) {
                View child = (View) childs.nextElement();
                setProperty(selector, child, descr, actionLog, 0);
            }
        }

        // These checks are separate ifs, so an element of several types is styled under each
        // selector. A ViewGrid is always index 0 itself but numbers its children 0, 1, 2 in
        // enumeration order, which tells cells apart.
        if (element instanceof ViewGrid) {
            ViewGrid grid = (ViewGrid) element;

            selector = prevSelector + getClassName(ViewGrid.class) + "!0#";
            setProperty(selector, grid.style, descr, actionLog);

            int index = 0;
            Enumeration<?> childs = grid.getViews();
            while (childs.hasMoreElements()) {
                View child = (View) childs.nextElement();
                setProperty(selector, child, descr, actionLog, index);
                index++;
            }
        }

        if (element instanceof AbstractLegend) {
            AbstractLegend legend = (AbstractLegend) element;

            selector = prevSelector + getClassName(legend) + "!" +  0  + "#";
            setProperty(selector, legend.style, descr, actionLog);
        }

        if (element instanceof MultiSeriesChartBase) {
            MultiSeriesChartBase mschart = (MultiSeriesChartBase) element;

            // All chart objects are addressed beneath this selector, with chart index 0.
            selector = prevSelector + getClassName(mschart)  + "!" + 0 + "#";
            setProperty(selector, mschart.style, descr, actionLog);

            if(mschart.getObjects() != null){
                // Index each chart object by its position among objects of the same class.
                HashMap<Class<?>, Integer> prefixHelper = new HashMap<Class<?>, Integer>();
                for (ChartObject o : mschart.getObjects()) {
                    if (o instanceof AbstractChartObject) {
                        AbstractChartObject chartElement = (AbstractChartObject) o;

                        // The first object of a runtime class gets 0 and each later one the
                        // previous value plus one; classes A, B, A get 0, 0, 1. Objects that are
                        // not AbstractChartObject take no index.
                        Integer prefix = 0;
                        Class<?> key = chartElement.getClass();

                        if (prefixHelper.containsKey(key))
                        {
                            Integer tmp = prefixHelper.get(key);
                            prefix = tmp + 1;
                        }

                        prefixHelper.put(key, prefix);

                        List<String> nameList = null;
                        String prefixTmp = null;

                        // Names run from the runtime class up to java.lang.Object; the loops walk
                        // backwards, most general first.
                        nameList = getClassHierarchyNames(chartElement);

                        //active group that is grouped by child element name (you can change all same elements style)
                        for (int i = nameList.size() - 1; i >= 0; i--) {
                            String className = nameList.get(i);

                            // A "!*" selector lets one line style every object that is or extends
                            // that class; such lines sort before indexed ones, so an indexed line
                            // for the same object is applied later and wins.
                            selector = prevSelector + getClassName(mschart)  + "!" + 0 + "#"
                                    + className + "!" + "*" + "#";
                            setProperty(selector, chartElement.style, descr, actionLog);
                        }

                        //active group that contains information about active last selected element in chart
                        for (int i = nameList.size() - 1; i >= 0; i--) {
                            String className = nameList.get(i);
                            // The index counts objects of the runtime class, even when the name
                            // used is a superclass.
                            prefixTmp = prefixHelper.get(key).toString();

                            selector = prevSelector + getClassName(mschart)  + "!" + 0 + "#"
                                    + className + "!" + prefixTmp + "#";
                            setProperty(selector, chartElement.style, descr, actionLog);
                        }

                        // Leaves selector as the object's own indexed selector, which the radar,
                        // pie and marker branches below extend.
                        selector = prevSelector + getClassName(mschart)  + "!" + 0 + "#"
                                + getClassName(chartElement) + "!" + prefixTmp + "#";
                        setProperty(selector, chartElement.style, descr, actionLog);

                        if (chartElement instanceof RadarAxisSet) {

                            RadarAxisSet axisSet = (RadarAxisSet) chartElement;
                            // Appends the class name of the chart being walked with index 0, then
                            // each axis numbered by its order in getAxes.
                            String axisSelector = selector + getClassName(element) + "!" + "0" + "#";

                            int index = 0;
                            for (Axis2DRadar axis : axisSet.getAxes()) {
                                setProperty(axisSelector + getClassName(axis) + "!" + index++ + "#",
                                        axis.style, descr, actionLog);
                            }
                        }

                        if (chartElement instanceof PieSeries) {
                            PieSeries pie = (PieSeries) chartElement;

                            // One style per legend entry: entry i takes its Styles from the STYLE
                            // column of the metadata, entries without one are skipped, and the
                            // selector is extended by the metadata model's class name and i.
                            int entriesCount = pie.createLegendEntries().length;

                            for (int i = 0; i < entriesCount; i++) {
                                if (pie.getMetaDataModel() != null) {
                                    Styles entryStyle = (Styles) SeriesHelper.getMetaData(pie.getMetaDataModel(), pie.getDataModel(), DataColumnType.STYLE, i);

                                    if (entryStyle != null) {
                                        setProperty(selector + getClassName(pie.getMetaDataModel()) + "!" + i + "#",
                                                entryStyle.getStyle(), descr, actionLog);
                                    }
                                }
                            }
                        } else if (chartElement instanceof SupplementalPieSeries) {
                            SupplementalPieSeries pie = (SupplementalPieSeries) chartElement;
                            // Slices are styled through the main series' metadata and entry count,
                            // under this series' own selector.
                            PieSeries mainSeries = pie.getMainSeries();

                            int entriesCount = mainSeries.createLegendEntries().length;

                            for (int i = 0; i < entriesCount; i++) {
                                if (mainSeries.getMetaDataModel() != null) {
                                    Styles entryStyle = (Styles) SeriesHelper.getMetaData(mainSeries.getMetaDataModel(), mainSeries.getDataModel(),
                                            DataColumnType.STYLE, i);
                                    if (entryStyle != null) {
                                        setProperty(selector + getClassName(mainSeries.getMetaDataModel()) + "!" + i + "#",
                                                entryStyle.getStyle(), descr, actionLog);
                                    }
                                }
                            }
                        } else if (chartElement instanceof Pie3DSeries) {
                            Pie3DSeries pie = (Pie3DSeries) chartElement;

                            int entriesCount = pie.createLegendEntries().length;

                            for (int i = 0; i < entriesCount; i++) {
                                if (pie.getMetaDataModel() != null) {
                                    Styles entryStyle = (Styles) SeriesHelper.getMetaData(pie.getMetaDataModel(), pie.getDataModel(),
                                            DataColumnType.STYLE, i);
                                    if (entryStyle != null) {
                                        setProperty(selector + getClassName(pie.getMetaDataModel()) + "!" + i + "#",
                                                entryStyle.getStyle(), descr, actionLog);
                                    }
                                }
                            }
                        } else if (chartElement instanceof SurfaceSeries) {
                            // The line must start with the selector plus exactly " ;pallete;"; the
                            // palette is set on the series directly, not through Style, so no undo
                            // action is recorded.
                            String checkLabel = selector + " ;pallete;";
                            if (descr.startsWith(checkLabel)) {
                                SurfaceSeries surfaceSeries = (SurfaceSeries) chartElement;
                                Color[] colorPallete = paletteFromString(descr, checkLabel);

                                surfaceSeries.setColorPalette(colorPallete);

                            }
                        } else if (chartElement instanceof Surface3DSeries) {
                            String checkLabel = selector + " ;pallete;";
                            if (descr.startsWith(checkLabel)) {
                                Surface3DSeries surface3DSeries = (Surface3DSeries) chartElement;
                                Color[] colorPallete = paletteFromString(descr, checkLabel);

                                surface3DSeries.setColorPalette(colorPallete);
                            }
                        } else if (chartElement instanceof ContourSeries) {
                            String checkLabel = selector + " ;pallete;";
                            if (descr.startsWith(checkLabel)) {
                                ContourSeries contourSeries = (ContourSeries) chartElement;
                                Color[] colorPallete = paletteFromString(descr, checkLabel);
                                contourSeries.setColorPalette(colorPallete);
                            }
                        }

                        // Markers are addressed by class name and vertical alignment, not
                        // position, so markers sharing both share a selector and all receive the
                        // line.
                        if (chartElement instanceof MarkerDecorableSeries) {
                            MarkerDecorableSeries mdSeries = (MarkerDecorableSeries) chartElement;

                            List<MarkerEntry> markers = mdSeries.getMarkers();

                            for (MarkerEntry m : markers) {
                                Marker mark = m.getMarker();

                                if (mark instanceof AbstractMarker) {
                                    AbstractMarker locMarker = (AbstractMarker) mark;

                                    setProperty(selector + getClassName(mark) + "!" + m.getVerticalAlignment() + "#",
                                            locMarker.style, descr, actionLog);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (element instanceof LabelView) {
            LabelView label = (LabelView) element;

            // Uses the index passed from the parent, so labels in different ViewGrid cells are
            // told apart.
            selector = prevSelector + getClassName(label) + "!" + viewId + "#";
            setProperty(selector, label.style, descr, actionLog);
        }
    }
    /**
     * Parse color array from string.
     *
     * @param descr the sting to parse.
     * @param prev the prefix of the string to ignore.
     * @return the colors array.
     */
    private Color[] paletteFromString(String descr, String prev) {
        // After the label the text is space separated: a count, then that many tokens, each passed
        // to Color.decode; " 2 a b" decodes "a" and "b". A bad count or too few tokens throws out
        // of this method, before the palette is set.
        descr = descr.substring(prev.length()).trim();
        String[] splitted = descr.split(" ");
        int size = Integer.parseInt(splitted[0]);
        Color[] color = new Color[size];

        for (int i = 0; i < size; i++) {
            color[i] = Color.decode(splitted[i + 1]);
        }
        return color;
    }

    /**
     * Load style and apply it to given container,
     * and add simple changes to actionLog.
     *
     * @param fileName, location to load
     * @param container, styling element.
     * @param actionLog, log of applied simple changes.
     */
    public void loadStyles(String fileName, ViewContainer container, Stack<EditStyleAction> actionLog) {
        // If opening or reading fails, the exception is printed and the lines read so far are
        // still applied; a missing file applies nothing.
        List<String> descrLines = new ArrayList<String>();
        try {
            File d = new File(fileName);

            BufferedReader in = new BufferedReader(new FileReader(d));

            //read all description lines
            String s = in.readLine();

            while (s != null) {
                descrLines.add(s);
                s = in.readLine();
            }

            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        setLoadedProperties(descrLines, container, actionLog);
    }

    /**
     * Load style and apply it to given container,
     * and add simple changes to actionLog.
     *
     * @param inputStream, location to load style data.
     * @param container, styling element.
     * @param actionLog, log of applied simple changes.
     */
    public void loadStyles(InputStream inputStream, ViewContainer container, Stack<EditStyleAction> actionLog) {
        // Closing the BufferedReader also closes the caller's stream.
        List<String> descrLines = new ArrayList<String>();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

            //read all description lines
            String s = in.readLine();

            while (s != null) {
                descrLines.add(s);
                s = in.readLine();
            }

            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        setLoadedProperties(descrLines, container, actionLog);
    }

    /**
     * Sort lines and apply them to given container.
     *
     * @param descrLines, that describe loaded style.
     * @param container, styling element.
     * @param actionLog, log of applied simple changes.
     */
    private void setLoadedProperties(List<String> descrLines, ViewContainer container, Stack<EditStyleAction> actionLog) {
        // Lines with "!*" sort before those without, and wildcard lines by how general their path
        // segments are, so specific lines apply last and override. Collections.sort is stable, so
        // equal lines keep file order.
        Collections.sort(descrLines, new InputLinesComparator());

        // Each line walks the whole view tree and takes effect wherever its selector matches,
        // possibly on several elements.
        for (String s : descrLines) {
            setProperty(container, s, actionLog);
        }
    }
}
