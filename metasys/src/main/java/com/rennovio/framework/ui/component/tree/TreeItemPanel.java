package com.rennovio.framework.ui.component.tree;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.rennovio.framework.image.IconResources;

/**
 * One row of an item tree as a renderer draws it: the item's class icon and its text. The colours
 * set on the panel go to the text as well.
 */
public class TreeItemPanel extends JPanel
{
    private final JLabel iconLabel = new JLabel();
    private final JLabel textLabel = new JLabel();

    public TreeItemPanel()
    {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        setOpaque(true);
        add(iconLabel);
        add(textLabel);
    }

    /**
     * Shows an item.
     *
     * @param classId the item's class (its icon is /item&lt;classId&gt;.gif); 0 or null: no icon
     * @param text the text shown
     * @param icon an icon to show instead of the class's, or null
     * @param category the kind of tree (e.g. "Hardware"); the class icon is the same in each
     * @param isReference whether the item is a reference to another (folders show their reference icon)
     */
    public void setContents(Integer classId, String text, Icon icon, String category, boolean isReference)
    {
        Icon shown = icon;
        if (shown == null && classId != null && classId.intValue() != 0)
        {
            shown = IconResources.getIcon(classId.intValue(), isReference);
        }
        iconLabel.setIcon(shown);
        textLabel.setText(text);
    }

    public String getText()
    {
        return textLabel.getText();
    }

    public void setForeground(Color fg)
    {
        super.setForeground(fg);
        if (textLabel != null && fg != null)
        {
            textLabel.setForeground(fg);
        }
    }

    public void setBackground(Color bg)
    {
        super.setBackground(bg);
        if (iconLabel != null && bg != null)
        {
            iconLabel.setBackground(bg);
            textLabel.setBackground(bg);
        }
    }
}
