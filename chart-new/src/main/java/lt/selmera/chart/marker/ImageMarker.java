/*
 * Draws a picture of width by height centered on the projected location, with a background fill
 * under it and an outline over it. The picture comes from a file path, a URL or a ready Image. A
 * path or URL is loaded only on the first draw whose box meets the clip, and the loaded image is
 * then kept. Setting a path or URL drops the kept image, so the next such draw loads it again.
 */
package lt.selmera.chart.marker;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;
import lt.selmera.chart.android.stubs.javax.imageio.ImageIO;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class ImageMarker extends AbstractMarker {
	private static final long serialVersionUID = 1830976099917233458L;

	private Image image;
	private URL imageURL;
	private String imageStr;
	private int width = 6;
	private int height = 6;

	public ImageMarker() {
	}

	public void setMarkerSize(int w, int h) {
		width = w;
		height = h;
	}
	
	public Dimension getMarkerDimension() {
		return new Dimension(width, height);
	}
	
	public void setImage(String markerName) {
		this.imageStr = markerName;
		imageURL = null;
		resetImage();
	}
		
	public void setImage(URL url) {
		imageURL = url;
		imageStr = null;
		resetImage();
	}
	
	public void setImage(Image image) {
		// The old image is flushed before the new one is stored. Path and URL stay as they were,
		// but draw does not load while an image is held.
		resetImage();
		this.image = image;
	}
	
	public Rectangle2D getBounds() {
		Point2D pt = this.projectedLocation;
		return new Rectangle2D(pt.x - width/2.0, pt.y - height/2.0, width, height);
	}
		
	/**
	 * The URL is checked before the path. A missing source or a failed read returns null, so draw
	 * paints only the fill and outline and tries to load again on its next call.
	 */
	private Image loadImage() {
		if(imageStr == null && imageURL == null)
			return null;
				
		try {
			BufferedImage img = null;
			if(imageURL != null) {
				img = ImageIO.read(imageURL);
			}else if(imageStr != null) {
				img = ImageIO.read(new File(imageStr));
			}
			return img;
		}catch(IOException ex) {
			return null;
		}
	}

	public void draw(AbstractGraphics g, SeriesPaintTags tags, Style style) {
		if(!isVisible())
			return;

		Rectangle2D box = getBounds();
				
		// A marker whose box lies outside the clip is neither drawn nor mapped, and its image is
		// not loaded.
		if(g.getClipBounds().intersects(box)) {
			if(image == null) 
				image = loadImage();
			
			double x = projectedLocation.x;
			double y = projectedLocation.y;
			
			Color oldColor = g.getColor();
			if(paintStyle.getBackground(tags) != null){
				g.setColor(paintStyle.getBackground(tags));
			}
			Rectangle2D outer = new Rectangle2D(x - width / 2.0, y - height / 2.0, width, height);
			g.fill(outer);
			this.mapChartObject(tags, outer);

			if(image != null) {
				g.drawImage(image, x - width / 2.0, y - height / 2.0, width, height, null);
			}
			g.setColor(oldColor);
			// The outline rectangle is one pixel smaller at the same corner, so the default 6 by 6
			// marker gets a 5 by 5 outline.
			Rectangle2D outer1 = new Rectangle2D(x - width / 2.0, y - height / 2.0, width - 1, height - 1);
			ShapePainter.paintOutline(g, tags, outer1, style);
			this.mapChartObject(tags, outer1);
		}
	}	

	protected void resetImage() {
		if(image != null) {
			image.flush();
			image = null;
		}
	}
}
