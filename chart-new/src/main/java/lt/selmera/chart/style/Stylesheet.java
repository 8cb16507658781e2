/*
 * Holds chart style settings keyed by a dotted context path and an attribute name, and answers
 * lookups by walking from the given context to ever shorter prefixes until a setting is found.
 * Writes go through setValue, which stores explicit nulls as a marker and removes entries given
 * the inherited marker, then tells weak listeners before strong ones unless notification is
 * suspended. The typed getters and setters wrap getObject and setObject with fixed attribute
 * names. Custom serialization moves some drawing values out of the table into separate entry
 * lists, and defaultRead merges them back, reading in the same order they were written.
 */
package lt.selmera.chart.style;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import lt.selmera.chart.android.stubs.java.awt.AlphaComposite;
import lt.selmera.chart.android.stubs.java.awt.BasicStroke;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Composite;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.java.awt.Paint;
import lt.selmera.chart.android.stubs.java.awt.RenderingHints;
import lt.selmera.chart.android.stubs.java.awt.Stroke;
import lt.selmera.chart.style.enums.StyleObject;
import lt.selmera.chart.util.BufferedImageWrapper;
import lt.selmera.util.listener.DefaultListenerList;
import lt.selmera.util.listener.ListenerList;
import lt.selmera.util.listener.WeakListenerList;

public class Stylesheet implements Serializable {

    // ~ Static variables/initializers
    // ───────────────────────────────────────────────────────────

    protected static final Object nullValue = "<NULL>";

    /**
     * Passing this to setObject removes the key, so later lookups fall through to the nearest
     * shorter context that has a value.
     */
    public static final Object inheritedValue = "<INHERITED>";

    public static final Stylesheet defaultStylesheet = new Stylesheet();

    static {
        // Runs after the declaration above, so the instance already exists when the defaults are
        // written into it.
        JavaStylesheetDefaults.fill(defaultStylesheet);
    }

    // ~ Instance variables
    // ──────────────────────────────────────────────────────────

    private boolean _dirty;

    /**
     * One reusable lookup key that findValue resets for each probe; setValue stores fresh Key
     * instances instead.
     */
    private Key key = new Key("", "");
    
    /**
     * While true, both fire methods return without calling any listener; events raised in the
     * meantime are not queued and are not replayed on resume.
     */
    private boolean suspendListeners = false;

    /**
     * Transient because writeObject and readObject write and rebuild the table by hand through
     * defaultWrite and defaultRead.
     */
    transient Hashtable<Key, Object> settings = new Hashtable<Key, Object>();

    /**
     * Strong listeners are not serialized; readObject starts this list empty.
     */
    protected transient DefaultListenerList<StylesheetListener> stylesheetListeners = new DefaultListenerList<StylesheetListener>(
            new StylesheetListener[0]);

    /**
     * Weak listeners are written as an array and re-added one by one on read.
     */
    protected transient ListenerList<StylesheetListener> weakStylesheetListeners = new WeakListenerList<StylesheetListener>(
            new StylesheetListener[0]);

    // ~ Methods
    // ─────────────────────────────────────────────────────────────────────

    public Stylesheet getParentStylesheet() {
        // The base sheet has no parent; null marks the top of the chain.
        return null;
    }

    public void addListener(final StylesheetListener listener) {
        stylesheetListeners.addListener(listener);
    }

    public void removeListener(final StylesheetListener listener) {
        stylesheetListeners.removeListener(listener);
    }

    public void addWeakListener(final StylesheetListener listener) {
        weakStylesheetListeners.addListener(listener);
    }

    public void removeWeakListener(final StylesheetListener listener) {
        weakStylesheetListeners.removeListener(listener);
    }

    protected void fireStylesheetChanged() {
        if(!suspendListeners){
	        // Weak listeners are told before strong ones, and key changes below use the same
	        // order.
	        for (final StylesheetListener listener : weakStylesheetListeners.getListeners()) listener.stylesheetChanged(this);
	        for (final StylesheetListener listener : stylesheetListeners.getListeners())     listener.stylesheetChanged(this);
        }
    }

    protected void fireStylesheetKeyChanged(final Key key) {
    	if(!suspendListeners){
	        for (final StylesheetListener listener : weakStylesheetListeners.getListeners()) {
	            listener.stylesheetKeyChanged(this, key);
	        }
	
	        for (final StylesheetListener listener : stylesheetListeners.getListeners()) {
	            listener.stylesheetKeyChanged(this, key);
	        }
    	}
    }

    /**
     * Setters
     * --------------------------------------------------------------------
     */

    public void setComposite(final String context, final Composite value) {
        setObject(context, "composite", value);
    }

    public void setStroke(final String context, final Stroke value) {
        setObject(context, "stroke", value);
    }

    public void setRenderingHints(final String context, final RenderingHints value) {
        setObject(context, "renderingHints", value);
    }

    public void setFlag(final String context, final String attribute, final int value) {
        setObject(context, attribute, value);
    }

    public void setProperty(final String context, final String attribute,
            final StyleObject value) {
        setObject(context, attribute, value);
    }

    public StyleObject getProperty(final String context, final String attribute) {
        return (StyleObject) getObject(context, attribute);
    }

    public void setFont(final String context, final Font font) {
        setObject(context, "font", font);
    }

    public void setForeground(final String context, final Color color) {
        setColor(context, "foreground", color);
    }

    public void setBackground(final String context, final Color color) {
        setColor(context, "background", color);
    }

    public void setColor(final String context, final String attribute, final Color color) {
        setObject(context, attribute, color);
    }

    public void setPaint(final Paint color) {
        setObject(".", "paint", color);
    }

    public Object getPaint() {
        return getObject(".", "paint");
    }

    public void setPaint(final Paint color, final String context) {
        setObject(context, "paint", color);
    }

    public Object getPaint(final String context) {
        return getObject(context, "paint");
    }

    public void setObject(final String context, final String attribute, final Object value) {
        setValue(context, attribute, value);
    }

    /**
     * Getters
     * --------------------------------------------------------------------
     */

    public Object getObject(final String context, final String attribute) {
        return findValue(context, attribute);
    }

    public Object getComposite(final String context) {
        return getObject(context, "composite");
    }

    public Object getStroke(final String context) {
        return getObject(context, "stroke");
    }

    public Object getRenderingHints(final String context) {
        return getObject(context, "renderingHints");
    }

    public int getFlag(final String context, final String attribute) {
        final Integer result = (Integer) getObject(context, attribute);
        // A missing or explicitly null flag reads as 0; a stored value that is not an Integer
        // fails the cast.
        return result == null ? 0 : result.intValue();
    }

    public Font getFont(final String context) {
        return (Font) getObject(context, "font");
    }

    public Color getForeground(final String context) {
        return getColor(context, "foreground");
    }

    public Color getBackground(final String context) {
        return getColor(context, "background");
    }

    public Color getColor(final String context, final String attribute) {
        final Object result = getObject(context, attribute);

        // A color array is indexed by the numeric last segment of the context
        if (result instanceof Color[]) {
            try {
                final Color[] colors = (Color[]) result;

                // For the root context the sheet's own context is used; in this class getContext
                // returns an empty string, which parseInt rejects, so the result is null.
                String ctx = ".".equals(context) ? getContext() : context;
                if (ctx.indexOf('.') >= 0) {
                    ctx = ctx.substring(ctx.lastIndexOf('.') + 1);
                }
                final int index = Integer.parseInt(ctx);

                // Indices past the end wrap around: context "series.5" with three colors picks 5 %
                // 3 = 2.
                return colors[index % colors.length];
            } catch (final NumberFormatException nfe) {
                // A context whose last segment is not a number, such as "legend", yields no color.
                return null;
            }
        }

        // Any value that is not an array is returned as a single Color.
        return (Color) result;
    }

    /**
     * Helpers
     * ---------------------------------------------------------------------
     */

    protected Object findValue(String context, final String attribute) {
    	// "." and "" both name the root context, so both map to the same stored keys.
    	if(".".equals(context)) {
    		context = "";
    	}
    	
        key.reset(context, attribute);

        Object result = null;

        while (true) {
            result = settings.get(key);

            // Is there a value ?
            if (result != null) {
                // Finding the marker means the key was set to null, which ends the search here
                // rather than inheriting from a shorter context.
                return nullValue.equals(result) ? null : result;
            }

            // No more lookup?
            if (context.length() == 0) {
                // The root was probed without a hit, so there is nothing further to try.
                return null;
            }

            final int index = context.lastIndexOf('.');
            // Drops the last segment: "chart.labels.3" becomes "chart.labels", then "chart", then
            // "". A context starting with a dot, where the only dot is at index 0, jumps straight
            // to the root.
            context = index <= 0 ? "" : context.substring(0, index);
            // Only the tag changes; the attribute stays the one asked for.
            key.setTag(context);
        }
    }

    protected void setValue(String context, final String attribute, final Object value) {
    	if(context.equals(".")) {
    		context = "";
    	}
        // A new Key is made rather than reusing the shared lookup key, because a key held by the
        // table must not change after it is put.
        final Key key = new Key(context, attribute);
        if (value == null) {
            // Null is kept as a marker so it shadows any value set on a shorter context.
            settings.put(key, nullValue);
        } else if (value.equals(inheritedValue)) {
            settings.remove(key);
        } else {
            settings.put(key, value);
        }

        // Only the key-level event fires; fireStylesheetChanged is not called from here.
        fireStylesheetKeyChanged(key);
    }

    public String getContext() {
        return "";
    }

    public StringBuilder getContext(final StringBuilder buffer) {
        return buffer;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // getContext appends nothing in this class, so the text starts with " {". Entries follow
        // the Hashtable's enumeration order, not insertion order.
        getContext(builder).append(" {\n");

        final Enumeration<Key> keys = settings.keys();
        while (keys.hasMoreElements()) {
            final Key key = keys.nextElement();
            builder.append(key).append(" = ").append(settings.get(key))
                    .append('\n');
        }

        builder.append('}');

        return builder.toString();
    }

    public void dispose() {
        // Listeners are left registered; only the settings and the flag are reset.
        settings.clear();
        _dirty = false;
    }

    @Override
    protected void finalize() throws Throwable {
        // Disposes only when the flag is set.
        if (_dirty) {
            dispose();
        }
    }

    // **********************************************
    // Serialization
    // **********************************************

    private void writeObject(final ObjectOutputStream aStream) throws IOException {
        // Writes the non-transient fields _dirty, key and suspendListeners.
        aStream.defaultWriteObject();
        // The weak listener array goes before the settings, matching the order readObject reads
        // them.
        aStream.writeObject(weakStylesheetListeners.getListeners());
        defaultWrite(aStream, settings);
    }

    protected void defaultWrite(final ObjectOutputStream aStream,
            final Hashtable<Key, Object> set) throws IOException {
        final ArrayList<AlphaCompositeEntry> compositeDump = new ArrayList<Stylesheet.AlphaCompositeEntry>();
        final ArrayList<BasicStrokeEntry> strokeDump = new ArrayList<Stylesheet.BasicStrokeEntry>();
        final ArrayList<RenderingHintsEntry> hintsDump = new ArrayList<Stylesheet.RenderingHintsEntry>();
        final ArrayList<BufferedImageWrapper> wrapDump = new ArrayList<BufferedImageWrapper>();
        final ArrayList<Key> removeKeys = new ArrayList<Key>();

        final Enumeration<Key> keyIt = set.keys();

        while (keyIt.hasMoreElements()) {
            final Key key = keyIt.nextElement();

            // Only keys with these attribute names and a value of the matching type move into
            // entry lists; any other value, including one of another type under the same name,
            // stays in the plain table.
            if (key.getAttribute().equals("image")) {
                final Object value = set.get(key);
                if (value instanceof Image) {
                    wrapDump.add(new BufferedImageWrapper(key, (Image) value));
                    removeKeys.add(key);
                }
            }

            else if (key.getAttribute().equals("composite") ||
                // Try with shadowComposite too
                    key.getAttribute().equals("shadowComposite")) {
                final Object value = set.get(key);
                if (value instanceof AlphaComposite) {
                    compositeDump.add(new AlphaCompositeEntry(key, (AlphaComposite) value));
                    removeKeys.add(key);
                }
            } else if (key.getAttribute().equals("stroke")) {
                final Object value = set.get(key);
                if (value instanceof BasicStroke) {
                    strokeDump.add(new BasicStrokeEntry(key, (BasicStroke) value));
                    removeKeys.add(key);
                }
            } else if (key.getAttribute().equals("renderingHints")) {
                final Object value = set.get(key);
                if (value instanceof RenderingHints) {
                    hintsDump.add(new RenderingHintsEntry(key, (RenderingHints) value));
                    removeKeys.add(key);
                }
            } else if (key.getAttribute().equals("paint")) {
                final Object value = set.get(key);
                // A serializable paint, such as a Color, stays in the plain table. Other paints
                // are left out and are absent after reading.
                if (value instanceof Paint && !(value instanceof Serializable)) {
                    removeKeys.add(key);
                }
            }
        }

        // A clone is trimmed so the live settings table keeps every entry.
        @SuppressWarnings("unchecked")
        final Hashtable<Key, Object> plainSet = (Hashtable<Key, Object>) set.clone();
        final int removeLimit = removeKeys.size();
        for (int x = 0; x < removeLimit; x++) {
            plainSet.remove(removeKeys.get(x));
        }

        // The order plain table, composites, strokes, hints, images must match the read order in
        // defaultRead.
        aStream.writeObject(plainSet);
        aStream.writeObject(compositeDump);
        aStream.writeObject(strokeDump);
        aStream.writeObject(hintsDump);
        aStream.writeObject(wrapDump);
        aStream.flush();

        // The stream has already written these lists, so emptying them does not affect the output.
        compositeDump.clear();
        strokeDump.clear();
        hintsDump.clear();
        wrapDump.clear();
    }

    private void readObject(final ObjectInputStream aStream) throws IOException {
        try {
            // Field initializers do not run during deserialization, so the transient listener
            // lists are null here and are built afresh.
            aStream.defaultReadObject();

            stylesheetListeners = new DefaultListenerList<StylesheetListener>(
                    new StylesheetListener[0]);

            // Read weak listeners
            final Object[] listeners = (Object[]) aStream.readObject();
            weakStylesheetListeners = new WeakListenerList<StylesheetListener>(
                    new StylesheetListener[0]);
            for (final Object listener : listeners) {
                weakStylesheetListeners.addListener((StylesheetListener) listener);
            }

            // The settings field is still null at this point; defaultRead does not use its table
            // argument and builds the table from the stream.
            settings = defaultRead(aStream, settings);
        } catch (final ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    protected Hashtable<Key, Object> defaultRead(final ObjectInputStream aStream,
            final Hashtable<Key, Object> set) throws IOException, ClassNotFoundException {
        // The plain table comes first and becomes the base into which rebuilt values are put.
        final Hashtable<Key, Object> result = (Hashtable<Key, Object>) aStream
                .readObject();
        final ArrayList<AlphaCompositeEntry> compositeDump = (ArrayList<AlphaCompositeEntry>) aStream
                .readObject();
        final ArrayList<BasicStrokeEntry> strokeDump = (ArrayList<BasicStrokeEntry>) aStream
                .readObject();
        final ArrayList<RenderingHintsEntry> hintsDump = (ArrayList<RenderingHintsEntry>) aStream
                .readObject();

        final ArrayList<BufferedImageWrapper> wrapDump = (ArrayList<BufferedImageWrapper>) aStream
                .readObject();

        // Each rebuilt value goes under its original key; defaultWrite removed those keys from the
        // plain table, so they are only added back here.
        final int length1 = compositeDump.size();
        for (int x = 0; x < length1; x++) {
            final AlphaCompositeEntry aComposite = compositeDump.get(x);
            result.put(aComposite.getKey(), aComposite.getValue());
        }

        final int length2 = strokeDump.size();
        for (int x = 0; x < length2; x++) {
            final BasicStrokeEntry aStroke = strokeDump.get(x);
            result.put(aStroke.getKey(), aStroke.getValue());
        }

        final int length3 = hintsDump.size();
        for (int x = 0; x < length3; x++) {
            final RenderingHintsEntry aHint = hintsDump.get(x);
            result.put(aHint.getKey(), aHint.getValue());
        }

        final int length4 = wrapDump.size();
        for (int x = 0; x < length4; x++) {
            final BufferedImageWrapper aWrapped = wrapDump.get(x);
            result.put(aWrapped.getKey(), aWrapped.getImage());
        }

        compositeDump.clear();
        strokeDump.clear();
        hintsDump.clear();
        wrapDump.clear();

        return result;
    }
    
    public void resumeListeners() {
    	// Events missed while suspended are not sent now.
    	suspendListeners = false;
    }
    
    public void suspendListeners() {
    	suspendListeners = true;
    }
    

    // ~ Inner Classes
    // ────────────────────────────────────────────────────────────
    static class RenderingHintsEntry extends Entry {

        private static final long serialVersionUID = 466625276311769802L;

        private static final byte ANTIALIAS_ON = 0;

        private static final byte ANTIALIAS_OFF = 1;

        private static final byte ANTIALIAS_DEFAULT = 2;

        /**
         * Stays -1 when the hint is absent or has any other value; getValue then returns hints
         * with no antialiasing entry.
         */
        private byte antialiasing = -1;

        RenderingHintsEntry(final Key key, final RenderingHints hints) {
            super(key);
            // Only the antialiasing hint is recorded; every other hint in the source set is
            // dropped.
            final Object antialias = hints
                    .get(RenderingHints.KEY_ANTIALIASING);
            if (RenderingHints.VALUE_ANTIALIAS_ON.equals(antialias)) {
                antialiasing = ANTIALIAS_ON;
            } else if (RenderingHints.VALUE_ANTIALIAS_OFF.equals(antialias)) {
                antialiasing = ANTIALIAS_OFF;
            } else if (RenderingHints.VALUE_ANTIALIAS_DEFAULT.equals(antialias)) {
                antialiasing = ANTIALIAS_DEFAULT;
            }
        }

        @Override
		public RenderingHints getValue() {
            final Map<RenderingHints.Key, Object> map = new Hashtable<RenderingHints.Key, Object>();
            if (antialiasing == ANTIALIAS_ON) {
                map.put(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
            } else if (antialiasing == ANTIALIAS_OFF) {
                map.put(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
            } else if (antialiasing == ANTIALIAS_DEFAULT) {
                map.put(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_DEFAULT);
            }
            return new RenderingHints(map);
        }
    }

    static class BasicStrokeEntry extends Entry {

        private static final long serialVersionUID = 4168206134956129937L;

        private float width;

        private int cap;

        private int join;

        private float miterlimit;

        private float[] dash;

        private float dash_phase;

        /**
         * Copies the six construction parameters so getValue can build a stroke with the same
         * settings.
         */
        BasicStrokeEntry(final Key key, final BasicStroke stroke) {
            super(key);

            width = stroke.getLineWidth();
            cap = stroke.getEndCap();
            join = stroke.getLineJoin();
            miterlimit = stroke.getMiterLimit();
            dash = stroke.getDashArray();
            dash_phase = stroke.getDashPhase();
        }

        @Override
		public BasicStroke getValue() {
            return new BasicStroke(width, cap, join, miterlimit, dash,
                    dash_phase);
        }
    }

    static class AlphaCompositeEntry extends Entry {

        private static final long serialVersionUID = -9135202000346555540L;

        private int rule;

        private float alpha;

        /**
         * Rule and alpha are enough for getValue to get an equivalent composite from
         * AlphaComposite.getInstance.
         */
        AlphaCompositeEntry(final Key key, final AlphaComposite composite) {
            super(key);
            this.rule = composite.getRule();
            this.alpha = composite.getAlpha();
        }

        @Override
		public AlphaComposite getValue() {
            return AlphaComposite.getInstance(rule, alpha);
        }
    }

}
