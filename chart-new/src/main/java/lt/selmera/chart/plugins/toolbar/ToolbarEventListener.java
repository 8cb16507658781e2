/*
 * Callbacks for toolbar events: visibility of the whole toolbar or one element, an element's
 * action, and changes to the selected or rollover StyleEditorEntity.
 */
package lt.selmera.chart.plugins.toolbar;

import java.util.EventListener;

import lt.selmera.chart.engine.StyleEditorEntity;

public interface ToolbarEventListener extends EventListener {
    void visibilityChanged(boolean newValue);
    void elementVisibilityChanged(ToolbarElements button, boolean newValue);
    void actionPermormed(ToolbarElements button);
    void selectedObjectChanged(StyleEditorEntity entity);
    void rolloverObjectChanged(StyleEditorEntity entity);

}
