package com.rennovio.metasys.ui.component.email;

import com.rennovio.metasys.ui.component.device.PlainDestinationsModel;

/**
 * E-mail variant of the destinations model: the E-mail destinations property, labelled by the
 * e-mail address element. It has no shared configuration.
 */
public class DefaultEmailModel extends PlainDestinationsModel
{
    /** The E-mail destinations property. */
    public static final Integer EMAIL_DDA_PROP_ID = Integer.valueOf(32622);

    /** The element of a destination that holds its e-mail address. */
    public static final Integer EMAIL_STRUCT_ELEMENT_ID = Integer.valueOf(0xd4);

    private static final int VIEW_ID = 0x2f;

    public DefaultEmailModel()
    {
        super(EMAIL_DDA_PROP_ID, EMAIL_STRUCT_ELEMENT_ID, VIEW_ID);
    }
}
