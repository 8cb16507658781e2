package com.rennovio.metasys.ui.component.gio.category;

import com.rennovio.framework.ui.component.BasicView;
import com.rennovio.framework.ui.component.ViewDefinition;

/**
 * A view of one category (one property) of an item: it names the item and the property shown.
 */
public class CategoryView extends BasicView
{
    private static final long serialVersionUID = 1L;

    private final Integer propertyId;

    public CategoryView(ViewDefinition definition, Integer propertyId)
    {
        super(definition);
        this.propertyId = propertyId;
    }

    /** @return the property the category shows */
    public Integer getPropertyId()
    {
        return propertyId;
    }
}
