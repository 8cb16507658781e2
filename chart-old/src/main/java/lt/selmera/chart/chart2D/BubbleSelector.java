/*
 * Lets a mouse press pick one bubble on the chart. After activate registers it with the chart's
 * container, each unconsumed press inside the component finds the entity under the point, stepping
 * from a legend entry up to its parent. An indexed element supplies its index and its parent's
 * hash code; any other hit leaves both at -1, which clears the selection.
 */
package lt.selmera.chart.chart2D;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import lt.selmera.chart.AbstractChartPlugin;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.legend.Legend;

public class BubbleSelector extends AbstractChartPlugin implements MouseListener, MouseMotionListener {

	public void activate() {
		chart().container().addMouseListener(this);
		chart().container().addMouseMotionListener(this);
	}

	public void deactivate() {
		chart().container().removeMouseListener(this);
		chart().container().removeMouseMotionListener(this);
	}
  
	public void mouseReleased(MouseEvent e){}
	public void mousePressed(MouseEvent e){
    if (e.isConsumed()) {	return;	}
    if (chart().container().getComponent().contains(e.getPoint())) {
      ChartEntity hit = chart().container().getHotSpotMap().findEntityAt(e.getPoint());
      int hitIndex = -1;
      int parentHash = -1;
      if (hit instanceof Legend.LegendEntryEntity){
        hit = hit.getParentEntity();
      }
      if (hit instanceof IndexedChartElementEntity) {
        IndexedChartElementEntity element = (IndexedChartElementEntity) hit;
        hitIndex = element.getIndex();	
        parentHash = element.getParentEntity().hashCode();
      }
      // The selection is static, so one press replaces it for every bubble series; a series draws
      // the ring only where index and its own hash both match and its selection is enabled.
      BubbleSeries.setSelectedEntity(hitIndex, parentHash);
      chart().repaint();      
      e.consume();
    }      
	}
  
  public void mouseEntered(MouseEvent e){}  
  public void mouseExited(MouseEvent e){}	
  public void mouseDragged(MouseEvent e){}	
  public void mouseMoved(MouseEvent e){}	
  public void mouseClicked(MouseEvent e){}
  
}
