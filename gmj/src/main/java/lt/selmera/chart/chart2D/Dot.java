/*
 * A chart point drawn as a yellow-filled, black-outlined circle, 8 pixels across by default, at
 * the position its x and y values take through the series mappers and the projector.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.NormalizedPoint;

/**
 * A point drawn as a small circle marker
 */
public class Dot extends InvisibleDot {

    Color fillColor;
    Color outlineColor;

    int starSize = 4;

    public Dot(Object x, Object y) {
	super(x, y);
	outlineColor = Color.black;
	fillColor = Color.yellow;

    }

    public void draw(Graphics g, ChartPointSeries s) {
	double x = s.xMapper.map(this.xValue);
	double y = s.yMapper.map(this.yValue);
	NormalizedPoint norm = s.mapper.map(x, y);
	Point coord = s.chart().projector().project(norm);

	// The tip rectangle doubles as the oval's bounds, so tipAt answers only after a draw and only
	// for the position last drawn.
	tipRectangle = new Rectangle(coord.x - starSize, coord.y - starSize,
		starSize * 2, starSize * 2);

	g.setColor(fillColor);
	g.fillOval(tipRectangle.x, tipRectangle.y, tipRectangle.width,
		tipRectangle.height);
	g.setColor(outlineColor);
	g.drawOval(tipRectangle.x, tipRectangle.y, tipRectangle.width,
		tipRectangle.height);

    }

    public void setColor(Color outline, Color fill) {
	outlineColor = outline;
	fillColor = fill;
    }
}
