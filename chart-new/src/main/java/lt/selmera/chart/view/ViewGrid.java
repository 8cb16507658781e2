/*
 * Arranges child views in a grid of weighted rows and columns separated by fixed gaps. Views are
 * placed in list order, row by row, so cell (row, column) is index row * columns + column, and
 * changing the column count reflows the existing views. Each row and column has an integer weight.
 * Running totals of the weights are kept in step with every change, because layout divides the
 * free space by them. Adding a view to a full grid first appends a row.
 */
package lt.selmera.chart.view;

import java.util.Enumeration;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.style.tags.ChartPaintTags;
import lt.selmera.math.geom.Rectangle2D;

public class ViewGrid extends CompositeView <ChartPaintTags>
{
    private static final long serialVersionUID = 5453532610144009611L;
    
    /**
     * Per-column weights, each 1 at first; a column is its weight times the unit cell width wide.
     */
    protected int[] columnWeight;
    protected int[] rowWeight;
    /**
     * Sum of columnWeight, updated by every method that changes a weight or the column count.
     */
    protected int totalColumnWeight;
    protected int totalRowWeight;
    protected int columns;
    protected int rows;
    protected int vGap = 5;
    protected int hGap = 5;
    
    public ViewGrid()
    {
        this(1, 1);
    }
    
    /**
     * Columns come before rows here, while setGridSize takes rows first.
     */
    public ViewGrid(int columns, int rows)
    {
        super(columns * rows);
        this.style.setTag("viewGrid");
        this.columns = columns;
        this.rows = rows;
        columnWeight = new int[columns];
        for (int i = 0; i < columns; i++)
            columnWeight[i] = 1;
        rowWeight = new int[rows];
        for (int i = 0; i < rows; i++)
            rowWeight[i] = 1;
        totalRowWeight = rows;
        totalColumnWeight = columns;
    }
    
    /**
     * Shrinking either count first checks every existing cell that falls outside the new size, and
     * throws if any of them holds a view. Kept rows and columns keep their weights, new ones start
     * at 1, and both totals are recomputed. Otherwise the grid grows through increaseSize.
     */
    public void setGridSize(int rows, int columns)
        throws IllegalArgumentException
    {
        if (rows == this.rows && columns == this.columns)
            return;

        if (rows < this.rows || columns < this.columns)
        {
            for (int r = 0; r < this.rows; r++)
            for (int c = 0; c < this.columns; c++)
                if ((r >= rows || c >= columns) && !isViewEmpty(r, c)) throw new IllegalArgumentException(
                    "You are trying to reduce grid size"  +
                    " for non-empty cells." +
                    " There is a view added to this grid at" +
                    " position: row=" + r + " column=" + c);
            
            int[] newColumnWeight = new int[columns];
            totalColumnWeight = 0;
            for (int i = 0; i < columns; i++)
            {
                newColumnWeight[i] = i < this.columns ? columnWeight[i] : 1;
                totalColumnWeight += newColumnWeight[i];
            }
            columnWeight = newColumnWeight;
            
            int[] newRowWeight = new int[rows];
            totalRowWeight = 0;
            for (int i = 0; i < rows; i++)
            {
                newRowWeight[i] = i < this.rows ? rowWeight[i] : 1;
                totalRowWeight += newRowWeight[i];
            }
            rowWeight = newRowWeight;
            
            this.columns = columns;
            this.rows = rows;
            views.trimToSize();
            views.ensureCapacity(rows * columns);
        } else {
               increaseSize(rows, columns);
        }
           invalidate();    
    }
    
    /**
     * Extends the weight arrays, giving each new row and column weight 1 and adding it to the
     * total. Neither count may shrink, since arraycopy copies the old lengths into the new arrays.
     */
    protected void increaseSize(int rows, int columns)
    {
           int[] newColumnWeight = new int[columns];
        System.arraycopy(columnWeight, 0, newColumnWeight, 0, this.columns);
        for (int i = this.columns; i < columns; i++)
        {
            newColumnWeight[i] = 1;
            totalColumnWeight++;
        }
        columnWeight = newColumnWeight;
        
        int[] newRowWeight = new int[rows];
        System.arraycopy(rowWeight, 0, newRowWeight, 0, this.rows);
        for (int i = this.rows; i < rows; i++)
        {
            newRowWeight[i] = 1;
            totalRowWeight++;
        }
        rowWeight = newRowWeight;
        
        this.columns = columns;
        this.rows = rows;
        
        views.ensureCapacity(rows * columns);
    }
    
    /**
     * Indices past the end of the view list count as empty, because the list can hold fewer
     * entries than there are cells.
     */
    private boolean isViewEmpty(int row, int column)
    {
        try
        {
            return getView(row, column) == null;
        }
        catch (IndexOutOfBoundsException e)
        {
            return true;
        }
    }
    
    protected int getViewIndex(int row, int column)
    {
        return row * columns + column;
    }
    
    protected View getView(int row, int column)
    {
        return views.get(
            getViewIndex(row, column));
    }
    
    protected void checkRow(int row)
    {
        if (row < 0 || row >= rows)
        throw new IndexOutOfBoundsException(
            "Row index is out of bounds: " +
            row + " of" + rows);
    }
    
    protected void checkColumn(int column)
    {
        if (column < 0 || column >= columns)
        throw new IndexOutOfBoundsException(
            "Column index is out of bounds: " +
            column + " of" + columns);
    }

    protected void checkBounds(int row, int column)
    {
        checkRow(row);
        checkColumn(column);
    }
    
    /**
     * Weights are not checked; the total must stay above zero for layout to give finite sizes.
     */
    public void setRowWeight(int row, int weight)
    {
        checkRow(row);
        totalRowWeight += weight - rowWeight[row];
        rowWeight[row] = weight;
    }
    
    public void setColumnWeight(int column, int weight)
    {
        checkColumn(column);
        totalColumnWeight += weight - columnWeight[column];
        columnWeight[column] = weight;
    }
    
    @Override
    public void addView(View view)
    {
           // Example: a 2x2 grid that already holds four views gets a third row of weight 1 before
           // the fifth view is added.
           if (getViewCount() >= columns * rows)
               increaseSize(rows + 1, columns);
        super.addView(view);
    }
    

    public void setVgap(int gap)
    {
        vGap = gap;
    }
    
    public void setHgap(int gap)
    {
        hGap = gap;
    }
    
    public int getVgap()
    {
        return vGap;
    }
    
    public int getHgap()
    {
        return hGap;
    }

    public void viewInvalidated(View view)
    {
    }
    
    /**
     * A non-zero inherited preferred size is returned as is. Otherwise every cell is taken to be
     * as large as the largest child, and the weights play no part. Example: 2 columns, a widest
     * child of 40 and hGap 5 give a width of 85.
     */
    public Dimension getPreferredSize(AbstractGraphics g)
    {
        Dimension parentSize = super.getPreferredSize(g);
        if(!parentSize.equals(new Dimension(0,0)))
            return parentSize;
        
        int maxWidth = 0;
        int maxHeight = 0;
        
        int count = 0;
        for (Enumeration e = getViews(); e.hasMoreElements();)
        {
            View view = (View) e.nextElement();
            Dimension dim = view.getPreferredSize(g);
            maxWidth = Math.max(maxWidth, dim.width);
            maxHeight = Math.max(maxHeight, dim.height);
            count++;
        }
        
        return new Dimension(maxWidth * columns + hGap * (columns - 1),
                             maxHeight * rows + vGap * (rows - 1));
    }

    /**
     * The unit cell is the space left after the gaps divided by the total weight. For example,
     * width 105 with two columns of weight 1 and hGap 5 gives 50.
     */
    protected void layout(AbstractGraphics g)
    {
        double cellWidth =
            (getWidth() - hGap * (columns - 1)) / (double) totalColumnWeight;
        double cellHeight =
            (getHeight() - vGap * (rows - 1)) / (double) totalRowWeight;
        
        // The leftover after cells and gaps is halved and offset by the grid's x. Because
        // cellWidth is derived from the same width, the leftover is near zero, so this stays close
        // to getX().
        double surplusWidth =
            (getWidth() - cellWidth * totalColumnWeight -
             hGap * (columns - 1)) / 2.0 + getX();
        
        double surplusHeight =
            (getHeight() - cellHeight * totalRowWeight -
             vGap * (rows - 1)) / 2.0 + getY();
        
        int index = 0;
        for (Enumeration e = getViews(); e.hasMoreElements();)
        {
            // The cell comes from the view's place in the enumeration: with 3 columns, the fifth
            // view (index 4) lands in row 1, column 1.
            int column = index % columns;
            int row = index / columns;
            
            int columnOffset = 0;
            int rowOffset = 0;
            
            for (int i = 0; i < column; i++)
                columnOffset += columnWeight[i];
            for (int i = 0; i < row; i++)
                rowOffset += rowWeight[i];
            
            View view = (View) e.nextElement();
            // A cell starts after the weights before it, each counted as one cell unit, plus one
            // gap per cell before it. For example, weights 1,1 with cellWidth 50 and hGap 5 put
            // column 1 at 55 past the surplus. Only y and height are rounded.
            view.setBounds(new Rectangle2D(
                columnOffset * cellWidth + column * hGap + surplusWidth,
                    Math.round(rowOffset * cellHeight + row * vGap + surplusHeight),
                    cellWidth * (double)columnWeight[column],
                        Math.round(cellHeight * (double)rowWeight[row])));
            index++;
        }
    }
}
