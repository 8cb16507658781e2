package lt.selmera.chart.xml.jsf;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlForm;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import lt.selmera.chart.xml.objects.Axis;
import lt.selmera.chart.xml.objects.Chart;
import lt.selmera.chart.xml.objects.ChartData;
import lt.selmera.chart.xml.objects.Groups;
import lt.selmera.chart.xml.objects.Marker;
import lt.selmera.chart.xml.objects.Series;
import lt.selmera.chart.xml.objects.View;
import lt.selmera.chart.xml.jsf.ajax.RendererUtils;
import lt.selmera.chart.xml.jsf.ajax.UIChartReload;
import lt.selmera.chart.xml.jsf.ajax.UIReload;
import lt.selmera.util.ParseUtil;

/**
 * A view component can be used to show the rendered chart.
 */
public class ViewComponent extends HtmlForm implements ChartElement {

    public void setAreaID(String areaID) {
    }

    public String getAreaID() {
        return getImgID();
    }

    public ViewComponent() {
        // With no renderer type, JSF finds no renderer, so this component writes its own markup in
        // encodeEnd.
        setRendererType(null);
    }

    public Object getDescription() {
        return "hardcoded description string";
    }

    public String getMapID() {
        if (mapID == null) {
            // The ID is cached after the first call, e.g. client id "f1:v" gives "f1:v__map".
            mapID = getClientId(getFacesContext()) + "__map";
        }
        return mapID;
    }

    public String getFormID() {
        if (formID == null) {
            formID = getClientId(getFacesContext());
        }
        return formID;
    }

    public String getImgID() {
        if (imgID == null) {
            imgID = getClientId(getFacesContext()) + "__img";
        }
        return imgID;
    }

    public String getUID() {
        if (uid == null) {
            // Unique per view and component, e.g. "/page.jsp" + "/" + "f1:v" gives
            // "/page.jsp/f1:v". It is the session key and the chartid sent to the servlet.
            uid = getFacesContext().getViewRoot().getViewId() + "/" + getClientId(getFacesContext());
        }
        return uid;
    }

    public String getComponentType() {
        return "lt.selmera.chart.View";
    }

    /**
     * Check for collected chart data.
     */
    public boolean isBuilt() {
        return charts != null && !charts.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object saveState(FacesContext context) {
        // The slot order must match restoreState: 0 superclass state, 1 height, 2 width, 3 UID, 4
        // value, 5 datasrc, 6 encoder, 7 quality, 8 forcebaseline. Map, form and image IDs are not
        // saved and are rebuilt lazily after a restore.
        Object[] values = new Object[9];
        values[0] = super.saveState(context);
        // Height and width are stored as strings. setHeight and setWidth parse them back and fall
        // back to 400.
        values[1] = "" + getHeight();
        values[2] = "" + getWidth();
        values[3] = getUID();
        values[4] = getValue();
        values[5] = getDatasrc();
        values[6] = getEncoder();
        values[7] = getQuality();
        values[8] = getForcebaseline();
        return values;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreState(FacesContext context, Object state) {
        Object values[] = (Object[]) state;
        super.restoreState(context, values[0]);
        setHeight(values[1].toString());
        setWidth(values[2].toString());
        // The field is set directly so the saved session key is used instead of one recomputed
        // from the current view.
        uid = values[3].toString();
        // A chart list kept as value survives the round trip. On the next encode, collectChartData
        // finds it as an ArrayList and stores it again without rebuilding from children.
        setValue(values[4]);
        setDatasrc((String) values[5]);
        setEncoder((String) values[6]);
        setQuality((String) values[7]);
        setForcebaseline((String) values[8]);
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParent(UIComponent parent) {
        super.setParent(parent);
        String dSrc = (String) getAttributes().get("datasrc");
        if (dSrc != null) {
        }
    }

    /**
     * Will assign the new height property as integer. If the parameter result
     * can not be parsed 400 will be used as default height.
     *
     * @param height
     *            the height for the view image
     */
    public void setHeight(String height) {
        try {
            // Integer.valueOf throws on null or non-numeric text such as "300px", which then falls
            // back to 400. Negative numbers are accepted as given.
            this.height = Integer.valueOf(height);
        } catch (Exception e) {
            this.height = new Integer(400);
        }
    }

    /**
     * Will assign the new width property as integer. If the parameter result
     * can not be parsed 400 will be used as default width.
     *
     * @param width
     *            the width for the view image
     */
    public void setWidth(String width) {
        try {
            this.width = Integer.valueOf(width);
        } catch (Exception e) {
            this.width = new Integer(400);
        }
    }

    /**
     * Will return the set height property. If nothing has been set, 400 will
     * be used as default height.
     *
     * @return the height property
     */
    public int getHeight() {
        if (height == null) {
            height = new Integer(400);
        }
        return height;
    }

    /**
     * @return the datasrc
     */
    public String getDatasrc() {
        return datasrc;
    }

    /**
     * @param datasrc
     *            the datasrc to set
     */
    public void setDatasrc(String datasrc) {
        this.datasrc = datasrc;
    }

    /**
     * Will return the set width property. If nothing has been set, 400 will
     * be used as default width.
     *
     * @return the width property
     */
    public int getWidth() {
        if (width == null) {
            width = new Integer(400);
        }
        return width;
    }

    /**
     * Will be automatically called before every replay of the component by the
     * JSF framework.
     *
     * @param context
     *            the context of this callback.
     */
    public void encodeBegin(FacesContext context) throws IOException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeEnd(FacesContext context) throws IOException {
        // With a datasrc set, nothing is put into the session, and the servlet gets a datasrc
        // parameter instead.
        if (getDatasrc() == null) {
            // put all chart information into the session
            putChartData(context);
        }
        // start to write the chart object
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("img", this);
        writer.writeAttribute("id", getImgID(), null);
        if (getStyleClass() != null) {
            writer.writeAttribute("class", getStyleClass(), null);
        }
        // Builds the src URL. For context path "/app" and UID "/page.jsp/f1:v" it starts with
        // "/app/ChartServlet?chartid=%2Fpage.jsp%2Ff1%3Av:0.7312". The encoded UID has no literal
        // ':', so the first ':' separates the key from the random suffix. The suffix gives a new
        // URL on every render, so a cached image is not reused. Encoder, quality and forcebaseline
        // are appended without encoding.
        writer.writeAttribute("src", context.getExternalContext()
                .getRequestContextPath()
                + "/ChartServlet?chartid="
                + URLEncoder.encode(getUID(), "UTF-8")
                + ':'
                + Math.random()
                + (getEncoder() == null ? "" : "&encoder=" + getEncoder())
                + (getQuality() == null ? "" : "&quality=" + getQuality())
                + (getForcebaseline() == null ? ""
                        : "&forcebaseline=" + getForcebaseline()) + "&width="
                + getWidth() + "&height=" + getHeight()
                + (getDatasrc() == null ? "" : "&datasrc="
                        + URLEncoder.encode(getDatasrc(), "UTF-8")),
                null);
        writer.writeAttribute("alt", "", null);
        // Uses the same width and height as the URL. A user style is appended last, so its
        // declarations come after the size.
        writer.writeAttribute("style", "width: " + getWidth() + "px; height: "
                + getHeight() + "px"
                + (getStyle() == null ? "" : "; " + getStyle()), null);
        writer.endElement("img");
    }

    /**
     * Makes the given source component reload this chart: its event (the reload's "event",
     * "onclick" by default) submits the enclosing form as an AJAX request, and the reload's
     * listener then names this chart for the answer. With downloadXML the browser also fetches
     * the chart as an XML download once the answer is in.
     *
     * @param source the component whose event reloads the chart
     * @param context the context of this call
     * @param reload the reload component nested in the source
     * @param downloadXML whether to download the chart as XML after reloading
     */
    public void addReload(UIComponent source, FacesContext context, UIChartReload reload,
            boolean downloadXML) {
        String event = reload.getStringValue("event", UIReload.DEFAULT_EVENT);
        RendererUtils.addEventAttributeValue(source, context, event, RendererUtils.FORCE_SUBMIT,
                getClientId(context));
        if (downloadXML) {
            try {
                RendererUtils.addEventAttributeValue(source, context, event,
                        RendererUtils.AFTER_SUBMIT, "window.location.href = \""
                                + context.getExternalContext().getRequestContextPath()
                                + "/ChartServlet?chartid=" + URLEncoder.encode(getUID(), "UTF-8")
                                + ":" + Math.random() + "&export\";");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Will write an empty form tag to the output stream of this request if
     * this chart has a child. The form will have a default action to JSF and
     * a button to submit the change of an actual map area to the server.
     *
     * @param context the context of this call
     */
    protected void encodeForm(FacesContext context) throws IOException {
        // embed a form - if an action component exists
        UIComponent action = null;
        // The first UIComponent child becomes the action. Others are ignored.
        for (Object child : getChildren()) {
            if (child instanceof UIComponent) {
                action = (UIComponent) child;
                break;
            }
        }
        if (action != null) {
            ResponseWriter writer = context.getResponseWriter();
            writer.startElement("form", null);
            writer.writeAttribute("id", getFormID(), null);
            writer.writeAttribute("action", context.getApplication()
                    .getViewHandler()
                    .getActionURL(context, context.getViewRoot().getViewId()),
                    null);
            writer.writeAttribute("style", "display: none", null);
            writer.startElement("input", null);
            writer.writeAttribute("type", "submit", null);
            writer.writeAttribute("value", "c", null);
            // The hidden submit button is named after the action's client id, so posting this form
            // sends that id as a request parameter.
            writer.writeAttribute("name", action.getClientId(context), null);
            writer.writeAttribute("id", action.getClientId(context), null);
            writer.endElement("input");
            writer.endElement("form");
        }
    }

    /**
     * Will take the list and create a view holding its charts, as the chart servlet reads it.
     *
     * @param list
     *            the list that should be converted
     * @return the view holding the charts of the given list
     */
    private View toView(ArrayList list) {
        // Each element is cast to Chart, so a non-Chart element throws ClassCastException.
        View view = new View();
        for (int i = 0; i < list.size(); i++)
            view.addChart((Chart) list.get(i));
        return view;
    }

    /**
     * Will assign the given list of charts to the internal map in the
     * user session.
     */
    private void storeCharts(FacesContext context, ArrayList list) {
        // store the view in session
        getFacesContext().getExternalContext().getSessionMap().put(getUID(),
                toView(list));
        // The session holds a view of the charts under the UID. The list kept here makes isBuilt true, so
        // later renders only refresh the session entry.
        charts = list;
        setValue(list);
    }

    /**
     * Will collect the list of data for all chart objects that are within this
     * component and put them into the current session to use it later on for
     * rendering the chart.
     *
     * @param context the context of the current thread.
     */
    public void putChartData(FacesContext context) {
        // charts already available?
        if (isBuilt()) {
            // then just put them in the session
                storeCharts(context, charts);
        } else {
            // This runs only while no non-empty chart list is held. An empty list leaves isBuilt
            // false, so the next render collects again.
            collectChartData(context);
        }
    }

    /**
     * Collect all the chart data from the value or the children.
     */
    private void collectChartData(FacesContext context) {
        // Any failure while collecting is rethrown, so encodeEnd writes no img tag pointing at
        // whatever the session holds under the UID.
        try {
            // is a list of charts set as value?
            if (getValue() instanceof ArrayList) {
                // assign value
                storeCharts(context, (ArrayList) getValue());
            } else {
                // Only an ArrayList value is used directly. Any other value falls through to
                // building charts from ChartComponent children.
                if (getChildCount() > 0) {
                    ArrayList c = new ArrayList();
                    // collect charts
                    for (Object o : getChildren()) {
                        if (o instanceof ChartComponent) {
                            c.add(buildChart((ChartComponent) o));
                        }
                    }
                    // store list?
                    if (c.size() > 0) {
                        // Nothing is stored when no child yields a chart.
                        storeCharts(context, c);
                    }
                }
            }
        } catch (Exception e) {
            throw new FacesException(e);
        }
    }

    /**
     * Will build a valid chart object using the provided object.
     *
     * @param component the chart component
     * @return the built chart object
     */
    private Chart buildChart(ChartComponent component) {
        // take the chart object of the component
        Chart chart = component.getChart(false);
        // Children are applied only when the chart component has no value. When several children
        // of one kind exist, the later one replaces the earlier, except X axes, which accumulate.
        if (component.getValue() == null) {
            // check charts components
            for (Object o : component.getChildren()) {
                if (o instanceof TitleComponent) {
                    applyTitle(chart, (TitleComponent) o);
                } else if (o instanceof ChartDataComponent) {
                    applyChartData(chart, (ChartDataComponent) o);
                } else if (o instanceof LegendComponent) {
                    applyLegend(chart, (LegendComponent) o);
                } else if (o instanceof AxisComponent) {
                    applyAxes(chart, (AxisComponent) o);
                } else if (o instanceof NoteComponent) {
                    applyNotes(chart, (NoteComponent) o);
                } else if (o instanceof GridComponent) {
                    applyGrid(chart, (GridComponent) o);
                }
            }
        }
        return chart;
    }

    /**
     * Will take the chartData  and add a new default chart data object to it,
     * before all sub-objects will be applied like a new series or so.
     *
     * @param chart the chart to enhance
     * @param component the chartdata - component
     */
    private void applyChartData(Chart chart, ChartDataComponent component) {
        // create default data object
        ChartData data = new ChartData();
        // apply basic information
        if (component.getDateformat() != null) {
            // A new ChartData is created on each call, so a second chart data child replaces the
            // first on the chart.
            data.setDateFormat(component.getDateformat());
        }
        // check for child nodes (if there are no assigned direct child objects
        //                        from the constructor incl. the id)
        if (component.getValue() == null) {
            // check for supported sub tags
            for (Object o : component.getChildren()) {
                if (o instanceof SeriesComponent) {
                    applySeries(data, (SeriesComponent) o);
                } else if (o instanceof CategoriesComponent) {
                    addCategories(data, (CategoriesComponent) o);
                } else if (o instanceof LabelsComponent) {
                    applyLabels(data, (LabelsComponent) o);
                } else if (o instanceof SpacingComponent) {
                    applySpacing(data, (SpacingComponent) o);
                } else if (o instanceof SeparatorComponent) {
                    applySeparator(data, (SeparatorComponent) o);
                } else if (o instanceof PluginComponent) {
                    data.getPlugins().addPlugin(((PluginComponent) o).getType());
                }
            }
        }
        // add to chart
        chart.setChartdata(data);
    }

    /**
     * Will add the children names to the given category.
     *
     * @param data the data object to manage the categories
     * @param component the component to retrieve information from
     */
    private void addCategories(ChartData data, CategoriesComponent component) {
        // check for supported sub tags
        for (Object o : component.getChildren()) {
            if (o instanceof CategoryComponent) {
                data.addCategory(((CategoryComponent) o).getName());
            }
        }
    }

    private void applyLabels(ChartData data, LabelsComponent component) {
        data.setLabels(component.getLabels());
    }

    private void applySpacing(ChartData data, SpacingComponent component) {
        data.setSpacing(component.getSpacing());
    }

    /**
     * The separator gets the data object as its parent after being set, so each refers to the
     * other.
     */
    private void applySeparator(ChartData data, SeparatorComponent component) {
        // set separator
        data.setSeparator(component.getSeparator());
        // assign parent!!!
        component.getSeparator().setParent(data);
    }

    private void applyTitle(Chart chart, TitleComponent component) {
        chart.setTitle(component.getTitleObject());
    }

    private void applyLegend(Chart chart, LegendComponent component) {
        chart.setLegend(component.getLegend());
    }

    private void applyAxes(Chart chart, AxisComponent component) {
        // check for supported sub tags
        for (Object o : component.getChildren()) {
            if (o instanceof XAxisComponent) {
                XAxisComponent x = (XAxisComponent) o;
                Axis myaxis = x.getAxis();
                applyAxisLabels(x, myaxis);
                // X axes are added, so several can coexist. Y and Z are set, so the last one wins.
                chart.addAxis(myaxis);
            } else if (o instanceof YAxisComponent) {
                YAxisComponent y = (YAxisComponent) o;
                Axis myaxis = y.getAxis();
                applyAxisLabels(y, myaxis);
                chart.setYaxis(myaxis);
            } else if (o instanceof ZAxisComponent) {
                ZAxisComponent z = (ZAxisComponent) o;
                Axis myaxis = z.getAxis();
                applyAxisLabels(z, myaxis);
                chart.setZaxis(myaxis);
            }
        }
    }

    private void applyNotes(Chart chart, NoteComponent component) {
        // check for supported sub tags
        for (Object o : component.getChildren()) {
            if (o instanceof HeaderNoteComponent) {
                chart.setHeadernote(((HeaderNoteComponent) o).getNote());
            } else if (o instanceof FooterNoteComponent) {
                chart.setFootnote(((FooterNoteComponent) o).getNote());
            }
        }
    }

    private void applyGrid(Chart chart, GridComponent component) {
        chart.setGrid(component.getGrid());
    }

    private void applyAxisLabels(UIComponent component, Axis myaxis) {
        // check for supported sub tags
        for (Object o : component.getChildren()) {
            if (o instanceof AxisLabelComponent) {
                myaxis.setAxislabel(((AxisLabelComponent) o).getAxisLabel());
            } else if (o instanceof AxisTitleComponent) {
                myaxis.setAxistitle(((AxisTitleComponent) o).getAxisTitle());
            }
        }
    }

    private void applySeries(ChartData data, SeriesComponent component) {
        // create new series
        Series series = component.getSeriesObject();
        if (component.getValue() == null) {
            // check for supported sub tags
            for (Object o : component.getChildren()) {
                if (o instanceof DataComponent) {
                    addSeriesData(series, (DataComponent) o);
                } else if (o instanceof FillComponent) {
                    applyFill(series, (FillComponent) o);
                } else if (o instanceof LineComponent) {
                    applyLine(series, (LineComponent) o);
                } else if (o instanceof ExplodedComponent) {
                    applyExploded(series, (ExplodedComponent) o);
                } else if (o instanceof MarkerComponent) {
                    applyMarker(series, (MarkerComponent) o);
                } else if (o instanceof GroupsComponent) {
                    applyGroups(series, (GroupsComponent) o);
                }
            }
        }
        // add to data
        data.addSeries(series);
    }

    private void addSeriesData(Series series, DataComponent component) {
        series.addData(component.getDataObject());
    }

    private void applyFill(Series series, FillComponent component) {
        series.setFill(component.getFill());
    }

    private void applyLine(Series series, LineComponent component) {
        series.setLine(component.getLine());
    }

    /**
     * Only values of 0 or more are applied. A negative radius leaves the series unchanged.
     */
    private void applyExploded(Series series, ExplodedComponent component) {
        // parse it
        double exploded = ParseUtil.parseDouble(component.getRadius());
        // check value
        if (exploded >= 0.0) {
            series.setExploded(exploded);
        }
    }

    private void applyMarker(Series series, MarkerComponent component) {
        Marker marker = component.getMarker();
        if (component.getValue() == null) {
            // check for supported sub tags
            for (Object o : component.getChildren()) {
                if (o instanceof MarkerDataComponent) {
                    marker.addMarkerdata(((MarkerDataComponent) o)
                            .getMarkerdata());
                }
            }
        }
        series.setMarker(marker);
    }

    private void applyGroups(Series series, GroupsComponent component) {
        // Groups is always set on the series. It stays empty when the groups component has a
        // value.
        Groups groups = new Groups();
        if (component.getValue() == null) {
            // collect groups
            for (UIComponent o : (List<UIComponent>) (List) component.getChildren()) {
                if (o instanceof GroupComponent) {
                    groups.addGroup(((GroupComponent) o).getName());
                }
            }
        }
        series.setGroups(groups);
    }

    private Object value;

    private String uid;

    private String datasrc;

    /**
     * the encoder property
     */
    private String encoder;

    /**
     * the quality property
     */
    private String quality;

    /**
     * force baseline property
     */
    private String forcebaseline;

    /**
     * the id of the map
     */
    private String mapID;

    /**
     * the id of the form
     */
    private String formID;

    /**
     * the id of the image
     */
    private String imgID;

    /**
     * the height of the view image
     */
    private Integer height;

    /**
     * the width of the view image
     */
    private Integer width;

    /**
     * the charts
     */
    private ArrayList charts;

    public String getEncoder() {
        return encoder;
    }

    public void setEncoder(String encoder) {
        this.encoder = encoder;
    }

    public String getForcebaseline() {
        return forcebaseline;
    }

    public void setForcebaseline(String forcebaseline) {
        this.forcebaseline = forcebaseline;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    /**
     * The type identification of this control.
     */
    public static final String COMPONENT_TYPE = "lt.selmera.chart.View";

}
