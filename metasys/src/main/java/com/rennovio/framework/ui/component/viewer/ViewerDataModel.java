/*
 * Holds a viewer's views in order with the index of the selected one, which is -1 when none is
 * selected.
 */
package com.rennovio.framework.ui.component.viewer;

import java.util.ArrayList;
import java.util.List;

import com.rennovio.framework.ui.component.View;

/**
 * The views a viewer shows, in order, and which one is selected.
 */
public class ViewerDataModel
{
    private final List<View> views = new ArrayList<View>();
    private int selectedIndex = -1;

    public void addView(View view)
    {
        views.add(view);
        // The first view added becomes selected; later additions leave the selection alone.
        if (selectedIndex < 0)
        {
            selectedIndex = 0;
        }
    }

    public void removeView(View view)
    {
        int index = views.indexOf(view);
        views.remove(view);
        // The index is taken before removal, so removing a view ahead of the selected one shifts
        // the selection down and the same view stays selected: with views A, B, C and C selected
        // at 2, removing A gives 1.
        if (index >= 0 && index < selectedIndex)
        {
            selectedIndex--;
        }
        if (selectedIndex >= views.size())
        {
            selectedIndex = views.size() - 1;
        }
    }

    public View[] getViews()
    {
        return views.toArray(new View[views.size()]);
    }

    public int getViewCount()
    {
        return views.size();
    }

    public View getViewAt(int index)
    {
        return views.get(index);
    }

    public View getSelectedView()
    {
        return selectedIndex < 0 ? null : views.get(selectedIndex);
    }

    public void setSelectedIndex(int index)
    {
        selectedIndex = index;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }
}
