/*
 * Holds a chart together with other views and scales them with its own size. The first layout
 * gives each child its preferred size at the origin and keeps the bounds seen then as a reference.
 * Later layouts set each child's size to its preferred size times the ratio of the current bounds
 * to that reference. Both expandable flags are true, so a LabeledChart stretches it in both
 * directions.
 */
package lt.selmera.chart.view;

import java.util.ArrayList;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.style.tags.LabeledChartPaintTags;
import lt.selmera.math.geom.Rectangle2D;

public class SimpleChart
	extends CompositeView <LabeledChartPaintTags>
	implements ExpandableDecoration 
{
	private static final long serialVersionUID = 929894274008134293L;
	
	ArrayList<View> viewList = new ArrayList<View>();
	boolean layouted = false;
	
    private Rectangle2D bounds = null; 
	
	public SimpleChart (Chart chart)
	{
		super();
		views.add(chart);
		chart.setContainer(getContainer());
	}
	
	public void addView(View view)
	{
		super.addView(view);
		
	}
	
	protected void layout(AbstractGraphics g)
	{
		super.layout(g);
		
		if (bounds == null)						
			bounds = getBounds();
		
		if (!layouted)
		{
			int count = views.size();
			for (int i=0; i<count; i++)
			{
				View v = views.get(i);
				Dimension delta = v.getPreferredSize(g);
				v.setBounds(new Rectangle2D (0.0, 0.0, delta.width, delta.height));
			}
			
			layouted = true;
		} else
		{
			int count = views.size();
			for (int i=0; i<count; i++)
			{
				View v = views.get(i);
				Dimension delta = v.getPreferredSize(g);
				
				// Example: with a reference width of 400 and a current width of 600, a child that
				// prefers 100 wide is set to 150.
				v.setSize(delta.width * (getBounds().getWidth() / bounds.getWidth()), 
							delta.height * (getBounds().getHeight() / bounds.getHeight()));
			}
		}
		
	}

	public boolean isHorizontallyExpandable()
	{
		return true;
	}
	
	
	public boolean isVerticallyExpandable()
	{
		return true;
	}

}
