/*
 * Lays out axis labels that carry a level number, nulling entries of the caller's label array so
 * that only those to be drawn remain. layout sorts the labels, drops those outside the visible
 * range, then works out a skip step for each level and removes all levels deeper than the first
 * level that would need heavy skipping. Finally it removes labels that hit the title area and
 * labels that overlap other labels. The spacing field is used as a margin in all these tests, and
 * the inherited levels field is updated along the way.
 */
package lt.selmera.chart.chart2D.axis.layouters;

import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.math.geom.Rectangle2D;

public class DefaultLinearLabelLayouter extends SimpleLinearLabelLayouter {

  private static final long serialVersionUID = -2059415770212616066L;

  /**
   * Skip step per level, indexed by level number; slot 0 is never filled.
   */
  private int skipSteps[];

  private int spacing = 1;

  public DefaultLinearLabelLayouter() {
    // Placeholder until prepareLayout replaces it with findMaxLevel of the actual labels.
    this.levels = Integer.MAX_VALUE;
  }

  /**
   * Sets the minimum spacing between labels.
   * 
   * @param spacing spacing
   */
  public void setMinimumLabelSpacing(int spacing) {
    this.spacing = spacing;
  }

  /**
   * Removes labels lying outside the visible range.
   * 
   * @param labels label set
   */
  @Override
  protected void eliminateOutbound(final AbstractAxisLabel[] labels) {
    int length = labels.length;

    // The range is widened by spacing on both sides, so a label within spacing of the visible edge
    // is kept.
    double low = start - spacing;
    double high = stop + spacing;

    for (int i = 0; i < length; i++) {
      AbstractAxisLabel label = labels[i];

      if (label != null) {
        if ((label.endPos() < low) || (label.startPos() > high)) {
          labels[i] = null;
        }
      }
    }
  }

  /**
   * Gets the minimum spacing between labels.
   * 
   * @return int
   */
  public int getMinimumLabelSpacing() {
    return spacing;
  }

  /**
   * Optimizes the labels of the level-technique. That is - eliminates all levels that asserts none to skip in minimum-label-distance
   * 
   * @param labels label set
   */
  private void prepareLayout(AbstractAxisLabel[] labels) {
    // Sized levels + 1 so that level numbers can index the array directly.
    this.levels = findMaxLevel(labels);
    if ((this.skipSteps == null) || (this.skipSteps.length != this.levels + 1)) {
      this.skipSteps = new int[this.levels + 1];
    }

    // precalculate skip steps required to fulfill minium label spacing for each level
    for (int i = 1; i <= this.levels; i++) {
      this.skipSteps[i] = findSkipStep(labels, i);
    }

    eliminateDetails(labels);

    // Recomputed because eliminateDetails may have removed the deepest levels.
    this.levels = findMaxLevel(labels);
  }

  /**
   * {@inheritDoc}
   * 
   * @param labels label set
   */
  @Override
  public void layout(AbstractAxisLabel[] labels) {
    prepareDefault(labels);

    skipSteps = null;

    ///////////////////////////////////////////
    // sort labels according to start position
    sort(labels);
    ///////////////////////////////////////////

    eliminateOutbound(labels);

    // Runs after sorting and outbound removal, so skip steps are based only on labels near the
    // visible range.
    if (skipSteps == null) {
      prepareLayout(labels);
    }

    eliminateRotatedLabelsOverlappings(labels);
  }

  /**
   * Returns how many labels of the given level would have to be skipped for each one shown, so
   * that the widest label fits. Example with spacing 1: three labels spanning 0..99, the widest
   * from 10 to 49, give size 41, step 41*3-1 = 122, and ceil(122/100) = 2.
   */
  private int findSkipStep(final AbstractAxisLabel[] labels, int level) {
    double minPos = Double.MAX_VALUE;
    double maxPos = Double.MIN_VALUE;
    double step = 0;
    int count = 0;

    // find worst - the longest visible label
    for (AbstractAxisLabel label : labels) {
      if (label != null) {
        if (label.level() == level) {
          double start = label.startPos();
          double end = label.endPos();
          double size = end - start + 1 + spacing;

          step = Math.max(step, size);

          minPos = Math.min(start, minPos);
          maxPos = Math.max(end, maxPos);

          count++;
        }
      }
    }

    // A single label never needs skipping.
    if (count == 1) {
      return 1;
    }

    // multiply the longest ...
    if (count > 0) {
      step = step * count - spacing;
    }

    // Never below 1, so a level that fits as it is reports 1.
    return Math.max(1, (int) Math.ceil(step / (maxPos - minPos + 1)));
  }

  private void eliminateDetails(final AbstractAxisLabel[] labels) {
    // minimum for labels is last level, minimum for ticks is 2 levels less
    int offset = sparseMode ? 2 : 4;

    // The scan starts at level 2, so level 1 is always kept. If no level reaches the threshold, i
    // ends at levels + 1 and nothing is removed.
    int i = 2;
    for (; i <= this.levels; i++) {
      // if this level is larger than required minimum - stop skipping
      // lower levels
      if (this.skipSteps[i] >= offset) {
        break;
      }
    }
    eliminateLevelsFrom(labels, i);
  }

  /**
   * Nulls every label whose level is strictly greater than start; labels at level start itself are
   * kept.
   */
  protected void eliminateLevelsFrom(final AbstractAxisLabel[] labels, int start) {
    int length = labels.length;

    for (int i = 0; i < length; i++) {
      AbstractAxisLabel label = labels[i];

      if ((label != null) && (label.level() > start)) {
        labels[i] = null;
      }
    }
  }

  private void eliminateRotatedLabelsOverlappings(final AbstractAxisLabel[] labels) {
    eliminateOverlappingTitle(labels);

    // For each level, mode 0 removes labels of the same level that overlap it, and mode 1 removes
    // deeper-level labels that overlap it.
    for (int i = 1; i <= this.levels; i++) {
      eliminateOverlappingAtLevel(labels, i, 0);
      eliminateOverlappingAtLevel(labels, i, 1);
    }
  }

  private void eliminateOverlappingTitle(AbstractAxisLabel[] labels) {
    if (this.titleArea == null) {
      return; // probably not precalculated
    }

    Rectangle2D titleBounds = this.titleArea.getBounds2D();

    Rectangle2D labelBounds = new Rectangle2D();

    int length = labels.length;
    for (int i = 0; i < length; i++) {
      AbstractAxisLabel label = labels[i];
      if (label != null) {
        // The shared labelBounds rectangle is filled by getLabelAreaBounds and reused for each
        // label.
        if (label.getLabelAreaBounds(labelBounds).intersects(titleBounds)) {
          labels[i] = null;
        }
      }
    }
  }

  private void eliminateOverlappingAtLevel(AbstractAxisLabel[] labels, int level, int mode) {
    Rectangle2D rect1 = new Rectangle2D();
    Rectangle2D rect2 = new Rectangle2D();

    int length = labels.length;
    for (int i = 0; i < length; i++) {
      AbstractAxisLabel label = labels[i];
      if (label == null) {
        continue;
      }

      if (label.level() == level) {
        label.getLabelAreaBounds(rect1);

        for (int j = 0; j < length; j++) {
          // In mode 0 the label is not compared with itself.
          if ((mode == 0) && (i == j)) {
            continue;
          }

          AbstractAxisLabel other = labels[j];
          if (other == null) {
            continue;
          }

          boolean proceed = false;

          if (mode > 0) {
            proceed = other.level() > level;
          } else if (mode < 0) {
            proceed = other.level() < level;
          } else {
            proceed = other.level() == level;
          }

          if (proceed) {
            // Only the other label is removed, so the label found first in array order wins.
            if (overlaps(other.getLabelAreaBounds(rect2), rect1)) {
              labels[j] = null;
            }
          }
        }
      }
    }
  }

  /**
   * Both rectangles are grown by spacing on every side. The result is false only when one grown
   * rectangle lies fully left of, right of, above or below the other, so edges that merely touch
   * count as overlap.
   */
  private boolean overlaps(Rectangle2D rect1, Rectangle2D rect2) {
    double gap = spacing;
    double left1 = rect1.x - gap; // minx1
    double right1 = rect1.x + rect1.width + gap;// maxx1
    double top1 = rect1.y - gap; // miny1
    double bottom1 = rect1.y + rect1.height + gap; // maxy1

    double left2 = rect2.x - gap; // minx2
    double right2 = rect2.x + rect2.width + gap;// maxx2
    double top2 = rect2.y - gap; // miny2
    double bottom2 = rect2.y + rect2.height + gap; // maxy2

    return (!((left1 < left2) && (right1 < left2))) && (!((left1 > right2) && (right1 > right2))) && (!((top1 < top2) && (bottom1 < top2))) && (!((top1 > bottom2) && (bottom1 > bottom2)));
  }

  /**
   * {@inheritDoc}
   * 
   * @see LinearLabelLayouter#prepare
   * @param labels label set
   */
  @Override
  public void prepare(AbstractAxisLabel[] labels) {
    prepareDefault(labels);
  }

  /**
   * Only runs when calculatePreferredDimensions is set, and only ever increases the preferred
   * width and height to the largest label bounds seen.
   */
  private void prepareDefault(AbstractAxisLabel[] labels) {
    if (calculatePreferredDimensions) {
      for (AbstractAxisLabel label : labels) {
        if (label != null) {
          Rectangle2D rect = label.getBounds();

          prefferedHeight = Math.max(prefferedHeight, rect.getHeight());
          prefferedWidth = Math.max(prefferedWidth, rect.getWidth());
        }
      }
    }
  }

}
