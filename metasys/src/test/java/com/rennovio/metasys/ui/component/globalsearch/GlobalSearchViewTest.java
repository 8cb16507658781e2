package com.rennovio.metasys.ui.component.globalsearch;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.tree.ServerNavNodeSource;

/**
 * Query &gt; Global search against the stand-in: the items whose name holds the text are found in
 * the server's item tree, and the selected result is the item the annotation and viewer commands
 * take.
 */
public class GlobalSearchViewTest {

	@Rule
	public final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, false);

	@Before
	public void start() throws Exception {
		FrameworkProperties.setRootNode(new DefaultNavNodeModel("site:ADS1"));
		NavTreeView.setDefaultNavNodeSource(new ServerNavNodeSource());
	}

	@Test
	public void itemsWhoseNameHoldsTheTextAreFoundAndTheSelectedOneIsTheViewsItem() throws Exception {
		GlobalSearchView view = new GlobalSearchView();
		assertEquals(1, view.search("av-"));
		GlobalSearchResultsView results = (GlobalSearchResultsView) view.getSelectedView();
		results.getTable().setRowSelectionInterval(0, 0);
		assertEquals("site:ADS1/Programming.AV-1", results.getSelectedNodes()[0].getReference());
		assertEquals("site:ADS1/Programming.AV-1", results.getSelectedData("SELECTED_OBJ_REF"));
		assertEquals(0, view.search("no such item"));
	}
}
