package lt.selmera.chart.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import lt.selmera.chart.awt.example.ChartFrame;

/**
 * The desktop start: the example frame shows its chart on the screen, and its chart properties
 * toolbar recolours a chart object, lists the fonts for a picked axis, saves and opens a style file
 * and recolours the chart with a picked colour theme. With -DchartFrame.open=true the frame stays until it is closed.
 */
@RunWith(DisplayRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartFrameGuiTest {
	private static final int RED = 0xff0000, BLUE = 0x17365d;

	private final Robot robot;

	public ChartFrameGuiTest() throws Exception {
		robot = new Robot();
	}

	@Test
	public void frameShowsTheChart() throws Exception {
		ChartFrame frame = show(0);
		// the six bars, which the target line in front of them leaves in sight
		assertTrue("bars shown", count(frame, RED) > 30000);
		while (Boolean.getBoolean("chartFrame.open") && frame.isDisplayable())
			Thread.sleep(200);
		frame.dispose();
	}

	@Test
	public void theToolbarRecoloursTheBarsAndItsStyleFileRecoloursAnotherChart() throws Exception {
		File file = File.createTempFile("bars", ".mchs");
		file.delete();
		ChartFrame frame = show(0);
		Window toolbar = toolbar(frame);
		// selection mode, then a click on a bar selects the bars
		EventQueue.invokeAndWait(() -> ((AbstractButton) find(toolbar, "Show selection")).doClick());
		click(frame, 180, 400, InputEvent.BUTTON1_DOWN_MASK);
		EventQueue.invokeLater(() -> ((AbstractButton) find(toolbar, "Background color")).doClick());
		AbstractButton blue = waitFor(() -> swatch(BLUE));
		EventQueue.invokeAndWait(blue::doClick);
		waitFor(() -> count(frame, BLUE) > 30000 && count(frame, RED) < 1000 ? true : null);

		press(find(toolbar, "Save"));
		JFileChooser save = waitFor(() -> fileChooser());
		EventQueue.invokeAndWait(() -> {
			save.setSelectedFile(file);
			save.approveSelection();
		});
		waitFor(() -> file.length() > 0 ? true : null);

		ChartFrame other = show(640);
		assertTrue(count(other, BLUE) < 1000);
		press(find(toolbar(other), "Open"));
		JFileChooser open = waitFor(() -> fileChooser());
		EventQueue.invokeAndWait(() -> {
			open.setSelectedFile(file);
			open.approveSelection();
		});
		waitFor(() -> count(other, BLUE) > 30000 ? true : null);
		for (Window w : Window.getWindows())
			w.dispose();
		file.delete();
	}

	@Test
	public void aThemePickedInTheToolbarRecoloursTheBars() throws Exception {
		ChartFrame frame = show(0);
		Window toolbar = toolbar(frame);
		int bars = barColour(frame);
		// the pointer comes onto a row's edge (the row previews its theme) or straight onto its swatches
		for (Object[] pick : new Object[][] { { "Green color theme", 3 }, { "Purple color theme", 30 } }) {
			press(find(toolbar, "Select color theme"));
			Component row = waitFor(() -> shown(k -> k instanceof JComponent && pick[0].equals(((JComponent) k).getToolTipText())));
			Point at = row.getLocationOnScreen();
			robot.mouseMove(at.x + (int) pick[1], at.y + row.getHeight() / 2);
			robot.waitForIdle();
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseMove(at.x, at.y + 600);
			robot.waitForIdle();
			for (int i = 0; i < 100 && barColour(frame) == bars; i++)
				Thread.sleep(100);
			int now = barColour(frame);
			assertTrue(pick[0] + " kept: " + Integer.toHexString(now), now != bars);
			bars = now;
		}
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test
	public void anAxisPickedInTheToolbarGetsItsFontListFromTheEventThread() throws Exception {
		ChartFrame frame = show(0);
		Window toolbar = toolbar(frame);
		JComboBox<?> fonts = (JComboBox<?>) first(toolbar, k -> k instanceof JComboBox && "Font".equals(((JComboBox<?>) k).getToolTipText()));
		List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
		fonts.addPropertyChangeListener("model", e -> onEventThread.add(EventQueue.isDispatchThread()));
		// selection mode, then a click on a label of the x axis shows the font list, which fills in the background
		EventQueue.invokeAndWait(() -> ((AbstractButton) find(toolbar, "Show selection")).doClick());
		click(frame, 278, 465, InputEvent.BUTTON1_DOWN_MASK);
		waitFor(() -> onEventThread.size() >= 2 && fonts.getItemCount() > 1 ? true : null);
		assertEquals(Arrays.asList(true, true), onEventThread);
		for (Window w : Window.getWindows())
			w.dispose();
	}

	private ChartFrame show(int x) throws Exception {
		ChartFrame frame = new ChartFrame();
		frame.setLocation(x, 0);
		frame.setVisible(true);
		robot.waitForIdle();
		// once the bars are on the screen: their colour covers part of the canvas, not all of it
		waitFor(() -> {
			int n = count(frame, barColour(frame) & 0xffffff);
			return n > 30000 && n < 150000 ? true : null;
		});
		return frame;
	}

	private int count(ChartFrame frame, int rgb) {
		ChartCanvas canvas = frame.getCanvas();
		Point at = canvas.getLocationOnScreen();
		BufferedImage shot = robot.createScreenCapture(new Rectangle(at.x, at.y, canvas.getWidth(), canvas.getHeight()));
		int n = 0;
		for (int y = 0; y < shot.getHeight(); y++)
			for (int x = 0; x < shot.getWidth(); x++)
				if ((shot.getRGB(x, y) & 0xffffff) == rgb)
					n++;
		return n;
	}

	/** The colour of the second bar on the screen. */
	private int barColour(ChartFrame frame) {
		Point at = frame.getCanvas().getLocationOnScreen();
		return robot.getPixelColor(at.x + 180, at.y + 400).getRGB();
	}

	/** A right click above the plot shows the toolbar. */
	private Window toolbar(ChartFrame frame) throws Exception {
		click(frame, 300, 30, InputEvent.BUTTON3_DOWN_MASK);
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w.getOwner() == frame && find(w, "Background color") != null)
					return w;
			return null;
		});
	}

	private void click(ChartFrame frame, int x, int y, int button) {
		Point at = frame.getCanvas().getLocationOnScreen();
		robot.mouseMove(at.x + x, at.y + y);
		robot.mousePress(button);
		robot.mouseRelease(button);
		robot.waitForIdle();
	}

	/** A press on the left of a button (its drop-down arrow is on the right). */
	private void press(Component button) {
		Point at = button.getLocationOnScreen();
		robot.mouseMove(at.x + 5, at.y + button.getHeight() / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	private static Component find(Component c, String tip) {
		return first(c, k -> k instanceof JComponent && tip.equals(((JComponent) k).getToolTipText()) && k.isShowing());
	}

	/** The first component in c's tree (c included) that matches. */
	private static Component first(Component c, Predicate<Component> matches) {
		if (matches.test(c))
			return c;
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents()) {
				Component f = first(k, matches);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The first component of a showing window that matches. */
	private static Component shown(Predicate<Component> matches) {
		for (Window w : Window.getWindows()) {
			Component f = w.isShowing() ? first(w, matches) : null;
			if (f != null)
				return f;
		}
		return null;
	}

	private static JFileChooser fileChooser() {
		return (JFileChooser) shown(k -> k instanceof JFileChooser);
	}

	/** The colour dialog's swatch of the colour rgb. */
	private static AbstractButton swatch(int rgb) {
		return (AbstractButton) shown(k -> {
			Icon icon = k instanceof AbstractButton ? ((AbstractButton) k).getIcon() : null;
			if (icon == null || icon.getIconWidth() <= 0)
				return false;
			BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
			icon.paintIcon(k, img.getGraphics(), 0, 0);
			return (img.getRGB(img.getWidth() / 2, img.getHeight() / 2) & 0xffffff) == rgb;
		});
	}

	private static <T> T waitFor(Supplier<T> found) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			T t = found.get();
			if (t != null)
				return t;
			Thread.sleep(100);
		}
		throw new AssertionError("not shown in time");
	}
}
