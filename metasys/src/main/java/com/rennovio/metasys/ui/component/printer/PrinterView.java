/*
 * Shows printer destinations through the shared destinations view. A refresh stops the current
 * model's polling and then fires a GetPrinterViewEvent that carries this view, for a listener to
 * act on.
 */
package com.rennovio.metasys.ui.component.printer;

import com.rennovio.framework.ui.component.GenericObjectView;
import com.rennovio.framework.ui.component.Visitable;
import com.rennovio.metasys.ui.component.MetasysVisitable;
import com.rennovio.metasys.ui.component.device.AbstractDestinationsView;
import com.rennovio.metasys.ui.component.event.GetPrinterViewEvent;

public class PrinterView extends AbstractDestinationsView
{
    public PrinterView( String title, int width, boolean scrollable, int scrollbarStyle )
    {
        super( title, width, scrollable, scrollbarStyle );
    }

    @Override
    protected void refreshModelData()
    {
        // Polling is stopped only when a model is attached; when there is none, the event still
        // fires.
        if( this.getModel() != null )
        {
            this.getModel().stopPolling();
        }
        fireComponentChangedEvent( new GetPrinterViewEvent( PrinterView.this ) );
    }

    @Override
    protected GenericObjectView getSharedDataView()
    {
        // Printers have no shared configuration, so there is no shared data view.
        return null;
    }

    /**
     * The visitor must be a MetasysVisitable, because any other Visitable fails the cast with a
     * ClassCastException.
     */
    @Override
    public void accept( Visitable visitor )
    {
        ((MetasysVisitable)visitor).visit( this );
    }

    /**
     * Releases resources held by this view. No printer-specific cleanup is needed
     * beyond the super class.
     */
    @Override
	public void cleanUp()
	{
    	super.cleanUp();
	}

}
