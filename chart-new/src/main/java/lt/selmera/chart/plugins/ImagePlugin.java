package lt.selmera.chart.plugins;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.GraphicsManager;
import lt.selmera.chart.engine.View;
import lt.selmera.image.AbstractEncoder;
import lt.selmera.math.geom.Rectangle2D;

/**
 * <h1>Base plugin for encoders to generate Chart images</h1>
 * This is the base plugin to generate images in different formats.
 * 
 * @see GIFEncoderPlugin
 * @see AbstractChartPlugin
 */
public abstract class ImagePlugin<ChartType extends Chart<?>> extends
		AbstractChartPlugin<ChartType> {

	private static final long serialVersionUID = 5739883895317414969L;

	protected int imageWidth;
	protected int imageHeight;
	protected View chartView = null;
	protected Container container = null;
	/**
	 * True only for the width and height constructors; decides whether insets surround the
	 * unscaled rendering or sit inside the requested image size.
	 */
	protected boolean scaleImage;
	protected Image chartImage;
	/**
	 * Left null here; subclasses assign it in their constructors, and generateImageFile calls it
	 * without a null check.
	 */
	protected AbstractEncoder encoder = null;
	/**
	 * Insets around the chart in the generated image.
	 * You can set it with {@link #setInsets(Insets)} method.
	 * @see #setInsets(Insets) 
	 */
	protected Insets insets = new Insets(0, 0, 0, 0);

	/**
	 * Creates a new instance of this plugin
	 * 
	 * @param imageWidth
	 *          The width of the image
	 * @param imageHeight
	 *          The height of the image
	 * @param view
	 *          The View from the Chart
	 */
	public ImagePlugin(int imageWidth, int imageHeight, View view) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.chartView = view;

		this.scaleImage = true;
	}

	/**
	 * Creates a new instance of this plugin. The image size equals to the size of
	 * the View
	 * 
	 * @param view
	 *          The View from the Chart
	 */
	public ImagePlugin(final View view) {
		this.chartView = view;

		this.scaleImage = false;
	}

	/**
	 * Creates a new instance of this plugin
	 * 
	 * @param imageWidth
	 *          The width of the image
	 * @param imageHeight
	 *          The height of the image
	 * @param container
	 *          The Container from the Chart
	 */
	public ImagePlugin(int imageWidth, int imageHeight, Container container) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.container = container;

		this.scaleImage = true;
	}

	/**
	 * Creates a new instance of this plugin. The image size equals to the size of
	 * the Container
	 * 
	 * @param container
	 *          The Container from the Chart
	 */
	public ImagePlugin(final Container container) {
		this.container = container;
		this.scaleImage = false;
	}

	/**
	 * Sets insets for the image to define the position of the Chart. The sum of
	 * the insets must be smaller than the image size
	 * 
	 * @param insets
	 *          insets with the top, left, down and right margin hold in an insets
	 *          object
	 */
	public void setInsets(final Insets insets) {
		this.insets = insets;
	}

	/**
	 * Gets the currently used insets of the image.
	 * You can set it with {@link #setInsets(Insets)} method.
	 * @see #setInsets(Insets)
	 */
	public Insets getInsets() {
		return this.insets;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void activate() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void deactivate() {
	}

	/**
	 * Gets the encoder used by this plugin.
	 * @see AbstractEncoder
	 */
	public AbstractEncoder getEncoder() {
		return this.encoder;
	}

	/**
	 * Generates the image, encodes it with the plugin's encoder, writes it
	 * to an OutputStream and closes the stream
	 * 
	 * @param outputStream
	 *          The OutputStream to write to
	 * @see AbstractEncoder
	 */
	public void generateImageFile(OutputStream outputStream) {

		// Scaled output renders with zero insets and applies the insets while composing the final
		// image; unscaled output passes them to the builder.
		Insets insCh = new Insets(0, 0, 0, 0);

		if (!this.scaleImage) {
			insCh = insets;
		}

		ChartImageBuilder chartImageBuilder = null;

		// A view takes precedence when both are set; with neither, IllegalArgumentException is
		// thrown.
		if (this.chartView != null) {
			chartImageBuilder = new ChartImageBuilder(this.chartView, insCh);
		} else if (this.container != null) {
			chartImageBuilder = new ChartImageBuilder(this.container, insCh);
		} else {
			// We can't render anything so just throwing:
			throw new IllegalArgumentException(
				"There is nothing to render. ChartView and container are null.");
		}

		chartImageBuilder.render();

		Image chartImg = null;

		if (!this.scaleImage) {
			// The image is taken before cleanup, which drops the builder's reference to it.
			this.chartImage = chartImageBuilder.getImage();
			chartImageBuilder.cleanup();
		} else {
			
			// The chart fills the requested size minus insets. Example: 400x300 with 10-pixel
			// insets on every side scales to 380x280, drawn at (10, 10).
			Image scaledInstance = 
				chartImageBuilder.getImage().
				  getScaledInstance(this.imageWidth -
						this.insets.left - this.insets.right,
						this.imageHeight - this.insets.top -
						this.insets.bottom, Image.SCALE_SMOOTH);

			chartImageBuilder.cleanup();
			// imageFactory is chosen once: Java 1.2 and later get BufferedImageFactory.
			chartImg = ChartImageBuilder.imageFactory
					.createImage(
							imageWidth,
							imageHeight);
			
			Graphics g = chartImg.getGraphics();
			// Background priority matches render: view style, then container, then white.
			if (this.chartView != null &&
					this.chartView.getStyle().getBackground() != null) {
				g.setColor(new Color(this.chartView.getStyle().getBackground().getRGB(), true));
			} else {
				if (this.container != null && this.container.getBackground() != null) {
					g.setColor(this.container.getBackground());
				} else {
					g.setColor(Color.white);
				}
			}
			// The whole image is filled so the inset margins take the background colour.
			g.fillRect(0, 0, this.imageWidth, this.imageHeight);
			g.drawImage(scaledInstance,
					  this.insets.left, this.insets.top, null);
			g.dispose();
			this.chartImage = chartImg;
		}
		
		// Hook for subclasses, applied in both paths; the default returns the image unchanged.
		this.chartImage = this.processBeforeEncoding(chartImage);
		
		// Encode the image
		Exception encodeFailure = null;
		try {
			// IOException and InterruptedException from encoding are rethrown unchecked once the
			// stream has been closed below.
			encoder.encode(chartImage, outputStream);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			encodeFailure = ex;
		} catch (IOException ex) {
			encodeFailure = ex;
		}

		// Clean up

		try {
			// The caller's stream is closed here, so callers cannot write more to it after this
			// call.
			outputStream.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (encodeFailure != null) {
			throw new RuntimeException("Image encoding failed", encodeFailure);
		}
	}
	
	/**
	 * Override to change the image just before encoding.
	 */
	protected Image processBeforeEncoding(Image img) {
		return img;
	}

	/**
	 * Class that will paint the View or the Container to an Image.
	 */
	static protected class ChartImageBuilder implements Serializable {

		private static final long serialVersionUID = -6395123898916600953L;

		/**
		 * Define a default ImageFactory
		 */

		protected final static ImageFactory imageFactory = System.getProperty(
				"java.version").compareTo("1.2") >= 0 ? new BufferedImageFactory()
				: new AWTImageFactory();

		/** The chart to paint. */
		protected View chart = null;

		/** The container to paint. */
		protected Container container = null;

		/** The size of the Chart */
		protected Dimension size;

		/** The target Image. */
		protected Image image;

		/**
		 * Insets around the painted item
		 */
		protected Insets insets = new Insets(0, 0, 0, 0);

		/**
		 * Construct an ChartImageBuilder.
		 * 
		 * @param chart
		 *          The chart to paint.
		 */
		public ChartImageBuilder(final View chart, final Insets ins) {
			this.chart = chart;
			this.insets = ins;
			// Builder size is the item size plus insets, truncated to int. Example: a 300.5x200
			// view with 10-pixel insets gives 320x220.
			this.size = new Dimension((int) (chart.getWidth() + ins.left + ins.right),
					(int) (chart.getHeight() + ins.top + ins.bottom));
		}

		/**
		 * Construct an ChartImageBuilder.
		 * 
		 * @param container
		 *          The container to paint.
		 */
		public ChartImageBuilder(final Container container, final Insets ins) {
			this.container = container;
			this.insets = ins;
			this.size = new Dimension(container.getWidth() + ins.left + ins.right,
					container.getHeight() + ins.top + ins.bottom);
		}

		/**
		 * Ensure an Image as internal target representation.
		 */

		private synchronized void ensureImage() {
			// The image is created once, on first render, and reused after that.
			if (this.image == null) {
				this.image = imageFactory.createImage(this.size.width,
						this.size.height);
			}
		}

		/**
		 * Render the Chart or the Container onto the give Image
		 */

		public synchronized void render() {
			this.ensureImage();
			Graphics awtImageGraphics = this.image.getGraphics();
			// In container mode this.chart is null, so the wrapper is built without a view.
			AbstractGraphics g = GraphicsManager.getInstance().getGraphics(
					(Graphics2D) awtImageGraphics, this.chart);

			if (this.chart != null && this.chart.getStyle().getBackground() != null) {
				g.setColor(this.chart.getStyle().getBackground());
			} else {
				if (this.container != null && this.container.getBackground() != null) {
					g.setColor(new lt.selmera.chart.android.stubs.java.awt.Color(this.container.getBackground().getRGB(), true));
				} else {
					g.setColor(lt.selmera.chart.android.stubs.java.awt.Color.white);
				}
			}
			// Fills the whole image, insets included, before translating.
			g.fill(new Rectangle2D(0.0, 0.0, this.size.width, this.size.height));

			// Check if the View was set. If yes draw it else the Container
			if (this.chart != null) {
				// Moves the view's origin to the top-left inset corner. Example: a view at (50,
				// 40) with 10-pixel insets translates by (-40, -30).
				g.translate((int) (-this.chart.getX() + this.insets.left),
						(int) (-this.chart.getY() + this.insets.top));
				this.chart.validate(g);
				this.chart.render(g);
			} else if (this.container != null) {
				Rectangle o = this.container.getBounds();
				g.translate(-o.x + this.insets.left, -o.y + this.insets.top);
				if (this.container instanceof JComponent) {
					// paint without double buffering so the component draws into the image
					boolean db = RepaintManager.currentManager(null).isDoubleBufferingEnabled();
					if (db) {
						RepaintManager.currentManager(null).setDoubleBufferingEnabled(false);
					}

					this.container.paint(awtImageGraphics);

					if (db) {
						RepaintManager.currentManager(null).setDoubleBufferingEnabled(true);
					}
				} else {
					// Not a JComponent
					this.container.paint(awtImageGraphics);
				}
			}
			g.dispose();
		}

		/**
		 * @return The painted image
		 */

		public Image getImage() {
			return this.image;
		}

		/**
		 * Clean up to free System resources use this method at the end of using this
		 * object.
		 */

		public void cleanup() {
			// After cleanup the builder cannot render again and getImage returns null.
			this.chart = null;
			this.container = null;
			this.size = null;
			this.image = null;
			this.insets = null;
		}

		/*
		 * Helper classes to create Image objects.
		 */

		/** Interface : factory to create java.awt.Image */
		protected static interface ImageFactory {
			/**
			 * 
			 * @param width
			 *          The width of image
			 * @param height
			 *          The height of image
			 * @return An image with size [width x height]
			 */
			public Image createImage(int width, int height);
		}

		/**
		 * Implementation of ImageFactory using a BufferedImage
		 */

		protected final static class BufferedImageFactory implements ImageFactory {
			/**
			 * @return java.awt.BufferedImage
			 */
			public Image createImage(int width, int height) {
				// TYPE_3BYTE_BGR has no alpha channel, so every image from this factory is opaque.
				return new java.awt.image.BufferedImage(width, height,
						BufferedImage.TYPE_3BYTE_BGR);
			}
		}

		/**
		 * Implementation of ImageFactory using a AWT-Image
		 */

		protected final static class AWTImageFactory implements ImageFactory {
			/**
			 * addNotify gives the frame a native peer, without which Component.createImage returns
			 * null; constructing a Frame needs a non-headless AWT.
			 */
			private static final Component hiddenFrame = new Frame();

			static {
				hiddenFrame.addNotify();
			}

			/**
			 * @return java.awt.Image
			 */
			public Image createImage(int width, int height) {
				Image image = hiddenFrame.createImage(width, height);
				if (image == null) {
					throw new RuntimeException("Could not create image buffer");
				}
				return image;
			}
		}

	}
}
