/*
 * Keeps a tree of chart entities and their paint objects and shows a row of drop-down buttons for
 * choosing one paint object. addChartObject groups paint objects by entity into items and nests an
 * item under another when its entity's parent is among the other's containers, which are a View's
 * containing objects or a series' markers. A selection comes from selectIndex or a clicked menu
 * check box and passes through setSelectedItem. That method stores it in selected, rebuilds one
 * button per level from the root down to the selected item and notifies listeners. Each button
 * pops up its level's paint objects and child submenus, and the current selection is highlighted
 * in that popup.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import lt.selmera.chart.chart2D.series.MarkerDecorableSeries;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.StyleEditorEntity;
import lt.selmera.chart.engine.View;

class JChartObjectItemChooser extends JPanel {

	
	private static final long serialVersionUID = 3896060749672037540L;
	/**
	 * One button per level of the current selection, ordered from the root item to the selected
	 * item's own item.
	 */
	private ArrayList<JPropertiesButton> buttons = new ArrayList<JPropertiesButton>();
	
	private ActionListener listener;
	/**
	 * Every paint item in creation order, filled by the ChartPaintObjectItem constructor;
	 * selectIndex and getChartObjectAt index into it.
	 */
	private ArrayList<ChartPaintObjectItem> paintItems = new ArrayList<ChartPaintObjectItem>();

	public JChartObjectItemChooser(LayoutManager layout) {
		super(layout);
	}
	
	/**
	 * Climbs index-1 levels from the selected paint item's own item and stops at the root: for own
	 * item A under B under root C, index 1 gives A, 2 gives B, and 3 or more gives C.
	 */
	ChartObjectItem getItemAt(int index){
		ChartObjectItem itemToUse = null, parent, parentToReuse;
		if (selected==null) return null;
		parent = selected.getParentItem();
		parentToReuse = parent;
		// walk up the parent chain, stopping at the topmost existing item
		for (int i=index-1; i>0; i--){
			parent =  parentToReuse.getParent2();
			if (parent!=null) parentToReuse = parent;
		}
		itemToUse = parentToReuse;
		return itemToUse;
	}
	
	public void rebuildButtons(){
		for (JPropertiesButton button : buttons){
			this.remove(button);
		}
		buttons.clear();
		int depth = getDepth();
		// Button i shows getItemAt(depth-i), so with depth 3 the buttons show root, middle and own
		// item from left to right.
		for (int i=0; i<depth; i++){
			JPropertiesButton pb;
			DropDownIconSmall ddis = new DropDownIconSmall();
			pb = new JPropertiesButton("", ddis);
			buttons.add(pb);
			this.add(pb);
			pb.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					JPropertiesButton btn = (JPropertiesButton) e.getSource();
					if (btn==null) return;
					JPopupMenu menu = createPopupMenu ((JPropertiesButton) e.getSource());
					// Centre the popup on the mouse x, or on the button's middle when the mouse is
					// outside it, just below the button.
					Point mouse = btn.getMousePosition();
					int x = (mouse == null) ? btn.getWidth()/2 : mouse.x;
					menu.show(btn, x-menu.getWidth()/2, btn.getSize().height);
					if (selected == null) return;
					// The path runs from the popup through the submenus below the shown item to
					// the selected check box.
					ArrayList<MenuElement> menus = new ArrayList<MenuElement>();
					menus.add(menu);
					// size minus indexOf gives the same level createPopupMenu used, so the first
					// of three buttons gives 3, the root.
					selected.addMenuElements(menus, getItemAt(buttons.size()-buttons.indexOf(btn)));

					MenuElement[] elements = menus.toArray(new MenuElement[menus.size()]);
					MenuSelectionManager.defaultManager().setSelectedPath(elements);
				}
			});
			ChartObjectItem item = getItemAt(depth-i);
			if (item==null) {
				pb.setText("");
				pb.setToolTipText("");
			} else {
				pb.setText(item.toString());
				pb.setToolTipText(item.toString());
			}
			pb.setFont(pb.getFont().deriveFont(9f));
		}
	}
	
	synchronized void addActionListener(ActionListener l) {
		if (l == null) {
			return;
		}
		listener = AWTEventMulticaster.add(listener, l);
	}
	
	/**
	 * Listeners always get command SELECTED with this panel as source, whatever actionCommand
	 * holds.
	 */
	synchronized void fireSelected(String actionCommand){
		if (listener != null) {
			ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "SELECTED");
			listener.actionPerformed(e);	
		}
	}
	
	/**
	 * Per type name, how many items of that type exist; it supplies the number in each item's
	 * label.
	 */
	private Hashtable<String, Integer> nameCounts = new Hashtable<>();
	/**
	 * Roots of the item forest, in the order they became roots.
	 */
	private ArrayList<ChartObjectItem> topItems = new ArrayList<ChartObjectItem> ();  
	/**
	 * Every item, searched so a repeated entity joins its existing item.
	 */
	private ArrayList<ChartObjectItem> allItems = new ArrayList<ChartObjectItem> ();
	
	/**
	 * A paint object of a known entity only joins that item. Otherwise the new item gets the next
	 * number for its type, so the second entity of type X is shown as "X 2". It then adopts any
	 * roots that fit its containers and is offered to the remaining roots, and it becomes a root
	 * only if none of them adopts it.
	 */
	void addChartObject(ChartObjectsMap.TaggedChartObject chartObject){
		for (ChartObjectItem existingItem : allItems){
			if (existingItem.tryAddPaintObject(chartObject)) return;
		}

		String name = getEntityTypeName(chartObject.getChartObject());
		Integer index = nameCounts.get(name);
		if (index == null) {
			index = 1; 
		} else {
			index += 1;
		}
		nameCounts.put(name, index); 
		ChartObjectItem newItem = new ChartObjectItem(chartObject, index);
		allItems.add(newItem);

		// Adopted roots are removed after the loop, so topItems is not changed while it is
		// iterated.
		ArrayList<ChartObjectItem> toRemove = new ArrayList<ChartObjectItem>(); 
		for (ChartObjectItem topItem : topItems){
			boolean adopted = newItem.adoptItem(topItem);
			if (adopted) toRemove.add(topItem);
		}
		topItems.removeAll(toRemove);
		for (ChartObjectItem topItem : topItems){
			boolean adopted = topItem.adoptItem(newItem);
			if (adopted) return;
		}
		topItems.add(newItem);
	}
	
	private class ChartObjectItem{
		private StyleEditorEntity entity;
		private int index;
		/**
		 * Stays null, so nothing is adopted directly, unless the entity's parent is a View or a
		 * MarkerDecorableSeries.
		 */
		private List<?> containers = null;
		private ArrayList<ChartPaintObjectItem> paintItems = new ArrayList<ChartPaintObjectItem>();
		private ArrayList<ChartObjectItem> children = new ArrayList<ChartObjectItem>();
		private ChartObjectItem parent = null;
		private JMenu menu;
		
		public ChartObjectItem getParent2(){
			return parent;
		}

		private ChartObjectItem(ChartObjectsMap.TaggedChartObject chartObject, int index){
			entity = chartObject.getChartObject();
			this.index = index;
			// The new paint item also registers itself in the panel-wide paintItems list.
			paintItems.add(new ChartPaintObjectItem(this, chartObject));
			
			//calculate dependencies
			if (entity.getParent() instanceof View){
				View v = (View) entity.getParent();
				List<?> objects = v.getContainingObjects();
				containers = objects;
				return;
			} 
			if (entity.getParent() instanceof MarkerDecorableSeries){
				MarkerDecorableSeries<?,?> ser = (MarkerDecorableSeries<?, ?>) entity.getParent();
				containers = ser.getMarkers();
			}
		}
		
		private StyleEditorEntity getEntity() {
			return entity;
		}
		
		/**
		 * Matches by identity on the entity; a null entity never collects more paint objects.
		 */
		boolean tryAddPaintObject(ChartObjectsMap.TaggedChartObject chartObject){
			if (entity == null) return false;
			if (entity != chartObject.getChartObject()) return false;
			paintItems.add(new ChartPaintObjectItem(this, chartObject));
			return true;
		}
		
		void setParent(ChartObjectItem parent){
			this.parent = parent;
		}

		/**
		 * Builds a new JMenu on each call and replaces the menu field. A separator appears only
		 * when the item has both paint objects and children, and child submenus are built
		 * recursively.
		 */
		JMenu createMenu(){
			menu = new JMenu(toString());
			menu.setFont(menu.getFont().deriveFont(9f));
			for (ChartPaintObjectItem paintItem : paintItems){
				menu.add(paintItem.getMenuItem());
			}
			if (paintItems.isEmpty()==false && children.isEmpty()==false) menu.addSeparator();
			for (ChartObjectItem childItem : children){
				menu.add(childItem.createMenu());
			}
			
			return menu;
		}
		
		/**
		 * Depth-first: this item's containers are checked before each child's subtree, and the
		 * first match takes the item.
		 */
		boolean adoptItem(ChartObjectItem item){
			if (containers != null && containers.contains(item.getEntity().getParent())) {
				children.add(item);
				item.setParent(this);
				return true;
			}
			for (ChartObjectItem child : children){
				boolean r = child.adoptItem(item);
				if (r) return true;
			}
			return false;
		}
		
		void addMenuElements(ArrayList<MenuElement> menus, ChartObjectItem shown){
			// The shown item's own menu is the popup itself, so the path stops below it.
			if (this == shown) return;
			// Recursing before appending puts the menus in top-down order.
			if (parent!=null) parent.addMenuElements(menus, shown);
			menus.add(menu);
		}

		@Override
		public String toString() {
			return getEntityTypeName(entity)+" "+index;
		}
	}
	
	class ChartPaintObjectItem{
		private ChartObjectItem parentItem;
		private JCheckBoxMenuItem menuItem;
		private ChartObjectsMap.TaggedChartObject taggedObject;
		
		ChartPaintObjectItem(ChartObjectItem parent, ChartObjectsMap.TaggedChartObject taggedChartObject){
			parentItem = parent;
			taggedObject = taggedChartObject;
			// paintItems here is the panel's list, not the owning item's.
			paintItems.add(this);
		}

		public ChartObjectItem getParentItem() {
			return parentItem;
		}

		JCheckBoxMenuItem getMenuItem() {
			// Created once and reused across rebuilt menus, so its checked state persists.
			if (menuItem == null){
				menuItem = new JCheckBoxMenuItem(this.toString());
				menuItem.setFont(menuItem.getFont().deriveFont(9f));
				menuItem.addActionListener(new ActionListener(){

					@Override
					public void actionPerformed(ActionEvent event) {
						// With fireEvent true, clicking the already selected entry changes
						// nothing.
						setSelectedItem(ChartPaintObjectItem.this, true);
					}
					
				});
			}
			return menuItem;
		}
		
		/**
		 * menuItem exists for the selection, since setSelectedItem calls getMenuItem before
		 * storing selected.
		 */
		void addMenuElements(ArrayList<MenuElement> menus, ChartObjectItem shown){
			parentItem.addMenuElements(menus, shown);
			menus.add(menuItem);
		}

		ChartObjectsMap.TaggedChartObject getTaggedObject() {
			return taggedObject;
		}

		@Override
		public String toString() {
			Object obj = taggedObject.getPaintTag();
			String name = obj.getClass().getSimpleName();
			return name + " : "+taggedObject.getPaintTag();
		}
	}

	static String getEntityTypeName(StyleEditorEntity entity) {
		String name = "NULL";
		if (entity==null) return name;
		name = entity.getClass().getSimpleName();
		return name;
	}

	/**
	 * Adding each entry to the popup takes it out of the built JMenu, which stays referenced only
	 * as the item's menu field.
	 */
	JPopupMenu createPopupMenu(JPropertiesButton btn) {
		JPopupMenu popupMenu = new JPopupMenu();
		int btnIndex = buttons.indexOf(btn);
		int reverseBtnIndex = buttons.size()-btnIndex;
		ChartObjectItem item = getItemAt(reverseBtnIndex);
		JMenu jMenu = item.createMenu();
		for (Component comp : jMenu.getMenuComponents()){
			comp.setFont(comp.getFont().deriveFont(9f));
			popupMenu.add(comp);
		}
		return popupMenu;
	}

	/**
	 * Buttons and selected keep their state until the next setSelectedItem.
	 */
	public void clearItems() {
		allItems.clear();
		topItems.clear();
		nameCounts.clear();
		paintItems.clear();
	}
	
	ChartPaintObjectItem selected = null;
	
	/**
	 * An out-of-range index falls back to the last paint item owned by the newest root, or to null
	 * when there is none. Buttons are always rebuilt and listeners always notified, even if the
	 * selection does not change.
	 */
	public void selectIndex(int index){
		if ((index<0) || (paintItems.size() <= index)){
			if (topItems.isEmpty()) {
				setSelectedItem(null, false);
				return;
			}
			ChartPaintObjectItem selectedItem = null;
			ChartObjectItem highestItem = topItems.get(topItems.size()-1);
			for (ChartPaintObjectItem poi :paintItems){
				if (poi.parentItem == highestItem) {
					selectedItem = poi;
				}
			}
			setSelectedItem(selectedItem, false);
			return;
		}
		setSelectedItem(paintItems.get(index), false);
	}
	
	/**
	 * Same lookup and fallback as selectIndex, without changing the selection.
	 */
	protected ChartObjectsMap.TaggedChartObject getChartObjectAt(int index) {
		if ((index>=0) && (paintItems.size() > index)){
			if (paintItems.get(index)== null) return null;
			return paintItems.get(index).taggedObject;
		}
		if (topItems.isEmpty()) {
			return null;
		}
		ChartPaintObjectItem selectedItem = null;
		ChartObjectItem highestItem = topItems.get(topItems.size()-1);
		for (ChartPaintObjectItem poi :paintItems){
			if (poi.parentItem == highestItem) {
				selectedItem = poi;
			}
		}
		if (selectedItem==null) return null;
		return selectedItem.taggedObject;
	}
	
	/**
	 * Counts the items from the selected paint item's own item up to its root, inclusive: an own
	 * item under a root gives 2.
	 */
	int getDepth(){
		if (this.selected==null) return 0;
		ChartObjectItem current = selected.getParentItem();
		int depth =1;
		while(true){
			ChartObjectItem child = current.getParent2();
			if (child == null) return depth;
			current = child; 
			depth++;
		}
	}
	
	void setSelectedItem(ChartPaintObjectItem poi, boolean fireEvent){
		// when requested, skip if the selection does not change
		if (fireEvent==true){
			if (this.selected == null && poi == null) return;
			if (this.selected != null && poi != null && this.selected.equals(poi)) return;
		}
		// Unchecking the old box before checking the new one leaves only the selection's box
		// checked.
		if (selected != null) selected.getMenuItem().setSelected(false);
		if (poi != null) poi.getMenuItem().setSelected(true);
		selected = poi;

		this.rebuildButtons();
		this.fireSelected("SELECTED");
	}
	
	public ChartObjectsMap.TaggedChartObject getSelectedChartObject(){
		if (selected==null) return null;
		return selected.getTaggedObject(); 
	}
	

}
