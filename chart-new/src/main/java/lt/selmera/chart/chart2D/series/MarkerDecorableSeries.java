package lt.selmera.chart.chart2D.series;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Stroke;
import lt.selmera.chart.chart2D.PseudoArrayDataModel;
import lt.selmera.chart.chart2D.engine.SimpleProjector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractMarkerSeries;
import lt.selmera.chart.engine.AlignmentEntry;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.MarkerEntry;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AbstractRadarMapper;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.DateAxisMapper;
import lt.selmera.chart.mapper.DateListAxisMapper;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.AbstractMarker3D;
import lt.selmera.chart.marker.AbstractTextMarker;
import lt.selmera.chart.marker.BaloonLabelMarker;
import lt.selmera.chart.marker.EmptyMarker;
import lt.selmera.chart.marker.LabeledMarker;
import lt.selmera.chart.marker.LabeledMarkerConstraints;
import lt.selmera.chart.marker.NullMarker;
import lt.selmera.chart.models.AbstractModelValidator;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.DataModelDimensions;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.models.MetaDataType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.plugins.MarkerPainter;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.PolarPoint;
import lt.selmera.math.geom.Rectangle2D;

public abstract class MarkerDecorableSeries<Tags extends AbstractPaintTags, ChartProjector extends Projector>
        extends AbstractChartSeries<Tags, ChartProjector> implements AbstractMarkerSeries {

    private static final long serialVersionUID = -1265661787379557484L;

    protected MarkerPainter markerPainter;
    private ArrayDataModel model;
    protected Object baseValue;
    protected PseudoArrayDataModel pseudoModel;
    protected ColorMapper colorMapper;
    protected Map<AlignmentEntry, MarkerEntry> markers;
    protected Map<DataColumnType, MinMaxValues> minMaxValues;
    private List<MarkerPosition> marekrPositionObjectCache;
    private int currentCachedMarkerPosition;
    private Point2D secondaryAdjustmentPoint2DTmp;

    private Point2D tempPoint;
    private MinMaxValues minMaxKey = new MinMaxValues();
    private MinMaxValues minMaxValue = new MinMaxValues();

    public MarkerDecorableSeries() {
        super();
        this.baseValue = Double.valueOf(0.0);
        this.markers = new LinkedHashMap<AlignmentEntry, MarkerEntry>();
        this.minMaxValues = new EnumMap<DataColumnType, MinMaxValues>(DataColumnType.class);
        // -1 means the next getNewMarkerPosition call uses slot 0.
        this.currentCachedMarkerPosition = -1; // cache is empty at the beginning
    }

    public MarkerDecorableSeries(DataModel model, MetaDataModel metaModel, AxisMapper xAxisMapper,
            AxisMapper yAxisMapper) {
        super(model, metaModel);

        this.baseValue = Double.valueOf(0.0);

        if (xAxisMapper == null || yAxisMapper == null) {
            throw new IllegalArgumentException("Mappers can't be null.");
        }
        this.xMapper = xAxisMapper;
        this.yMapper = yAxisMapper;

        this.markers = new LinkedHashMap<AlignmentEntry, MarkerEntry>();
        this.minMaxValues = new EnumMap<DataColumnType, MinMaxValues>(DataColumnType.class);
        // pseudoModel depends on the array view and both mappers, so it must be built after the
        // mapper check.
        this.model = model.castToArray();
        pseudoModel = new PseudoArrayDataModel(this.model, xAxisMapper, yAxisMapper);
        this.currentCachedMarkerPosition = -1; // cache is empty at the beginning
    }

    @Override
    public int getSortPosition() {
        return 4;
    }

    /**
     * Because all NULLs generated from all null columns can mismatch just calculate the right one for this series and this
     * element from pseudo model.
     * 
     * @param series The series whose model is used.
     * @param index Position in the data model.
     * @return In general it is a double value, because the x & y axis are represented as such.
     */
    protected Object calculateNullValue(MarkerDecorableSeries<Tags, ChartProjector> series, int index) {
        return pseudoModel.calculateNullPointValue(series.model, index);
    }

    /**
     * Returns style to draw. A style found in the meta model for this position takes precedence over the marker's own
     * style, whose background is set from the color mapper if one is assigned.
     * 
     * @see MarkerPainter
     * @param marker The current marker instance to be drawn.
     * @param value the value to map on color.
     * @param markerPosition Position of the marker in the data model.
     */
    @SuppressWarnings("deprecation")
    protected Style getMarkerStyle(Marker marker, Object value, int markerPosition) {
        Style _effective = null;
        if (marker instanceof AbstractMarker) {
            _effective = ((AbstractMarker) marker).style;
        } else if (marker instanceof AbstractMarker3D) {
            _effective = ((AbstractMarker3D) marker).style;
        } else {
            _effective = marker.getPaintStyle().getStyleSheet();
        }
        if (this.colorMapper != null) {
            // Implicitly drawed on _effective style
            _effective.setBackground(colorMapper.getColor(value));
        }
        // first try to find style from data model
        AbstractStyles _styleSheet = (AbstractStyles) marker.getMetaModel().getData(MetaDataType.STYLE, markerPosition,
                this.model);
        // A style from the meta model replaces the effective style entirely, so color mapping is
        // not applied for such points.
        if (_styleSheet != null) {
            return _styleSheet.getStyle();
        }

        return _effective;
    }

    /**
     * Sets stacked by value to <tt>true</tt> if any model in the stack is stacked by value and returns original status,
     * which will be restored by user.
     * 
     * @return original status of stacking to value
     */
    protected boolean dataConstraintExtraction() {
        boolean proba = false;

        if (model instanceof StackedDataModel) {

            proba = (((StackedDataModel) model).isStackedByValue());

            ArrayDataModel _model = model;
            // This walks down the bottom models. The first one stacked by value makes the top
            // model stacked by value as well.
            do {
                if (_model instanceof StackedDataModel && ((StackedDataModel) _model).isStackedByValue()) {
                    ((StackedDataModel) model).setStackedByValue(true);
                    break;
                } else {
                    _model = (_model instanceof StackedDataModel) ? ((StackedDataModel) _model).getBottomModel() : null;
                }
            } while (_model != null);
        }

        return proba;
    }

    /**
     * Returns {@link MarkerConstraints} for certain position in data model. This method must be overriden withsome specific
     * constraints for series.
     * 
     * @param marker A {@link Marker}
     * @param point The location in {@link ArrayDataModel}.
     * @param markerPosition Position in the data model.
     * @return The constraints for the marker.
     */
    protected MarkerConstraints generateConstaint(Marker marker, GeneralPoint point, int markerPosition) {
        MarkerConstraints _constraints;
        if (marker instanceof LabeledMarker || marker instanceof BaloonLabelMarker) {
            _constraints = new LabeledMarkerConstraints();
        } else {
            _constraints = new MarkerConstraints();
        }
        _constraints.setLocation(point);
        _constraints.setEntity(new IndexedChartElementEntity(this, marker.getMetaModel(), model, markerPosition));

        return _constraints;
    }

    /**
     * As defauolt attemt to create {@link GeneralPoint} from keys and values, otherwise method tries to calculate some value
     * if it is <tt>null</tt>. To implement other logic (example is possible different logic for stacked series) this method
     * need to be overriden.
     * 
     * @param source The source model.
     * @param markerPosition Position in the data model.
     * @return The {@link GeneralPoint}
     */
    protected GeneralPoint getPointForConstraint(ArrayDataModel source, int markerPosition) {
        Object key = source.getValueAt(DataColumnType.KEY, markerPosition);
        Object value = source.getValueAt(DataColumnType.VALUE, markerPosition);
        // A null key or value is replaced by the calculated null value before mapping.
        double x = this.xMapper.map((key == null) ? calculateNullValue(this, markerPosition) : key);
        double y = this.yMapper.map((value == null) ? calculateNullValue(this, markerPosition) : value);
        return new Point2D(x, y);
    }

    /**
     * Collects all constraints for markers to be painted. Need to be overriden for series for handling different logic of
     * position calculation. Method returns ArrayList of ArrayList, which are containing constraints for every marker.
     * 
     * @return ArrayList wher for every marker is associated ArrayList of constraints to be calculated
     */
    public ArrayList<ArrayList<MarkerConstraints>> getMarkerConstraints() {
        ArrayDataModel _model = model;

        AbstractStrategy _strategy = (AbstractStrategy) style.getObject("strategy");
        if (_strategy != null) {
            _model = _strategy.getModel();
        }

        int _markerCount = markers.size();
        int _lastRow = _model.getPointCount();

        ArrayList<ArrayList<MarkerConstraints>> _result = new ArrayList<ArrayList<MarkerConstraints>>(_markerCount);

        // initiate every containing ArrayList with sizeof the _lastRow
        for (int i = 0; i < _markerCount; i++) {
            _result.add(new ArrayList<MarkerConstraints>(_lastRow));
        }

        // if there is no markers, then simply move away :)
        if (_markerCount == 0) {
            return _result;
        }

        ArrayList<MarkerConstraints> _currentConstraintArray;
        Marker _currentMarker;
        MarkerConstraints _currentConstraints;

        // this is series like chart and needs to remove stacking
        boolean proba = dataConstraintExtraction();
        GeneralPoint _point;
        boolean _isShowingNullValues = getShowNullValues();

        /* 
         * Will iterate through whole model.
         */
        for (int _position = 0; _position < _lastRow; _position++) {
            // get key & value at position
            Object _nullKey = _model.getValueAt(DataColumnType.KEY, _position);
            Object _nullValue = _model.getValueAt(DataColumnType.VALUE, _position);

            // if are showing nulls and this point is partialy null, it is ok
            if (_isShowingNullValues
                    && (((_nullKey != null) && (_nullValue == null)) || ((_nullKey == null) && (_nullValue != null)))) {
                if (calculateNullValue(this, _position) == null) {
                    continue;
                }
            } else {
                if (_nullKey == null || _nullValue == null) {
                    continue;
                }
            }

            // try to get valid point
            _point = getPointForConstraint(_model, _position);

            if (_point == null) {
                continue;
            }

            // validate point
            if (_point.getY() < 0.0 - 0.01 || _point.getY() > 1.0 + 0.01 || _point.getX() < 0 - 0.01
                    || _point.getX() > 1.0 + 0.01) {
                continue;
            }

            /* 
              * Will iterate through all panted markers for this position.
             */
            for (int i = 0; i < _markerCount; i++) {

                _currentMarker = this.getMarkers().get(i).getMarker();

                _currentConstraintArray = _result.get(i);

                _currentConstraints = generateConstaint(_currentMarker, _point, _position);

                _currentConstraintArray.add(_currentConstraints);

            }
        }

        if (model instanceof StackedDataModel) {
            ((StackedDataModel) model).setStackedByValue(proba);
        }

        return _result;
    }

    /**
     * Draw a markers at previously acquired constraints, this default implemntation using fact on every position only one
     * marker will be drawed. You need to override this method if every position on data model needs to generate more than
     * one position.
     */
    @SuppressWarnings("deprecation")
    public void drawMarkers(AbstractGraphics g, Marker marker, MarkerConstraints constraints[]) {
        if (marker == null) {
            return;
        }

        ArrayDataModel _model = model;

        AbstractStrategy _strategy = (AbstractStrategy) style.getObject("strategy");
        if (_strategy != null) {
            _model = _strategy.getModel();
        }

        if (_model == null) {
            return;
        }

        ChartObjectsMap chartObjectsMap = getChart().container().getChartObjectsMap();
        // assign chart objects map to drawing marker to resolve references
        marker.setChartObjectsMap(chartObjectsMap);

        // retrieve null marker
        Marker _nullMarker = (Marker) style.getObject("null", "marker");
        if (_nullMarker != null) {
            // assign chart objects map to drawing marker to resolve references
            _nullMarker.setChartObjectsMap(chartObjectsMap);
        }

        // here we are reseting render hints to look how it is specisiedn in style, rather then by default as chart
        // will alaways contain some default values (how good we can't know)
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

        HotSpotMap _map = getChart().container().getHotSpotMap();

        Projector _projector = getProjector();

        Rectangle2D chartRectangle = getChart().projector().getProjectionAreaReference();
        g.setColor(style.getForeground());
        int markerPosition = 0;
        int markerPositionLength = constraints.length;
        boolean _showingNullValues = getShowNullValues();

        /* 
         * Will iterate through whole model.
         */
        for (int _position = 0, _lastRow = _model.getPointCount(); (_position < _lastRow)
                && (markerPosition < markerPositionLength); _position++) {
            MarkerPosition nullPosition = getPositionWithFilledNull(_model, _position);

            // A row with no position still uses up a constraint slot when its VALUE is non-null.
            // This keeps the slot index in step with the rows that had constraints built for them.
            if (nullPosition == null) {
                // means if still here means there exists ath least some value. So there was some null
                if (_model.getValueAt(DataColumnType.VALUE, _position) != null) {
                    markerPosition++;
                }
                continue;
            }

            MarkerConstraints _constraint = constraints[markerPosition++];
            if (_constraint == null) {
                continue;
            }

            Marker _marker;
            // The null marker replaces the given marker only for points with filled-in nulls while
            // nulls are shown.
            if (nullPosition.hadNulls() && _showingNullValues && _nullMarker != null) {
                _marker = _nullMarker;
            } else {
                _marker = marker;
            }

            // assign entity
            _marker.setEntity(new IndexedChartElementEntity(this, _marker.getMetaModel(), _model, _position));

            // apply constraints
            _constraint.applyTo(_marker, _projector);

            if (!isMarkerInvisible(_projector, _constraint.getLocation(), _marker)) {
                // Both entries exist only after initMinMaxValues() has run, which draw() does.
                // Without it, get() returns null here.
                minMaxValues.get(DataColumnType.KEY).setMinMax(_constraint.getLocation().getX());
                minMaxValues.get(DataColumnType.VALUE).setMinMax(_constraint.getLocation().getY());

                drawMarker(_marker, g,
                        getCollorMapperValue(nullPosition, this.colorMapper, _model, _position),
                        _position, nullPosition.hadNulls());

                if (!this.getChart().isDraftMode()) {
                    // Hot spots are skipped in draft mode. Labeled markers register their label
                    // bounds, and all bounds are clipped to the projection area.
                    _map.mapEntity(_constraint.getEntity(), chartRectangle.createIntersection((_marker instanceof LabeledMarker) ? ((LabeledMarker) _marker)
                            .getLabelBounds() : _marker.getBounds()));
                }
                // Reset after each point, so that state applied from one constraint does not carry
                // over to the next.
                _marker.reset();
            }
        }
    }

    /**
     * Creates style sheet and drawes marker.
     * 
     * @param marker The marker to draw. Use <tt>getMarkerStyle()</tt> for style construction.
     * @param g The layer / group.
     * @param color The value to map on color.
     * @param position Position of marker in dataModel.
     * @param hadNulls Whether the point had null values.
     * 
     * @see #getMarkerStyle(Marker, Object, int)
     */
    @SuppressWarnings("deprecation")
    private void drawMarker(Marker marker, AbstractGraphics g, Object color, int position,
            boolean hadNulls) {
        Style _markerStyle = getMarkerStyle(marker, color, position);

        // if this point is selected, will use the same marker whith diferent color
        if (StyleUtils.isFocused(position, style)) {
            // Colors and stroke are overwritten only for this draw and restored right after.
            // Otherwise every later unfocused point would use the focus look.
            PaintStyle ps = _markerStyle.getPaintStyle();
            Color oldBackground = ps.getBackground();
            Color oldForeground = ps.getForeground();
            Stroke oldStroke = ps.getStroke();
            // formating colors and stroke
            ps.setBackground((hadNulls && (style.getBackground("nullFocus") != null)) ? style.getBackground("nullFocus") : style.getBackground("focus"));
            ps.setForeground((hadNulls && (style.getForeground("nullFocus") != null)) ? style.getForeground("nullFocus") : style.getForeground("focus"));
            ps.setStroke((Stroke) ((hadNulls && (style.getStroke("nullFocus") != null)) ? style.getStroke("nullFocus") : style.getStroke("focus")));

            marker.draw(g, SeriesPaintTags.FOCUS, ps.getStyleSheet());

            ps.setBackground(oldBackground);
            ps.setForeground(oldForeground);
            ps.setStroke(oldStroke);

        } else {
            marker.draw(g, (hadNulls) ? SeriesPaintTags.NULL : SeriesPaintTags.DEFAULT, _markerStyle);
        }
    }

    private boolean hasAssignedMarkerPainter() {
        if (getChart() instanceof AbstractChart)
        {
            List plugins = ((AbstractChart) getChart()).getPlugins();
            
            for (int i=0, count=plugins.size(); i<count; i++) {
                Object object = plugins.get(i);
                if (object != null && (object instanceof lt.selmera.chart.plugins.MarkerPainter)) {
                    MarkerPainter painter = (MarkerPainter) object;
                    // When a MarkerPainter plugin lists this series, drawMarkers(g) draws nothing,
                    // so markers are not painted twice.
                    if (painter.getMarkerDecorableSeriesList().contains(this)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private MarkerPosition getPositionWithFilledNull(ArrayDataModel source, int markerPosition) {

        // Returns null when the pseudo model marks the value as null. Otherwise each column takes
        // the source value, unless the pseudo model reports nulls there. In that case the
        // filled-in pseudo value is used only while nulls are shown, and the point is flagged as
        // having had nulls.
        if (pseudoModel.isValueNull(markerPosition)) {
            return null;
        }

        boolean _isAnyNulls = false;
        Object _key = null;
        if (!pseudoModel.containsNulls(DataColumnType.KEY, markerPosition)) {
            _key = source.getValueAt(DataColumnType.KEY, markerPosition);
        } else if (showNullValues) {
            _isAnyNulls = true;
            _key = pseudoModel.getValueAt(DataColumnType.KEY, markerPosition);
        }

        Object _value = null;
        if (!pseudoModel.containsNulls(DataColumnType.VALUE, markerPosition)) {
            _value = source.getValueAt(DataColumnType.VALUE, markerPosition);
        } else if (showNullValues) {
            _isAnyNulls = true;
            _value = pseudoModel.getValueAt(DataColumnType.VALUE, markerPosition);
        }

        // If a column is still null, because nulls are hidden, no position is produced.
        if ((_key == null) || (_value == null)) {
            return null;
        }

        return getNewMarkerPosition(this.xMapper.map(_key), this.yMapper.map(_value), _key, _value, _isAnyNulls);
    }

    private void resetCachedMarkerPosition() {
        currentCachedMarkerPosition = -1;
    }

    /**
     * Objects handed out here are reused: after draw() resets the index, the next call returns the
     * same MarkerPosition and overwrites its point in place. Callers must not keep a result past
     * the next draw(). The cache grows to the most positions requested between two draw() calls.
     */
    private MarkerPosition getNewMarkerPosition(double _x, double _y, Object _key, Object _value, boolean _isAnyNulls) {
        if (marekrPositionObjectCache == null) {
            marekrPositionObjectCache = new ArrayList<MarkerPosition>(64);
            // cache is initially not bounded, it will get dimension that is probablyhighest needed
        }
        // The index starts at -1, so the first call after a reset yields slot 0.
        currentCachedMarkerPosition++;
        if (currentCachedMarkerPosition >= marekrPositionObjectCache.size()) {
            MarkerPosition _objectMarkerPosition = new MarkerPosition(new Point2D(_x, _y), _key, _value,
                    _isAnyNulls);
            marekrPositionObjectCache.add(_objectMarkerPosition);
            return _objectMarkerPosition;
        } else {
            MarkerPosition _objectMarkerPosition = marekrPositionObjectCache.get(currentCachedMarkerPosition);
            _objectMarkerPosition.getPoint().setX(_x);
            _objectMarkerPosition.getPoint().setY(_y);
            _objectMarkerPosition.set(_objectMarkerPosition.getPoint(), _key, _value, _isAnyNulls);
            return _objectMarkerPosition;
        }
    }

    /**
     * Same reuse rule as the Cartesian overload, except that the stored point reference is
     * replaced, not mutated.
     */
    private MarkerPosition getNewMarkerPosition(PolarPoint point, Object _key, Object _value,
            boolean _isAnyNulls) {
        if (marekrPositionObjectCache == null) {
            marekrPositionObjectCache = new ArrayList<MarkerPosition>(64);
            // cache is initially not bounded, it will get dimension that is highest needed
        }
        currentCachedMarkerPosition++;
        if (currentCachedMarkerPosition >= marekrPositionObjectCache.size()) {
            MarkerPosition _objectMarkerPosition = new MarkerPosition(point, _key, _value, _isAnyNulls);
            marekrPositionObjectCache.add(_objectMarkerPosition);
            return _objectMarkerPosition;
        } else {
            MarkerPosition _objectMarkerPosition = marekrPositionObjectCache.get(currentCachedMarkerPosition);
            _objectMarkerPosition.set(point, _key, _value, _isAnyNulls);
            return _objectMarkerPosition;
        }
    }

    private MarkerPosition getPositionFromStrategy(AbstractStrategy strategy, ArrayDataModel model,
            int markerPosition,
            MarkerEntry markerEntry, Marker marker) {

        // Without a strategy, raw model values are used with no null filling, so rows with a null
        // column produce nothing.
        if (strategy == null) {
            Object _key = model.getValueAt(DataColumnType.KEY, markerPosition);
            Object _value = model.getValueAt(DataColumnType.VALUE, markerPosition);
            if ((_key == null) || (_value == null)) {
                return null;
            }

            Point2D _position = new Point2D(this.xMapper.map(_key), yMapper.map(_value));
            return getNewMarkerPosition(_position.x, _position.y, _key, _value, false);
        }

        if (strategy instanceof AbstractBarStrategy) {
            Object _key = model.getValueAt(DataColumnType.KEY, markerPosition);
            Object _value = model.getValueAt(DataColumnType.VALUE, markerPosition);
            if ((_key == null) || (_value == null)) {
                return null;
            }

            Point2D _position = new Point2D(this.xMapper.map(_key), yMapper.map(_value));
            Orientation _orientation = (Orientation) style.getProperty("orientation");
            // For horizontal bars the axes swap: the position along the bars goes to y and the
            // extent goes to x.
            switch (_orientation) {
                case HORIZONTAL:
                    _position.y = getHorizontalPosition(markerPosition, markerEntry, marker, (AbstractBarStrategy) strategy);
                    _position.x = getVerticalPosition(markerPosition, markerEntry, marker, (AbstractBarStrategy) strategy, _position.x);
                    break;
                case VERTICAL:
                    _position.x = getHorizontalPosition(markerPosition, markerEntry, marker, (AbstractBarStrategy) strategy);
                    _position.y = getVerticalPosition(markerPosition, markerEntry, marker, (AbstractBarStrategy) strategy, _position.y);
            }
            return getNewMarkerPosition(_position.x, _position.y, _key, _value, false);
        }

        if (strategy instanceof RadarStrategy) {
            // Radar strategies read from getDataModel(), not from the model passed in, and use the
            // row index as the angle axis.
            ChartDataModel _model = (ChartDataModel) getDataModel();
            // radar mapper
            AbstractRadarMapper _radarMapper = (AbstractRadarMapper) this.xMapper;
            Object _key = _model.getValueAt(DataColumnType.KEY, markerPosition);
            Object _value = _model.getValueAt(DataColumnType.VALUE, markerPosition);
            PolarPoint _position = _radarMapper.mapAxis(Integer.valueOf(markerPosition), _key);

            return getNewMarkerPosition(_position, _key, _value, false);
        }

        if (strategy instanceof PolarRadarStrategy) {
            ChartDataModel _model = (ChartDataModel) getDataModel();
            Object _key = _model.getValueAt(DataColumnType.KEY, markerPosition);
            Object _value = _model.getValueAt(DataColumnType.VALUE, markerPosition);
            // The key is cast to Double, so polar radar keys must be Double values.
            PolarPoint _position = ((AbstractRadarMapper) this.xMapper)
                    .map((Double) _key, _value);

            return getNewMarkerPosition(_position, _key, _value, false);
        }

        // Other strategies get null filling against the strategy's own model.
        return getPositionWithFilledNull(strategy.getModel(), markerPosition);
    }

    // moves centered text markers that don't fit into their bar to just outside the bar top
    private Point2D secondaryMarkerAdjustemt(AbstractStrategy strategy, int markerPosition, MarkerEntry markerEntry,
            Marker marker, GeneralPoint position, ChartProjector projector) {

        if (!(projector instanceof SimpleProjector2D)) {
            return null;
        }

        if (!(marker instanceof AbstractTextMarker) || !((AbstractTextMarker) marker).isAdjustingForNonFittingBars()) {
            return null;
        }

        if (strategy instanceof AbstractBarStrategy) {

            if ((markerEntry.getHorizontalAlignment() != Alignment.CENTER) || (markerEntry.getVerticalAlignment() != Alignment.CENTER)) {
                return null;
            }

            // Both coordinates get the bar top. Only the one that matches the orientation is read
            // below.
            double _y = ((AbstractBarStrategy) strategy).getBarTop(markerPosition);
            double _x = _y;

            // This shared temporary makes the method non-reentrant.
            if (secondaryAdjustmentPoint2DTmp == null) {
                secondaryAdjustmentPoint2DTmp = new Point2D(_x, _y);
            } else {
                secondaryAdjustmentPoint2DTmp.set(_x, _y);
            }
            SimpleProjector2D projector2D = (SimpleProjector2D) projector;
            projector.project(secondaryAdjustmentPoint2DTmp, secondaryAdjustmentPoint2DTmp);

            Rectangle2D markerBounds = marker.getBounds();

            Orientation _orientation = (Orientation) style.getProperty("orientation");

            switch (_orientation) {
                case HORIZONTAL:
                    if ((markerBounds.x + markerBounds.width) > secondaryAdjustmentPoint2DTmp.x) {
                        // Adding 0.5 and then casting to int rounds to the nearest pixel for
                        // positive coordinates. For example, a bar end at 200 px and a marker 30
                        // px wide put the marker centre at 215 px, just past the bar. The 0.0 on
                        // the other axis is discarded after projecting back.
                        secondaryAdjustmentPoint2DTmp.set((int)
                                (secondaryAdjustmentPoint2DTmp.x + (markerBounds.width / 2.0) + 0.5)
                                , 0.0);
                        projector2D.projectBack(secondaryAdjustmentPoint2DTmp, secondaryAdjustmentPoint2DTmp);
                        ((Point2D) position).x = secondaryAdjustmentPoint2DTmp.x;
                        return (Point2D) position;
                    }
                    break;
                case VERTICAL:
                    if (markerBounds.y < secondaryAdjustmentPoint2DTmp.y) {
                        // Taking half the height moves the centre above the bar top. For example,
                        // a bar top at 120 px and a marker 14 px high give 113 px. The x of 0.0 is
                        // discarded after projecting back.
                        secondaryAdjustmentPoint2DTmp.set(0.0,
                                (int) (secondaryAdjustmentPoint2DTmp.y - (markerBounds.height / 2.0) + 0.5));
                        projector2D.projectBack(secondaryAdjustmentPoint2DTmp, secondaryAdjustmentPoint2DTmp);
                        ((Point2D) position).y = secondaryAdjustmentPoint2DTmp.y;
                        return (Point2D) position;
                    }
                    break;
            }
        }

        return null;
    }

    /**
     * This implementation doesn't use {@link MarkerConstraints} and {@link #getMarkerConstraints()} for single marker output.
     * Does nothing if a {@link MarkerPainter} is assigned to this series.
     * 
     * @param g The layer / group.
     */
    @SuppressWarnings("deprecation")
    public void drawMarkers(AbstractGraphics g) {
        if (hasAssignedMarkerPainter()) {
            return;
        }

        ChartObjectsMap chartObjectsMap = getChart().container().getChartObjectsMap();
        HotSpotMap _map = getChart().container().getHotSpotMap();
        Object strategy = style.getObject("strategy");
        Projector _projector = getProjector();
        Rectangle2D chartRectangle = getChart().projector().getProjectionAreaReference();

        // for every marker and associated modelPoints output value
        for (MarkerEntry markerEntry : markers.values()) {
            // Only ARRAY-addressed models are drawn by this method.
            if (model.getAddressDimensions() == DataModelDimensions.ARRAY) {
                ArrayDataModel _model = model.castToArray();
                Marker _marker = markerEntry.getMarker();
                // assign chart objects map to drawing marker to resolve references
                _marker.setChartObjectsMap(chartObjectsMap);

                // for every point which will need ot be drwed by this marker
                for (int markerPosition = 0; markerPosition < _model.getPointCount(); markerPosition++) {
                    // assign entity
                    _marker.setEntity(new IndexedChartElementEntity(this, _marker.getMetaModel(), model,
                            markerPosition));
                    MarkerPosition _position = getPositionFromStrategy((AbstractStrategy) strategy, _model,
                            markerPosition, markerEntry, _marker);

                    if (_position == null) {
                        continue;
                    }

                    GeneralPoint position = _position.getPoint();

                    // use points for applying location over projector
                    _marker.setLocation(_projector, position);

                    // setting for painting
                    _marker.prepare(g);

                    GeneralPoint newPosition = secondaryMarkerAdjustemt((AbstractStrategy) strategy,
                            markerPosition, markerEntry, _marker, position, (ChartProjector) _projector);

                    if (newPosition != null) {
                        // use points for applying location over projector
                        _marker.setLocation(_projector, newPosition);
                        // setting for painting with new location
                        _marker.prepare(g);
                    } else {
                        newPosition = position;
                    }

                    if (!isMarkerInvisible(_projector, newPosition, _marker)) {
                        minMaxValues.get(DataColumnType.KEY).setMinMax(newPosition.getX());
                        minMaxValues.get(DataColumnType.VALUE).setMinMax(newPosition.getY());

                        drawMarker(_marker, g,
                                getCollorMapperValue(_position, colorMapper, model, markerPosition),
                                markerPosition, _position.hadNulls());

                        if (!((_map instanceof NullHotSpotMap))) {
                            _map.mapEntity(new IndexedChartElementEntity(this, metaModel, model, markerPosition),
                                    chartRectangle.createIntersection(_marker.getBounds()));
                        }
                    }
                }
            }
        }
    }

    private static Object getCollorMapperValue(MarkerPosition _position, ColorMapper colorMapper,
            ArrayDataModel _model, int markerPosition) {
        if (colorMapper == null) {
            return null;
        } else
        if (colorMapper.getValueType() == DataColumnType.KEY) {
            return _position.getKey();
        } else
        if (colorMapper.getValueType() == DataColumnType.VALUE) {
            return _position.getValue();
        } else
        {
            return _model.getValueAt(colorMapper.getValueType(), markerPosition);
        }
    }

    private void adjustColorMapper() {
        if (colorMapper != null) {
            // The color mapper uses the same axis mapper as its column, so colors follow the axis
            // scale. Other column types are left unchanged.
            switch (colorMapper.getValueType()) {
                case KEY:
                    colorMapper.setMapper(xMapper);
                    break;
                case VALUE:
                    colorMapper.setMapper(yMapper);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds marker with the given horizontal and vertical alignment. Marker will be set to style as Marker.
     * 
     * @param marker A {@link Marker}.
     * @param horizontalAlignment Horizontal align.
     * @param verticalAlignment Vertical align.
     */
    public void addMarker(Marker marker, Alignment horizontalAlignment, Alignment verticalAlignment) {
        // Markers are keyed by alignment pair. A second marker with the same alignments replaces
        // the first and keeps its place in iteration order. The style's "marker" is always the one
        // added last.
        markers.put(new AlignmentEntry(horizontalAlignment, verticalAlignment), new MarkerEntry(marker,
                horizontalAlignment, verticalAlignment));
        style.setObject("marker", marker);
    }

    /**
     * Adds marker with the given horizontal alignment and centered vertical alignment.
     * 
     * @param marker A {@link Marker}.
     * @param alignment Horizontal align.
     */
    public void addMarker(Marker marker, Alignment alignment) {
        addMarker(marker, alignment, Alignment.CENTER);
    }

    public void addMarker(Marker marker) {
        addMarker(marker, Alignment.TOP);
    }

    public void removeMarker(Marker marker) {
        for (AlignmentEntry offSet : markers.keySet()) {
            MarkerEntry entry = markers.get(offSet);
            // Markers are matched by identity.
            if ((null != entry) && entry.getMarker() == marker) {
                markers.remove(offSet);
                // Breaking right after the removal is required. Continuing the keySet iteration
                // after remove() would throw ConcurrentModificationException.
                break;
            }
        }
        if (marker == style.getObject("marker")) {
            style.setObject("marker", null);
        }
    }

    @Override
    public void draw(AbstractGraphics g) {
        // This only resets per-frame state, and it must run before any markers are drawn: old
        // min/max values are dropped and the position cache restarts at slot 0.
        updateClippingToProjector(g);

        // remove old values
        initMinMaxValues();

        // reuse cached marker positions from the beginning
        resetCachedMarkerPosition();

    }

    private double getVerticalPosition(int position, MarkerEntry offset, Marker marker,
            AbstractBarStrategy strategy,
            double y) {
        switch (offset.getVerticalAlignment()) {
            case CENTER:
                // CENTER is the midpoint of bar top and bottom. For example, a top of 0.8 and a
                // bottom of 0.2 give 0.5.
                double centerValue = 0.5 * (strategy.getBarTop(position) + strategy.getBarBottom(position,
                        baseValue));
                centerMarker(marker);
                return centerValue;
            case TOP:
            // RIGHT is treated as TOP and LEFT as BOTTOM. Other alignments keep the y passed in.
            case RIGHT:
                return strategy.getBarTop(position);
            case LEFT:
            case BOTTOM:
                return strategy.getBarBottom(position, baseValue);
        }

        return y;
    }

    private double getHorizontalPosition(int position, MarkerEntry offset, Marker marker,
            AbstractBarStrategy strategy) {
        double x = strategy.getBarPosition(position);
        switch (offset.getHorizontalAlignment()) {
            case RIGHT:
                // The bar position is its centre. For example, a position of 0.4 and a width of
                // 0.1 give 0.45 for RIGHT and 0.35 for LEFT. TOP and BOTTOM keep the centre.
                return x + strategy.getBarWidth() * 0.5;
            case CENTER:
                return x;
            case LEFT:
                return x - strategy.getBarWidth() * 0.5;
        }
        return x;
    }

    private void centerMarker(Marker marker) {
        if (marker instanceof LabeledMarker) {
            Marker nestedMarker = ((LabeledMarker) marker).getNestedMarker();
            // A labeled marker with no visible nested marker has its label offset cleared, so the
            // label sits on the bar centre.
            if ((nestedMarker instanceof NullMarker) || (nestedMarker instanceof EmptyMarker)) {
                // setting label position to 0
                ((LabeledMarker) marker).setOffset(0, 0);
            }
        }
    }

    private boolean isMarkerInvisible(Projector projector, GeneralPoint position, Marker marker) {
        if (this.tempPoint == null) {
            this.tempPoint = new Point2D();
        }

        Point2D _p = (Point2D) projector.project(position, this.tempPoint);
        Rectangle2D _bounds = marker.getBounds();

        double width = _bounds.width;
        double height = _bounds.height;

        // A marker counts as invisible only when it lies a full marker width or height outside the
        // chart. For example, with a chart x of 0 and a marker width of 30, it is invisible only
        // at x < -30.
        boolean minx = (_p.x + width < getChart().getX());
        boolean maxx = (_p.x - width > getChart().getX() + getChart().getWidth());
        boolean miny = (_p.y + height < getChart().getY());
        boolean maxy = (_p.y - height > getChart().getY() + getChart().getHeight());

        return (minx || maxx || miny || maxy);
    }

    /**
     * Method returns base value of series in coordinates of the model.
     * 
     * @return The base line.
     */
    public Object getBaseValue() {
        return baseValue;
    }

    /**
     * The base line for series in coordiantes of the model.
     * 
     * @param baseValue The base line value
     */
    public void setBaseValue(Object baseValue) {
        if (baseValue == null) {
            throw new IllegalArgumentException("Base value can't be null.");
        }
        if (baseValue instanceof Number) {
            // Besides infinities and NaN, ±Double.MAX_VALUE are rejected. Non-numeric values are
            // accepted without checks.
            if (Double.isInfinite(((Number) baseValue).doubleValue())
                    || Double.isNaN(((Number) baseValue).doubleValue())
                    || (Math.abs(((Number) baseValue).doubleValue()) == Double.MAX_VALUE)) {
                throw new IllegalArgumentException("Base value must be finite number between (-Double.MAX_VALUE..Double.MAX_VALUE).");
            }
        }
        this.baseValue = baseValue;
    }

    public ColorMapper getColorMapper() {
        return colorMapper;
    }

    public void setColorMapper(ColorMapper colorMapper) {
        this.colorMapper = colorMapper;
        adjustColorMapper();
    }

    public DataColumnType getKeyType() {
        // Label and date mappers take priority over math and log mappers, and the x mapper is
        // checked before the y mapper at each level. VALUE is the fallback.
        if (this.xMapper instanceof LabelAxisMapper || this.xMapper instanceof DateAxisMapper
                || this.xMapper instanceof DateListAxisMapper) {
            return DataColumnType.KEY;
        } else
        if (this.yMapper instanceof LabelAxisMapper || this.yMapper instanceof DateAxisMapper
                || this.yMapper instanceof DateListAxisMapper) {
            return DataColumnType.VALUE;
        } else
        if (this.xMapper instanceof MathAxisMapper || this.xMapper instanceof LogAxisMapper) {
            return DataColumnType.KEY;
        } else
        {
            return DataColumnType.VALUE;
        }
    }

    public final void setPaintMode(PaintMode paintMode) {
        style.setProperty("paintMode", paintMode);
    }

    public final PaintMode getPaintMode() {
        return (PaintMode) style.getProperty("paintMode");
    }

    public List<MarkerEntry> getMarkers() {
        ArrayList<MarkerEntry> listOfEntries = new ArrayList<MarkerEntry>();
        listOfEntries.addAll(this.markers.values());
        return listOfEntries;
    }

    protected Object mapMinMaxValue(DataColumnType type, Object value) {
        if (value != null) {
            // A non-null value must be a Number. Min and max are stored in mapped coordinates and
            // returned here in model coordinates.
            double v = ((Number) value).doubleValue();

            switch (type) {
                case KEY:
                    return this.xMapper.mapBack(v);
                case VALUE:
                    return this.yMapper.mapBack(v);
                default:
                    throw new IllegalArgumentException("The value type must be KEY or VALUE.");
            }
        }

        return null;
    }

    private void initMinMaxValues() {
        // The same two MinMaxValues instances are reset and put back, so no new objects are
        // created per frame.
        this.minMaxKey.resetMinMax();
        this.minMaxValue.resetMinMax();
        minMaxValues.put(DataColumnType.KEY, minMaxKey);
        minMaxValues.put(DataColumnType.VALUE, minMaxValue);
    }

    @Override
    public Object getMaxValue(DataColumnType axis) {
        // Before the first draw() there is no entry, and this returns null.
        MinMaxValues values = minMaxValues.get(axis);
        if (values != null) {
            return mapMinMaxValue(axis, values.getMax());
        }

        return null;
    }

    @Override
    public Object getMinValue(DataColumnType axis) {
        MinMaxValues values = minMaxValues.get(axis);
        if (values != null) {
            return mapMinMaxValue(axis, values.getMin());
        }

        return null;
    }

    public void copy(MarkerDecorableSeries<?, ?> toCopy) {
        super.copy(toCopy);
        // This adds to the existing markers, and the MarkerEntry objects are shared with toCopy.
        this.markers.putAll(toCopy.markers);
    }

    @Override
    public void layout(AbstractGraphics g) {
        super.layout(g);

        AbstractModelValidator validator = getModelValidator();
        if (validator != null) {
            // Validation runs after super.layout(), using the key type chosen by getKeyType().
            validator.validate(getKeyType());
        }
    }

    private static class MarkerPosition {
        private GeneralPoint point;
        private boolean hadNulls;
        private Object key;
        private Object value;

        public MarkerPosition(GeneralPoint point, Object key, Object value, boolean hadNulls) {
            this.point = point;
            this.key = key;
            this.value = value;
            this.hadNulls = hadNulls;
        }

        public void set(GeneralPoint point, Object key, Object value, boolean hadNulls) {
            this.point = point;
            this.key = key;
            this.value = value;
            this.hadNulls = hadNulls;
        }

        public GeneralPoint getPoint() {
            return point;
        }

        public boolean hadNulls() {
            return hadNulls;
        }

        public Object getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }

    }

    public class MarkerEntity extends IndexedChartElementEntity {

        private static final long serialVersionUID = 7442417811159444470L;

        public MarkerEntity(int position) {
            super(MarkerDecorableSeries.this, MarkerDecorableSeries.this.metaModel, model, position);
        }

    }

}
