/*
 * A detachable panel whose title bar makes the panel the active container and the current
 * selection when pressed or released, and asks for a popup menu on a platform popup trigger. Each
 * announcement goes out twice: as a component changed event through the DirectableComponentHelper,
 * then to a matching typed listener list. activateContainer and deactivateContainer first notify
 * ActivationListeners, then recolour the title bar and border. Content comes from a Viewer set by
 * setContent, to which component lookup, selected data and unselect are delegated and which return
 * null or do nothing while no viewer is set.
 */
package com.rennovio.framework.ui.component;

import com.rennovio.framework.ui.component.event.RequestPopupMenuEvent;
import com.rennovio.framework.ui.component.event.SetActivateableContainerEvent;
import com.rennovio.framework.ui.component.event.SetSelectedItemEvent;
import com.rennovio.framework.ui.component.event.SetSelectionEvent;
import com.rennovio.framework.ui.component.eventlistener.RequestPopupMenuListener;
import com.rennovio.framework.ui.component.eventlistener.SetActivateableContainerListener;
import com.rennovio.framework.ui.component.eventlistener.SetSelectionListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.MouseInputAdapter;

import org.apache.log4j.Logger;

/**
 * DetachablePanels are like JPanels but, have a header bar for title information and optional buttons that allows them to be tabbed or detached from a container and moved to another where they can be independently manipulated. This capability is implemented with their interaction with an ActivableContainer instance. Please refer to the ActivebleContainer documentation for more information on these mechanisms.
 */
public class ActivateableDetachablePanel extends DetachablePanel implements Activateable, DirectableComponent, ActivationListener, Selectable{

  private final static Logger logger = Logger.getLogger(ActivateableDetachablePanel.class);
  private DirectableComponentHelper helper = new DirectableComponentHelper();
  /**
   * Only stored and returned by setLastSelected and getLastSelected; nothing else in this class
   * reads it.
   */
  private Selectable lastSelected = null;
  /**
   * Created eagerly, unlike the three transient lists below, which stay null until their first
   * add; their fire methods skip delivery while they are null.
   */
  private EventListenerList activationListenerList = new EventListenerList();
  private JPanel titleBarPanel = new JPanel();
  private Viewer currentViewer;
  private TitleMenuBar titleMenuBar;
  private transient EventListenerList requestPopupMenuListeners;
  private transient EventListenerList setActivateableContainerListeners;
  private transient EventListenerList setSelectionListeners;
  

  /**
   * ActivateableDetachablePanel Constructor
   */
  public ActivateableDetachablePanel(){
    super();
    try{
      this.titleBarPanel.setOpaque(false);
      // The listener sits on titleBarPanel, the component returned by getButtonPanel, so only
      // presses on that area trigger these events.
      this.titleBarPanel.addMouseListener(new MouseInputAdapter(){
        public void mousePressed(MouseEvent e){
          // Press and release both go through handlePopupMenu because the popup trigger flag is
          // set on press on some platforms and on release on others; as a result, one click fires
          // the activation and selection events twice.
          this.handlePopupMenu(e);
        }
        public void mouseReleased(MouseEvent e){
          this.handlePopupMenu(e);
        }
        protected void handlePopupMenu(MouseEvent e){
          // Activation is announced before selection: first the wrapped helper event, then the
          // typed listeners, in both cases.
          ActivateableDetachablePanel.this.fireComponentChangedEvent(new SetActivateableContainerEvent(ObjectInstanceWrapper.newActivateable(ActivateableDetachablePanel.this)));
          ActivateableDetachablePanel.this.fireSetActivateableContainer(new SetActivateableContainerEvent(ActivateableDetachablePanel.this));
          ActivateableDetachablePanel.this.fireComponentChangedEvent(new SetSelectionEvent(new ObjectInstanceWrapper(ActivateableDetachablePanel.this)));
          ActivateableDetachablePanel.this.fireSetSelection(new SetSelectionEvent(ActivateableDetachablePanel.this));
          // Only a platform popup trigger goes on to request a menu; the helper event wraps the
          // MouseEvent itself, while typed listeners receive the panel as source.
          if(e.isPopupTrigger()){
            ActivateableDetachablePanel.this.fireComponentChangedEvent(new RequestPopupMenuEvent(new ObjectInstanceWrapper(e)));
            ActivateableDetachablePanel.this.fireRequestPopupMenu(new RequestPopupMenuEvent(ActivateableDetachablePanel.this));
          }
        }
      });
    }catch(Exception e){
      // A failure while wiring the listener is logged, and construction still goes on to build the
      // menu bar.
      logger.error(e.getMessage(), e);
    }
    this.titleMenuBar = new TitleMenuBar();
    // The detach button comes first, then the title panel with its labels, in one TitleMenuBar
    // installed as this panel's menu bar.
    this.titleMenuBar.add(this.getDetachButton());
    this.titleMenuBar.add(this.getButtonPanel());
    this.setJMenuBar(this.titleMenuBar);
    // Starts with a plain white 2-pixel border; activate and deactivate replace it with UIManager
    // theme colours.
    this.setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));
  }
  
  public void accept(Visitable visitable){
    visitable.visit(this);
  }
  
  /**
   * activate
   */
  public void activate(){
    this.titleMenuBar.setActive(true);
    this.setBorder(BorderFactory.createLineBorder(UIManager.getColor("JCI.activeBorderBackground"), 2));
  }
  
  /**
   * activateContainer
   */
  public void activateContainer(){
    // Registered ActivationListeners are told before this panel restyles itself as active.
    this.fireActivation();
    this.activate();
  }
  
  /**
   * addActivationListener
   * @param listener EventListener
   */
  public void addActivationListener(EventListener listener){
    // Listeners that are not ActivationListeners are ignored without error.
    if(listener instanceof ActivationListener)
      this.activationListenerList.add(ActivationListener.class, (ActivationListener)listener);
  }
  
  /**
   * addComponentChangedListener
   * @param listener ComponentChangedListener
   */
  public void addComponentChangedListener(ComponentChangedListener listener){
    this.getComponentHelper().addComponentChangedListener(listener);
  }
  
  /**
   * addRequestPopupMenuListener
   * @param listener RequestPopupMenuListener
   */
  public synchronized void addRequestPopupMenuListener(RequestPopupMenuListener listener){
    // The list is created lazily under the object lock, so concurrent first adds do not create two
    // lists.
    if(this.requestPopupMenuListeners == null){
      this.requestPopupMenuListeners = new EventListenerList();
    }
    this.requestPopupMenuListeners.add(RequestPopupMenuListener.class, listener);
  }
  
  /**
   * addSetActivateableContainerListener
   * @param listener SetActivateableContainerListener
   */
  public synchronized void addSetActivateableContainerListener(SetActivateableContainerListener listener){
    if(this.setActivateableContainerListeners == null){
      this.setActivateableContainerListeners = new EventListenerList();
    }
    this.setActivateableContainerListeners.add(SetActivateableContainerListener.class, listener);
  }
  
  /**
   * addSetSelectionListener
   * @param listener SetSelectionListener
   */
  public synchronized void addSetSelectionListener(SetSelectionListener listener){
    if(this.setSelectionListeners == null){
      this.setSelectionListeners = new EventListenerList();
    }
    this.setSelectionListeners.add(SetSelectionListener.class, listener);
  }
  
  /**
   * deactivate
   */
  public void deactivate(){
    this.titleMenuBar.setActive(false);
    this.setBorder(BorderFactory.createLineBorder(UIManager.getColor("JCI.inactiveBorderBackground"), 2));
  }
  
  /**
   * deactivateContainer
   * @param activateable Activateable
   */
  public void deactivateContainer(Activateable activateable){
    // Passes the deactivation down to the current viewer only; this panel's border and title bar
    // are left unchanged, and nothing happens while no viewer is set.
    if(this.getCurrentViewer() != null)
      this.getCurrentViewer().parentDeactivated();
  }
  
  /**
   * deactivateContainer
   */
  public void deactivateContainer(){
    this.fireDeactivation();
    this.deactivate();
  }
  
  /**
   * fireActivation
   */
  private void fireActivation(){
    // getListeners returns a new array, so listeners that add or remove themselves during the loop
    // do not change this pass.
    ActivationListener[] listeners = this.activationListenerList.getListeners(ActivationListener.class);
    for(int i = 0; i < listeners.length; i++){
      listeners[i].activate();
    }
  }
  
  /**
   * fireComponentChangedEvent
   * @param event EventObject
   */
  public void fireComponentChangedEvent(EventObject event){
    this.getComponentHelper().fireComponentChangedEvent(event);
  }
  
  /**
   * fireDeactivation
   */
  private void fireDeactivation(){
    ActivationListener[] listeners = this.activationListenerList.getListeners(ActivationListener.class);
    for(int i = 0; i < listeners.length; i++){
      listeners[i].deactivate();
    }
  }
  
  /**
   * fireRequestPopupMenu
   * @param event RequestPopupMenuEvent
   */
  protected void fireRequestPopupMenu(RequestPopupMenuEvent event){
    if(this.requestPopupMenuListeners != null){
      Object[] listeners = this.requestPopupMenuListeners.getListenerList();
      // EventListenerList stores flat pairs of class then listener, so the loop steps by two from
      // the last pair; with two listeners the length is 4, and i visits 2 and then 0, calling the
      // most recently added listener first.
      for (int i = listeners.length - 2; i >= 0; i -= 2){
        if (listeners[i] == RequestPopupMenuListener.class){
          ((RequestPopupMenuListener)listeners[i + 1]).requestPopupMenu(event);
        }
      }
    }
  }
  
  /**
   * fireSetActivateableContainer
   * @param event SetActivateableContainerEvent
   */
  protected void fireSetActivateableContainer(SetActivateableContainerEvent event){
    if(this.setActivateableContainerListeners != null){
      Object[] listeners = this.setActivateableContainerListeners.getListenerList();
      for (int i = listeners.length - 2; i >= 0; i -= 2){
        if (listeners[i] == SetActivateableContainerListener.class){
          ((SetActivateableContainerListener)listeners[i + 1]).setActivateableContainer(event);
        }
      }
    }
  }
  
  /**
   * fireSetSelection
   * @param event SetSelectionEvent
   */
  protected void fireSetSelection(SetSelectionEvent event){
    if(this.setSelectionListeners != null){
      Object[] listeners = this.setSelectionListeners.getListenerList();
      for (int i = listeners.length - 2; i >= 0; i -= 2){
        if (listeners[i] == SetSelectionListener.class){
          ((SetSelectionListener)listeners[i + 1]).setSelection(event);
        }
      }
    }
  }
  
  /**
   * getComponent
   * @return Component
   */
  public Component getComponent(){
    // Null while no viewer has been set through setContent.
    return (this.getCurrentViewer() == null ? null : this.getCurrentViewer().getComponent());
  }
  
  /**
   * getComponentHelper
   * @return DirectableComponentHelper
   */
  private DirectableComponentHelper getComponentHelper(){
    return this.helper;
  }
  
  /**
   * getCurrentViewer
   * @return Viewer
   */
  public Viewer getCurrentViewer(){
    return this.currentViewer;
  }
  
  /**
   * getEvent
   * @return EventObject
   */
  public EventObject getEvent(){
    // Builds a fresh event on every call, wrapping this panel as the selectable.
    return new SetSelectedItemEvent(ObjectInstanceWrapper.newSelectable(this));
  }
  
  /**
   * getLastSelected
   * @return Selectable
   */
  public Selectable getLastSelected(){
    return this.lastSelected;
  }
  
  /**
   * getSelectedData
   * @param key String
   * @return Object
   */
  public Object getSelectedData(String key){
    // The key is passed to the viewer as is; without a viewer the result is null.
    return (this.getCurrentViewer() != null ? this.getCurrentViewer().getSelectedData(key) : null);
  }
  
  /**
   * removeActivationListener
   * @param listener EventListener
   */
  public void removeActivationListener(EventListener listener){
    // Non-ActivationListener arguments are ignored, matching addActivationListener.
    if(listener instanceof ActivationListener)
      this.activationListenerList.remove(ActivationListener.class, (ActivationListener)listener);
  }
  
  /**
   * removeComponentChangedListener
   * @param listener ComponentChangedListener
   */
  public void removeComponentChangedListener(ComponentChangedListener listener){
    this.getComponentHelper().removeComponentChangedListener(listener);
  }
  
  /**
   * removeRequestPopupMenuListener
   * @param listener RequestPopupMenuListener
   */
  public synchronized void removeRequestPopupMenuListener(RequestPopupMenuListener listener){
    // Removing before any listener was added does nothing, because the list may still be null.
    if(this.requestPopupMenuListeners != null){
      this.requestPopupMenuListeners.remove(RequestPopupMenuListener.class, listener);
    }
  }
  
  /**
   * removeSetActivateableContainerListener
   * @param listener SetActivateableContainerListener
   */
  public synchronized void removeSetActivateableContainerListener(SetActivateableContainerListener listener){
    if(this.setActivateableContainerListeners != null){
      this.setActivateableContainerListeners.remove(SetActivateableContainerListener.class, listener);
    }
  }
  
  /**
   * removeSetSelectionListener
   * @param listener SetSelectionListener
   */
  public synchronized void removeSetSelectionListener(SetSelectionListener listener){
    if(this.setSelectionListeners != null){
      this.setSelectionListeners.remove(SetSelectionListener.class, listener);
    }
  }
  
  /**
   * setContent
   * @param panel Viewer
   */
  public void setContent(Viewer panel){
    this.currentViewer = panel;
    // panel must not be null; the viewer is stored before the content changes, so delegating
    // methods already see it when the container is shown.
    super.setContent(panel.getContainer());
  }
  
  /**
   * setLastSelected
   * @param selectable Selectable
   */
  public void setLastSelected(Selectable selectable){
    this.lastSelected = selectable;
  }
  
  /**
   * setTitle
   * @param title String
   */
  public void setTitle(String title){
    // Each call adds another JLabel to the title panel; labels from earlier calls stay.
    titleBarPanel.add(new JLabel(title));
  }
  
  /**
   * getButtonPanel
   * @return JComponent
   */
  protected JComponent getButtonPanel(){
    // The same panel that holds the title labels and receives the mouse listener; the constructor
    // adds it to the title menu bar.
    return titleBarPanel;
  }
  
  /**
   * unselect
   */
  public void unselect(){
    // Without a viewer this does nothing; otherwise unselecting is left entirely to the viewer.
    if(getCurrentViewer() != null)
      getCurrentViewer().unselect();
  }
}
