/*
 * Collects clickable regions of a rendered chart and writes them as HTML AREA elements. Links are
 * defined per chart entity. When an entity is mapped, by rectangle or by polygon, it gets the most
 * specific defined link: an exact match first, else the innermost link entity that contains it.
 * Entities with no link are not mapped. Legend entities are skipped while mapLegend(false) is in
 * effect, and polygons are cut down to a point limit before they are written out.
 */
package lt.selmera.chart.servlet;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Properties;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.SimpleHotSpotMap;
import lt.selmera.util.ObjectArray;

public class ImageMap extends SimpleHotSpotMap {
    private int maxPolygonPoints = 90;
    protected ObjectArray definedLinks = new ObjectArray(); //ImageMapLink objects
    private boolean legendVisible = true;

    public ImageMap() {
    }

    public void setMaxPolygonPoints(int maxPolygonPoints) {
        this.maxPolygonPoints = maxPolygonPoints;
    }

    public void defineLink(ImageMapLink link) {
        definedLinks.addElement(link);
    }

    public void undefineLink(ImageMapLink link) {
        definedLinks.removeElement(link);
        // Walks backwards so that removing an element does not shift the indices still to be
        // visited.
        int i = map.size() - 1;
        for (; i >= 0; i--) {
            LinkSpot spot = (LinkSpot) map.elementAt(i);
            if (spot.link == link) {
                map.removeElementAt(i);
            }
        }
    }

    public void mapEntity(ChartEntity entity, Rectangle title) {
        Properties props = new Properties();
        entity.fillEntitySheet(props);
        // Whether an entity is a legend item is read from the "legend" entry its entity sheet
        // fills in.
        if (!legendVisible && props.getProperty("legend", "").equals("true")) {
            return;
        }

        ImageMapLink link = findLink(entity);

        if (link != null) {
            mapEntity(new LinkSpot(link, entity, title));
        }
    }

    public void mapEntity(ChartEntity entity, Polygon polygon) {
        Properties props = new Properties();
        entity.fillEntitySheet(props);
        if (!legendVisible && props.getProperty("legend", "").equals("true")) {
            return;
        }

        ImageMapLink link = findLink(entity);

        if (link != null) {
            mapEntity(new LinkSpot(link, entity, polygon));
        }
    }

    public void mapLegend(boolean on) {
        legendVisible = on;
    }

    /**
     * Scans from the last defined link to the first. An exact entity match returns at once.
     * Otherwise, among links whose entity contains the target, a candidate is replaced unless the
     * new link's entity contains the current one, so the innermost wins. With outer link A and
     * inner link B both containing the target, the result is B in either scan order.
     */
    private ImageMapLink findLink(ChartEntity entity) {
        int i = definedLinks.size() - 1;
        ImageMapLink link = null;
        for (; i >= 0; i--) {
            ImageMapLink l2 = (ImageMapLink) definedLinks.elementAt(i);
            if (l2.getEntity().equals(entity)) {
                link = l2;
                break;
            }
            if (contains(l2.getEntity(), entity)) {
                if (link == null || !contains(l2.getEntity(), link.getEntity())) {
                    link = l2;
                }
            }
        }
        return link;
    }

    /**
     * Extra path length of going through point 2 instead of straight from point 1 to point 3. For
     * (0,0),(1,0),(2,0) it is 1+1-2 = 0; for (0,0),(1,1),(2,0) it is about 0.83.
     */
    private static double detour(int x1, int y1, int x2, int y2, int x3, int y3) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        double d1 = Math.sqrt(dx * dx + dy * dy); // point1-point2 distance

        dx = x3 - x2;
        dy = y3 - y2;
        double d2 = Math.sqrt(dx * dx + dy * dy); // point2-point3 distance

        dx = x3 - x1;
        dy = y3 - y1;
        double d3 = Math.sqrt(dx * dx + dy * dy); // point1-point3 distance

        return d1 + d2 - d3;
    }

    /**
     * Returns the same polygon when it is already within the limit; otherwise works on copies so
     * the caller's polygon is unchanged. Each pass scans all points, with neighbours wrapping
     * around the closed outline. It then removes the point with the smallest detour by shifting
     * the rest down. Ties go to the lowest index because the comparison is strict. A 100-point
     * outline with the default limit of 90 takes 10 passes.
     */
    private Polygon simplifyPolygon(Polygon p) {
        if (p.npoints <= maxPolygonPoints) {
            return p;
        }
        int n = p.npoints;
        int[] xpoints = new int[n];
        int[] ypoints = new int[n];
        System.arraycopy(p.xpoints, 0, xpoints, 0, n);
        System.arraycopy(p.ypoints, 0, ypoints, 0, n);
        // repeatedly drop the point whose removal changes the outline least
        while (n > maxPolygonPoints) {
            double minDetour = Double.MAX_VALUE;
            int pos = 0;
            for (int i = 0; i < n; i++) {
                double detour = detour(xpoints[(i - 1 + n) % n], ypoints[(i - 1 + n) % n],
                        xpoints[i], ypoints[i],
                        xpoints[(i + 1) % n], ypoints[(i + 1) % n]);
                if (detour < minDetour) {
                    minDetour = detour;
                    pos = i;
                }

            }
            System.arraycopy(xpoints, pos + 1, xpoints, pos, n - pos - 1);
            System.arraycopy(ypoints, pos + 1, ypoints, pos, n - pos - 1);
            n--;
        }

        return new Polygon(xpoints, ypoints, n);
    }

    /**
     * Coordinates are written as flat x,y pairs: a triangle gives shape="poly"
     * coords="0,0,10,0,10,10".
     */
    protected String buildHTMLdef(Polygon p) {
        StringBuffer sb = new StringBuffer();
        Polygon spoly = simplifyPolygon(p);
        for (int i = 0; i < spoly.npoints; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(spoly.xpoints[i]);
            sb.append(",");
            sb.append(spoly.ypoints[i]);
        }
        StringBuffer result = new StringBuffer().append("shape=\"poly\" coords=\"").append(sb.toString()).append("\"");
        return result.toString();
    }

    /**
     * The rectangle's left, top, right and bottom edges: x=10, y=20, width 30, height 40 gives
     * coords="10,20,40,60".
     */
    protected String buildHTMLdef(Rectangle r) {
        boolean swapFlag = ChartImageBuilder.swapFlag;
        String result = new StringBuffer().append("shape=\"rect\" coords=\"").append(r.x).append(",").append(r.y).append(",").append(r.x + r.width).append(",").append(r.y + r.height).append("\"").toString();
        // flips the builder's static flag while the shared chart flag is set
        if (AbstractChartObject.sharedFlag) {
            ChartImageBuilder.swapFlag = !swapFlag;
        }
        return result;
    }

    /**
     * Spots are written from last mapped to first, one per line with no trailing newline. Where
     * areas overlap, HTML uses the first matching area, so later-mapped spots take precedence.
     */
    public String renderMap() {
        StringBuffer sb = new StringBuffer();
        int i = map.size() - 1;
        for (; i >= 0; i--) {
            sb.append(((LinkSpot) map.elementAt(i)).toHtmlArea());
            if (i != 0) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    private class LinkSpot extends HotSpot {
        public ImageMapLink link;

        public LinkSpot(ImageMapLink link, ChartEntity entity, Polygon polygon) {
            super(entity, polygon);
            this.link = link;
        }

        public LinkSpot(ImageMapLink link, ChartEntity entity, Rectangle rectangle) {
            super(entity, rectangle);
            this.link = link;
        }

        private String toHtmlArea() {
            // A polygon, when present, is used in place of the rectangle.
            String coordsDef = polygon != null ? ImageMap.this.buildHTMLdef(polygon) : ImageMap.this.buildHTMLdef(rectangle);
            return new StringBuffer().append("<AREA ").append(link.buildHTMLdef(entity)).append(" ").append(coordsDef).append(">").toString();
        }
    }
}
