package lt.selmera.chart.android.stubs.java.awt.image;

import java.util.Hashtable;

/**
 * Receives image data from an ImageProducer. setDimensions comes before any pixels. setHints
 * usually precedes setPixels. The hint values are only advice and may not match how pixels
 * actually arrive. STATICIMAGEDONE, SINGLEFRAMEDONE, IMAGEERROR and IMAGEABORTED are status values
 * passed to imageComplete and are compared as whole values. In setPixels the pixel at (x + i, y +
 * j) sits at pixels[off + j * scansize + i]. With off 0 and scansize 10, the pixel at i 2, j 1 is
 * index 12. After imageComplete returns, resources held for building the image should be released.
 */
public interface ImageConsumer {
    /**
     * <code>TOPDOWNLEFTRIGHT</code> is for the ImageConsumer
     * setHints method. The pixels will be delivered using one or
     * more calls to the setPixels method for each rectangle of
     * pixels that is delivered. This rectangle will often be the
     * entire image, but that is not guaranteed.
     * <p>
     * The pixels will be delivered in top-down, left-right order.
     * This is not a requirement though. This hint is just a value
     * that may or may not have any correlation with how the pixels
     * will actually be delivered.
     * @see #setPixels
     */
    int TOPDOWNLEFTRIGHT = 2;

    /**
     * <code>COMPLETESCANLINES</code> is for the ImageConsumer
     * setHints method. The pixels will be delivered using one or
     * more calls to the setPixels method for each rectangle of
     * pixels that is delivered. This rectangle will often be the
     * entire image, but that is not guaranteed.
     * <p>
     * Each call to the setPixels method will contain an integral
     * number of scan lines. This is not a requirement though. This
     * hint is just a value that may or may not have any correlation
     * with how the pixels will actually be delivered.
     * @see #setPixels
     */
    int COMPLETESCANLINES = 4;

    /**
     * Each call to the setPixels method will contain only a few
     * pixels at a time. This is not a requirement though. This
     * hint is just a value that may or may not have any
     * correlation with how the pixels will actually be delivered. 
     * @see #setPixels
     */
    public static final int RANDOMPIXELORDER = 1; // 1 << 0
    
    /**
     * This pixels will be delivered using one (or more) calls
     * to the setPixels method with each call using a 1 pixel high rectangle.
     * The exact number of setPixels calls depends on the type of image being
     * loaded. This is just a value that may or may not have any correlation
     * with how the pixels will actually be delivered.
     * @see #setPixels
     */
    public static final int SINGLEPASS = 8; // 1 << 3
    
    /**
     * The pixels will be delivered as a single frame of data. Although
     * different pixels may be delivered in different calls to
     * setPixels, each pixel needs to be delivered exactly once. After
     * each pixel has been delivered once,
     * {@link ImageConsumer#imageComplete(int)}
     * should be called.
     */
    public static final int SINGLEFRAME = 16; // 1 << 4
    
    /**
     * @see #imageComplete
     * @see ImageConsumer#SINGLEFRAMEDONE
     */
    int STATICIMAGEDONE = 3;
    /**
     * @see #imageComplete
     * @see #STATICIMAGEDONE
     */
    int SINGLEFRAMEDONE = 2;
    /**
     * The ImageProducer has encountered an error. imageComplete
     * has been called.
     * @see #imageComplete
     */
    int IMAGEERROR = 1;
    /**
     * The ImageProducer aborted the loading of this image.
     * imageComplete has been called.
     * @see #imageComplete
     */
    int IMAGEABORTED = 4;
    /**
     * This method is called to give the ImageConsumer hints about the
     * order that the pixels will be delivered in.
     **/
    public abstract void setHints(int hintflags);
    /**
     * The ImageProducer calls this method to hand off the ColorModel that
     * most of the setPixels calls will be using.
     */
    public abstract void setColorModel(ColorModel model);
    /**
     * The ImageProducer calls this method to hand off the properties
     * of the image.
     */
    public abstract void setProperties(Hashtable<?, ?> props);
    /**
     * The ImageProducer calls this method before delivering any Pixels to
     * provide the dimensions for the base Image .
     */
    public abstract void setDimensions(int width, int height);
    /**
     * The ImageProducer calls this method to deliver the pixels of the image.
     * There will usually be one or more preceding calls to setHints to provide
     * the ImageConsumer with a bit-mask of information about the order that
     * the pixels will be delivered in.
     */
    public abstract void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize);
    /**
     * The ImageProducer calls this method to deliver the pixels of the image.
     * There will usually be one or more preceding calls to setHints to provide
     * the ImageConsumer with a bit-mask of information about the order that
     * the pixels will be delivered in.
     */
    public abstract void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize);
    /**
     * The ImageProducer will call once when all pixels and frames are complete.
     * After imageComplete has returned all resources allocated by this
     * ImageConsumer to generate the Image should be released.
     */
    public abstract void imageComplete(int status);
}
