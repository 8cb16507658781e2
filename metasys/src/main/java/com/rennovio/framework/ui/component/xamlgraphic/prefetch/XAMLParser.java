package com.rennovio.framework.ui.component.xamlgraphic.prefetch;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the item values a graphic's text shows, so that they are registered before the page asks:
 * each element with a Reference="..." attribute names an item, its Attribute="n" the attribute
 * (present value, 85, when none). A reference starting with "$" stands under the graphic's alias.
 */
public class XAMLParser
{
    private static final int PRESENT_VALUE = 85;
    private static final Pattern ELEMENT = Pattern.compile("<[^>]*>");
    private static final Pattern REFERENCE = Pattern.compile("\\bReference\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern ATTRIBUTE = Pattern.compile("\\bAttribute\\s*=\\s*\"(\\d+)\"");

    private final String graphic;
    private final String alias;

    public XAMLParser(String graphic, String alias)
    {
        this.graphic = graphic == null ? "" : graphic;
        this.alias = alias == null ? "" : alias;
    }

    /** @return each item reference with the attribute ids the graphic shows of it */
    public Map<String, Set<Integer>> findAllRegistrations()
    {
        Map<String, Set<Integer>> found = new TreeMap<String, Set<Integer>>();
        Matcher element = ELEMENT.matcher(graphic);
        while (element.find())
        {
            Matcher ref = REFERENCE.matcher(element.group());
            if (!ref.find() || ref.group(1).trim().isEmpty())
            {
                continue;
            }
            String reference = ref.group(1).trim();
            if (reference.startsWith("$"))
            {
                reference = alias + reference.substring(1);
            }
            Matcher attr = ATTRIBUTE.matcher(element.group());
            int id = attr.find() ? Integer.parseInt(attr.group(1)) : PRESENT_VALUE;
            Set<Integer> ids = found.get(reference);
            if (ids == null)
            {
                ids = new TreeSet<Integer>();
                found.put(reference, ids);
            }
            ids.add(Integer.valueOf(id));
        }
        return found;
    }
}
