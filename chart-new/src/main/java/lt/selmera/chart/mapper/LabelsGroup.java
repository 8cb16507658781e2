/*
 * Builds a tree of named labels in which leaves are level 1 and each parent sits one level above
 * its children, caching its level and its leaf count as size. add keeps all children of a node on
 * one level. The size and get methods turn a flat index on a chosen level into a walk down the
 * children, using each child's count on that level to find the child that holds it. updateLevels
 * recomputes level and size for a whole subtree.
 */
package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LabelsGroup implements Serializable {

  private static final long serialVersionUID = -5039772148974940248L;

  protected String name;
  protected ArrayList<LabelsGroup> groups = new ArrayList<>();
  private int level = 1;
  private int size = 1;
  private boolean canAddMore = true;

  public LabelsGroup(String name) {
    this.name = name;
  }

  /**
   * The first child fixes this node's level as the child's level plus one and drops the leaf's own
   * count of 1, so size becomes a pure leaf total.
   */
  public void add(LabelsGroup lg) throws Exception {
    if (lg == null) {
      throw new Exception("Labels group can't be null");
    }
    if (!canAddMore) {
      throw new Exception("This labels group can't be resized");
    }
    if (!groups.isEmpty() && level - 1 != lg.getLevel()) {
      throw new Exception("This labels group can contains labels groups with level [" + (level - 1) + "]");
    }
    if(groups.isEmpty()) {
      level = lg.getLevel() + 1;
      size = 0;
    }
    size += lg.size();
    groups.add(lg);
    groups.trimToSize();
  }

  public int getLevel() {
    return level;
  }

  /**
   * Names come depth-first, each parent before its children, and null names are skipped.
   */
  public List<String> dumpLabels() {
    List<String> labels = new ArrayList<>();
    if (name != null) {
      labels.add(name);
    }
    for (int i = 0, n = groups.size(); i < n; i++) {
      labels.addAll(groups.get(i).dumpLabels());
    }
    return labels;
  }

  public String getGroupLabelName() {
    return this.name;
  }

  /**
   * Returns the node to the leaf state with size 1, keeping its name.
   */
  public void clear() {
    groups.clear();
    level = 1;
    size = 1;
  }

  public int size() {
    return size;
  }

  /**
   * Counts the groups on the given level under this node. Example: a root over two groups of two
   * leaves gives 4 for level 1, 2 for level 2 and 1 for level 3.
   */
  public int size(int groupingLevel) {
    if (groupingLevel == 1) {
      //returns size of the lowest level of labels
      return size();
    }
    if (groupingLevel == getLevel()) {
      return 1;
    } else {
      int size = 0;
      for (int i = 0, n = groups.size(); i < n; i++) {
        size += groups.get(i).size(groupingLevel);
      }
      return size;
    }
  }

  /**
   * Gives the leaf count of the i-th group on the level by skipping children whose groups lie
   * before i. An i past the end gives 1. Example: in that tree, level 2 with i = 1 gives 2.
   */
  public int size(int groupingLevel, int i) {
    if (groupingLevel == getLevel()) {
      return size();
    } else {
      int s = 0;
      int x = 1; //default fallback value
      for (int m = 0, n = groups.size(); m < n; m++) {
        LabelsGroup lg = groups.get(m);
        int ls = lg.size(groupingLevel);
        if (s + ls > i) {
          x = lg.size(groupingLevel, i - s);
          break;
        }
        s += ls;
      }
      return x;
    }
  }

  /**
   * A negative index, an index past the end, or a node without children returns this node's own
   * name.
   */
  public String get(int i) {
    if (i >= 0) {
      int index = 0;
      for (int m = 0, n = groups.size(); m < n; m++) {
        LabelsGroup lg = groups.get(m);
        int s = lg.size();
        if (index + s > i) {
          return lg.get(i - index);
        }
        index += s;
      }
    }
    return getGroupLabelName();
  }

  /**
   *  Label indexes are counted on the given grouping level,
   *  grouping levels start from 1 at the bottom of the labels hierarchy
   *
   *  example:
   *            [         PEOPLE         ]
   *          [GIRLS]---------[BOYS]----------
   *          ^      \---------^      \--------
   *        [JOHN] [SARA]   [JONE] [FRED]
   *
   *        getLevel() = 3;
   *        grouping = 3 (one group, PEOPLE) -> returns PEOPLE
   *        grouping = 2 (GIRLS or BOYS) -> returns GIRLS or BOYS
   *        grouping = 1 (four labels, JOHN or SARA or JONE or FRED) -> returns JOHN for index 0
   *
   * @param i index
   * @param groupingLevel 1-lowest, {@link #getLevel()} top
   * @return the label at the given index, or null if there is none
   */
  public String get(int i, int groupingLevel) {
    if (groupingLevel == 1) {
      return get(i);
    }
    if (groupingLevel == getLevel()) {
      return i == 0 ? getGroupLabelName() : null;
    }
    int index = 0;
    String x = null;
    for (int m = 0, n = groups.size(); m < n; m++) {
      LabelsGroup lg = groups.get(m);
      int ls = lg.size(groupingLevel);
      int l = lg.getLevel();
      if (index + ls > i) {
        x = lg.get(i - index, groupingLevel);
        if (x != null) {
          return x;
        } else {
          if (groupingLevel == l) {
            index++;
          }
        }
      } else {
        index += ls;
      }
    }
    return x;
  }

  /**
   * Only level-1 nodes match by name, so group names give -1. Found indexes are offset by the leaf
   * counts of earlier siblings.
   */
  public int indexOf(String label) {
    if (label != null) {
      if (level == 1 && label.equals(getGroupLabelName())) {
        return 0;
      }
      int index = 0;
      for (int m = 0, n = groups.size(); m < n; m++) {
        LabelsGroup lg = groups.get(m);
        int s = lg.size();
        int i = lg.indexOf(label);
        if (i >= 0) {
          return index + i;
        }
        index += s;
      }
    }
    return -1;
  }

  void setCanAddMore(boolean canAddMore) {
    this.canAddMore = canAddMore;
  }

  public LabelsGroup getGroup(int i) {
    return groups.get(i);
  }

  public String toString() {
    return getGroupLabelName() + " [" + size + "]";
  }

  /**
   * Gives the depth of the deepest descendant, counting this node as l.
   */
  private int getMaxLevel(LabelsGroup lg, int l) {
    int x = l;
    ArrayList<LabelsGroup> groups = lg.groups;
    for (int i = 0, s = groups.size(); i < s; i++) {
      int _x = getMaxLevel(groups.get(i), l + 1);
      x = x < _x ? _x : x;
    }
    return x;
  }

  /**
   * Sets the level to the node's height and the size to its leaf total, recursing first so each
   * child's size is current before it is added.
   */
  private void setLevel(LabelsGroup lg, int l, int levelDelta) {
    lg.level = getMaxLevel(lg, 1);
    lg.size = 1;
    if (lg.groups.size() > 0) {
      lg.size = 0;
    }
    ArrayList<LabelsGroup> groups = lg.groups;
    for (int i = 0, s = groups.size(); i < s; i++) {
      LabelsGroup labelsGroup = groups.get(i);
      setLevel(labelsGroup, l + 1, levelDelta);
      lg.size += labelsGroup.size();
    }
  }

  public void updateLevels() {
    setLevel(this, 0, getMaxLevel(this, 1));
  }
}
