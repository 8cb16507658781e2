/*
 * Declares the contract for a rectangular visual piece held by a ViewContainer: listener
 * registration, bounds and container linkage, validation, rendering and size queries that take a
 * Graphics, plus component-like geometry, size-limit and alignment accessors.
 */
package lt.selmera.chart;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A rectangular visual component placed in a {@link ViewContainer}.
 */
public interface View extends Cloneable {
  void addViewListener(ViewListener l);
  void removeViewListener(ViewListener l);
  void setContainer(ViewContainer container);
  void setBounds(Rectangle r);
  Rectangle getBounds();
  ViewContainer container();

  void validate(Graphics g);
  void render(Graphics g);
  Dimension getPreferredSize(Graphics g);
  void repaint();
  void repaint(Rectangle r);
  void invalidate();
  Style getStyle();

  /* Component-like geometry methods */
  void setBounds(int x, int y, int width, int height);
  void setLocation(int x, int y);
  int getX();
  int getY();
  Dimension getMaximumSize(Graphics g);
  Dimension getMinimumSize(Graphics g);
  void setSize(int width, int height);
  Dimension getSize();
  Dimension getSize(Dimension rv);
  int getHeight();
  int getWidth();
  void setMinimumSize(int width, int height);
  void setMaximumSize(int width, int height);
  void setPreferredSize(int width, int height);
  float getAlignmentX();
  float getAlignmentY();
  void setAlignmentX(float x);
  void setAlignmentY(float y);

  void cleanup();
  /**
   * Declared here because Cloneable itself declares no clone method, so callers holding a View
   * could not otherwise call clone.
   */
  Object clone();
}
