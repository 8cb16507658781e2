/*
 * Keeps rendering hints as three booleans rather than a map: antialiasing, bilinear sampling and
 * font antialiasing. put turns a hint key and value into one flag, and get turns the flag back
 * into a value. The map constructor, putAll and the key/value constructor all route through put,
 * while the copy constructor copies the flags. Keys other than the three handled ones are accepted
 * but change nothing and read back as null.
 */
package lt.selmera.chart.android.stubs.java.awt;

import java.util.Map;

public class RenderingHints {

    /**
     * Keys compare equal by name, and hashCode follows the name, so equal keys hash alike in maps.
     */
    public static class Key {
        private String name;

        public Key(String name) {
            this.name = name;
        }

        public boolean equals(Object obj) {
            if (obj instanceof Key) {
                return name.equals(((Key) obj).name);
            }
            return false;
        }

        public int hashCode() {
            return name.hashCode();
        }
    }

    public static final Key KEY_ANTIALIASING = new RenderingHints.Key("ANTIALIASING");
    public static final Key KEY_INTERPOLATION = new RenderingHints.Key("INTERPOLATION");
    public static final Key KEY_RENDERING = new RenderingHints.Key("RENDERING");
    public static final Key KEY_TEXT_ANTIALIASING = new RenderingHints.Key("KEY_TEXT_ANTIALIASING");

    public static final Integer VALUE_ANTIALIAS_OFF = 0;
    public static final Integer VALUE_ANTIALIAS_DEFAULT = 1;
    public static final Integer VALUE_ANTIALIAS_ON = 2;

    public static final Integer VALUE_INTERPOLATION_NEAREST_NEIGHBOR = 0;
    public static final Integer VALUE_INTERPOLATION_BILINEAR = 3;
    public static final Integer VALUE_INTERPOLATION_BICUBIC = 4;

    public static final Integer VALUE_RENDER_QUALITY = 5;

    public static final Integer VALUE_TEXT_ANTIALIAS_ON = 1;
    public static final Integer VALUE_TEXT_ANTIALIAS_OFF = 2;
    public boolean doAntialias;
    public boolean doBilinearSampling;
    public boolean doAntialiasFont;

    public RenderingHints(Map<Key, Object> hintsMap) {
        putAll(hintsMap);
    }

    public RenderingHints(RenderingHints hints) {
        // Copies all three flags.
        doAntialias = hints.doAntialias;
        doBilinearSampling = hints.doBilinearSampling;
        doAntialiasFont = hints.doAntialiasFont;
    }

    public void putAll(Map<Key, Object> hintsMap) {
        if (hintsMap != null) {
            // A key missing from the map passes null to put, which turns antialiasing off but
            // leaves bilinear sampling and font antialiasing on.
            put(KEY_ANTIALIASING, hintsMap.get(KEY_ANTIALIASING));
            put(KEY_INTERPOLATION, hintsMap.get(KEY_INTERPOLATION));
            put(KEY_TEXT_ANTIALIASING, hintsMap.get(KEY_TEXT_ANTIALIASING));
        }
    }

    public void add(RenderingHints hints) {
        // Only the antialiasing flag is taken from the other hints.
        doAntialias = hints.doAntialias;
    }

    public RenderingHints(Key key, Object value) {
        put(key, value);
    }

    public Object put(Key key, Object value) {
        // Keys and values are compared by identity; bilinear sampling is on for any value except
        // nearest neighbour, so VALUE_INTERPOLATION_BICUBIC also sets it.
        if (key == KEY_ANTIALIASING) {
            doAntialias = value == VALUE_ANTIALIAS_ON;
        } else if (key == KEY_INTERPOLATION) {
            doBilinearSampling = value != VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
        } else if (key == KEY_TEXT_ANTIALIASING) {
            doAntialiasFont = value != VALUE_TEXT_ANTIALIAS_OFF;
        }
        return value;
    }

    public Object get(Object key) {
        if (key == KEY_ANTIALIASING) {
            return doAntialias ? VALUE_ANTIALIAS_ON : VALUE_ANTIALIAS_OFF;
        } else if (key == KEY_INTERPOLATION) {
            // Only two interpolation values come back, so a bicubic hint reads back as bilinear.
            return doBilinearSampling ? VALUE_INTERPOLATION_BILINEAR : VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
        } else if (key == KEY_TEXT_ANTIALIASING) {
            return doAntialiasFont ? VALUE_TEXT_ANTIALIAS_ON : VALUE_TEXT_ANTIALIAS_OFF;
        } else {
            return null;
        }
    }
}
