package com.rennovio.metasys.ui.component.navigationtreeeditor.spacestree;

import com.rennovio.metasys.ui.component.navigationtreeeditor.BaseTreePanel;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.log4j.Logger;

/**
 * This class provides the tree cell renderer for the spaces tree.
 * @see DefaultTreeCellRenderer
 */
public class SpacesTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final Logger logger = Logger.getLogger(SpacesTreeCellRenderer.class);

	private BaseTreePanel treePanel = null;

	/**
	 * One static panel is shared by every renderer instance and returned for every node. This only
	 * works because JTree paints one cell at a time and all renderers run on the event dispatch
	 * thread.
	 */
	private static SpacesTreeCellPanel panel = new SpacesTreeCellPanel();
	
    /**
     * Constructor
     * @param treePanel the tree panel that supplies the edit mode
     */
    public SpacesTreeCellRenderer(BaseTreePanel treePanel) {
        this.treePanel = treePanel;
    }

    /**
     * Creates and returns a component for the given node in the tree.
     * @return the shared cell panel, or an empty JPanel for unknown node types
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        if (!(value instanceof SpacesTreeNode)) {
            logger.info("getTreeCellRendererComponent: Unknown object type " + value.getClass().getName());
            // Other node types each get a new blank panel and are logged at info level.
            return new JPanel();
        }
        SpacesTreeNode node = (SpacesTreeNode)value;

        // The cast holds because DefaultTreeCellRenderer is itself a JLabel and returns itself.
        // The call sets up the text, icon and selection colours that the panel then uses.
        JLabel component = (JLabel)super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // Edit mode is read on every paint, so switching it shows up on the next repaint.
        panel.update(node, component, treePanel.getIsEditMode());
        
        return panel;
    }
}
