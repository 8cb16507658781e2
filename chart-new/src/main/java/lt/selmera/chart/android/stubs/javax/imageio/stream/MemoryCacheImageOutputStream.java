/*
 * Holds an ObjectOutputStream, neither copied nor closed, for ImageIO.write to compress a bitmap
 * into.
 */
package lt.selmera.chart.android.stubs.javax.imageio.stream;

import java.io.ObjectOutputStream;

public class MemoryCacheImageOutputStream {

	private ObjectOutputStream stream;

	public MemoryCacheImageOutputStream(ObjectOutputStream stream) {
		this.stream = stream;
	}

	public ObjectOutputStream getStream() {
		return stream;
	}
}
