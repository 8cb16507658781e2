/*
 * Opens the trend viewer on a trend study's items. Before the viewer is built, the study's object
 * list is read from the server with one read-property-multiple request. Each object reference in
 * that list becomes a navigation node that the viewer lists. When the read fails, the viewer gets
 * the nodes gathered before the failure, which is usually none.
 */
package com.rennovio.metasys.ui.component.trend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.ObjRef;
import com.rennovio.domain.core.ValueList;
import com.rennovio.domain.readpropertiesmultiple.Item;
import com.rennovio.domain.readpropertiesmultiple.ReadProperties;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesInputs;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesProp;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.AttributeIdConstants;
import com.rennovio.metasys.ui.component.trendviewer.TrendViewer;

/**
 * The view of a trend study (VIEW_TREND_STUDY): the study's items - its object list
 * (TREND_OBJECT_LIST_ATTR, a list of object references) - and the selected one's trend samples, as
 * the trend viewer shows them.
 */
public class TrendStudyView extends TrendViewer
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(TrendStudyView.class);

    public TrendStudyView(ViewDefinition definition)
    {
        // items runs before the superclass constructor, so it must stay static and must not touch
        // any field of this view.
        super(definition, items(definition.getReference()));
        // The superclass sets the viewer's default title; the study's own title replaces it only
        // when the definition carries one.
        if (definition.getTitle() != null)
        {
            setTitle(definition.getTitle());
        }
    }

    /** @return the items of the study's object list (none when it cannot be read) */
    static List<NavNode> items(String study)
    {
        List<NavNode> nodes = new ArrayList<NavNode>();
        ReadPropertiesProp prop = new ReadPropertiesProp();
        prop.setId(AttributeIdConstants.TREND_OBJECT_LIST_ATTR);
        ReadPropertiesInputs inputs = new ReadPropertiesInputs();
        inputs.setName(study);
        inputs.setReadProps(Arrays.asList(new ReadPropertiesProp[] { prop }));
        ReadProperties read = new ReadProperties();
        // The request asks for one property of one object, the study, so the reply is expected to
        // hold a single item.
        read.setObjects(Arrays.asList(new ReadPropertiesInputs[] { inputs }));
        try
        {
            // Only the first item is used. A reply with no items makes next() throw
            // NoSuchElementException, which the catch below turns into a logged, empty result.
            Item item = ItemMonitoringAndCommandingWS.readPropertyMultiple(study, read).getItems().getItems().iterator().next();
            if (item.getObject() == null)
            {
                return nodes;
            }
            for (com.rennovio.domain.getview.Property p : item.getObject().getProperty())
            {
                Data d = p.getData();
                // The list can come as a list value or as an array value; listof wins when both
                // are set. A property with no data gives null and is skipped.
                ValueList list = d == null ? null : (d.getListof() != null ? d.getListof() : d.getArray());
                // Any other property in the reply is ignored, as is an object list that holds no
                // object references.
                if (p.getId() != null && p.getId().intValue() == AttributeIdConstants.TREND_OBJECT_LIST_ATTR && list != null
                        && list.getObjref() != null)
                {
                    for (ObjRef r : list.getObjref())
                    {
                        nodes.add(new DefaultNavNodeModel(r.getObjRef(), r.getItemName()));
                    }
                }
            }
        }
        catch (CommandExecutionException | RuntimeException e)
        {
            // The catch logs and falls through, so nodes added before the failure are still
            // returned.
            logger.error("Object list of trend study " + study, e);
        }
        return nodes;
    }
}
