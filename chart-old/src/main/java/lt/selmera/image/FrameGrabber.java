package lt.selmera.image;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;

/**
 * Receives pixels from an AWT ImageProducer into frame and publishes the finished frame to
 * FrameConsumers as completeFrame.
 */
public class FrameGrabber
  extends AbstractFrameProducer
  implements ImageConsumer, lt.selmera.image.FrameProducer
{
  /**
   * ImageProducer whose frame's are to be grabbed.
   */
  protected ImageProducer source;
  /**
   * Constructed frame, ie one to be updated.
   */
  protected RGBBitmap frame = null;
  /**
   * Completed frame, ie one to provide to FrameConsumers.
   */
  protected RGBBitmap completeFrame = null;
  /**
   * Are we actively grabbing new frames?
   */
  protected boolean grabbing = false;
  /**
   * Have we grabbed a single frame?
   */
  protected boolean singleFrame = false;

  /**
   * Creates a grabber for the frames of <code>source</code>.
   * @param source ImageProducer whose frames we wish to grab
   */
  public FrameGrabber(ImageProducer source)
  {
    this.source = source;
  }

  /**
   * Adds a FrameConsumer.<p>
   *
   * FrameConsumers are uniquely added, ie no two calls to addConsumer() with
   * the same FrameConsumer will result in there being that FrameConsumer
   * registered.<p>
   *
   * If the ImageProducer has already grabbed the first frame from the source, then
   * the FrameConsumer will be immediately updated.
   *
   * @param fc FrameConsumer to add to the list of interested parties.
   */
  public void addConsumer(FrameConsumer fc)
  {
    //Have we already added fc as a consumer?
    if (isConsumer(fc))
    {
      // Returning early keeps an existing consumer from being sent completeFrame a second time.
      return;
    }
    
    super.addConsumer(fc);

    //Do we have an image ready to give fc?
    if (completeFrame != null)
    {
      // A late consumer gets the latest finished frame at once, before any new production starts.
      fc.updateFrame(completeFrame);
    }

    //If we're waiting for more than one frame or have no frame, start grabbing.
    if (!singleFrame || completeFrame == null)
    {
      // A static image that is already complete is never produced again. In every other case
      // production starts, at most once, guarded by grabbing.
      startGrabbing();
    }
  }

  /**
   * Called when it is time to invoke <code>startProduction(ImageConsumer)</code>.
   */
  protected void startGrabbing()
  {
    if (!grabbing)
    {
      // The flag is set before startProduction, because a source that delivers during that call
      // may reach stopGrabbing, which only acts when grabbing is true.
      grabbing = true;
      source.startProduction(this);
    }
  }

  /**
   * Called when we no longer wish to get called back by the ImageProducer
   * <code>source</code>.
   */
  protected void stopGrabbing()
  {
    if (grabbing)
    {
      grabbing = false;
      source.removeConsumer(this);
    }
  }

  /**
   * @see java.awt.image.ImageConsumer#setDimensions
   */
  public void setDimensions(int width, int height)
  {
    // Each new image gets a new bitmap, so a published completeFrame is not overwritten by the
    // pixels that follow.
    frame = new RGBBitmap(width, height);
  }

  /**
   * @see java.awt.image.ImageConsumer#setColorModel
   */
  public void setColorModel(ColorModel ccm)
  {
  }

  /**
   * @see java.awt.image.ImageConsumer#setPixels
   */
  public void setPixels(
    int x,
    int y,
    int w,
    int h,
    ColorModel ccm,
    int[] rgbs,
    int off,
    int scansize)
  {
    // This depends on setDimensions having created frame already.
    frame.setPixels(x, y, w, h, ccm, rgbs, off, scansize);
  }

  /**
   * @see java.awt.image.ImageConsumer#setPixels
   */
  public void setPixels(
    int x,
    int y,
    int w,
    int h,
    ColorModel ccm,
    byte[] rgbs,
    int off,
    int scansize)
  {
    frame.setPixels(x, y, w, h, ccm, rgbs, off, scansize);
  }

  /**
   * @see java.awt.image.ImageConsumer#imageComplete
   */
  public void imageComplete(int status)
  {
    switch (status)
    {
      // On error or abort both frames are dropped and consumers receive null, so updateFrame must
      // accept null.
      case IMAGEERROR :
      case IMAGEABORTED :
        frame = null;
        completeFrame = null;
        stopGrabbing();
        updateConsumers(null);
        break;

      // A multi-frame source publishes each frame and grabbing continues.
      case SINGLEFRAMEDONE :
        completeFrame = frame;
        updateConsumers(completeFrame);
        break;

      case STATICIMAGEDONE :
        // singleFrame lets later consumers get completeFrame without starting production again.
        singleFrame = true;
        completeFrame = frame;
        stopGrabbing();
        updateConsumers(completeFrame);
    }
  }

  /**
   * @see java.awt.image.ImageConsumer#setProperties
   */
  public void setProperties(Hashtable properties)
  {
  }

  /**
   * @see java.awt.image.ImageConsumer#setHints
   */
  public void setHints(int i)
  {
  }

  /**
   * Updates every interested FrameConsumer.<p>
   * If no FrameConsumers remain afterwards, grabbing stops and the complete
   * frame is kept only for a single-frame source.
   * @param rgbb RGBBitmap passed to each FrameConsumer.
   */
  protected void updateConsumers(RGBBitmap rgbb)
  {
    // Consumers may remove themselves during the callback, so the size is checked afterwards. A
    // single frame is kept for late consumers.
    super.updateConsumers(rgbb);

    synchronized(frameConsumers)
    {
      //If we have no more frame consumers then stop grabbing,
      if (frameConsumers.size() == 0)
      {
        stopGrabbing();
        if (!singleFrame)
        {
          completeFrame = null;
        }
      }
    }
  }
}
