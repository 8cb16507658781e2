/*
 * Turns a 2D data series into 3D ribbons. Each complete row's x is mapped by xMapper and its y,
 * summed over any chain of base series by updateMarkerPosition, is collected into runs of keys and
 * values. Each run goes through drawRibbonGroup to createRibbon, which builds Rectangle3D strips
 * between the left and right plane mappers plus an optional wall polygon. drawRibbons then paints
 * them and registers them as hot spots. When null colours are set and null values are shown, gaps
 * are filled by calculateNullValue and drawn with the null colours. mapToRibbonPoint reads the
 * rectangles kept from the last drawing, so it only finds points after drawRibbons has run.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Point;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.StackableSeries;
import lt.selmera.chart.chart3D.engine.AmbientSurfaceColor;
import lt.selmera.chart.chart3D.engine.Environment3D;
import lt.selmera.chart.chart3D.engine.Line3D;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.chart3D.engine.Point3DArray;
import lt.selmera.chart.chart3D.engine.Polygon3D;
import lt.selmera.chart.chart3D.engine.Rectangle3D;
import lt.selmera.chart.chart3D.engine.SurfaceColor;
import lt.selmera.chart.chart3D.engine.Triangle3D;
import lt.selmera.chart.chart3D.engine.Vector3D;
import lt.selmera.chart.legend.LegendBoxSymbol;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.ObjectArray;

public class RibbonSeries extends AbstractChartSeries implements StackableSeries {
	protected final ChartDataModel2D model;
	/**
	 * Both map an (x, y) pair in the unit range to a Point3D; the left and right results form the
	 * two long edges of every ribbon strip, and walls are built from right-side points.
	 */
	protected final PlaneMapper leftMapper, rightMapper;
	/**
	 * Cleared and refilled on every drawRibbons call; mapToRibbonPoint searches these in insertion
	 * order.
	 */
	protected ObjectArray ribbonRectangles;
	protected ObjectArray wallPolygons;
	/**
	 * Boxed zero whose mapped position is the stacking baseline in updateMarkerPosition and
	 * StackedMarkerPosition.reset.
	 */
	public static final Double zeroDouble = new Double(0);
	/**
	 * Registered on the base series' model by setStackBaseSeries, so a change below this series
	 * re-triggers this series' own change handling.
	 */
	protected ChartDataModelListener refreshListener;
	/**
	 * Kept two-way with stackTopSeries of the base by setStackBaseSeries; the chain must end in a
	 * series with no base, because the do-while in updateMarkerPosition follows it until null.
	 */
	protected RibbonSeries stackOnSeries;
	protected RibbonSeries stackTopSeries;

	public static final int DIRECT_RIBBON = 0;
	public static final int STEPPED_RIBBON = 1;

	/**
	 * Only setRibbonType changes this, and it accepts just the two constants above.
	 */
	private int ribbonType;


	public RibbonSeries(
			final ChartDataModel2D model,
			final PlaneMapper leftMapper,
			final PlaneMapper rightMapper,
			final AxisMapper xMapper,
			final AxisMapper yMapper){

		super(model);
		ribbonRectangles = new ObjectArray();
		ribbonType = DIRECT_RIBBON;
		wallPolygons = new ObjectArray();
		style.setTag("ribbon3D");
		refreshListener = new ChartDataModelListener() {
			public void modelChanged(final ChartDataModelChangeEvent event) {
				handleStackOnDataModelChangeEvent(event);
			}
		};
		this.model = model;
		this.leftMapper = leftMapper;
		this.rightMapper = rightMapper;
		this.xMapper = xMapper;
		this.yMapper = yMapper;
		// The foreground must be set before initLegendSymbol, since the legend box reads the
		// "foreground" property.
		if (style.getForeground() == null) {
			style.setForeground(getSeriesColor());
		}
		initLegendSymbol();
		// Clearing all three null colours makes showNullPoints return false until a caller sets
		// one of them, so null-gap drawing starts switched off.
		style.setForeground("null", null);
		style.setColor("null", "fill", null);
		style.setColor("null", "outline", null);
	}

	protected void initLegendSymbol(){
		// The legend box shows the same "foreground" colour that drawRibbons uses for the ribbon
		// surface, so setFillColor changes both.
		symbol = new LegendBoxSymbol(style, "foreground");
		symbol.setReferencedEntity(this);
	}

	public void setOutlineColor(final Color color) {
		style.setColor("outline", color);
	}

	public void setFillColor(final Color color) {
		style.setForeground(color);
	}

	/**
	 * drawRibbons builds walls only while "fill" is non-null, so passing null here turns walls
	 * off.
	 */
	public void setWallColor(final Color color){
		style.setColor("fill", color);
	}

	public void setFillComposite(final Composite composite){
		style.setComposite(composite);
	}

	/**
	 * Any other value is ignored and the current type is kept.
	 */
	public void setRibbonType(final int type){
		if(type == DIRECT_RIBBON || type == STEPPED_RIBBON){
			this.ribbonType = type;
		}
	}

	public void draw(final Graphics g) {

		// Hints are applied first so that draft mode can override antialiasing afterwards.
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

		if(chart().isDraftMode()) {
			Graphics2DFallback.strategy.setAntialiasing(g, false);
		}

		drawRibbons(g);
	}

	public void drawRibbons(final Graphics g){
		final HotSpotMap hotSpots = chart().container().getHotSpotMap();

		// Old hot spots of this series are dropped before the rectangles and walls are mapped
		// again below.
		hotSpots.clearEntity(this);
		final Projector3D projector = (Projector3D)chart().projector();
		Environment3D environment = new Environment3D(projector);
		environment.setLightVector(new Vector3D(-2d, 0d, 1d));

		SurfaceColor wallSurface = null;
		SurfaceColor ribbonSurface = null;
		Color ribbonOutline = null;

		SurfaceColor nullWallSurface = null;
		SurfaceColor nullRibbonSurface = null;
		Color nullRibbonOutline = null;
		// Selected series use the focus colours. Missing defaults are written into the style
		// itself, so they persist after this call. Walls in focus mode use the focus background,
		// but only when a normal "fill" colour exists.
		if(style.getFlag("selection") == 1){
			if (style.getBackground("focus") == null) {
				style.setBackground("focus", Color.darkGray);
			}
			ribbonSurface = new AmbientSurfaceColor(style.getBackground("focus"), 0.3f);
			Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
			if(style.getForeground("focus") == null){
				style.setForeground("focus", Color.black);
			}
			ribbonOutline = style.getForeground("focus");

			if(style.getColor("fill") != null){
				wallSurface = new AmbientSurfaceColor(style.getBackground("focus"), 0.3f);
			}
			if(showNullPoints(this)){
				if(style.getBackground("nullFocus") == null){
					style.setBackground("nullFocus", Color.gray);
				}
				nullRibbonSurface = new AmbientSurfaceColor(style.getBackground("nullFocus"), 0.3f);
				if(style.getForeground("nullFocus") == null){
					style.setForeground("nullFocus", Color.darkGray);
				}
				nullRibbonOutline = style.getForeground("nullFocus");
				if(style.getColor("null", "fill") != null){
					nullWallSurface = new AmbientSurfaceColor(style.getBackground("nullFocus"), 0.3f);
				}
			}
		}else{
			// Unselected series take the surface from the foreground, the outline from "outline"
			// and walls from "fill". Each null colour stays null unless the style sets it.
			ribbonSurface = new AmbientSurfaceColor(style.getForeground(), 0.3f);
			Graphics2DFallback.strategy.setStroke(g, style.getStroke());
			ribbonOutline = style.getColor("outline");
			if(style.getColor("fill") != null){
				wallSurface = new AmbientSurfaceColor(style.getColor("fill"), 0.3f);
			}
			if(showNullPoints(this)){
				if(style.getForeground("null") != null){
					nullRibbonSurface = new AmbientSurfaceColor(style.getForeground("null"), 0.3f);
				}
				nullRibbonOutline = style.getColor("null", "outline");
				if(style.getColor("null", "fill") != null){
					nullWallSurface = new AmbientSurfaceColor(style.getColor("null", "fill"), 0.3f);
				}
			}
		}

		Graphics2DFallback.strategy.setComposite(g, style.getComposite());
		// Both lists are emptied so they hold only this drawing's shapes, which mapToRibbonPoint
		// relies on.
		wallPolygons.removeAllElements();
		ribbonRectangles.removeAllElements();
		final ObjectArray keys = new ObjectArray();
		final ObjectArray values = new ObjectArray();
		final int rowCount = model.getValueCount();

		boolean status = true;
		boolean stsAux;
		// Rows build up runs in keys and values. status is true while the open run uses normal
		// colours and false while it uses null colours. Without shown null values, incomplete rows
		// are simply skipped and the ribbon spans the gap.
		for(int i = 0; i < rowCount; ++i){

			stsAux = getShowNullValues();
			if(stsAux){
				if(model.getYValueAt(i) != null &&
						model.getXValueAt(i) != null){

					final Object key = model.getXValueAt(i);
					StackedMarkerPosition markerPosition1 = new StackedMarkerPosition();
					updateMarkerPosition(
							i,
							markerPosition1);
					final Object value = markerPosition1.getMappedValue();
					keys.addElement(key);
					values.addElement(value);

					//Switch between normal and null ribbon groups at null neighbours
					if(showNullPoints(this)){

						// In a normal run whose next row is incomplete, the run is drawn and a new
						// null run is started with this same point, so the two ribbons share an
						// edge.
						if(status){
							if( i + 1 >= 0 && i + 1 < rowCount &&
									( model.getXValueAt(i + 1) == null || model.getYValueAt(i + 1) == null)){

								drawRibbonGroup(
										g,
										projector,
										ribbonOutline,
										wallSurface,
										ribbonSurface,
										keys,
										values);
								keys.removeAllElements();
								values.removeAllElements();
								keys.addElement(key);
								values.addElement(value);
								status = !status;
							}
						}else{
							// In a null run whose previous row was incomplete, this complete point
							// closes the null run and also opens the next normal run.
							if( i - 1 >= 0 && i - 1 < rowCount &&
									( model.getXValueAt(i - 1) == null || model.getYValueAt(i - 1) == null)){

								drawRibbonGroup(
										g,
										projector,
										nullRibbonOutline,
										nullWallSurface,
										nullRibbonSurface,
										keys,
										values);
								keys.removeAllElements();
								values.removeAllElements();
								keys.addElement(key);
								values.addElement(value);
								status = !status;
							}
						}

					}

				}else if(showNullPoints(this) &&
						(model.getXValueAt(i) == null || model.getYValueAt(i) == null)){//Fill the gap with a calculated value
					Object key = model.getXValueAt(i);
					Object value = model.getYValueAt(i);
					// Since && binds tighter than ||, a row is skipped when both fields are null,
					// or when one is null and calculateNullValue gives null.
					if((key == null && value == null) ||
							((key != null && value == null) ||
							(key == null && value != null)) && calculateNullValue(this, i) == null){
						continue;
					}
					// A missing x is replaced by an interpolated key; a missing y is filled inside
					// updateMarkerPosition through calculateNullValue.
					if(key == null){
						key = calculateNullValue(this, i);
					}
					StackedMarkerPosition markerPosition1 = new StackedMarkerPosition();
					updateMarkerPosition(
							i,
							markerPosition1);
					value = markerPosition1.getMappedValue();
					keys.addElement(key);
					values.addElement(value);
					// Flips to the null state when the data starts with an incomplete row, because
					// no earlier complete row has switched it.
					if(status){
						status = !status;
					}
				}else{
					// Without null-point colours, an incomplete row ends the current run, leaving
					// a visible break in the ribbon.
					drawRibbonGroup(
							g,
							projector,
							ribbonOutline,
							wallSurface,
							ribbonSurface,
							keys,
							values);
					keys.removeAllElements();
					values.removeAllElements();
				}
			}else if(model.getYValueAt(i) != null &&
					model.getXValueAt(i) != null){

				keys.addElement(model.getXValueAt(i));
				StackedMarkerPosition markerPosition1 = new StackedMarkerPosition();
				updateMarkerPosition(
						i,
						markerPosition1);
				values.addElement(markerPosition1.getMappedValue());

			}
		}

		//draw last set of values
		stsAux = status;
		// Only one of the two calls runs, because stsAux is reset to the unchanged status; the
		// last run is drawn with the colours of the state it ended in.
		if(!stsAux){
			drawRibbonGroup(
					g,
					projector,
					nullRibbonOutline,
					nullWallSurface,
					nullRibbonSurface,
					keys,
					values);
			stsAux = status;
		}
		if(stsAux){
			drawRibbonGroup(
					g,
					projector,
					ribbonOutline,
					wallSurface,
					ribbonSurface,
					keys,
					values);
		}


		//draw ribbon rectangles
		for(int i = 0; i < ribbonRectangles.size(); ++i){
			((Rectangle3D)ribbonRectangles.elementAt(i)).draw(g, environment);

			// Draft mode paints the shapes but maps no hot spots.
			if(!chart().isDraftMode()) {
				hotSpots.mapEntity(this, ((Rectangle3D)ribbonRectangles.elementAt(i)).project(environment));
			}
		}

		//draw wall polygons
		for(int i = 0; i < wallPolygons.size(); ++i){
			((Polygon3D)wallPolygons.elementAt(i)).draw(g, environment);

			if(!chart().isDraftMode()){
				hotSpots.mapEntity(this, ((Polygon3D) wallPolygons.elementAt(i)).project(environment));
			}
		}

	}

	/**
	 * Casts a 3D line through the screen point by back-projecting it at depths -10 and 10, then
	 * tests each rectangle as the triangles (p1, p2, p4) and (p2, p3, p4). The first hit in
	 * drawing order is untransformed and returned, or null if nothing is hit.
	 */
	public Point3D mapToRibbonPoint(final Point p){
		Point3D found = null;
		final Projector3D projector = (Projector3D)chart().projector();
		final Point3D p1 = projector.projectBackTo3D(p, -10);
		final Point3D p2 = projector.projectBackTo3D(p, 10);
		final Line3D line3D = new Line3D(p1, p2);
		//search through ribbon rectangles
		for(int i = 0; i < ribbonRectangles.size(); ++i){
			Rectangle3D r = (Rectangle3D)ribbonRectangles.elementAt(i);
			Triangle3D t = new Triangle3D(r.p1, r.p2, r.p4, null, null);
			found = t.intersection(line3D);
			if(found == null){
				r = (Rectangle3D)ribbonRectangles.elementAt(i);
				t = new Triangle3D(r.p2, r.p3, r.p4, null, null);
				found = t.intersection(line3D);
				if(found == null){
					continue;
				}
			}
			break;
		}
		if(found != null){
			projector.untransform(found);
			return found;
		}else{
			return null;
		}
	}

	/**
	 * Expects keys and values non-empty and of equal size, which drawRibbonGroup ensures. Pass -1
	 * adds a baseline edge at y 0 with x clamped to at least 0, and pass rowCount adds one clamped
	 * to at most 1. Points between add one strip each from the previous edge (p3, p4) to the
	 * current edge (p1, p2). Shapes are only collected here; drawRibbons paints them.
	 */
	protected void createRibbon(final Projector3D projector,
							 final Color ribbonOutline,
						     final SurfaceColor wallSurface,
				 		     final SurfaceColor ribbonSurface,
						     final ObjectArray keys,
						     final ObjectArray values){
		double x1, y1;
		double y2 = 0;//height of the last ribbon edge
		Point3D p1 = null;//current left
		Point3D p2 = null;//current right
		Point3D p3 = null;//previous left
		Point3D p4 = null;//previous right

		int numberOfRectangles = 0;
		final int rowCount = keys.size();

		final Point3DArray wallPointSet = new Point3DArray();

		for(int i = -1; i <= rowCount; ++i){

			if(i == -1){
				//check for left border
				x1 = xMapper.map(keys.elementAt(0));
				if(x1 < 0){
					x1 = 0;
				}
				y2 = 0;

			}else if(i == rowCount){
				//check for right border
				x1 = xMapper.map(keys.elementAt(rowCount - 1));
				if(x1 > 1.0){
					x1 = 1.0;
				}
				y2 = 0;

			}else{
				x1 = xMapper.map(keys.elementAt(i));
				//check if values are out of borders
				if((x1 < 0) && (i == rowCount - 1 || xMapper.map(keys.elementAt(i + 1)) < 0d) ||
				   (x1 > 1) && (i == 0 || xMapper.map(keys.elementAt(i - 1)) > 1d)){
					continue;
				}
				if(x1 < 0){
					y1 = yMapper.map(values.elementAt(i));
					final double difDownX = Math.abs(x1);
					final double difX = xMapper.map(keys.elementAt(i + 1)) - x1;
					// Linear interpolation to the border x = 0. For example, x1 = -0.2, y1 = 0.1
					// and next (0.3, 0.6) give difX 0.5 and y1 = 0.1 + 0.5 * 0.2 / 0.5 = 0.3.
					y1 = y1 + ((yMapper.map(values.elementAt(i + 1)) - y1) * difDownX) / difX;
					x1 = 0;
					// Without a wall, the clipped point only becomes the starting edge and no
					// strip is added for it.
					if(wallSurface == null){
						y2 = y1;
						p3 = (Point3D)leftMapper.map(x1, y2);
						projector.transform(p3);
						p4 = (Point3D)rightMapper.map(x1, y2);
						projector.transform(p4);
						continue;
					}
				}else if(x1 > 1){
					// A stepped ribbon keeps the previous height up to the border, while a direct
					// ribbon interpolates the segment back to x = 1.
					if(ribbonType == STEPPED_RIBBON){
						x1 = 1;
						y1 = y2;
					}else{
						y1 = yMapper.map(values.elementAt(i));
						final double difDownX = Math.abs(x1 - 1);
						final double difX = x1 - xMapper.map(keys.elementAt(i - 1));
						y1 = y1 - ((y1 - yMapper.map(values.elementAt(i - 1))) * difDownX) / difX;
						x1 = 1;
					}
				}else{
					y1 = yMapper.map(values.elementAt(i));
				}

				// For stepped ribbons, a flat strip at the previous height y2 is added up to the
				// new x first, so the strip below becomes a vertical rise.
				if(i != 0 && ribbonType == STEPPED_RIBBON){
					//draw step surface
					p1 = (Point3D)leftMapper.map(x1, y2);
					projector.transform(p1);
					p2 = (Point3D)rightMapper.map(x1, y2);
					projector.transform(p2);
					wallPointSet.addPoint(p2);
					final Rectangle3D r = new Rectangle3D(p2, p1, p3, p4, ribbonSurface, ribbonOutline);
					ribbonRectangles.addElement(r);
					numberOfRectangles++;
					p3 = p1;
					p4 = p2;
				}
				y2 = y1;
			}

			//draw actual ribbon
			p1 = (Point3D)leftMapper.map(x1, y2);
			projector.transform(p1);
			p2 = (Point3D)rightMapper.map(x1, y2);
			projector.transform(p2);
			wallPointSet.addPoint(p2);
			Rectangle3D r;
			// With a wall, strips also run from the baseline up to the first point and from the
			// last point down, closing the shape. Without a wall, only strips between consecutive
			// points are made.
			if((wallSurface != null && i >= 0) || (wallSurface == null && i > 0 && i < rowCount)){
				r = new Rectangle3D(p2, p1, p3, p4, ribbonSurface, ribbonOutline);
				ribbonRectangles.addElement(r);
				numberOfRectangles++;
			}else if(wallSurface == null && rowCount == 1 && i == 0){
				r = new Rectangle3D(p2, p1, p1, p2, ribbonSurface, ribbonOutline);
				ribbonRectangles.addElement(r);
				numberOfRectangles++;
			}
			p3 = p1;
			p4 = p2;
		}
		//add the wall
		if(wallSurface != null){
			// wallPointSet holds every right-edge point in order, from baseline to baseline when a
			// wall exists, so the polygon closes along y 0.
			wallPolygons.addElement(new Polygon3D(wallPointSet.toArray(), wallSurface, ribbonOutline));
		}
	}

	private void drawRibbonGroup(final Graphics g,
			 			final Projector3D projector,
			             final Color strokeColor,
				         final SurfaceColor wallColor,
				         final SurfaceColor ribbonColor,
			             final ObjectArray keys,
			             final ObjectArray values){
		final int rowCount = keys.size();
		// Empty runs are common, for example right after a flush in drawRibbons, and are ignored
		// here.
		if(rowCount == 0) {
			return;
		}
		double leftX;
		double rightX;

		//draw wall base line
		Point start;
		Point end;
		// The base line is drawn on the left plane at y 0 from the first to the last key, clamped
		// to the unit x range, straight onto g and before any shape is painted.
		if(wallColor != null){
			start = new Point();
			end = new Point();
			leftX = xMapper.map(keys.elementAt(0));
			if(leftX < 0){
				projector.project(leftMapper.map(0, 0), start);
			}else{
				projector.project(leftMapper.map(leftX, 0), start);
			}

			rightX = xMapper.map(keys.elementAt(rowCount - 1));
			if(rightX > 1){
				projector.project(leftMapper.map(1, 0), end);
			}else{
				projector.project(leftMapper.map(rightX, 0), end);
			}
			g.setColor(strokeColor);
			g.drawLine(start.x, start.y, end.x, end.y);
		}

		createRibbon(projector, strokeColor, wallColor, ribbonColor, keys, values);

	}


	/** Finds the actual stacked marker position taking 'stack' into account
	*/
	void updateMarkerPosition(
			final int index,
			final StackedMarkerPosition p) {

		// Stacking is computed only for these mapper types. Base series are read at the same row
		// index, so rows of stacked models must correspond.
		if((yMapper instanceof LogAxisMapper) ||
				(yMapper instanceof MathAxisMapper) ||
				(yMapper instanceof ScrollableMathAxisMapper)) {

			final double zero = yMapper.map(zeroDouble);
			double stackedValuePositive = 0d;
			double stackedValueNegative = 0d;
			Number value;
			double stackedValue = 0d;

			//get a set of stacked series
			final ObjectArray stack = new ObjectArray();
			RibbonSeries base = this;
			do {
				stack.addElement(base);
			}
			while((base = (RibbonSeries)base.getStackBaseSeries()) != null);
			// Walks from the bottom base up to this series, summing positives and negatives
			// separately. For example, base 3 then this 2 gives 5, but base 3 then this -1 gives
			// -1. stackedValue ends as the total for the sign of the last non-null value.
			for(int i = stack.size()-1; i >= 0; --i) {
				final RibbonSeries series = (RibbonSeries)stack.elementAt(i);
				final ChartDataModel2D model = (ChartDataModel2D)series.getDataModel();
				value = (Number)model.getYValueAt(index);
				if(showNullPoints(series) && value == null) {
					value = (Number)calculateNullValue(series,index);
				}
				if(value != null) {
					if(value.doubleValue() >= 0d) {
						stackedValue = stackedValuePositive += value.doubleValue();
					}
					else {
						stackedValue = stackedValueNegative += value.doubleValue();
					}
				}

			}
			p.reset();
			// reset starts at the mapped zero, and adding the offset from zero lands on the mapped
			// stacked total, which getMappedValue turns back into data units.
			p.addValue(yMapper.map(new Double(stackedValue))-zero);


		}
		else {
			Number number =
					(Number)model.getYValueAt(index);

			if(showNullPoints(this) && number == null){
				number = (Number)calculateNullValue(this,index);
			}

			p.reset();
			// reset takes its zero branch here, so the stored position is just the mapped y.
			p.addValue(yMapper.map(number));
		}
	}

	public void setStackBaseSeries(final RibbonSeries base) {

		if(! ((yMapper instanceof LogAxisMapper) ||
				(yMapper instanceof MathAxisMapper) ||
				(yMapper instanceof ScrollableMathAxisMapper))) {
			// Stacking is refused unless the y mapper is one of the types updateMarkerPosition can
			// stack.
			throw new RuntimeException("Stacking not supported");
		}
		// The listener moves from the old base to the new one only while a chart is attached at
		// the time of the call.
		if(chart() != null && stackOnSeries != null) {
			stackOnSeries.model.removeListener(refreshListener);
		}
		if(stackOnSeries != null) {
			stackOnSeries.stackTopSeries = null;
		}
		this.stackOnSeries = base;
		if(stackOnSeries != null) {
			stackOnSeries.stackTopSeries = this;
		}
		if(chart() != null && stackOnSeries != null) {
			stackOnSeries.model.addListener(refreshListener);
		}
	}

	public StackableSeries getStackBaseSeries() {
		return stackOnSeries;
	}

	/**
	 * A change in the base series' data is handled as a change of this series, since its stacked
	 * heights depend on it.
	 */
	protected void handleStackOnDataModelChangeEvent(final ChartDataModelChangeEvent event) {
		handleDataModelChangeEvent(event);
	}

	/**
	 * Running totals in mapped y space. Positive and negative additions grow separate totals from
	 * a common start, and stackedValue follows whichever total changed last.
	 */
	class StackedMarkerPosition {

		private double stackedValue;
		private double positiveTotal;
		private double negativeTotal;

		double getStackedValue() {
			return stackedValue;
		}

		Object getMappedValue() {
			return getYMapper(RibbonSeries.this).mapBack(stackedValue);
		}

		void reset() {
			if((getLogYMapper(RibbonSeries.this) instanceof LogAxisMapper) ||
			   (getMathYMapper(RibbonSeries.this) instanceof MathAxisMapper) ||
		       (getScrollYMapper(RibbonSeries.this) instanceof ScrollableMathAxisMapper)) {
				final double zero = getBaseYMapper(RibbonSeries.this).map(zeroDouble);
				stackedValue = zero;
				positiveTotal = zero;
				negativeTotal = zero;
			}
			else {
				stackedValue = 0d;
				positiveTotal = 0d;
				negativeTotal = 0d;
			}
		}

		void addValue(final double value) {
			if(value >= 0d) {
				stackedValue = positiveTotal += value;
			}
			else {
				// Subtracting the negated value keeps negativeTotal moving downward from its
				// start.
				stackedValue = negativeTotal -= -value;
			}
		}

	}

	/**
	 * Each of these accessors returns the series' yMapper unchanged, so the three instanceof tests
	 * in reset all examine the same mapper.
	 */
	static AxisMapper getYMapper(final RibbonSeries series){
		return series.yMapper;
	}

	static AxisMapper getLogYMapper(final RibbonSeries series){
		return series.yMapper;
	}

	static AxisMapper getMathYMapper(final RibbonSeries series){
		return series.yMapper;
	}

	static AxisMapper getScrollYMapper(final RibbonSeries series){
		return series.yMapper;
	}

	static AxisMapper getBaseYMapper(final RibbonSeries series){
		return series.yMapper;
	}

	/**
	 * Needs at least one null colour on the given series and a true getShowNullValues on this
	 * series, not on the argument.
	 */
	protected boolean showNullPoints(final RibbonSeries series) {
		if((series.style.getForeground("null") != null ||
				series.style.getColor("null","fill") != null ||
				series.style.getColor("null","outline") != null) &&
				getShowNullValues()){
			return true;
		}
		return false;
	}

	protected Object calculateNullValue(final RibbonSeries series, final int index) {

		final ChartDataModel2D model = series.model;

		final int valueCount = model.getValueCount();

		//Adjusted to the data sequence
		int preIndexAdj = valueCount - 1;
		int nextIndexAdj = 0;
		Object preKey = null;
		Object prevValue = null;
		Object nextKey = null;
		Object nextValue = null;

		//look for previous xy values which are !=null
		for(int i = index - 1; i >= 0; i--){
			if(model.getXValueAt(i) != null &&
					model.getYValueAt(i) != null){
				preIndexAdj = i;
				break;
			}
		}
		//look for next xy values which are!=null
		for(int i = index + 1; i < valueCount; i++){
			if(model.getXValueAt(i) != null &&
					model.getYValueAt(i) != null){
				nextIndexAdj = i;
				break;
			}
		}

		preKey = model.getXValueAt(preIndexAdj);
		prevValue = model.getYValueAt(preIndexAdj);
		nextKey = model.getXValueAt(nextIndexAdj);
		nextValue = model.getYValueAt(nextIndexAdj);

		// A missing key at either end cannot be interpolated, so null is returned.
		if((model.getXValueAt(index) == null) &&
				(preIndexAdj >= index || index >= nextIndexAdj)){
			//null key on limits
			return null;
		}else if((model.getYValueAt(index) == null) &&
				(preIndexAdj >= index || index >= nextIndexAdj)){
			//null value on limits: take the nearest existing value
			if(preIndexAdj >= index && index < nextIndexAdj){
				return nextValue;
			}else if(preIndexAdj < index && index >= nextIndexAdj){
				return prevValue;
			}
			return null;
		}else if(preIndexAdj < index && index < nextIndexAdj){
			//Some value is null
			if( (nextValue != null && prevValue != null) &&
					( nextKey != null && preKey != null) &&
					( model.getXValueAt(index) != null || model.getYValueAt(index) != null)){

				if(model.getYValueAt(index) == null){

					// Linear interpolation in mapped space. For example, previous (0.2, 0.4), next
					// (0.6, 0.8) and x 0.3 give a slope of 1 and a height of 0.5, which is mapped
					// back.
					double interVal =
							(series.yMapper.map(nextValue) -
									series.yMapper.map(prevValue)) /
							(series.xMapper.map(nextKey) -
									series.xMapper.map(preKey)) *
							(series.xMapper.map(model.getXValueAt(index)) -
									series.xMapper.map(preKey)) +
							(series.yMapper.map(prevValue));

					// A result outside the neighbours' y range is rejected as null.
					if(!((series.yMapper.map(prevValue) >=
							interVal && interVal >= series.yMapper.map(nextValue)) ||
						(series.yMapper.map(prevValue) <= interVal &&
								interVal <= series.yMapper.map(nextValue)))){
							return null;
						}

					return series.yMapper.mapBack(interVal);
				}else{
					// The inverse case: a missing x is found from the known y along the same line
					// between neighbours and is rejected when it falls outside their x range.
					double interVal =
							(series.xMapper.map(nextKey) -
									series.xMapper.map(preKey)) /
							(series.yMapper.map(nextValue) -
									series.yMapper.map(prevValue)) *
							(series.yMapper.map(model.getYValueAt(index)) -
									series.yMapper.map(prevValue)) +
							(series.xMapper.map(preKey));

					if(!((series.xMapper.map(preKey) >= interVal &&
							interVal >= series.xMapper.map(nextKey))||
						(series.xMapper.map(preKey) <= interVal &&
								interVal <= series.xMapper.map(nextKey)))){
							return null;
						}

					return series.xMapper.mapBack(interVal);
				}
			}
		}
		return null;
	}

	/**
	 * Returns the series that most recently named this one as its base, or null once it is
	 * unlinked.
	 */
	public StackableSeries getStackTopSeries() {
		return this.stackTopSeries;
	}

} // class RibbonSeries
