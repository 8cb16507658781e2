/*
 * Starts the example activity under Robolectric with native graphics, then lays out its chart view
 * at 480x320 and draws it into a bitmap to check that enough pixels carry colour. The same ARGB
 * pixels then go through the library's PNGEncoder and are read back with ImageIO, so the test also
 * checks that the encoding keeps the size and a sample pixel.
 */
package lt.selmera.chart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View.MeasureSpec;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lt.selmera.chart.android.example.ChartActivity;
import lt.selmera.image.png.PNGEncoder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartActivityTest {

	@Test
	public void activityShowsTheChartAndItExportsAsPng() throws Exception {
		// setup() takes the activity through its creation lifecycle, so the chart view exists
		// before it is read.
		ChartActivity activity = Robolectric.buildActivity(ChartActivity.class).setup().get();
		AndroidChart view = activity.getChartView();
		// Measuring and laying out must come before draw, and exact specs give the view the
		// bitmap's own size.
		view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 320);
		Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int[] argb = new int[480 * 320];
		bitmap.getPixels(argb, 0, 480, 0, 0, 480, 320);
		int inked = 0;
		// Alpha is masked off, so a pixel counts whenever its RGB is anything but white.
		for (int c : argb)
			if ((c & 0xffffff) != 0xffffff)
				inked++;
		// Of 153600 pixels, more than 2000 must be inked.
		assertTrue("chart drawn: " + inked, inked > 2000);

		BufferedImage image = new BufferedImage(480, 320, BufferedImage.TYPE_INT_ARGB);
		// The ints are copied row by row with a stride of 480, the same layout getPixels used.
		image.setRGB(0, 0, 480, 320, argb, 0, 480);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		new PNGEncoder().encode(image, png);
		BufferedImage read = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
		assertEquals(480, read.getWidth());
		assertEquals(320, read.getHeight());
		// Pixel (240, 160) sits at index 160*480+240 = 77040 of the row-major array, and the
		// decoded value must match it with alpha included.
		assertEquals(argb[160 * 480 + 240], read.getRGB(240, 160));
	}
}
