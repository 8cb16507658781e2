package com.rennovio.metasys.ui.component.eeo;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.rennovio.domain.core.DomainString;
import com.rennovio.domain.core.DoublePointer;
import com.rennovio.domain.core.FloatPointer;
import com.rennovio.domain.core.ListElement;
import com.rennovio.domain.core.LongPointer;
import com.rennovio.domain.getpropertylist.Property;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.ui.wizard.ChildListener;

/**
 * A parameter panel of labelled fields, one per parameter of the event type, each holding a
 * number of a kind (or text). A field whose text is not a number of its kind makes the panel
 * invalid; the subclasses add the checks between fields.
 */
public abstract class AbstractParamPanel extends JPanel implements ParamPanel, ChildListener
{
    private static final long serialVersionUID = 1L;

    /** The kinds of parameter a field holds. */
    protected enum Kind
    {
        REAL, DOUBLE, UNSIGNED, SIGNED, TEXT
    }

    private final ChildListener parent;
    private final List<Kind> kinds = new ArrayList<Kind>();
    private final List<JTextField> fields = new ArrayList<JTextField>();
    private final boolean editMode;
    private String inputRefFullRef;
    private Property inputRefProp;

    protected AbstractParamPanel(ChildListener parent, boolean editMode)
    {
        super(new GridLayout(0, 2, 8, 4));
        this.parent = parent;
        this.editMode = editMode;
    }

    /** Adds the field of the next parameter. */
    protected void addField(String labelKey, Kind kind)
    {
        add(new JLabel(LangStringResources.getString(labelKey)));
        JTextField f = new JTextField(12);
        f.setEnabled(editMode);
        f.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                updateValidation();
            }

            public void removeUpdate(DocumentEvent e)
            {
                updateValidation();
            }

            public void changedUpdate(DocumentEvent e)
            {
                updateValidation();
            }
        });
        add(f);
        kinds.add(kind);
        fields.add(f);
    }

    /** @return the field of the parameter at the index */
    public JTextField getField(int index)
    {
        return fields.get(index);
    }

    public void setInputRefFullRef(String fullRef)
    {
        inputRefFullRef = fullRef;
    }

    public String getInputRefFullRef()
    {
        return inputRefFullRef;
    }

    public void setInputRefProp(Property property)
    {
        inputRefProp = property;
    }

    public Property getInputRefProp()
    {
        return inputRefProp;
    }

    public void setParametersValue(Collection<ListElement> params)
    {
        int i = 0;
        for (ListElement e : params)
        {
            if (i >= fields.size())
            {
                break;
            }
            Object v = e.getCurrentValue();
            String text;
            if (v instanceof DomainString)
            {
                text = ((DomainString) v).getString() != null ? ((DomainString) v).getString() : String.valueOf(v);
            }
            else
            {
                text = v == null ? "" : String.valueOf(v);
            }
            fields.get(i++).setText(text);
        }
    }

    /** @return the parameters as list elements, or an empty list while a field holds no number of its kind */
    public Collection<?> getParametersValue()
    {
        ArrayList<ListElement> l = new ArrayList<ListElement>();
        for (int i = 0; i < fields.size(); i++)
        {
            ListElement e = new ListElement();
            e.setIndex(i);
            String text = fields.get(i).getText().trim();
            try
            {
                switch (kinds.get(i))
                {
                case REAL:
                    e.setFloatVal(new FloatPointer(Float.parseFloat(text)));
                    break;
                case DOUBLE:
                    e.setDoubleVal(new DoublePointer(Double.parseDouble(text)));
                    break;
                case UNSIGNED:
                    e.setUnsignedLong(new LongPointer(unsigned(text)));
                    break;
                case SIGNED:
                    e.setLongVal(new LongPointer(Long.parseLong(text)));
                    break;
                default:
                    e.setString(text);
                }
            }
            catch (NumberFormatException x)
            {
                return new ArrayList<ListElement>();
            }
            l.add(e);
        }
        return l;
    }

    private static long unsigned(String text)
    {
        long v = Long.parseLong(text);
        if (v < 0)
        {
            throw new NumberFormatException(text);
        }
        return v;
    }

    /** @return the number in the field, or null when it holds none of its kind */
    protected Double number(int index)
    {
        String text = fields.get(index).getText().trim();
        try
        {
            switch (kinds.get(index))
            {
            case UNSIGNED:
                return Double.valueOf(unsigned(text));
            case SIGNED:
                return Double.valueOf(Long.parseLong(text));
            case TEXT:
                return null;
            default:
                return Double.valueOf(Double.parseDouble(text));
            }
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    public void updateValidation()
    {
        if (parent != null)
        {
            parent.updateValidation();
        }
    }

    /** @return true when every numeric field holds a number of its kind and every text field some text */
    public boolean validateItem()
    {
        return fieldsValid();
    }

    private boolean fieldsValid()
    {
        for (int i = 0; i < fields.size(); i++)
        {
            if (kinds.get(i) == Kind.TEXT ? fields.get(i).getText().trim().length() == 0 : number(i) == null)
            {
                return false;
            }
        }
        return true;
    }

    /** @return true when the fields are valid and the low limit (field low) is not above the high limit (field high) */
    protected boolean inOrder(int low, int high)
    {
        return fieldsValid() && number(low).doubleValue() <= number(high).doubleValue();
    }
}
