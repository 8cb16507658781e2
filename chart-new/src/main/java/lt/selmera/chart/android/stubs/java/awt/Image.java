/*
 * Wraps an Android Bitmap as an AWT-style image, with pixel access, scaling and drawing through
 * Graphics2D on a Canvas over the bitmap. Pixels also flow through a producer/consumer pair.
 * OffScreenImageSource reads the bitmap row by row and pushes each row to one registered consumer.
 * The inner Consumer collects pushed pixels into an int buffer and, when told the image is
 * complete, copies them into the enclosing image's bitmap via setImage. An image built from a
 * producer therefore gets its bitmap only once production reaches imageComplete.
 */
package lt.selmera.chart.android.stubs.java.awt;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Hashtable;

import lt.selmera.chart.android.stubs.java.awt.image.ColorModel;
import lt.selmera.chart.android.stubs.java.awt.image.ImageConsumer;
import lt.selmera.chart.android.stubs.java.awt.image.ImageObserver;
import lt.selmera.chart.android.stubs.java.awt.image.ImageProducer;

public class Image {

    /**
     * Holds one consumer at a time; adding a consumer replaces the previous one and immediately
     * pushes the whole image to it on the calling thread.
     */
    private static class OffScreenImageSource implements ImageProducer {
        private Image image;
        private int width;
        private int height;
        private ImageConsumer theConsumer;

        public OffScreenImageSource(Image anImage) {
            image = anImage;
            // Width and height are captured here and drive the row loop in sendPixels, so later
            // changes to the bitmap's size are not seen there.
            width = anImage.getWidth();
            height = anImage.getHeight();
        }

        public synchronized void addConsumer(ImageConsumer ic) {
            theConsumer = ic;
            produce();
        }

        public synchronized boolean isConsumer(ImageConsumer ic) {
            return (ic == theConsumer);
        }

        public synchronized void removeConsumer(ImageConsumer ic) {
            if (theConsumer == ic) {
                theConsumer = null;
            }
        }

        public void startProduction(ImageConsumer ic) {
            addConsumer(ic);
        }

        private void sendPixels() {
            /* send pixels to the consumer in chunks of one line */
            ColorModel cm = image.getColorModel();
            theConsumer.setColorModel(image.getColorModel());
            // One reusable row buffer that each getRGB call overwrites before the row is sent; for
            // width 100 it holds 100 ints and is refilled once per row.
            int[] lineBuf = new int[width];
            for (int y = 0; y < height; y++) {
                image.getRGB(0, y, width, 1, lineBuf, 0, width);
                theConsumer.setPixels(0, y, width, 1, cm, lineBuf,
                        0, width);
            }
        }

        private void produce() {
            try {
                // The consumer must get the dimensions before any pixels so it can size its
                // buffer, and imageComplete only after every row has been sent.
                theConsumer.setDimensions(image.getWidth(), image.getHeight());
                sendPixels();
                theConsumer.imageComplete(2);
            } catch (NullPointerException e) {
                if (theConsumer != null) {
                    theConsumer.imageComplete(1);
                }
            }
        }

    }

    /**
     * Non-static inner class, so that imageComplete can write the collected pixels into the
     * enclosing Image's bitmap.
     */
    private class Consumer implements ImageConsumer {
        private int width;
        private int height;
        private int[] pixels;

        public void imageComplete(int status) {
            switch (status) {
                // Statuses 2 and 3 both copy the buffer into the bitmap; 3 also drops the buffer
                // so the next setDimensions allocates a fresh one, and any other status is
                // ignored.
                case 2:
                    setImage(width, height, pixels);
                    break;
                case 3:
                    setImage(width, height, pixels);
                    pixels = null;
                    break;
            }
        }

        public void setColorModel(ColorModel model) {
        }

        public void setDimensions(int width, int height) {
            // The existing buffer is kept when the size is unchanged, so repeated productions of
            // the same size reuse it.
            if (this.pixels == null || width != this.width || height != this.height) {
                this.width = width;
                this.height = height;
                this.pixels = new int[width * height];
            }
        }

        public void setHints(int hintflags) {
        }

        public void setPixels(int srcX, int srcY, int srcW, int srcH, ColorModel model, byte[] pixels, int srcOff, int srcScan) {
            int srcOffset = srcOff;
            // Example: width 10, srcX 2, srcY 1 and srcW 3 start at index 12; after three pixels
            // the index is 15, and adding width - srcW = 7 moves it to 22, column 2 of the next
            // row.
            int dstOffset = (srcY * width) + srcX;
            for (int y = 0; y < srcH; ++y) {
                for (int x = 0; x < srcW; ++x) {
                    // Masking with 0xff turns the signed byte into a 0..255 index, so byte -1
                    // looks up entry 255 rather than a negative value.
                    this.pixels[dstOffset++] = model.getRGB(pixels[srcOffset++] & 0xff);
                }
                // srcScan may exceed srcW; the difference skips the rest of the source row.
                srcOffset += (srcScan - srcW);
                dstOffset += (width - srcW);
            }
        }

        public void setPixels(int srcX, int srcY, int srcW, int srcH, ColorModel model, int[] pixels, int srcOff, int srcScan) {
            int srcOffset = srcOff;
            int dstOffset = (srcY * width) + srcX;
            int srcSkip = srcScan - srcW;
            int dstSkip = width - srcW;
            int[] pix = this.pixels;
            for (int y = 0; y < srcH; ++y) {
                for (int x = 0; x < srcW; ++x) {
                    pix[dstOffset++] = pixels[srcOffset++];
                }
                srcOffset += srcSkip;
                dstOffset += dstSkip;
            }
        }

        public void setProperties(Hashtable<?, ?> props) {
        }
    }


    public static final int TYPE_INT_RGB = 0x01;
    public static final int TYPE_INT_ARGB = 0x02;
    public static final int TYPE_3BYTE_BGR = 0x05;    
    public static final int TYPE_4BYTE_ABGR = 0x06;   
    public static final int SCALE_SMOOTH = 0x0004;
    public static final int SCALE_AREA_AVERAGING = 0x0010;
    protected Bitmap bitmap;
    private ImageProducer producer;

    public Image(Bitmap aBitmap) {
        bitmap = aBitmap;
    }

    /**
     * The producer is kept so getSource returns it; with OffScreenImageSource the consumer is
     * filled synchronously, before this constructor returns.
     */
    protected Image(ImageProducer imageProducer) {
        producer = imageProducer;
        imageProducer.startProduction(new Consumer());
    }

    protected Image(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    protected Image(Bitmap aBitmap, int width, int height, boolean filter) {
        bitmap = Bitmap.createScaledBitmap(aBitmap, width, height, filter);
    }

    protected void setImage(int width, int height, int[] pixels) {
        // Short-circuit evaluation keeps getWidth from being called on a null bitmap; a size
        // mismatch replaces the bitmap with a new ARGB_8888 one.
        if (bitmap == null || width != getWidth() || height != getHeight()) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        setRGB(0, 0, width, height, pixels, 0, width);
    }

    public void flush() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Graphics2D getGraphics() {
        // Each call wraps the bitmap in a new Canvas, so drawing through the returned Graphics2D
        // writes straight into this image's pixels.
        return new Graphics2D(new Canvas(bitmap), new android.graphics.Paint());
    }

    public int getWidth(ImageObserver observer) {
        return bitmap.getWidth();
    }

    public int getHeight(Object obj) {
        return bitmap.getHeight();
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public Image getScaledInstance(int width, int height, int hints) {
        // & binds tighter than |, so filtering is on when either bit is set: hints 0x0004 gives
        // true and 0x0001 gives false.
        return new Image(bitmap, width, height, (hints & SCALE_SMOOTH | hints & SCALE_AREA_AVERAGING) != 0);
    }

    public Graphics2D createGraphics() {
        return getGraphics();
    }

    public void setRGB(int x, int y, int rgb) {
        bitmap.setPixel(x, y, rgb);
    }

    public int getType() {
        // Reports the same type whatever the bitmap's configuration is.
        return TYPE_4BYTE_ABGR;
    }

    public int getRGB(int x, int y) {
        return bitmap.getPixel(x, y);
    }

    public void setRGB(int startX, int startY, int w, int h, int[] rgbArray, int offset, int scansize) {
        // rgbArray is read from offset onward with a row stride of scansize ints.
        bitmap.setPixels(rgbArray, offset, scansize, startX, startY, w, h);
    }

    public void getRGB(int startX, int startY, int w, int h, int[] rgbArray, int offset, int scansize) {
        bitmap.getPixels(rgbArray, offset, scansize, startX, startY, w, h);
    }

    public ColorModel getColorModel() {
        return ColorModel.getRGBdefault();
    }

    public ImageProducer getSource() {
        // Created lazily and cached, so every call after the first returns the same producer.
        if (producer == null) {
            producer = new OffScreenImageSource(this);
        }
        return producer;
    }
}
