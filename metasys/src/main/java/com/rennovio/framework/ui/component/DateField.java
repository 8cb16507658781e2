package com.rennovio.framework.ui.component;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.text.DateFormatter;

/**
 * A text field that edits a date in the locale's short date format; text that is no date is
 * refused (the field goes back to the last valid date).
 */
public class DateField extends JFormattedTextField
{
    private static final long serialVersionUID = 1L;

    public DateField()
    {
        super(new DateFormatter(DateFormat.getDateInstance(DateFormat.SHORT)));
        setColumns(10);
        setFocusLostBehavior(COMMIT_OR_REVERT);
        setValue(new Date());
    }

    public Date getDate()
    {
        try
        {
            commitEdit();
        }
        catch (ParseException e)
        {
            // the last valid date stays
        }
        return (Date) getValue();
    }

    public void setDate(Date date)
    {
        setValue(date);
    }
}
