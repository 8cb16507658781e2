/*
 * Opens a window that renders one page of a Printable at a time into an image; the arrow buttons
 * ask show for the neighbouring index, which is kept only when render finds the page. Print hands
 * the same Printable and page format to a printer job.
 */
package com.rennovio.framework.util.print;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * A window that shows the pages a Printable prints, one at a time, and can print them.
 */
public class PrintPreview extends JFrame {

	private static final long serialVersionUID = 1L;
	private final Printable printable;
	private final JLabel page = new JLabel("", SwingConstants.CENTER);
	private final JLabel number = new JLabel();
	/**
	 * Zero-based index of the page on display, changed only after a successful render.
	 */
	private int index;

	public PrintPreview(Printable printable, String title) {
		super(title);
		this.printable = printable;
		JButton previous = new JButton("<");
		JButton next = new JButton(">");
		JButton print = new JButton("Print");
		JButton close = new JButton("Close");
		previous.addActionListener(e -> show(index - 1));
		next.addActionListener(e -> show(index + 1));
		print.addActionListener(e -> print());
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(previous);
		buttons.add(number);
		buttons.add(next);
		buttons.add(print);
		buttons.add(close);
		getContentPane().add(buttons, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(page), BorderLayout.CENTER);
		// Page 0 is shown before pack so the window takes its size from the first page's image.
		show(0);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * @return the page drawn as an image, or null when the printable has no such page
	 */
	static BufferedImage render(Printable p, PageFormat f, int pageIndex) throws PrinterException {
		// Sized to the page format, at least one pixel each way, since BufferedImage rejects zero
		// sizes; the white fill gives the paper colour and black the default pen.
		BufferedImage img = new BufferedImage(Math.max(1, (int) f.getWidth()), Math.max(1, (int) f.getHeight()), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.BLACK);
		int r = p.print(g, f, pageIndex);
		g.dispose();
		// A NO_SUCH_PAGE result discards the drawn image, which is how Next stops at the last
		// page.
		return r == Printable.PAGE_EXISTS ? img : null;
	}

	private void show(int pageIndex) {
		// Going back from page 0 asks for -1, which is ignored, so the first page stays shown.
		if (pageIndex < 0) {
			return;
		}
		try {
			BufferedImage img = render(printable, PrintUtil.getPageFormat(), pageIndex);
			if (img == null) {
				return;
			}
			index = pageIndex;
			page.setIcon(new ImageIcon(img));
			number.setText(String.valueOf(index + 1));
		} catch (PrinterException e) {
			page.setText(e.getMessage());
		}
	}

	private void print() {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(printable, PrintUtil.getPageFormat());
		// printDialog returns false when the user cancels, and then nothing is printed.
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException e) {
				page.setText(e.getMessage());
			}
		}
	}
}
