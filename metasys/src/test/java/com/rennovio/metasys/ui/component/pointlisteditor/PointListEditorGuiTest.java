/*
 * Builds the point list editor through the component factory for a configuration-mode site and
 * works it through its table, model and edit-mode methods as a user would. The first test adds and
 * names a point, hangs an extension under it, saves, and inspects the saved tree. It then adds a
 * second point with the same reference and expects the save to fail while a helper thread closes
 * the message. The second test reaches the editor as a tab of an item viewer opened on a
 * controller template.
 */
package com.rennovio.metasys.ui.component.pointlisteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.ui.component.TabbedItemViewer;
import com.rennovio.framework.ui.component.View;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.wizard.WizardGui;

/**
 * The point list editor (view 96) as the factory makes it, against the stand-in: a point named and
 * numbered, with a trend extension, is saved into the item's point list and reads back as a point
 * with its extension; a second point with the same reference is refused (message, edit mode stays).
 * Needs a display (profile gui): the refusal opens a message.
 */
public class PointListEditorGuiTest
{
    /**
     * Item whose point list the first test edits; the second test opens a child of it.
     */
    private static final String ITEM = "site:ADS1/Programming";
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.CONFIG, true);

    /**
     * Writes through the table's setValueAt rather than into the row object, so values take the
     * same path as typed cells. The row index must already exist in the model.
     */
    private static void name(PointListEditorView view, int row, String reference, String instance)
    {
        view.getTable().setValueAt(reference, row, PointListEditorColumns.REFERENCE.getIndex());
        view.getTable().setValueAt(instance, row, PointListEditorColumns.INSTANCE_NUMBER.getIndex());
    }

    @Test
    public void aPointWithATrendIsSavedAndARepeatedReferenceRefused() throws Exception
    {
        PointListEditorView view = (PointListEditorView) MetasysComponentFactory.instance().createPointListEditor(
                new ViewDefinition(ITEM, 2008, 96, null));
        view.prepareForShow();
        // The item starts with no points, so the first added point lands at row 0.
        assertEquals(0, view.getModel().getRowCount());

        view.setEditMode(true);
        view.addPoint();
        name(view, 0, "ZN-T", "1");
        assertEquals("ZN-T", ((PointListRow) view.getModel().getRowAt(0)).getReference());
        // The extension below is added with this row selected.
        view.getTable().setRowSelectionInterval(0, 0);
        view.addExtension(155, 155);
        // The extension shows as its own table row, so the count is 2; after the save it is
        // reached as the point's single child instead.
        assertEquals(2, view.getModel().getRowCount());
        view.save();
        assertFalse(view.isInEditMode());
        PointListRow point = (PointListRow) view.getModel().getRowAt(0);
        assertEquals("ZN-T", point.getReference());
        assertEquals(1, point.getChildrenCount());
        assertEquals(155, ((PointListRow) point.getChildren().get(0)).getClassId());

        view.setEditMode(true);
        // The selection left over from the first part is dropped before adding. The new row's
        // index is then taken from the row count rather than assumed.
        view.getTable().clearSelection();
        view.addPoint();
        int last = view.getModel().getRowCount() - 1;
        name(view, last, "ZN-T", "2");
        // The refusal opens a message that would otherwise keep save() from returning. The thread
        // from disposeNextDialog closes it, and join makes the edit-mode check run only after
        // that.
        Thread closer = WizardGui.disposeNextDialog();
        view.save();
        closer.join();
        assertTrue("refused: still editing", view.isInEditMode());
    }

    @Test
    public void theSitesControllerTemplateOpensItsPointList()
    {
        DefaultNavNodeModel template = new DefaultNavNodeModel("site:ADS1/Programming.Template-1", "Template-1");
        // The node carries class id 2008, the same id the first test passes in its view
        // definition.
        template.setClassId(Integer.valueOf(2008));
        TabbedItemViewer viewer = (TabbedItemViewer) MetasysComponentFactory.instance().createTabbedItemViewer(template, true, false, false);
        PointListEditorView view = null;
        // Keeps the last PointListEditorView among the viewer's tabs. If there is none, view stays
        // null and prepareForShow throws.
        for (View v : viewer.getViews())
        {
            view = v instanceof PointListEditorView ? (PointListEditorView) v : view;
        }
        view.prepareForShow();
        // The template already holds two points, and the second is referenced SA-T.
        assertEquals(2, view.getModel().getRowCount());
        assertEquals("SA-T", ((PointListRow) view.getModel().getRowAt(1)).getReference());
    }
}
