package lt.selmera.chart.xml.objects;

/**
 * Source of the chart marker data.
 * <p/>
 * <p>The object holds chart marker value, series values coordinates, etc.
 *
 */

public class Markerdata {

    /**
     * Defaults: an empty name at position 0, 0.
     */
    private String name = "";
    private int xPosition = 0;
    private int yPosition = 0;


    /**
     * Sets name of the piece of markerdata.
     *
     * @param aName name of the piece of markerdata
     */
    public void setName(String aName) {
        name = aName;
    }


    /**
     * Returns name of the piece of markerdata.
     *
     * @return name of the piece of markerdata
     */
    public String getName() {
        return name;
    }


    /**
     * Sets x coordinate of the piece of markerdata.
     *
     * @param anX x coordinate of the piece of markerdata
     */
    public void setX(int anX) {
        // Integer coordinates with no range check, so negative values are stored as given.
        xPosition = anX;
    }


    /**
     * Returns x coordinate of the piece of markerdata.
     *
     * @return x coordinate of the piece of markerdata
     */
    public int getX() {
        return xPosition;
    }


    /**
     * Sets y coordinate of the piece of markerdata.
     *
     * @param anY y coordinate of the piece of markerdata
     */
    public void setY(int anY) {
        yPosition = anY;
    }


    /**
     * Returns y coordinate of the piece of markerdata.
     *
     * @return y coordinate of the piece of markerdata
     */
    public int getY() {
        return yPosition;
    }
}
