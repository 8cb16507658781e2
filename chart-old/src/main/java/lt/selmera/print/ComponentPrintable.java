/*
 * Prints one component across a grid of pages. Each print call draws the optional header and
 * footer bands and removes them from the imageable area. It then picks a scale, works out how many
 * page-sized tiles the scaled component needs, and draws the requested tile by clipping to the
 * imageable area and shifting the origin before printAll. lastValidPageIndex is recomputed on
 * every call, so the NO_SUCH_PAGE check at the top uses the grid from the previous call.
 */
package lt.selmera.print;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import lt.selmera.util.JavaVersion;

/**
 * A {@link java.awt.print.Printable Printable} which draws the specified component.
 * The component is scaled and aligned to the print paper, according to
 * the specified attributes.
 */

public class ComponentPrintable extends AbstractPrintable {

	private Component component;

	/**
	 * Creates a printable which prints the specified component.
	 */
	public ComponentPrintable(Component component) {
		if (component == null)
			throw new NullPointerException("Component passed to constructor of ComponentPrintable can not be null.");
		this.component = component;
	}

	/**
	 * Prints the given page of the component.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		if (pageIndex > lastValidPageIndex) {
			return Printable.NO_SUCH_PAGE;
		}

		Rectangle bounds = component.getBounds();
		int cw = bounds.width;
		int ch = bounds.height;

		// A component with no width or height is reported as having no pages, before any header or
		// footer is drawn.
		if (cw == 0 || ch == 0)
			return Printable.NO_SUCH_PAGE;

		int ix = (int) pf.getImageableX();
		int iy = (int) pf.getImageableY();
		int iw = (int) pf.getImageableWidth();
		int ih = (int) pf.getImageableHeight();
		Shape oldClip = g.getClip();

		// render header/footer, update imageable area ix, iy, iw, ih
		if (headerFooterRenderer != null) {

			// Each band is clipped to, drawn, then cut from the imageable area so the tiles never
			// overlap it; the clip is restored after each band so the next drawing starts
			// unclipped.
			int headerHeight = headerFooterRenderer.getPreferredHeaderHeight(g, iw);
			if (headerHeight > 0) {
				Rectangle headerArea = new Rectangle(ix, iy, iw, headerHeight);
				g.clipRect(headerArea.x, headerArea.y, headerArea.width, headerArea.height);
				headerFooterRenderer.renderHeader(g, pageIndex, headerArea);
				g.setClip(oldClip);
				iy += headerHeight;
				ih -= headerHeight;
			}

			int footerHeight = headerFooterRenderer.getPreferredFooterHeight(g, iw);
			if (footerHeight > 0) {
				// The footer takes the bottom of what the header left: iy 100, ih 600 and a 40
				// band give a band at y 660 and leave ih 560.
				Rectangle footerArea = new Rectangle(ix, iy + ih - footerHeight, iw, footerHeight);
				g.clipRect(footerArea.x, footerArea.y, footerArea.width, footerArea.height);
				headerFooterRenderer.renderFooter(g, pageIndex, footerArea);
				g.setClip(oldClip);
				ih -= footerHeight;
			}

		}

		double scaleFactor = 1;
		// Mode 100 uses the stored factor; mode 101 takes the smaller of the two ratios so the
		// component fits the configured grid: cw 1000, ch 500, iw 400, ih 600 and 2 columns by 1
		// row give 0.8 and 1.2, so 0.8; other modes print at 1.
		switch (scalingMode) {
			case 100:
				scaleFactor = scaligFactorSpecified;
				break;
			case 101: {
				double hFactor = ((double) (iw * scalingFitToPagesGridCols)) / cw;
				double vFactor = ((double) (ih * scalingFitToPagesGridRows)) / ch;
				scaleFactor = Math.min(hFactor, vFactor);
			}
			break;
		}
		int sw = (int) Math.ceil(cw * scaleFactor);
		int sh = (int) Math.ceil(ch * scaleFactor);

		int rows = -1;
		int cols = -1;
		if (scalingMode == 101) {
			rows = scalingFitToPagesGridRows;
			cols = scalingFitToPagesGridCols;
		} else {
			// Outside mode 101 the grid is as many pages as the scaled size needs: sw 1000 over iw
			// 400 gives 3 columns, sh 500 over ih 600 gives 1 row, so pages 0 to 2 exist.
			rows = (int) Math.ceil(((double) sh) / ih);
			cols = (int) Math.ceil(((double) sw) / iw);
		}
		lastValidPageIndex = rows * cols - 1;

		// Pages run left to right, then down, so px is the tile row and py the tile column; page 2
		// of a 3-column grid is row 0, column 2.
		int px = pageIndex / cols;
		int py = pageIndex % cols;

		int dxAlign = 0;
		int dyAlign = 0;
		// 200 centres within the whole grid, e.g. 3 columns of 400 and sw 1000 give dxAlign 100;
		// 205 and 202 push to the far edge; other values keep the top left.
		if (horizontalAlignment == 200)
			dxAlign = (cols * iw - sw) / 2;
		if (horizontalAlignment == 205)
			dxAlign = cols * iw - sw;
		if (verticalAlignment == 200)
			dyAlign = (rows * ih - sh) / 2;
		if (verticalAlignment == 202)
			dyAlign = rows * ih - sh;

		g.clipRect(ix, iy, iw, ih);
		// Shifting back by whole page sizes brings the requested tile under the clip; scaling is
		// applied after, so these offsets stay in unscaled page units.
		g.translate(ix - iw * py + dxAlign, iy - ih * px + dyAlign);

		if (scaleFactor != 1) {
			if (JavaVersion.isJava2() && Java2Tasks.isGraphics2D(g)) {
				Java2Tasks.scale3(g, scaleFactor);
			} else {
				throw new RuntimeException("Scaling of printable view requires Graphics2D.");
			}
		}

		// Double buffering is switched off during printAll so Swing draws into the printer
		// graphics; it is a RepaintManager setting rather than one of the component alone, and is
		// restored only if it was on.
		if (JavaVersion.isJava2() && Java2Tasks.isDoubleBufferingEnabled2(component)) {
			Java2Tasks.setDoubleBufferingEnabled2(component, false);
			component.printAll(g);
			Java2Tasks.setDoubleBufferingEnabled2(component, true);
		} else {
			component.printAll(g);
		}
		g.setClip(oldClip);
		return Printable.PAGE_EXISTS;
	}

	public void dispose() {
		this.component = null;
		super.dispose();
	}

	/**
	 * Inner class containing java2-specific invocations.
	 */
	private static class Java2Tasks {
		/**
		 * Java 2 specific : returns <code>true</code>
		 * if specified graphics object is Graphics2D.
		 */
		static boolean isGraphics2D(Graphics g) {
			return (g instanceof Graphics2D);
		}

		/**
		 * Java 2 specific : scales graphics
		 */
		static void scale3(Graphics g, double scaleFactor) {
			((Graphics2D) g).scale(scaleFactor, scaleFactor);
		}

		/**
		 * Java 2 specific
		 */
		static void setDoubleBufferingEnabled2(Component comp, boolean doubleBufferingEnabled) {
			javax.swing.RepaintManager.currentManager(comp).setDoubleBufferingEnabled(doubleBufferingEnabled);
		}

		/**
		 * Java 2 specific
		 */
		static boolean isDoubleBufferingEnabled2(Component comp) {
			return javax.swing.RepaintManager.currentManager(comp).isDoubleBufferingEnabled();
		}

	} // end java2 specific

}
