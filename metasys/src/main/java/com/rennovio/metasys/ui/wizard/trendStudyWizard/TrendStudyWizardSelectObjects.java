package com.rennovio.metasys.ui.wizard.trendStudyWizard;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.ui.wizard.ChildListener;
import com.rennovio.metasys.ui.wizard.ClassIDFilteredTreePanel;
import com.rennovio.metasys.ui.wizard.DestPage;
import com.rennovio.metasys.ui.wizard.HeaderPanel;
import com.rennovio.metasys.ui.wizard.TextPanel;
import com.rennovio.metasys.util.NodeUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
  Select the object panel with a class Id filter.
 */
public class TrendStudyWizardSelectObjects extends JPanel implements ChildListener, IDisposable
{
	private static final org.apache.log4j.Logger cat = Logger.getLogger(DestPage.class);
	private  BorderLayout borderLayout1 = new BorderLayout();
	private ClassIDFilteredTreePanel dest = null;
	private TextPanel info = null;
	private boolean isValid = false;
	private ChildListener owner;
	private HeaderPanel header = null;
	private int currentObjectType = -1;

	public TrendStudyWizardSelectObjects(int item, ChildListener listener)
	{
		owner = listener;
		setLayout(borderLayout1);

		// Set up the header.
		header = new HeaderPanel();
		header.setBackground(UIManager.getColor("JCI.background"));
		header.setForeground(UIManager.getColor("JCI.foreground"));
		header.setHeaderText(LangStringResources.getString("TrendStudyWizard.SelectObjects"));
		add(header, BorderLayout.NORTH);

		// Set up the object picker panel
		dest = new ClassIDFilteredTreePanel(this);
		add(dest, BorderLayout.CENTER);

		// Set up the information panel
		info = new TextPanel(this);
        info.setDescription(LangStringResources.getString("TrendStudyWizard.SelectObjectsDesc"));
		add(info, BorderLayout.EAST);
	}

	/**
	  Revalidate and notify the owner when the validity changes.
	 */
	public void updateValidation()
	{
		if (cat.isInfoEnabled())
		{
			cat.info(new StringBuffer(LangStringResources.getString("Wizard.updateValidation")).toString());
		}

		// Remember the previous result so the owner is notified only when validity flips, not on
		// every revalidation.
		boolean last = isValid;
		isValid = validateItem();

		if (isValid != last)
		{
			owner.updateValidation();
		}
	}

	/**
	  Validate that if selection exist - the field has input
	 */
	public boolean validateItem()
	{
		// The error text follows the result: cleared when valid, "empty" when nothing is selected,
		// otherwise "invalid".
		boolean rv = dest.validateTreeSelection();
		if(rv)
		{
			info.setErrorText("");
		}
		else if(dest.getSelectionItem() == null)
		{
			info.setErrorText(LangStringResources.getString("TrendStudyWizard.EmptyObjects"));
		}
		else
		{
			info.setErrorText(LangStringResources.getString("TrendStudyWizard.InvalidObjects"));
		}
		return rv;

	}

	public void populateTree()
	{
		if(dest.getComponentCount() <= 1)
		{
			dest.populateTree();
		}
	}

	/**
	  Reset the tree with correct class Id filter.  Do it only if not populated yet.
	 */
	public void populateClassIdTree(Integer theClassId, String theClassName, Integer parentClassId)
	{
       	// At most one child component is taken to mean the tree is not yet populated, so repeated
       	// calls keep the current tree and filter.
       	if(dest.getComponentCount() <= 1)
		{
			dest.setRecursiveDepth("1");
			// A null parent class falls through to the -1 request filter; the request is narrowed
			// to theClassId only under a parent accepted by NodeUtil.isADS.
			if (parentClassId != null && NodeUtil.isADS(parentClassId.intValue()))
			{
				dest.setRequestClassIdFilter(theClassId);
			}
			else
			{
				dest.setRequestClassIdFilter(new Integer(-1));
			}
			// The tree is populated with child class -1, and the real child class filter is set
			// only after populateTree returns.
			dest.setChildClass(new Integer(-1), theClassName);
			dest.populateTree();
			// theClassId must be non-null here, or intValue throws.
			if (theClassId.intValue() == 155)
			{
				// class 155 also accepts these related classes
		 		ArrayList analogClassIdFilterList = new ArrayList();
				analogClassIdFilterList.add(Integer.valueOf(155));
				analogClassIdFilterList.add(Integer.valueOf(520));
				analogClassIdFilterList.add(Integer.valueOf(760));
				analogClassIdFilterList.add(Integer.valueOf(758));
				analogClassIdFilterList.add(Integer.valueOf(864));
				dest.setChildClass(analogClassIdFilterList, theClassName);
		  	}
		  	else
		  	{
		  		dest.setChildClass(theClassId, theClassName);
		  	}
		}
	}

	/**
	  Set the dest tree selection
	 */
	public void setSelection(DefaultNavNodeModel item)
	{
		dest.setSelection(item);
	}

	/**
	  Set the tree selections
	 */
	public void setSelections(ArrayList items)
	{
		dest.setSelections(items);
	}

	/**
	  Get the selection from the dest tree.
	 */
	public DefaultNavNodeModel getTreeSelection()
	{
		return dest.getSelectionItem();
	}

	/**
	  Get the multiple selections from the dest tree.
	 */
	public ArrayList getTreeSelections()
	{
		// The list is expected to be an ArrayList. Its items are changed in place: each found
		// parent is set on its node, and nodes without one keep their old parent. A null list is
		// returned unchanged.
		ArrayList items = (ArrayList) dest.getAllSelectionItems();
		if (items != null)
		{
			for (int i = 0; i < items.size(); i++)
			{
				DefaultNavNodeModel parent = dest.getParentOfItem((DefaultNavNodeModel)items.get(i));
				if (parent != null)
				{
					((DefaultNavNodeModel)items.get(i)).setParent(parent);
				}
			}
		}
		return items;
	}

	/**
	  Check to see if the tree is empty.
	 */
	public boolean isEmpty()
	{
		// After cleanUp dest is null, and the tree counts as empty.
		if(dest == null)
    		return true;
		if (dest.getTheTree().getRowCount() > 0)
		{
	   		return false;
		}

    	return true;
	}

	/**
	  Clean up the panel
	 */
	public void cleanUp()
	{
		// Each part is released once and nulled, so a second call does nothing but removeAll. Only
		// isEmpty stays usable afterwards.
		if(dest != null)
		{
			dest.cleanUp();
			dest = null;
		}

		if(info != null)
		{
			info.cleanUp();
			info = null;
		}

		if(header != null)
		{
			header.cleanUp();
			header = null;
		}
		owner = null;
	
		removeAll();
	}
}
