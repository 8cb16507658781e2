package com.rennovio.metasys.ui.component.pointlisteditor;

import java.util.ArrayList;
import java.util.List;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.DoublePointer;
import com.rennovio.domain.core.FloatPointer;
import com.rennovio.domain.core.IntegerPointer;
import com.rennovio.domain.core.LongPointer;
import com.rennovio.domain.core.ShortPointer;
import com.rennovio.domain.getview.Property;
import com.rennovio.framework.i18n.LangStringResources;

/**
 * The rules between the values of one point list object: an alarm's high limit lies above its low
 * limit, offsets and the differential are not negative, a trend samples at least every second into
 * a buffer of at least one sample, a totalization's limit, scale factor and value per pulse are
 * positive.
 */
public final class Validations
{
    private Validations()
    {
    }

    /** @return what is wrong with the property's value in the object (empty: nothing) */
    public static List<ValidationError> validate(com.rennovio.domain.getview.Object object, Property property)
    {
        List<ValidationError> errors = new ArrayList<ValidationError>();
        if (property == null || property.getId() == null)
        {
            return errors;
        }
        int id = property.getId().intValue();
        Double v = number(property.getData());
        switch (PointListEditorColumns.values()[columnOf(id)])
        {
            case ALARM_EXTENSION_HIGH_ALARM:
            case ALARM_EXTENSION_LOW_ALARM:
                Double high = number(object, PointListEditorColumns.ALARM_EXTENSION_HIGH_ALARM.getAttributeId());
                Double low = number(object, PointListEditorColumns.ALARM_EXTENSION_LOW_ALARM.getAttributeId());
                if (high != null && low != null && high.doubleValue() <= low.doubleValue())
                {
                    errors.add(error(id, "pointListEditor.validation.highAboveLow"));
                }
                break;
            case ALARM_EXTENSION_HIGH_WARNING_OFFSET:
            case ALARM_EXTENSION_LOW_WARNING_OFFSET:
            case ALARM_EXTENSION_DIFFERENTIAL:
            case TREND_EXTENSION_CLIENT_COV_INCREMENT:
                if (v != null && v.doubleValue() < 0)
                {
                    errors.add(error(id, "pointListEditor.validation.notNegative"));
                }
                break;
            case TREND_EXTENSION_SAMPLE_INTERVAL:
            case TREND_EXTENSION_BUFFER_SIZE:
                if (v != null && v.doubleValue() < 1)
                {
                    errors.add(error(id, "pointListEditor.validation.atLeastOne"));
                }
                break;
            case TOTALIZATION_EXTENSION_TOTALIZE_LIMIT:
            case TOTALIZATION_EXTENSION_SCALE_FACTOR:
            case TOTALIZATION_EXTENSION_VALUE_PER_PULSE:
                if (v != null && v.doubleValue() <= 0)
                {
                    errors.add(error(id, "pointListEditor.validation.positive"));
                }
                break;
            default:
                break;
        }
        return errors;
    }

    /** @return what is wrong with any of the object's values */
    public static List<ValidationError> validateAll(com.rennovio.domain.getview.Object object)
    {
        List<ValidationError> errors = new ArrayList<ValidationError>();
        if (object != null && object.getProperty() != null)
        {
            for (Property p : object.getProperty())
            {
                errors.addAll(validate(object, p));
            }
        }
        return errors;
    }

    /** @return the ordinal of the column of the attribute, or of REFERENCE (no rule) when it has none */
    private static int columnOf(int attributeId)
    {
        for (PointListEditorColumns c : PointListEditorColumns.values())
        {
            if (c.getAttributeId() == attributeId)
            {
                return c.ordinal();
            }
        }
        return PointListEditorColumns.REFERENCE.ordinal();
    }

    private static Double number(com.rennovio.domain.getview.Object object, int attributeId)
    {
        if (object.getProperty() == null)
        {
            return null;
        }
        for (Property p : object.getProperty())
        {
            if (p.getId() != null && p.getId().intValue() == attributeId)
            {
                return number(p.getData());
            }
        }
        return null;
    }

    /** @return the number the value holds, or null when it holds none */
    private static Double number(Data data)
    {
        Object v = data == null ? null : data.getCurrentValue();
        Number n = null;
        if (v instanceof FloatPointer)
        {
            n = ((FloatPointer) v).getValue();
        }
        else if (v instanceof DoublePointer)
        {
            n = ((DoublePointer) v).getValue();
        }
        else if (v instanceof IntegerPointer)
        {
            n = ((IntegerPointer) v).getValue();
        }
        else if (v instanceof LongPointer)
        {
            n = ((LongPointer) v).getValue();
        }
        else if (v instanceof ShortPointer)
        {
            n = ((ShortPointer) v).getValue();
        }
        return n == null ? null : Double.valueOf(n.doubleValue());
    }

    private static ValidationError error(int attributeId, String key)
    {
        return new ValidationError(attributeId, PointListEditorColumns.values()[columnOf(attributeId)].getTitle() + ": "
                + LangStringResources.getString(key));
    }
}
