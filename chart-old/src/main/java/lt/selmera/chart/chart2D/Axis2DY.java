/*
 * Lays out and paints a vertical chart axis: its line, tick marks, value labels and an optional
 * title, on the left or right of the plot. prepare measures the labels and title against the chart
 * bounds to fix the axis width and vertical insets. It also creates the title painter, so it has
 * to run before draw when a title is set. draw strokes the axis over the span that getProjector
 * narrows to the mapper's projection range, then drawTitle and drawLabels share one cloned
 * layouter. Label positions are handled as negated screen y, so larger values sit higher up.
 */
package lt.selmera.chart.chart2D;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.Chart;
import lt.selmera.chart.Projector;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.LabelTextPainter;
import lt.selmera.util.ObjectArray;
import lt.selmera.util.TextPainter;

public class Axis2DY extends Axis2D {

	/**
	 * When true the axis line is on the bounds' left edge with ticks and labels to its right;
	 * otherwise it is on the right edge with them to its left.
	 */
	protected boolean alignRight=false;
	
	private TextPainter titlePainter;
	
	private int width;
	/**
	 * Pixel width of a space in the key label font, set by prepare; used as the full tick length
	 * and as the gap between the axis and its labels.
	 */
	private int spaceWidth; 
	/**
	 * Half the tallest label plus one, reported as top and bottom insets so labels centred on the
	 * first and last ticks have room.
	 */
	private int verticalInset;
	
	/**
	 * Shared by draw and drawTitle for projections; computeLabels uses its own local point
	 * instead.
	 */
	private Point2D scratchPoint=new Point2D(0,0);
	private Axis2DY stackAxis;
	
	
	/**
	 * When true, computeLabels clamps each label rectangle inside the given bounds; prepare turns
	 * it off while measuring.
	 */
	private boolean autoFitLabels=true;
	/**
	 * Labels from the last drawLabels call; null until the axis has been drawn.
	 */
	private Label[] visibleLabels;
	
	public Axis2DY(AxisMapper mapper) {
		super(mapper);
	}
	
	/**
	 * Measures the labels that would fit across the whole chart height, then sets width and
	 * verticalInset from the widest and tallest of them, plus the title.
	 */
	public void prepare(Graphics graphics) {
		if (chart()==null) 
			return; 
		
		Graphics2DFallback.strategy.setHints(graphics,style.getRenderingHints());
		
    	Font labelFont=getKeyLabelFont();
    	
    	FontMetrics labelFontMetrics=graphics.getFontMetrics(labelFont);
    	
    	mapper.getScale();
    	
    	spaceWidth = labelFontMetrics.stringWidth(" "); 
    	
		LinearLabelLayouter layouter=(LinearLabelLayouter)getLabelLayout().clone();

		Rectangle bounds=chart().getBounds();
		
		// The layouter works in negated y, so this range is the chart's vertical extent widened by
		// one label height at each end.
		layouter.setVisibleRange(-bounds.y-bounds.height-labelFontMetrics.getHeight(),
				-bounds.y+labelFontMetrics.getHeight());
		

	
		// Clamping is switched off during measuring so labels keep their natural positions, and
		// restored afterwards; passing false also keeps computeLabels from drawing ticks.
		boolean _autoFitLabels=autoFitLabels; 
		autoFitLabels=false; 
		SimpleProjector2D projector2D=new SimpleProjector2D();
		projector2D.setProjectionArea(bounds);
		Label[] labels=computeLabels(graphics,layouter,bounds,projector2D,false);
		autoFitLabels=_autoFitLabels; 

		
		int labelsWidth=0;
		int labelsHeight=0;
		
		for (int i=0;i<labels.length;i++) 
			if (labels[i]!=null) {
				labelsWidth=Math.max(labelsWidth,labels[i].bounds.width);
				labelsHeight=Math.max(labelsHeight,labels[i].bounds.height);
			}
		
		if (title!=null) {
			// With position flag 0 the title shares the label column, so only the wider of the two
			// counts; otherwise a vertical title sits beside the labels and its width plus a space
			// is added.
			if (style.getFlag("title", "position")==0) {
				titlePainter=new TextPainter(title);
			} else titlePainter=Graphics2DFallback.strategy.createVerticalPainter(title);	
						
			titlePainter.setMargin(0);
        	graphics.setFont(style.getFont("title"));
        	if (style.getFlag("title", "position")==0) {
        		labelsWidth=Math.max(labelsWidth,titlePainter.getMinimumSize(graphics).width);
        	}
        	else {
        		labelsWidth+=titlePainter.getMinimumSize(graphics).width+spaceWidth;
        	}
		}

		verticalInset=labelsHeight/2+1;
		 	
	  // Example: labels 40 px wide and a 4 px space give a width of 46.
	  width=labelsWidth+spaceWidth+2;
	}
	
	
	public int getWidth() {
		return width;
	}
	
	@Override
	public Insets getPreferredInsets() {
		return new Insets(verticalInset,0,verticalInset,0);
	}

	/**
	 * Clones the chart projector and narrows its area to the mapper's projection range, measured
	 * from the bottom: a 200 px tall area at y 0 with range 0.5 to 1.0 gets y 0 and height 100,
	 * the upper half.
	 */
	public Projector getProjector() {
		Projector projector=(Projector)chart().projector().clone();
		if (mapper!=null) {
			Rectangle projArea=projector.getProjectionArea();
			projArea.y=(int)(projArea.y+projArea.height-projArea.height*mapper.getProjectionRange().getMaximum());
			projArea.height=(int)(projArea.height*(mapper.getProjectionRange().getMaximum()-mapper.getProjectionRange().getMinimum()));			
			projector.setProjectionArea(projArea);
		}
		return projector;
	}

	/**
	 * Computes labels over this axis' bounds with ticks drawn, paints each non-null one in the
	 * label colour, and keeps them for getVisibleLabels hit testing.
	 */
	public void drawLabels(Graphics g, LinearLabelLayouter layouter) {		
		Rectangle bounds=getBounds();
		Label[] labels=computeLabels(g,layouter,bounds,getProjector(),true);
		
		g.setColor(style.getForeground("label"));
		
		for (int i = 0; i < labels.length; i++) {
			if (labels[i]!=null)
		 		labels[i].paint(g);
		}
		
		
		visibleLabels=labels;
	
		
	}
	
	@Override
	public void draw(Graphics g) {
		Rectangle bounds=getBounds();
				
		// All painting is skipped when the clip area misses the axis.
		if (!g.getClipBounds().intersects(bounds)) 
			return; 
	
		Graphics2DFallback.strategy.setHints(g,style.getRenderingHints());
		
		int axisX=alignRight ? bounds.x : bounds.x +bounds.width-1;
		
		Projector projector=getProjector();
		
		// Data y 0 projects to maxP at the lower screen end and data y 1 to minP at the upper end;
		// the axis line runs between them.
		Point maxP=projector.project(scratchPoint.set(0,0));
		Point minP=projector.project(scratchPoint.set(0,1));
		
		Graphics2DFallback.strategy.setStroke(g,style.getStroke());
		g.setColor(style.getForeground("axis")==null ? style.getForeground() : style.getForeground("axis"));
		g.drawLine(axisX,maxP.y,axisX,minP.y);
		drawArrow(g, axisX, minP.y, axisX, maxP.y);
		
		Graphics2DFallback.strategy.setStroke(g,null);
		
        // drawTitle may narrow this clone's visible range, so it has to run before drawLabels.
        LinearLabelLayouter layouter=(LinearLabelLayouter)getLabelLayout().clone();
        layouter.setVisibleRange(-bounds.y-bounds.height+1,-bounds.y);
        	
		drawTitle(g,layouter);
		drawLabels(g,layouter);
	}
	
	protected void drawTitle(Graphics g, LinearLabelLayouter layouter) {
		if (title!=null) {
			
			g.setFont(style.getFont("title"));
			g.setColor(style.getColor("title")==null ? style.getForeground() : style.getColor("title"));
			
			Rectangle bounds=getBounds();
			
			// Flag 0 reserves the title's height at the top of the layouter range so labels stay
			// below it, and trims the bounds by a space on the axis side; otherwise the title
			// spans the projected data range vertically.
			if (style.getFlag("title", "position")==0) {
				titlePainter.setHorizontalAlignment(alignRight ? 2 : 3);
				titlePainter.setVerticalAlignment(2);
				
				bounds.width-=spaceWidth+1;
				
				if (alignRight)
					bounds.x+=spaceWidth+2;
				
				
				int labelH=titlePainter.getMinimumSize(g).height;
				layouter.setVisibleRange(-bounds.y-bounds.height,-bounds.y-labelH);
			} else {	
				
				titlePainter.setVerticalAlignment(alignRight ? 3 : 2);
				titlePainter.setHorizontalAlignment(1);	
				
				Projector projector=getProjector();
				
				Point maxP=projector.project(scratchPoint.set(0,0));
				// Point (1,1) projects to the top of the data span, so its y together with maxP.y
				// bounds the vertical title.
				Point minP=projector.project(scratchPoint.set(1,1));
				
				
				bounds.y=minP.y;
				bounds.height=maxP.y-minP.y;
				
			}			
			
			titlePainter.paint(g,bounds);
		}
	}
	
	
	/**
	 * Only affects a Chart2D; any other chart is left unchanged.
	 */
	public static void setStackedYAxisMargin(Chart chart,float margin) {
		if (chart instanceof Chart2D)
			((Chart2D)chart).setStackedYAxisMargin(margin);
	}

	public void setStackAxis2DY(Axis2DY stackDecorator) {
		this.stackAxis=stackDecorator;
	}

	public void setAutoFitLabels(boolean b) {
		autoFitLabels=b;	
	}
	
	
	public Axis2DY getStackAxis2DY() {
		return stackAxis;
	}
	
	/**
	 * Label for one mark, holding its screen rectangle and the scale level it came from; its
	 * positions use negated y to match the layouter.
	 */
	public static class Label extends Axis2D.Label {
		int levelIndex;
        Rectangle bounds;
        TextPainter painter;
        
        Label(int item,Rectangle bounds,Font labelFont,String text,TextPainter painter) {
        	super(text,labelFont);
        	this.painter=painter;
        	this.bounds=bounds;
        	levelIndex=item;
        }
        
       /**
        * Centres the label at screen y -pos: with height 10 and pos -50, bounds.y becomes 45, and
        * position() then returns -50 again.
        */
       public void moveTo(int pos) {
    	   bounds.y=-pos-bounds.height/2;
       }	
      
       public void paint(Graphics g) {
    	   drawText(g,bounds,painter);
       }
	
        public int level() {
        	return levelIndex;
        }
        
       	public int position() {
       		return -(bounds.y+bounds.height/2);
       	}		

	
      	/**
      	 * Negated bottom row of the rectangle; endPos is the negated top, so for a non-empty
      	 * rectangle startPos is at most endPos.
      	 */
      	public int startPos() {
      		return -(bounds.y+bounds.height-1);
      	}		

	
      	public int endPos() {
      		return -bounds.y;
      	}		

		/**
		 * Horizontal placement has no use on a vertical axis, so these members do nothing or
		 * return 0.
		 */
		public void moveToY(int pos) {}
	
		public int startPosY() {
		    return 0;
		}		
	
		public int endPosY() {
		    return 0;
		}
		
	    public void setPreferredWidth(int width) {}
		
	    /**
	     * Null makes label hit testing fall back to getBounds.
	     */
	    public Polygon fullLabelArea() {
	    	return null;
	    }
	    
	    public Rectangle getBounds() {
	        return bounds!=null ? bounds : new Rectangle();
	    }

		
	}

	/**
	 * Walks the scale and then its sub scales, up to the layouter's max level. It projects each
	 * visible mark, draws its tick when isPlotDrawing is set and builds a Label for each mark that
	 * has text; the layouter then positions everything collected.
	 */
	private Label[] computeLabels(Graphics g,LinearLabelLayouter layouter,Rectangle bounds,
    		                      Projector projector,boolean isPlotDrawing) {
        int axisX=alignRight ? bounds.x : bounds.x +bounds.width-1;
        
        int tickLength=spaceWidth;
        
        Font mainLabelFont=getFont(); 
        Font labelFont=getKeyLabelFont(); 
        
        
        ObjectArray labelBounds=new ObjectArray();
        
        Point labelLocation=new Point();
        
    	Point2D scratchPoint=new Point2D(0,0);
        
		Point maxP=projector.project(scratchPoint.set(0,0));
		Point minP=projector.project(scratchPoint.set(0,1));
    	
        scratchPoint.set(0,0);

        boolean mark=false;  
        int markCount=0; 
        
        AxisScale callScale=mapper.getScale();

    	g.setColor(style.getForeground("ticks")==null ? style.getForeground() : style.getForeground("ticks"));
    	
		int projHeight=maxP.y-minP.y;
    	       	
        for (int item=1;;) { 
          // Stops when the average gap per mark is too small: a 300 px span with 9 marks gives 30
          // px, which ends the walk if minTickSpacing is 30 or more.
          if (callScale==null || ((double)projHeight/(callScale.getMarkCount()+1)) <= minTickSpacing) 
            	break;
          
          // Use the main font unless the sub scale has labels and enough room
          if (callScale.getSubScale()==null || 
        		 	(callScale.getSubScale().getMarkCount()>0 &&
                    callScale.getSubScale().getLabelAt(0,chart().getLocale())==null)
              	|| ((double)projHeight/(callScale.getSubScale().getMarkCount()+1)) <= minTickSpacing) {
                labelFont=mainLabelFont;
          }
          
          // After a level that had marks, a level with more than two extra marks gets half-length
          // ticks and the main font; the halving compounds over levels but is floored at 1.
          if ((markCount!=0) && (callScale.getMarkCount() > markCount+2)) mark=true;
          	
          if (mark) {
              tickLength/=2; 
              labelFont=mainLabelFont;
          }
          
          if (tickLength < 1) 
              tickLength=1;
              
      	  FontMetrics labelFontMetrics=g.getFontMetrics(labelFont);
            
      	  int markCnt=0; 
           
          // Ends as the last level that passed the spacing test.
          finestVisibleScale=callScale;

          // Walks the marks from the last index down, skipping marks above the top of the span;
          // the first mark below the bottom ends the level.
          for (int i=callScale.getMarkCount()-1;i>=0;i--) {
            scratchPoint.y=callScale.mapMark(i);
            
            projector.project(scratchPoint,labelLocation);

            String markLabel=callScale.getLabelAt(i,chart().getLocale());

            if (labelLocation.y > maxP.y) 
              break; 

            if (labelLocation.y < minP.y) {
              continue;
            }
            
            markCnt++;
           	
            if (isPlotDrawing)
            	g.drawLine(axisX,labelLocation.y, axisX+(alignRight ? tickLength : -tickLength),labelLocation.y);

            if (markLabel!=null) {
                LabelTextPainter painter=new LabelTextPainter(markLabel);
                painter.setDrawDots(getDrawDots());

                int labelWidth=painter.getFullSize(labelFontMetrics).width;
                
                // Labels start a space plus two pixels right of the axis, or end a space plus one
                // pixel left of it: axisX 99, width 40 and space 4 give x 54.
                int labelStartX= alignRight ? axisX+spaceWidth+2 : axisX-labelWidth-spaceWidth-1;
                int labelHeight=painter.getFullSize(labelFontMetrics).height;
                int labelStartY=labelLocation.y-labelHeight/2-1;
                
				// Clamping pulls labels near either end fully inside the bounds.
				if (autoFitLabels) {
					if (labelStartY<bounds.y) labelStartY=bounds.y;
					if (labelStartY+labelHeight>bounds.y+bounds.height) 
						labelStartY=bounds.y+bounds.height-labelHeight;
				}
				
				labelBounds.addElement(
				new Label(item,
						  new Rectangle(labelStartX,labelStartY,labelWidth,labelHeight),
					   	  labelFont,markLabel,painter));
            }
          }

          // Predicts half-length ticks for the next level when this level showed more marks than
          // the one before, and either that level had marks or this one has more than one.
          boolean flaggedMarks= markCnt > markCount && (markCount!=0 || markCnt > 1);     
          markCount=markCnt; 
          
          // Next level processing
          if ((item+=1)>layouter.getMaxLevel())
        	  break; 
          
          callScale=callScale.getSubScale();
          
          // More than two marks on a level switch later levels to the main font.
          if (markCount > 2) labelFont=mainLabelFont;

          mark=flaggedMarks; // Predict mark generation based on previous counting
        }

        // Collect labels and let the layouter position them
        int count=labelBounds.size();
        Label[] labels=new Label[count];
        labelBounds.toArray(labels);
        
        layouter.layout(labels);

        return labels;
      }

	public Axis2D.Label[] getVisibleLabels() {
		return visibleLabels;
	}


	/** Whether the chart shows this axis at the right of the plot. */
	public boolean isAlignRight() {
		return alignRight;
	}
}
