package com.rennovio.metasys.command;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.ui.component.WizardTree;

/**
 * Puts a navigation view read from the server into a wizard tree (the target): the children of
 * the read node go under the node being expanded, or, when no node is being expanded, the read
 * node becomes the root shown, with its children below it.
 */
public class PopulateTreeLclCmd extends AbstractCommand {

	private static final long serialVersionUID = 1L;

	private DefaultNavNodeModel readResults;

	public PopulateTreeLclCmd() {
	}

	/** @param readResults the node read, with its children */
	public void setReadResults(DefaultNavNodeModel readResults) {
		this.readResults = readResults;
	}

	public DefaultNavNodeModel getReadResults() {
		return readResults;
	}

	@Override
	public void execute() throws CommandExecutionException {
		if (!(getTarget() instanceof WizardTree)) {
			throw new CommandExecutionException("No wizard tree to fill");
		}
		if (readResults == null) {
			return;
		}
		WizardTree tree = (WizardTree) getTarget();
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		List<DefaultNavNodeModel> children = new ArrayList<DefaultNavNodeModel>();
		for (int i = 0; i < readResults.getChildCount(); i++) {
			TreeNode c = readResults.getChildAt(i);
			if (c instanceof DefaultNavNodeModel) {
				children.add((DefaultNavNodeModel) c);
			}
		}
		DefaultMutableTreeNode parent;
		if (tree.getNodeToExpand() != null && tree.getNodeToExpand().getLastPathComponent() instanceof DefaultMutableTreeNode) {
			parent = (DefaultMutableTreeNode) tree.getNodeToExpand().getLastPathComponent();
		} else {
			parent = new DefaultMutableTreeNode(readResults, true);
			model.setRoot(parent);
		}
		for (DefaultNavNodeModel child : children) {
			model.insertNodeInto(new DefaultMutableTreeNode(child, true), parent, parent.getChildCount());
		}
		readResults.setChildrenLoaded(true);
		model.nodeStructureChanged(parent);
	}
}
