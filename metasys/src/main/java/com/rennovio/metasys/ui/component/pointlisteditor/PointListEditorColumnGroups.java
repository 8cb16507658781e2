package com.rennovio.metasys.ui.component.pointlisteditor;

/**
 * The groups of columns of the point list editor: the point's own, and those of its extensions.
 */
public enum PointListEditorColumnGroups
{
    NONE, TREND, ALARM, TOTALIZATION
}
