package com.rennovio.metasys.ui.component.extensionviewer;

import java.util.EventObject;

/**
 * Which extension viewer asks for a new extension (its New): the viewer, its item and view. It is
 * the source of the request the director hands to AddNodeViewMcrCmd.
 */
public class ExtensionViewId
{
    /** The request for a new extension of the viewer's kind. */
    public static class NewEvent extends EventObject
    {
        private static final long serialVersionUID = 1L;

        public NewEvent(ExtensionViewId source)
        {
            super(source);
        }
    }

    private final ResourceFileExtensionViewer parentViewer;
    private final String viewerReference;
    private final int classId;
    private final int viewId;
    private final String viewerTitle;
    private final int viewCategory;

    public ExtensionViewId(ResourceFileExtensionViewer parentViewer, String viewerReference, int classId, int viewId, String viewerTitle,
            int viewCategory)
    {
        this.parentViewer = parentViewer;
        this.viewerReference = viewerReference;
        this.classId = classId;
        this.viewId = viewId;
        this.viewerTitle = viewerTitle;
        this.viewCategory = viewCategory;
    }

    public ResourceFileExtensionViewer getParentViewer() { return parentViewer; }
    public String getViewerReference() { return viewerReference; }
    public int getClassId() { return classId; }
    public int getViewId() { return viewId; }
    public String getViewerTitle() { return viewerTitle; }
    public int getViewCategory() { return viewCategory; }
}
