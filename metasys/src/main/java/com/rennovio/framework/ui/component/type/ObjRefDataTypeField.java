package com.rennovio.framework.ui.component.type;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.ObjRefInterface;
import com.rennovio.framework.ui.component.BaseComponentFactorySingleton;
import com.rennovio.framework.ui.component.ObjectRefSelectionPane;
import com.rennovio.framework.ui.component.tree.NavNode;

/**
 * Shows an object reference value (the item's name) with a button that picks another item from
 * the navigation tree. A pick (or Clear) is written into the data type and the object reference
 * change listeners hear of it (source: this field).
 */
public class ObjRefDataTypeField extends JPanel implements DataTypeComponent
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(ObjRefDataTypeField.class);

    protected final JLabel nameLabel = new JLabel();
    protected JButton objRefSelectionButton;
    private DataType dataType;
    private final List<ActionListener> changeListeners = new ArrayList<ActionListener>();

    public ObjRefDataTypeField()
    {
        super(new BorderLayout());
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            logger.error("Unable to lay out the object reference field", e);
        }
    }

    /** Lays out the name and the selection button. */
    protected void jbInit() throws Exception
    {
        objRefSelectionButton = new JButton("...");
        objRefSelectionButton.setName("objRefSelection");
        objRefSelectionButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                selectObjRef();
            }
        });
        add(nameLabel, BorderLayout.CENTER);
        add(objRefSelectionButton, BorderLayout.EAST);
    }

    /** @return the tree chooser the button opens (subclasses root it elsewhere) */
    protected ObjectRefSelectionPane createObjRefSelectionPane()
    {
        return BaseComponentFactorySingleton.instance().createObjectRefSelectionPane();
    }

    /** Opens the chooser and writes the picked item (or nothing after Clear) into the value. */
    protected void selectObjRef()
    {
        if (!(dataType instanceof ObjRefInterface))
        {
            return;
        }
        ObjectRefSelectionPane pane = createObjRefSelectionPane();
        NavNode node = pane.showObjectSelectionDialog();
        if (node == null && !pane.isCleared())
        {
            return;
        }
        setObjRef(node);
    }

    /** Writes an item (null = none) into the value and tells the listeners. */
    public void setObjRef(NavNode node)
    {
        ((ObjRefInterface) dataType).setObjRef(node);
        dataType.setModified(true);
        refresh();
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "objRefChanged");
        for (ActionListener l : new ArrayList<ActionListener>(changeListeners))
        {
            l.actionPerformed(e);
        }
    }

    public void addObjRefChangeListener(ActionListener l)
    {
        changeListeners.add(l);
    }

    public void removeObjRefChangeListener(ActionListener l)
    {
        changeListeners.remove(l);
    }

    /** Right-justifies the name within a table cell of the given bounds. */
    public void setRightJustified(Rectangle cellBounds)
    {
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        if (cellBounds != null)
        {
            setSize(cellBounds.getSize());
        }
    }

    public void setDataType(DataType dataType, boolean enabled, boolean enabledByAttributeTypePermission)
    {
        this.dataType = dataType;
        nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        objRefSelectionButton.setEnabled(enabled && enabledByAttributeTypePermission && dataType != null && dataType.isWritable());
        refresh();
    }

    public DataType getDataType()
    {
        return dataType;
    }

    public void refresh()
    {
        String text = dataType == null || dataType.getFormatedData() == null ? "" : dataType.getFormatedData();
        nameLabel.setText(text);
        setToolTipText(dataType == null ? null : dataType.getToolTipText());
    }
}
