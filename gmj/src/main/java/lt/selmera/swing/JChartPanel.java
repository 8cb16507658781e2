package lt.selmera.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import lt.selmera.chart.Chart;
import lt.selmera.chart.ChartContainer;

/**
 * This class encapsulaties a simple panel which
 * displays a chart.
 */
public class JChartPanel extends JPanel implements ChartContainer
{
  /** This field stores the cahrt. */
  protected Chart chart;

  /**
   * Resizes the chart. This method depends on the
   * protected field {@link #chart}.
   */
  private void updateChartSize()
  {
    // Insets are removed so the chart never draws over the border: a 200x100 panel with 5-pixel
    // insets on every side gets Rectangle(5, 5, 190, 90).
    Insets insets = getInsets();
    Dimension dim = getSize();
    chart.setContainer(this,
                       new Rectangle(insets.left,
                                     insets.top,
                                     dim.width - insets.right -
                                     insets.left,
                                     dim.height - insets.bottom -
                                     insets.top));
  }

  /**
   * Returns the component which is actually
   * covered by the chart.
   * @return the component which is actually
   *         covered by the chart.
   */
  public Component getComponent()
  {
    return this;
  }

  /**
   * This method is used to extract the tool tip text for the data point
   * under the mouse.
   */
  public String getToolTipText(MouseEvent e)
  {
    // A null result from the chart means no tooltip is shown at that point.
    return chart.tipAt(e.getPoint());
  }

  /**
   * Here, the panel is initialized, and the
   * chart is painted on the panel. This
   * method depends on the protected field
   * {@link #chart}.
   */
  public void paintComponent(Graphics g)
  {
    // Lets the opaque panel fill its white background first, so each chart paint starts on a
    // cleared area.
    super.paintComponent(g);
    chart.paint(g);
  }

  /**
   * Registers the new Component at the ToolTipManager.
   */
  public void addNotify()
  {
    super.addNotify();
    // The shared ToolTipManager only asks registered components for tips; unregistering in
    // removeNotify keeps it from holding a panel that has left the hierarchy.
    ToolTipManager.sharedInstance().registerComponent(this);
  }

  /**
   * Deregisters the Component at the ToolTipManager.
   */
  public void removeNotify()
  {
    super.removeNotify();
    ToolTipManager.sharedInstance().unregisterComponent(this);
  }

  /**
   * Creates a new chart panel for the specified chart.
   * @param chart the chart to be used in this panel.
   */
  public JChartPanel(Chart chart)
  {
    setBackground(Color.white);
    this.chart = chart;
    // Before layout the panel's size is 0 by 0, so the chart first gets an empty area; the resize
    // listener added next supplies the real one.
    updateChartSize();
    addComponentListener(new ResizeListener(this));
  }

  private static class ResizeListener
    extends ComponentAdapter
  {
    final JChartPanel panel;

    public void componentResized(ComponentEvent e)
    {
      panel.updateChartSize();
    }

    public void init(JChartPanel panel)
    {
      ;
    }

    public ResizeListener(JChartPanel panel)
    {
      this.panel=panel;
      init(panel);
    }
  }
}
