package com.rennovio.metasys.ui.component.audit;

/**
 * What the icon column of an event or audit row shows: whether the entry awaits an
 * acknowledgement, has one or more annotations, has a graphic, was discarded, or is new.
 */
public class EventIconData
{
    private boolean ackRequired;
    private boolean oneAnnotation;
    private boolean multipleAnnotations;
    private boolean associatedGraphic;
    private boolean discarded;
    private boolean newAudit;

    public boolean isAckRequired() { return ackRequired; }
    public void setAckRequired(boolean b) { ackRequired = b; }
    public boolean isOneAnnotation() { return oneAnnotation; }
    public void setOneAnnotation(boolean b) { oneAnnotation = b; }
    public boolean isMultipleAnnotations() { return multipleAnnotations; }
    public void setMultipleAnnotations(boolean b) { multipleAnnotations = b; }
    public boolean isAssociatedGraphic() { return associatedGraphic; }
    public void setAssociatedGraphic(boolean b) { associatedGraphic = b; }
    public boolean isDiscarded() { return discarded; }
    public void setDiscarded(boolean b) { discarded = b; }
    public boolean isNewAudit() { return newAudit; }
    public void setNewAudit(boolean b) { newAudit = b; }

    /** @return the marks shown in the icon cell: ! awaits acknowledgement, A/A+ annotations, G graphic, D discarded, N new */
    public String toString()
    {
        StringBuilder b = new StringBuilder();
        if (ackRequired)
        {
            b.append('!');
        }
        if (oneAnnotation)
        {
            b.append('A');
        }
        if (multipleAnnotations)
        {
            b.append("A+");
        }
        if (associatedGraphic)
        {
            b.append('G');
        }
        if (discarded)
        {
            b.append('D');
        }
        if (newAudit)
        {
            b.append('N');
        }
        return b.toString();
    }
}
