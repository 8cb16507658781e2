/*
 * Draws 2D vectors from an array model, where each point's KEY and VALUE give the start and EXTENT
 * and EXTRA give the end. Drawing of the vectors themselves goes to the strategy kept in the style
 * under "strategy"; getStrategy returns it and getMaxValue and getMinValue read its min/max map.
 * drawMarkers and getPointForConstraint both map begin and end through xMapper and yMapper,
 * substitute pseudo values for nulls when showNullValues is set, and place a point at fraction
 * markerPosition along the vector. Markers are skipped when a MarkerPainter plugin already handles
 * this series, when a point lies outside the normalized area, or when it is off the chart.
 */
package lt.selmera.chart.chart2D.series;

import java.util.Iterator;
import java.util.List;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartPlugin;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerEntry;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.legend.symbols.LegendVectorSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.DataModelDimensions;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.plugins.MarkerPainter;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * A 2D series class capable of representing vectors.
 */
public class VectorSeries
		extends
			MarkerDecorableSeries<SeriesPaintTags, Projector2D> {

	/** The serialVersionUID */
	private static final long serialVersionUID = -1385238044098311350L;

	/** The mapper for mapping the vectors on the plane. */
	protected final PlaneMapper mapper;
	/**
	 * Array view of the data model taken in the constructor; drawMarkers, isValueNull and the
	 * colour and metadata lookups read from it.
	 */
	private ArrayDataModel model;
	/**
	 * Fraction of the way from begin to end where markers go, kept within 0..1 by
	 * setMarkerPosition; 1.0 puts them at the vector's end.
	 */
	private double markerPosition = 1.0;

	/**
	 * Initializes a series with the given data model, the meta data model, the
	 * given plane mapper, and the two axis mappers for mapping the vectors to
	 * screen.
	 * @param model
	 *          The data model.
	 * @param metaModel
	 *          The meta data model.
	 * @param mapper
	 *          The plane mapper.
	 * @param xMapper
	 *          The axis mapper for the x-axis. May be <code>null</code>.
	 * @param yMapper
	 *          The axis mapper for the y-axis. May be <code>null</code>.
	 */
	public VectorSeries(DataModel model, MetaDataModel metaModel, PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
		super(model, metaModel, xMapper, yMapper);
		// The style's "strategy" object is what draw, drawMarkers and getStrategy later read, so a
		// default VectorStrategy is stored here.
		style.setTag("vector2D"); //$NON-NLS-1$
		style.setObject("strategy", new VectorStrategy()); //$NON-NLS-1$
		this.mapper = mapper;
		this.model = model.castToArray();
		// Called after the style is tagged so the symbol is built from this series' style;
		// subclasses can override it.
		initLegendSymbol();
	}

	/**
	 * Initializes a series with the given data model, the given plane mapper,
	 * and the two axis mappers for mapping the vectors to screen.
	 * @param model
	 *          The data model.
	 * @param mapper
	 *          The plane mapper.
	 * @param xMapper
	 *          The axis mapper for the x-axis. May be <code>null</code>.
	 * @param yMapper
	 *          The axis mapper for the y-axis. May be <code>null</code>.
	 */
	public VectorSeries(ArrayDataModel model, PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
    this(model, null, mapper, xMapper, yMapper);
  }

	/**
	 * Initializes a series with the given data model, the meta data model, a
	 * default plane mapper, and the two axis mappers for mapping the vectors to
	 * screen.
	 * @param model
	 *          The data model.
	 * @param metaModel
	 *          The meta data model.
	 * @param xMapper
	 *          The axis mapper for the x-axis. May be <code>null</code>.
	 * @param yMapper
	 *          The axis mapper for the y-axis. May be <code>null</code>.
	 */
	public VectorSeries(ArrayDataModel model, MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper) {
		this(model, metaModel, new PlaneMapper2D(), xMapper, yMapper);
	}

	/**
	 * Initializes a series with the given data model, a default plane mapper,
	 * and the two axis mappers for mapping the vectors to screen.
	 * 
	 * @param model
	 *          The data model.
	 * @param xMapper
	 *          The axis mapper for the x-axis. May be <code>null</code>.
	 * @param yMapper
	 *          The axis mapper for the y-axis. May be <code>null</code>.
	 */
	public VectorSeries(ArrayDataModel model, AxisMapper xMapper, AxisMapper yMapper) {
		this(model, null, new PlaneMapper2D(), xMapper, yMapper);
	}

	protected void initLegendSymbol() {
		symbol = new LegendVectorSymbol(style);
	}

	@Override
	public Projector2D getProjector() {
		// Works on a clone of the chart projector and narrows its projection area to the mappers'
		// projection ranges, so only the returned copy gets the changed area.
		Projector2D projector = (Projector2D) getChart().projector().clone();
		Rectangle2D rect = projector.getProjectionAreaReference();

		if (yMapper != null) {
			// Example: rect.y = 0, rect.height = 400 and a y projection range of 0.5..1.0 give y =
			// 0 + 400 - 400 * 1.0 = 0 and height = 400 * 0.5 = 200, the top half of the area.
			rect.y = (int) (rect.y + rect.height - rect.height
					* yMapper.getProjectionRange().getMaximum().doubleValue());
			rect.height = (int) ((rect.height * (yMapper.getProjectionRange().getMaximum()
					.doubleValue() - yMapper.getProjectionRange().getMinimum().doubleValue())));
		}

		if (xMapper != null) {
			// Same arithmetic as for y: with the maximum at 1.0, x stays where it is and width is
			// scaled by the range length.
			rect.x = (int) (rect.x + rect.width - rect.width
					* xMapper.getProjectionRange().getMaximum().doubleValue());
			rect.width = (int) ((rect.width * (xMapper.getProjectionRange().getMaximum()
					.doubleValue() - xMapper.getProjectionRange().getMinimum().doubleValue())));
		}

		projector.setProjectionArea(rect);
		return projector;
	}

	/**
	 * Draws this series in the chart container.
	 */
	public void draw(AbstractGraphics graphics) {
		super.draw(graphics);

		// Vectors are drawn by the strategy with the narrowed projector, the plane mapper and the
		// chart's hot spot map; markers are handled separately in drawMarkers.
		VectorStrategy strategy = (VectorStrategy) style.getObject("strategy"); //$NON-NLS-1$
		HotSpotMap spotMap = getChart().container().getHotSpotMap();
		strategy.draw(graphics, getProjector(), mapper, spotMap, style, baseValue,
				this);
	}
	
	public void drawMarkers(AbstractGraphics graphics) {
		// If any registered MarkerPainter plugin lists this series, that plugin paints the markers
		// and nothing is drawn here.
		if(getChart() instanceof AbstractChart) {
      List<ChartPlugin> plugins = ((AbstractChart) getChart()).getPlugins();
      for(int i = 0, count = plugins.size(); i < count; i++) {
        ChartPlugin plugin = plugins.get(i);
        if(plugin != null && plugin instanceof MarkerPainter && ((MarkerPainter)plugin).getMarkerDecorableSeriesList().contains(this)) {
          return;
        }
      }
    }
		Iterator<MarkerEntry> iMarkers = markers.values().iterator();

		HotSpotMap spotMap = getChart().container().getHotSpotMap();
		Object strategy = style.getObject("strategy"); //$NON-NLS-1$

		ArrayDataModel aModel;

		// The iterator is advanced once per index, so each marker entry is visited exactly once.
		for (int i = 0; i < markers.size(); i++) {
			MarkerEntry markerEntry = iMarkers.next();
			if (model.getAddressDimensions() != DataModelDimensions.ARRAY) {
				continue;
			}
			aModel = model.castToArray();
			Marker marker = markerEntry.getMarker();
			// The background is saved because colour mapping overwrites it per point; it is
			// restored after all points of this marker are drawn.
			Color baseColor = marker.getPaintStyle().getBackground();
			for (int markerIndex = 0; markerIndex < aModel
					.getPointCount(); markerIndex++) {
				IndexedChartElementEntity entity = new IndexedChartElementEntity(this, marker.getMetaModel(), model, markerIndex);
				marker.setTextAlignment(Alignment.CENTER, Alignment.CENTER);
				marker.setEntity(entity);
				Point2D begin = new Point2D();
				Point2D end = new Point2D();
				Object nullKey = null;
				Object nullValue = null;
				Object nullExtent = null;
				Object nullExtra = null;

				// Coordinates are read from the strategy's model, while pseudoModel decides
				// whether a column is null at this index and supplies a substitute value.
				if (strategy != null && strategy instanceof AbstractStrategy) {
					ArrayDataModel strategyModel = ((AbstractStrategy) strategy)
							.getModel();
					// A point whose four columns are all null (in any stacked layer) is skipped
					// outright, even when showNullValues is set.
					if (isValueNull(markerIndex)) {
						continue;
					}
					// A null column skips the point unless showNullValues is set; then its pseudo
					// value is used and kept in nullKey so the marker gets the NULL tag and colour
					// mapping can use it.
					if (pseudoModel.containsNulls(DataColumnType.KEY, markerIndex)) {
						if (!showNullValues) {
							continue;
						}
						nullKey = pseudoModel.getValueAt(DataColumnType.KEY,
								markerIndex);
						if (nullKey == null) {
							continue;
						}
						begin.x = xMapper.map(nullKey);
					} else {
						begin.x = xMapper.map(strategyModel.getValueAt(
								DataColumnType.KEY, markerIndex));
					}
					if (pseudoModel.containsNulls(DataColumnType.VALUE, markerIndex)) {
						if (!showNullValues) {
							continue;
						}
						nullValue = pseudoModel.getValueAt(DataColumnType.VALUE,
								markerIndex);
						if (nullValue == null) {
							continue;
						}
						begin.y = yMapper.map(nullValue);
					} else {
						begin.y = yMapper.map(strategyModel.getValueAt(
								DataColumnType.VALUE, markerIndex));
					}

					if (pseudoModel.containsNulls(DataColumnType.EXTENT, markerIndex)) {
						if (!showNullValues) {
							continue;
						}
						nullExtent = pseudoModel.getValueAt(DataColumnType.EXTENT,
								markerIndex);
						if (nullExtent == null) {
							continue;
						}
						end.x = xMapper.map(nullExtent);
					} else {
						end.x = xMapper.map(strategyModel.getValueAt(
								DataColumnType.EXTENT, markerIndex));
					}
					if (pseudoModel.containsNulls(DataColumnType.EXTRA, markerIndex)) {
						if (!showNullValues) {
							continue;
						}
						nullExtra = pseudoModel.getValueAt(DataColumnType.EXTRA,
								markerIndex);
						if (nullExtra == null) {
							continue;
						}
						end.y = yMapper.map(nullExtra);
					} else {
						end.y = yMapper.map(strategyModel.getValueAt(
								DataColumnType.EXTRA, markerIndex));
					}

				}

				// Linear interpolation along the vector: begin (0.2, 0.4), end (0.6, 0.8) and
				// markerPosition 0.5 give (0.4, 0.6).
				double x = begin.x + (end.x - begin.x) * markerPosition;
				double y = begin.y + (end.y - begin.y) * markerPosition;

				double limit = 0.01;

				// Coordinates are normalized, so points outside 0..1 are skipped, with a 0.01
				// margin that keeps markers on the border: x = 1.005 is drawn, x = 1.02 is not.
				if ((y < (0.0 - limit)) || (y > (1.0+ limit))
						|| (x < (0.0 - limit)) || (x > (1.0 + limit))) {
					continue;
				}

				Point2D point = new Point2D(x, y);
				marker.setLocation(getProjector(), point);

				marker.prepare(graphics);
				PaintStyle addStyle = null;
				// Runs after prepare, since the check uses the marker's bounds to see if the point
				// is off the chart.
				if (isMarkerInvisible(getProjector(), point, marker)) {
					continue;
				}

                // With a colour mapper, the background comes from the mapper's column at this
                // index, preferring the pseudo value when one replaced a null; without one, STYLE
                // metadata may supply an extra paint style.
                if (colorMapper != null) {
                    Object colorMappingObject = null;
                    switch (colorMapper.getValueType()) {
                    case KEY:
                        colorMappingObject = nullKey != null ? nullKey : null;
                        break;
                    case VALUE:
                        colorMappingObject = nullValue != null ? nullValue
                                : null;
                        break;
                    case EXTENT:
                        colorMappingObject = nullExtent != null ? nullExtent
                                : null;
                        break;
                    case EXTRA:
                        colorMappingObject = nullExtra != null ? nullExtra
                                : null;
                        break;
                    }
    
                    // Fall back to the model value when no pseudo value was used
                    if (colorMappingObject == null) {
                        colorMappingObject = model.getValueAt(colorMapper.getValueType(), markerIndex);
                    }
    
                    marker.getPaintStyle().setBackground(colorMapper.getColor(colorMappingObject));
                } else {
                    Object metaData = SeriesHelper.getMetaData(marker.getMetaModel(), model, DataColumnType.STYLE, markerIndex);
                    if (metaData != null ) {
                        Styles outerStyles = (Styles)metaData;
                        addStyle = outerStyles.getPaintStyle();
                    }
                }

				// The hot spot area is the marker bounds clipped to the chart's projection area;
				// no entity is mapped when the map is a NullHotSpotMap.
				if (!(spotMap instanceof NullHotSpotMap)) {
					spotMap.mapEntity(new IndexedChartElementEntity(this, metaModel, model, markerIndex),
							getChart().projector().getProjectionAreaReference()
									.createIntersection(marker.getBounds()));
				}

				// NULL marks points drawn from pseudo values; FOCUS below takes precedence over
				// both NULL and DEFAULT.
				SeriesPaintTags markerTag = SeriesPaintTags.DEFAULT;
				if (nullKey != null || nullValue != null || nullExtent != null
						|| nullExtra != null) {
					markerTag = SeriesPaintTags.NULL;
				}

				// The metadata style sheet, when found, replaces the marker's own sheet for this
				// draw.
				if (addStyle != null) {
					if (paintStyle.isFocused(markerIndex)) {
						marker.draw(graphics, SeriesPaintTags.FOCUS, addStyle.getStyleSheet());
					} else {
						marker.draw(graphics, markerTag, addStyle.getStyleSheet());
					}
				} else {
					if (paintStyle.isFocused(markerIndex)) {
						marker.draw(graphics, SeriesPaintTags.FOCUS, marker.getPaintStyle().getStyleSheet());
					} else {
						marker.draw(graphics, markerTag, marker.getPaintStyle().getStyleSheet());
					}
				}
			}
			marker.getPaintStyle().setBackground(baseColor);

		}

	}

	/**
	 * True when KEY, VALUE, EXTENT and EXTRA are all null at the index. For a stacked model it
	 * starts at the lowest layer and moves up through top models until it reaches this model,
	 * returning true if any visited layer has all four null.
	 */
	private boolean isValueNull(int index) {
		Object nullKey;
		Object nullValue;
		Object nullExtent;
		Object nullExtra;

		if (model instanceof StackedDataModel) {
			StackedDataModel sModel = (StackedDataModel) model;
			while (sModel.getBottomModel() != null) {
				sModel = sModel.getBottomModel();
			}
			while (sModel != null) {
				nullKey = sModel.getValueAt(DataColumnType.KEY, index);
				nullValue = sModel.getValueAt(DataColumnType.VALUE, index);
				nullExtent = sModel.getValueAt(DataColumnType.EXTENT, index);
				nullExtra = sModel.getValueAt(DataColumnType.EXTRA, index);

				if (nullKey == null && nullValue == null && nullExtent == null
						&& nullExtra == null) {
					return true;
				}

				// Stops at this series' own layer so layers stacked above it are not checked.
				if (model.equals(sModel)) {
					break;
				}

				sModel = sModel.getTopModel();
			}
			return false;
		} else {
			nullKey = model.getValueAt(DataColumnType.KEY, index);
			nullValue = model.getValueAt(DataColumnType.VALUE, index);
			nullExtent = model.getValueAt(DataColumnType.EXTENT, index);
			nullExtra = model.getValueAt(DataColumnType.EXTRA, index);
			return (nullKey == null && nullValue == null && nullExtent == null
					&& nullExtra == null);
		}
	}

	/**
	 * A point counts as invisible only when its projected position is more than one marker width
	 * or height beyond the chart's bounds, so markers partly overlapping the edge are still drawn;
	 * the marker must be an AbstractMarker.
	 */
	private boolean isMarkerInvisible(Projector projector, Point2D point,
			Marker marker) {
		Point2D mapped = new Point2D();
		projector.project(point, mapped);
		double width = ((AbstractMarker) marker).getBounds().width;
		double height = ((AbstractMarker) marker).getBounds().height;

		boolean xInvisible = ((mapped.x + width < getChart().getX())
				|| (mapped.x - width > getChart().getX() + getChart().getWidth()));
		boolean yInvisible = ((mapped.y + height < getChart().getY())
				|| (mapped.y - height > getChart().getY() + getChart()
						.getHeight()));

		return xInvisible || yInvisible;
	}

	/**
	 * Used only for intersection finding algorithm.
	 * 
	 * @param model
	 *          the data model to read the point from.
	 * @param index
	 *          of point to return.
	 * @return point.
	 */
	@Override
	protected GeneralPoint getPointForConstraint(ArrayDataModel model,
			int index) {
		Point2D begin = new Point2D();
		Point2D end = new Point2D();
		Object nullKey = null;
		Object nullValue = null;
		Object nullExtent = null;
		Object nullExtra = null;

		// Same begin and end computation as drawMarkers, but it reads the given model and returns
		// null wherever drawMarkers would skip the point, and no 0..1 range check is applied.
		AbstractVectorStrategy strategy = getStrategy();
		if (strategy != null && strategy instanceof AbstractStrategy) {
			if (isValueNull(index)) {
				return null;
			}
			if (pseudoModel.containsNulls(DataColumnType.KEY, index)) {
				if (!showNullValues) {
					return null;
				}
				nullKey = pseudoModel.getValueAt(DataColumnType.KEY, index);
				if (nullKey == null) {
					return null;
				}
				begin.x = xMapper.map(nullKey);
			} else {
				begin.x = xMapper.map(model.getValueAt(DataColumnType.KEY, index));
			}

			if (pseudoModel.containsNulls(DataColumnType.VALUE, index)) {
				if (!showNullValues) {
					return null;
				}
				nullValue = pseudoModel.getValueAt(DataColumnType.VALUE, index);
				if (nullValue == null) {
					return null;
				}
				begin.y = yMapper.map(nullValue);
			} else {
				begin.y = yMapper
						.map(model.getValueAt(DataColumnType.VALUE, index));
			}

			if (pseudoModel.containsNulls(DataColumnType.EXTENT, index)) {
				if (!showNullValues) {
					return null;
				}
				nullExtent = pseudoModel.getValueAt(DataColumnType.EXTENT,
						index);
				if (nullExtent == null) {
					return null;
				}
				end.x = xMapper.map(nullExtent);
			} else {
				end.x = xMapper
						.map(model.getValueAt(DataColumnType.EXTENT, index));
			}

			if (pseudoModel.containsNulls(DataColumnType.EXTRA, index)) {
				if (!showNullValues) {
					return null;
				}
				nullExtra = pseudoModel.getValueAt(DataColumnType.EXTRA, index);
				if (nullExtra == null) {
					return null;
				}
				end.y = yMapper.map(nullExtra);
			} else {
				end.y = yMapper
						.map(model.getValueAt(DataColumnType.EXTRA, index));
			}
		} else {
			// Without an AbstractStrategy no point can be computed.
			return null;
		}

		double x = begin.x + (end.x - begin.x) * markerPosition;
		double y = begin.y + (end.y - begin.y) * markerPosition;

		return new Point2D(x, y);
	}

	@Override
	public Object getMaxValue(final DataColumnType type) {
		// Null when the strategy holds no min/max entry for this type.
		MinMaxValues mmv = getStrategy().getMinMaxValues().get(type);
		return mmv != null ? mmv.getMax() : null;
	}

	@Override
	public Object getMinValue(final DataColumnType type) {
		// Once a minimum exists, only KEY and VALUE are accepted; any other type with a stored
		// minimum throws, while a type with no entry returns null.
		MinMaxValues mmv = getStrategy().getMinMaxValues().get(type);
		Object o = mmv != null ? mmv.getMin() : null;
		if (o != null) {
			switch (type) {
			case KEY:
			case VALUE:
				return o;
			default:
				throw new IllegalArgumentException(
						"The value type must be KEY or VALUE."); //$NON-NLS-1$
			}
		}
		return null;
	}

	/**
	 * @param strategy
	 *            - enum;
	 */
	public void setStrategy(final VectorStrategies strategy) {
		// Replaces the style object read by draw, drawMarkers and getStrategy, so the new strategy
		// takes effect on the next draw.
		this.style.setObject("strategy", strategy.getStrategy()); //$NON-NLS-1$
	}

	/**
	 * @return {@link AbstractVectorStrategy}
	 */
	@SuppressWarnings("unchecked")
	public AbstractVectorStrategy<Projector> getStrategy() {
		// Unchecked cast: whatever object is stored under "strategy" is returned as an
		// AbstractVectorStrategy.
		return (AbstractVectorStrategy<Projector>) style.getObject("strategy"); //$NON-NLS-1$
	}

	/**
	 * @return marker's position - double value between 0 and 1.
	 */
	public double getMarkerPosition() {
		return markerPosition;
	}

	/**
	 * @param position
	 *            sets marker's position.
	 */
	public void setMarkerPosition(double position) {
		// Out-of-range values are clamped: -0.3 becomes 0.0 and 1.7 becomes 1.0.
		if (position < 0.0)
			this.markerPosition = 0.0;
		else if (position > 1.0)
			markerPosition = 1.0;
		else
			this.markerPosition = position;
	}

}
