package lt.selmera.chart.text;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Call order: setText, then findBounds, then paint with the rectangle findBounds returned; call
 * getBounds only after paint.
 */
public interface AbstractTextPainter  {

	/**
	 * Alignment determines how findBounds shrinks the outer rectangle by the margins.
	 */
	public void setHorizontalAlignment(Alignment horizontalAlignment);

	public void setVerticalAlignment(Alignment verticalAlignment);

	public Alignment getHorizontalAlignment();

	public Alignment getVerticalAlignment();

	public int getHorizontalMargin();

	public int getVerticalMargin();

	public void setMargin(int p);

	public void setHorizontalMargin(int horizontalMargin);

	public void setVerticalMargin(int verticalMargin);
	
	public void setWrappingEnabled(boolean enabled);
	
	public boolean getWrappingEnabled();

	public void setText(String text);
	
	public Dimension getMinimumSize(AbstractGraphics graphics);

	public Dimension getMinimumSize(FontMetrics metrics);

	/**
	 * Gives the height the current text needs when laid out in the given width.
	 */
	public int getMinimumHeight(FontMetrics metrics, int width);

	/**
	 * снимает размеры bounds на которых можно пысать в bounds пример: если
	 * bounds.x == 0 a bounds.with == 10 |0123456789|
	 * 
	 * return bounds
	 * 
	 * если рисуем левое выравнивание то возвращаем новые размеры так
	 * x+margin.left, .y, .width-margin.left-margin.right, .height
	 * 
	 * если рисуем правое выравнивание то возвращаем новые размеры так
	 * x, .y, .width-margin.left-margin.right, .height
	 * 
	 * а если выравнивание по центру то вот так x, .y, .width, .height если
	 * внутренние границы больше чем внешние тогда внутр. границы ставим == на
	 * центр внеш. границ
	 * 
	 */
	public Rectangle2D findBounds(AbstractGraphics graphics, Rectangle2D внешние_границы);

	/**
	 * bounds должны быть результатом работы метода findBounds
	 */
	public void paint(AbstractGraphics graphics, Rectangle2D bounds);

	/**
	 * вернет размеры где надо нарисовать текст.
	 * 
	 * вызывать можно только потом как вызвали paint
	 */
	public Rectangle2D getBounds();
}
