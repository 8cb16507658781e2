/*
 * Renders the panel's children into an offscreen image, then copies it to screen in one draw;
 * update calls paint directly instead of clearing the background first.
 */
package lt.selmera.awt;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

public class DoubleBufferPanel extends Panel {

	private static final long serialVersionUID = 1L;
	private Image cache;

    /**
     * Dropping the cache makes the next paint allocate an image at the new size.
     */
    public void invalidate() {
	super.invalidate();
	cache = null;
    }

    public void paint(Graphics g) {
	if(cache == null)
	    cache = createImage(size().width, size().height);

	Graphics rg = cache.getGraphics();
	rg.clipRect(0, 0, size().width, size().height);
	super.paint(rg);
	rg.dispose();

	g.drawImage(cache, 0, 0, null);
    }

    public void update(Graphics g) {
	paint(g);
    }
}
