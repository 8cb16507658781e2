package com.rennovio.framework.ui.component.xamlgraphic;

import com.rennovio.domain.getview.Property;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.ui.component.ComponentChangedListener;
import com.rennovio.framework.ui.component.DirectableComponent;
import com.rennovio.framework.ui.component.DirectableComponentHelper;
import com.rennovio.framework.ui.component.View;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.framework.ui.component.Visitable;
import com.rennovio.framework.ui.component.dragsensor.DragSensorPanel;
import com.rennovio.framework.ui.component.messaging.IJavaScriptEngine;
import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.xamlgraphic.printing.IPrintable;
import com.rennovio.framework.ui.component.xamlgraphic.retrieval.GraphicRetrievalException;
import com.rennovio.metasys.ui.component.AssociableGraphic;
import com.rennovio.metasys.ui.component.AttributeIdConstants;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.ReadPropertiesDirectable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * A xaml graphic view which can be used within the Metasys UI.
 *
 *
 */
public class XAMLGraphicView extends DragSensorPanel implements View, DirectableComponent,
		AssociableGraphic {

	private String alias;
	private int category;
	private final int classId;
	private DirectableComponentHelper directableComponentHelper;
	private List<IDisposable> disposableChildren;
	private final boolean isAssociated;
	private String parentFieldDeviceFQR = null; // If associated graphic, this will contain the
												// parent Filed Device FQR, else null.
	private IPrintable printHelper;
	private final String reference;
	private String title;
	private IJavaScriptEngine jsEngine;
	private ITransport transport;
	private WebBrowserPanel webBrowserPanel;
	private Runnable refreshRunnable;

	/**
	 * Determine the alias value of the given parent field device.
	 * @param parentFDRef reference of the parent field device
	 * @return the alias, or an empty string if it could not be read
	 */
	private static String determineAssociatedAlias(String parentFDRef) {
		ReadPropertiesDirectable readPropsDir = MetasysComponentFactory
				.instance().createReadPropertiesDirectable();
		int attributeId = AttributeIdConstants.GRAPHIC_ALIAS_ATTR;
		readPropsDir.addObjectAttr(parentFDRef, attributeId);
		readPropsDir.readTheAttributes();
		String error = readPropsDir.getErrorString();
		if (error != null) {
			return "";
		}

		Property prop = readPropsDir.getReturnedProperty(0, attributeId);
		if (prop != null && prop.getData().getString() != null) {
			String alias = prop.getData().getString().getString();
			return alias == null ? "" : alias;
		} else { // alias is not a string type
			return "";
		}
	}

	/**
	 * This function queries the device to determine what the graphic reference.
	 * 
	 * @param reference FDRef for the associated Graphic
	 * @return String for the graphic reference.
	 */
	private static String determineAssociatedGraphicReference(String reference) {
		ReadPropertiesDirectable readPropsDir = MetasysComponentFactory
				.instance().createReadPropertiesDirectable();
		int attributeId = AttributeIdConstants.GRAPHIC_ATTR; // Device Graphic Reference attribute constant
		readPropsDir.addObjectAttr(reference, attributeId);
		readPropsDir.readTheAttributes();
		String error = readPropsDir.getErrorString();
		if (error != null) {
			return "";
		}

		Property prop = readPropsDir.getReturnedProperty(0, attributeId);
		if (prop == null) {
			throw new GraphicRetrievalException(ITransport.ReferenceStatusType.DEVICE_OFFLINE);
		}
		String refString = prop.getData().getObjref().getObjRef();

		if (refString == null || refString.trim().isEmpty()) {
			throw new GraphicRetrievalException(ITransport.ReferenceStatusType.EMPTY_GRAPH_REF);
		}

		return refString;
	}

	/**
	 * Parameterized Constructor.
	 *
	 * @param viewDefinition
	 * @param webBrowser
	 * @param printHelper
	 */
	public XAMLGraphicView(ViewDefinition viewDefinition, DisposableWebBrowser webBrowser,
			IPrintable printHelper, boolean associatedGraphic, String parentNodeAlias,
			Runnable refreshRunnable) {
		super(MetasysComponentDirector.getNavFrame());
		this.isAssociated = associatedGraphic;
		this.refreshRunnable = refreshRunnable;

		if (associatedGraphic) {
			parentFieldDeviceFQR = viewDefinition.getReference();
			alias = determineAssociatedAlias(parentFieldDeviceFQR);
		} else {
			alias = parentNodeAlias;
		}
		setCategory(viewDefinition.getCategoryId());
		classId = viewDefinition.getClassId();
		transport = webBrowser.getTransport();
		disposableChildren = new ArrayList<IDisposable>();
		this.printHelper = printHelper;
		reference = viewDefinition.getReference();
		category = viewDefinition.getCategoryId();
		jsEngine = webBrowser;
		initLayout();
		initWebBrowserPanel(webBrowser);
		initDirectableComponentHelper();
	}

	/* (non-Javadoc)
	 * @see com.rennovio.util.IVisitable#accept(com.rennovio.util.Visitor)
	 */
	public void accept(Visitable visitor) {
		// not used
	}

	/* (non-Javadoc)
	 * @see com.rennovio.framework.ui.component.DirectableComponent#addComponentChangedListener
	 * (com.rennovio.framework.ui.component.ComponentChangedListener)
	 */
	public void addComponentChangedListener(ComponentChangedListener listener) {
		directableComponentHelper.addComponentChangedListener(listener);
	}

	/**
	 * Add the disposable child for clean up
	 * 
	 * @param disposable
	 */
	public void addDisposableChild(IDisposable disposable) {
		disposableChildren.add(disposable);
	}

	/* 
	 * (non-Javadoc)
	 * @see com.rennovio.framework.ui.IDisposable#cleanUp()
	 */
	public void cleanUp() {
		webBrowserPanel.cleanUp();
		webBrowserPanel = null;

		for (IDisposable disposable : disposableChildren) {
			disposable.cleanUp();
		}
	}

	/**
	 * Fire the component change event
	 * 
	 * @param triggerEvent
	 *            the trigger event for the associated graphic.
	 */
	public void fireComponentChangedEvent(final EventObject triggerEvent) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				directableComponentHelper.fireComponentChangedEvent(triggerEvent);
			}
		});

	}

	/* (non-Javadoc)
	 * @see com.rennovio.framework.ui.component.View#getCategory()
	 */
	public int getCategory() {
		return category;
	}

	/**
	 * Get the Class id
	 * 
	 * @return classId
	 */
	public int getClassId() {
		return classId;
	}

	/**
	 * Returns the java.awt.Component
	 * 
	 * @return this
	 */
	public Component getComponent() {
		return this;
	}

	/**
	 * Returns the item as a Container
	 * 
	 * @return this
	 */
	public Container getContainer() {
		return this;
	}

	/* (non-Javadoc)
	 * @see com.rennovio.framework.ui.component.Transferable#getEvent()
	 */
	public EventObject getEvent() {
		return null;
	}

	/**
	 * returns jsEngine
	 * 
	 * @return the js engine
	 */
	public IJavaScriptEngine getJavaScriptEngine() {
		return jsEngine;
	}

	public String getReference() {
		return reference;
	}

	/* (non-Javadoc)
	 * @see com.rennovio.framework.ui.component.Transferable#getSelectedData(java.lang.String)
	 */
	public Object getSelectedData(String q) {
		return null;
	}

	/**
	 * Get the title
	 * 
	 * @return the title.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Gets the permission for the View
	 * 
	 * @return always true
	 */
	public boolean getViewPermitted() {
		return true;
	}

	/**
	 * Initialize the directable component helper
	 */
	private void initDirectableComponentHelper() {
		directableComponentHelper = new DirectableComponentHelper();
	}

	/**
	 * Initializes the layout of the application
	 */
	private void initLayout() {
		setLayout(new BorderLayout());
	}

	/**
	 * Used to initialize the webBromwserPanel
	 * 
	 * @param browser
	 *            a browser to show the graphic in the view
	 */
	private void initWebBrowserPanel(DisposableWebBrowser browser) {
		webBrowserPanel = WebBrowserPanel.create(browser);
	}

	@Override
	public boolean isAssociatedGraphic() {
		return isAssociated;
	}

	/* (non-Javadoc)
	 * @see com.rennovio.framework.ui.component.View#isInEditMode()
	 */
	public boolean isInEditMode() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.rennovio.framework.ui.component.View#isViewEditable()
	 */
	public boolean isViewEditable() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.rennovio.framework.ui.component.View#parentActivated()
	 */
	public void parentActivated() {
	}

	/* (non-Javadoc)
	 * @see com.rennovio.framework.ui.component.View#parentDeactivated()
	 */
	public void parentDeactivated() {
	}

	/**
	 * Executes the necessary cleanup code, returns true.
	 * 
	 * @return boolean True as it is OK to delete immediately.
	 */
	public boolean prepareForDelete() {
		cleanUp();
		return true;
	}

	/* (non-Javadoc)
	 * @see com.rennovio.framework.ui.component.View#prepareForHide()
	 */
	public void prepareForHide() {
		if (this.webBrowserPanel != null) {
			webBrowserPanel.deactivate();
			remove(this.webBrowserPanel);
		}

	}

	/**
	 * Prepare for Show Called when the application selects the view.
	 */
	public void prepareForShow() {
		webBrowserPanel.activate();
		add(this.webBrowserPanel, BorderLayout.CENTER);
	}

	/**
	 * Perform a graphic print operation.
	 */
	public void print() {
		printHelper.print();
	}

	/**
	 * Perform a graphic print preview operation.
	 */
	public void printPreview() {
		printHelper.printPreview();
	}

	/**
	 * Refresh the graphic
	 */
	public void refresh() {
		for (IDisposable disposable : disposableChildren) {
			disposable.cleanUp();
		}

		if (isAssociated) {
			try {
				transport.setGraphicReference(determineAssociatedGraphicReference(
						parentFieldDeviceFQR));
				alias = determineAssociatedAlias(parentFieldDeviceFQR);
			} catch (GraphicRetrievalException ex) {
				transport.setGraphicReferenceStatus(ex.getErrorType());
				alias = "";
				transport.setGraphicReference("");
			} catch (Exception ex) {
				alias = "";
				transport.setGraphicReference("");
			}
		}

		webBrowserPanel.reload();
		refreshRunnable.run();
	}

	/* (non-Javadoc)
	 * @see com.rennovio.framework.ui.component.DirectableComponent#removeComponentChangedListener
	 * (com.rennovio.framework.ui.component.ComponentChangedListener)
	 */
	public void removeComponentChangedListener(ComponentChangedListener listener) {
		directableComponentHelper.removeComponentChangedListener(listener);
	}

	/**
	 * Sets the alias field for this node
	 * 
	 * @param str the alias
	 */
	public void setAlias(String str) {
		alias = str;
	}

	/**
	 * get the alias field for this node
	 * 
	 * @return alias
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * Sets the category
	 * 
	 * @param category
	 */
	public void setCategory(int category) {
		this.category = category;
	}

	/* (non-Javadoc)
	 * @see com.rennovio.framework.ui.component.View#setEditMode(boolean)
	 */
	public void setEditMode(boolean editActive) {
	}

	/**
	 * set the title
	 * 
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/* (non-Javadoc)
	 * @see com.rennovio.framework.ui.component.Transferable#setViewEditable(boolean)
	 */
	public void setViewEditable(boolean viewEditable) {
	}

	/**
	 * Sets the permission for the View.
	 * 
	 * @param viewPermitted
	 */
	public void setViewPermitted(boolean viewPermitted) {
	}

	/* (non-Javadoc)
	 * @see com.rennovio.framework.ui.component.View#unselect()
	 */
	public void unselect() {
	}
}
