package lt.selmera.image.png;

/**
 * Receives an image row by row (ARGB pixels), then the end of the image.
 */
public interface ImageScanLineConsumer {
	void processScanLine(int[] argb);

	void imageComplete();
}
