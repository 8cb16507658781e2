/*
 * Shows a preview of every page of a Printable as a wrapping grid of bordered panels, one
 * PagePreview per page. buildPages finds the pages by building previews for indexes 0, 1, 2 and so
 * on until a preview's first render sees NO_SUCH_PAGE and throws IllegalArgumentException.
 * Changing the printable or page format rebuilds the list; changing zoom only re-renders the
 * existing previews at the new size. Sizing and layout read the parent's width, so the panel must
 * be inside a container. With caching each page is printed once into an image; without it the
 * printable is called on every paint.
 */
package lt.selmera.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

/**
 * Zoomable print preview.
 */
public class JPrintPreview extends JPanel {

	/**
	 * Gaps in pixels around and between page panels, shared by getPreferredSize and doLayout.
	 */
	private int horizontalGap = 16;
	private int verticalGap = 10;

	private Printable printable;
	private PageFormat pageFormat;
	private int zoomFactor;
	private boolean cachingEnabled;
	/**
	 * Previews in page order; element k holds page k, and doLayout places them in that order.
	 */
	private Vector pagePreviews = new Vector(1);

	/**
	 * Creates print preview for the specified raw Printable.
	 * You may use {@link AbstractPrintable AbstractPrintable} as a base class
	 * for your Printables.
	 *
	 * @param printable a printable
	 * @param pageFormat a page format
	 * @param zoomPercent zoom factor in % of actual size.
	 */
	public JPrintPreview(Printable printable, PageFormat pageFormat, int zoomPercent,
			boolean cachingEnabled) {
		super();
		this.printable = printable;
		this.pageFormat = pageFormat;
		this.zoomFactor = zoomPercent;
		this.cachingEnabled = cachingEnabled;
		buildPages();
	}

	/**
	 * Sets a printable for print preview.
	 */
	public void setPrintable(Printable printable) {
		this.printable = printable;
		buildPages();
		revalidate();
	}

	/**
	 * Sets a page format for print preview. You can specify margins through
	 * this.
	 */
	public void setPageFormat(PageFormat pageFormat) {
		this.pageFormat = pageFormat;
		buildPages();
		revalidate();
	}

	/**
	 * Sets zoom factor.
	 */
	public void setZoomFactor(int zoomPercent) {
		this.zoomFactor = zoomPercent;

		// Page size scaled by the percentage, e.g. a page 612 wide at 50 gives 306; buildPages
		// uses the same formula.
		int pageW = (int) pageFormat.getWidth();
		int pageH = (int) pageFormat.getHeight();
		int scaledW = (int) (pageW * (zoomPercent / 100.0));
		int scaledH = (int) (pageH * (zoomPercent / 100.0));

		// Pages keep their indexes; with caching, render reprints only when the size differs from
		// the cached image. A PrinterException on one page is printed and the rest are still
		// re-rendered.
		for (int i = 0, n = pagePreviews.size(); i < n; i++) {
			PagePreview pagePreview = (PagePreview) pagePreviews.elementAt(i);
			try {
				pagePreview.render(scaledW, scaledH);
			} catch (PrinterException ex) {
				ex.printStackTrace();
			}
		}
		revalidate();
	}

	/**
	 * Old previews are released first so their images are flushed before the new set is built.
	 */
	private void buildPages() {
		removeAll();
		// release old page previews
		for (int i = 0; i < pagePreviews.size(); i++) {
			PagePreview pagePreview = (PagePreview) pagePreviews.elementAt(i);
			pagePreview.release();
		}
		pagePreviews.clear();

		int pageW = (int) pageFormat.getWidth();
		int pageH = (int) pageFormat.getHeight();
		int scaledW = (int) (pageW * (zoomFactor / 100.0));
		int scaledH = (int) (pageH * (zoomFactor / 100.0));

		int pageIndex = 0;
		try {
			// The loop ends only by exception: the first missing page throws
			// IllegalArgumentException, leaving pages 0 to pageIndex - 1 added; a PrinterException
			// also stops it, keeping the pages already added.
			while (true) {
				PagePreview pagePreview = new PagePreview(printable, pageFormat,
						pageIndex,
						cachingEnabled, scaledW, scaledH);
				add(pagePreview);
				pagePreviews.addElement(pagePreview);
				pageIndex++;
			}
		} catch (IllegalArgumentException ex) {
			// thrown once the page index runs past the last page
		} catch (PrinterException ex) {
			ex.printStackTrace();
		}
	}

	public Dimension getPreferredSize() {
		int n = pagePreviews.size();
		if (n == 0)
			return new Dimension(horizontalGap, verticalGap);

		Dimension previewPageDim = ((PagePreview) pagePreviews.elementAt(0)).getPreferredSize();
		int previewPageW = previewPageDim.width;
		int previewPageH = previewPageDim.height;
		// rowCount is how many pages fit side by side, at least 1, and columnCount the lines
		// needed, rounded up: parent width 700, panel width 309 and gap 16 give 684 / 325 = 2 per
		// line, so 5 pages need 3 lines and width 2 * 325 + 16 = 666 plus insets.
		int rowCount = Math.max((getParent().getSize().width - horizontalGap) / (previewPageW + horizontalGap), 1);
		int columnCount = n / rowCount;
		if (columnCount * rowCount < n) {
			columnCount++;
		}
		int w = rowCount * (previewPageW + horizontalGap) + horizontalGap;
		int h = columnCount * (previewPageH + verticalGap) + verticalGap;

		Insets ins = getInsets();
		return new Dimension(w + ins.left + ins.right, h + ins.top + ins.bottom);
	}

	/**
	 * Maximum and minimum equal the preferred size, so layouts that honour them neither stretch
	 * nor squeeze the grid.
	 */
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * Repeats the grid arithmetic of getPreferredSize and gives every preview the size of page 0's
	 * preferred size, starting a new line after rowCount pages.
	 */
	public void doLayout() {
		Insets ins = getInsets();
		int x = ins.left + horizontalGap;
		int y = ins.top + verticalGap;

		int n = pagePreviews.size();
		if (n == 0)
			return;

		Dimension previewPageDim = ((PagePreview) pagePreviews.elementAt(0)).getPreferredSize();
		int previewPageW = previewPageDim.width;
		int previewPageH = previewPageDim.height;
		int rowCount = Math.max((getParent().getSize().width - horizontalGap) / (previewPageW + horizontalGap), 1);
		int columnCount = n / rowCount;
		if (columnCount * rowCount < n) {
			columnCount++;
		}
		int k = 0;
		for (int i = 0; i < columnCount; i++) {
			for (int j = 0; j < rowCount; j++) {
				if (k >= n)
					return;
				PagePreview pagePreview = (PagePreview) pagePreviews.elementAt(k++);
				pagePreview.setBounds(x, y, previewPageW, previewPageH);
				x += previewPageW + horizontalGap;
			}
			x = ins.left + horizontalGap;
			y += previewPageH + verticalGap;
		}
	}

	/**
	 * A component for print preview of one page.
	 */
	private static class PagePreview extends JPanel {

		private Printable printable;
		private PageFormat pageFormat;
		private int pageIndex;
		private boolean cachingEnabled;
		/**
		 * Page image size in pixels, excluding the border insets.
		 */
		private int w, h;
		/**
		 * The cached rendering when caching is on; otherwise a 1x1 scratch image used only to test
		 * that the page exists.
		 */
		private BufferedImage image;

		/**
		 * Creates a PagePreview from a Printable.
		 * @param cache cache content of page as image.
		 */
		public PagePreview(Printable printable, PageFormat pageFormat,
				int pageIndex, boolean cache, int w, int h) throws PrinterException
				{
			this.printable = printable;
			this.pageFormat = pageFormat;
			this.pageIndex = pageIndex;
			this.cachingEnabled = cache;
			// Rendering here is how buildPages learns the page count: a missing page throws out of
			// the constructor before the panel is added.
			render(w, h);

			setBackground(Color.white);
			setBorder(new MatteBorder(1, 1, 2, 2, Color.black));
				}

		/**
		 * Renders page at specified width, height.
		 */
		public void render(int w, int h) throws PrinterException {
			// Stored before rendering so getPreferredSize and unCached painting follow the new
			// size even when the cached image is reused.
			this.w = w;
			this.h = h;

			if (cachingEnabled) {
				// The image is rebuilt only when absent or of another size; the scale is the
				// smaller ratio so the whole page fits, e.g. a 612 by 792 page into 306 by 396
				// gives 0.5.
				if (image == null
						|| w != image.getWidth()
						|| h != image.getHeight()) {
					if (image != null)
						image.flush();
					image = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
					Graphics2D g2d = image.createGraphics();
					g2d.setColor(Color.white);
					g2d.fillRect(0, 0, w, h);
					double scaleFactor = Math.min(w / pageFormat.getWidth(), h / pageFormat.getHeight());
					g2d.scale(scaleFactor, scaleFactor);
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					int status = printable.print(g2d, pageFormat, pageIndex);
					g2d.dispose();
					if (status == Printable.PAGE_EXISTS) {
						// ok
					} else {
						// A missing page releases this preview and throws, which buildPages treats
						// as the end of the document.
						release();
						throw new IllegalArgumentException("Page number " + pageIndex + " doesn't exist.");
					}
				}
			} else { // not cache image of content
				// get okStatus from printing on image but don't cache image
				image = new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
				// Printing onto a 1x1 image only checks PAGE_EXISTS; the visible drawing happens
				// in paintComponent.
				Graphics2D g2d = image.createGraphics();
				int status = printable.print(g2d, pageFormat, pageIndex);
				g2d.dispose();
				if (status == Printable.PAGE_EXISTS) {
					// ok
				} else {
					release();
					throw new IllegalArgumentException("Page number " + pageIndex + " doesn't exist.");
				}
				image.flush();
			}
		}

		public Dimension getPreferredSize() {
			Insets ins = getInsets();
			// The MatteBorder makes the insets 1 on top and left and 2 on bottom and right, added
			// to the page size.
			return new Dimension(w + ins.left + ins.right, h + ins.top + ins.bottom);
		}

		public Dimension getMaximumSize() {
			return getPreferredSize();
		}

		public Dimension getMinimumSize() {
			return getPreferredSize();
		}

		protected void paintComponent(Graphics g) {
			if (cachingEnabled) {
				// The image is drawn inside the border, with the background colour behind any
				// transparent pixels.
				g.drawImage(image, getInsets().left, getInsets().top, getBackground(), this);
			} else {
				// Works on a copy of the graphics so the clip, scale and hints do not carry over
				// to the border; a PrinterException is printed and painting goes on.
				Graphics2D g2d = (Graphics2D) g.create();
				g2d.clipRect(getInsets().left, getInsets().top, w, h);

				g2d.setColor(getBackground());
				g2d.fillRect(getInsets().left, getInsets().top, w, h);
				double scaleFactor = Math.min(w / pageFormat.getWidth(), h / pageFormat.getHeight());
				g2d.scale(scaleFactor, scaleFactor);
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				try {
					int status = printable.print(g2d, pageFormat, pageIndex);
					if (status == Printable.PAGE_EXISTS) {
						// ok
					} else {
						g2d.dispose();
						release();
						throw new IllegalArgumentException("Page number " + pageIndex + " doesn't exist.");
					}
				} catch (PrinterException ex) {
					ex.printStackTrace();
				}
				g2d.dispose();
			}
		}

		/**
		 * Drops the printable, format and image so a discarded or missing-page preview holds none
		 * of them.
		 */
		public void release() {
			this.printable = null;
			this.pageFormat = null;
			if (image != null) {
				image.flush();
				image = null;
			}
		}

	}

}
