package com.rennovio.metasys.ui.wizard;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Title: SourcePage
 * <P>
 * Description: This is the source panel for the wizard.<P>
 */
public class SourcePage extends JPanel
	implements ChildListener, IDisposable
{
	private static final Logger LOGGER = Logger.getLogger( SourcePage.class );
	private BorderLayout layout = new BorderLayout();
	private SourceTreePanel source = null;
	private TextPanel info = null;
	private HeaderPanel header = null;
	private boolean isValid = false;
	private ChildListener owner;

	/**
	 * Constructor
	 */
	public SourcePage(int siteLocation, ChildListener owner)
	{
		this.owner = owner;
		setLayout( layout );

		// Add header
		header = new HeaderPanel();
		header.setHeaderText(LangStringResources.getString("Wizard.HeaderSource"));
		add(header, BorderLayout.NORTH);

		// Add source panel
		source = new SourceTreePanel(this);
		add(source, BorderLayout.CENTER);

		// Add text panel
		info = new TextPanel(this);
		info.setDescription(LangStringResources.getString("Wizard.SourceWarning"));
		add(info, BorderLayout.EAST);
	}

	/**
	 * Update the validation of the child
	 */
	public void updateValidation()
	{
		// Report
		if ( LOGGER.isInfoEnabled() )
		{
			StringBuffer sb = new StringBuffer(
				LangStringResources.getString( "Wizard.updateValidation" ) );
			LOGGER.info( sb.toString() );
		}

		// As on the other wizard pages, the owner is notified only when validity changes.
		boolean temp = isValid;
		isValid = validateItem();
		if ( isValid != temp )
		 	owner.updateValidation();
	}


	/**
	 * @return true if the page can be used for validation
	 */
	public boolean validateItem()
	{
		boolean retVal = true;
		DefaultNavNodeModel sel
			= source.getTreeSelection();
		// Make sure some sort of selection exists
		if ( sel == null || sel.getReference() == null ||
	 	 	sel.getReference().length() == 0 )
		{
			retVal = false;
			info.setErrorText(
				LangStringResources.getString( "Wizard.EmptySource" ) );
		}
		// Make sure it is a supported type
		else if ( source.isInvalidNavNodeType( sel.getType() ) )
		{
			retVal = false;
			info.setErrorText(
				LangStringResources.getString( "Wizard.InvalidSelectionType" ) );
		}
		else
			info.setErrorText("");

		return retVal;
	}

	/**
	 * Populate the tree
	 */
	public void populateTree()
	{
		// The tree is loaded only once; the second check tells the user when loading produced no
		// nodes to choose from.
		if ( isEmpty() )
			source.populateTree();
		// Check for at least one valid selection
		if ( isEmpty() )
			WizardUtil.displayErrorBox( this,
				LangStringResources.getString("Wizard.NoValidDestinations") );
	}

	/**
	 * Set the selection on the tree
	 *
	 * @param sel the node to select
	 */
	public void setSelection( DefaultNavNodeModel sel )
	{
		source.setSelection( sel );
	}

	/**
	 * Access the tree selection
	 *
	 * @return the tree selection
	 */
	public DefaultNavNodeModel getTreeSelection()
	{
		return source.getTreeSelection();
	}

	/**
	 * Indicates whether or not the tree structure is empty
	 *
	 * @return true if the tree is empty
	 */
	public boolean isEmpty()
	{
		// Reports true both when the tree has no nodes and when source is null, which is the case
		// after cleanUp.
		return !(source != null &&
			!source.isEmpty() );
	}

	/**
	 * Add to the list of invalid NavNode strings
	 *
	 * @param nodeType the string to be added
	 */
	public void addInvalidNavNodeType( String nodeType )
	{
		source.addInvalidNavNodeType( nodeType );
	}
	/**
	 * Clean up resources
	 */
	public void cleanUp()
	{
		// Releases the child panels and drops the references; after this, isEmpty returns true.
		if ( source != null )
		{
			source.cleanUp();
			source = null;
		}
		if ( header != null )
		{
			header.cleanUp();
			header = null;
		}
		super.removeAll();
	}
} // ~Class
