package lt.selmera.chart.style.tags;

/**
 * A named part of a chart object whose paint can be styled apart (the style context tag).
 */
public interface AbstractPaintTags {
	String getTag();
}
