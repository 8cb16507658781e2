/*
 * Source of image data that keeps a set of consumers and can start delivering data to a given
 * consumer.
 */
package lt.selmera.chart.android.stubs.java.awt.image;

public interface ImageProducer {

    void addConsumer(ImageConsumer ic);

    boolean isConsumer(ImageConsumer ic);

    void removeConsumer(ImageConsumer ic);

    void startProduction(ImageConsumer consumer);
}
