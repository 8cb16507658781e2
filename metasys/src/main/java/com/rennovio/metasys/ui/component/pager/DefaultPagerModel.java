package com.rennovio.metasys.ui.component.pager;

import com.rennovio.metasys.ui.component.device.PlainDestinationsModel;

/**
 * Pager variant of the destinations model: the Pager destinations property, labelled by the
 * pager number element. It has no shared configuration.
 */
public class DefaultPagerModel extends PlainDestinationsModel
{
    /** The Pager destinations property. */
    public static final Integer PAGER_DDA_PROP_ID = Integer.valueOf(32620);

    /** The element of a destination that holds its pager number. */
    public static final Integer PAGER_STRUCT_ELEMENT_ID = Integer.valueOf(0xd5);

    private static final int VIEW_ID = 0x30;

    public DefaultPagerModel()
    {
        super(PAGER_DDA_PROP_ID, PAGER_STRUCT_ELEMENT_ID, VIEW_ID);
    }
}
