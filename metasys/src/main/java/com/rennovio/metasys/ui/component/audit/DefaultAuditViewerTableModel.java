package com.rennovio.metasys.ui.component.audit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

import com.rennovio.domain.audit.Audit;
import com.rennovio.domain.audit.AuditMessageList;
import com.rennovio.domain.event.EventListItem;
import com.rennovio.domain.sharedrep.Item;
import com.rennovio.domain.sharedrep.ListItem;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.command.remote.AuditListWS;
import com.rennovio.metasys.command.remote.AuditTrailsWS;

/**
 * The rows of the audit viewer: the site's audit trail (UpdateAuditListRmtCmd), one
 * entry a row (marks, user, what was done), kept in step with the server like the event viewer's.
 */
public class DefaultAuditViewerTableModel extends AbstractEventAndAuditTableModel
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(DefaultAuditViewerTableModel.class);

    private static final int USER_COL = 1;
    private static final int DESCRIPTION_COL = 2;

    private final String reference;
    private final String[] headers;
    /** The entries as the last list gave them (the list carries them in full). */
    private final Map<String, Audit> listed = new HashMap<String, Audit>();

    public DefaultAuditViewerTableModel(String reference, String[] headers)
    {
        super(true);
        this.reference = reference;
        this.headers = headers;
    }

    public int getRowCount()
    {
        return dataView.size();
    }

    public int getColumnCount()
    {
        return headers.length;
    }

    public String getColumnName(int column)
    {
        return headers[column];
    }

    public Object getValueAt(int row, int column)
    {
        return dataView.get(row).get(column);
    }

    /** Reads the audit trail from the server and brings the rows in step with it. */
    public void updateAuditList()
    {
        try
        {
            AuditMessageList list = AuditListWS.updateAuditList(reference);
            if (list == null || list.getAuditList() == null)
            {
                return;
            }
            Vector<EventListItem> entries = new Vector<EventListItem>();
            for (Object o : list.getAuditList())
            {
                Audit a = (Audit) o;
                listed.put(a.getUniqueIdentifier(), a);
                entries.add(a);
            }
            reconcileMessageListChange(entries);
        }
        catch (CommandExecutionException e)
        {
            logger.error("Unable to read the audit trail", e);
        }
    }

    protected List getDataForList(Vector<ListItem> listToDownload)
    {
        List<Audit> l = new ArrayList<Audit>();
        for (ListItem li : listToDownload)
        {
            l.add(listed.get(li.getUniqueIdentifier()));
        }
        return l;
    }

    protected void addMessageToDataStore(Item item)
    {
        Audit a = (Audit) item;
        EventIconData icon = new EventIconData();
        setAnnotations(icon, a.getAnnotationCount());
        Vector row = new Vector(headers.length);
        row.add(icon);
        row.add(a.getUser());
        row.add(a.getDescription());
        dataStore.put(a.getUniqueIdentifier(), row);
        newMessageIdToIconData.put(a.getUniqueIdentifier(), icon);
        int index = insertIntoList(row, a.isFirstRequest());
        fireTableRowsInserted(index, index);
    }

    protected void updateDataStore(ListItem listItem)
    {
        Vector row = dataStore.get(listItem.getUniqueIdentifier());
        setAnnotations((EventIconData) row.get(0), listItem.getAnnotationCount());
        EventListItem known = uniqueIdToListItemMap.get(listItem.getUniqueIdentifier());
        known.setAnnotationCount(listItem.getAnnotationCount());
        known.setState(listItem.getState());
        int index = dataView.indexOf(row);
        if (index >= 0)
        {
            fireTableRowsUpdated(index, index);
        }
    }

    private static void setAnnotations(EventIconData icon, String count)
    {
        icon.setOneAnnotation("one_annotation".equals(count));
        icon.setMultipleAnnotations("many_annotations".equals(count));
    }

    /** @return the user who made the entry of the row */
    public String getUserAtRow(int row)
    {
        return (String) getValueAt(row, USER_COL);
    }

    /** @return what the entry of the row says was done */
    public String getDescriptionAtRow(int row)
    {
        return (String) getValueAt(row, DESCRIPTION_COL);
    }

    /** @return true when the entry of the row has annotations */
    public boolean hasAnnotations(int row)
    {
        EventIconData icon = (EventIconData) getValueAt(row, 0);
        return icon.isOneAnnotation() || icon.isMultipleAnnotations();
    }

    /** Annotates the entry of the row on the server, then reads the trail again. */
    public void addAnnotation(int row, String text) throws CommandExecutionException
    {
        String id = null;
        for (Map.Entry<String, Vector> e : dataStore.entrySet())
        {
            if (e.getValue() == dataView.get(row))
            {
                id = e.getKey();
            }
        }
        AuditMessageList one = new AuditMessageList();
        List<Object> entries = new ArrayList<Object>();
        entries.add(listed.get(id));
        one.setAuditList(entries);
        AuditTrailsWS.addAnnotation(reference, one, text);
        updateAuditList();
    }
}
