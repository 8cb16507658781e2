/*
 * Drives the list editor of an item's view on the display, against a site server that a class rule
 * starts, then checks the saved result on that server. editList opens the view in edit mode and
 * starts editing the last row whose value is a list. openPane clicks the field's first button and
 * waits for the ListOfModificationPane dialog. Each test changes the entries there in one
 * event-thread task, presses OK and saves the view. One test removes the group's only member; the
 * other checks a trend study's shown names and adds a third entry.
 */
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
import com.rennovio.metasys.ui.wizard.trendStudyWizard.TrendStudyWizardDataPanel;

/**
 * A list value in an item's view (a group's members): in edit mode its cell opens the list field,
 * the "..." button the modification pane; an entry removed there and saved is gone on the server. A
 * trend study's object list shows its items by name, and one added there is saved and read back.
 * Needs a display (profile gui): the pane is a dialog.
 */
public class ListOfDataTypeFieldGuiTest
{
    /**
     * Group item read in the first test; its attribute 53 must name Programming.AV-1 before the
     * removal and must not name it after the save.
     */
    private static final String GROUP = "site:ADS1/Programming.Group-1";
    /**
     * One SiteFixture for the whole class, in online mode, so both tests run against the same
     * server; each test works on a different item.
     */
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, true);

    /**
     * Searches the component tree depth first and returns the first component of the given type.
     * With text null, any instance matches; otherwise only a JButton whose text equals it matches.
     * For example, find(pane, JButton.class, "OK") passes over the Remove button and returns the
     * OK button, or null if there is none.
     */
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
        // Polls the open windows up to 100 times, 100 ms apart, for a showing
        // ListOfModificationPane, and gives null after about ten seconds. The click that opens the
        // pane is posted with invokeLater, so the pane appears only later.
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

    /** @return the list field of the view's (last) list value, being edited in edit mode */
    private static ListOfDataTypeField editList(GenericObjectView view) throws Exception
    {
        view.prepareForShow();
        view.setEditMode(true);
        final JTable table = view.getTable();
        // The loop keeps overwriting row, so the last row whose column 1 holds a ListOfInterface
        // is used. If there is none, row stays -1 and the assertion fails.
        int row = -1;
        for (int r = 0; r < table.getRowCount(); r++)
        {
            row = table.getValueAt(r, 1) instanceof ListOfInterface ? r : row;
        }
        final int listRow = row;
        assertTrue(listRow >= 0);
        // Editing starts on the event thread, and the test waits for it, so getEditorComponent
        // afterwards returns the installed editor, which is cast to the list field.
        SwingUtilities.invokeAndWait(() -> table.editCellAt(listRow, 1));
        ListOfDataTypeField field = (ListOfDataTypeField) table.getEditorComponent();
        assertNotNull(field);
        return field;
    }

    /** @return the modification pane the field's "..." button opens */
    private static JDialog openPane(ListOfDataTypeField field) throws Exception
    {
        // The click is posted without waiting, so the test thread is not held while the dialog
        // opens and can poll for it. The first JButton found in the field is the one clicked.
        SwingUtilities.invokeLater(() -> find(field, JButton.class, null).doClick());
        JDialog pane = pane();
        assertNotNull(pane);
        return pane;
    }

    @Test
    public void anEntryRemovedInThePaneIsSaved() throws Exception
    {
        GenericObjectView view = MetasysComponentFactory.instance().createGenericObjectView(new ViewDefinition(GROUP, 191, 1, null));
        assertTrue(site.server().getPropertyText(GROUP, 53).contains("Programming.AV-1"));
        final JDialog pane = openPane(editList(view));
        // All pane work runs in one event-thread task. The entries table must show exactly one
        // row; that row is selected and removed, and OK closes the pane with the list now empty.
        SwingUtilities.invokeAndWait(() -> {
            JTable entries = find(pane.getContentPane(), JTable.class, null);
            assertEquals(1, entries.getRowCount());
            entries.setRowSelectionInterval(0, 0);
            find(pane.getContentPane(), JButton.class, "Remove").doClick();
            assertEquals(0, entries.getRowCount());
            find(pane.getContentPane(), JButton.class, "OK").doClick();
        });
        // The view is saved on the event thread, and the check after it reads the server, not the
        // view.
        SwingUtilities.invokeAndWait(() -> view.save());
        assertFalse(site.server().getPropertyText(GROUP, 53).contains("Programming.AV-1"));
    }

    @Test
    public void aStudysObjectListShowsItsItemsByNameAndKeepsOneAdded() throws Exception
    {
        String study = "site:ADS1/Programming.Study-1";
        GenericObjectView view = MetasysComponentFactory.instance().createGenericObjectView(
                new ViewDefinition(study, TrendStudyWizardDataPanel.TREND_STUDY_CLASS, 1, null));
        ListOfDataTypeField field = editList(view);
        // Before the pane opens, the field's own table shows the list, with short item names such
        // as "AV-1" and "BV-1" in its first column.
        JTable shown = find(field, JTable.class, null);
        assertEquals("AV-1", shown.getValueAt(0, 0));
        assertEquals("BV-1", shown.getValueAt(1, 0));
        final JDialog pane = openPane(field);
        SwingUtilities.invokeAndWait(() -> {
            JTable entries = find(pane.getContentPane(), JTable.class, null);
            // Add appends row 2 after the two existing entries, and the full reference is typed
            // into that row's first column before OK.
            find(pane.getContentPane(), JButton.class, "Add").doClick();
            entries.setValueAt("site:ADS1/Programming.TLM-1", 2, 0);
            find(pane.getContentPane(), JButton.class, "OK").doClick();
        });
        SwingUtilities.invokeAndWait(() -> view.save());
        // The study's attribute 2547 on the server must now hold the new reference, and opening
        // the editor again must show it in row 2.
        assertTrue(site.server().getPropertyText(study, 2547).contains("site:ADS1/Programming.TLM-1"));
        assertEquals("site:ADS1/Programming.TLM-1", find(editList(view), JTable.class, null).getValueAt(2, 0));
    }
}
