package com.rennovio.metasys.ui.component.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;

/**
 * A trend study's item list keeps the value list the server gets in step with its items.
 */
public class DatumListTest
{
    @Test
    public void itemsAddedAndRemovedAreTheValueListsStructsInOrder()
    {
        DatumList list = new DatumList(new ArrayList<Object>(Arrays.asList(new DefaultNavNodeModel("site:ADS1/Programming.AV-1", "AV-1"),
                new DefaultNavNodeModel("site:ADS1/Programming.BV-1", "BV-1"))));
        assertEquals(2, list.getValueList().getStruct().length);
        assertEquals("site:ADS1/Programming.BV-1",
                list.getValueList().getStruct()[1].getStructElement().get(0).getObjref().getObjRef());

        list.removeTrendItem(0);
        assertEquals(1, list.getValueList().getStruct().length);
        assertSame(((ItemDatum) list.getAllItems().get(0)).getStructData(), list.getValueList().getStruct()[0]);

        DatumList read = new DatumList(list.getValueList());
        assertEquals(1, read.getAllItems().size());
        assertEquals("BV-1", read.getValueList().getStruct()[0].getStructElement().get(0).getObjref().getItemName());
    }
}
