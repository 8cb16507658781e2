package lt.selmera.chart.chart2D;

import java.awt.Rectangle;
import java.util.Hashtable;

public class MultiLevelLabelLayouter extends DefaultLinearLabelLayouter{

  private Object[]       rows;

  private Hashtable      levelConstraints   = new Hashtable();

  /**
   * Null delimiter for multi-row layouter
   */
  public static final int NULL             = 0;

  /**
   * The delimiter for multi-row layouter
   */
  public static final int RAISE             = 1 << 0;

  /**
   * The delimiter for multi-row layouter
   */
  public static final int RAISE_AND_CENTER_FIXED_ON_RIGHT_RANGE = (1 << 1) | RAISE;

  /**
   * The delimiter for multi-row layouter
   */
  public static final int RAISE_AND_CENTER_FLOATING_ON_RIGHT_RANGE = (1 << 2) | RAISE;

  private Hashtable      topPositions = new Hashtable();

  private Hashtable      levelRows = new Hashtable();

  private int            preferredHeight = 0;

  private int            rowSpacing = 0;

  private int            maxLevel = 0;
  
  /**
   * Placeholder left in a row for a label that was moved to a lower row. It keeps the
   * label's center and occupies only the minimum label spacing.
   */
  private class FakeLabel extends Axis2DX.Label {

    FakeLabel(Axis2DX.Label label) {
      super(label.level(), new Rectangle(label.bounds), null, label.getText(), null, null);
      int preserveWidth = MultiLevelLabelLayouter.this.getMinimumLabelSpacing();
      int center = this.bounds.x + this.bounds.width / 2;
      this.bounds.x = center - preserveWidth / 2;
      this.bounds.width = preserveWidth / 2 * 2 + 1;
    }
  }
  
  @Override
  protected void eliminateOutbound(LinearLabelLayouter.Label[] labels) {
    for (int i = 0; i < labels.length; i++)
      if (labels[i] != null)
        if (labels[i] instanceof FakeLabel)
          continue; // placeholders are kept
        else if (labels[i].startPos() < this.stop) {
          if (labels[i].endPos() <= this.start)
            labels[i] = null;
        } else
          labels[i] = null;
  }
  
  /**
   * Centers the labels of the levels that belong to the given row and use one of the centering
   * constraints.
   */
  private void positionLevel(int row) {
    LinearLabelLayouter.Label[] levelArray = (LinearLabelLayouter.Label[]) this.rows[row];
    this.sort(levelArray);

    for (int l = 1; l <= this.maxLevel; l++) {
      if (((Integer) this.levelRows.get(new Integer(l))).intValue() != row)
        continue;
      int lc = this.getLayoutConstraints(l);
      if (lc != RAISE_AND_CENTER_FIXED_ON_RIGHT_RANGE && lc != RAISE_AND_CENTER_FLOATING_ON_RIGHT_RANGE)
        continue;
      for (int t = 0; t < levelArray.length; t++) {
        LinearLabelLayouter.Label label = levelArray[t];
        if (label.level() != l)
          continue;
        int position = label.position();
        // next label of the same level
        LinearLabelLayouter.Label nextLabel = null;
        for (int u = t + 1; u < levelArray.length; u++) {
          if (levelArray[u].level() != l)
            continue;
          nextLabel = levelArray[u];
          break;
        }
        int nextPosition = (nextLabel == null) ? Integer.MAX_VALUE : nextLabel.position();
        Integer left = new Integer(position);
        Integer right = (nextLabel != null) ? new Integer(nextPosition) : null;
        long range = (long) nextPosition - position + 1L;
        int width = label.endPos() - label.startPos();

        // bounds clipped to the visible range, null when the label position is used instead
        Integer clippedLower;
        Integer clippedUpper;
        if (lc == RAISE_AND_CENTER_FIXED_ON_RIGHT_RANGE || range < width) {
          clippedLower = null;
          clippedUpper = (nextLabel == null) ? new Integer(this.stop) : null;
        } else {
          clippedLower = (this.start > position) ? new Integer(this.start) : null;
          clippedUpper = (nextLabel != null && this.stop >= nextPosition) ? null : new Integer(this.stop);
        }

        Integer lower = (clippedLower != null) ? clippedLower : left;
        Integer upper = (clippedUpper != null) ? clippedUpper : right;
        long widCore = lower.intValue() + ((long) upper.intValue() - lower.intValue()) / 2L;
        if (clippedLower != null && right != null)
          widCore -= Math.max(0L, widCore + width / 2 + 1L - right.intValue());
        if (clippedUpper != null)
          widCore += Math.max(0L, left.intValue() - (widCore - width / 2 - 1L));
        if (widCore > Integer.MAX_VALUE)
          widCore = Integer.MAX_VALUE;
        if (widCore < Integer.MIN_VALUE)
          widCore = Integer.MIN_VALUE;
        label.moveTo((int) widCore);
      }
    }
  }
  
  /**
   * Returns top pixel position for requested level. This position is top edge of the row plus
   * spacing between rows. 
   *  
   * @param level
   *          level (row)
   * @return top Y position for that row. If there are no elements for supplied level then position
   *         returned is -1.
   */
  protected int getTopPos(int level) {
    Integer r = (Integer) this.levelRows.get(new Integer(level));
    if (r == null)
      return -1;
    Integer tpos = (Integer) this.topPositions.get(r);
    if (tpos == null)
      return -1;
    return tpos.intValue();
  }
  
  /**
   * Returns height of preferred layout for all labels. 
   * 
   * @return layout height
   */
  protected int getPreferredHeight() {
    return this.preferredHeight;
  }

  /**
   * Sets layout constraints for specified row level.
   * 
   * @param level
   *          level number. Must be 1 or greater otherwise exception is thrown
   * @param constraints
   *          layout constraints, one of the constants of this class
   * @throws IllegalArgumentException
   *           when <code>constraints</code> or <code>level</code> is illegal
   */
  public void setLayoutConstraints(int level, int constraints) {
    boolean _n = false;
    _n = _n || !(constraints == NULL || constraints == RAISE
        || constraints == RAISE_AND_CENTER_FIXED_ON_RIGHT_RANGE || constraints == RAISE_AND_CENTER_FLOATING_ON_RIGHT_RANGE);
    if (_n)
      throw new IllegalArgumentException(decodeString("")
          + constraints
          + ""
          + decodeString("")
          + decodeString("")
          + decodeString("")
          + decodeString("")
          + decodeString(""));
    if (level < 1)
      throw new IllegalArgumentException(decodeString("")
          + level
          + ""
          + decodeString(""));
    this.levelConstraints.put(new Integer(level), new Integer(constraints));
  }

  /**
   * Returns layout constraints for specified row level.
   * 
   * @param level
   *          level number. Must be 1 or greater
   * @return layout constraints, one of the constants of this class
   * @throws IllegalArgumentException
   *           when <code>level</code> is illegal
   */
  public int getLayoutConstraints(int level) {
    boolean _n = false;
    int con = NULL;
    _n = _n || (level < 1);
    if (_n)
      throw new IllegalArgumentException(decodeString("")
          + level + "" + decodeString(""));
    Object conObj = this.levelConstraints.get(new Integer(level));
    _n = _n || (conObj == null);
    con = (_n) ? con : ((Integer) conObj).intValue();
    return con;
  }

  /**
   * Defines the distance between rows
   * 
   * @param spacing
   *          distance between rows
   */
  public void setRowSpacing(int spacing) {
    this.rowSpacing = spacing;
  }

  /**
   * Returns the space between rows
   * 
   * @return distance between rows
   */
  public int getRowSpacing() {
    return this.rowSpacing;
  }

  private static String decodeString(String str) {
    char[] cstr = str.toCharArray();
    int j;

    // the first character is always processed
    int i = 0;
    do {
      switch (i % 5) {
      case 0:
        j = 83;
        break;
      case 1:
        j = 84;
        break;
      case 2:
        j = 120;
        break;
      case 3:
        j = 31;
        break;
      default:
        j = 105;
        break;
      }
      cstr[i] = (char) (cstr[i] ^ j);
      i++;
    } while (i < cstr.length);
    return new String(cstr);
  }

  
  public void layout(LinearLabelLayouter.Label[] labels) {
    if (!(labels[0] instanceof Axis2DX.Label)) {
      super.layout(labels);
      return;
    }

    this.topPositions.clear();
    this.levelRows.clear();
    this.maxLevel = findMaxLevel(labels);

    // assign a row to every level
    int rowCount = 1;
    this.levelRows.put(new Integer(this.maxLevel), new Integer(rowCount - 1));

    for (int gRef = this.maxLevel - 1; gRef >= 1; gRef--) {
      if ((getLayoutConstraints(gRef) & RAISE) != 0)
        rowCount++;
      this.levelRows.put(new Integer(gRef), new Integer(rowCount - 1));
    }

    rows = new Object[rowCount];
    int rowIdx = 0;
    rows[0] = new LinearLabelLayouter.Label[labels.length];
    LinearLabelLayouter.Label[] row1 = (LinearLabelLayouter.Label[]) rows[0];
    System.arraycopy(labels, 0, row1, 0, labels.length);
    int yPos = 0;
    
    for (int i = 0; i < row1.length; i++){
      LinearLabelLayouter.Label label  = row1[i];
      if(label == null) continue;
      yPos = row1[i].startPosY();
      break;
    }

    // move labels of raised levels to a new row below, leaving placeholders behind
    for (int gRef = this.maxLevel - 1; gRef >= 1; gRef--) { // work down
      boolean isSplitable = (getLayoutConstraints(gRef) & RAISE) != 0;
      if (isSplitable) {
        LinearLabelLayouter.Label[] up = (LinearLabelLayouter.Label[]) rows[rowIdx];
        int count = 0;

        for (int i = 0; i < up.length; i++)
          if (up[i].level() <= gRef)
            count += 1;

        rowIdx++;
        LinearLabelLayouter.Label[] dRow =  new LinearLabelLayouter.Label[count];
        rows[rowIdx] = dRow;
        int idx = -1;
        for (int i = 0; i < up.length; i++){
          if (up[i].level() <= gRef){
            dRow[++idx] = up[i];
            up[i] = new FakeLabel((Axis2DX.Label) up[i]);
          }
        }

        int maxWID = Integer.MIN_VALUE;
        for (int i = 0; i < up.length; i++)
          maxWID = Math.max(maxWID, up[i].endPosY());
        int top = maxWID + this.rowSpacing;
        this.topPositions.put(new Integer(rowIdx), new Integer(top));

        for (int i = 0; i < dRow.length; i++)
          dRow[i].moveToY(top);
      }
    }

    boolean sparse = this.sparseMode;
    setSparseMode(false);
    for (int i = 0; i < rows.length; i++) {
      LinearLabelLayouter.Label[] row = (LinearLabelLayouter.Label[]) rows[i];
      positionLevel(i);
      super.layout(row);
    }
    setSparseMode(sparse);

    // drop the placeholders
    for (int i = 0; i < rows.length; i++) {
      LinearLabelLayouter.Label[] row = (LinearLabelLayouter.Label[]) rows[i];
      for (int x = 0; x < row.length; x++)
        if (row[x] != null && row[x] instanceof FakeLabel)
          row[x] = null;
    }

    this.preferredHeight = 0;

    // first row that still has labels
    LinearLabelLayouter.Label[] topRow = null;
    int topIdx = -1;
    for (int i = 0; i < rows.length && topRow == null; i++) {
      LinearLabelLayouter.Label[] row = (LinearLabelLayouter.Label[]) rows[i];
      for (int x = 0; x < row.length; x++) {
        if (row[x] == null) continue;
        topRow = row;
        topIdx = i;
        break;
      }
    }

    int topY = 0;
    if (topRow != null) {
      // last row that still has labels
      LinearLabelLayouter.Label[] bottomRow = null;
      for (int i = rows.length - 1; i >= 0 && bottomRow == null; i--) {
        LinearLabelLayouter.Label[] row = (LinearLabelLayouter.Label[]) rows[i];
        for (int x = 0; x < row.length; x++) {
          if (row[x] == null) continue;
          bottomRow = row;
          break;
        }
      }

      for (int x = 0; x < topRow.length; x++) {
        if (topRow[x] == null) continue;
        topY = topRow[x].startPosY();
        break;
      }

      int maxY = topY;
      for (int k = 0; k < bottomRow.length; k++) {
        if (bottomRow[k] == null) continue;
        maxY = Math.max(maxY, bottomRow[k].endPosY());
      }
      this.preferredHeight = maxY - topY;
    }

    // move the remaining rows up when the first rows became empty
    if (topIdx > 0) {
      int shift = topY - yPos;
      for (int i = 0; i < topIdx; i++)
        this.topPositions.remove(new Integer(i));

      for (int i = topIdx; i < rows.length; i++) {
        LinearLabelLayouter.Label[] toUpdate = (LinearLabelLayouter.Label[]) rows[i];
        int labelsTop = 0;
        for (int z = 0; z < toUpdate.length; z++) {
          if (toUpdate[z] == null) continue;
          labelsTop = toUpdate[z].startPosY() - shift;
          toUpdate[z].moveToY(labelsTop);
        }
        this.topPositions.put(new Integer(i), new Integer(labelsTop));
      }
    }

    for (int i = 0; i < labels.length; i++)
      labels[i] = null;
    
    int rowWID = -1;

    for (rowIdx = 0; rowIdx < rows.length; rowIdx++) {
      LinearLabelLayouter.Label[] row = (LinearLabelLayouter.Label[]) rows[rowIdx];
      for (int x = 0; x < row.length; x++) {
        if (row[x] == null || rowWID + 1 >= labels.length)
          continue;
        rowWID += 1;
        labels[rowWID] = row[x];
      }
    }

    this.rows = null;
  }

}
