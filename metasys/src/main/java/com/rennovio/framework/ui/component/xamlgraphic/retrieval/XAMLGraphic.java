package com.rennovio.framework.ui.component.xamlgraphic.retrieval;

/**
 * The text of a graphic as the server keeps it.
 */
public class XAMLGraphic
{
    private final String reference;
    private final String graphic;

    public XAMLGraphic(String reference, String graphic)
    {
        this.reference = reference;
        this.graphic = graphic;
    }

    public String getReference() { return reference; }
    public String getGraphicAsString() { return graphic; }
}
