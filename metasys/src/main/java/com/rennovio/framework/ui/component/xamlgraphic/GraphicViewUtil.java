package com.rennovio.framework.ui.component.xamlgraphic;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.getview.Property;
import com.rennovio.metasys.ui.component.AttributeIdConstants;

import org.apache.log4j.Logger;

/**
 * What the view factory reads about graphics: the graphic an item has (its graphic attribute) and
 * the class of a graphic item.
 */
public final class GraphicViewUtil
{
    private static final Logger logger = Logger.getLogger(GraphicViewUtil.class);

    /** The item's name: read only to learn the item's class. */
    private static final int NAME_ATTR = 2390;

    private GraphicViewUtil()
    {
    }

    /**
     * @return the reference of the graphic the item has (its graphic attribute), or null when it has
     *         none or it can't be read
     */
    public static String getGraphicReference(String itemReference)
    {
        if (itemReference == null)
        {
            return null;
        }
        try
        {
            Property p = new PropertyReader(itemReference, AttributeIdConstants.GRAPHIC_ATTR)
                    .get(AttributeIdConstants.GRAPHIC_ATTR);
            Data data = p == null ? null : p.getData();
            String ref = null;
            if (data != null && data.getObjref() != null)
            {
                ref = data.getObjref().getObjRef();
            }
            else if (data != null && data.getString() != null)
            {
                ref = data.getString().getString();
            }
            return ref == null || ref.trim().isEmpty() ? null : ref;
        }
        catch (RuntimeException e)
        {
            logger.debug("No graphic of " + itemReference + ": " + e.getMessage());
            return null;
        }
    }

    /** @return the class id of the graphic item, or null when it can't be read */
    public static Integer readGraphicObjectType(String graphicReference)
    {
        try
        {
            int classId = new PropertyReader(graphicReference, NAME_ATTR).getClassId();
            return classId < 0 ? null : Integer.valueOf(classId);
        }
        catch (RuntimeException e)
        {
            logger.debug("Graphic " + graphicReference + " not read: " + e.getMessage());
            return null;
        }
    }
}
