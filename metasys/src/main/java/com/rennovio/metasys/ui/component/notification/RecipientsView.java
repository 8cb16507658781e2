/*
 * Shows and edits the ordered recipient list of a notification object in a single-selection table.
 * load fetches the recipients view through ItemMonitoringAndCommandingWS and takes the list
 * property (RECIPIENTS_PROP_ID) and its item type (itemProp) from it. It then swaps in a new
 * RecipientsViewModel, and addRecipient builds new rows from itemProp, so adding only works after
 * a load that found a typed list. The EditModePanel buttons and the add, remove, up and down
 * buttons all act on the current model; save writes the model's property back with classId and
 * then reloads. The first prepareForShow does the first read; later shows and hides are passed on
 * to the model.
 */
package com.rennovio.metasys.ui.component.notification;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Logger;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.ObjRef;
import com.rennovio.domain.core.Struct;
import com.rennovio.domain.core.StructElement;
import com.rennovio.domain.core.UniqueProp;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.View;
import com.rennovio.domain.getview.ViewData;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.BaseComponentFactorySingleton;
import com.rennovio.framework.ui.component.BasicView;
import com.rennovio.framework.ui.component.DefaultViewDefinition;
import com.rennovio.framework.ui.component.EditModePanel;
import com.rennovio.framework.ui.component.ObjectRefSelectionPane;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.ViewConstants;

/**
 * The recipients view of a notification object: the recipients its notifications go to, in
 * order. In edit mode recipients are added (picked from the navigation tree), removed and moved;
 * Save writes the list back. A recipient already in the list is refused.
 */
public class RecipientsView extends BasicView
{
    private static final Logger logger = Logger.getLogger(RecipientsView.class);

    /** The recipient list attribute of a notification object. */
    public static final int RECIPIENTS_PROP_ID = 102;

    /**
     * The table's model is replaced on every load through setModel.
     */
    private final JTable table = new JTable();
    /**
     * Holds the last error or refusal; a single space stands for "no message" so the label keeps a
     * line's height.
     */
    private final JLabel status = new JLabel(" ");
    private final EditModePanel editModePanel = new EditModePanel();
    private final JButton addButton = new JButton(LangStringResources.getString("recipients.add"));
    private final JButton removeButton = new JButton(LangStringResources.getString("recipients.remove"));
    private final JButton upButton = new JButton(LangStringResources.getString("recipients.up"));
    private final JButton downButton = new JButton(LangStringResources.getString("recipients.down"));
    /**
     * Null until the first load that finds a view; each successful load replaces it.
     */
    private RecipientsViewModel model;
    /** The type of the list's items, as the server described it. */
    private UniqueProp itemProp;
    /**
     * Sent with the write in save; set by setClassId, but a class id reported by the server on
     * load replaces it.
     */
    private int classId;
    /**
     * Makes only the first prepareForShow read from the server; later shows reuse the model.
     */
    private boolean loaded;

    /**
     * @param reference the notification object
     * @param editMode whether the view starts in edit mode
     */
    public RecipientsView(String reference, boolean editMode)
    {
        super(new DefaultViewDefinition(reference));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel listButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        listButtons.add(addButton);
        listButtons.add(removeButton);
        listButtons.add(upButton);
        listButtons.add(downButton);
        add(listButtons, BorderLayout.NORTH);
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        south.add(status);
        south.add(editModePanel);
        add(south, BorderLayout.SOUTH);
        // Edit mode is switched on before loading so the server is asked for the edit form of the
        // view (load passes isInEditMode()).
        editModePanel.addEditActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setEditMode(true);
                load();
            }
        });
        editModePanel.addSaveActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                save();
            }
        });
        // Cancel rebuilds the model from the server, so unsaved additions, removals and moves are
        // dropped.
        editModePanel.addCancelActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setEditMode(false);
                load();
            }
        });
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The user picks an item in the navigation tree; a null node means the dialog
                // closed without a choice, and nothing is added.
                ObjectRefSelectionPane pane = BaseComponentFactorySingleton.instance().createObjectRefSelectionPane();
                pane.showClearButtonOnDialog(false);
                NavNode node = pane.showObjectSelectionDialog();
                if (node != null)
                {
                    addRecipient(node.getReference(), node.getName());
                }
            }
        });
        // Removes only the selected row; with no selection or no model the click does nothing.
        removeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int row = table.getSelectedRow();
                if (model != null && row >= 0)
                {
                    model.removeRow(row);
                }
            }
        });
        upButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                move(-1);
            }
        });
        downButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                move(1);
            }
        });
        // The view is marked editable before setEditMode runs, because setEditMode enables the
        // Edit button only for an editable view.
        setViewEditable(true);
        setEditMode(editMode);
    }

    public void setClassId(int classId)
    {
        this.classId = classId;
    }

    /**
     * Moves the selected row by one place (by is -1 or +1) when the target stays inside
     * 0..rowCount-1; for example row 0 with by -1 targets -1 and nothing moves. The selection
     * follows the row, so repeated presses keep moving the same recipient.
     */
    private void move(int by)
    {
        int row = table.getSelectedRow();
        if (model != null && row >= 0 && row + by >= 0 && row + by < model.getRowCount())
        {
            model.moveRow(row, row + by);
            table.getSelectionModel().setSelectionInterval(row + by, row + by);
        }
    }

    /** Reads the recipients from the server. */
    public void load()
    {
        try
        {
            ViewData vd = ItemMonitoringAndCommandingWS.getView(getReference(), ViewConstants.VIEW_NOTIFICATION_RECIPIENTS, isInEditMode());
            // If any level of the reply is missing, the current model and status text stay as they
            // were.
            if (vd == null || vd.getObject() == null || vd.getObject().getView() == null || vd.getObject().getView().isEmpty())
            {
                return;
            }
            // Only the first view of the reply is used.
            View view = vd.getObject().getView().get(0);
            Property list = DomainObjectUtilities.getPropertyFromView(view, null, null, RECIPIENTS_PROP_ID);
            Data data = list == null ? null : list.getData();
            // itemProp is the element type of the list; a null anywhere along the chain leaves it
            // null, which makes addRecipient refuse every add.
            itemProp = data == null || data.getUniqueProp() == null || data.getUniqueProp().getListofProp() == null ? null
                    : data.getUniqueProp().getListofProp().getUniqueProp();
            if (vd.getObject().getClassId() != null)
            {
                classId = vd.getObject().getClassId().intValue();
            }
            // The model is built for the current mode, and setModel releases the previous one.
            RecipientsViewModel m = new RecipientsViewModel(isInEditMode());
            m.setReference(getReference());
            m.setViewData(view);
            setModel(m);
            status.setText(" ");
        }
        catch (Exception e)
        {
            logger.error("Unable to read the recipients of " + getReference(), e);
            status.setText(e.getMessage());
        }
    }

    /**
     * Adds a recipient (an item picked from the tree) at the end of the list, unless it is in the
     * list already; then the view says so.
     *
     * @return true when added
     */
    public boolean addRecipient(String reference, String name)
    {
        // Without a loaded model or a known struct type for the items, nothing can be built.
        if (model == null || itemProp == null || itemProp.getStructProp() == null)
        {
            status.setText(LangStringResources.getString("recipients.notype"));
            return false;
        }
        // A duplicate is an existing row whose first object reference equals the new reference
        // exactly (case-sensitive); rows without an object reference are skipped.
        for (int row = 0; row < model.getRowCount(); row++)
        {
            Struct s = model.getObjectRow(row);
            ObjRef r = s == null ? null : recipient(s);
            if (r != null && reference.equals(r.getObjRef()))
            {
                status.setText(LangStringResources.getString("recipients.already") + " " + name);
                return false;
            }
        }
        // A fresh struct of the list's item type; its first object reference element receives the
        // picked item.
        Struct s = DomainObjectUtilities.createNewStructObject(itemProp.getStructProp());
        ObjRef r = recipient(s);
        // A struct type with no object reference element cannot hold a recipient, so the add is
        // refused.
        if (r == null)
        {
            status.setText(LangStringResources.getString("recipients.notype"));
            return false;
        }
        // The reference is marked non-nil so it carries the value set next.
        r.setNil(false);
        r.setObjRef(reference);
        r.setItemName(name);
        model.insertObjectRow(s);
        status.setText(" ");
        return true;
    }

    /** @return the recipient item of a recipient structure: its first object reference element */
    private static ObjRef recipient(Struct s)
    {
        // Returns the first element that has an object reference; later ones are ignored, and a
        // struct with no elements or none of that kind gives null.
        if (s.getStructElement() != null)
        {
            for (StructElement e : s.getStructElement())
            {
                if (e.getObjref() != null)
                {
                    return e.getObjref();
                }
            }
        }
        return null;
    }

    /** Writes the list of recipients to the item and reads it back. */
    public void save()
    {
        // Before the first load there is nothing to write.
        if (model == null)
        {
            return;
        }
        try
        {
            // When the model yields no property, nothing is written, but the view still leaves
            // edit mode and reloads.
            Property p = model.getViewProperty();
            if (p != null)
            {
                // The single recipients property is wrapped in a view and written to the object
                // under classId.
                ItemMonitoringAndCommandingWS.writePropertyMultiple(DomainObjectUtilities.createView(Collections.singletonList(p)),
                        getReference(), classId, null);
            }
            // Reloading after leaving edit mode shows what the server now holds, in read form.
            setEditMode(false);
            load();
        }
        catch (Exception e)
        {
            logger.error("Unable to write the recipients of " + getReference(), e);
            status.setText(e.getMessage());
        }
    }

    @Override
    public void prepareForShow()
    {
        // The first show triggers the server read; later shows only tell the existing model.
        if (!loaded)
        {
            loaded = true;
            load();
        }
        else if (model != null)
        {
            model.prepareForShow();
        }
    }

    @Override
    public void prepareForHide()
    {
        if (model != null)
        {
            model.prepareForHide();
        }
    }

    /**
     * A refresh is a full reload, so unsaved edits in the model are lost.
     */
    @Override
    public void refresh()
    {
        load();
    }

    /** @return the recipients model, or null before the first read */
    public RecipientsViewModel getTableModel()
    {
        return model;
    }

    public void setModel(RecipientsViewModel newModel)
    {
        // The old model is released only when a different model replaces it, so setting the same
        // model twice does not release it.
        if (model != null && model != newModel)
        {
            model.prepareForDelete();
        }
        model = newModel;
        table.setModel(model);
        // Renderers are set on the table after its model changes, as the new model supplies them.
        model.setRenderers(table);
        // Copies the model's header texts; the loop stops at the shorter of the model's column
        // list and the table's columns.
        for (int i = 0; i < model.getColumns().length && i < table.getColumnModel().getColumnCount(); i++)
        {
            table.getColumnModel().getColumn(i).setHeaderValue(model.getColumns()[i].getHeaderValue());
        }
        // The header is repainted because changed header values are not redrawn on their own.
        table.getTableHeader().repaint();
    }

    @Override
    public void setEditMode(boolean editMode)
    {
        super.setEditMode(editMode);
        editModePanel.setEditMode(editMode);
        // Edit is offered only outside edit mode and only for an editable view.
        editModePanel.getEditButton().setEnabled(!editMode && isViewEditable());
        // The list buttons work only in edit mode.
        addButton.setEnabled(editMode);
        removeButton.setEnabled(editMode);
        upButton.setEnabled(editMode);
        downButton.setEnabled(editMode);
    }

    /** Hides the edit, save and cancel buttons (the view is edited in place). */
    public void hideEditButtons()
    {
        editModePanel.hideButtons(true);
    }

    public void unhideEditButtons()
    {
        editModePanel.hideButtons(false);
    }

    /**
     * Releases the current model first, then the view itself.
     */
    public void cleanUp()
    {
        if (model != null)
        {
            model.prepareForDelete();
        }
        prepareForDelete();
    }
}
