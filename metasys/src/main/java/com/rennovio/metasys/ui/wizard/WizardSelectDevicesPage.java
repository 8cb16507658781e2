package com.rennovio.metasys.ui.wizard;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

import org.apache.log4j.Logger;

/**
 * A panel that is used to select devices.  This is used by the load wizard.
 *
 */
public class WizardSelectDevicesPage extends AbstractSelectDevicesPage
{
	private static final Logger logger = Logger.getLogger(WizardSelectDevicesPage.class);
	protected ClassIDFilteredTreePanel dest = null;
	/**
	 * Static, so the flag is shared by every page instance and read by the static getter. A change
	 * reaches an existing tree only when populateTree applies it again.
	 */
	private static boolean isLocalApplOnly = false;
	private HeaderPanel headerPanel = null;
	
	private static final Dimension TEXTDIMERROR = new Dimension(135,75);
	private static final Dimension TEXTDIMNORTH = new Dimension(135,150);
	private static final Dimension TEXTDIMSOUTH = new Dimension(135,125);
	
	private String errorTextEmptyDest;
	
	/**
	 * Recursive depth for the device level.
	 */
	public static final String DEVICE_LEVEL = "2";
	
	/**
	 * Recursive depth for the integration level.
	 */
	public static final String INTEGRATION_LEVEL = "3";

	/**
	 * Recursive depth for the field controller level.
	 */
	public static final String FIELD_CONTROLLER_LEVEL = "4";
	
	private String _recursiveDepth;
	
	private BorderLayout borderLayout1 = new BorderLayout();
	private JScrollPane scrollPane = null;
	private JPanel jPanelEast = new JPanel();
	
    
	protected JCITextArea jTextAreaInstruction = new JCITextArea();
	protected JCITextArea jTextAreaClickInstruction = new JCITextArea();
	protected JCITextArea jTextAreaError = new JCITextArea();  
	
	private Border border1;


	/**
	 * Creates the page using the device level recursive depth.
	 * 
	 * @param classID - integer.
	 */
	public WizardSelectDevicesPage(int classID,ChildListener source)
	{
		super(source);
		_recursiveDepth = DEVICE_LEVEL; 
		try
		{
			// Exceptions are only logged, so the page may be left partly built.
			jbInit();
		}
		catch (Exception e)
		{
			logger.error(e);
		}
			
	}
	
	public WizardSelectDevicesPage(int classID,ChildListener source, String recurseDepth)
	{
		super(source);
		_recursiveDepth = recurseDepth; 
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			logger.error(e);
		}			
	}
	
	private void jbInit() throws Exception
	{
		
		border1 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
			       BorderFactory.createEmptyBorder(4,4,4,4));
		this.setLayout(borderLayout1);

		headerPanel = new HeaderPanel();
		// flowLayout1 is declared at the bottom of the class, but field initializers run before
		// the constructor body, so it is already set here.
		jPanelEast.setLayout(flowLayout1);
		jPanelEast.setPreferredSize(new Dimension(150, 325));
		jPanelEast.setAutoscrolls(true);
		this.add(headerPanel, BorderLayout.NORTH);


		
		jTextAreaInstruction.setPreferredSize(TEXTDIMNORTH);
		// Hidden until validateItem fails.
		jTextAreaError.setVisible(false);
        jTextAreaClickInstruction.setPreferredSize(TEXTDIMSOUTH);

		jTextAreaError.setBackground(this.getBackground());
		jTextAreaError.setForeground(Color.red);
		jTextAreaError.setPreferredSize(TEXTDIMERROR);
		jTextAreaError.setBorder(border1);
		jTextAreaError.revalidate();


		scrollPane = new JScrollPane(jPanelEast);
		this.add(scrollPane,BorderLayout.EAST);
		dest = new ClassIDFilteredTreePanel(this);
		dest.setRecursiveDepth(_recursiveDepth);
		dest.setShowExtensions(false);
		dest.setUseNodeFilter(false);
		dest.setTreeForLocalApplDownload(isLocalApplOnly);
		jPanelEast.add(jTextAreaError, null);	
		jPanelEast.add(jTextAreaInstruction, null);
		jPanelEast.add(jTextAreaClickInstruction,null);
		this.jTextAreaClickInstruction.setText(LangStringResources.getString("loadWizard.LoadSelDevClickInstruct"));
		
		this.add(dest, BorderLayout.CENTER);
		this.add(scrollPane,BorderLayout.EAST);
		
		
	}
	
	
	/**
	 * Sets the Wizard sel device page text
	 * 
	 * @param instructionText
	 * @param headerPanelText
	 * @param errortextEmptyDest
	 */
	public void setWizardSelDevText(String instructionText,String headerPanelText,String errortextEmptyDest)
	{
	    jTextAreaInstruction.setText(instructionText);
		headerPanel.setHeaderText(headerPanelText);
		this.errorTextEmptyDest = errortextEmptyDest;
	}

	/**
	 * set the classID's in the destination panel.
	 */
	public void setSelectionClass(Integer selClass)
	{
		dest.setChildClass(selClass, null);
	}
	
	/**
	 * set the classID's in the destination panel.
	 */
	public void setSelectionClasses(ArrayList<Integer> selectionClasses)
	{
		dest.setChildClasses(selectionClasses);
	}
	  
	  /**
	   * Over ride abstract method that will validate that tree ds not empty
	   * @return true if tree has a selection
	   */
	public boolean validateItem(){
		boolean valid;
		if (dest.getTheTree().getSelectionCount() > 0){
			valid = dest.validateTreeSelection();
			// The count is checked again after validation, so a validation that leaves nothing
			// selected still fails.
			if (dest.getTheTree().getSelectionCount() == 0){
				valid = false; //if no items selected
			}
		}else{
			valid = false; //if no items selected
		}
		
	    if (valid){
	      jTextAreaError.setText("");
	      jTextAreaError.setVisible(false);
	    }else{
	      jTextAreaError.setText(errorTextEmptyDest);
	      jTextAreaError.setVisible(true);
	    }
	    return valid;
	}
	

	/**
	 * Populate the destination panel tree.
	 * 
	 * @param siteList - ArrayList, with sites.
	 */
	public void populateTree(ArrayList<NavNode> siteList,int applicationID)
	{
//		If the tree has nothing in it set it up so we don't have to call populate again.
		if (dest.getTheTree().getRowCount() == 0){
			dest.getTheTree().setExpandSites(true);
			dest.populateTree(applicationID);
		}
		dest.setTreeForLocalApplDownload(isLocalApplOnly);
		dest.setSelections(siteList); // set the site list that is passed in independent of the objectType.
	}
	
	public void setSelection(DefaultNavNodeModel defaultNavNodeModel) {
		dest.setSelection(defaultNavNodeModel);
	}
	
	public boolean isEmpty()
	{
		boolean value = true;

		// Reflects whether the tree has rows, not whether anything is selected.
		if (dest.getTheTree().getRowCount() > 0)
		{
			value = false;
		}

		return value;
	}
	
	public Vector<NavNode> getSelectedItems()
	{
	    Collection<? extends NavNode> c = dest.getAllSelectionItems();
	    
	    Vector<NavNode> result = new Vector<NavNode>();
	    // A null selection gives an empty vector.
	    if ( c != null ) {
	        result.addAll(c);
	    }
	    return result; 
	}
	
	public void setTreeForLocalApplDownload(boolean localApplOnly){
		isLocalApplOnly = localApplOnly;
	}
	
	public static boolean isLocalApplOnly(){
		return isLocalApplOnly;
	}

	public void cleanUp()
	{
		if (dest != null)
		{
			dest.cleanUp();
			// After cleanUp, methods that use dest or headerPanel must not be called.
			dest = null;
		}
		if (headerPanel != null)
		{
			headerPanel.cleanUp();
			headerPanel = null;
		}
		if (scrollPane != null)
		{
			scrollPane.removeAll();
			scrollPane = null;
		}
		if (jPanelEast != null)
		{
			jPanelEast.removeAll();
			jPanelEast = null;
		}
		this.removeAll();
	}
	

	  private FlowLayout flowLayout1 = new FlowLayout();

}
