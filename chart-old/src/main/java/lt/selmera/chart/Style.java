/*
 * Holds a style that layers its own values over those of a parent stylesheet and keeps a merged
 * cache of both in settings. Values set here go into localValues and are merged with the parent's
 * settings by generateStylesheetCache, which re-addresses parent keys under this style's tag
 * relative to it. A listener on the parent rebuilds the cache and re-fires change events, so
 * chains of sub-styles stay current. Custom serialization writes AWT composites, strokes and
 * rendering hints as separate entry lists.
 */
package lt.selmera.chart;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class Style extends Stylesheet {

    /**
     * Dotted path of this style within its parent; the root style stores an empty string, and
     * cleanup sets it to null.
     */
    private String tag;
    /**
     * Values set directly on this style, which take precedence over inherited ones; transient
     * because writeObject and readObject move it themselves.
     */
    private transient Hashtable localValues = new Hashtable();
    private Stylesheet parent;
    private boolean autoCleanup;

    /**
     * Kept in a final field so the same instance can be removed from the parent later with
     * removeWeakListener.
     */
    private final StylesheetListener parentListener = new StylesheetListenerImpl();

    class StylesheetListenerImpl implements StylesheetListener, Serializable {
        public void stylesheetChanged(Stylesheet styleSheet) {
            refreshStylesheetCache();
            fireStylesheetChanged();
        }

        public void stylesheetKeyChanged(Stylesheet styleSheet, Key k) {
            String altTag = k.tag + ".";
            // With tag "axis", key tag "axis.label" gives "axis.label.", and cutting "axis." from
            // the key tag leaves "label", the same form the cache uses.
            if (altTag.startsWith(tagOf(Style.this) + ".")) {
                altTag = k.tag.substring(Math.min(k.tag.length(), tagOf(Style.this).length() + 1));
                Key altKey = new Key(altTag, k.attribute);
                if (refreshStylesheetCacheKey(altKey)) {
                    fireStylesheetKeyChanged(altKey);
                }
            }
            // The unchanged key is refreshed and forwarded too, since the third pass of
            // generateStylesheetCache also copies parent keys under their own tag.
            refreshStylesheetCacheKey(k);
            fireStylesheetKeyChanged(k);
        }
    }

    /**
     * The parent is assigned before setTag, because setTag rebuilds the cache from the parent's
     * settings.
     */
    public Style(Stylesheet parentSheet, String tag) {
        this.parent = parentSheet;

        if (parentSheet != null) {
            parentSheet.addWeakListener(parentListener);
        }
        setTag(tag);
    }

    public Style() {
        // Creates a root style under the default stylesheet.
        this(Stylesheet.defaultStylesheet, ".");
    }

    public void setParentStylesheet(Stylesheet parentSheet) {
        // Moves the listener from the old parent to the new one, then rebuilds the whole cache and
        // notifies this style's own listeners.
        this.parent.removeWeakListener(parentListener);
        this.parent = parentSheet;
        this.parent.addWeakListener(parentListener);
        refreshStylesheetCache();
        fireStylesheetChanged();
    }
    
    public Stylesheet getParentStylesheet() {
        return parent;
    }

    public void setTag(String tag) {
        // The "." literal denotes the root style and is stored as an empty tag.
        if (".".equals(tag)) tag = "";
        this.tag = tag;
        refreshStylesheetCache();
    }

    public Style getSubStyle(String tag) {
        // The sub-style uses this style as its parent, so its tag is resolved against this style's
        // merged settings: tag "label" under a style tagged "axis" finds entries that the upper
        // sheet held under "axis.label".
        return new Style(this, tag);
    }

    public Object getComposite() {
        // The getters and setters below address this style's own entries through the "." tag.
        return getComposite(".");
    }

    public Object getStroke() {
        return getStroke(".");
    }

    public Object getRenderingHints() {
        return getRenderingHints(".");
    }

    public int getFlag(String attribute) {
        return getFlag(".", attribute);
    }

    public Font getFont() {
        return getFont(".");
    }

    public Color getForeground() {
        return getForeground(".");
    }

    public Color getBackground() {
        return getBackground(".");
    }

    public Color getColor(String attribute) {
        return getColor(".", attribute);
    }

    public Object getObject(String attribute) {
        return getObject(".", attribute);
    }

    public void setComposite(Composite comp) {
        setComposite(".", comp);
    }
    
    public void setStroke(Stroke stroke) {
        setStroke(".", stroke);
    }

    public void setRenderingHints(RenderingHints hints) {
        setRenderingHints(".", hints);
    }

    public void setFlag(String sheet, int flag) {
        // The sheet argument is passed on as the attribute name.
        setFlag(".", sheet, flag);
    }

    public void setFont(Font font) {
        setFont(".", font);
    }

    public void setForeground(Color color) {
        setForeground(".", color);
    }

    public void setBackground(Color color) {
        setBackground(".", color);
    }

    public void setColor(String attribute, Color value) {
        setColor(".", attribute, value);
    }

    public void setObject(String attribute, Object value) {
        setObject(".", attribute, value);
    }

    protected void generateStylesheetCache() {
        // Only keys not yet in settings are added, so the pass order sets precedence: local
        // values, then parent values addressed to this tag, then the other parent values. With tag
        // "axis", parent key ("axis", "font") becomes ("", "font") and ("axis.label", "color")
        // becomes ("label", "color").
        String altTag = tag + ".";
        Stylesheet parentSheet = getParentStylesheet();

        // First, refresh local values.
        for (Enumeration en = localValues.keys(); en.hasMoreElements();) {
            Key k = (Key) en.nextElement();
            if (!settings.containsKey(k)) {
                settings.put(k, localValues.get(k));
            }
        }

        // Second, refresh inherited values addressed to this style or its sub-styles.
        if (altTag.length() != 0) {
            // Get all keys from the parent sheet:
            for (Enumeration en2 = parentSheet.settings.keys(); en2.hasMoreElements();) {
                Key k2 = (Key) en2.nextElement();
                String altTag2 = k2.tag + ".";

                // If the key is for a child of this style:
                if (altTag2.startsWith(altTag)) {
                    // A key whose tag equals this style's tag maps to the empty tag, the style's
                    // own root.
                    String childTag = "";
                    if (altTag2.length() > altTag.length()) {
                        // It is a sub-style of this style.
                        childTag = k2.tag.substring(altTag.length());
                    }

                    // If there is not a local value for same key, insert it:
                    Key k3 = new Key(childTag, k2.attribute);
                    if (!settings.containsKey(k3)) {
                        settings.put(k3, parentSheet.settings.get(k2));
                    }
                }
            }
        }

        // Third, copy the remaining parent keys that have no value yet.
        for (Enumeration en2 = parentSheet.settings.keys(); en2.hasMoreElements();) {
            Key k = (Key) en2.nextElement();
            if (!settings.containsKey(k)) {
                settings.put(k, parentSheet.settings.get(k));
            }
        }
    }

    protected void refreshStylesheetCache() {
        // Clearing comes first because generateStylesheetCache never overwrites a key that is
        // already present.
        settings.clear();
        generateStylesheetCache();
    }

    /** Returns true if this refresh caused modified value. Returns false otherwise.
     *  This method is addressed for Style audjustment on listening to its parent's value change.
     *  */
    protected boolean refreshStylesheetCacheKey(Key _k) {
        if (localValues.contains(_k)) return false;

        // Only this key is removed before regenerating, so the rebuild refills just it; the result
        // compares by reference, so an equal but distinct object also counts as a change.
        Object old_val = settings.get(_k);
        settings.remove(_k);
        generateStylesheetCache();

        return old_val != settings.get(_k);
    }

    protected void setValue(String tag, String attribute, Object value) {
        // The "." literal denotes the root style and is stored as an empty tag.
        if (".".equals(tag)) tag = "";
        
        Key k = new Key(tag, attribute);

        // Setting a value equal to inheritedValue drops the local override, and refreshing the key
        // lets the parent's value show through again.
        if (value != null && value.equals(inheritedValue)) {
            localValues.remove(k);
            refreshStylesheetCacheKey(k);
        } else {
            // Hashtable rejects null values, so null is kept as the nullValue marker, while
            // super.setValue still receives the original value.
            localValues.put(k, value == null ? nullValue : value);
            super.setValue(tag, attribute, value);
        }
    }

    public String getContext() {
        // Joins the parent's context and this tag with a dot; a root style, whose tag is empty,
        // gives a context ending in a dot.
        return parent.getContext() + "." + tag;
    }

    /**
     * Cleanup only stops listening to the parent, which its owner still uses. Clearing autoCleanup
     * keeps finalize from running it again.
     */
    public void cleanup() {
        tag = null;
        localValues.clear();

        parent.removeWeakListener(parentListener);
        super.cleanup();
        autoCleanup = false;

    }

    protected void finalize() throws Throwable {
        if (autoCleanup) {
            cleanup();
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // AlphaComposite, BasicStroke and RenderingHints from AWT are not serializable, so values
        // of those types under the matching attributes are written as entry wrappers instead of
        // inside the table. Paint values under "paint" are left out of the stream entirely.
        out.defaultWriteObject();

        ArrayList alphaList = new ArrayList();
        ArrayList basicStrokeList = new ArrayList();
        ArrayList renderHintsList = new ArrayList();
        ArrayList toBeRemoveList = new ArrayList();

        // Collect the composites, strokes, rendering hints and paints to be written separately.
        for (Enumeration en = localValues.keys(); en.hasMoreElements();) {
            Key k = (Key) en.nextElement();
            if (k.getAttribute().equals("composite") || k.getAttribute().equals("shadowComposite")) {
                Object v = localValues.get(k);
                if (v instanceof AlphaComposite) {
                    AlphaComposite alpha = (AlphaComposite) v;
                    alphaList.add(new AlphaCompositeEntry(k, alpha));
                    toBeRemoveList.add(k);
                }
            }
            if (k.getAttribute().equals("stroke")) {
                Object v = localValues.get(k);
                if (v instanceof BasicStroke) {
                    BasicStroke basicStroke = (BasicStroke) v;
                    basicStrokeList.add(new BasicStrokeEntry(k, basicStroke));
                    toBeRemoveList.add(k);
                }
            }
            if (k.getAttribute().equals("renderingHints")) {
                Object v = localValues.get(k);
                if (v instanceof RenderingHints) {
                    RenderingHints hints = (RenderingHints) v;
                    renderHintsList.add(new RenderingHintsEntry(k, hints));
                    toBeRemoveList.add(k);
                }
            }
            if (k.getAttribute().equals("paint")) {
                Object v = localValues.get(k);
                if (v instanceof Paint) {
                    toBeRemoveList.add(k);
                }
            }
        }

        // A clone is edited so the live table still holds every value after writing.
        Hashtable altLocalValues = (Hashtable) localValues.clone();
        // Remove the collected values from the copy of the table.
        for (Iterator it = toBeRemoveList.iterator(); it.hasNext();) {
            Key k = (Key) it.next();
            altLocalValues.remove(k);
        }

        // Write order is the table, then the alpha, stroke and hints lists; readObject reads them
        // back in the same order.
        out.writeObject(altLocalValues);

        // All AlphaCompositeEntry serializable
        out.writeObject(alphaList);
        // Writes all BasicStrokeEntry serializable
        out.writeObject(basicStrokeList);
        // Writes all RenderingHintsEntry serializable
        out.writeObject(renderHintsList);

        out.flush();
    }

    private void readObject(ObjectInputStream in) throws IOException {
        try {
            in.defaultReadObject();

            // localValues is transient, so it is restored here from the table written by
            // writeObject.
            localValues = (Hashtable) in.readObject();

            // The property is compared as a string: "1.1.8" sorts before "1.2" and returns here,
            // while "1.8.0" does not.
            if (System.getProperty("java.version").compareTo("1.2") < 0) {
                // Versions before 1.2 read only the local values table.
                return;
            }

            ArrayList alphaList = (ArrayList) in.readObject();
            ArrayList basicStrokeList = (ArrayList) in.readObject();
            ArrayList renderHintsList = (ArrayList) in.readObject();

            // Each wrapper is turned back into its AWT object and put under its original key, next
            // to the entries read from the table.
            for (int i = 0; i < alphaList.size(); i++) {
                AlphaCompositeEntry ace = (AlphaCompositeEntry) alphaList.get(i);
                localValues.put(ace.getKey(), ace.toAlphaComposite());
            }

            for (int i = 0; i < basicStrokeList.size(); i++) {
                BasicStrokeEntry ace = (BasicStrokeEntry) basicStrokeList.get(i);
                localValues.put(ace.getKey(), ace.toBasicStroke());
            }

            for (int i = 0; i < renderHintsList.size(); i++) {
                RenderingHintsEntry ace = (RenderingHintsEntry) renderHintsList.get(i);
                localValues.put(ace.getKey(), ace.toRenderingHints());
            }

        } catch (ClassNotFoundException exc) {
            // A missing class is rethrown as IOException, the only checked exception this method
            // declares.
            exc.printStackTrace();
            throw new IOException(exc.toString());
        }

    }

    static String tagOf(Style me) {
        // Static accessor the inner listener uses to read the enclosing style's tag.
        return me.tag;
    }
}
