package com.rennovio.metasys.ui.component.eeo;

import java.util.Collection;

import com.rennovio.domain.core.ListElement;
import com.rennovio.domain.getpropertylist.Property;

/**
 * The panel of the parameters of one event type: it shows and edits them as the list the
 * event enrollment holds.
 */
public interface ParamPanel
{
    /** @param fullRef the item whose attribute is watched */
    void setInputRefFullRef(String fullRef);

    /** @param property the watched attribute (its id and type) */
    void setInputRefProp(Property property);

    void setParametersValue(Collection<ListElement> params);

    /** @return the parameters entered, in order */
    Collection<?> getParametersValue();
}
