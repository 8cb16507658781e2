package com.rennovio.metasys.ui.component.engineering;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of an integration's engineering tree: what it is (label, class) and the engineering
 * parameters that read the level below it.
 */
public class EngineeringNavNode
{
    private final String label;
    private final int classId;
    private final long engParam1;
    private final long engParam2;
    private final String engParam3;
    private final List<EngineeringNavNode> children = new ArrayList<EngineeringNavNode>();

    public EngineeringNavNode(String label, int classId, long engParam1, long engParam2, String engParam3)
    {
        this.label = label;
        this.classId = classId;
        this.engParam1 = engParam1;
        this.engParam2 = engParam2;
        this.engParam3 = engParam3;
    }

    public String getLabel() { return label; }
    public int getClassId() { return classId; }
    public long getEngParam1() { return engParam1; }
    public long getEngParam2() { return engParam2; }
    public String getEngParam3() { return engParam3; }

    /** @return the nodes read below this one */
    public List<EngineeringNavNode> getChildren() { return children; }

    /** The tree shows the label. */
    public String toString()
    {
        return label;
    }
}
