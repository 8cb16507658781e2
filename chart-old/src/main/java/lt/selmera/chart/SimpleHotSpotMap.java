package lt.selmera.chart;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Hashtable;

import lt.selmera.util.ObjectArray;

/**
 * A simple hot spot map implementation.<br>
 *
 * This implementation iterates through all hot spot query results until a match
 * is found.
 */
public class SimpleHotSpotMap extends HotSpotMap {

    // ******************************************
    // Definitions and variables
    // ******************************************

    /**
     * This is the map.
     */
    protected final ObjectArray map = new ObjectArray();

    /**
     * Saves the position hot spots. A position hot spot is a hot spot that has
     * no visible bounds but that serves as a hint position for highlighting a
     * hot spot. Only one position hot spot per chart entity can exist (keyed
     * by the chart entity).
     */
    private final Hashtable positions = new Hashtable();

    // ******************************************
    // Methods
    // ******************************************

    /**
     * Removes the given object from this hot spot map.
     */
    public void clearEntity(ChartEntity entity) {
        // Walks backwards so that removeElementAt never shifts an index still to be visited.
        // Position entries are removed only for entities that also had an area hot spot.
        for (int i = map.size()-1; i >= 0; i--) {
           HotSpot spot = (HotSpot) map.elementAt(i);
           if (contains(entity, spot.entity)) {
               map.removeElementAt(i);
               positions.remove(spot.entity);
               }
            }
         }

    /**
     * Maps an entity to the given hot spot.<br>
     */
    protected void mapEntity(HotSpot spot) {
        map.addElement(spot);
    }

    /**
     * Maps an entity to the given polygon area.<br>
     */
    public void mapEntity(ChartEntity entity, Polygon area) {
        mapEntity(new HotSpot(entity, area));
    }

    /**
     * Maps an entity to the given rectangular area.<br>
     */
    public void mapEntity(ChartEntity entity, Rectangle area) {
        mapEntity(new HotSpot(entity, area));
    }

    /**
     * Creates a <tt>Point</tt> based position hot spot that associates the given
     * entity with the given <tt>position</tt>.<br>
     * Creating a new position hot spot for the given entity overrides an already
     * defined position hot spot for the entity.
     */
    public void mapEntity(ChartEntity entity, Point position) {
        // Stores a copy, so later changes to the caller's point do not move it. Hashtable rejects
        // a null entity.
        positions.put(entity, new Point(position));
    }

    /**
     * Returns the position hot spot for the specified entity if earlier defined
     * for the entity.
     */
    public Point getEntityPosition(ChartEntity entity) {
        // Returns the stored instance, or null if none is mapped.
        return (Point) positions.get(entity);
    }

    /**
     * Finds an entity that is contained at the given position.<br>
     * If two hot spots overlap each other then the one that was mapped last
     * is returned.
     */
    public ChartEntity findEntityAt(Point position) {
        // Walks backwards so that the most recently mapped overlapping spot wins. Position hot
        // spots are never matched here.
        for (int i = map.size()-1; i >= 0; i--) {
            HotSpot spot = (HotSpot) map.elementAt(i);
            if (spot.contains(position)) return spot.entity;
            }
        return null;
         }

    // ******************************************
    // Internal classes
    // ******************************************

    /**
     * Represents a hot spot.
     */
    public static class HotSpot {

        // **************************************
        // Definitions and variables
        // **************************************

        public ChartEntity entity;
        public Rectangle   rectangle;
        public Polygon     polygon;

        // **************************************
        // Constructors
        // **************************************

        /**
         * Creates a new <tt>HotSpot</tt> object.<br>
         *
         * @param  entity  The entity that is represented by the hot spot.
         * @param  rectangle  The rectangular area of the hot spot; a copy of it
         *         is stored.
         */
        public HotSpot(ChartEntity entity, Rectangle rectangle) {
            this.entity    = entity;
            // The rectangle is copied, but a polygon is stored by reference, so later edits to
            // that polygon move the hot spot.
            this.rectangle = new Rectangle(rectangle);
            }

        /**
         * Creates a new <tt>HotSpot</tt> object.<br>
         *
         * @param  entity  The entity that is represented by the hot spot.
         * @param  polygon  The polygon that spans the area of the hot spot.
         */
        public HotSpot(ChartEntity entity, Polygon polygon) {
            this.entity    = entity;
            this.polygon   = polygon;
            }

        // **************************************
        // Methods
        // **************************************

        /**
         * Checks if this hot spot contains the point.
         *
         * @param  point  The point to be checked for if it lies inside this hot
         *         spot or not.
         * @return  True if the point is inside the hot spot and false otherwise.
         */
        public boolean contains(Point point) {
            // Each constructor sets exactly one shape, and a polygon takes precedence.
            return (polygon != null ? polygon.contains(point) : rectangle.contains(point));
            }
        }
    }
