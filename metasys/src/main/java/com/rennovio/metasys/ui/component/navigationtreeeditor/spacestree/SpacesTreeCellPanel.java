package com.rennovio.metasys.ui.component.navigationtreeeditor.spacestree;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import com.rennovio.framework.i18n.LangStringResources;

/**
 * How a space shows in the spaces tree: the tree's own label (icon, name, selection colours) and, in
 * edit mode, beside it a mark for a space added (green) or renamed (blue) and not saved yet.
 */
public class SpacesTreeCellPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    static final Color ADDED = new Color(0x1E7B34);
    static final Color RENAMED = new Color(0x1F4E9C);

    private final JLabel mark = new JLabel();
    private JLabel label;

    public SpacesTreeCellPanel()
    {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        setOpaque(false);
    }

    /** Shows the node with the label the tree's renderer made for it. */
    public void update(SpacesTreeNode node, JLabel rendered, boolean editMode)
    {
        if (label != rendered)
        {
            removeAll();
            label = rendered;
            add(label);
            add(mark);
        }
        String text = null;
        Color c = null;
        if (editMode && node.isAdded())
        {
            text = LangStringResources.getString("spacestreeeditor.added");
            c = ADDED;
        }
        else if (editMode && node.isRenamed())
        {
            text = LangStringResources.getString("spacestreeeditor.renamed");
            c = RENAMED;
        }
        mark.setText(text == null ? "" : "(" + text + ")");
        mark.setForeground(c);
        mark.setVisible(text != null);
    }
}
