package com.rennovio.metasys.ui.component.gov;

import com.rennovio.framework.ui.component.gov.DataTypeCellEditorComponentMap;

/**
 * The editor component map the item views' tables start with: a value with options is edited in a
 * list of them, any other in a text field (a view registers its own components with put).
 */
public class DefaultDTCEComponentMap extends DataTypeCellEditorComponentMap
{
}
