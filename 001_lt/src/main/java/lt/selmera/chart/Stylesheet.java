package lt.selmera.chart;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.Enumeration;
import java.util.Hashtable;

import lt.selmera.util.DefaultListenerList;
import lt.selmera.util.FixedListenerList;
import lt.selmera.util.ListenerList;
import lt.selmera.util.WeakListenerList;

/**
 * This class stores chart component style as values keyed by a context and an attribute name. A shared
 * default stylesheet is filled with default settings when the class is loaded.
 * <p>
 * Chart components use their context to find specific style information. Component context can be any arbitrary
 * string, for example hierarchically structured context strings like "chartObject.marker.3". When searching
 * for some key in the stylesheet, first the whole context string is checked, and then context is shortened at
 * '.' marks until a value is found or the context becomes empty.
 * @see Stylesheet.Key
 * @see StylesheetListener
 */
public class Stylesheet {

  /**
   * Value stored in place of null, so that a null value is obtained from lookup, but the key will not behave
   * as absent, i.e. lookup does not continue in shorter contexts.
   */
  protected final static Object nullValue = "<NULL>";
  /**
   * Value to set in stylesheet to remove the key (context/attribute), so that lookup continues in shorter
   * contexts.
   */
  public final static Object inheritedValue = "<INHERITED>";
  /**
   * Default stylesheet is loaded with default settings when the class is loaded.
   */
  public final static Stylesheet defaultStylesheet;
  /**
   * A key-object pair that defines a specific style parameter.
   * @see Stylesheet
   */
  public static class Key {
    /**
     * Tag and attribute are interned so that equals can compare them with == instead of equals().
     */
    int hash;
    String tag, attribute;
    Key(String tag, String attribute) {
      this.tag = tag.intern();
      this.attribute = attribute.intern();
      // The hash comes from the string contents, so equal pairs get equal hashes whether or not
      // they are the same string objects.
      hash = tag.hashCode() ^ attribute.hashCode();
    }
    public String getTag() {
      return tag;
    }
    public String getAttribute() {
      return attribute;
    }
    /**
     * Only used in recursive findValue lookup
     */
    void setTag(String tag) {
      // This mutates the key. It must only be called on a key that is not stored in settings, or
      // its Hashtable bucket would no longer match its hash.
      this.tag = tag.intern();
      hash = tag.hashCode() ^ attribute.hashCode();
    }
    /**
     * Only used in recursive findValue lookup
     */
    void setTagAndAttribute(String tag, String attribute) {
      this.tag = tag.intern();
      this.attribute = attribute.intern();
      hash = tag.hashCode() ^ attribute.hashCode();
    }
    public String toString() {
      return tag+"/"+attribute;
    }
    public int hashCode() {
      return hash;
    }
    public boolean equals(Object o) {
      // Equality relies on the interning done in the constructor and setters.
      Key k = (Key)o;
      return k.tag == tag && k.attribute == attribute;
    }
  }

  protected final Hashtable settings = new Hashtable();
  private DefaultListenerList strongListeners = new DefaultListenerList(new StylesheetListener[0]);
  /**
   * java.version is compared as a string, lexicographically. For example, "1.8.0" falls between
   * "1.2" and "1.9", so a WeakListenerList is used. Outside that range a FixedListenerList is
   * used.
   */
  private ListenerList weakListeners = System.getProperty("java.version").compareTo("1.2") >= 0 && System.getProperty("java.version").compareTo("1.9") <= 0 ? new WeakListenerList(new StylesheetListener[0]) : new FixedListenerList(new StylesheetListener[0]);
  private boolean autoCleanup;
  /**
   * Every findValue call reuses and mutates this single key, so lookups on one instance must not
   * overlap.
   */
  private Key lookupKey = new Key("","");

  static {
    // The instance exists before it is filled, so the key-changed events fired during filling
    // reach no listeners.
    defaultStylesheet = new Stylesheet();

    if ((System.getProperty("java.version").compareTo("1.2") < 0) || (System.getProperty("java.version").startsWith("1.") && System.getProperty("java.version").compareTo("1.9") > 0)) {
      lt.selmera.chart.Java11StylesheetDefaults.fill(defaultStylesheet);
      // The second fill runs after the first, so any key it sets overwrites the value from the
      // first.
      if (lt.selmera.chart.VersionInfo.academicVersion)
        lt.selmera.chart.Java12StylesheetDefaults.fill(defaultStylesheet);
    } else {
      lt.selmera.chart.Java12StylesheetDefaults.fill(defaultStylesheet);
    }
  }

  /**
   * Returns parent stylesheet that describes style in a parent context. This stylesheet has none.
   */
  public Stylesheet getParentStylesheet() {
    // A null parent means lookup ends in this stylesheet.
    return null;
  }
  /**
   * Adds a strong reference stylesheet listener.
   * Strong references prevent listeners from being garbage collected, so you must remove them manually
   * when they stop being useful, or you may suffer memory leaks.
   * @see #removeListener
   * @see #addWeakListener
   */
  public void addListener(StylesheetListener l) {
    strongListeners.addListener(l);
  }
  /**
   * Removes a strong reference stylesheet listener.
   */
  public void removeListener(StylesheetListener l) {
    strongListeners.removeListener(l);
  }
  /**
   * Adds a weak reference stylesheet listener.
   * Weak listeners are used when you're not certain that listener will be garbage collected, and you
   * wish it to be garbage collected automatically when no longer needed.
   * @see #removeWeakListener
   * @see #addListener
   */
  public void addWeakListener(StylesheetListener l) {
    weakListeners.addListener(l);
  }
  /**
   * Removes a weak reference stylesheet listener.
   */
  public void removeWeakListener(StylesheetListener l) {
    weakListeners.removeListener(l);
  }
  /**
   * Call this to activate all listeners on style changes.
   */
  protected void fireStylesheetChanged() {
    // Weak listeners are always notified before strong ones.
    StylesheetListener[] l = (StylesheetListener[])weakListeners.getListeners();
    for (int i=0; i<l.length; i++)
      l[i].stylesheetChanged(this);
    l = (StylesheetListener[])strongListeners.getListeners();
    for (int i=0; i<l.length; i++)
      l[i].stylesheetChanged(this);
  }
  /**
   * Call this to activate all listeners on single style changes.
   */
  protected void fireStylesheetKeyChanged(Key k) {
    StylesheetListener[] l = (StylesheetListener[])weakListeners.getListeners();
    for (int i=0; i<l.length; i++)
      l[i].stylesheetKeyChanged(this, k);
    l = (StylesheetListener[])strongListeners.getListeners();
    for (int i=0; i<l.length; i++)
      l[i].stylesheetKeyChanged(this, k);
  }
  /**
   * A short method for storing object as <code>composite</code>
   */
  public void setComposite(String context, Composite c) {
    setObject(context, "composite", c);
  }
  /**
   * A short method for storing object as <code>stroke</code>
   */
  public void setStroke(String context, Stroke s) {
    setObject(context, "stroke", s);
  }
  /**
   * A short method for storing object as <code>renderingHints</code>
   */
  public void setRenderingHints(String context, RenderingHints rh) {
    setObject(context, "renderingHints", rh);
  }
  /**
   * A short method for storing object as Integer under user defined attribute name.
   */
  public void setFlag(String context, String name, int value) {
    setObject(context, name, new Integer(value));
  }
  /**
   * A short method for storing object as <code>font</code>
   */
  public void setFont(String context, Font f) {
    setObject(context, "font", f);
  }
  /**
   * A short method for storing object as <code>foreground</code>
   */
  public void setForeground(String context, Color c) {
    setColor(context, "foreground", c);
  }
  /**
   * A short method for storing object as <code>background</code>
   */
  public void setBackground(String context, Color c) {
    setColor(context, "background", c);
  }
  /**
   * A short method for storing object under user defined attribute name.
   */
  public void setColor(String context, String name, Color c) {
    setObject(context, name, c);
  }
  /**
   * A short method for storing object under <code>paint</code> name.
   */
  public void setPaint(Paint p) {
    // "." is turned into the root context "" by setValue, so this sets the root-level paint.
    setObject(".","paint",p);
  }
  /**
   * A short method for getting object from <code>paint</code> attribute in the current context.
   */
  public Object getPaint() {
    return getObject(".","paint");
  }
  /**
   * A short method for storing object under <code>paint</code> name.
   */
  public void setPaint(Paint p, String context) {
    setObject(context,"paint",p);
  }
  /**
   * A short method for getting object from <code>paint</code> attribute in the specified context.
   */
  public Object getPaint(String context) {
    return getObject(context, "paint");
  }
  /**
   * A short method for storing object under user defined attribute name.
   */
  public void setObject(String context, String name, Object value) {
    setValue(context, name, value);
  }
  /**
   * A short method for getting object stored in the <code>context</code> under <code>attribute</code> name.
   */
  public Object getObject(String context, String attribute) {
    return findValue(context, attribute);
  }
  /**
   * A short method for obtaining stored composite from the specified context.
   * @param context context, describing objects' requester, or to which object belongs
   */
  public Object getComposite(String context) {
    return getObject(context, "composite");
  }
  /**
   * A short method for obtaining stored stroke from the specified context.
   * @param context context, describing objects' requester, or to which object belongs
   */
  public Object getStroke(String context) {
    return getObject(context, "stroke");
  }
  /**
   * A short method for obtaining stored renderingHints from the specified context.
   * @param context context, describing objects' requester, or to which object belongs
   */
  public Object getRenderingHints(String context) {
    return getObject(context, "renderingHints");
  }
  /**
   * A short method for obtaining stored flag from the specified context.
   * @param context context, describing objects' requester, or to which object belongs
   */
  public int getFlag(String context, String attribute) {
    Integer flag = (Integer) getObject(context, attribute);
    // An absent key or a stored null reads as 0. Any other non-Integer value throws
    // ClassCastException on the cast.
    return flag == null ? 0 : flag.intValue();
  }
  /**
   * A short method for obtaining stored font from the specified context.
   * @param context context, describing objects' requester, or to which object belongs
   */
  public Font getFont(String context) {
    return (Font) getObject(context, "font");
  }
  /**
   * A short method for obtaining stored foreground from the specified context.
   * @param context context, describing objects' requester, or to which object belongs
   */
  public Color getForeground(String context) {
    return getColor(context, "foreground");
  }
  /**
   * A short method for obtaining stored background from the specified context.
   * @param context context, describing objects' requester, or to which object belongs
   */
  public Color getBackground(String context) {
    return getColor(context, "background");
  }
  /**
   * A short method for obtaining a stored color from the specified context. If a color array is stored,
   * the last numeric part of the context selects the color.
   * @param context context, describing objects' requester, or to which object belongs
   * @param colorAttribute name of the color stored in the stylesheet
   */
  public Color getColor(String context, String colorAttribute) {
    Object o = getObject(context, colorAttribute);
    if (o instanceof Color[]) {
      try {
        Color[] colors = (Color[]) o;
        if (".".equals(context))
          context = getContext();
        // The last dot-separated part picks the color. For "chartObject.marker.3" with 2 colors, 3
        // % 2 gives colors[1].
        if (context.indexOf('.') >= 0)
          context = context.substring(context.lastIndexOf('.')+1);
        return colors[Integer.parseInt(context) % colors.length];
      } catch (NumberFormatException nfe) {
        // A non-numeric last part, including the "" returned by this class's getContext, yields
        // null instead of a color.
        return null;
      }
    } else {
      return (Color)o;
    }
  }
  /**
   * Finds a named value inside this stylesheet. If value is not found for the specified context/attribute pair,
   * context dividers are recursively trimmed until a value is found or the context is empty. Returns null
   * if nothing is found, or if {@link #nullValue} was stored.
   */
  protected Object findValue(String context, String attribute) {
    // "." means the root context "".
    if (".".equals(context))
      context = "";
    Object result;
    lookupKey.setTagAndAttribute(context, attribute);
    while (true) {
      // For "chartObject.marker.3" the tags tried are "chartObject.marker.3",
      // "chartObject.marker", "chartObject", then "".
      result = settings.get(lookupKey);
      // Stops at the first stored value, even nullValue, or after the root context "" has been
      // checked.
      if (result != null || context.length() == 0)
        break;
      int dot = context.lastIndexOf('.');
      // A context with no dot, or whose only remaining dot is at index 0 (e.g. ".x"), drops
      // straight to the root.
      if (dot <= 0)
        context = "";
      else
        context = context.substring(0, dot);
      lookupKey.setTag(context);
    }
    // nullValue is stored for an explicit null and stops the search, but it reads back as null.
    return result == nullValue ? null : result;
  }
  /**
   * Stores new value under the specified context/attribute pair into the stylesheet.
   * A null value is stored as {@link #nullValue}. Storing {@link #inheritedValue} removes the key.
   */
  protected void setValue(String context, String attribute, Object value) {
    if (".".equals(context))
      context = "";
    // A fresh key is built because it gets stored. The shared lookupKey must never be put into
    // settings.
    Key k = new Key(context, attribute);
    if (value == inheritedValue) {
      settings.remove(k);
    } else {
      settings.put(k, (value == null) ? nullValue : value);
    }
    // The event fires on every call, including removal and re-storing an unchanged value.
    fireStylesheetKeyChanged(k);
  }
  /**
   * Returns the context this style sheet applies to.
   * @return an empty string
   */
  public String getContext() {
    return "";
  }
  /**
   * For debugging purposes: obtains beautified list of key value pairs, stored into this stylesheet.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(getContext()+" {\n");
    // Hashtable enumeration order is unspecified, so the output order varies.
    for (Enumeration en = settings.keys(); en.hasMoreElements(); ) {
      Key key = (Key)en.nextElement();
      sb.append(key + " = " + settings.get(key) + "\n");
    }
    sb.append("}");
    return sb.toString();
  }
  /**
   * Used to free any reference consuming resources, and dispose this stylesheet when it's not needed anymore.
   */
  public void cleanup() {
    settings.clear();
    // This clears the flag so a later finalize does not clear the table again.
    autoCleanup = false;
  }
  /**
   * Used only to finalize, when there is no more references to stylesheet.
   */
  protected void finalize() throws Throwable {
    // Cleanup on finalization only happens when autoCleanup is set.
    if (autoCleanup)
      cleanup();
  }
}
