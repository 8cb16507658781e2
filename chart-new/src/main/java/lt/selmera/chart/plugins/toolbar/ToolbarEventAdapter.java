/*
 * Empty implementations of every ToolbarEventListener method, so a subclass overrides only the
 * callbacks it needs.
 */
package lt.selmera.chart.plugins.toolbar;

import lt.selmera.chart.engine.StyleEditorEntity;

public abstract class ToolbarEventAdapter implements ToolbarEventListener {
    public void actionPermormed(ToolbarElements button) {
    }

    public void elementVisibilityChanged(ToolbarElements button, boolean newValue) {
    }

    public void visibilityChanged(boolean newValue) {
    }

    public void selectedObjectChanged(StyleEditorEntity entity) {
    }

    public void rolloverObjectChanged(StyleEditorEntity entity) {
    }
}
