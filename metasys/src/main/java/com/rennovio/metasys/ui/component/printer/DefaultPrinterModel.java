/*
 * Configures printer destinations for the shared destinations framework. The base class drives the
 * flow and calls these overrides to get the property ids, the view id, the label element and the
 * default format bits. This class fills printer defaults into each new destination struct and
 * builds a PrinterDestinationGOVModel for it. Printers have no shared configuration, so the shared
 * id list stays empty and the shared model is null. checkIfNewDestLabelValid compares the edited
 * label in the destination config model with the labels already in the destinations list.
 */
package com.rennovio.metasys.ui.component.printer;

import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.StructInterface;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.ui.component.device.AbstractDestinationsModel;
import com.rennovio.metasys.ui.component.device.DestinationModel;
import com.rennovio.metasys.ui.component.device.DeviceConstants;
import com.rennovio.metasys.ui.component.gov.MetasysGOVModel;

import java.util.List;
import java.util.Vector;

public class DefaultPrinterModel extends AbstractDestinationsModel implements PrinterConstants
{
    /**
     * Format bits a new printer destination starts with, priority and message. The static block
     * below fills them once, and getDefaultFormatBits returns this same shared Vector.
     */
    private static final Vector<Integer>      DEFAULT_PRINTER_FORMAT_BITS    = new Vector<Integer>();
    static
    {
        DEFAULT_PRINTER_FORMAT_BITS.add( DeviceConstants.FORMAT_PRIORITY_BIT );
        DEFAULT_PRINTER_FORMAT_BITS.add( DeviceConstants.FORMAT_MESSAGE_BIT );
    }

    /**
     * Struct element names are looked up once, at class load, from the element ids in
     * PrinterConstants. applyDefaultValuesToNewDestination finds each struct element by these
     * names.
     */
    private static final String               FONT_TYPE_STRUCT_ELEMENT_NAME  = DictionaryUtil.getStructPropName( FONT_TYPE_STRUCT_ELEMENT_ID );
    private static final String               DEFAULT_FONT_TYPE_VALUE        = "";
    private static final String               FONT_SIZE_STRUCT_ELEMENT_NAME  = DictionaryUtil.getStructPropName( FONT_SIZE_STRUCT_ELEMENT_ID );
    private static final String               DEFAULT_FONT_SIZE_VALUE        = "10";
    private static final String               LINE_OUT_STRUCT_ELEMENT_NAME   = DictionaryUtil.getStructPropName( LINE_OUT_STRUCT_ELEMENT_ID );
    private static final String               DEFAULT_LINE_OUT_VALUE         = "1";
    private static final String               DEFAULT_ORIENTATION_VALUE      = DictionaryUtil.getValue( 584, new Integer( 0 ) );
    private static final String               ORIENTATION_STRUCT_ELEMENT_NAME= DictionaryUtil.getStructPropName( ORIENTATION_STRUCT_ELEMENT_ID );
    private static final String               TIMEOUT_STRUCT_ELEMENT_NAME    = DictionaryUtil.getStructPropName( TIMEOUT_STRUCT_ELEMENT_ID );
    private static final String               DEFAULT_TIMEOUT_VALUE          = "60";
    private static final String               PRIORITY_STRUCT_ELEMENT_NAME   = DictionaryUtil.getStructPropName( PRIORITY_STRUCT_ELEMENT_ID);
    private static final String               DEFAULT_PRIORITY_VALUE         = "20";

    private static final int                  VIEW_ID                        = 0x31;

    /**
     * Only the printer destination property is configured per destination.
     */
    private static final Vector<Integer>      DESTINATION_CONFIG_PROP_IDS    = new Vector<Integer>();
    static
    {
        DESTINATION_CONFIG_PROP_IDS.add( PRINTER_DDA_PROP_ID );
    }

    /**
     * Left empty because printers have no shared configuration properties, which matches
     * getSharedConfigModel returning null.
     */
    private static final Vector<Integer>      SHARED_CONFIG_PROP_IDS         = new Vector<Integer>();

    @Override
    protected void applyDefaultValuesToNewDestination( StructInterface destination )
    {
        // Set the default values
        super.applyDefaultValuesToNewDestination( destination );
        // These calls run after the base defaults, so each printer element ends with the value set
        // here. For example, a new destination gets font size "10", line out "1", timeout "60" and
        // priority "20", all stored as strings.
        destination.getDataType( FONT_TYPE_STRUCT_ELEMENT_NAME ).setData( DEFAULT_FONT_TYPE_VALUE );
        destination.getDataType( FONT_SIZE_STRUCT_ELEMENT_NAME ).setData( DEFAULT_FONT_SIZE_VALUE );
        destination.getDataType( LINE_OUT_STRUCT_ELEMENT_NAME ).setData( DEFAULT_LINE_OUT_VALUE );
        destination.getDataType( ORIENTATION_STRUCT_ELEMENT_NAME ).setData( DEFAULT_ORIENTATION_VALUE );
        destination.getDataType( TIMEOUT_STRUCT_ELEMENT_NAME ).setData( DEFAULT_TIMEOUT_VALUE );
        destination.getDataType( PRIORITY_STRUCT_ELEMENT_NAME ).setData( DEFAULT_PRIORITY_VALUE );
    }

    @Override
    protected MetasysGOVModel makeNewDestinationModelInstance( int type, String label )
    {
        // Builds a printer-specific destination model from the type and label the base class
        // passes in.
        final PrinterDestinationGOVModel model = new PrinterDestinationGOVModel( type, label );
        model.setReference( this.getReference() );
        return model;
    }
    
    @Override
    protected Vector<Integer> getDefaultFormatBits()
    {
        return DEFAULT_PRINTER_FORMAT_BITS;
    }

    @Override
    protected Vector<Integer> getDestinationConfigPropIds()
    {
        return DESTINATION_CONFIG_PROP_IDS;
    }

    @Override
    protected Integer getDestinationsPropId()
    {
        return PrinterConstants.PRINTER_DDA_PROP_ID;
    }

    @Override
    protected Integer getLabelStructElementId()
    {
        return PrinterConstants.PRINTER_STRUCT_ELEMENT_ID;
    }

    @Override
    public MetasysGOVModel getSharedConfigModel()
    {
        return null;
    }

    @Override
    protected Vector<Integer> getSharedConfigPropIds()
    {
        return SHARED_CONFIG_PROP_IDS;
    }

    @Override
    protected int getViewId()
    {
        return VIEW_ID;
    }

    /**
     * Returns the label of an existing destination that equals the edited printer destination
     * label, otherwise null. It also returns null when there is no config model or the label is
     * unmodified. For example, editing the label to "Lobby" while a destination labelled "Lobby"
     * exists returns "Lobby", so a non-null result marks a duplicate.
     */
    public String checkIfNewDestLabelValid()
    {
        if( getDestinationConfigModel() == null )
        {
            return null;
        }

        final DataType destLabel = getDestinationConfigModel().getPropertyData( PrinterConstants.PRINTER_DDA_PROP_ID );
        if( !destLabel.isModified() )
        {
            return null;
        }

        final String labelValue = destLabel.getData();
        // getElements returns a raw List, so it is cast to List<DestinationModel>. Every element must be a
        // DestinationModel or the loop throws ClassCastException.
        for( DestinationModel model : (List<DestinationModel>)getDestinationsListModel().getElements() )
        {
            final String modelLabelValue = model.getLabel();
            // The match is exact and case-sensitive, and the first matching destination in list
            // order is returned.
            if( labelValue.equals( modelLabelValue ) )
            {
                return modelLabelValue;
            }
        }

        return null;
    }

    
}
