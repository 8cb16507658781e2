/*
 * Draws the X axis of a 3D chart: the axis line along the projected X edge, a tick and a label for
 * each scale mark along the far edge at y=1, and a title beyond them. drawAxisAndLabels first
 * resets titleAngle, labelAngle and flipped and recomputes them from the projector. The label and
 * title painters then read those fields, so their values hold only for the current draw call.
 * Graphics2D targets get rotated text through the inner painter classes. Plain Graphics targets
 * get LadderTextPainter or unrotated drawString.
 */
package lt.selmera.chart.chart3D;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.Projector;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.LadderTextPainter;

public class Axis3DX extends Axis3D {
	public Axis3DX(AxisMapper mapper) {
		super(mapper);
	}
	
	@Override
	public void draw(Graphics grx) {
		// In draft mode ticks and title are still drawn but labels are skipped, so maxCharWidth
		// stays 0 and the title is placed as if there were no labels.
		final boolean labels = !chart().isDraftMode();
		drawAxisAndLabels(grx, labels);
	}
	
	/**
	 * Screen angles in radians, plus whether the parallel angle took the mirrored branch; reset on
	 * every draw and left at 0 unless the projector is a SimpleProjector3D.
	 */
	private double titleAngle = 0;
	private double labelAngle = 0;
	private boolean flipped = false;
	
	private void drawAxisAndLabels(Graphics grx, boolean labels) {
		Graphics2DFallback.strategy.setHints(grx, style.getRenderingHints());
		
		final Projector prj=chart().projector();
		Point p1 = prj.project(new Point3D(0,0,0));
		Point p2= prj.project(new Point3D(1,0,0));
		Point p3 = new Point();
		Point p4= new Point();
		Point ext= new Point();
		final AxisScale scale= mapper.getScale();
		
		Graphics2DFallback.strategy.setStroke(grx, style.getStroke());
		grx.setColor(style.getForeground());
		grx.drawLine(p1.x, p1.y, p2.x, p2.y);	
		Graphics2DFallback.strategy.setStroke(grx, null);
		grx.setFont(getFont());
		FontMetrics fm= grx.getFontMetrics();
		
		this.titleAngle = 0;
		this.labelAngle = 0;
		flipped = false;
		
		if (prj instanceof SimpleProjector3D) {
			double a2 = 0;
			
			if (getTitleType() == Axis3DX.TITLE_ORIENTATION_PARALLEL || getLabelType() == Axis3DX.LABEL_ORIENTATION_PARALLEL) {
				// Angle of the projected far X edge at y=1. Because atan2 gets dx first, the angle
				// is measured from the screen vertical. Example: a horizontal left-to-right edge
				// gives dx<0 and dy=0, so atan2 is -π/2; that takes the flipped branch and yields
				// 0.
				p1 = prj.project(new Point3D(0, 1, 0));
				p2 = prj.project(new Point3D(1, 1, 0));
				a2 = Math.atan2(p1.x-p2.x,p1.y-p2.y);
				if (a2 >= Math.PI || a2 < 0) {
					a2 = -(Math.PI/2 + a2);
					flipped = true;
				} else {
					a2 = Math.PI/2 - a2;
				}
				titleAngle = getTitleType() == Axis3DX.TITLE_ORIENTATION_PARALLEL
						? a2 : titleAngle;
				labelAngle = getLabelType() == Axis3DX.LABEL_ORIENTATION_PARALLEL
						? a2 : labelAngle;
			}
			
			if (getTitleType() == Axis3DX.TITLE_ORIENTATION_PERPENDICULAR || getLabelType() == Axis3DX.LABEL_ORIENTATION_PERPENDICULAR) {
				// Direction of the projected Y axis through the middle of X, turned by -π/2 so the
				// text runs across the X axis.
				p1 = prj.project(new Point3D(0.5, 0, 0));
				p2 = prj.project(new Point3D(0.5, 2, 0));
				a2 = -Math.PI/2 - Math.atan2(p1.x-p2.x,p1.y-p2.y);
				titleAngle = getTitleType() == Axis3DX.TITLE_ORIENTATION_PERPENDICULAR
						? a2 : titleAngle;
				labelAngle = getLabelType() == Axis3DX.LABEL_ORIENTATION_PERPENDICULAR
						? a2 : labelAngle;
			}
		}
		
		// Width in pixels of the widest label, not of one character; counted only when labels are
		// drawn, and passed to the title so it can clear them.
		int maxCharWidth=0;
		
		for (int m=0; m<scale.getMarkCount(); ++m) {
			String lbl= scale.getLabelAt(m);
			int w= fm.stringWidth(lbl);
			
			double x= scale.mapMark(m);
			// Each tick runs from p3 on the far edge out to ext; p4 is the label anchor, a little
			// further out and lower.
			prj.project(new Point3D(x,1,0), p3);
			prj.project(new Point3D(x,1.03,-0.02), p4);

			// p4 is already projected, so changing x here moves only ext. The end marks therefore
			// get a tick slightly past the axis ends, and their labels are shifted half their
			// width outward.
			if (x <= 0) {
				x = -0.01;
				p4.x -= w/2;
			}
			if (x >= 1) {
				x = 1.01;
				p4.x += w/2;
			}
			prj.project(new Point3D(x,1.01,-0.01), ext);
			
			grx.drawLine(p3.x,p3.y, ext.x, ext.y);
			if ( labels ) {
				maxCharWidth = Math.max(maxCharWidth, w);
				if (Graphics2DFallback.strategy.isGraphics2D(grx)) {
					// The painter draws inside its constructor; the object itself is not kept.
					new Gr2LabelPainer(grx, lbl, p4, w);
				} else {
					// Centered on the anchor, with the baseline two-thirds of a line below it.
					grx.drawString(lbl, p4.x-w/2, p4.y+fm.getHeight()*2/3);
				}
			}
		}
		
		if (title != null)
			drawTitle(grx, maxCharWidth);
	}
	
	private void drawTitle(Graphics grx, int maxCharWidth) {
		Projector prj=chart().projector();
		
		// These metrics are read after the title font is set, so space and w use the title font.
		grx.setFont(style.getFont("title"));
		FontMetrics fm= grx.getFontMetrics();	
		int space = fm.stringWidth(" ");
		
		Point pc = prj.project(new Point3D(0.5, 1.05, -0.02));
		
		int w= fm.stringWidth(title);
		
		if (Graphics2DFallback.strategy.isGraphics2D(grx)) {
			new Gr2TitlePainter(grx, pc, maxCharWidth);
			return;
		}	
		
		if ( getTitleType() == Axis3DX.TITLE_ORIENTATION_PARALLEL
				|| getTitleType() == Axis3DX.TITLE_ORIENTATION_PERPENDICULAR ) {
			Point p = pc;
			// LadderTextPainter takes whole degrees, so the angle is truncated; for example 0.5
			// rad gives 28.
			LadderTextPainter ltp = new LadderTextPainter(title, (int)(titleAngle * (180/Math.PI)));
			Rectangle r = ltp.findBounds(grx, new Rectangle(p));
			// pos and p both alias pc, a fresh point from project, so shifting pos moves only the
			// title anchor.
			Point pos = p;

			if (getTitleType() == Axis3DX.TITLE_ORIENTATION_PARALLEL) {
				// Clearance is the widest title character plus half the widest label plus two
				// spaces; when flipped it is scaled by the sine of the angle.
				int maxx = 0;
				char arr[] = title.toCharArray();
				for (int s=0; s<title.length(); ++s) {
					maxx = Math.max(maxx, fm.charWidth(arr[s]));
				}
				maxx += maxCharWidth/2 + 2*space;
				int maxxx = (int)Math.floor( maxx * (flipped ? Math.sin(titleAngle) : 1));
				int maxyy = (int)Math.floor( (fm.getHeight()+2*space) * Math.cos(titleAngle));
				pos.x -= r.width/2 + maxxx;
				
				pos.y += r.height/2 + maxyy - (flipped ? r.height * Math.sin(titleAngle) : 0);
			} 
			else 
			{
				int xt = (int)Math.floor( (maxCharWidth/2 + 2*space) * Math.cos(titleAngle) );
				int yt = (int)Math.floor( (fm.getHeight()+2*space) * (-1) * Math.sin(titleAngle) );
				pos.x -= r.width + xt;
				pos.y += r.height + yt;
				
				// When the angle truncates to 0 degrees, one bounds height is taken back off the
				// downward shift.
				if ((int)(titleAngle * (180/Math.PI)) == 0)
					pos.y -= r.height;
			}
			
			ltp.paint(grx, new Rectangle(pos)); 
			return;
		}

		// Horizontal title: centered on pc, then moved left and down by three spaces.
		grx.drawString(title, pc.x-w/2-3*space, pc.y+fm.getHeight()*2/3+3*space);
	}
	
	/**
	 * Draws the title using Graphics2D rotation. Each branch picks an offset from pc that clears
	 * the labels for the current label orientation. Every rotation a branch applies is undone
	 * before it returns.
	 */
	private class Gr2TitlePainter {
		public Gr2TitlePainter(Graphics grx, Point pc, int maxCharWidth) {
			FontMetrics fm= grx.getFontMetrics();
			int space = fm.stringWidth(" ");
			int w= fm.stringWidth(getTitleForMeasure(Axis3DX.this));
			
			Projector prj=chart().projector();
			double elevation = 0;
			// For other projectors elevation stays 0, so cos(elevation) is 1 in the offset below.
			if (prj instanceof SimpleProjector3D)
				elevation = ((SimpleProjector3D)prj).getElevationAngle();
			
			if ( getTitleType() == Axis3DX.TITLE_ORIENTATION_PARALLEL ) {
				Point pos = new Point(pc);
				((Graphics2D)grx).rotate(getLabelAngle(Axis3DX.this), pc.x, pc.y);
				
				if ( getLabelType() == Axis3DX.LABEL_ORIENTATION_PARALLEL) {
					// Not flipped, the anchor moves down by a line plus a space. Flipped, it moves
					// up by that amount less two-thirds of a line.
					pos.y -= (isFlipped(Axis3DX.this) ? 1 : -1) * (fm.getHeight() + space) 
							- (isFlipped(Axis3DX.this) ? fm.getHeight() * 2 / 3 : 0);
				} else if ( getLabelType() == Axis3DX.LABEL_ORIENTATION_PERPENDICULAR) {
					pos.x += maxCharWidth + 2*space 
							+ (isFlipped(Axis3DX.this) ? 0 : (fm.getHeight() * 2 / 3) );
					pos.y += isFlipped(Axis3DX.this) ? 0 : Math.cos(getLabelAngle(Axis3DX.this))/2 * Math.cos(elevation) * (fm.getHeight() * 2 / 3);
				} else {
					pos.x +=  (flipped ? 1 : -1 )  * (maxCharWidth /2 + space + fm.getHeight()  * 2 / 3) * Math.sin(titleAngle);
					pos.y +=  (fm.getHeight() + space + fm.getHeight()  * 2 / 3) * Math.cos(titleAngle);
				}

				((Graphics2D)grx).rotate(-getLabelAngle(Axis3DX.this), pc.x, pc.y);
				((Graphics2D)grx).rotate(getTitleAngle(Axis3DX.this), pos.x, pos.y);
				grx.drawString(getTitleRotated(Axis3DX.this), pos.x - w/2, pos.y);
				((Graphics2D)grx).rotate(-getTitleAngle(Axis3DX.this), pos.x, pos.y);
				return;
			} 

			if ( getTitleType() == Axis3DX.TITLE_ORIENTATION_PERPENDICULAR ) {
				Point pos = new Point(pc);
				((Graphics2D)grx).rotate(titleAngle, pc.x, pc.y);
				if ( getLabelType() == Axis3DX.LABEL_ORIENTATION_PERPENDICULAR) {
					// Text is drawn rightward from pos.x, so its right end lands left of pc by the
					// label width plus three spaces.
					pos.x -= w + maxCharWidth + 3*space;
				} else 
					if ( getLabelType() == Axis3DX.LABEL_ORIENTATION_PARALLEL) {
						pos.x -= w + fm.getHeight() + 3*space;
					} else {
						pos.x -= w + 3*space + (maxCharWidth /2 * Math.cos(titleAngle)) - fm.getHeight() * Math.sin(titleAngle);
					}

				// Putting the baseline a third of a line below pos centers the text vertically on
				// the rotated line.
				grx.drawString(getTitleReversed(Axis3DX.this), pos.x, pos.y+fm.getHeight()/3);
				((Graphics2D)grx).rotate(-titleAngle, pc.x, pc.y);
				return;
			} 

			// Horizontal title: pos aliases pc, and the offsets use the label angle to step past
			// the rotated labels.
			Point pos = pc;
			
			if ( getLabelType() == Axis3DX.LABEL_ORIENTATION_PERPENDICULAR ) {
				pos.x -= maxCharWidth + 3*space;
				pos.x -= w + (w /2 * Math.sin(labelAngle));
				pos.y += fm.getHeight() - 2*fm.getHeight()/3 * Math.cos(labelAngle); 
				grx.drawString(getTitleInline(Axis3DX.this), pos.x, pos.y);
				return;
			}
			
			if ( getLabelType() == Axis3DX.LABEL_ORIENTATION_PARALLEL ) {
				pos.x -= w - w/2 * Math.cos(labelAngle) + (isFlipped(Axis3DX.this) ? 1 : -1) * (fm.getHeight() + 3*space) * Math.sin(labelAngle) ;
				pos.y += fm.getHeight() + (2 * fm.getHeight() / 3 + 3*space) * (isFlipped(Axis3DX.this) ? 1 : -1) * Math.cos(labelAngle); 
			} else {
				pos.x -= w/2+3*space;
				pos.y += fm.getHeight() + 2*fm.getHeight()/3+3*space;
			}
			grx.drawString(getTitleInline(Axis3DX.this), pos.x, pos.y);
		}
	}

	private class Gr2LabelPainer {
		public Gr2LabelPainer(Graphics grx, String s, Point p, int w) {
			FontMetrics fm = grx.getFontMetrics();
			int x = 0;
			// Perpendicular labels start at the anchor and are centered vertically. Other labels
			// are centered horizontally with the baseline two-thirds of a line below. Parallel
			// labels that are flipped put the baseline at the anchor instead, so the text sits
			// above it.
			int y = fm.getHeight()/3;
			
			if ( getLabelType() != Axis3DX.LABEL_ORIENTATION_PERPENDICULAR ) {
				x = w / 2;
				y = 2 * fm.getHeight() / 3;
				if ( getLabelType() == Axis3DX.LABEL_ORIENTATION_PARALLEL ) 
					y = isFlipped(Axis3DX.this) ? 0 : y;
			}
			((Graphics2D)grx).rotate(labelAngle, p.x, p.y);
			grx.drawString(s, p.x-x, p.y+y);
			((Graphics2D)grx).rotate(-labelAngle, p.x, p.y);
		}
	}
	
	/**
	 * Static accessors through which the inner painters read this axis's drawing state.
	 */
	static double getLabelAngle(Axis3DX k) {
		return k.labelAngle;
	}
	
	static double getTitleAngle(Axis3DX k) {
		return k.titleAngle;
	}

	/**
	 * Returns the title unchanged, as do the Reversed, Inline and ForMeasure accessors.
	 */
	static String getTitleRotated(Axis3DX k) {
		return k.title;
	}

	static String getTitleReversed(Axis3DX k) {
		return k.title;
	}

	static String getTitleInline(Axis3DX k) {
		return k.title;
	}

	static boolean isFlipped(Axis3DX k) {
		return k.flipped;
	}

	static String getTitleForMeasure(Axis3DX k) {
		return k.title;
	}
}
