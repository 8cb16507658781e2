package com.rennovio.metasys.ui.wizard;

import com.rennovio.domain.getValidChildTypes.ValidChildType;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.GetValidChildTypesDirectable;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.WizardTree;
import com.rennovio.metasys.util.DeviceProductVersionUtil;
import com.rennovio.metasys.util.NodeUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * DestPage contains a single selectable tree and allows selection of a node.
 * Because it verifies the selection, when it calls "updateValidation" on its
 * owner the owner knows whether a valid selection has been made.
 * DestPage is used in several places in the Wizard in order to get a destination.
 * In addition to wrapping the tree, the DestPage allows folder creation by using the 
 * NamePage and QuickFolder. When the user changes the selection, a command is made to check if 
 * the currently selected location allows folder creation. If so, it displays the name panel required 
 * to get the base name for the folder and the "New Folder" button.
 */
public class DestPage extends JPanel implements ChildListener, IDisposable, DestinationListener, ErrorStatusChangedListener
{
	private static final Logger LOGGER = Logger.getLogger(DestPage.class);
	
	private DestinationTreePanel dest = null;
	private TextPanel info = null; // instructions in case of error
	private HeaderPanel header = null;

	private boolean isValid = false;

	private ChildListener owner;
	
	private boolean validateSiteVersion = true;
	
	// the following are part of folder creation
	private NamePage folderNamePage;
	private JButton newFolderButton;
	private NamePanel folderNamePanel;
	
	private JSplitPane splitPane;
	
	/**
	 * Constructor DestPage.
	 * @param direction
	 * @param owner
	 */
	public DestPage(int direction, ChildListener owner)
	{
		setBackground(UIManager.getColor("JCI.background"));
		setForeground(UIManager.getColor("JCI.foreground"));
		this.owner = owner;
		setLayout(new BorderLayout());
		// No border is drawn within the wizard.
		setBorder(null);

		// Add heading at top of panel
		header = new HeaderPanel();
		header.setBackground(getBackground());
		header.setForeground(getForeground());
		header.setHeaderText(LangStringResources.getString("Wizard.HeaderDest"));
		add(header, BorderLayout.NORTH);

		// Add destination tree from center of panel
		dest = new DestinationTreePanel(this);
		add(dest, BorderLayout.CENTER);
		dest.addDestinationListener(this);

		info = new TextPanel(this);
		info.setDescription(LangStringResources.getString("Wizard.DestWarning"));
		
		// create the new folder button
		newFolderButton = new JButton(LangStringResources.getString("Wizard.newFolder"));
		newFolderButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// get the selection path and last component that we will be using during creating, configuring and populating
				TreePath tp = dest.getTheTree().getSelectionPath();
				// folderNamePage is assigned later in the constructor; it is read only when the
				// button is clicked, by which time it is set.
				QuickFolder qf = new QuickFolder(dest.getSelectionItem(), folderNamePage.getObjectName());
				int result = qf.create();
				// on success, collapse and expand the node, and select the entry for the new folder
				if (result == 0)
				{
					// A result of 0 counts as success. The node's children are cleared and the
					// expand handler is run again for the same path, then the new folder is
					// selected by its reference.
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
					node.removeAllChildren();
					dest.getTheTree().HandleTreeWillExpand(tp);
					dest.getTheTree().setSelectedItemForPath(tp, qf.getReference());
					}
				else
				{
					// Any nonzero result leaves the tree unchanged and shows the message on the
					// name panel instead.
					folderNamePage.getNamePanel().setErrorText(LangStringResources.getString("Wizard.newFolderCreationError"));
				}
			}
		});
		
		// create the name page for quickfolders
		folderNamePage = new NamePage(0, new DumbyChildListener());
		folderNamePage.setBaseName(LangStringResources.getString("FolderWizard.DefaultBaseName"));
		// add the button to the name page
		folderNamePanel = folderNamePage.getNamePanel();
		folderNamePanel.SetDescription(LangStringResources.getString("Wizard.createFolderDescription"));
		folderNamePanel.addVertically(newFolderButton);
		// Stays hidden until destinationChanged finds that the selection accepts a class id 176
		// child.
		folderNamePanel.setVisible(false);
		// Error status from the name panel enables or disables the New Folder button through
		// errorStatusChanged.
		folderNamePanel.addErrorStatusChangedListener(this);
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, info, folderNamePanel);
		splitPane.setOneTouchExpandable(true);
		// Gives 70% of any extra height to the info panel on top and 30% to the name panel below.
		splitPane.setResizeWeight(.7d);
		add(splitPane, BorderLayout.EAST);
	}
	
	/**
	 * Constructor DestPage. Implements a special validation that prevents 
	 * allowing an insertion of a newer controller underneath a Site Director.
	 * @param objectCreationType
	 * @param owner
	 * @param validateSiteVersion
	 */
	public DestPage(int objectCreationType, ChildListener owner, boolean validateSiteVersion)
	{
		this(objectCreationType, owner);
		// The field defaults to true, so the two-argument constructor always performs the version
		// checks.
		this.validateSiteVersion = validateSiteVersion;
	}

	/**
	 * This method is used when a fatal error has prevented proper use of the 
	 * page. It replaces the contents of the page with a simple error message.
	 * @param errorText
	 */
	public void showError(String errorText)
	{
		// Removes the header, tree and split pane, and nothing here rebuilds them, so the page
		// stays an error page. The BorderLayout set in the constructor still applies.
		removeAll();
		JPanel errorPanel = new JPanel();
		errorPanel.setOpaque(true);
		errorPanel.setBorder(null);
		errorPanel.setLayout(new BorderLayout());

		JLabel errorLabel = new JLabel();
		errorLabel.setText(errorText);
		errorLabel.setHorizontalAlignment(JLabel.CENTER);
		errorLabel.setVerticalAlignment(JLabel.CENTER);

		errorPanel.add(errorLabel, BorderLayout.CENTER);
		add(errorPanel, BorderLayout.CENTER);
	}

	/* (non-Javadoc)
	 * @see com.rennovio.metasys.ui.wizard.ChildListener#updateValidation()
	 */
	public void updateValidation()
	{
		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info(new StringBuffer(LangStringResources.getString("Wizard.updateValidation")).toString()); 
		}

		boolean oldValidity = isValid;
		isValid = validateItem();

		// The owner hears only about transitions, so repeated calls with the same outcome do not
		// reach it.
		if (isValid != oldValidity)
			owner.updateValidation();
	}
	
	/**
	 * Method validateItem. for DestPage, validateItem asks the tree component
	 * if it has a valid selection. It additionally validates the selection to 
	 * prevent inserting controllers of a mismatching version under a Site Director.
	 * 
	 * @return boolean
	 */
	public boolean validateItem()
	{	
		// This local shadows the field. The field changes only through updateValidation, which
		// stores the value returned here.
		boolean isValid = dest.validateTreeSelection();
		// An empty string clears any earlier message; the version checks below may still overwrite
		// it.
		if ( isValid ) 
			info.setErrorText("");
		else
		{
			if (dest.getSelectionItem() == null)
				info.setErrorText(LangStringResources.getString("Wizard.EmptyDest"));
			else
				info.setErrorText(LangStringResources.getString("Wizard.InvalidDest"));
		}
		
		// Further validates a selection against the version of the Site Director
		if ( isValid && validateSiteVersion && dest.getSelectionItem().getClassId().intValue() == 286 )
		{
			// Runs only when the tree accepted the selection, validateSiteVersion is on and the
			// selected item has class id 286. Without a site director ancestor, nothing further is
			// checked.
			NavNode siteDirectorNode = NodeUtil.getSiteDirNode(dest.getSelectedItem());
			if ( siteDirectorNode != null )
			{
				// Versions are compared as decimal numbers, so "10.1" ranks above "9.0", while
				// "8.10" parses to 8.1 and ranks below "8.9". A version string that is not a
				// number throws NumberFormatException out of validateItem.
				float siteDirVersion  = Float.parseFloat(DeviceProductVersionUtil.getCurrentProductVersion(siteDirectorNode.getClassId(), siteDirectorNode.getClassVersion()));
				float insertNodeVersion = Float.parseFloat(DeviceProductVersionUtil.getCurrentProductVersion(dest.getChildClassId(), dest.getChildClassVersion()));
				
				// An older child is accepted unless it would be promoted. Equal versions pass both
				// checks.
				if ( insertNodeVersion > siteDirVersion )
				{
					// cannot insert device of version greater than parent Site Director
					isValid = false;
					info.setErrorText(LangStringResources.getString("Wizard.InvalidInsertVersion"));
				} 
				else if ( insertNodeVersion != siteDirVersion && 
						NodeUtil.shouldBecomeSiteDir(siteDirectorNode.getClassId(), dest.getChildClassId() )
					)
				{
					// the inserted device would be promoted to Site Director, which
					// requires the versions to match
					isValid = false;
					info.setErrorText(LangStringResources.getString("Wizard.PromotionVersionMismatch"));
				}
				
			}
		}
		
		return isValid;
	}

	/**
	 * Method populateTree. Populates the tree.  If the tree is
	 * already populated, this method does no work.
	 */
	public void populateTree()
	{
		// The listener is detached while the tree loads, so selection changes caused by loading do
		// not run destinationChanged and its command. It is attached again even when the tree
		// turns out empty.
		dest.removeDestinationListener(this);
		
		// only populate if we are not already doing so (we already have children)
		if (dest.getComponentCount() <= 1)
		{
			// Loads only when the panel holds at most one child component; otherwise the tree
			// counts as already populated.
			dest.populateTree();
		}

		// create a dialog box indicating that there are no valid destinations.
		if (isEmpty())
			WizardUtil.displayErrorBox(this, LangStringResources.getString("Wizard.NoValidDestinations"));

		dest.addDestinationListener(this);
	}
	
	public void populateTreeWithChildTypeFilter(Integer classId, String classVersion)
	{
		//always populate tree if null contents or child type has changed
		WizardTree test = dest.getTheTree();
		// Repopulates when there is no model, the class id differs, exactly one of the two
		// versions is null, or both versions are set and differ. The panel starts with version "",
		// so a first call with a null version still repopulates. classId must not be null.
		if (test.getModel() == null || 
			dest.getChildClassId().intValue() != classId.intValue() || //we aren't bothering with == here because of possibly autoboxed Integers
			(classVersion == null && dest.getChildClassVersion() != null) ||
			(classVersion != null && dest.getChildClassVersion() == null) ||
			(classVersion != null && dest.getChildClassVersion() != null && !dest.getChildClassVersion().equals(classVersion))) 
		{
			dest.setChildClass(classId, classVersion);
			dest.populateTreeWithChildTypeFilter();
		}
		
		// Unlike populateTree, an empty result here replaces the whole page through showError
		// instead of raising a dialog.
		if (isEmpty())
			showError(LangStringResources.getString("Wizard.NoValidDestinations"));
	}
	
	public void setSelection(DefaultNavNodeModel dnnm)
	{
		dest.setSelection(dnnm);
	}

	/**
	 * Method getParentNonFolder.
	 * @return DefaultNavNodeModel
	 */
	public DefaultNavNodeModel getParentNonFolder()
	{
		DefaultNavNodeModel selectedParent = dest.getSelectionItem();
		if (selectedParent == null)
			return null;
		DefaultNavNodeModel parentItem = dest.getParentOfItem(selectedParent);
		if (parentItem == null)
			return null;

		// Starts from the parent, never the selection itself, and skips folder ancestors. Returns
		// null when the selection has no parent or every ancestor is a folder.
		while (parentItem != null && "folder".equals(parentItem.getType()))
		{
			parentItem = dest.getParentOfItem(parentItem);
		}
		return parentItem;
	}
	
	/**
	 * Method getNonFolderParentOfItem.
	 * @param child 
	 * @return DefaultNavNodeModel
	 */
	public DefaultNavNodeModel getNonFolderParentOfItem( DefaultNavNodeModel child )
	{
		if (child == null)
			return null;
		DefaultNavNodeModel parentItem = dest.getParentOfItem(child);
		if (parentItem == null)
			return null;

		// Same walk as getParentNonFolder, but it starts from the given child instead of the
		// selection.
		while (parentItem != null && "folder".equals(parentItem.getType()))
		{
			parentItem = dest.getParentOfItem(parentItem);
		}
		return parentItem;
	}
	
	/**Walks up tree from the selection to find the item with the given type. Method getParentWithType.
	 * @param type
	 * @return DefaultNavNodeModel
	 */
	public DefaultNavNodeModel getParentWithType(String type)
	{
		DefaultNavNodeModel selectedParent = dest.getSelectionItem();
		if (selectedParent == null)
			return null;
		
		// The selection itself is checked first, and items with a null type are passed over.
		// Returns null if no ancestor matches.
		while (selectedParent != null && (selectedParent.getType() == null || !selectedParent.getType().equals(type)))
			selectedParent = dest.getParentOfItem(selectedParent);
		
		return selectedParent;
	}
	
	/**Walks up tree to find parent with class id. Method getParentWithClassId.
	 * @param classId
	 * @return DefaultNavNodeModel
	 */
	public DefaultNavNodeModel getParentWithClassId(int classId)
	{
		DefaultNavNodeModel selectedParent = dest.getSelectionItem();
		if (selectedParent == null)
			return null;
		// The selection itself can be the match.
		while (selectedParent != null && selectedParent.getClassId().intValue() != classId)
			selectedParent = dest.getParentOfItem(selectedParent);
		
		return selectedParent;
	}

	/**
	 * Method getTreeSelection.
	 * @return DefaultNavNodeModel returns the model of the currently selected 
	 * object.
	 */
	public DefaultNavNodeModel getTreeSelection()
	{
		return dest.getSelectionItem();
	}
	
	/**
	 * Walks up from the given treeNode through its parents until it finds one
	 * whose reference is the root of the treeNode's reference. If found, we
	 * return its ClassID, otherwise return null.
	 * 
	 * @param treeNode
	 * @return Integer
	 */
	public Integer getDestinationDeviceClassId(DefaultNavNodeModel treeNode)
	{
		Integer retVal = null;
		
		if (treeNode == null)
			return retVal;
		
		DefaultMutableTreeNode parentNode = null;
		DefaultNavNodeModel nnm = null;
		
		if (dest == null || dest.getTheTree() == null)
			return retVal;
		
		String nodeRef = treeNode.getReference();
		// A reference without "/" is its own root, so the node's own class id is returned.
		int index = nodeRef.indexOf("/");
	
		// if the slash is not in the reference, then this is a Module and it should have the classId we desire.		
		if ( index == -1 )
			return treeNode.getClassId();
		
		if ("".equals(nodeRef) == false)
		{		
			// starting with the current treeNode, walk up the tree until we
            // find a reference
			// to the root of the passed in node reference.
			String rootRef = nodeRef.substring(0, nodeRef.indexOf("/"));

			// For "A/B/C" the root reference is "A". The search starts at the parent, so the node
			// itself is never the match; null is returned if no ancestor has that reference.
			parentNode = dest.getParentOfItem(treeNode);

			while (parentNode != null)
			{
				nnm = (DefaultNavNodeModel) parentNode.getUserObject();

				if (nnm != null && nnm.getReference().equals(rootRef))
				{
					retVal = nnm.getClassId();

					break;
				}
				parentNode = dest.getParentOfItem(nnm);
			}
		}
		return retVal;
	}
	
	/**
	 * Method getDestinationTreePanel.
	 * @return DestinationTreePanel
	 */
	public DestinationTreePanel getDestinationTreePanel()
	{
		return dest;
	}

	/**
	 * Method isEmpty.
	 * @return boolean
	 */
	public boolean isEmpty()
	{
		// Test to see if the destination tree is empty.
		if (dest == null)
			return true;
		// Empty means no visible rows. After cleanUp, dest is null and the page also counts as
		// empty.
		if (dest.getTheTree().getRowCount() > 0)
			return false;
		return true;
	}

	public void addDestinationListener(DestinationListener dl)
	{
		dest.addDestinationListener(dl);
	}

	public void removeDestinationListener(DestinationListener dl)
	{
		dest.removeDestinationListener(dl);
	}
	

	public void destinationChanged(TreeSelectionEvent tse)
	{
		// if we are not in the configuration service mode, we shouldnt be using/showing the 
		// QuickFolder creation feature - just exit here.
		if (!MetasysProperties.serviceModeIsConfig())
			return;
		
	  	// Without a selection, the name panel keeps whatever visibility the previous selection
	  	// gave it.
	  	DefaultNavNodeModel dnnm = dest.getSelectionItem();
	  	// if we did not actually have a selection, just exit out
	  	if (dnnm == null)
	  		return;
	  	// okay, lets make the valid child types command and populate, without using the dictionary.
	  	GetValidChildTypesDirectable gvct = MetasysComponentFactory.instance().createGetValidChildTypesDirectable();
	  	gvct.setReference(dnnm.getReference());
	  	// The valid child types command runs on every selection change while in configuration
	  	// mode.
	  	gvct.setUseDictionary(new Boolean(false));
	  	gvct.execute();
	  	if (gvct.getErrorObject() == null)
	  	{
	  		// if we were able to get the valid children, get the collection, and check for a folder.
	  		Collection<ValidChildType> c = gvct.getReturnedTypes();
	  		// A null collection also leaves the panel's visibility unchanged, unlike an error
	  		// response, which hides it.
	  		if (c == null)
	  			return;
	  		for (ValidChildType childType : c)
	  		{
	  			int classId = childType.getClassId().intValue(); 
	  			if (classId == 176)
	  			{
	  				// The panel is shown only for a 176 child type when the selection is also a
	  				// valid parent; otherwise the search continues.
	  				if (dnnm.getValidParent())
	  				{
			  			// if we found a folder child type for the valid parent, a new folder
	  					// can be created here, so lets display the name panel.
	  					folderNamePanel.setVisible(true);
	  					folderNamePage.populateTree(dnnm);
	  					// now we want to resize the splitPane appropriately.
	  					splitPane.resetToPreferredSizes();
	  					// Returning here skips the hide at the end of the method.
	  					return;
	  				}
	  			}
	  		}
	  	}
	  	// if we could not find a folder in the valid child types, or could not create the list of valid children
	  	// then make sure that we dont display the component
	  	folderNamePanel.setVisible(false);
	}
	
	/**
	 * Enables and disables the QuickFolder creation button.
	 */
	public void errorStatusChanged()
	{
		if (folderNamePanel != null)
		{
			// The button is enabled exactly when the name panel reports no error.
			if (folderNamePanel.hasError())
			{
				newFolderButton.setEnabled(false);
			}
			else
			{
				newFolderButton.setEnabled(true);
			}
		}
	}
	
	public void cleanUp()
	{
		if (folderNamePanel != null)
			folderNamePanel.removeErrorStatusChangedListener(this);
		
		WizardTree wt = dest != null ? dest.getTheTree() : null;
		if(wt != null)
		{
			// The tree is cleaned before its panel, and the fields are then nulled. Afterwards
			// only isEmpty, getDestinationDeviceClassId and cleanUp avoid dereferencing dest.
			wt.removeComponentChangedListeners();
			wt.cleanUp();
			wt = null;
		}
		
		if (dest != null )
		{
			dest.cleanUp();	
			dest = null;
		}

		if ( info != null )
		{
			info.cleanUp();
			info = null;
		}
		
		if (header != null)
		{
			header.cleanUp();
			header = null;
		}

		removeAll();
		
	}
}
