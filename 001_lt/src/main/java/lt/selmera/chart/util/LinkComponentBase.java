/*
 * Acts as an AWT canvas that behaves as a clickable link: a press followed by a release on it
 * opens linkURL and then fires an action event to the registered listeners. Opening goes through
 * the applet context when one is found, by walking the parent chain in validate or addNotify;
 * otherwise an external browser process is started. Hovering sets the mouse-over flag, repaints
 * and, if enabled, shows the URL in the status bar. Painting draws an off-screen image rebuilt by
 * updateComponentImage, whose graphics are clipped inside the bevel for subclasses to draw on. The
 * mouse listener exists only between addNotify and removeNotify.
 */
package lt.selmera.chart.util;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;

/**
 * Base class for link components. Provides general features but
 * will work only as container herited by Canvas.
 *
 */
public abstract class LinkComponentBase extends Canvas {

	/**
	 * Target frame for the applet path of linkToURL; null or empty opens the document without
	 * naming a frame.
	 */
	protected String frame;

	/**
	 * Color of the component
	 */
	protected Color compColor;

	/**
	 * Result hidden image of the component
	 */
	protected transient Image compImage;

	/**
	 * Graphics of compImage, disposed and replaced on each updateComponentImage; subclasses call
	 * super and then draw on it.
	 */
	protected transient Graphics compImageGraphics;

	/**
	 * Bevel height is the dept of component bevel
	 */
	protected int bevel = 2;

	/**
	 * URL
	 */
	protected URL linkURL;

	/**
	 * Applet context used for URL navigation. Will be reset during
	 * the validate() procedure.
	 */
	protected transient AppletContext context;

	/**
	 * Action command that will be reflected in to the action
	 * event object generated.
	 */
	String actionCommand;

	/**
	 * Action listener
	 */
	ActionListener actionListener;

	/**
	 * Created and registered in addNotify, removed and nulled in removeNotify, so at most one
	 * listener is attached at a time.
	 */
	private MouseEvents mouseEvents;

	/**
	 * Set by addNotify and cleared by removeNotify; LinkLabel reads it to decide whether it can
	 * measure text through getGraphics.
	 */
	protected transient boolean isAdded = true;

	/**
	 * Set on press and consumed on release, so a release with no earlier press on this component
	 * neither navigates nor fires an event.
	 */
	protected transient boolean pressed = false;

	protected boolean showURLStatus = true;

	private Font font = null;

	/**
	 * Written only through setMouseOver, which MouseEvents calls on enter and exit.
	 */
	private boolean mouseOver = false;

	// -------- NSEW ---------

	protected LinkComponentBase() {
		super();
		setComponentColor( SystemColor.control );
	}

	// ------------ set / get methods ----------------

	public void setShowURLInStatus( boolean showURLStatus ) {
		if ( this.showURLStatus != showURLStatus ) {
			this.showURLStatus = showURLStatus;
		}
	}

	public boolean isShowURLInStatus() {
		return showURLStatus;
	}

	public void setComponentColor( Color color ) {
		compColor = color;
		repaint( );
	}

	public Color getComponentColor() {
		return compColor;
	}

	public void setLinkURL( URL url ) {
		linkURL = url;
	}

	public URL getLinkURL() {
		return linkURL;
	}

	public void setFrameName( String frameName ) {
		frame = frameName;
	}

	public String getFrameName() {
		return frame;
	}

	public void setBevelHeight( int bevelHeight ) {
		if ( bevel != bevelHeight ) {
			bevel = bevelHeight;
			repaint();
		}
	}

	public int getBevelHeight() {
		return bevel;
	}

	/**
	 * Leaves the bevel plus one pixel on each side, the same inset updateComponentImage clips to;
	 * bevel 2 gives 2 * (2 + 1) = 6, so 6 by 6.
	 */
	public Dimension getPreferredSize() {
		return new Dimension( (int) ( 2 * ( bevel + 1 ) ),
			(int) ( 2 * ( bevel + 1 ) ) );
	}

	public void validate() {
		super.validate();
		// The search runs only while no context is set, and it stops at the first Applet ancestor
		// or at the top of the hierarchy.
		if ( context == null ) {
			Container par = getParent();

			while ( true ) {
				if ( par == null ) {
					break;
				}

				if ( par instanceof Applet ) {
					Applet applet = (Applet) par;
					setAppletContext( applet.getAppletContext() );

					break;
				}

				par = par.getParent();
			}
		}
	}

	public synchronized void addNotify() {
		// The listener is registered before the peer is created; the context search below is
		// repeated because the component may gain an applet ancestor only now.
		if ( mouseEvents == null ) {
			mouseEvents = new MouseEvents( this );
			addMouseListener( mouseEvents );
		}

		super.addNotify(); // get a peer
		isAdded = true;

		if ( context == null ) {
			Container par = this.getParent();

			while ( true ) {
				if ( par == null ) {
					break;
				}

				if ( par instanceof Applet ) {
					Applet applet = (Applet) par;
					setAppletContext( applet.getAppletContext() );

					break;
				}

				par = par.getParent();
			}
		}
	}

	public synchronized void removeNotify() {
		if ( mouseEvents != null ) {
			removeMouseListener( mouseEvents );
			mouseEvents = null;
		}

		super.removeNotify(); // free the peer
		isAdded = false;
	}

	// Should be overriden for more real and accurate implemetation
	public Dimension getMinimumSize() {
		// The minimum size is the preferred size, so layouts never shrink the component below it.
		return getPreferredSize();
	}

	public void setActionCommand( String command ) {
		actionCommand = command;
	}

	public String getActionCommand() {
		return actionCommand;
	}

	public boolean isMouseOver() {
		return this.mouseOver;
	}

	public synchronized void addActionListener( ActionListener listener ) {
		// AWTEventMulticaster chains listeners, so several can be registered, and each one is
		// called in turn by sourceActionEvent.
		actionListener = AWTEventMulticaster.add( actionListener, listener );
	}

	public synchronized void removeActionListener( ActionListener listener ) {
		actionListener = AWTEventMulticaster.remove( actionListener, listener );
	}

	protected void sourceActionEvent() {
		// Fires synchronously on the calling thread; the command is actionCommand, which stays
		// null unless it has been set.
		if ( actionListener != null ) {
			actionListener.actionPerformed( new ActionEvent( this,
					ActionEvent.ACTION_PERFORMED, actionCommand ) );
		}
	}

	protected void setAppletContext( AppletContext context ) {
		this.context = context;
	}

	// -------- URL ---------------

	protected void linkToURL() {
		// Applet path: with no frame name the document opens by the context's default, otherwise
		// in the named frame.
		if ( context != null && linkURL != null ) {

			if ( frame == null || frame.length() == 0 ) {
				context.showDocument( linkURL );
			} else {
				context.showDocument( linkURL, frame );
			}

		}

		// Without a context the URL is opened by starting a native command chosen by isWindows.
		if ( context == null && linkURL != null ) {

			boolean windows = isWindows();
			String cmd = null;
			String urlstr = linkURL.toString();

			try {
				if ( windows ) {
					// cmd = 'rundll32 url.dll,FileProtocolHandler http://...'
					cmd = RUNDLL32_COMMAND + " " + FILE_PROTOCOL_HANDLER_ARG
							+ " " + urlstr;
					// On Windows the process is not waited for, and its exit code is ignored.
					exec( cmd );
				} else {
					// cmd = 'netscape -remote openURL(http://www.javaworld.com)'
					cmd = NETSCAPE_COMMAND + " " + NETSCAPE_REMOTE_ARG + "("
							+ urlstr + ")";

					// Elsewhere the first command asks an already running browser to open the URL;
					// waitFor blocks the caller, which is the event thread when reached from
					// mouseReleased.
					Process p = exec( cmd );

					try {
						// wait for exit code - if it's 0, command worked,
						// otherwise we need to start the browser up.
						int exitCode = p.waitFor();

						// A nonzero exit means no running browser took the request, so a new
						// browser is started with the URL as its argument.
						if ( exitCode != 0 ) {

							// command failed, start up the browser
							cmd = NETSCAPE_COMMAND + " " + urlstr;
							exec( cmd );
						}

					} catch ( InterruptedException x ) {
						System.err.println( "Error bringing up browser, cmd='"
								+ cmd + "'" );

						System.err.println( "Caught: " + x );
					}
				}
			} catch ( IOException x ) {
				// couldn't exec browser
				System.err.println( "Could not invoke browser, command=" + cmd );
				System.err.println( "Caught: " + x );
			}
		}
	}

	/**
	 * Starts the command with its output discarded and its input closed, so no pipe is left open.
	 */
	private static Process exec( String cmd ) throws IOException {
		// Arguments are split on single spaces, so every space in the URL text also starts a new
		// argument.
		Process p = new ProcessBuilder( cmd.split( " " ) )
				.redirectOutput( ProcessBuilder.Redirect.DISCARD )
				.redirectError( ProcessBuilder.Redirect.DISCARD ).start();
		p.getOutputStream().close();
		return p;
	}

	private static boolean isWindows() {
		String osName = System.getProperty( "os.name" );

		// os.name is checked only by prefix, so any name beginning with "Windows" counts.
		if ( osName != null && osName.startsWith( WINDOWS_OS_NAME ) ) {
			return true;
		}

		return false;
	}

	private static final String WINDOWS_OS_NAME = "Windows";

	private static final String RUNDLL32_COMMAND = "rundll32";

	private static final String FILE_PROTOCOL_HANDLER_ARG = "url.dll,FileProtocolHandler";

	private static final String NETSCAPE_COMMAND = "netscape";

	private static final String NETSCAPE_REMOTE_ARG = "-remote openURL";

	// //////////////////////////////////////////////////////////////////////////
	//  Rendering Methods
	// //////////////////////////////////////////////////////////////////////////

	public void update( Graphics g ) {
		// The whole off-screen image is drawn over the component, so the default background clear
		// is skipped to avoid flicker.
		paint( g );
	}

	public void paint( Graphics g ) {
		Dimension size = this.getSize();

		// A zero-width or zero-height component is not painted at all.
		if ( size.width > 0 && size.height > 0 ) {
			updateComponentImage();
			g.drawImage( compImage, 0, 0, this );
		}
	}

	protected void updateComponentImage() {
		Dimension size = getSize();
		int width = size.width;
		int height = size.height;

		// Because compImage is cleared first, the check below is true and a fresh image of the
		// current size is made on every call.
		compImage = null;

		if ( isComponnetImageInvalid() ) {
			compImage = createImage( width, height );

			try {
				// Waits until the new image is ready; an interrupt only ends the wait early.
				MediaTracker tracker = new MediaTracker( this );
				tracker.addImage( compImage, 0 );
				tracker.waitForID( 0 );
			} catch ( InterruptedException ex ) {
			}
		}

		// The previous Graphics is released before being replaced.
		if ( compImageGraphics != null ) {
			compImageGraphics.dispose();
		}

		compImageGraphics = compImage.getGraphics();

		// Gives a full-size clip when none exists, so that the clipRect below intersects a known
		// area.
		if ( compImageGraphics.getClip() == null ) {
			compImageGraphics.clipRect( 0, 0, width, height );
		}

		Color c = compImageGraphics.getColor();

		// Restricts later drawing to the inside of the bevel; for a 50 by 20 component with bevel
		// 2 the clip is x 3, y 3, width 44, height 14.
		compImageGraphics.clipRect( bevel + 1, bevel + 1, width - 2
				* ( bevel + 1 ), height - 2 * ( bevel + 1 ) );

		compImageGraphics.setColor( c );
	}

	protected boolean isComponnetImageInvalid() {
		Dimension size = getSize();

		// The image is invalid when it is missing or when its dimensions differ from the
		// component; an unknown dimension of -1 also counts as a mismatch.
		return ( compImage == null )
				|| ( size.width != compImage.getWidth( this ) )
				|| ( size.height != compImage.getHeight( this ) );
	}

	/**
	 * Static so that the nested MouseEvents can write the private flag; it returns the flag it
	 * stores.
	 */
	static boolean setMouseOver( final LinkComponentBase comp,
			final boolean flag ) {
		comp.mouseOver = flag;
		return flag;
	}

	private static class MouseEvents extends MouseAdapter {

		private final LinkComponentBase owner;

		MouseEvents( LinkComponentBase owner ) {
			this.owner = owner;
		}

		public void mousePressed( MouseEvent e ) {
			owner.pressed = true;
		}

		public void mouseReleased( MouseEvent e ) {
			if ( owner.pressed ) {
				owner.pressed = false;
				// Navigation runs before the listeners are notified.
				owner.linkToURL();
				owner.sourceActionEvent();
			}
		}

		public void mouseEntered( MouseEvent e ) {
			// The status bar shows the URL only when enabled and when both a context and a URL
			// exist.
			if ( owner.showURLStatus
					&& ( owner.context != null && owner.linkURL != null ) ) {
				owner.context.showStatus( owner.linkURL.toString() );
			}

			setMouseOver( owner, true );

			owner.repaint( );
		}

		public void mouseExited( MouseEvent e ) {
			if ( owner.showURLStatus
					&& ( owner.context != null && owner.linkURL != null ) ) {
				// Clears the status text under the same condition that set it on enter.
				owner.context.showStatus( "" );
			}

			setMouseOver( owner, false );

			owner.repaint( );
		}
	}
}
