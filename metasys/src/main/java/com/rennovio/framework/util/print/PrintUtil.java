package com.rennovio.framework.util.print;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

/**
 * The page format the client prints with (kept between print jobs) and a graphics context
 * translated to the printable area of that page, for components that lay themselves out before
 * printing.
 */
public final class PrintUtil {

	private static PageFormat pageFormat;

	private PrintUtil() {
	}

	/**
	 * @return the page format of this session; the printer's default on first use
	 */
	public static synchronized PageFormat getPageFormat() {
		if (pageFormat == null) {
			pageFormat = PrinterJob.getPrinterJob().defaultPage();
		}
		return pageFormat;
	}

	public static synchronized void setPageFormat(PageFormat format) {
		pageFormat = format;
	}

	/**
	 * Asks the user for the page setup, starting from the current one.
	 */
	public static void pageSetup() {
		setPageFormat(PrinterJob.getPrinterJob().pageDialog(getPageFormat()));
	}

	/**
	 * @return a graphics context of the page's size, with its origin at the printable area
	 */
	public static Graphics2D getTranslatedGraphics() {
		PageFormat f = getPageFormat();
		BufferedImage page = new BufferedImage(Math.max(1, (int) f.getWidth()), Math.max(1, (int) f.getHeight()),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.translate(f.getImageableX(), f.getImageableY());
		return g;
	}
}
