/*
 * Holds an ObjectInputStream, neither copied nor closed, for ImageIO.read to decode a bitmap from.
 */
package lt.selmera.chart.android.stubs.javax.imageio.stream;

import java.io.ObjectInputStream;

public class MemoryCacheImageInputStream {
	private ObjectInputStream stream;

	public MemoryCacheImageInputStream(ObjectInputStream stream) {
		this.stream = stream;
	}

	public ObjectInputStream getStream() {
		return stream;
	}
}
