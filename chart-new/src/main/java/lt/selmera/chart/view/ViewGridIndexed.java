/*
 * Grid whose cells are addressed directly rather than filled in order. Every cell gets a null slot
 * when the grid is built, and views are put into or cleared from a named cell. The size is fixed:
 * resizing and the plain addView both throw. Layout walks the cells and skips empty ones, so empty
 * cells keep their place.
 */
package lt.selmera.chart.view;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.View;
import lt.selmera.math.geom.Rectangle2D;

public class ViewGridIndexed extends ViewGrid
{
    private static final long serialVersionUID = -9111871942572457015L;
    
    public ViewGridIndexed()
    {
        this(1, 1);
    }
    
    public ViewGridIndexed(int columns, int rows)
    {
        super(columns, rows);
        // The null slots make every index below columns * rows valid for getView and setView.
        for (int i = 0; i < columns * rows; i++)
            views.add(null);
    }
    
    /**
     * Resizing of this type of grid is not supported
     * 
     * @throws UnsupportedOperationException
     */
    public void setGridSize(int rows, int columns)
    {
        throw new UnsupportedOperationException("Resizing of this type of grid is not supported.");
    }
    
    /**
     * Use addView(View, int, int) instead
     * 
     * @throws UnsupportedOperationException
     */
    public void addView(View view)
    {
        throw new UnsupportedOperationException("Use addView(View,int,int) instead.");
    }

    /**
     * Clears the first cell that holds this view, scanning column by column; a view that is not in
     * the grid is ignored.
     */
    public void removeView(View view)
    {
        for (int i = 0; i < columns; i++)
        for (int j = 0; j < rows; j++)
            if (getView(j, i) == view)
            {
                removeView(i, j);
                return;
            }    
    }
    
       /**
        * Arguments are column then row, the reverse of the internal getView and setView order.
        * Both indices are bounds-checked before the cell is set.
        */
       public void addView(View view, int column, int row)
    {
           checkBounds(row, column);
           setView(view, row, column);
    }
    
    /**
     * Out-of-range indices throw through checkBounds; a cell that is already empty is left alone.
     */
    public void removeView(int column, int row)
    {
        checkBounds(row, column);
        if (getView(row, column) != null)
               setView(null, row, column);
    }

    private void setView(View view, int row, int column)
    {
        super.setView(getViewIndex(row, column), view);
    }

    
    /**
     * Uses the same unit cell and surplus as the inherited layout. Each view goes to its own cell
     * rather than its list position, and neither y nor height is rounded.
     */
    protected void layout(AbstractGraphics g)
    {
        double cellWidth =
            (getWidth() - hGap * (columns - 1)) / (double) totalColumnWeight;
        double cellHeight =
            (getHeight() - vGap * (rows - 1)) / (double) totalRowWeight;
        
        double surplusWidth =
            (getWidth() - cellWidth * totalColumnWeight -
             hGap * (columns - 1)) / 2.0 + getX();
        
        double surplusHeight =
            (getHeight() - cellHeight * totalRowWeight -
             vGap * (rows - 1)) / 2.0 + getY();
        
        for (int x = 0; x < columns; x++)
        for (int y = 0; y < rows; y++)
        {
            View view = getView(y, x);
            if (view == null) continue;
            
            int columnOffset = 0;
            int rowOffset = 0;
            
            for (int i = 0; i < x; i++)
                columnOffset += columnWeight[i];
            for (int i = 0; i < y; i++)
                rowOffset += rowWeight[i];

            view.setBounds(new Rectangle2D(
                columnOffset * cellWidth + x * hGap + surplusWidth,
                    rowOffset * cellHeight + y * vGap + surplusHeight,
                     cellWidth * (double)columnWeight[x],
                      cellHeight * (double)rowWeight[y]));
        }
    }
}
