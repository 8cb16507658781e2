package com.rennovio.metasys.ui.component.gov;

import com.rennovio.framework.ui.component.type.DataTypeCellRendererComponentMap;

/**
 * The renderer component map the item views' tables start with: every value is shown as its
 * formatted text (a view registers its own components with put).
 */
public class DefaultDTCRComponentMap extends DataTypeCellRendererComponentMap
{
}
