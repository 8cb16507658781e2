/*
 * Draws a 3D chart by projecting its objects through a Projector3D. When the graphics is a
 * Graphics3D, it also renders through an Engine3D that it creates lazily. Before drawing, layout
 * sets the projector's X and Z scaling from the label counts of countable axis mappers. It then
 * passes the resulting bar width, bar depth and line width to the bar and line series, sets the
 * projection area and prepares the projector. paintChart places the base painting between
 * startScene and endScene. findObjectUnder asks the engine for hits and returns -1 after
 * deactivate until the next Graphics3D paint creates a new engine.
 */
package lt.selmera.chart.chart3D;

import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.chart3D.axis.Axis3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.chart3D.engine.SimpleProjector3D;
import lt.selmera.chart.chart3D.engine.core.Engine3D;
import lt.selmera.chart.chart3D.series.Bar3DSeries;
import lt.selmera.chart.chart3D.series.Line3DSeries;
import lt.selmera.chart.chart3D.series.Line3DStrategy;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.Graphics3D;
import lt.selmera.chart.engine.GraphicsManager;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.CountableAxisMapper;
import lt.selmera.chart.style.tags.ChartPaintTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class Chart3D extends MultiSeriesChartBase<ChartPaintTags, Projector3D> {
    private static final long serialVersionUID = 7625946996094796694L;
    protected Projector3D projector;
    /**
     * Lower bound on the spacing factors and on the computed X and Z scalings in updateBarScaling.
     */
    private double minScaling = 0.025;

    protected Axis3D axisX;
	protected Axis3D axisY;
	protected Axis3D axisZ;

    private AntiAliasing antiAliasing;
    private double scaleLevel;
    private boolean smoothLines;
    private boolean smoothFonts;

    /**
     * Created on the first paint with a Graphics3D and cleared by deactivate, so hit testing has
     * no engine in between.
     */
    private Engine3D engine;

    public Chart3D() {
        this(new SimpleProjector3D());
    }
    
    /**
     * Defaults are no anti-aliasing, scale level 1 and smoothing off; the projector is stored as
     * given, without a null check.
     */
    public Chart3D(Projector3D projector) {
        super();
        antiAliasing = AntiAliasing.None;
        scaleLevel = 1;
        smoothLines = false;
        smoothFonts = false;

        style.setTag("chart3D");

        this.projector = projector;
    }

    @Deprecated
    public Projector3D projector() {
        return getProjector();
    }
    public Projector3D getProjector() {
        return projector;
    }

    /**
     * Each axis is also added as a chart object, so the axes are laid out and painted with the
     * series.
     */
    public void setAxis(Axis3D axisX, Axis3D axisY, Axis3D axisZ) {
        this.axisX = axisX;
        this.axisY = axisY;
        this.axisZ = axisZ;

        addObject(this.axisX);
        addObject(this.axisY);
        addObject(this.axisZ);
    }

    @Override
    protected void paintChart(AbstractGraphics g) {
        // With no object array there is nothing to paint, so the method returns before the engine
        // or the scene is touched.
        if(getObjects() == null) {
            return;
        }

        // If graphics is Graphics3D then assign correct engine
        if(g instanceof Graphics3D) {
            Graphics3D g3d = (Graphics3D) g;

            g3d.setBounds(getBounds());

            if(engine == null) {
                engine = new Engine3D();
            }

            // The engine needs a selection buffer when the container has a real hot spot map or a
            // real chart objects map, not null and not a Null placeholder.
            boolean selectionBufferEnabled = getContainer().getHotSpotMap() != null && !(getContainer().getHotSpotMap() instanceof NullHotSpotMap);
            boolean chartObjectsEnabled = getContainer().getChartObjectsMap() != null && !(getContainer().getChartObjectsMap() instanceof NullChartObjectsMap);
            engine.setSelectionBufferEnabled(selectionBufferEnabled || chartObjectsEnabled);
            g3d.setEngine(engine);
        }

        // The scene is opened before the base class paints the objects and closed after it.
        g.startScene(this);
        super.paintChart(g);
        g.endScene(this);
    }

    /**
     * Example: with 4 X labels, 2 Z labels, X bar spacing 0.5 and series spacing 0.25, labelSize
     * is 1/4. barWidth is 0.125 and the X scaling is 4*0.125 + 4*0.25*0.25 = 0.75. labelSize comes
     * from the larger of the two label counts.
     */
    private void updateBarScaling() {
        ChartObject[] objects = getObjects();
        CountableAxisMapper mapperX = null;
		CountableAxisMapper mapperZ = null;
		AxisMapper axisMapperX = null;
        AxisMapper axisMapperZ = null;

        Projector3D projector = getProjector();

        // Without an X or a Z axis there is nothing to scale.
        if(axisX == null && axisZ == null) return;
		
		if (axisX != null && axisX.getMapper() instanceof CountableAxisMapper) {
			mapperX = (CountableAxisMapper) axisX.getMapper();
			axisMapperX = axisX.getMapper();
		}
		
		if (axisZ != null && axisZ.getMapper() instanceof CountableAxisMapper) {
			mapperZ = (CountableAxisMapper) axisZ.getMapper();
			axisMapperZ = axisZ.getMapper();
		}
		
		// Only countable mappers have label counts, so scaling runs only for those axes.
		if (mapperX == null && mapperZ == null) return;

		int maxLabelCount = 0;

        int labelCountX = 0;
        if(mapperX != null) labelCountX = mapperX.getLabelCount();

        int labelCountZ = 0;
        if(mapperZ != null) labelCountZ = mapperZ.getLabelCount();

		if(maxLabelCount < labelCountX) maxLabelCount = labelCountX;
		if(maxLabelCount < labelCountZ) maxLabelCount = labelCountZ;

		// Returning here avoids dividing by zero when neither axis has labels.
		if(maxLabelCount == 0) return;

		double labelSize = 1.0 / maxLabelCount;

		double barSpacingX = 0;
		double seriesSpacingX = 0;
		double barSpacingZ = 0;
		double seriesSpacingZ = 0;
		
		double barWidth = 0;
		double barDepth = 0;
		
		if(mapperX != null) {
			barSpacingX = Bar3DSeries.getBarSpacing(axisMapperX);
			seriesSpacingX = Bar3DSeries.getSeriesSpacing(axisMapperX);
			
			// Width uses the raw bar spacing; the clamp below affects only the scaling computed
			// from it.
			barWidth = labelSize * barSpacingX;

			if(barSpacingX < minScaling) barSpacingX = minScaling;
			if(seriesSpacingX < minScaling) seriesSpacingX = minScaling;
			
			// barSpacingX is reused to hold the total X scaling passed to the projector.
			barSpacingX = (labelCountX * barWidth) + (labelCountX * labelSize * seriesSpacingX);

			if(barSpacingX < minScaling) barSpacingX = minScaling;
			
			projector.setChartXScaling(barSpacingX);

            for(ChartObject chartObject : objects)  {
                if (chartObject instanceof Bar3DSeries) {
                    ((Bar3DSeries)chartObject).setBarWidthInternal(barWidth);
                }
            }
		}

        // If only X is countable, depths and line widths are left unchanged.
        if(mapperZ == null) return;

	    barSpacingZ = Bar3DSeries.getBarSpacing(axisMapperZ);
	    seriesSpacingZ = Bar3DSeries.getSeriesSpacing(axisMapperZ);
	
	    if(barSpacingZ < minScaling) barSpacingZ = minScaling;
	    if(seriesSpacingZ < minScaling) seriesSpacingZ = minScaling;

	    // Unlike the width, depth is taken from the already clamped Z bar spacing.
	    barDepth = labelSize * barSpacingZ;

	    barSpacingZ = (labelCountZ * barDepth) + (labelCountZ * labelSize * seriesSpacingZ);

	    if(barSpacingZ < minScaling) barSpacingZ = minScaling;

        projector.setChartZScaling(barSpacingZ);

		// Line width is the bar depth divided by the projector's current Z scale, read after the Z
		// scaling has been set.
		double lineSize = barDepth / projector.getChartScaleZ();

        for(ChartObject chartObject : objects) {
			if(chartObject instanceof Bar3DSeries) {
				((Bar3DSeries) chartObject).setBarDepthInternal(barDepth);
			}
			
			if(chartObject instanceof Line3DSeries) {
				Line3DSeries series = (Line3DSeries) chartObject;
				
				// Only Line3DStrategy strategies accept a width; other strategies keep theirs.
				if(series.getStrategy() instanceof Line3DStrategy) {
					((Line3DStrategy) series.getStrategy()).setLineWidth(lineSize);
				}
			}
		}
	}
	
	@Override
	public void addObject(ChartObject object) {
		super.addObject(object);
	}
	
	@Override
	public void removeObject(ChartObject object) {
		super.removeObject(object);
    }
    
    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void layout(AbstractGraphics g) {
        Rectangle2D bounds = getBounds();

        // Scalings are set first, so the prepare call below sees the updated X and Z scaling.
        updateBarScaling();

        // Update viewport
        getProjector().setProjectionArea(bounds);
        getProjector().prepare();
    }

    @Override
    public GraphicsManager.GraphicsType getGraphicsType() {
        return GraphicsManager.GraphicsType.GRAPHICS3D;
    }

    public AntiAliasing getAntiAliasing() {
        return antiAliasing;
    }

    public void setAntiAliasing(AntiAliasing antiAliasing) {
        this.antiAliasing = antiAliasing;
    }

    public double getScaleLevel() {
        return scaleLevel;
    }

    public void setScaleLevel(double scaleLevel) {
        this.scaleLevel = scaleLevel;
    }

    public boolean isSmoothLines() {
        return smoothLines;
    }

    public void setSmoothLines(boolean smoothLines) {
        this.smoothLines = smoothLines;
    }

    public boolean isSmoothFonts() {
        return smoothFonts;
    }

    public void setSmoothFonts(boolean smoothFonts) {
        this.smoothFonts = smoothFonts;
    }

    public int findObjectUnder(Point2D point) {
        if(engine != null) {
            // The anti-aliasing scale goes to the engine with the point, so a non-null
            // anti-aliasing setting is required here.
            return engine.findObjectUnder(point, antiAliasing.getScale());
        } else {
            return -1;
        }
    }

    @Override
    public void deactivate() {
        // Dropping the engine makes the next Graphics3D paint build a new one.
        engine = null;
        super.deactivate();
    }
    
    public static boolean guardFlag = false;
}
