package lt.selmera.chart.style;

import java.io.IOException;
import java.net.URL;

import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.style.enums.ImagePaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.util.ShapePainter;

/**
 * Typed view of one tag's background image and paint mode in a shared Style. It holds no image
 * itself, so every setter writes straight through to the style.
 */
public class BackgroundImageStyle<Tag extends AbstractPaintTags> extends AbstractStyle<Tag> {

	private static final long serialVersionUID = -8504153773365174009L;
	private Style style;
	private String tag;

	public BackgroundImageStyle(Style style, String tag) {
		this.tag = tag;
		this.style = style;
	}

	/**
	 * Sets the image to draw as chart background.
	 */
	public void setBackgroundImage(String image) throws IOException {
		// Both loading overloads store the image only after loading succeeds. If loading throws
		// IOException, the old image under "image" is left in place.
		Image img = ShapePainter.loadImage(image);
		style.setObject(tag, "image", img);
	}

	/**
	 * Sets the image to draw as chart background.<br>
	 * <br>
	 * Tags used to get image::<br>
	 * getObject("image");
	 */
	public void setBackgroundImage(URL image) throws IOException {
		Image img = ShapePainter.loadImage(image);
		style.setObject(tag, "image", img);
				
	}
	
	/**
	 * Sets the image to draw as chart background.<br>
	 * <br>
	 * Tags used to put image::<br>
	 * setObject("image", img);
	 */
	public void setBackgroundImage(Image img) {
		style.setObject(tag, "image", img);
	}
	
	/**
	 * Gets the background image to draw at the background of the chart.
	 */
	public Image getBackgroundImage() {
		return (Image)style.getObject(tag, "image");
	}

	/**
	 * Sets the way how background image should be painted.
	 * 
	 * @param mode
	 */
	public void setImagePaintMode(ImagePaintMode mode) {
		style.setProperty(tag, "imageMode", mode);
	}
	
	/**
	 * Gets the way how background image should be painted.
	 */
	public ImagePaintMode getImagePaintMode() {
		return (ImagePaintMode) style.getProperty(tag, "imageMode");
	}
	
	@Override
	public void dispose() {
		super.dispose();
		
		// After dispose the style is null, so any further getter or setter throws
		// NullPointerException.
		style = null;
		tag = "";
	}
}
