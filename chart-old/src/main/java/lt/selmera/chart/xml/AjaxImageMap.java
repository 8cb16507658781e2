/*
 * Collects hot spots for chart entities while a chart is rendered and turns them into HTML area
 * tags. Links are registered with defineLink. Each mapEntity call reads the entity's properties,
 * drops legend entities when legends are hidden, and asks findLink for the best matching link. If
 * a link is found, it stores a LinkSpot that joins the link, the entity and the shape. renderMap
 * later emits an area tag for each stored spot whose link has an id.
 */
package lt.selmera.chart.xml;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Properties;

import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.SimpleHotSpotMap;
import lt.selmera.chart.servlet.ImageMap;
import lt.selmera.util.ObjectArray;

/**
 * Image map that renders HTML area tags for chart entities that have a
 * defined {@link AjaxImageMapLink}.
 * 
 * Each area gets an id attribute built by the link, in the form
 * id="LinkId,property:value,property:value,...", holding the properties of the
 * entity and of all its parent entities.
 */
public class AjaxImageMap extends ImageMap {
	/**
	 * Hot spot that keeps the link matched to its entity, so that renderMap can ask that link for
	 * the id attribute of the area.
	 */
	private class LinkSpot extends SimpleHotSpotMap.HotSpot {
		public LinkSpot(AjaxImageMapLink link, ChartEntity entity, Polygon polygon) {
			super(entity, polygon);
			this.link = link;
		}

		public LinkSpot(AjaxImageMapLink link, ChartEntity entity,
				Rectangle rectangle) {
			super(entity, rectangle);
			this.link = link;
		}

		private boolean hasId() {
			return link.id != null;
		}

		private String buildAreaTag() {
			StringBuffer areaTag = new StringBuffer();
			
			String areaDef;
			if (polygon != null)
				areaDef = AjaxImageMap.buildPolygonDef(AjaxImageMap.this, polygon);
			else
				areaDef = AjaxImageMap.buildRectangleDef(AjaxImageMap.this, rectangle);
			
			// The link builds the id attribute from the entity and its parents; the shape text
			// comes from the enclosing map's buildHTMLdef, for the polygon if one was given,
			// otherwise for the rectangle.
			areaTag.append("<area ").append(link.buildHTMLdef(entity))
				.append(" style=\"cursor: default\" ").append(areaDef)
				.append("/>");
			
			return areaTag.toString();
		}

		static boolean hasIdOf(LinkSpot instance) {
			return instance.hasId();
		}

		static String buildAreaTagOf(LinkSpot instance) {
			return instance.buildAreaTag();
		}

		private static final long serialVersionUID = 4649153831410786242L;

		public AjaxImageMapLink link;

	}

	private static final long serialVersionUID = 48074567364511024L;

	public AjaxImageMap() {
		super();
	}

	/**
	 * A link with a null entity is ignored, which keeps findLink from calling equals on a null
	 * entity.
	 */
	public void defineLink(AjaxImageMapLink link) {
		if (link.getEntity() != null) {
			definedLinks.addElement(link);
		}
	}

	public void undefineLink(AjaxImageMapLink link) {
		definedLinks.removeElement(link);

		// Walking from the end lets removeElementAt drop a spot without shifting the spots not yet
		// checked. The cast assumes map holds only LinkSpot objects.
		int i = map.size() - 1;
		while (i >= 0) {
			LinkSpot spot = (LinkSpot) map.elementAt(i);
			if (spot.link == link)
				map.removeElementAt(i);
			--i;
		}
	}

	public void mapEntity(ChartEntity entity, Rectangle rectangle) {
		Properties attrs = new Properties();
		entity.fillEntitySheet(attrs);

		// Legend entities are recognised by the sheet property legend=true; with legendsVisible
		// false they get no spot.
		if (!legendsVisible
				&& attrs.getProperty("legend", "").equals(
						"true"))
			return;

		// An entity with no matching link gets no hot spot at all.
		AjaxImageMapLink link = findLink(entity);
		if (link != null) {
			LinkSpot spot = new LinkSpot(link, entity, rectangle);
			mapEntity(spot);
		}
	}

	public void mapEntity(ChartEntity entity, Polygon polygon) {
		Properties attrs = new Properties();
		entity.fillEntitySheet(attrs);

		if (!legendsVisible
				&& attrs.getProperty("legend", "").equals(
						"true"))
			return;

		AjaxImageMapLink link = findLink(entity);
		if (link != null) {
			LinkSpot spot = new LinkSpot(link, entity, polygon);
			mapEntity(spot);
		}
	}

	private AjaxImageMapLink findLink(ChartEntity entity) {
		AjaxImageMapLink ret = null;

		// Scans from the most recently defined link. An equal entity wins at once. Otherwise a
		// link whose entity contains the given one replaces the current choice, unless its entity
		// also contains the current choice's entity. Example: if contains(A, B) holds and
		// contains(B, A) does not, and both contain the entity, B is kept in either scan order.
		int i = definedLinks.size() - 1;
		while (i >= 0) {
			AjaxImageMapLink iml = (AjaxImageMapLink) definedLinks.elementAt(i);

			if (iml.getEntity().equals(entity)) {
				// exact match
				ret = iml;
				break;
			}

			// otherwise prefer the most specific link whose entity
			// contains the given entity.
			if (contains(iml.getEntity(), entity)) {
				if (ret == null || !contains(iml.getEntity(), ret.getEntity()))
					ret = iml;
			}
			--i;
		}

		return ret;
	}

	public String renderMap() {
		StringBuffer ret = new StringBuffer();

		// Tags come out in reverse order of mapping; spots whose link id is null produce no tag.
		int i = map.size() - 1;
		while (i >= 0) {
			LinkSpot spot = (LinkSpot) map.elementAt(i);
			if (LinkSpot.hasIdOf(spot))
				ret.append(LinkSpot.buildAreaTagOf(spot));

			--i;
		}

		return ret.toString();
	}

	// ====================================================================
	// static proxies to buildHTMLdef

	static String buildPolygonDef(AjaxImageMap instance, Polygon polygon) {
		return instance.buildHTMLdef(polygon);
	}

	static String buildRectangleDef(AjaxImageMap instance, Rectangle rectangle) {
		return instance.buildHTMLdef(rectangle);
	}

	// ====================================================================
	// Attributes

	protected ObjectArray definedLinks = new ObjectArray();

	/**
	 * True by default, so legend entities are mapped unless this is switched off.
	 */
	private boolean legendsVisible = true;
}
