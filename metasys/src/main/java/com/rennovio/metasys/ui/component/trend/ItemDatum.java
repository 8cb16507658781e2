package com.rennovio.metasys.ui.component.trend;

import java.util.ArrayList;
import java.util.List;

import com.rennovio.domain.core.ObjRef;
import com.rennovio.domain.core.Struct;
import com.rennovio.domain.core.StructElement;
import com.rennovio.framework.ui.component.tree.NavNode;

/**
 * One item of a trend study's item list: the struct the server keeps for it, whose first element
 * (index 0) is the reference of the trended item.
 */
public class ItemDatum
{
    private final Struct structData;

    private ItemDatum(Struct structData)
    {
        this.structData = structData;
    }

    /** @return the datum of a struct of the study's list, as the server gave it */
    public static ItemDatum create(Struct struct)
    {
        return new ItemDatum(struct);
    }

    /** @return a new datum for the item of a navigation node */
    public static ItemDatum create(NavNode node)
    {
        ObjRef ref = new ObjRef();
        ref.setObjRef(node.getReference());
        ref.setItemName(node.getName());
        StructElement e = new StructElement();
        e.setIndex(0);
        e.setObjref(ref);
        List<StructElement> elements = new ArrayList<StructElement>();
        elements.add(e);
        Struct s = new Struct();
        s.setStructElement(elements);
        return new ItemDatum(s);
    }

    public Struct getStructData()
    {
        return structData;
    }
}
