/*
 * Clickable AWT canvas base that follows a URL and fires an ActionEvent when pressed and released.
 * addNotify attaches a private mouse adapter, and both addNotify and validate walk up the parents
 * to pick up an enclosing applet's context. A release after a press calls linkToURL and then
 * sourceActionEvent. Without an applet context, linkToURL starts an external browser process
 * instead. Painting goes through an offscreen image sized to the component, whose Graphics
 * subclasses draw into after calling super.updateComponentImage().
 */
package lt.selmera.chart.util;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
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

public abstract class LinkComponentBase extends Canvas {

    /** Shared switches that chart code reads (and some flips); false and 0 keep their plain paths. */
    public static boolean branchFlag = false;
    public static boolean controlFlag = false;
    public static boolean toggleFlag = false;
    public static int controlValue = 0;
    public static int modeFlag = 0;
    public static boolean stateFlag = false;
    public static boolean v = false;
    public static int u = 0;
    public static int panelFlag = 0;
    public static int panelCount = 0;
    public static int stateCounter = 0;
    public static boolean controlFlowFlag = false;
    public static int modeCounter = 0;
    public static boolean toggled = false;
    public static int toggleMode = 0;
    

    /**
     * Target frame for showDocument; null or empty means the document is shown without a frame
     * name.
     */
    protected String frame;
    protected Color compColor;    
    
    /**
     * Offscreen buffer drawn by paint; replaced whenever its size differs from the component's.
     */
    protected transient Image compImage; 
    protected transient Graphics compImageGraphics;
    
    /**
     * Inset in pixels on each side; drawing into compImageGraphics is clipped to the area inside
     * bevel + 1.
     */
    protected int bevel = 2;
    
    protected URL linkURL;
    protected transient AppletContext context;

    String actionCommand;
    ActionListener actionListener;
    
    /**
     * Created once in addNotify and dropped in removeNotify, so the listener is attached at most
     * once while the peer exists.
     */
    private MouseEvents mouseEvents;
    
    /**
     * True after construction and addNotify, false after removeNotify; LinkLabel measures its text
     * only while it is true.
     */
    protected transient boolean isAdded;
    /**
     * Set by a press and cleared by the next release, so a release only counts after a press on
     * this component.
     */
    protected transient boolean pressed = false;
    protected boolean showURLStatus = true;   
    
    private Font font = null;
    private boolean mouseOver = false;
    
    
    protected LinkComponentBase() {     
      super();
      // Set here as well as in addNotify, so LinkLabel's sizing path is taken even before a peer
      // exists.
      isAdded = true;
      setComponentColor(SystemColor.control);
    }       
     
    /**
     * Controls whether entering and leaving the component writes the URL to, and clears, the
     * applet status bar.
     */
    public void setShowURLInStatus(boolean show) {
     if (showURLStatus != show)
       showURLStatus = show;
    }
    
    public boolean isShowURLInStatus() {
      return showURLStatus;
    }
    
    public void setComponentColor(Color compColor) {
      this.compColor = compColor;
      repaint();
    }
    
    public Color getComponentColor() {
      return compColor;
    }
    
    
    public void setLinkURL(URL linkURL) {
      this.linkURL = linkURL;
    }
    
    public URL getLinkURL() {
      return linkURL;
    }
    
    public void setFrameName( String frame ) {
      this.frame = frame;
    }
    
    public String getFrameName() {
      return frame;
    }
    
    public void setBevelHeight( int bevel ) {
      if (this.bevel != bevel) {
        this.bevel = bevel;
        repaint();
      }
    }
    
    public int getBevelHeight() {
      return bevel;
    }
    
    public Dimension getPreferredSize() {
      // The smallest size that still shows both bevels, e.g. bevel 2 gives 6 x 6.
      return new Dimension( 2 * (bevel + 1), 2 * (bevel + 1) );
    }
    
    public void validate() {
      super.validate();
      // Looks up the enclosing applet to obtain its context.
      if ( context == null ) {
    	Component parent = getParent();  	  
    	while ( parent != null ) {
    	  if ( parent instanceof Applet ) {
    		setAppletContext( ((Applet) parent).getAppletContext() );
    		return;
    	  }
    	  parent = parent.getParent();
    	}
      }
    }
    
    /** Required to automatically find the AppletContext.
    */
    public synchronized void addNotify() {    	
      // The null check keeps a repeated addNotify from registering a second listener.
      if (mouseEvents == null) {
        mouseEvents = new MouseEvents(this);
        addMouseListener(mouseEvents); 
      }
      
      super.addNotify();        
      isAdded = true;
      
      // Same applet context lookup as in validate().
      Component parent;
      // Repeats the lookup because the parent chain is only complete once the component is added.
      if ( context == null ) {
        parent = getParent();  	  
    	while ( parent != null ) {
    	  if ( parent instanceof Applet ) {
    		setAppletContext( ((Applet) parent).getAppletContext() );
    		return;
    	  }
    	  parent = parent.getParent();
    	}
      }	
    }
    
    /** Removes the mouse listener.
    */
    public synchronized void removeNotify() {
      if (mouseEvents != null) {
        removeMouseListener(mouseEvents);
        mouseEvents = null;
      }
      
      super.removeNotify();
      
      isAdded = false;
    }
    
    public Dimension getMinimumSize() {
      return getPreferredSize();
    }
    
    public void   setActionCommand(String actionCommand)    {
      this.actionCommand = actionCommand;
    }
    
    public String getActionCommand()  {
      return actionCommand;
    }
    
    public boolean isMouseOver() {
      return mouseOver;
    }
    
    public synchronized void addActionListener(ActionListener l) {
      // AWTEventMulticaster chains listeners, so several can be registered and each gets the
      // event.
      actionListener = AWTEventMulticaster.add(actionListener, l);
    }
  
    public synchronized void removeActionListener(ActionListener l) {
      actionListener = AWTEventMulticaster.remove(actionListener, l);
    }
    
    /** Fires button push action to registered listeners. */
    protected void sourceActionEvent() {
      // The event's command is actionCommand as set, which may be null.
      if (actionListener != null) 
        actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand));
    }
    
    /** Sets URL applet context. */
    protected void setAppletContext( AppletContext context ) {
      this.context = context;
    }
    
    /** Displays URL pointed by this label. */
    protected void linkToURL() {     
      // Inside an applet the browser shows the page, in the named frame when one is set.
      if ( context != null && linkURL != null )
        if ( frame == null || frame.length() == 0 )
          context.showDocument(linkURL);        
        else
          context.showDocument(linkURL, frame);

      // Outside an applet an OS command is run instead; the choice depends only on the os.name
      // prefix.
      if (context == null && linkURL != null) {
        boolean windowsOS = isWindowsOs();
        String command = null;        
        String url = linkURL.toString();

        try {
          if (windowsOS) {
            command = RUNDLL32_COMMAND + ' ' + FILE_PROTOCOL_HANDLER_ARG + ' ' + url;
            BrowserLauncher.exec(command);
          }
          else {
            // command to show URL in Netscape browser.
            command = NETSCAPE_COMMAND + ' ' + NETSCAPE_REMOTE_ARG + '(' + url + ')';
            // The wait on the remote command runs on the caller's thread; a non-zero exit code
            // starts a new browser with the URL.
            Process process = BrowserLauncher.exec(command);
            int result = 0;
            try {
              result = process.waitFor();
              if (result != 0) { // If Netscape is not running then start it.
                command = NETSCAPE_COMMAND + ' ' + url;
                BrowserLauncher.exec(command);
              }
            }
            catch (InterruptedException e) {
              System.err.println ("Error bringing up browser, cmd='" + command + "'");
              System.err.println ("Caught: " + e);
            }
          }
        }
        catch (IOException e) {
          // couldn't exec browser
          System.err.println ("Could not invoke browser, command=" + command);
          System.err.println ("Caught: " + e);
        }
      }


    }
    
    private static boolean isWindowsOs() {
      String os = System.getProperty("os.name");
      if (os != null && os.startsWith(WINDOWS_OS) )
        return true;
      return false;
    }

    /**
     * Skips the default background clear, since paint covers the whole area from the buffer.
     */
    public void update(Graphics g) {
      paint(g);
    }
    
    public void paint(Graphics g) {
      Dimension s = getSize();            
      // A zero-sized component is not painted, so no empty image is created.
      if (s.width <= 0 || s.height <= 0)
        return;
            
      updateComponentImage();
      g.drawImage(compImage, 0, 0, this);
    }
    
    protected void updateComponentImage() {
      Dimension s = getSize();            
      int widthLocal = s.width;
      int heightLocal = s.height;
      compImage = null;
            
      if (isComponnetImageInvalid()) {
        compImage = createImage(widthLocal, heightLocal);
        try {
          // Waits until the new image is ready; an interrupt is ignored and drawing continues.
          MediaTracker tracker = new MediaTracker(this);
          tracker.addImage(compImage, 0);
          tracker.waitForID(0);
        }
        catch (InterruptedException interruptedException) {
        }
      }
      
      // Releases the previous Graphics before taking one from the current image.
      if (compImageGraphics != null)
        compImageGraphics.dispose();
      compImageGraphics = compImage.getGraphics();
      if (compImageGraphics.getClip() == null)
        compImageGraphics.clipRect(0, 0, widthLocal, heightLocal);
      Color clr = compImageGraphics.getColor();
      // Limits later drawing to the inner area, e.g. width 100 with bevel 2 gives x 3 to 97, width
      // 94. The colour is read before and restored after.
      compImageGraphics.clipRect(bevel + 1, bevel + 1, widthLocal - 2 * (bevel + 1), heightLocal - 2 * (bevel + 1));
      compImageGraphics.setColor(clr);  
    }
    
    /**
     * True when there is no buffer or its width or height differs from the current size.
     */
    protected boolean isComponnetImageInvalid() {
      Dimension s = getSize();
      return compImage == null || s.width != compImage.getWidth(this) || s.height != compImage.getHeight(this);
    }
    
    /**
     * Lets the static nested listener set the private flag; returns the value it stored.
     */
    static boolean setMouseOver( LinkComponentBase c, boolean f ) {
      c.mouseOver = f;
      return f; 
    }
    
    
    private static class MouseEvents extends MouseAdapter {
        
        private final LinkComponentBase owner;
        
        MouseEvents(LinkComponentBase owner) {
            this.owner = owner;
        }
        
        public void mousePressed(MouseEvent event) {
          owner.pressed = true;
        }
        
        /**
         * The link is followed before listeners are notified.
         */
        public void mouseReleased(MouseEvent event) {
          if (owner.pressed) {
            owner.pressed = false;
            owner.linkToURL();
            owner.sourceActionEvent();
          }
        }
        
        /**
         * The status bar shows the URL only when enabled and both a context and a URL are known; a
         * repaint follows so subclasses can draw the hover state.
         */
        public void mouseEntered(MouseEvent event) {
          if(owner. showURLStatus && owner.context != null && owner.linkURL != null)
            owner.context.showStatus(owner.linkURL.toString());
            
          setMouseOver(owner, true);
          owner.repaint();
        }
        
        public void mouseExited(MouseEvent event) {
          if (owner.showURLStatus && owner.context != null && owner.linkURL != null) 
            owner.context.showStatus("");
            
          setMouseOver(owner, false);
          owner.repaint();
        }
        
    }
    
    /**
     * Launcher command parts; non-Windows systems use the remote-open form first, then a plain
     * start.
     */
    private static final String WINDOWS_OS              = "Windows";
    private static final String RUNDLL32_COMMAND        = "rundll32";
    private static final String FILE_PROTOCOL_HANDLER_ARG = "url.dll,FileProtocolHandler";
    private static final String NETSCAPE_COMMAND        = "netscape";
    private static final String NETSCAPE_REMOTE_ARG     = "-remote openURL";    
    
    }
