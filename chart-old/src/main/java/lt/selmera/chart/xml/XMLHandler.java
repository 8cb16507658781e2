/*
 * Builds a View object tree from a chart XML document as a SAX callback handler, using only
 * opening tags and their attributes. startElement passes each tag name to a chain of reader
 * methods. The reader whose name matches copies the attributes it knows into a fresh model object
 * and attaches it through the chart held by the View, reaching nested parents through getters such
 * as getChartdata and getSeriesObject rather than through a stack of open tags. A tag is therefore
 * read against whatever objects earlier tags already attached: series children go to the series
 * object the chart data holds, and axislabel or axistitle go to the axis named by the latest axis
 * tag. The state shared across callbacks is the View, the latest axis name and a character buffer.
 */
package lt.selmera.chart.xml;

import java.io.CharArrayWriter;

import lt.selmera.chart.xml.objects.Axis;
import lt.selmera.chart.xml.objects.Axislabel;
import lt.selmera.chart.xml.objects.Axistitle;
import lt.selmera.chart.xml.objects.Chart;
import lt.selmera.chart.xml.objects.ChartData;
import lt.selmera.chart.xml.objects.Data;
import lt.selmera.chart.xml.objects.Fill;
import lt.selmera.chart.xml.objects.GridObject;
import lt.selmera.chart.xml.objects.Groups;
import lt.selmera.chart.xml.objects.Labels;
import lt.selmera.chart.xml.objects.LegendObject;
import lt.selmera.chart.xml.objects.Line;
import lt.selmera.chart.xml.objects.Marker;
import lt.selmera.chart.xml.objects.Markerdata;
import lt.selmera.chart.xml.objects.Note;
import lt.selmera.chart.xml.objects.Plugins;
import lt.selmera.chart.xml.objects.Selector;
import lt.selmera.chart.xml.objects.Separator;
import lt.selmera.chart.xml.objects.Series;
import lt.selmera.chart.xml.objects.Spacing;
import lt.selmera.chart.xml.objects.Title;
import lt.selmera.chart.xml.objects.View;
import lt.selmera.util.ParseUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler 
{
	/**
	 * Collects every run of character data the parser reports through characters; it is cleared
	 * only when a view tag opens, so text from all elements inside a view accumulates in one
	 * buffer.
	 */
	private CharArrayWriter contents = new CharArrayWriter();
	
	/**
	 * Root of the parsed result; created with the handler and never reassigned, so one handler
	 * instance fills a single View and getChart returns that same object.
	 */
	private View chart = new View();
	/**
	 * Name of the axis tag seen most recently (xaxis, yaxis or zaxis), or null before any axis
	 * tag; it routes axislabel and axistitle tags, and since endElement does nothing it is never
	 * cleared once set.
	 */
	private String currentAxis = null;

	/**
	 * Called by the SAX parser for each opening tag. Each tag name matches at most one reader, so
	 * the order of the calls below does not change which object a tag builds; where that object is
	 * attached depends on which tags came earlier in the document.
	 */
	public void startElement(String uri, String name, 
			String qName, Attributes atts) throws SAXException 
	{
		// A view tag starts a fresh text buffer, dropping any character data collected before it.
		if (qName.equalsIgnoreCase("view")){
			contents.reset();
		}
		// every reader checks the element name itself
		readChart(qName, atts);
		readFooterNote(qName, atts);
		readHeaderNote(qName, atts);
		readTitle(qName, atts);
		readLegend(qName, atts);
		readChartData(qName, atts);
		parseSeriesElements(qName, atts);
		readAxis(qName, atts);
		readGrid(qName, atts);
	}

	/**
	 * Parses <data></data> elements
	 * @param qName
	 * @param atts
	 */
	private void readData(String qName, Attributes atts) {
		// Attribute values are handed to the Data setters as raw strings, without any ParseUtil
		// conversion.
		if (qName.equalsIgnoreCase("data")){
			Data data = new Data();
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("x")){
					data.setX(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("y")){
					data.setY(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("z")){
					data.setZ(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("value")){
					data.setValue(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("volume")){
					data.setVolume(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("eventstart")){
					data.setEventstart(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("eventend")){
					data.setEventend(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("opendata")){
					data.setOpendata(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("closedata")){
					data.setClosedata(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("mindata")){
					data.setMindata(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("maxdata")){
					data.setMaxdata(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("date")){
					data.setDate(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("poserr")){
					data.setPosErr(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("negerr")){
					data.setNegErr(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("file")){
					data.setFile(atts.getValue(i));
				}
			}
			// Each data tag appends one new Data to the series object the chart data returns at
			// that moment, not to the enclosing XML element as such.
			chart.getChart().getChartdata().getSeriesObject().addData(data);
		}
	}

	/**
	 * Groups the readers for tags found inside chartdata; each reader still tests the tag name
	 * itself, so at most one acts per tag.
	 */
	private void parseSeriesElements(String qName, Attributes atts) {
		readCategory(qName, atts);
		parseDataChildren(qName, atts);
		readLabels(qName, atts);
		readSeparator(qName, atts);
		readMarkerSelector(qName, atts);
		readSpacing(qName, atts);
		readPlugin(qName, atts);
		
	}

	/**
	 * Parses the <spacing></spacing> tag
	 * @param qName
	 * @param atts
	 */
	private void readSpacing(String qName, Attributes atts) {
		if (qName.equalsIgnoreCase("spacing")){
			// A new Spacing is built per tag, so an attribute left out is not inherited from an
			// earlier spacing tag; both values go through ParseUtil.parseDouble.
			Spacing spacing = new Spacing();
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("seriesspacing")){
					spacing.setSeriesspacing(ParseUtil.parseDouble(atts.getValue(i)));
				}
				if (atts.getQName(i).equalsIgnoreCase("barspacing")){
					spacing.setBarspacing(ParseUtil.parseDouble(atts.getValue(i)));	
				}
			}
			chart.getChart().getChartdata().setSpacing(spacing);
		}
		
	}

	/**
	 * Parses the <plugin></plugin> tags
	 * 
	 * @param qName
	 * @param atts
	 */
	private void readPlugin(String qName, Attributes atts) {
		if (qName.equalsIgnoreCase("plugin")){
			// Unlike most readers, this one builds no new object: it takes the chart data's
			// existing Plugins, appends to it and stores it back.
			Plugins plugins = chart.getChart().getChartdata().getPlugins();
			// Only the first attribute is examined, and only if it is named type; for example
			// <plugin type="x"/> adds x, while <plugin id="a" type="x"/> adds nothing.
			if (atts.getQName(0).equalsIgnoreCase("type")){
				plugins.addPlugin(atts.getValue(0));
			}
			chart.getChart().getChartdata().setPlugins(plugins);
		}	
	}

	/**
	 * Parses the <markerselector></markerselector> tag
	 * @param qName
	 * @param atts
	 */
	private void readMarkerSelector(String qName, Attributes atts) {
		if (qName.equalsIgnoreCase("markerselector")){
			// Uses the same attribute set as readMarker, but the result is stored on the chart
			// data as its markerselector rather than on a series.
			Marker markerselector = new Marker();
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("type")){
					markerselector.setType(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("markercolor")){
					markerselector.setMarkercolor(atts.getValue(i));
				}	
				if (atts.getQName(i).equalsIgnoreCase("fillcolor")){
					markerselector.setFillcolor(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("font")){
					markerselector.setFont(atts.getValue(i));
				}
				// color is a second name for markercolor; if both appear, the one later in atts
				// wins because each simply overwrites the field.
				if (atts.getQName(i).equalsIgnoreCase("color")){
					markerselector.setMarkercolor(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("size")){
					markerselector.setSize(ParseUtil.parseInteger(atts.getValue(i)));
				}
				if (atts.getQName(i).equalsIgnoreCase("style")){
					markerselector.setStyle(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("dotsize")){
					markerselector.setDotsize(ParseUtil.parseInteger(atts.getValue(i)));
				}
			}
			chart.getChart().getChartdata().setMarkerselector(markerselector);
		}
	}

	/**
	 * Parses the <separator></separator> tags
	 * @param qName
	 * @param atts
	 */
	private void readSeparator(String qName, Attributes atts) {
		if (qName.equalsIgnoreCase("separator")){
			Separator separator = new Separator();
			// The separator gets the current chart data as its parent, the same object it is
			// stored on after its attributes are read.
			separator.setParent(chart.getChart().getChartdata());
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("title")){
					separator.setTitle(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("value")){
					separator.setValue(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("linecolor")){
					separator.setLinecolor(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("orientation")){
					separator.setOrientation(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("font")){
					separator.setFont(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("color")){
					separator.setColor(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("size")){
					separator.setSize(ParseUtil.parseInteger(atts.getValue(i)));
				}
				if (atts.getQName(i).equalsIgnoreCase("style")){
					separator.setStyle(atts.getValue(i));
				}
			}
			chart.getChart().getChartdata().setSeparator(separator);
		}
	}

	/**
	 * Parses the <labels></labels> tags
	 * 
	 * @param qName
	 * @param atts
	 */
	private void readLabels(String qName, Attributes atts) {
		if (qName.equalsIgnoreCase("labels")){
			Labels labels = new Labels();
			// Only size is converted to a number; type, position, font, color and style stay as
			// strings.
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("type")){
					labels.setType(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("position")){
					labels.setPosition(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("font")){
					labels.setFont(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("color")){
					labels.setColor(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("size")){
					labels.setSize(ParseUtil.parseInteger(atts.getValue(i)));
				}
				if (atts.getQName(i).equalsIgnoreCase("style")){
					labels.setStyle(atts.getValue(i));
				}
			}
			chart.getChart().getChartdata().setLabels(labels);
		}
	}

	/**
	 * Parses a series and the elements belonging to it
	 * 
	 * @param qName
	 * @param atts
	 */
	private void parseDataChildren(String qName, Attributes atts) {
		// A series tag and its child tags arrive here. Every reader after readSeries writes
		// through getSeriesObject() of the chart data, so each acts on whatever series object that
		// returns when its tag arrives.
		readSeries(qName, atts);
		readExploded(qName, atts);
		readSelector(qName, atts);
		readLine(qName, atts);
		readFill(qName, atts);
		readData(qName, atts);
		readMarker(qName, atts);
		readMarkerData(qName, atts);
		readGroups(qName,atts);
	}

	/**
	 * Reads <markerdata></markerdata>
	 * @param qName
	 * @param atts
	 */
	private void readMarkerData(String qName, Attributes atts) {
		if (qName.equalsIgnoreCase("markerdata")){
			Markerdata markerdata = new Markerdata();
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("name")){
					markerdata.setName(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("x")){
					// x and y are parsed as integers, while name stays a string.
					markerdata.setX(ParseUtil.parseInteger(atts.getValue(i)));
				}
				if (atts.getQName(i).equalsIgnoreCase("y")){
					markerdata.setY(ParseUtil.parseInteger(atts.getValue(i)));
				}
			}
			// Marker data is added to the marker the series object holds right now, so where it
			// lands depends on the marker tag read before it.
			chart.getChart().getChartdata().getSeriesObject().getMarker().addMarkerdata(markerdata);
		}
	}

	/**
	 * Reads <marker></marker>
	 * @param qName
	 * @param atts
	 */
	private void readMarker(String qName, Attributes atts) {
		if (qName.equalsIgnoreCase("marker")){
			// Each marker tag builds a new Marker and stores it on the series object, so
			// markerdata read before a later marker tag stays with the earlier Marker.
			Marker marker = new Marker();
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("type")){
					marker.setType(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("markercolor")){
					marker.setMarkercolor(atts.getValue(i));
				}	
				if (atts.getQName(i).equalsIgnoreCase("fillcolor")){
					marker.setFillcolor(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("font")){
					marker.setFont(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("color")){
					marker.setMarkercolor(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("size")){
					marker.setSize(ParseUtil.parseInteger(atts.getValue(i)));
				}
				if (atts.getQName(i).equalsIgnoreCase("style")){
					marker.setStyle(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("dotsize")){
					marker.setDotsize(ParseUtil.parseInteger(atts.getValue(i)));
				}
			}
			chart.getChart().getChartdata().getSeriesObject().setMarker(marker);
		}
	}

	/**
	 * Reads <fill></fill>
	 * @param qName
	 * @param atts
	 */
	private void readFill(String qName, Attributes atts) {
		if (qName.equalsIgnoreCase("fill")){
			Fill fill = new Fill();
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("transparency")){
					fill.setTransparency(ParseUtil.parseInteger(atts.getValue(i)));
				}
				if (atts.getQName(i).equalsIgnoreCase("bgcolor")){
					fill.setBgColor(atts.getValue(i));
				}
				// color is an alias for bgcolor, and fillcolor for bgcolor2; when both forms are
				// present, the later attribute in atts wins. transparency is parsed as an integer.
				if (atts.getQName(i).equalsIgnoreCase("color")){
					fill.setBgColor(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("bgcolor2")){
					fill.setBgColor2(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("fillcolor")){
					fill.setBgColor2(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("fillstyle")){
					fill.setFillstyle(atts.getValue(i));
				}
			}
			chart.getChart().getChartdata().getSeriesObject().setFill(fill);
		}
	}

	/**
	 * Reads <line></line> of the current series
	 * 
	 * @param qName
	 * @param atts
	 */
	private void readLine(String qName, Attributes atts) {
		if (qName.equalsIgnoreCase("line")){
			Line line = new Line();
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("thickness")){
					// thickness is parsed as a double; color and type stay as strings.
					line.setThickness(ParseUtil.parseDouble(atts.getValue(i)));
				}
				if (atts.getQName(i).equalsIgnoreCase("color")){
					line.setColor(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("type")){
					line.setType(atts.getValue(i));
				}
			}
			chart.getChart().getChartdata().getSeriesObject().setLine(line);
		}
	}

	/**
	 * Reads <selector></selector>
	 * @param qName
	 * @param atts
	 */
	private void readSelector(String qName, Attributes atts) {
		if (qName.equalsIgnoreCase("selector")){
			Selector selector = new Selector();
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("color")){
					selector.setColor(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("fillcolor")){
					selector.setFillcolor(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("fillstyle")){
					selector.setFillstyle(atts.getValue(i));
				}
			}
			chart.getChart().getChartdata().getSeriesObject().setSelector(selector);
		}
	}

	/**
	 * Reads explode attributes
	 * @param qName
	 * @param atts
	 */
	private void readExploded(String qName, Attributes atts) {
		if (qName.equalsIgnoreCase("exploded")){
			// The radius is used only when it is the tag's sole attribute: <exploded
			// radius="0.2"/> sets 0.2 on the series object, while the same tag with any extra
			// attribute is ignored.
			if (atts.getLength() == 1 && atts.getQName(0).equalsIgnoreCase("radius")){
				chart.getChart().getChartdata().getSeriesObject().setExploded(ParseUtil.parseDouble(atts.getValue(0)));
			}
		}	
	}

	/**
	 * Parse series objects in chartdata->chart->view
	 * @param qName
	 * @param atts
	 */
	private void readSeries(String qName, Attributes atts) {
		if (qName.equalsIgnoreCase("series")){
			// The axis names are kept as plain strings here and are not linked to the Axis objects
			// built by readAxis; shownullvalues goes through ParseUtil.parseBoolean.
			Series serie = new Series();
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("name")){
					serie.setName(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("type")){
					serie.setType(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("xaxis")){
					serie.setXaxis(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("yaxis")){
					serie.setYaxis(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("zaxis")){
					serie.setZaxis(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("shownullvalues")){
					serie.setShowNullValues(ParseUtil.parseBoolean(atts.getValue(i)));
				}
			}
			chart.getChart().getChartdata().addSeries(serie);
		}
	}

	/**
	 * Parse <category></category> tag
	 * 
	 * @param qName
	 * @param atts
	 */
	private void readCategory(String qName, Attributes atts) {
		if (qName.equalsIgnoreCase("category")){
			// Same single-attribute rule as readExploded: <category name="Q1"/> adds Q1, but
			// <category name="Q1" id="2"/> adds nothing.
			if (atts.getLength() == 1 && atts.getQName(0).equalsIgnoreCase("name")){
				chart.getChart().getChartdata().addCategory(atts.getValue(0));
			}
		}
	}

	/**
	 * Parse a grid element
	 * @param qName
	 * @param atts
	 */
	private void readGrid(String qName, Attributes atts) {
		if (qName.equalsIgnoreCase("grid")){
			GridObject grid = new GridObject();
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("bgcolor")){
					// Grid colours are converted with ParseUtil.getColor as they are read, unlike
					// the colour strings that most other readers store.
					grid.setBgcolor(ParseUtil.getColor(atts.getValue(i)));
				}
				if (atts.getQName(i).equalsIgnoreCase("bgcolor2")){
					grid.setBgcolor2(ParseUtil.getColor(atts.getValue(i)));
				}
				if (atts.getQName(i).equalsIgnoreCase("fillstyle")){
					grid.setFillstyle(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("linecolor")){
					grid.setLineColor(ParseUtil.getColor(atts.getValue(i)));
				}
				if (atts.getQName(i).equalsIgnoreCase("xaxis")){
					grid.setXaxisName(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("yaxis")){
					grid.setYaxisName(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("zaxis")){
					grid.setYaxisName(atts.getValue(i));
				}
			}
			// Each grid tag adds another grid to the chart through addGrid, unlike the setters
			// used for title, legend or notes.
			chart.getChart().addGrid(grid);
		}
	}

	/**
	 * Parses the <xaxis>, <yaxis> and <zaxis> tags and their sub tags
	 * 
	 * @param qName
	 * @param atts
	 */
	private void readAxis(String qName, Attributes atts) 
	{
		// The x axis is passed to addAxis, while y and z go to setters; each branch also records
		// the tag name in currentAxis for the sub-tag readers.
		if (qName.equalsIgnoreCase("xaxis")){
			Axis xaxis = parseAxis("xaxis", atts);
			chart.getChart().addAxis(xaxis);
			currentAxis = "xaxis";
		} 
		if (qName.equalsIgnoreCase("yaxis")){
			Axis yaxis = parseAxis("yaxis", atts);
			chart.getChart().setYaxis(yaxis);	
			currentAxis = "yaxis";
		} 
		if (qName.equalsIgnoreCase("zaxis")){
			Axis zaxis = parseAxis("zaxis", atts);
			chart.getChart().setZaxis(zaxis);	
			currentAxis = "zaxis";
		}
		// Without this check, an axislabel or axistitle arriving before any axis tag would call
		// equals on null; such tags are skipped instead.
		if (currentAxis != null){
			// read axis sub tags
			readAxisLabelTag(qName, atts);
			readAxisTitleTag(qName, atts);
		}
	}

	/**
	 * Reads an <axistitle></axistitle> tag of the current axis
	 * @param qName
	 * @param atts
	 */
	private void readAxisTitleTag(String qName, Attributes atts) {
		if (qName.equalsIgnoreCase("axistitle")){
			// Only the axis named by currentAxis receives the title; because currentAxis is never
			// cleared, an axistitle placed after its axis element closes still goes to the last
			// axis opened.
			if (currentAxis.equals("xaxis")){
				Axistitle axistitle = parseAxisTitle(atts);
				chart.getChart().getXaxis().setAxistitle(axistitle);
			}
			if (currentAxis.equals("yaxis")){
				Axistitle axistitle = parseAxisTitle(atts);
				chart.getChart().getYaxis().setAxistitle(axistitle);
			}
			if (currentAxis.equals("zaxis")){
				Axistitle axistitle = parseAxisTitle(atts);
				chart.getChart().getZaxis().setAxistitle(axistitle);
			}
		}
	}

	/**
	 * Parses <axistitle></axistitle>
	 * 
	 * @param atts
	 * @return Axistitle
	 */
	private Axistitle parseAxisTitle(Attributes atts) {
		// Builds a detached Axistitle and leaves the choice of axis to the caller; size is the
		// only value converted to a number.
		Axistitle at = new Axistitle();
		for (int i = 0; i < atts.getLength(); i++) {
			if (atts.getQName(i).equalsIgnoreCase("title")){
				at.setTitle(atts.getValue(i));
			}
			if (atts.getQName(i).equalsIgnoreCase("font")){
				at.setFont(atts.getValue(i));
			}
			if (atts.getQName(i).equalsIgnoreCase("color")){
				at.setColor(atts.getValue(i));
			}
			if (atts.getQName(i).equalsIgnoreCase("size")){
				at.setSize(ParseUtil.parseInteger(atts.getValue(i)));
			}
			if (atts.getQName(i).equalsIgnoreCase("style")){
				at.setStyle(atts.getValue(i));
			}
			if (atts.getQName(i).equalsIgnoreCase("halign")){
				at.setHalign(atts.getValue(i));
			}
			if (atts.getQName(i).equalsIgnoreCase("valign")){
				at.setValign(atts.getValue(i));
			}
			if (atts.getQName(i).equalsIgnoreCase("position")){
				at.setPosition(atts.getValue(i));
			}
		}
		return at;
	}

	/**
	 * Mirrors readAxisTitleTag for axislabel tags, routing the parsed Axislabel to the axis
	 * recorded in currentAxis.
	 */
	private void readAxisLabelTag(String qName, Attributes atts) {
		if (qName.equalsIgnoreCase("axislabel")){
			if (currentAxis.equals("xaxis")){
				Axislabel axislabel = parseAxisLabel(atts);
				chart.getChart().getXaxis().setAxislabel(axislabel);
			}
			if (currentAxis.equals("yaxis")){
				Axislabel axislabel = parseAxisLabel(atts);
				chart.getChart().getYaxis().setAxislabel(axislabel);
			}
			if (currentAxis.equals("zaxis")){
				Axislabel axislabel = parseAxisLabel(atts);
				chart.getChart().getZaxis().setAxislabel(axislabel);
			}
		}
	}
	
	/**
	 * Parses an <axislabel></axislabel> tag 
	 * @param atts
	 * @return Axislabel
	 */
	private Axislabel parseAxisLabel(Attributes atts) {
		// size and rotateangle are converted to integers; font, color and style stay as strings.
		Axislabel al = new Axislabel();
		for (int i = 0; i < atts.getLength(); i++) {
			if (atts.getQName(i).equalsIgnoreCase("font")){
				al.setFont(atts.getValue(i));
			}
			if (atts.getQName(i).equalsIgnoreCase("color")){
				al.setColor(atts.getValue(i));
			}
			if (atts.getQName(i).equalsIgnoreCase("size")){
				al.setSize(ParseUtil.parseInteger(atts.getValue(i)));
			}
			if (atts.getQName(i).equalsIgnoreCase("style")){
				al.setStyle(atts.getValue(i));
			}
			if (atts.getQName(i).equalsIgnoreCase("rotateangle")){
				al.setRotateangle(ParseUtil.parseInteger(atts.getValue(i)));
			}
		}
		return al;
	}

	/**
	 * Parses <legend></legend>
	 * 
	 * @param qName
	 * @param atts
	 */
	private void readLegend(String qName, Attributes atts) {
		if (qName.equalsIgnoreCase("legend")){
			// maxcolumns and size are parsed as integers; the layout, alignment and colour
			// attributes are kept as strings.
			LegendObject legend = new LegendObject();
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("maxcolumns")){
					legend.setMaxcolumns(ParseUtil.parseInteger(atts.getValue(i)));
				}
				if (atts.getQName(i).equalsIgnoreCase("font")){
					legend.setFont(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("size")){
					legend.setSize(ParseUtil.parseInteger(atts.getValue(i)));
				}
				if (atts.getQName(i).equalsIgnoreCase("style")){
					legend.setStyle(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("color")){
					legend.setColor(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("layout")){
					legend.setLayout(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("orientation")){
					legend.setOrientation(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("position")){
					legend.setPosition(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("align")){
					legend.setAlign(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("labelvalign")){
					legend.setLabelvalign(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("labelhalign")){
					legend.setLabelhalign(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("bgcolor")){
					legend.setBgcolor(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("fgcolor")){
					legend.setFgcolor(atts.getValue(i));
				}
			}
			chart.getChart().setLegend(legend);
		}
	}

	/**
	 * Creates the ChartData and attaches it to the chart before reading attributes; because cd is
	 * the same object the chart now holds, setting the date format afterwards still reaches it.
	 */
	private void readChartData(String qName, Attributes atts) {
		if (qName.equalsIgnoreCase("chartdata")){
			ChartData cd = new ChartData();
			chart.getChart().setChartdata(cd);
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("dateformat")){
					cd.setDateFormat(atts.getValue(i));
				}
			}
		}
	}

	private void readTitle(String qName, Attributes atts) 
	{
		if (qName.equalsIgnoreCase("title")){
			// The title text comes from an attribute also named title, not from the element's
			// character data.
			Title title = new Title();
			for (int i = 0; i < atts.getLength(); i++) 
			{
				if (atts.getQName(i).equalsIgnoreCase("title")){
					title.setTitle(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("font")){
					title.setFont(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("size")){
					title.setSize(ParseUtil.parseInteger(atts.getValue(i)));
				}
				if (atts.getQName(i).equalsIgnoreCase("color")){
					title.setColor(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("style")){
					title.setStyle(atts.getValue(i));
				}
			}
			chart.getChart().setTitle(title);
		}
	}

	/**
	 * Read headernote
	 * @param qName
	 * @param atts
	 */
	private void readHeaderNote(String qName, Attributes atts) 
	{
		if (qName.equalsIgnoreCase("headernote")){
			// The header and footer notes share parseNote and differ only in the chart setter they
			// call.
			Note note = parseNote(atts);
			chart.getChart().setHeadernote(note);
		}
	}

	private void readFooterNote(String qName, Attributes atts) 
	{
		if (qName.equalsIgnoreCase("footernote")){
			Note note = parseNote(atts);
			chart.getChart().setFootnote(note);
		}
	}
	
	/**
	 * Parser helper method
	 * @param atts
	 * @return Note object
	 */
	private Note parseNote(Attributes atts)
	{
		// Builds a detached Note from title, font, size, color and style; only size is converted,
		// through ParseUtil.parseInteger.
		Note note = new Note();
		for (int i = 0; i < atts.getLength(); i++) 
		{
			if (atts.getQName(i).equalsIgnoreCase("title")){
				note.setTitle(atts.getValue(i));
			}
			if (atts.getQName(i).equalsIgnoreCase("font")){
				note.setFont(atts.getValue(i));
			}
			if (atts.getQName(i).equalsIgnoreCase("size")){
				note.setSize(ParseUtil.parseInteger(atts.getValue(i)));
			}
			if (atts.getQName(i).equalsIgnoreCase("color")){
				note.setColor(atts.getValue(i));
			}
			if (atts.getQName(i).equalsIgnoreCase("style")){
				note.setStyle(atts.getValue(i));
			}

		}
		return note;
	}
	
	/**
	 * Builds a Chart from the chart tag's type, position, size and background attributes and
	 * passes it to View.addChart; every other reader reaches the chart through chart.getChart().
	 */
	private void readChart(String qName, Attributes atts) {
		if (qName.equalsIgnoreCase("chart")){
			Chart cObject = new Chart();
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("type")){
					cObject.setType(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("top")){
					cObject.setTop(ParseUtil.parseInteger(atts.getValue(i)));
				}
				if (atts.getQName(i).equalsIgnoreCase("left")){
					cObject.setLeft(ParseUtil.parseInteger(atts.getValue(i)));
				}
				if (atts.getQName(i).equalsIgnoreCase("width")){
					cObject.setWidth(ParseUtil.parseInteger(atts.getValue(i)));
				}
				if (atts.getQName(i).equalsIgnoreCase("height")){
					cObject.setHeight(ParseUtil.parseInteger(atts.getValue(i)));
				}
				if (atts.getQName(i).equalsIgnoreCase("bgcolor")){
					cObject.setBgcolor(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("bgimage")){
					cObject.setBgimage(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("fillstyle")){
					cObject.setFillstyle(atts.getValue(i));
				}
				if (atts.getQName(i).equalsIgnoreCase("bgcolor2")){
					cObject.setBgcolor2(atts.getValue(i));
				}
			}
			chart.addChart(cObject);
		} 
	}

	private Axis parseAxis(String name, Attributes atts) {
		// The tag name is given to the Axis constructor, while a name attribute, if present, is
		// passed separately to setName. precision and griddepth are parsed as integers, base as a
		// double, and visible and arrow as booleans.
		Axis axis = new Axis(name);
		for (int i = 0; i < atts.getLength(); i++) {
			if (atts.getQName(i).equalsIgnoreCase("range")){
				axis.setRange(atts.getValue(i));
			}
			if (atts.getQName(i).equalsIgnoreCase("viewrange")){
				axis.setViewRange(atts.getValue(i));
			}
			if (atts.getQName(i).equalsIgnoreCase("color")){
				axis.setColor(atts.getValue(i));
			}
			if (atts.getQName(i).equalsIgnoreCase("tickcolor")){
				axis.setTickcolor(atts.getValue(i));
			}
			if (atts.getQName(i).equalsIgnoreCase("numberformat")){
				axis.setNumberformat(atts.getValue(i));
			}
			if (atts.getQName(i).equalsIgnoreCase("precision")){
				axis.setPrecision(ParseUtil.parseInteger(atts.getValue(i)));
			}
			if (atts.getQName(i).equalsIgnoreCase("base")){
				axis.setBase(ParseUtil.parseDouble(atts.getValue(i)));
			}
			if (atts.getQName(i).equalsIgnoreCase("griddepth")){
				axis.setGriddepth(ParseUtil.parseInteger(atts.getValue(i)));
			}
			if (atts.getQName(i).equalsIgnoreCase("visible")){
				axis.setVisible(ParseUtil.parseBoolean(atts.getValue(i)));
			}
			if (atts.getQName(i).equalsIgnoreCase("arrow")){
				axis.setDrawAxisArrow(ParseUtil.parseBoolean(atts.getValue(i)));
			}
			if (atts.getQName(i).equalsIgnoreCase("type")){
				axis.setType(atts.getValue(i));
			}
			if (atts.getQName(i).equalsIgnoreCase("name")){
				axis.setName(atts.getValue(i));
			}
			if (atts.getQName(i).equalsIgnoreCase("position")){
				axis.setPosition(atts.getValue(i));
			}
			if (atts.getQName(i).equalsIgnoreCase("stacked")){
				axis.setStacked(atts.getValue(i));
			}
		}
		return axis;
	}
	
	/**
	 * Parses group info
	 * @param qName
	 * @param atts
	 */
	private void readGroups(String qName, Attributes atts)
	{
		// A groups tag gives the series object a new, empty Groups; each later group tag appends
		// its name to whatever Groups that series object then holds.
		if (qName.equalsIgnoreCase("groups")){
			Groups groups = new Groups();
			chart.getChart().getChartdata().getSeriesObject().setGroups(groups);
		}
		if (qName.equalsIgnoreCase("group")){
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("name")){
					chart.getChart().getChartdata().getSeriesObject().getGroups().addGroup(atts.getValue(i));
				}
			}
		}
	}
	
	/**
	 * Closing tags are ignored, so no state is unwound when an element ends and nesting is never
	 * tracked.
	 */
	public void endElement(String namespaceURI, String localName, String qName) 
	throws SAXException 
	{
	}

	public void characters(char[] ch, int start, int length) 
	throws SAXException 
	{
		// The parser may split one text node over several calls, so each chunk is appended rather
		// than replacing the buffer.
		contents.write(ch, start, length);
	}

	/**
	 * @return the chart
	 */
	public View getChart() {
		// Returns the View this handler has been filling, the same instance on every call, so it
		// is complete only after parsing ends.
		return chart;
	}
}
