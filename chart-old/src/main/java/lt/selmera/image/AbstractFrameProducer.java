package lt.selmera.image;

import java.util.Vector;

/**
 * The consumer list is guarded by locking on the Vector itself. Subclasses that touch
 * frameConsumers must lock that same object.
 */
public abstract class AbstractFrameProducer
  implements FrameProducer
{
  /**
   * Interested frame consumers.
   */
  protected Vector frameConsumers = new Vector();

  /**
   * Returns true if <code>fc</code> is a consumer of this producer.
   */
  public boolean isConsumer(FrameConsumer fc)
  {
    synchronized(frameConsumers)
    {
      return frameConsumers.contains(fc);
    }
  }

  /**
   * Adds a FrameConsumer.<p>
   * FrameConsumer's are uniquely added, ie no two calls to addConsumer() with
   * the same FrameConsumer will result in there being that FrameConsumer
   * registered.
   *
   * @param fc FrameConsumer to add
   */
  public void addConsumer(FrameConsumer fc)
  {
    synchronized(frameConsumers)
    {
      // Uniqueness follows Vector.contains, which compares with equals.
      if (!frameConsumers.contains(fc))
      {
        frameConsumers.addElement(fc);
      }
    }
  }

  /**
   * Removes <code>fc</code> from the list of interested FrameConsumers.
   *
   * @param fc FrameConsumer to remove.
   */
  public void removeConsumer(FrameConsumer fc)
  {
    synchronized(frameConsumers)
    {
      frameConsumers.removeElement(fc);
    }
  }

  /**
   * Copies the list of consumers, then updates each of them outside the lock.
   *
   * @param rgbb RGBBitmap to update the consumer with.
   */
  protected void updateConsumers(RGBBitmap rgbb)
  {
    FrameConsumer[] fcs;
    // The snapshot lets a consumer add or remove itself inside updateFrame, and no lock is held
    // during the callbacks.
    synchronized(frameConsumers)
    {
      fcs = new FrameConsumer[frameConsumers.size()];
      frameConsumers.copyInto(fcs);
    }

    // Consumers are called from last added to first.
    for (int i = fcs.length - 1; i >= 0; i--)
    {
      fcs[i].updateFrame(rgbb);
    }
  }
}
