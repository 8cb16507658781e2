package lt.selmera.chart.style.enums;

/**
 * A value a style can hold as a property (the style enums).
 */
public interface StyleObject {
}
