/*
 * Keeps a list of frame consumers with no duplicates, guarded by locking on the list itself, and
 * pushes each new frame to them.
 */
package lt.selmera.image;

import java.util.ArrayList;

public abstract class AbstractFrameProducer implements FrameProducer {
	
	protected final ArrayList<FrameConsumer> frameConsumers = new ArrayList<FrameConsumer>();

	public boolean isConsumer(FrameConsumer frameConsumer) {
		synchronized (frameConsumers) {
			return frameConsumers.contains(frameConsumer);
		}
	}
	
	public void addConsumer(FrameConsumer frameConsumer) {
		synchronized (frameConsumers) {
			if (frameConsumers.contains(frameConsumer)) {
				return;
			}
			frameConsumers.add(frameConsumer);
		}
	}

	public void removeConsumer(FrameConsumer frameConsumer) {
		synchronized (frameConsumers) {
			frameConsumers.remove(frameConsumer);
		}
	}
	
	protected void updateConsumers(RGBBitmap frame) {
		FrameConsumer[] tmp_frameConsumers;
		synchronized (frameConsumers) {
			// The list is copied while the lock is held and the consumers are called after it is
			// released. A consumer can then add or remove consumers during its callback without
			// touching the list being iterated.
			tmp_frameConsumers = new FrameConsumer[frameConsumers.size()];
			tmp_frameConsumers = frameConsumers.toArray(tmp_frameConsumers);
		}
		// Consumers are notified from the most recently added to the first added.
		for (int i = tmp_frameConsumers.length - 1; i >= 0; i--) {
			tmp_frameConsumers[i].updateFrame(frame);
		}
	}
}
