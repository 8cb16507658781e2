package com.rennovio.metasys.ui.component.audit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.rennovio.domain.sharedrep.Annotation;
import com.rennovio.framework.type.TimeStamp;

/**
 * What the annotation dialog shows and edits: the item, the time of the new annotation, its text
 * and the item's annotations already made.
 */
public class AnnotationModelImpl
{
    private final TimeStamp timeStamp;
    private final String reference;
    private String text;
    private final List<Annotation> existing;

    /**
     * @param existing the annotations already made, or null
     */
    public AnnotationModelImpl(TimeStamp timeStamp, String reference, String text, Collection<Annotation> existing)
    {
        this.timeStamp = timeStamp;
        this.reference = reference;
        this.text = text;
        this.existing = existing == null ? new ArrayList<Annotation>() : new ArrayList<Annotation>(existing);
    }

    public TimeStamp getTimeStamp()
    {
        return timeStamp;
    }

    public String getReference()
    {
        return reference;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public List<Annotation> getExistingAnnotations()
    {
        return existing;
    }
}
