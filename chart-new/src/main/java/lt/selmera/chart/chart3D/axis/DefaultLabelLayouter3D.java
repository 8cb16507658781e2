/*
 * Lays out an axis's tick labels and title in screen space around a projected 3D axis line. For
 * each label it builds the rotated text box from font metrics and anchors it. It then pushes the
 * box outward along the perpendicular until the box clears the line. Labels are then thinned at a
 * fixed index step until the remaining neighbours no longer overlap. The title goes either below
 * the surviving labels, or inline, where it removes the labels it overlaps. The orientation
 * handled by prepare sets rotation, anchor and flipping; the mode fields and scratch points are
 * shared state rewritten on every layout call.
 */
package lt.selmera.chart.chart3D.axis;

import java.util.Iterator;
import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.java.awt.font.FontRenderContext;
import lt.selmera.chart.android.stubs.java.awt.font.LineMetrics;
import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;
import lt.selmera.chart.style.enums.TextOrientation;
import lt.selmera.chart.style.enums.TitlePosition;
import lt.selmera.math.geom.AxisLine3D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.math.geom.Text3D;
import lt.selmera.math.geom.Vector2D;

public class DefaultLabelLayouter3D implements LabeLayouter3D {
	/**
	 * Screen angle of the axis, computed as atan2 of the x delta over the y delta; prepare shifts
	 * negative values into [0, 2π) for the rotated modes.
	 */
	private double axisLineAngle;
	private double rotation;
	
	/**
	 * flip_true is the eye-side result computed once per layout; flip is the working copy that
	 * prepare toggles, reset from flip_true before the title pass.
	 */
	private boolean flip;
	private boolean flip_true;
	
	/**
	 * Set only in HORIZONTAL mode, where labels sit at the fixed line distance instead of being
	 * pushed clear of the line.
	 */
	private boolean strick_anchor = false;
	private Point2D relAnchor;
	
	private Point2D perp;
	
	/**
	 * Full angular widths, in radians, of the perp directions treated as near the x axis
	 * (horizontal) or near the y axis (vertical); see adjustSectors.
	 */
	private double horizontalSector;
	private double verticalSector;
	
	/**
	 * Gap added to the caller's distance, and added twice after the title's extent.
	 */
	private double offset = 2;
	
	/**
	 * Lazily created scratch points shared by several helpers; a value read from one lasts only
	 * until the next helper fetches the same point.
	 */
	private Point2D tempPoint;
	private Point2D tempPoint2;
	
	public void layout(AxisLine3D axisLine, double distance, Point2D perp, TextOrientation labelOrientation, TextOrientation titleOrientation, TitlePosition titlePosition, Point3D eye) {
		// The image only supplies a Graphics2D for font metrics and is disposed at the end.
		BufferedImage i = new BufferedImage(10, 10, 2);
		Graphics2D g = i.createGraphics();
		
		axisLineAngle = StrictMath.atan2(axisLine.x2 - axisLine.x1, axisLine.y2 - axisLine.y1);
		double lineDistance = distance + offset;
		// Sign of the 2D cross product of (eye − first point) and (second point − first point)
		// tells which side of the axis the eye lies on.
		flip_true = zNormal(axisLine.get3DPoints().get(0), eye, axisLine.get3DPoints().get(1)) < 0;
		flip = flip_true;
		
		double growSize = .1;
		
		double p1p2Distance = Math.sqrt((axisLine.x2 - axisLine.x1) * (axisLine.x2 - axisLine.x1)
											+ (axisLine.y2 - axisLine.y1) * (axisLine.y2 - axisLine.y1));
		
		// Per-label arrays share the label list's indices; labels are later nulled rather than
		// removed so these indices stay aligned.
		Point2D[][] quadsPoints = new Point2D[axisLine.getLabels().size()][4];
		
		Rectangle2D[] bounds = new Rectangle2D[axisLine.getLabels().size()];
		double[] labelsOffset = new double[axisLine.getLabels().size()];
		
		this.perp = perp;
		
		// adjustSectors reads the first label, so it runs only when labels exist.
		if(!axisLine.getLabels().isEmpty()) {
			adjustSectors(axisLine.getLabels(), lineDistance, g);
		}
		
		prepare(labelOrientation, axisLine, eye);
		
		// A zero-length axis has no direction, so no flipping is applied to labels.
		if(p1p2Distance == 0)
			flip = false;
		
		double overlapingSize = 0;
		Point2D p1 = new Point2D(axisLine.x1, axisLine.y1);
		Point2D p2 = new Point2D(axisLine.x2, axisLine.y2);
		{
			List<Text3D> labels = axisLine.getLabels();
			// for each text
			int n = labels.size();
			for (int j = 0; j < n; j++) {
				Text3D text = labels.get(j);

				text.setRotation(rotation);

				computeQuadrangle(quadsPoints[j], text, g);
				bounds[j] = getBounds(quadsPoints[j]);

				applyRelativeAnchor(text.position, quadsPoints[j], bounds[j], relAnchor);

				if (strick_anchor) {
					labelsOffset[j] = lineDistance;
				} else {
					// placeOutOfLine also moves the quad itself, so the overlap and title
					// clearance tests below see the pushed quads.
					labelsOffset[j] = overlapingSize + placeOutOfLine(p1, p2, perp, quadsPoints[j]);
				}
			}
		}
		// The 10% growth makes neighbouring labels count as overlapping slightly before they
		// actually touch.
		growQuadrangles(quadsPoints, growSize);
		
		// E.g. if some neighbours overlap but no labels two apart do, the step is 2 and labels 1,
		// 3, 5… become null.
		eleminateLabels(axisLine.getLabels(), findSkipStep(quadsPoints));
		{
			List<Text3D> labels = axisLine.getLabels();
			int n = labels.size();
			for (int j = 0; j < n; j++) {
				Text3D text = labels.get(j);
				if (text != null) {
					if (flip)
						flip(text, bounds[j]);
					placePoint(text.position, perp, labelsOffset[j]);
				}
			}
		}
		//Axis title
		if(axisLine.getTitle() != null) {
			// The label pass may have toggled flip, so the title starts again from the eye-side
			// value.
			flip = flip_true;
			prepare(titleOrientation, axisLine, eye);
			Text3D text = axisLine.getTitle();
			text.setRotation(rotation);

			Point2D[] quad = new Point2D[4];
			computeQuadrangle(quad, text, g);
			Rectangle2D bounds2 = getBounds(quad);

			// The shared scratch point is used up by applyRelativeAnchor before placeOutOfPoints
			// overwrites it.
			Point2D rel = getTempPoint();
			rel.set(.5, .5);
			applyRelativeAnchor(text.position, quad, bounds2, rel);

			// Fresh copies, because placeOutOfPoints moves the line end points it is given.
			Point2D pp1 = new Point2D(axisLine.x1, axisLine.y1);
			Point2D pp2 = new Point2D(axisLine.x2, axisLine.y2);
			
			double titleDist = overlapingSize;
			if (titlePosition == TitlePosition.BELOW) {
				// Below: find how far the line must move to clear every label quad and move the
				// title quad there. Then push the already shifted line past the title as well, and
				// add 2 × offset.
				titleDist += placeOutOfPoints(pp1, pp2, perp, quadsPoints);
				placeQuad(quad, perp, titleDist);
				titleDist += placeOutOfPoints(pp1, pp2, perp, new Point2D[][] { quad }) + (offset * 2);

			} else if (titlePosition == TitlePosition.INLINE) {
				placeQuad(quad, perp, titleDist);
				titleDist += placeOutOfPoints(pp1, pp2, perp, new Point2D[][] { quad }) + (offset * 2);

				// Inline: the title keeps its zero start and removes labels whose quads overlap
				// it.
				eleminateLabelsForTitle(axisLine.getLabels(), quadsPoints, quad);
			}

			if (flip)
				flip(text, bounds2);
			placePoint(text.position, perp, titleDist);
		}
		
		// Nulled labels are dropped only after every index-based pass is done.
		for (Iterator iter = axisLine.getLabels().iterator(); iter.hasNext();) {
			Text3D text = (Text3D) iter.next();
			if (text == null)
				iter.remove();
		}
		
		g.dispose();
	}

	/**
	 * The flip toggle is relative to the current flip, so callers must set flip before calling.
	 */
	private void prepare(TextOrientation labelOrientation, AxisLine3D axisLine, Point3D eye) {
		strick_anchor = false;
		switch(labelOrientation) {
			case PARALLEL:
				relAnchor = new Point2D(.5, .5);
				if(axisLineAngle < 0) {
					axisLineAngle += StrictMath.PI * 2;
				}

				// Text runs along the axis; e.g. axisLineAngle π/2 gives rotation 0.
				rotation = -(axisLineAngle - StrictMath.PI / 2);

				if(perp.y <= 0) {
					flip = !flip;
				}
				break;
			case PERPENDICULAR:
				relAnchor = new Point2D(.5, .5);
				if(axisLineAngle < 0) {
					axisLineAngle += StrictMath.PI * 2;
				} 
				
				// A quarter turn away from the PARALLEL rotation.
				rotation = -axisLineAngle;
				
				if(perp.x >= 0) {
					flip = !flip;
				}
				break;
			case HORIZONTAL:
				rotation = 0;
				strick_anchor = true;
				// The anchor edge or corner follows the direction perp points; rotation 0 and no
				// flip keep the text upright.
				relAnchor = findRelativeAnchor(StrictMath.atan2(perp.y, perp.x), horizontalSector, verticalSector);
				flip = false;
		}
	}
	
	private void adjustSectors(List<Text3D> labels, double lineDistance, Graphics2D g) {
		Font f = labels.get(0).getFont();
		double height = 0, length = 0;
		
		g.setFont(f);
		FontRenderContext frc = g.getFontRenderContext();
		
		length = f.getStringBounds(labels.get(0).text, frc).getWidth();
		height = f.getStringBounds(labels.get(0).text, frc).getHeight();
		
		double lengthTmp, heightTmp;
		
		for(int i = 1;i < labels.size();i++) {
			lengthTmp = f.getStringBounds(labels.get(i).text, frc).getWidth();
			heightTmp = f.getStringBounds(labels.get(0).text, frc).getHeight();
			
			length = lengthTmp > length ? lengthTmp : length;
			height = heightTmp > height ? heightTmp : height;
		}

		// Sector = 2·asin(min(s, 1)); e.g. lineDistance 10 and widest label 40 give s = 0.5, acos
		// = π/3 and a sector of π/3. Any s ≥ 1, including a zero size, gives π.
		double s = (lineDistance) / (length * .5);
		verticalSector = StrictMath.acos(Math.min(s, 1));
		verticalSector = (StrictMath.PI / 2 - verticalSector) * 2;
		
		s = (lineDistance) / (height * .5);
		
		horizontalSector = StrictMath.acos(Math.min(s, 1));
		horizontalSector = (StrictMath.PI / 2 - horizontalSector) * 2;
	}
	
	/**
	 * Maps the perp angle (atan2, in [−π, π]) to the point of the box placed on the anchor: an
	 * edge midpoint within a sector around each axis direction, a corner between sectors, the
	 * centre if no range matches. E.g. with a = b = π/6, angle π/4 lies in [π/6, π/3] and gives
	 * (0, 0).
	 */
	private Point2D findRelativeAnchor(double angle, double horizontalSector, double verticalSector) {
		double a = horizontalSector * .5;
		double b = verticalSector * .5;
		double pi = StrictMath.PI;
		
		// Perp near +x: the box's minimum-x edge midpoint sits on the anchor, so the text extends
		// toward +x.
		if(angle >= - a && angle <= a) {
			return new Point2D(0, .5);
		}
		else if((angle >= -pi && angle <= -pi + a) || (angle >= pi - a && angle <= pi)) {
			return new Point2D(1, .5);
		}
		else if(angle >= -pi/2 - b && angle <= -pi/2 + b) {
			return new Point2D(.5, 1);
		}
		else if(angle >= pi/2 - b && angle <= pi/2 + b) {
			return new Point2D(.5, 0);
		}
		else if(angle >= -pi/2 + b&& angle <= - a) {
			return new Point2D(0, 1);
		}
		else if(angle >= a&& angle <= pi/2 - b) {
			return new Point2D(0, 0);
		}
		else if(angle >= -pi + a&& angle <= -pi/2 - b) {
			return new Point2D(1, 1);
		}
		else if(angle >= pi/2 + b&& angle <= pi - a) {
			return new Point2D(1, 0);
		}
		return new Point2D(.5,.5);
	}
	
	private Point2D getTempPoint() {
		if (tempPoint == null)
			tempPoint = new Point2D();
		return tempPoint;
	}
	
	private Point2D getTempPoint2() {
		if (tempPoint2 == null)
			tempPoint2 = new Point2D();
		return tempPoint2;
	}
	
	/**
	 * Each corner moves growSize of its distance from the centroid; with 0.1, a corner 10 units
	 * out ends up 11 units out.
	 */
	private void growQuadrangles(Point2D[][] quads, double growSize) {
		for (Point2D[] quad : quads) {
			double cx = (quad[0].x + quad[1].x + quad[2].x + quad[3].x) * 0.25;
			double cy = (quad[0].y + quad[1].y + quad[2].y + quad[3].y) * 0.25;

			for (int k = 0; k < 4; k++) {
				quad[k].x += (quad[k].x - cx) * growSize;
				quad[k].y += (quad[k].y - cy) * growSize;
			}
		}
	}

	/**
	 * Returns the smallest step at which no quad overlaps the one that many places after it; only
	 * pairs exactly that far apart are tested. The scan restarts whenever the step grows. Once the
	 * step reaches the quad count the inner loop is empty, so the loop ends.
	 */
	private int findSkipStep(Point2D[][] quads) {
		int skipStep = 1;

		boolean again = true;
		while (again) {
			again = false;
			for (int i = 0; i < quads.length - skipStep; i++) {
				if (quadOverlapsQuad(quads[i], quads[i + skipStep])) {
					skipStep++;
					again = true;
					break;
				}
			}
		}

		return skipStep;
	}

	/**
	 * Keeps indices 0, step, 2·step…; with step 1 nothing is nulled.
	 */
	private void eleminateLabels(List<Text3D> labels, int skipStep) {
		for (int i = 0; i < labels.size(); i++)
			if (i % skipStep != 0)
				labels.set(i, null);
	}

	/**
	 * i counts every visited element, null or removed ones included, so it stays the original
	 * index into quads.
	 */
	private void eleminateLabelsForTitle(List<Text3D> labels, Point2D[][] quads, Point2D[] title) {
		int i = 0;
		for (Iterator iter = labels.iterator(); iter.hasNext();) {
			if (iter.next() != null)
				if (quadOverlapsQuad(quads[i], title))
					iter.remove();
			i++;
		}
	}
	
	private double zNormal(Point3D center, Point3D p1, Point3D p2) {
		return (p1.x - center.x) * (p2.y - center.y) - (p2.x - center.x) * (p1.y - center.y);
	}
	
	/* Move quad out of line */
	private double placeOutOfLine(Point2D p1, Point2D p2, Point2D perp, Point2D[] quad) {
		// A reference point 5 units along perp from the midpoint marks the outer side. Each corner
		// in turn is stepped out one unit at a time by moving the whole quad, so corners already
		// outside stay outside. The result is a whole number of steps.
		Point2D temp = getTempPoint();
		// temp: perpendicular point of axis line - outside
		temp.set((p1.x + p2.x) * .5 + perp.x * 5, (p1.y + p2.y) * .5 + perp.y * 5);
		boolean againD;
		double dist = 0, step = 1;
		double lineDistance = Vector2D.side(p1, p2, temp);
		for (int i = 0; i < 4; i++) {
			againD = true;
			while (againD) {
				double dd = Vector2D.side(p1, p2, quad[i]);
				// keep moving until the corner is on the outside of the line
				againD = !((dd <= 0 && lineDistance <= 0) || (dd >= 0 && lineDistance >= 0));
				if (againD) {
					placeQuad(quad, perp, step);
					dist += step;
				}
			}
		}

		return dist;
	}
	
	/* Move line out of points/quads */
	private double placeOutOfPoints(Point2D p1, Point2D p2, Point2D perp, Point2D[][] quads) {
		// A reference point 5 units against perp marks the inner side. The line, not the points,
		// moves along perp by unit steps until every point is on the inner side or on the line. p1
		// and p2 change in place, so repeated calls continue from the shifted line.
		double dist = 0, step = 1;
		Point2D temp = getTempPoint();
		temp.set((p1.x + p2.x) * .5 - perp.x * 5, (p1.y + p2.y) * .5 - perp.y * 5);
		double lineDistance = Vector2D.side(p1, p2, temp);
		Point2D[] points = new Point2D[quads.length * 4];
		int id = 0;
		for (Point2D[] quad : quads) {
			points[id++] = quad[0];
			points[id++] = quad[1];
			points[id++] = quad[2];
			points[id++] = quad[3];
		}
		boolean againD;
		for (Point2D point : points) {
			againD = true;
			while (againD) {
				double dd = Vector2D.side(p1, p2, point);
				// keep moving the line until the point is on the inner side
				againD = !((dd <= 0 && lineDistance <= 0) || (dd >= 0 && lineDistance >= 0));
				if (againD) {
					p1.x += perp.x * step;
					p1.y += perp.y * step;
					p2.x += perp.x * step;
					p2.y += perp.y * step;
					dist += step;
				}
			}
		}

		return dist;
	}
	
	/**
	 * Shifts anchor, bounds and quad by one delta so that the relAnchor point of the bounds lands
	 * where the anchor was. E.g. bounds.x 10, width 20 and rel .5 give rx 20; anchor.x 15 gives dx
	 * −5, moving the box centre to 15 and the anchor to 10.
	 */
	private void applyRelativeAnchor(Point2D anchor, Point2D[] quad, Rectangle2D bounds, Point2D relAnchor) {
		double rx = bounds.x + bounds.width * relAnchor.x;
		double ry = bounds.y + bounds.height * relAnchor.y;
		
		double dx = anchor.x - rx;
		double dy = anchor.y - ry;
		
		anchor.x += dx;
		anchor.y += dy;
		
		bounds.x += dx;
		bounds.y += dy;
		
		for(int i = 0;i < 4;i++) {
			quad[i].x += dx;
			quad[i].y += dy;
		}
	}
	
	private void placeQuad(Point2D[] quad, Point2D perp, double dist) {
		double dx = perp.x * dist;
		double dy = perp.y * dist;
		for (int i = 0; i < 4; i++) {
			quad[i].x += dx;
			quad[i].y += dy;
		}
	}
	
	/**
	 * E.g. perp (0, 1) and distance 12 add 0.5 to x and 12.5 to y.
	 */
	private void placePoint(Point3D point, Point2D perp, double distance) {
		point.x += perp.x * distance + .5;
		point.y += perp.y * distance + .5;
	}
	
	/**
	 * Turns the text half a turn, wrapping rotations above 2π. It mirrors the position through the
	 * bounds centre so the turned text covers the same box; e.g. centre (50, 20) maps (40, 20) to
	 * (60, 20).
	 */
	private void flip(Text3D text, Rectangle2D bnds) {
		text.setRotation(text.getRotation() + StrictMath.PI);
		if (text.getRotation() > StrictMath.PI * 2)
			text.setRotation(text.getRotation() - StrictMath.PI * 2);

		double cx = bnds.x + bnds.width * (.5);
		double cy = bnds.y + bnds.height * (.5);

		text.position.x = 2 * cx - text.position.x;
		text.position.y = 2 * cy - text.position.y;
	}
	
	/**
	 * Builds the box from (0, −ascent) to (width, descent) around the baseline start, with metrics
	 * cut to ints. It rotates the box about that origin and moves it to the label's first
	 * projected point. The corners stay in order around the box, as pointInQuadrangle needs.
	 */
	private void computeQuadrangle(Point2D[] quad, Text3D label, Graphics2D g) {
		Font f = label.getFont();
		double rot = label.getRotation();
		List<Point2D> p2l = label.get2DPoints();
		Point2D p = p2l.get(0);
		g.setFont(f);
		FontRenderContext frc = g.getFontRenderContext();
		int length = (int)f.getStringBounds(label.text, frc).getWidth();
		
		LineMetrics lm = f.getLineMetrics(label.text, frc);
		
		int ascent = (int)lm.getAscent();
		int descent = (int)lm.getDescent();
		
		quad[0] = new Point2D(0, -ascent);
		quad[1] = new Point2D(length, -ascent);
		quad[2] = new Point2D(length, descent);
		quad[3] = new Point2D(0, descent);
		
		double xmin = 0;
		double ymin = 0;
		
		double cosa = StrictMath.cos(rot);
		double sina = StrictMath.sin(rot);
		
		double x1 = 0, y1 = 0;
		
		for(int i = 0;i < 4;i++) {
			x1 = quad[i].x * cosa + quad[i].y * -sina;
			y1 = quad[i].x * sina + quad[i].y * cosa;
			quad[i].x = x1;
			quad[i].y = y1;
		}
		
		for(int i = 0;i < 4;i++) {
			quad[i].x += p.x;
			quad[i].y += p.y;
		}
	}
	
	/**
	 * A point counts as inside, or on an edge, when it lies on the same side of all four edges;
	 * accepting both signs makes either winding work.
	 */
	private boolean pointInQuadrangle(Point2D point, Point2D[] quad) {
		double ds0 = Vector2D.side(quad[0], quad[1], point);
		double ds1 = Vector2D.side(quad[1], quad[2], point);
		double ds2 = Vector2D.side(quad[2], quad[3], point);
		double ds3 = Vector2D.side(quad[3], quad[0], point);

		if (ds0 >= 0 && ds1 >= 0 && ds2 >= 0 && ds3 >= 0) {
			return true;
		} else if (ds0 <= 0 && ds1 <= 0 && ds2 <= 0 && ds3 <= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Overlap means any corner of one quad lies in the other, or either centroid lies in the
	 * other; the centroid test catches crossing boxes with no corner inside. Two scratch points
	 * are needed because both centres are used at once.
	 */
	private boolean quadOverlapsQuad(Point2D[] quad1, Point2D[] quad2) {
		Point2D center1 = getTempPoint();
		center1.set(
				(quad1[0].x + quad1[1].x + quad1[2].x + quad1[3].x) * 0.25,
				(quad1[0].y + quad1[1].y + quad1[2].y + quad1[3].y) * 0.25);

		Point2D center2 = getTempPoint2();
		center2.set(
				(quad2[0].x + quad2[1].x + quad2[2].x + quad2[3].x) * 0.25,
				(quad2[0].y + quad2[1].y + quad2[2].y + quad2[3].y) * 0.25);

		for (int i = 0; i < 4; i++) {
			if (pointInQuadrangle(quad1[i], quad2)) {
				return true;
			} else if (pointInQuadrangle(quad2[i], quad1)) {
				return true;
			}
		}

		if (pointInQuadrangle(center2, quad1)) {
			return true;
		} else if (pointInQuadrangle(center1, quad2)) {
			return true;
		}

		return false;
	}
	
	/**
	 * Axis-aligned box of the four corners; width and height hold the maxima first and then have
	 * the minima subtracted.
	 */
	private Rectangle2D getBounds(Point2D[] quadrangle) {
		Rectangle2D r = new Rectangle2D();

		r.x = Math.min(Math.min(Math.min(quadrangle[0].x, quadrangle[1].x), quadrangle[2].x), quadrangle[3].x);
		r.y = Math.min(Math.min(Math.min(quadrangle[0].y, quadrangle[1].y), quadrangle[2].y), quadrangle[3].y);

		r.width = Math.max(Math.max(Math.max(quadrangle[0].x, quadrangle[1].x), quadrangle[2].x), quadrangle[3].x);
		r.width = r.width - r.x;

		r.height = Math.max(Math.max(Math.max(quadrangle[0].y, quadrangle[1].y), quadrangle[2].y), quadrangle[3].y);
		r.height = r.height - r.y;

		return r;
	}
}
