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
import java.util.Map;

import lt.selmera.util.DefaultListenerList;
import lt.selmera.util.FixedListenerList;
import lt.selmera.util.ListenerList;
import lt.selmera.util.WeakListenerList;

/**
 * A class for maintaining and accessing property values for
 * chart objects, chart axes, and other chart objects.
 *
 * All properties are identified by unique 'keys', that consist of
 * two string values - 'tag' and 'attribute'. 'Tag' identifies the
 * context (meaning) of the property (and thus the object it should
 * be applied to), while the 'attribute' string specifies property
 * type (i.e. Color, Font, BasicStroke etc. )
 *
 */
public class Stylesheet  implements Serializable {
	/**
	 * A stored null is kept as this marker, so findValue stops at that key and returns null
	 * instead of falling back to a shorter tag.
	 */
	protected static final Object nullValue;
	/**
	 * Passing this value to setObject removes the key, so lookups fall back to the next shorter
	 * tag again.
	 */
	public static final Object  inheritedValue;
	private boolean needsCleanup;
	
	static {
		// These must be set before defaultStylesheet is created and filled below, because setValue
		// puts nullValue into a Hashtable, which rejects null values.
		nullValue = "<NULL>";
		inheritedValue= "<INHERITED>";
	}

    /**
     * Default stylesheet instance. Used for querying default styles
     */
    public static final Stylesheet defaultStylesheet = new Stylesheet();

    /* initialize default stylesheet, depending on java version*/
    static {		
		// Java 1.2 and later get Java12StylesheetDefaults, Java 1.1 gets Java11StylesheetDefaults.
		if (System.getProperty("java.version").compareTo("1.2")<0 )
			Java11StylesheetDefaults.fill(defaultStylesheet);
		else
			Java12StylesheetDefaults.fill(defaultStylesheet);
	}

	/**
	 * Reused by every findValue call, which rewrites its tag and hash while searching. It must
	 * never be stored in settings.
	 */
	private Key searchKey = new Key("","");
	/**
	 * Transient because some stored AWT values are not serializable; writeObject and readObject
	 * write and read the table themselves.
	 */
	protected transient Hashtable settings = new Hashtable();
	
	private DefaultListenerList strongListeners = new DefaultListenerList(new StylesheetListener[]{} );
	/**
	 * Transient and rebuilt in readObject from the array that writeObject stores. It uses the same
	 * version test as the defaults above.
	 */
	private transient ListenerList weakListeners = 
		(System.getProperty("java.version").compareTo("1.2")<0 ) ?
		 new FixedListenerList(new StylesheetListener[]{} )  :
		 new WeakListenerList(new StylesheetListener[]{} );

	/**
	 * Returns stylesheet higher in the hierarchy. By default, returns null
	 * @return parent stylesheet, or null if it is the root of hierarchy
	 */
	public Stylesheet getParentStylesheet() {
		return null;
	}

	/**
	 * Adds a (strong reference) listener to changes in the stylesheet values.
	 * @param l listener to add
	 */
	public void addListener(StylesheetListener l) {
		strongListeners.addListener(l);
	}
	/**
	 * Removes a (strong reference) listener to changes in the stylesheet values.
	 * @param l listener to remove
	 */
	public void removeListener(StylesheetListener l){
		strongListeners.removeListener(l);
	}


	/**
	 * Adds a (weak reference) listener to changes in the stylesheet values.
	 * Usually, should be used only for initializing functions, where user
	 * forgets to unregister himself from listeners.
	 * @param l - listener to add
	 */
	public void addWeakListener(StylesheetListener l) {
		weakListeners.addListener(l);
	}	
	/**
	 * Removes a (weak reference) listener to changes in the stylesheet values.
	 * @param l listener to remove
	 */
	public void removeWeakListener(StylesheetListener l){
		weakListeners.removeListener(l);
	}
	
	
	
	
	/**
	 * Weak listeners are notified before strong ones. Each list is read into an array before any
	 * listener is called.
	 */
	protected void fireStylesheetChanged() {
		// fire to weak listeners
		StylesheetListener[] lrs = (StylesheetListener[]) weakListeners.getListeners();	
		int i=0;
		while (i < lrs.length){
			lrs[i].stylesheetChanged(this);
			i++;
		}
		// fire to strong listeners
		lrs = (StylesheetListener[]) strongListeners.getListeners();	
		for (i=0; i < lrs.length;i++)
			lrs[i].stylesheetChanged(this);
	}
	
	/**
	 * Called by setValue on every write, even when the value is unchanged.
	 */
	protected void fireStylesheetKeyChanged(Key k) {
		// fire to weak listeners
		StylesheetListener[] lrs = (StylesheetListener[]) weakListeners.getListeners();	
		int i=0;
		while (i < lrs.length){
			lrs[i].stylesheetKeyChanged(this,k);
			i++;
		}
		
		// fire to strong listeners
		lrs = (StylesheetListener[]) strongListeners.getListeners();	
		for (i=0; i < lrs.length;i++)
			lrs[i].stylesheetKeyChanged(this,k);
	}
	
	
	
	/**
	 * Sets composite mode for a given context
	 * @param tag - context string
	 * @param composite - new composite mode
	 */
	public void setComposite (String tag,Composite composite) {
		setObject(tag,"composite",composite);
	}
	
	/**
	 * Sets basic stroke for a given context
	 * @param tag - context string
	 * @param basicStroke - new basic stroke
	 */
	public void setStroke (String tag,Stroke basicStroke) {
		setObject(tag,"stroke",basicStroke);
	}
	
	public void setRenderingHints (String tag,RenderingHints renderingHints) {
		setObject(tag,"renderingHints",renderingHints);		
	}
		
	/**
	 * Sets an integer flag for a given context
	 * @param tag - context string
	 * @param flag - attribute string
	 * @param value - new flag value
	 */
	public void setFlag (String tag,String flag,int value) {
		// getFlag casts the stored value back to Integer, so an attribute read as a flag must only
		// ever hold Integer values.
		setObject(tag,flag,new Integer(value));		
	}
	
	
	/**
	 * Sets font for a given context
	 * @param tag - context string
	 * @param font - new font
	 */
	public void setFont (String tag,Font font) {
		setObject(tag,"font",font);
	}
	
	/**
	 * Sets foreground color for a given context
	 * @param tag - context string
	 * @param color - new color
	 */
	public void setForeground(String tag,Color color) {
		setColor(tag,"foreground",color);
	}
	
	/**
	 * Sets background color for a given context
	 * @param tag - context string
	 * @param color - new color
	 */
	public void setBackground (String tag,Color color) {
		setColor(tag,"background",color);
	}
	
	/**
	 * Sets color for a given context and attribute
	 * @param tag - context string
	 * @param attribute - attribute string
	 * @param color - new color
	 */
	public void setColor(String tag,String attribute,Color color) {
		setObject(tag,attribute,color);
	}

	/**
	 * Sets a paint property for default context
	 * @param paint - new paint property
	 */
	public void setPaint(Paint paint) {
		// "." names the default context. findValue and setValue turn it into the empty tag.
		setObject(".","paint",paint);
	}
	/**
	 * Retrieves a paint property for default context
	 */
	public Object getPaint() {
		return getObject(".","paint");
	}


	/**
	 * Sets a paint property for a given context
	 * @param tag - context string
	 * @param paint - new paint property
	 */
	public void setPaint(Paint paint,String tag) {
		setObject(tag,"paint",paint);
	}
	/**
	 * Retrieves a paint property for a given context
	 * @param tag - context string
	 */
	public Object getPaint(String tag) {
		return getObject(tag,"paint");
	}


	public void setObject(String tag,String attribute, Object value) {
		setValue(tag,attribute,value);
	}
	
	public Object getObject(String tag,String attribute) {
		return findValue(tag,attribute);
	}

	/**
	 * Retrieves composite mode for a given context
	 * @param tag - context string
	 */
	public Object getComposite(String tag) {
		return getObject(tag,"composite");
	}
	/**
	 * Retrieves basic stroke for a given context
	 * @param tag - context string
	 */
	public Object getStroke(String tag){
		return getObject(tag,"stroke");
	}
	/**
	 * Returns rendering hints for a given context
	 * @param tag - context string
	 */
	public Object getRenderingHints(String tag) {
		return getObject(tag,"renderingHints");
	}

	/**
	 * Returns integer flag for a given context, or 0 if none is set
	 * @param tag - context string
	 * @param attribute - attribute string
	 */
	public int getFlag(String tag, String attribute) {
		// Missing keys and explicitly stored nulls both give 0.
		Integer flag = ((Integer)getObject(tag,attribute));
		return flag==null ? 0 : flag.intValue();
	}

	/**
	 * Returns font for a given context
	 * @param tag - context string
	 */
	public Font getFont(String tag) {
		return (Font)getObject(tag,"font");
	}
	/**
	 * Returns stroke color for a given context
	 * @param tag - context string
	 */
	public Color getForeground(String tag) {
		return getColor(tag,"foreground");
	}
	/**
	 * Returns fill color for a given context
	 * @param tag - context string
	 */
	public Color getBackground(String tag) {
		return getColor(tag,"background");
	}
	/**
	 * Returns color for a given context and attribute. If a color array
	 * is stored, the last numeric part of the context selects the color.
	 * @param tag - context string
	 * @param attribute - attribute string
	 */
	public Color getColor(String tag, String attribute) {
		Object result = getObject(tag,attribute);
		if (result instanceof Color[]){
			try {
				Color[] colors = (Color[]) result;
				// Example: tag "series.7" with a three-color array gives colors[7 % 3] =
				// colors[1]. A tag with no dot is parsed whole.
				if (".".equals(tag)) tag = getContext();
				if(tag.indexOf('.')>=0) tag = tag.substring(tag.lastIndexOf('.')+1);
				return colors[Integer.parseInt(tag)%colors.length];
			} catch (NumberFormatException ex) {
				// A non-numeric last part, such as "series.line", yields no color.
				return null;
			}
		}
		return (Color) result;
	}
	
	/**
	 * Returns settings object that best corresponds to tag and attribute
	 * @param tag - context string
	 * @param attribute - attribute string
	 * @return value of the setting, that best corresponds to tag and attribute
	 * provided, or null if none of the stylesheet contexts contain anything related.
	 */
	protected Object findValue(String tag, String attribute) {
		// Lookup goes from the full tag to ever shorter dot-separated prefixes, ending at the
		// empty tag. For "chart.series.2" it tries "chart.series.2", "chart.series", "chart", then
		// "".
		if (".".equals(tag)) tag="";
		searchKey.setTagAndAttribute(tag,attribute);
		while (true) {
			Object result =  settings.get(searchKey);
			if (result != null)
					return result.equals(nullValue) ? null : result; 			
			if (tag.length()==0)
				return null;
			int pos = tag.lastIndexOf('.');
			// A tag whose only dot is at the start, like ".a", falls straight back to "".
			if (pos>0)
				tag = tag.substring(0,pos);		
			else 
				tag = "";
			searchKey.setTag(tag);
		}	
	}
	
	/**
	 * Backdoor method to set settings
	 * @param tag - context string
	 * @param attribute - attribute string
	 * @param value - value of the setting, to set
	 */
	protected void setValue(String tag, String attribute, Object value) {
		if (".".equals(tag)) tag="";
		// A fresh key is needed because searchKey is mutated by lookups; a shared key stored in
		// the table would change its hash in place.
		Key key = new Key(tag,attribute);
		if (value==null)
			settings.put(key,nullValue);
		else 
			if (value.equals(inheritedValue))
				settings.remove(key);
			else 
				settings.put(key,value);
		fireStylesheetKeyChanged(key);
	}

	/**
	 * Returns default context of the stylesheet. By default, returns
	 * empty context (so any search for settings start with trying to find
	 * corresponding values in this stylesheet).
	 * @return empty string
	 */
	public String getContext() {
		return "";
	}

	/**
	 * String representation of the stylesheet
	 * @return string representation of the stylesheet
	 */
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append(getContext()+ " {\n");
		// Hashtable enumeration order is unspecified, so the listed order can vary between runs.
		Enumeration evn = settings.keys();
		while (evn.hasMoreElements()){
			Key key = (Key) evn.nextElement();
			buf.append(key+" = "+settings.get(key)+"\n");
		}
		buf.append("}");
		return buf.toString();		
	}

	/**
	 * Clears all settings without notifying any listener.
	 */
	public void cleanup() {
		settings.clear();
		needsCleanup = false;
	}

	protected void finalize() throws Throwable {
		if(needsCleanup)
			cleanup();
	}

	/* serialization */

	private void writeObject(ObjectOutputStream out) throws IOException {

		// The write order here must match the read order in readObject: default fields, weak
		// listeners, plain settings, composites, strokes, rendering hints.
		out.defaultWriteObject();

		// Listener objects are written too, so each one must itself be serializable.
		out.writeObject((Object[])weakListeners.getListeners());
		
		// serialize hashtable of settings by ourselves
		ArrayList arlComposite = new ArrayList();
		ArrayList arlStroke = new ArrayList();
		ArrayList arlRenderingHints = new ArrayList();
		ArrayList arlInd = new ArrayList();
		Enumeration evn = settings.keys();
		while (evn.hasMoreElements()){
			Key key = (Key) evn.nextElement();
			// AlphaComposite, BasicStroke and RenderingHints are not serializable, so values of
			// exactly those kinds are written as field records instead. Other values under these
			// attributes stay in the plain table.
			if (key.getAttribute().equals("composite") || key.getAttribute().equals("shadowComposite")){
				Object value = settings.get(key);
				if (!(value instanceof AlphaComposite))
					continue;
				arlComposite.add(new AlphaCompositeEntry(key,(AlphaComposite) value));
				arlInd.add(key);
			} else 
			if (key.getAttribute().equals("stroke") ){
				Object value = settings.get(key);
				if (!(value instanceof BasicStroke))
					continue;
				arlStroke.add(new BasicStrokeEntry(key,(BasicStroke) value));
				arlInd.add(key);
			} else 
			if (key.getAttribute().equals("renderingHints")) {
				Object value = settings.get(key);
				if (!(value instanceof RenderingHints))
					continue;
				arlRenderingHints.add(new RenderingHintsEntry(key, (RenderingHints) value));
				arlInd.add(key);
			}else
			if (key.getAttribute().equals("paint")) {
				// A serializable paint, such as a Color, stays in the plain table. Other paints are
				// left out of the stream entirely and are absent after reading.
				Object value = settings.get(key);
				if (value instanceof Paint && !(value instanceof Serializable))
					arlInd.add(key);
			}
		}
		// The clone leaves the live settings untouched while the converted keys are removed from
		// the copy.
		Hashtable temp = (Hashtable) settings.clone();
		Iterator iter = arlInd.iterator();
		while (iter.hasNext())
			temp.remove((Key) iter.next());
			
		out.writeObject(temp);
		out.writeObject(arlComposite);
		out.writeObject(arlStroke);
		out.writeObject(arlRenderingHints);
		out.flush();
		
		
	}

	private void readObject(ObjectInputStream in) throws IOException  {
			try {
				in.defaultReadObject();
				Object[] listeners = (Object[]) in.readObject();
				weakListeners = 
				(System.getProperty("java.version").compareTo("1.2")<0 ) ?
				 new FixedListenerList(new StylesheetListener[]{} )  :
				 new WeakListenerList(new StylesheetListener[]{} );
				// Restored listeners go into a fresh list chosen by the current version test.
				for (int i=0; i<listeners.length; i++)
					weakListeners.addListener(listeners[i]);
					
				settings = (Hashtable) in.readObject();
				
				// Before 1.2 the converted records are not read back, so their keys stay absent.
				if (System.getProperty("java.version").compareTo("1.2")<0) return;
				
				ArrayList arlComposite = (ArrayList)in.readObject();
				ArrayList arlStroke = (ArrayList) in.readObject();
				ArrayList arlRenderingHints = (ArrayList) in.readObject();
				for (int i=0;i<arlComposite.size(); i++){
					AlphaCompositeEntry temp = (AlphaCompositeEntry)arlComposite.get(i);
					settings.put(temp.getKey(),temp.toAlphaComposite());
				}
				for (int i=0; i<arlStroke.size(); i++){
					BasicStrokeEntry temp = (BasicStrokeEntry)arlStroke.get(i);
					settings.put(temp.getKey(),temp.toBasicStroke());
				}
				for (int i=0; i<arlRenderingHints.size(); i++){
					RenderingHintsEntry temp = (RenderingHintsEntry)arlRenderingHints.get(i);
					settings.put(temp.getKey(),temp.toRenderingHints());
				}				
				
			} catch (ClassNotFoundException ex) {
				throw new IOException(ex.toString());
			}
		}


	/**
	 * Entry and its subclasses are inner classes, so each serialized record also refers to the
	 * enclosing Stylesheet, which the stream writes as a back-reference.
	 */
	class Entry implements Serializable {
		private Key key;
		Entry(Key key) {
			this.key = key;
		}

		public Key getKey() {
			return key;
		}	
	}

	class AlphaCompositeEntry extends Entry {

		private int rule;
		private float alpha;

		AlphaCompositeEntry(Key key, AlphaComposite ac) {
			super(key);
			this.rule = ac.getRule();
			this.alpha = ac.getAlpha();			
		}

		public AlphaComposite toAlphaComposite() {
			return AlphaComposite.getInstance(rule, alpha);
		}

	}

	class BasicStrokeEntry extends Entry {

		private float  lineWidth;
		private int endCap;
		private int lineJoin;
		private float  miterLimit;
		private float dashArray[];
		private float dashPhase;

		BasicStrokeEntry(Key key, BasicStroke bs) {
			super(key);
			this.lineWidth = bs.getLineWidth();
			this.endCap = bs.getEndCap();
			this.lineJoin = bs.getLineJoin();
			this.miterLimit = bs.getMiterLimit();
			// getDashArray returns null for a solid line, which the BasicStroke constructor also
			// accepts.
			this.dashArray = bs.getDashArray();
			this.dashPhase = bs.getDashPhase();
		}

		public BasicStroke toBasicStroke() {
			return new BasicStroke(lineWidth, endCap, lineJoin, miterLimit, dashArray, dashPhase);
		}
	}
	class RenderingHintsEntry extends Entry {
		
		private static final byte MODE_ON = 0;
		private static final byte MODE_OFF = 1;
		private static final byte MODE_DEFAULT = 2;		
		
		/**
		 * Only the antialiasing hint is kept. -1 marks it as absent or unrecognized, and
		 * toRenderingHints then returns empty hints.
		 */
		private byte antialiasMode = -1;
		
		RenderingHintsEntry(Key key, RenderingHints renderingHints) {
			super(key);
			Object modeObject = renderingHints.get(RenderingHints.KEY_ANTIALIASING);
			if (RenderingHints.VALUE_ANTIALIAS_ON.equals(modeObject))
				antialiasMode = MODE_ON;
			else if (RenderingHints.VALUE_ANTIALIAS_OFF.equals(modeObject))
				antialiasMode = MODE_OFF;
			else if (RenderingHints.VALUE_ANTIALIAS_DEFAULT.equals(modeObject))
				antialiasMode = MODE_DEFAULT;
		}
		
		public RenderingHints toRenderingHints() {
			Map properties = new Hashtable();
			if (antialiasMode==MODE_ON)
				properties.put(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			else if (antialiasMode==MODE_OFF)
				properties.put(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
			else if (antialiasMode==MODE_DEFAULT)
				properties.put(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_DEFAULT);
			return new RenderingHints(properties);
			
		}
		
	}
	
	
// STYLESHEET KEY //////////////////////////////////////////////////////////////

	/**
	 * Key for stylesheet search hashtable.
	 */
	public static class Key implements Serializable {
		int hash;
		String tag;
		String attribute;

		Key(String tag, String attribute){
			this.tag = tag.intern();
			this.attribute = attribute.intern();
			// The hash must be recomputed whenever tag or attribute changes, because Hashtable
			// locates entries by it.
			hash = tag.hashCode()^attribute.hashCode();
		}

		public String getTag() {
			return tag;
		}

		public String getAttribute() {
			return attribute;
		}


		void setTag(String tag) 
		{
			this.tag = tag.intern();
			hash = tag.hashCode()^attribute.hashCode();
		}

		void setTagAndAttribute(String tag, String attribute) {
			this.tag = tag.intern();
			this.attribute = attribute.intern();
			hash = tag.hashCode()^attribute.hashCode();
		}

		public String toString() {
			return tag+"/"+attribute;
		}

		public int hashCode() {
			return hash;
		}
		
		
		public boolean equals(Object o) {
			Key k = (Key) o; 
			return k.tag.equals(tag) && k.attribute.equals(attribute); 
		}			
	}
}
