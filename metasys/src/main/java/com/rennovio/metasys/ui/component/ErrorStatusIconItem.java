/*
 * A Swing status icon that shows either an error icon or an empty icon and, when clicked while the
 * error icon is showing, sends a show-error-frame event to its registered listeners. A helper
 * object stores the listeners and fires the events. The constructor registers the given listener
 * and installs the click handler. setShowErrorIcon sets both the icon and the flag the click
 * handler checks, and cleanUp releases the helper and strips the mouse listeners.
 */
package com.rennovio.metasys.ui.component;

import com.rennovio.framework.image.IconResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.ui.component.ComponentChangedListener;
import com.rennovio.framework.ui.component.DirectableComponent;
import com.rennovio.framework.ui.component.DirectableComponentHelper;
import com.rennovio.framework.ui.component.StatusIconItem;
import com.rennovio.metasys.ui.component.event.ShowErrorFrameEvent;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.Icon;

import org.apache.log4j.Logger;

/**
 * Displays a status item in a panel or other container and notifies listeners when the component is
 * interacted with.
 */

public class ErrorStatusIconItem extends StatusIconItem
    implements DirectableComponent, IDisposable {
    private static final Logger logger = Logger.getLogger(ErrorStatusIconItem.class);
    private DirectableComponentHelper dcHelper = new DirectableComponentHelper();
    /**
     * Starts false, so clicks fire nothing until setShowErrorIcon(true) is called.
     */
    private boolean errorVisible = false;

    private static final Icon errorIcon = IconResources.getIcon(
        "status.error");
    private static final Icon emptyIcon = IconResources.getIcon(
        "status.empty");

    /**
     * Constructs an ErrorStatusIconItem.
     */
    public ErrorStatusIconItem( ComponentChangedListener ccl ) {
        this.addComponentChangedListener( ccl );

        // A failure here is only logged, so the object is still built, though it may have no click
        // handler.
        try {
            jbInit();
        }
    	catch( Exception exc ) {
    	    logger.error( exc );
    	}
    }

    private void jbInit() throws Exception {
        this.addMouseListener( new MouseAdapter() {
            public void mouseClicked( MouseEvent me ) {
                ErrorStatusIconItem.this.this_mouseClicked( me );
            }
        } );
    }

    void this_mouseClicked(MouseEvent e) {
        // Clicks are ignored while the empty icon shows, and the event carries an empty string.
        if (errorVisible) {
            fireComponentChangedEvent(new ShowErrorFrameEvent( "" ));
        }
    }

    public void addComponentChangedListener( ComponentChangedListener l ) {
        dcHelper.addComponentChangedListener( l );
    }

    public  void fireComponentChangedEvent( EventObject e ) {
        dcHelper.fireComponentChangedEvent( e );
    }

    public void removeComponentChangedListener( ComponentChangedListener l ) {
        dcHelper.removeComponentChangedListener( l );
    }

    /**
     * Specifies whether or not to show the alternate icon (often
     * an 'error' icon.)
     *
     * @param b true to show the error icon, false to show the empty icon
     */
    public void setShowErrorIcon( boolean b ) {
        if( b ) {
            this.setIcon( errorIcon );
        }
        else {
            this.setIcon( emptyIcon );
        }
        // The flag is kept in step with the icon just set, so a click fires only while the error
        // icon is displayed.
        errorVisible = b;
    }

    public void cleanUp() {
        // The null check lets cleanUp be called more than once without touching the helper again.
        if(dcHelper != null) {
            dcHelper.cleanUp();
            dcHelper = null;
        }
        // Every mouse listener is removed, including any added outside this class.
        MouseListener mlistener[] = this.getMouseListeners();
        for(int loop = 0; loop < mlistener.length; loop++) {
            this.removeMouseListener(mlistener[loop]);
        }
    }
}
