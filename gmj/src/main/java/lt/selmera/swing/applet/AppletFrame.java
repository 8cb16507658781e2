package lt.selmera.swing.applet;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JApplet;
import javax.swing.JFrame;

/**
 * This class runs a java applet in a frame.
 * Exit on close ensures that it can be executed with
 * java.
 */
public class AppletFrame
  extends JFrame
{
  /**
   * Creates a new application frame.
   * @param applet the applet to be run
   * @param title the title of the frame
   * @param size the size of the frame
   */
  public AppletFrame(JApplet applet, String title, Dimension size)
  {
    setTitle(title);
    // Closing is left to the listener below, so the applet is always stopped and destroyed before
    // the VM exits.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    getContentPane().add(applet);
    addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent we)
      {
        applet.start();
      }

      public void windowClosing(WindowEvent we)
      {
        applet.stop();
        applet.destroy();
        System.exit(0);
      }
      
      public void init(AppletFrame frame)
      {
        ;
      }
    });
    // init runs before the frame is shown, so start, which fires on windowOpened, always follows
    // it.
    applet.init();
    setSize(size);
    Dimension max=getToolkit().getScreenSize();
    // Places the frame a third of the spare space from the top left: a 1024x768 screen and a
    // 400x300 frame give (208, 156).
    setLocation(new Point((max.width-size.width)/3,
                          (max.height-size.height)/3));
    show();
  }
}
