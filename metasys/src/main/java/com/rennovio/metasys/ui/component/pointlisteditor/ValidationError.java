package com.rennovio.metasys.ui.component.pointlisteditor;

/**
 * Why a value of a point list row is refused: the attribute and a message for the user.
 */
public class ValidationError
{
    private final int attributeId;
    private final String message;

    public ValidationError(int attributeId, String message)
    {
        this.attributeId = attributeId;
        this.message = message;
    }

    public int getAttributeId()
    {
        return attributeId;
    }

    public String getMessage()
    {
        return message;
    }

    public String toString()
    {
        return message;
    }
}
