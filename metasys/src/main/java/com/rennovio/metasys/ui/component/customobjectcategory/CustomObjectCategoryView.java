/*
 * Shows a site's object categories in a table under an edit-mode panel. Edit mode is passed on to
 * the model, so only the custom column becomes editable, and the table turns a refused name into a
 * warning. Save ends any open cell edit and, if the model records changes, reads the site's custom
 * enumeration file, swaps its category set for the model's names through withCategories and writes
 * the whole file back. Success leaves edit mode and refreshes; failure keeps the edits.
 */
package com.rennovio.metasys.ui.component.customobjectcategory;

import java.awt.BorderLayout;
import java.util.EventObject;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.EditModePanel;
import com.rennovio.framework.ui.component.event.GetViewEvent;
import com.rennovio.framework.util.CustomDictionaryUtil;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.extensionviewer.AbstractExtensionView;

/**
 * The object categories view of a site (view 87): the standard categories and the names the site
 * gives them. The director reads it with CustomObjectCategoryGetViewCmd; Save writes the names into
 * the site's custom enumerations (set 33 of its file 904) and reads the view again; a name another
 * category shows already is refused.
 */
public class CustomObjectCategoryView extends AbstractExtensionView
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(CustomObjectCategoryView.class);

    /** The object category enumeration set. */
    static final int CATEGORY_SET = 33;

    /** The table tells the user when a name is refused. */
    private final JTable table = new JTable()
    {
        private static final long serialVersionUID = 1L;

        public void setValueAt(Object value, int row, int column)
        {
            // The view row is converted to a model row before the check; the model answers false
            // for a name another category already shows.
            if (column == CustomObjectCategoryTableModel.CUSTOM_COLUMN && getModel() instanceof CustomObjectCategoryTableModel
                    && !((CustomObjectCategoryTableModel) getModel()).setCustomName(convertRowIndexToModel(row), String.valueOf(value)))
            {
                JOptionPane.showMessageDialog(CustomObjectCategoryView.this, LangStringResources.getString("customObjectCategory.nameTaken")
                        + " " + value, getTitle(), JOptionPane.WARNING_MESSAGE);
                // Returning keeps the refused name out of the model, so the cell goes back to its
                // previous name.
                return;
            }
            super.setValueAt(value, row, column);
        }
    };
    private final EditModePanel editModePanel = new EditModePanel();
    private CustomObjectCategoryTableModel model = new CustomObjectCategoryTableModel();

    public CustomObjectCategoryView(String title, int viewId, String reference, int category)
    {
        super(title, viewId, false, reference, category);
        setLayout(new BorderLayout());
        table.setModel(model);
        add(editModePanel, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        editModePanel.addEditActionListener(e -> setEditMode(true));
        editModePanel.addCancelActionListener(e -> {
            setEditMode(false);
            refresh();
        });
        editModePanel.addSaveActionListener(e -> save());
    }

    protected EventObject GetViewEvent()
    {
        return new GetViewEvent(this);
    }

    public void setModel(CustomObjectCategoryTableModel model)
    {
        this.model = model;
        // A new model takes the view's current edit mode, so one set while editing stays editable.
        model.setEditMode(isInEditMode());
        table.setModel(model);
    }

    public CustomObjectCategoryTableModel getModel()
    {
        return model;
    }

    public JTable getTable()
    {
        return table;
    }

    public void setEditMode(boolean editMode)
    {
        // Stopping the editor sends the typed text to the model before the mode changes; a refusal
        // to stop is ignored here.
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }
        super.setEditMode(editMode);
        model.setEditMode(editMode);
        editModePanel.setEditMode(editMode);
    }

    /** Writes the site's names and reads the view again; stays in edit mode when that fails. */
    public void save()
    {
        // When the editor refuses to stop, save does nothing and the view stays in edit mode.
        if (table.isEditing() && !table.getCellEditor().stopCellEditing())
        {
            return;
        }
        // With nothing changed no file is written, but edit mode still ends and the view
        // refreshes.
        if (model.isModified())
        {
            try
            {
                // The site the custom names were read from, else this view's own reference.
                String site = model.getSiteReference() == null ? getReference() : model.getSiteReference().toString();
                // The site's current file is read first so its other enumeration sets survive the
                // write.
                Element file = CustomDictionaryUtil.getCustomEnumXML(FullyQualifiedReference.parse(site), null);
                ItemMonitoringAndCommandingWS.writeFileXml(site, CustomDictionaryUtil.CUSTOM_ENUM_FILE_TYPE,
                        withCategories(file, model.getCustomNames(), model.getSetName()));
            }
            catch (Exception e)
            {
                logger.error("Unable to save the object categories", e);
                // Returning keeps edit mode and the edits, so Save can be tried again.
                JOptionPane.showMessageDialog(this, LangStringResources.getString("customObjectCategory.saveFailed") + " " + e.getMessage(),
                        getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        setEditMode(false);
        refresh();
    }

    /** @return the custom enumerations with set 33 holding the names (the other sets kept) */
    static Element withCategories(Element file, Map<Integer, String> names, String setName) throws Exception
    {
        Document d;
        Element root;
        // With no file yet, a new document with an empty customEnums root is built.
        if (file == null)
        {
            d = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            root = d.createElement("customEnums");
            d.appendChild(root);
        }
        else
        {
            root = file;
            // The given element is changed in place; new nodes come from its own document, so they
            // can be appended to it.
            d = file.getOwnerDocument();
        }
        for (Node n = root.getFirstChild(); n != null;)
        {
            // The next sibling is read before a removal, since a removed node has no siblings;
            // every set with id 33 goes, duplicates included.
            Node next = n.getNextSibling();
            if (n instanceof Element && CustomDictionaryUtil.ENUM_SET.equals(n.getNodeName())
                    && String.valueOf(CATEGORY_SET).equals(((Element) n).getAttribute("id")))
            {
                root.removeChild(n);
            }
            n = next;
        }
        Element set = d.createElement(CustomDictionaryUtil.ENUM_SET);
        set.setAttribute("id", String.valueOf(CATEGORY_SET));
        if (setName != null)
        {
            set.setAttribute("name", setName);
        }
        // Members keep the map's order: names {1=Pumps, 5=Fans} give members with ids 1 and 5; a
        // cleared name gets no member.
        for (Map.Entry<Integer, String> e : names.entrySet())
        {
            Element m = d.createElement(CustomDictionaryUtil.MEMBER);
            m.setAttribute("id", String.valueOf(e.getKey()));
            m.setTextContent(e.getValue());
            set.appendChild(m);
        }
        // The new set goes after all the kept sets.
        root.appendChild(set);
        return root;
    }
}
