package lt.selmera.chart.awt;

import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import lt.selmera.chart.awt.example.ChartFrame;

/**
 * The desktop start: the example frame shows its chart on the screen. With -DchartFrame.open=true
 * the frame stays until it is closed.
 */
@RunWith(DisplayRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartFrameGuiTest {

	@Test
	public void frameShowsTheChart() throws Exception {
		ChartFrame frame = new ChartFrame();
		frame.setVisible(true);
		Robot robot = new Robot();
		robot.waitForIdle();
		robot.delay(500);
		ChartCanvas canvas = frame.getCanvas();
		Point at = canvas.getLocationOnScreen();
		BufferedImage shot = robot.createScreenCapture(new Rectangle(at.x, at.y, canvas.getWidth(), canvas.getHeight()));
		int red = 0;
		for (int y = 0; y < shot.getHeight(); y++)
			for (int x = 0; x < shot.getWidth(); x++)
				if ((shot.getRGB(x, y) & 0xffffff) == 0xff0000)
					red++;
		// the six bars, which the target line in front of them leaves in sight
		assertTrue("bars shown: " + red, red > 30000);
		while (Boolean.getBoolean("chartFrame.open") && frame.isDisplayable())
			Thread.sleep(200);
		frame.dispose();
	}
}
