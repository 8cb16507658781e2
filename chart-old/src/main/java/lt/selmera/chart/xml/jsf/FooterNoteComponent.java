package lt.selmera.chart.xml.jsf;

import javax.faces.component.UIComponent;

import lt.selmera.chart.xml.objects.Note;
import lt.selmera.util.ParseUtil;

/**
 * JSF component for a footer note. It builds a Note from its tag attributes when attached.
 */
public class FooterNoteComponent extends AbstractChartComponent {
	public FooterNoteComponent() {
		setRendererType(null);
	}

	/** The component type id for the faces component instance. */
	public static final String COMPONENT_TYPE = "lt.selmera.chart.FooterNote";

	public Object getDescription() {
		return "hardcoded FooterNoteComponent description";
	}

	/**
	 * Copies the tag attributes into the fields, then installs a fresh Note holding only the
	 * attributes that were given. A Note or field values set before attaching are overwritten.
	 */
	public void setParent(UIComponent parent) {
		super.setParent(parent);
		setTitle((String) getAttributes().get("title"));
		setFont((String) getAttributes().get("font"));
		setColor((String) getAttributes().get("color"));
		setSize((String) getAttributes().get("size"));
		setStyle((String) getAttributes().get("style"));

		setNote(new Note());
		if (title != null) {
			getNote().setTitle(title);
		}
		if (font != null) {
			getNote().setFont(font);
		}
		if (color != null) {
			getNote().setColor(color);
		}
		if (size != null) {
			// Size is the only attribute parsed to an integer, and only when it is present.
			getNote().setSize(ParseUtil.parseInteger(size));
		}
		if (style != null) {
			getNote().setStyle(style);
		}
	}

	/**
	 * The title of the footer note.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	private String title = null;

	/**
	 * The font type of the note text.
	 */
	public void setFont(String font) {
		this.font = font;
	}

	public String getFont() {
		return font;
	}

	private String font = null;

	/**
	 * The size of the note text.
	 */
	public void setSize(String size) {
		this.size = size;
	}

	public String getSize() {
		return size;
	}

	private String size = null;

	/**
	 * The colour of the note text.
	 */
	public void setColor(String color) {
		this.color = color;
	}

	public String getColor() {
		return color;
	}

	private String color = null;

	/**
	 * The style of the note text.
	 */
	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyle() {
		return style;
	}

	private String style = null;

	public void setNote(Note note) {
		this.note = note;
	}

	public Note getNote() {
		return note;
	}

	private Note note = null;
}
