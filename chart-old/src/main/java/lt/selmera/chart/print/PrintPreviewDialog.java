/*
 * A modal Swing dialog that previews a Printable as a grid of page thumbnails, with a Print
 * button, a Close button and an editable scale box. The constructor finds the page count by
 * building PagePreview panels for page 0, 1, 2 and so on until one throws IllegalArgumentException
 * for a missing page. With caching, each thumbnail is drawn once into an image and drawn again
 * only when its size changes. Without caching, the printable is called on every paint.
 * PreviewContainer sizes and places the thumbnails in rows that fit the scroll pane's width.
 */
package lt.selmera.chart.print;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.MatteBorder;

public class PrintPreviewDialog extends JDialog {

	/**
	 * Paper size in points from the default page; both stay 0 if that size cannot be read.
	 */
	protected int wPage, hPage, orientation;
	protected Printable target;
	protected JComboBox cbScale;
	protected PreviewContainer preview;
	/**
	 * Must be set before PreviewContainer and PagePreview are built, because both read it in their
	 * constructors.
	 */
	protected final boolean cachingEnabled;
	public static boolean toggle;

	/**
	 * Defaults to portrait orientation with caching on.
	 */
	public PrintPreviewDialog(Frame f, Printable target) {
		this(f, target, "Print Preview", PageFormat.PORTRAIT);
	}

	public PrintPreviewDialog(Frame f, Printable target, String title,
			int orientation) {
		this(f, target, title, orientation, true);
	}

	public PrintPreviewDialog(Frame f, Printable target, String title,
			int orientation, boolean cachingEnabled) {
		super(f, title, true);
		this.cachingEnabled = cachingEnabled;

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		setSize(700, 400);
		getContentPane().setLayout(new BorderLayout());

		this.target = target;
		this.orientation = orientation;

		JToolBar tb = new JToolBar();

		JButton bt = new JButton("Print", new ImageIcon(
				loadResource("print.gif")));
		bt.addActionListener(new ActionListener() {
			private final Frame ownerFrame;

			{
				this.ownerFrame = f;
			}

			// print only shows the dialog and starts a thread, so the wait cursor is put back
			// right away. The preview is disposed whether or not printing was chosen.
			public void actionPerformed(ActionEvent evt) {
				Cursor cursor = getCursor();
				this.ownerFrame.setCursor(Cursor
						.getPredefinedCursor(Cursor.WAIT_CURSOR));

				try {
					PrintPreviewDialog.this.print(PrintPreviewDialog.this.target);
				} catch (PrinterException ex) {
					System.err.println("Printing error: "
							+ ex.getLocalizedMessage());
				}

				this.ownerFrame.setCursor(cursor);
				PrintPreviewDialog.this.dispose();
			}
		});
		bt.setAlignmentY(0.5f);
		bt.setMargin(new Insets(2, 6, 2, 6));
		tb.add(bt);

		bt = new JButton("Close", new ImageIcon(loadResource("close.gif")));
		bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				PrintPreviewDialog.this.dispose();
			}
		});
		bt.setAlignmentY(0.5f);
		bt.setMargin(new Insets(2, 6, 2, 6));
		tb.add(bt);

		// Index 2, 50 %, matches the 50 percent size the constructor first draws thumbnails at.
		String[] scales = new String[] { "10 %", "25 %", "50 %", "100 %" };
		cbScale = new JComboBox(scales);
		cbScale.setSelectedIndex(2);
		ActionListener lst = new ActionListener() {
			// Accepts text like "75 %": the "%" is removed and the rest is trimmed and parsed.
			// Text that is not a number, or a value of 0 or less, is ignored. Example: a page 600
			// wide at 75 gives thumbnails 450 wide.
			public void actionPerformed(ActionEvent evt) {
				boolean preserve = PrintPreviewDialog.toggle;
				String selected = PrintPreviewDialog.this.cbScale
						.getSelectedItem().toString();

				if (selected.endsWith("%")) {
					selected = selected.substring(0, selected.length() - 1);
				}
				selected = selected.trim();
				int scale = 0;
				try {
					scale = Integer.parseInt(selected);
				} catch (NumberFormatException ex) {
					return;
				}
				if (scale <= 0) {
					return;
				}

				int w = (int) (PrintPreviewDialog.this.wPage * scale / 100.);
				int h = (int) (PrintPreviewDialog.this.hPage * scale / 100.);

				Component[] comps = PrintPreviewDialog.this.preview
						.getComponents();
				for (int k = 0; (preserve || k < comps.length); k++) {
					if (comps[k] instanceof PagePreview) {
						PagePreview pp = (PagePreview) comps[k];
						try {
							pp.renderPage(w, h);
						} catch (PrinterException ex) {
							ex.printStackTrace();
						}
					}
				}
				// Makes the container work out its rows and columns again for the new thumbnail
				// size.
				PrintPreviewDialog.this.preview.revalidate();
			}
		};
		cbScale.addActionListener(lst);

		cbScale.setMaximumSize(cbScale.getPreferredSize());
		// Typed values reach the same listener, so they go through the same parsing.
		cbScale.setEditable(true);
		tb.addSeparator();
		tb.add(cbScale);

		getContentPane().add(tb, BorderLayout.NORTH);

		preview = new PreviewContainer(this);

		// The preview uses a fresh job's default page in the dialog's orientation, not
		// ChartPrinter's shared page format.
		PrinterJob prnJob = PrinterJob.getPrinterJob();
		PageFormat pageFormat = prnJob.defaultPage();
		pageFormat.setOrientation(orientation);

		// On failure no pages and no scroll pane are added, so only the toolbar is shown.
		if ((pageFormat.getHeight() == 0) || (pageFormat.getWidth() == 0)) {
			System.err.println("Unable to determine default page size");
			return;
		}

		wPage = (int) (pageFormat.getWidth());
		hPage = (int) (pageFormat.getHeight());
		int previewWidth = 50;
		int w = (int) (wPage * previewWidth / 100.);
		int h = (int) (hPage * previewWidth / 100.);

		// pages are added until the printable reports a missing page
		int pageIndex = 0;
		// The loop ends only by exception: the missing-page IllegalArgumentException is the normal
		// end, and a PrinterException also stops it, keeping the pages already added.
		try {
			while (true) {
				PagePreview pp = new PagePreview(this, w, h, target,
						pageFormat, pageIndex);
				preview.add(pp);
				pageIndex++;
			}
		} catch (IllegalArgumentException ex) {
		} catch (PrinterException e) {
			e.printStackTrace();
		}

		// PreviewContainer reads its parent's width to pick its column count, so here that parent
		// is the scroll pane's viewport.
		JScrollPane ps = new JScrollPane(preview);
		getContentPane().add(ps, BorderLayout.CENTER);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public boolean isCachingEnabled() {
		return cachingEnabled;
	}

	/* start print job */
	public void print(final Printable target) throws PrinterException {

		final PrinterJob printerJob = PrinterJob.getPrinterJob();
		if (printerJob.printDialog()) {
			new Thread(
				new Runnable() {
					private final Printable printable;
					private final PrinterJob job;

					{
						this.job = printerJob;
						this.printable = target;
					}

					public void run() {
						try {
							PageFormat pf = this.job.defaultPage();
							pf.setOrientation(PrintPreviewDialog.this.orientation);
							this.job.setPrintable(this.printable, pf);
							this.job.print();
						} catch (PrinterException e) {
							e.printStackTrace();
						}
					}
				}).start();
		}
	}

	private URL loadResource(String name) {
		return getClass().getResource(name);
	}

	/* PreviewContainer */
	static class PreviewContainer extends JPanel {
		/**
		 * Every cell takes the first child's preferred size, so all thumbnails are assumed to
		 * share one size.
		 */
		protected int horizontalGap;
		protected int verticalGap;
		final private PrintPreviewDialog owner;

		public PreviewContainer(PrintPreviewDialog owner) {
			this.owner = owner;
			horizontalGap = 16;
			verticalGap = 10;
			if (!owner.isCachingEnabled())
				setOpaque(false);
		}

		/**
		 * Example: viewport 1000 wide, thumbnails 306 wide, gap 16 gives nCol = 984 / 322 = 3; 7
		 * pages give nRow = 2, raised to 3, and width 3 * 322 + 16 = 982 plus insets.
		 */
		public Dimension getPreferredSize() {
			int n = getComponentCount();
			if (n == 0)
				return new Dimension(horizontalGap, verticalGap);
			Dimension comp1 = getComponent(0).getPreferredSize();
			int w = comp1.width;
			int h = comp1.height;

			Dimension dim = getParent().getSize();
			int nCol = Math.max((dim.width - horizontalGap)
					/ (w + horizontalGap), 1);
			int nRow = n / nCol;
			if (nRow * nCol < n)
				nRow++;

			int ww = nCol * (w + horizontalGap) + horizontalGap;
			int hh = nRow * (h + verticalGap) + verticalGap;
			Insets ins = getInsets();
			return new Dimension(ww + ins.left + ins.right, hh + ins.top
					+ ins.bottom);
		}

		/**
		 * Minimum and maximum are pinned to the preferred size, so a layout cannot stretch or
		 * squeeze the grid.
		 */
		public Dimension getMaximumSize() {
			return getPreferredSize();
		}

		public Dimension getMinimumSize() {
			return getPreferredSize();
		}

		/**
		 * Uses the same column count as getPreferredSize, so the placed grid matches the reported
		 * size. Children are placed row by row, and placing stops at the last child.
		 */
		public void doLayout() {

			boolean preserve = PrintPreviewDialog.toggle;
			Insets ins = getInsets();
			int x = ins.left + horizontalGap;
			int y = ins.top + PrintPreviewDialog.PreviewContainer.this.verticalGap;

			int n = getComponentCount();
			if (n == 0)
				return;
			Dimension comp1 = getComponent(0).getPreferredSize();
			int w = comp1.width;
			int h = comp1.height;

			Dimension dim = getParent().getSize();
			int nCol = Math.max((dim.width - horizontalGap)
					/ (w + horizontalGap), 1);
			int nRow = n / nCol;
			if (nRow * nCol < n)
				nRow++;

			int index = 0;
			for (int k = 0; (preserve || k < nRow); k++) {
				for (int m = 0; (preserve || m < nCol); m++) {
					if (index >= n)
						return;
					getComponent(index++).setBounds(x, y, w, h);
					x += w + horizontalGap;
				}
				x = ins.left + horizontalGap;
				y += h + verticalGap;
			}
		}
	}

	/* PagePreview */
	static class PagePreview extends JPanel {
		/**
		 * Thumbnail size in pixels, not paper size; the printable always gets the full PageFormat
		 * and is scaled down.
		 */
		protected int pageWidth, pageHeight;
		protected Printable printable;
		protected PageFormat pageFormat;
		protected int pageIndex;
		protected BufferedImage image;
		final private PrintPreviewDialog owner;

		/**
		 * The page is drawn before the panel is used, so a missing page throws here and the dialog
		 * never adds it.
		 */
		public PagePreview(PrintPreviewDialog owner, int pageWidth,
				int pageHeight, Printable printable, PageFormat pageFormat,
				int pageIndex) throws PrinterException {
			this.owner = owner;
			this.printable = printable;
			this.pageFormat = pageFormat;
			this.pageIndex = pageIndex;
			renderPage(pageWidth, pageHeight);

			setBackground(Color.white);
			setBorder(new MatteBorder(1, 1, 2, 2, Color.black));
		}

		public void renderPage(int pageWidth, int pageHeight)
				throws PrinterException {

			boolean preserve = PrintPreviewDialog.toggle;
			this.pageWidth = pageWidth;
			this.pageHeight = pageHeight;
			// A cached image is reused when the size is unchanged; otherwise the old one is
			// flushed and the page is drawn into a new white image.
			if (owner.isCachingEnabled()) {

				if (image != null && pageWidth == image.getWidth()
						&& pageHeight == image.getHeight())
					return;
				if (image != null)
					image.flush();

				image = new BufferedImage(pageWidth, pageHeight,
						BufferedImage.TYPE_3BYTE_BGR);

				Graphics2D g2d = image.createGraphics();
				g2d.setColor(Color.white);
				g2d.fillRect(0, 0, pageWidth, pageHeight);
				// The smaller of the two ratios keeps the paper's shape. Example: a 306x396
				// thumbnail of a 612x792 page gives scale 0.5 on both axes.
				double scale = Math.min(pageWidth / pageFormat.getWidth(),
						pageHeight / pageFormat.getHeight());
				g2d.scale(scale, scale);
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);

				// ChartPrintable.print draws directly when called on the event thread, and
				// otherwise waits for the event thread to draw.
				int result = printable.print(g2d, pageFormat, pageIndex);
				g2d.dispose();

				if (result != Printable.PAGE_EXISTS) {
					throw new IllegalArgumentException("Page number "
							+ pageIndex + " doesn't exist.");
				}
				if (!preserve)
					return;
			}
			// without caching the page is only printed once to check that it exists
			image = new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
			// A 1x1 image is enough here, because only the returned page status is used.
			Graphics g = image.createGraphics();
			int result = printable.print(g, pageFormat, pageIndex);
			g.dispose();
			image.flush();

			if (result != Printable.PAGE_EXISTS) {
				throw new IllegalArgumentException("Page number " + pageIndex
						+ " doesn't exist.");
			}
		}

		public Dimension getPreferredSize() {
			Insets ins = getInsets();
			// The border (1, 1, 2, 2) adds to the insets, so each thumbnail's panel is that much
			// bigger than its page.
			return new Dimension(pageWidth + ins.left + ins.right, pageHeight
					+ ins.top + ins.bottom);
		}

		public Dimension getMaximumSize() {
			return getPreferredSize();
		}

		public Dimension getMinimumSize() {
			return getPreferredSize();
		}

		protected void paintComponent(Graphics g) {

			boolean preserve = PrintPreviewDialog.toggle;
			if (owner.isCachingEnabled()) {
				g.drawImage(image, getInsets().left, getInsets().top,
						getBackground(), this);
				if (!preserve)
					return;
			}
			// Without caching, the page is printed again into a copy of the Graphics on every
			// paint, clipped to the page area and scaled as in renderPage.
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.clipRect(getInsets().left, getInsets().top, pageWidth,
					pageHeight);
			g2d.setColor(getBackground());
			g2d.fillRect(getInsets().left, getInsets().top, pageWidth,
					pageHeight);
			double scale = Math.min(pageWidth / pageFormat.getWidth(),
					pageHeight / pageFormat.getHeight());
			g2d.scale(scale, scale);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			try {
				int result = printable.print(g2d, pageFormat, pageIndex);

				if (result != Printable.PAGE_EXISTS) {
					g2d.dispose();
					throw new IllegalArgumentException("Page number "
							+ pageIndex + " doesn't exist.");
				}
			} catch (PrinterException e) {
				e.printStackTrace();
			}
			g2d.dispose();
		}
	}
}
