/*
 * Base for drawn items; selectionId starts at -1 until a subclass sets it.
 */
package lt.selmera.chart.chart3D.engine.core;

abstract class Renderable {
	
	protected int selectionId = -1;

}
