package com.rennovio.framework.ui.component.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.type.ListOfInterface;
import com.rennovio.framework.ui.component.GenericObjectView;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;

/**
 * A list value in an item's view (a group's members): in edit mode its cell opens the list field,
 * the "..." button the modification pane; an entry removed there and saved is gone on the server.
 * Needs a display (profile gui): the pane is a dialog.
 */
public class ListOfDataTypeFieldGuiTest
{
    private static final String GROUP = "site:ADS1/Programming.Group-1";
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, true);

    private static <T> T find(Container c, Class<T> type, String text)
    {
        for (Component k : c.getComponents())
        {
            if (type.isInstance(k) && (text == null || k instanceof JButton && text.equals(((JButton) k).getText())))
            {
                return type.cast(k);
            }
            if (k instanceof Container)
            {
                T t = find((Container) k, type, text);
                if (t != null)
                {
                    return t;
                }
            }
        }
        return null;
    }

    private static JDialog pane() throws InterruptedException
    {
        for (int i = 0; i < 100; i++)
        {
            for (Window w : Window.getWindows())
            {
                if (w instanceof ListOfModificationPane && w.isShowing())
                {
                    return (JDialog) w;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void anEntryRemovedInThePaneIsSaved() throws Exception
    {
        GenericObjectView view = MetasysComponentFactory.instance().createGenericObjectView(new ViewDefinition(GROUP, 191, 1, null));
        view.prepareForShow();
        assertTrue(site.server().getPropertyText(GROUP, 53).contains("Programming.AV-1"));
        view.setEditMode(true);
        final JTable table = view.getTable();
        int row = -1;
        for (int r = 0; r < table.getRowCount(); r++)
        {
            row = table.getValueAt(r, 1) instanceof ListOfInterface ? r : row;
        }
        final int listRow = row;
        assertTrue(listRow >= 0);
        SwingUtilities.invokeAndWait(() -> table.editCellAt(listRow, 1));
        final ListOfDataTypeField field = (ListOfDataTypeField) table.getEditorComponent();
        assertNotNull(field);
        SwingUtilities.invokeLater(() -> find(field, JButton.class, null).doClick());
        final JDialog pane = pane();
        assertNotNull(pane);
        SwingUtilities.invokeAndWait(() -> {
            JTable entries = find(pane.getContentPane(), JTable.class, null);
            assertEquals(1, entries.getRowCount());
            entries.setRowSelectionInterval(0, 0);
            find(pane.getContentPane(), JButton.class, "Remove").doClick();
            assertEquals(0, entries.getRowCount());
            find(pane.getContentPane(), JButton.class, "OK").doClick();
        });
        SwingUtilities.invokeAndWait(() -> view.save());
        assertFalse(site.server().getPropertyText(GROUP, 53).contains("Programming.AV-1"));
    }
}
