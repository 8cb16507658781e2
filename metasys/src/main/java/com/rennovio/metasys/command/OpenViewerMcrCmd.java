/*
 * Opens an item viewer for a selected navigation node, taking one of two paths based on where the
 * request comes from. When the source is an ObjectInstanceWrapper, the node and a target
 * DisplayFrame come from the command, and a tabbed item viewer is added to a display panel picked
 * by displayPanelNumber. When the target is a SelectionManager, the node is worked out from the
 * type of the last selected component. It is then fired again as a new OpenViewerEvent, and the
 * navigation frame's window is activated; no panel is filled on this path, because target stays
 * null. A wait cursor covers the whole call, and any exception is logged rather than thrown.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.AbstractMacroCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.ActivateWindowThread;
import com.rennovio.framework.ui.component.ActivateableDetachablePanel;
import com.rennovio.framework.ui.component.DisplayFrame;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.NavFrame;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.ObjectInstanceWrapper;
import com.rennovio.framework.ui.component.Selectable;
import com.rennovio.framework.ui.component.SelectionManager;
import com.rennovio.framework.ui.component.TabbedItemViewer;
import com.rennovio.framework.ui.component.event.OpenViewerEvent;
import com.rennovio.framework.ui.component.event.UpdateStatusBarIconEvent;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.component.tree.NavView;
import com.rennovio.framework.ui.util.FrameworkUIUtilities;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.audit.EventViewer;
import com.rennovio.metasys.ui.component.extensionviewer.SummaryView;
import com.rennovio.metasys.ui.component.globalsearch.GlobalSearchResultsView;
import com.rennovio.metasys.ui.component.globalsearch.GlobalSearchView;
import com.rennovio.metasys.ui.component.group.GroupView;
import com.rennovio.metasys.ui.component.report.ReportView;
import com.rennovio.metasys.ui.component.tailoredsummary.TSView;
import com.rennovio.metasys.ui.component.trend.TrendStudyView;
import com.rennovio.metasys.ui.component.trendviewer.TrendViewer;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.awt.Cursor;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class OpenViewerMcrCmd extends AbstractMacroCommand {
    private static final long serialVersionUID = 8121359111350295433L;
    private static final Logger logger = Logger.getLogger(OpenViewerMcrCmd.class);
    /**
     * Picks the display panel: null means the layout's default panel, -1 means the active panel,
     * and any other value n is a one-based index passed on as n-1. It is set only on the wrapper
     * path, and only when the trigger event is an OpenViewerEvent.
     */
    private Integer displayPanelNumber=null;
    
    OpenViewerMcrCmd() {
    }
    
    public void execute() throws CommandExecutionException {
        try {
            // The wait cursor is reset in the finally block, so every early return below also
            // restores the default cursor.
            JOptionPane.getRootFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            NavNode selectedNode = null;
            
            //if I know the source is My wrapper then lets handle the request from here
            DisplayFrame target=null;
            if (getSource() instanceof ObjectInstanceWrapper) {
                ObjectInstanceWrapper oiw = (ObjectInstanceWrapper) getSource();
                selectedNode = oiw.getNavNode();
                // A target that is not a DisplayFrame throws ClassCastException here; the outer
                // catch logs it, and nothing opens.
                target= (DisplayFrame) getTarget();
                if (this.getTriggerEvent() instanceof OpenViewerEvent) {
                	OpenViewerEvent ove = (OpenViewerEvent) this.getTriggerEvent();
                	this.displayPanelNumber= ove.getDisplayPanelNum();
                }
            } else if (getTarget() instanceof SelectionManager) { //it is coming from the component
	            // On this path target is never assigned, so the panel block further down is
	            // skipped and the work ends with the event fired below.
	            SelectionManager sm = (SelectionManager)getTarget();
	            Selectable selectedComponent = sm.getLastSelectedComponent();
	            if (selectedComponent instanceof SummaryView) {
	                selectedNode = ((SummaryView)selectedComponent).getSelectedNode();
	            } else if (selectedComponent instanceof TSView) {
	                // getValidNavNode has already shown a message when it returns null, so the
	                // method returns at once instead of showing the no-selection box as well.
	                NavNode[] selectedNodes=((TSView)selectedComponent).getSelectedNodes();
	                selectedNode=this.getValidNavNode(selectedNodes);
	                if (selectedNode==null) {
	                    return;
	                } else if(WizardUtil.isExtension(selectedNode.getClassId())) {
	                	// Extension nodes are swapped for a non-extension node built from the same
	                	// reference, name and class id. The same rewrite is done for both global
	                	// search sources.
	                	selectedNode=WizardUtil.buildNonExtensionNode(selectedNode.getReference(), selectedNode.getName(), selectedNode.getClassId());
	                }
	            } else if (selectedComponent instanceof TrendViewer) {
	            	 TrendViewer tv = (TrendViewer)selectedComponent;	
	            	 String selectRef= (String)tv.getSelectedData("SELECTED_OBJ_REF");
	            	 String displayName= (String)tv.getSelectedData("SELECTED_NAME");
	            	 Integer classId = null;
	            	 
	 	             classId= (Integer)tv.getSelectedData("SELECTED_CLASSID");
	            	 
	            	 // A node is built only when both the reference and the class id are present.
	            	 // Otherwise selectedNode stays null, and the no-selection message further
	            	 // down is shown.
	            	 if (selectRef!=null && classId!=null) {
	            		 selectedNode=WizardUtil.buildNonExtensionNode(selectRef, displayName, classId);
	            	 }
	            } else if (selectedComponent instanceof GlobalSearchResultsView) {
	            	NavNode[] selectedNodes=((GlobalSearchResultsView)selectedComponent).getSelectedNodes();
	                selectedNode=this.getValidNavNode(selectedNodes);
	                if (selectedNode==null) {
	                    return;
	                } else if(WizardUtil.isExtension(selectedNode.getClassId())) {
	                	selectedNode=WizardUtil.buildNonExtensionNode(selectedNode.getReference(), selectedNode.getName(), selectedNode.getClassId());
	                }
	            } else if (selectedComponent instanceof GroupView) {
	                selectedNode = ((GroupView)selectedComponent).getSelectedNode();
	            } else if (selectedComponent instanceof NavFrame) {
	                // The NavFrame's selected view is assumed to be a NavTreeView; any other view
	                // type throws, and the outer catch logs it.
	                NavTreeView navView = (NavTreeView)((NavFrame)selectedComponent).getSelectedView();
	                selectedNode = navView.getSelectedNode();
	            } else if (selectedComponent instanceof NavTreeView) {
	                NavNode[] selectedNodes=((NavTreeView)selectedComponent).getSelectedNodes();
	                selectedNode=this.getValidNavNode(selectedNodes);
	                if (selectedNode==null) {
	                    return;
	                }
	            } else if (selectedComponent instanceof ReportView) {
	            	NavNode[] selectedNodes = ((ReportView)selectedComponent).getSelectedNodes();
	                selectedNode = this.getValidNavNode(selectedNodes);
	                if (selectedNode==null) {
	                    return;
	                }
	            } else if (selectedComponent instanceof ActivateableDetachablePanel) {
	                NavFrame navFrame = (NavFrame)((ActivateableDetachablePanel)selectedComponent).getCurrentViewer();
	                selectedNode = ((NavView)navFrame.getSelectedView()).getSelectedNode();
	            } else if (selectedComponent instanceof DisplayPanel && ((DisplayPanel)selectedComponent).getCurrentViewer() instanceof EventViewer) {
	            	NavNode[] selectedNodes=((EventViewer)((DisplayPanel)selectedComponent).getCurrentViewer()).getSelectedNodes();
	                selectedNode=this.getValidNavNode(selectedNodes);
	                if (selectedNode==null) {
	                    return;
	                }
	            } else if (selectedComponent instanceof DisplayPanel && ((DisplayPanel)selectedComponent).getCurrentViewer() instanceof GlobalSearchView) {
	            	NavNode[] selectedNodes=((GlobalSearchResultsView)((GlobalSearchView)((DisplayPanel)selectedComponent).getCurrentViewer()).getSelectedView()).getSelectedNodes();
	                selectedNode=this.getValidNavNode(selectedNodes);
	                if (selectedNode==null) {
	                    return;
	                } else if(WizardUtil.isExtension(selectedNode.getClassId())) {
	                	selectedNode=WizardUtil.buildNonExtensionNode(selectedNode.getReference(), selectedNode.getName(), selectedNode.getClassId());
	                }
	            } else if (selectedComponent instanceof DisplayPanel && ((DisplayPanel)selectedComponent).getCurrentViewer() instanceof ReportView) {
	            	NavNode[] selectedNodes=((ReportView)((DisplayPanel)selectedComponent).getCurrentViewer()).getSelectedNodes();
	                selectedNode=this.getValidNavNode(selectedNodes);
	                if (selectedNode==null) {
	                    return;
	                }
	            }
	            else if (selectedComponent != null) {
	                logger.debug("Unhandled command from: " + (selectedComponent==null?"":selectedComponent.getClass().toString()));
	                return;
	            }
	            
	            if (selectedNode==null) {
	                WizardUtil.displayMessageBox(JOptionPane.getRootFrame(),
	                        LangStringResources.getString("openviewercmd.noselection"));
	            	return;					
	            }
	            
	            // The node is wrapped in a new OpenViewerEvent and fired to listeners. The
	            // navigation frame's window is then activated on a separate thread.
	            OpenViewerEvent event=new OpenViewerEvent(ObjectInstanceWrapper.newNavNode(selectedNode));
	    		fireComponentChangedEvent(event);
	    		new ActivateWindowThread(SwingUtilities.getWindowAncestor(MetasysComponentDirector.getNavFrame())).start();
            }

            // Only the wrapper path can reach this with a non-null target.
            if (selectedNode != null && target != null) {
            	
            	if (!FrameworkProperties.servicesOffline) {
            		// Update the status bar - communicating
            		target.fireComponentChangedEvent(new UpdateStatusBarIconEvent(
            				ObjectInstanceWrapper.newString("/communicating.gif")));
            	}
            	
            	

                // With no current layout there is no panel to fill, so the status icon set just
                // above is put back to the spacer before returning.
                if (target.getCurrentLayout() == null) {
                    showSpacerIcon(target);
                    return;
                }
                
                DisplayPanel dp=null;
                // Example: an event panel number of 3 selects getDisplayPanel(2); -1 takes the
                // active panel instead.
                if(null == this.displayPanelNumber) {
                	dp=target.getCurrentLayout().getDefaultDisplayPanel();
                }else if( this.displayPanelNumber.intValue() ==-1) {
                	dp=target.getCurrentLayout().getActiveDisplayPanel();
                }else {
                	dp=target.getCurrentLayout().getDisplayPanel(this.displayPanelNumber.intValue()-1);
                }
                TabbedItemViewer tiv=null;                
                // A locked panel rejects the viewer: the user sees an error dialog, the icon is
                // reset, and no viewer is created.
                if (dp!=null && dp.isLocked()) {
                    JOptionPane.showMessageDialog(null, LangStringResources.getString("displaypanel.adview.error"));
                    showSpacerIcon(target);
                } else {
                    if (dp!=null) {
                    	tiv= (TabbedItemViewer) MetasysComponentFactory.instance().createTabbedItemViewer(selectedNode, true, true, false);
                        // The node's display value becomes the tab title of the new viewer.
                        dp.addViewer(selectedNode.getDisplayValue(), tiv);
                        FrameworkUIUtilities.bringToFront(dp);
                        // The repaint and revalidate make the panel lay out the newly added viewer
                        // at once.
                        dp.repaint();
                        dp.revalidate();                                                             
                    }

                    if (!FrameworkProperties.servicesOffline) {
                    	// tiv is non-null whenever dp is non-null. A TrendStudyView leaves the
                    	// communicating icon in place; every other case, including no panel at
                    	// all, resets it to the spacer.
                    	if (dp==null || !(tiv.getSelectedView() instanceof TrendStudyView)) {
                            target.fireComponentChangedEvent(new UpdateStatusBarIconEvent(ObjectInstanceWrapper.newString("/spacer.gif")));                    		
                    	}
                    }
                }

            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so callers never see a CommandExecutionException
            // from this method.
            logger.error("unable to execute macro command",e);
        } finally {
            JOptionPane.getRootFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

    }

    /**
     * Puts the status bar back to the spacer icon, unless services are offline; in that case the
     * communicating icon was never set.
     */
    private void showSpacerIcon(DisplayFrame target) {
        if (!FrameworkProperties.servicesOffline) {
            target.fireComponentChangedEvent(new UpdateStatusBarIconEvent(ObjectInstanceWrapper.newString("/spacer.gif")));
        }
    }

    /**
     * Returns the single selected node. For a null or empty array it shows the no-selection
     * message and returns null. For two or more nodes it shows the multiple-selection message and
     * also returns null, so callers only need to test for null.
     */
    private  NavNode getValidNavNode(NavNode[] selectedNodes) {
        NavNode result=null;

    	if (selectedNodes!=null && selectedNodes.length!=0) {
            if (selectedNodes.length>1) {
                WizardUtil.displayMessageBox(JOptionPane.getRootFrame(),                            LangStringResources.getString("openviewercmd.multipleselection"));
            } else {
                result=selectedNodes[0];
            }
    	} else {
            WizardUtil.displayMessageBox(JOptionPane.getRootFrame(),                            LangStringResources.getString("openviewercmd.noselection"));
    	}
    	
        return result;
    }


}
