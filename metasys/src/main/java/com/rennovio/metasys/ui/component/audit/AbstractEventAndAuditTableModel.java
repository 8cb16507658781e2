package com.rennovio.metasys.ui.component.audit;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import com.rennovio.domain.event.Event;
import com.rennovio.domain.event.EventListItem;
import com.rennovio.domain.sharedrep.Item;
import com.rennovio.domain.sharedrep.ListItem;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;

/**
 * The rows of an event or audit viewer, kept in step with the server's list: the list names each
 * entry (unique id, state, annotation count); entries not seen before are read in full, in
 * batches of at most MESSAGE_LIST_PROCESS_MAX (getDataForList) and made rows
 * (addMessageToDataStore); entries whose state or annotations changed update their row
 * (updateDataStore); entries the list no longer names lose their row.
 */
public abstract class AbstractEventAndAuditTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;

    /** The most entries read in full in one request (the server may give another). */
    protected int MESSAGE_LIST_PROCESS_MAX = 100;

    /** The rows shown, in display order (each a Vector of the column values). */
    protected final List<Vector> dataView = new ArrayList<Vector>();
    /** Each entry's row by unique id (shown or not). */
    protected final Map<String, Vector> dataStore = new HashMap<String, Vector>();
    /** Each entry read in full by unique id. */
    protected final Map<String, Item> messageMap = new HashMap<String, Item>();
    /** The list entries known, as the next update request names them. */
    protected final Vector messageNameList = new Vector();
    /** The list entry of each unique id the user may see. */
    protected final Map<String, ListItem> uniqueIdToListItemMap = new HashMap<String, ListItem>();
    /** The icon data of the rows made in this session. */
    protected final Map<String, EventIconData> newMessageIdToIconData = new HashMap<String, EventIconData>();
    /** The list entries the user may not see, by unique id. */
    protected final Map<String, ListItem> unauthorizedIdMap = new HashMap<String, ListItem>();

    /** true: new entries go to the end (a log in time order); false: new entries go on top. */
    private final boolean isLogScale;
    private volatile boolean processingMessages;
    private Integer unshownCount;

    protected AbstractEventAndAuditTableModel(boolean isLogScale)
    {
        this.isLogScale = isLogScale;
    }

    /** Makes a row for an entry read in full; calls insertIntoList and fires the insert. */
    protected abstract void addMessageToDataStore(Item item);

    /** Brings the row of a known entry up to its new state and annotation count. */
    protected abstract void updateDataStore(ListItem listItem);

    /** @return the entries the list items name, read in full, or null when the read failed */
    protected abstract List getDataForList(Vector<ListItem> listToDownload);

    /**
     * Takes the server's list of entries: new ones are read and added, changed ones updated, and
     * the ones no longer listed removed.
     */
    protected void reconcileMessageListChange(Vector<? extends EventListItem> updated)
    {
        if (updated == null)
        {
            return;
        }
        processingMessages = true;
        try
        {
            Set<String> listed = new HashSet<String>();
            Vector<ListItem> toDownload = new Vector<ListItem>();
            for (EventListItem e : updated)
            {
                String id = e.getUniqueIdentifier();
                listed.add(id);
                if (unauthorizedIdMap.containsKey(id))
                {
                    continue;
                }
                ListItem known = uniqueIdToListItemMap.get(id);
                if (known == null)
                {
                    ListItem li = toListItem(e);
                    uniqueIdToListItemMap.put(id, li);
                    messageNameList.add(li);
                    toDownload.add(li);
                }
                else if (dataStore.containsKey(id) && (!String.valueOf(known.getState()).equals(String.valueOf(e.getState()))
                        || !String.valueOf(known.getAnnotationCount()).equals(String.valueOf(e.getAnnotationCount()))))
                {
                    updateDataStore(toListItem(e));
                }
            }
            for (int from = 0; from < toDownload.size(); from += Math.max(1, MESSAGE_LIST_PROCESS_MAX))
            {
                Vector<ListItem> batch = new Vector<ListItem>(toDownload.subList(from,
                        Math.min(toDownload.size(), from + Math.max(1, MESSAGE_LIST_PROCESS_MAX))));
                List data = getDataForList(batch);
                if (data == null)
                {
                    // not read now: the next update asks for them again
                    for (ListItem li : batch)
                    {
                        forget(li.getUniqueIdentifier());
                    }
                    continue;
                }
                for (Object o : data)
                {
                    Item item = (Item) o;
                    messageMap.put(item.getUniqueIdentifier(), item);
                    addMessageToDataStore(item);
                }
            }
            for (Object o : new ArrayList<Object>(messageNameList))
            {
                String id = ((ListItem) o).getUniqueIdentifier();
                if (!listed.contains(id))
                {
                    remove(id);
                }
            }
        }
        finally
        {
            processingMessages = false;
        }
    }

    private static ListItem toListItem(EventListItem e)
    {
        ListItem li = new ListItem();
        li.setUniqueIdentifier(e.getUniqueIdentifier());
        li.setState(e.getState());
        li.setAnnotationCount(e.getAnnotationCount());
        li.setFirstRequest(e.isFirstRequest());
        return li;
    }

    private void forget(String id)
    {
        messageNameList.remove(uniqueIdToListItemMap.remove(id));
    }

    /** Drops an entry and its row. */
    private void remove(String id)
    {
        forget(id);
        unauthorizedIdMap.remove(id);
        messageMap.remove(id);
        newMessageIdToIconData.remove(id);
        Vector row = dataStore.remove(id);
        int index = row == null ? -1 : dataView.indexOf(row);
        if (index >= 0)
        {
            dataView.remove(index);
            fireTableRowsDeleted(index, index);
        }
    }

    /**
     * Puts a new row into the view: the entries of the first answer keep the server's order, later
     * ones go on top (at the end for a log).
     *
     * @return the row's index
     */
    protected int insertIntoList(Vector row, boolean firstRequest)
    {
        int index = firstRequest || isLogScale ? dataView.size() : 0;
        dataView.add(index, row);
        return index;
    }

    /**
     * @return true when the entry happened within the new-entry time frame of the system
     *         preferences (hours)
     */
    protected boolean isNew(Item item)
    {
        if (!(item instanceof Event) || ((Event) item).getDetectionTimeStamp() == null
                || ((Event) item).getDetectionTimeStamp().getDateTime() == null)
        {
            return false;
        }
        Integer hours = SystemPreferenceManager.getInstance().getNewEntryTimeframe();
        long age = new Date().getTime() - ((Event) item).getDetectionTimeStamp().getDateTime().getTime();
        return hours != null && age <= hours.intValue() * 3600000L;
    }

    /** @return true while a list from the server is being taken in */
    protected boolean isProcessingMessages()
    {
        return processingMessages;
    }

    /** Empties the model. */
    protected void clearData()
    {
        dataView.clear();
        dataStore.clear();
        messageMap.clear();
        messageNameList.clear();
        uniqueIdToListItemMap.clear();
        newMessageIdToIconData.clear();
        unauthorizedIdMap.clear();
        fireTableDataChanged();
    }

    /** @param count the entries the server holds beyond those it sent */
    protected void setUnshownCount(Integer count)
    {
        unshownCount = count;
    }

    public Integer getUnshownCount()
    {
        return unshownCount;
    }

    /** Lets go of the data when the viewer closes. */
    public void prepareForDelete()
    {
        clearData();
    }
}
