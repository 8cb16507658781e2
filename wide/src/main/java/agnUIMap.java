import com.zendedex.drawdown.agnAquiferProperties;
import com.zendedex.nodes.agnBore;
import com.zendedex.nodes.agnNodeBase;
import com.zendedex.nodes.agnPumpBore;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;

/**
 *  Class to display the aquifer model in 2D (plan)
 */
public class agnUIMap extends javax.swing.JPanel
{
	/**
	 * Only read during painting and in the mouse handlers; it is also the source of the aquifer
	 * model _am.
	 */
	private wide _app;  //MAIN APPLICATION
	/**
	 * Press point (_x1,_y1) and current drag point (_x2,_y2) in panel pixels. The press point is
	 * also where the popup actions add, delete or reorder bores.
	 */
	private int _x1, _y1,_x2, _y2; //Drag support bounds
	/**
	 * Starts true with all four bounds at zero, so the first paints draw a zero-size rectangle at
	 * the top-left corner.
	 */
	private boolean _drawRect = true; //draw rect or not
	/**
	 * width and height hold the left and top margins in pixels, not a size. Every
	 * pixel-to-coordinate conversion adds or subtracts them.
	 */
	private Dimension _orig; //origin of map on screen
	/**
	 * x, y, width and height of the area available for the grid. These are recomputed on every
	 * paint from the panel size.
	 */
	private int [] _gridBounds; //grid bounds
	/**
	 * Actual grid size in pixels, set only by paintGrid once a model exists. It is null before
	 * that, and the hit tests, ratios and coordinate text all read it.
	 */
	private Dimension _bounds;
	private agnUIMap _me;
	/**
	 * Lines shown in place of the aquifer properties while the mouse is over a bore. checkBore
	 * builds 6 entries for a well and 3 for an observation bore, and paintGrid tells the two apart
	 * by that length.
	 */
	private String[] _boreInfo=null;
	/**
	 * Markers are drawn and hit-tested as _kNodeSize+3 = 5 pixel squares, offset by -2 so they are
	 * centred on the point.
	 */
	final int _kNodeSize=2; //used to size the drawn node
	//Pop up menu
	private javax.swing.JMenuItem _popItems[];
	private javax.swing.JPopupMenu _popMenu;
		/**
		 * While true, mouseMoved leaves _boreInfo and the menu items alone, so they keep
		 * describing the bore under the press point.
		 */
		private boolean _isPopDisplayed=false; //set to true when the popmenu is displayed

	private java.awt.Color _mainColour; //Colour for text, lines etc
	private java.awt.Color _wellColour; //Colour for wells
	private java.awt.Color _obsColour; //Colour for obs bores


	private javax.swing.ImageIcon _splash; //splash image

/**
 * agnUIMap constructor
 */
		public agnUIMap(wide app)
	{
		_me = this;
		_app= app;
		//Load splash image by searching relative to the class files
		//(Note that this works when compiled into a jar too)
		try{
		java.net.URL url;
		// An application loads the image next to the agnUIAboutDlg class, which also works from a
		// jar. An applet loads it from the "splash" parameter, relative to its document base.
		if(_app.isApplication())
		{
			Class cls;
			if(aboutDlgClass==null)
				cls=aboutDlgClass=classForName("agnUIAboutDlg");
			else
				cls=aboutDlgClass;
			url= cls.getResource("images/wide_splash.jpg");
		}
		else //applet
		{
			String imgFile=_app.getParameter("splash");
			url= new java.net.URL(_app.getDocumentBase(), imgFile);
		}
		_splash=new javax.swing.ImageIcon( url);
		}catch(Exception e){e.printStackTrace();}


		MapHandler mh=new MapHandler();

		addMouseListener(mh);
		addMouseMotionListener(mh);

		_popMenu=new javax.swing.JPopupMenu();
		_popItems=new javax.swing.JMenuItem[5];
		_popItems[0]=new javax.swing.JMenuItem("Add  Well...");
		_popItems[1]=new javax.swing.JMenuItem("Add  Observation Bore...");
		_popItems[2]=new javax.swing.JMenuItem("Edit Wells/Bores...");
		_popItems[3]=new javax.swing.JMenuItem("Delete...");
		_popItems[4]=new javax.swing.JMenuItem("Send to Back");

		//Initially determine whether or not to hide the delete item
		_popItems[3].setVisible(false);
		_popItems[4].setVisible(false);
		//Build the popmenu
		for(int i=0;i<_popItems.length;i++)
		{
			// Puts a separator between the add/edit items and the per-bore items.
			if(i==3) _popMenu.addSeparator();
			_popMenu.add(_popItems[i]);
			_popItems[i].addActionListener(mh);
		}

		// These are margins, not a size. With the 640x640 preferred size they leave a 480x460 grid
		// area.
		_orig=new Dimension(80, 90);
		_gridBounds=new int[4];

	}//ctor

	public Dimension getPreferredSize()
	{
		return new Dimension(640,640);
	}//getPreferredSize

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		_gridBounds[0]=_orig.width;
		_gridBounds[1]=_orig.height;
		// The margin is taken off both sides, for example 640 - 2*80 = 480.
		_gridBounds[2]=getWidth()-(_orig.width*2);
		_gridBounds[3]=getHeight()-(_orig.height*2);

		// Colours are chosen on every paint, so a change of background setting shows on the next
		// repaint.
		if(_app.isBlackBgd())
		{
			_mainColour=java.awt.Color.white;
			_wellColour=java.awt.Color.green;
			_obsColour=java.awt.Color.yellow;
			setBackground(java.awt.Color.black);
		}
		else
		{
			_mainColour=java.awt.Color.black;
			_wellColour=java.awt.Color.blue;
			_obsColour=java.awt.Color.darkGray;
			setBackground(java.awt.Color.white);
		}

		Graphics2D g2d=(Graphics2D)g;
		// The caller's colour is restored at the end of the method.
		Color c = g2d.getColor();
		g2d.setColor(_mainColour);

		// paintGrid must run before paintBores because it sets _bounds, which paintBores scales
		// by.
		paintGrid(g2d);
		paintBores(g2d);//Display node
		//Should we draw a zoom rectangle?
		if(_drawRect)
		g2d.drawRect(Math.min(_x1,_x2), //start x
					 Math.min(_y1,_y2), //start y
					 Math.abs(_x1-_x2), //width of rect
					 Math.abs(_y1-_y2)  //height of rect
		);
		g2d.setColor(c);
	}//paintComponent

	private void paintGrid(Graphics2D g)
	{
		FontMetrics fm=g.getFontMetrics();
		String title="WIDE";

		// With no model, _bounds is never set. Every other path into the grid checks _am first.
		if(_app._am==null)
		{
			//If there is no aquifer model, draw the splash screen and exit
			if(_splash!=null)
			{
			int x=_splash.getIconWidth()/2;
			int y=_splash.getIconHeight()/2;

			int cX=getWidth()/2;
			int cY=getHeight()/2;
			_splash.paintIcon(this, g, (cX-x), (cY-y));
			}
			_app.showStatus("Properties not set. Select Edit | Grid/Aquifer Properties... ");
			return;//**************EXIT****************
		} //end if


		switch(_app._am.getAP().getType())
		{
			// Types 3 and 4 share one label. Any other type leaves the title as plain "WIDE".
			case 0:
				title+=" (Confined)";
				break;
			case 1:
				title+=" (Semi-Confined with storage)";
				break;
			case 2:
				title+=" (Semi-Confined)";
				break;
			case 3:
			case 4:
				title+=" (Unconfined)";
				break;
		}//end switch

		if(_boreInfo!=null)
		{
			// A well has 6 lines and an observation bore has 3.
			if(_boreInfo.length>3)
			{//Display well info
				g.setColor(_wellColour);
				title="Well Information";
			}
			else
			{//Display obs hole info
				g.setColor(_obsColour);
				title="Observation Bore Information";
			}

			//Save existing font
	        java.awt.Font orignalFont=g.getFont();
			//Set new font
		   g.setFont(new java.awt.Font("Courier", java.awt.Font.PLAIN, 10));
			// One line height. Text starts at xOff = two lines down, so the first row sits three
			// lines below the top.
			int y=g.getFontMetrics().getHeight();
			int xOff=y+y;
			int w1=g.getFontMetrics().charsWidth( _boreInfo[0].toCharArray(),0, _boreInfo[0].length());
			int w2=g.getFontMetrics().charsWidth( _boreInfo[1].toCharArray(),0, _boreInfo[1].length());

			int wMax=0;
			// The second column starts 10 pixels past the wider of the first two lines.
			if(w1<w2) wMax=w2 + 10 ; else wMax=w1 + 10;

			int lineNo=1;
			int rowNo=1;
			for(int i=0;i<_boreInfo.length;i++)
			{
				// Entries 0 and 1 (name and location) go in the left column. The rest stack from
				// row 1 in the right column.
				if(i<2)
					g.drawString( _boreInfo[i], _orig.width, (y*(lineNo++))+xOff);
				else
					g.drawString( _boreInfo[i], _orig.width+wMax, (y*(rowNo++))+xOff);
			}

			//Restore original font
			g.setFont(orignalFont);
			g.setColor(_mainColour);
		}//endif
		else //Draw Generic info
		{
	        java.awt.Font orignalFont=g.getFont();
		   g.setFont(new java.awt.Font("Courier", java.awt.Font.PLAIN, 10));
			String[] s=null;
			switch(_app._am.getAP().getType())
			{
				case 0:
					 s=new String[2];
					 s[0]="Transmissivity : " + _app._am.getAP().get(agnAquiferProperties.K_T);
					 s[1]="Storativity    : " + _app._am.getAP().get(agnAquiferProperties.K_SA);
					break;
				case 1:
					s=new String[5];
					s[0]="Transmissivity : " + _app._am.getAP().get(agnAquiferProperties.K_T);
					s[1]="Storativity    : " + _app._am.getAP().get(agnAquiferProperties.K_SA);
					s[2]="Storativity     (Leaky Layer) : " + _app._am.getAP().get(agnAquiferProperties.K_SPRIME);
					s[3]="Hydraulic Cond. (Leaky Layer) : " + _app._am.getAP().get(agnAquiferProperties.K_KPRIME);
					s[4]="Layer Thickness (Leaky Layer) : " + _app._am.getAP().get(agnAquiferProperties.K_BPRIME);
					break;
				case 2:
					s=new String[5];
					s[0]="Transmissivity : " + _app._am.getAP().get(agnAquiferProperties.K_T);
					s[1]="Storativity    : " + _app._am.getAP().get(agnAquiferProperties.K_SA);
					s[2]="Aquifer Thickness             : " + _app._am.getAP().get(agnAquiferProperties.K_B);
					s[3]="Hydraulic Cond. (Leaky Layer) : " + _app._am.getAP().get(agnAquiferProperties.K_KPRIME);
					s[4]="Layer Thickness (Leaky Layer) : " + _app._am.getAP().get(agnAquiferProperties.K_BPRIME);
					break;
				case 3:
				case 4:
					s=new String[6];
					s[0]="Storativity    : " + _app._am.getAP().get(agnAquiferProperties.K_SA);
					s[1]="Specific Yield : " + _app._am.getAP().get(agnAquiferProperties.K_SPRIME);
					s[2]="Hydraulic Cond.              : " + _app._am.getAP().get(agnAquiferProperties.K_K);
					s[3]="Inital Saturated Thickness   : " + _app._am.getAP().get(agnAquiferProperties.K_D);
					s[4]="Hydraulic Cond. (Horizontal) : " + _app._am.getAP().get(agnAquiferProperties.K_KH);
					s[5]="Hydraulic Cond. (Vertical)   : " + _app._am.getAP().get(agnAquiferProperties.K_KV);
					break;
			}//end switch
			int y=g.getFontMetrics().getHeight();
			int xOff=y + y;
			int rowNo=1;
			 String strInvest= "Investigation Time " + _app._am.getTMax() + "[T]";
			g.drawString(strInvest, _orig.width, +y + xOff);

			// s stays null for an aquifer type outside 0 to 4, and then only the investigation
			// time is shown.
			if(s!=null)//Only display properties for a known aquifer type
			{
				// Rows 1 and 2 of the left column hold s[0] and s[1], under the investigation time
				// on row 1.
				int offset=2;

				int w1=g.getFontMetrics().charsWidth( strInvest.toCharArray(),0, strInvest.length());
				int w2=g.getFontMetrics().charsWidth( s[1].toCharArray(),0, s[1].length());
				int wMax;
				if(w1<w2) wMax= w2 + 10 ; else wMax= w1 + 10;
				int w3=g.getFontMetrics().charsWidth( s[0].toCharArray(),0, s[0].length());
				// The right column starts at whichever is further right: s[0] plus 10, or wMax.
				if(w3<wMax) w3=wMax;
				else w3+=10;

				for(int i=0;i<s.length;i++)
				{
					if(i<offset)
						g.drawString( s[i], _orig.width, (y*(offset+i))+xOff);
					else
						g.drawString( s[i], _orig.width+w3, (y*(rowNo++))+xOff);
				}//next
			}//endif

			//Restore original font
			g.setFont(orignalFont);
		}



		//**************************ROW/COL INFO*******************************
		//Determine grid size
		int rows=_app._am.getRows();
		int cols=_app._am.getCols();
		// Integer division, so _bounds can be a few pixels smaller than _gridBounds, for example
		// 480/7 = 68 and 68*7 = 476. Rows and columns must be non-zero here.
		int width=_gridBounds[2]/cols;
		int height=_gridBounds[3]/rows;
		// Truncated to whole units, so the axis labels step by dX even when the extent does not
		// divide evenly. For example, 1000 over 3 columns labels 333, 666, 999.
		int dX=(int)(_app._am.getWidth()/cols);
		int dY=(int)(_app._am.getHeight()/rows);
		_bounds=new Dimension();
		_bounds.width=width*cols;
		_bounds.height=height*rows;
		int x=width;

		//Save existing font
		java.awt.Font orignalFont=g.getFont();
		//Set new font
		   g.setFont(new java.awt.Font("Courier", java.awt.Font.PLAIN, 10));
		  FontMetrics fm0=g.getFontMetrics();
		  AffineTransform at = new AffineTransform();
		  AffineTransform old ;
		  String s;
		  int x2;
		  old=g.getTransform();

		  // The first easting label sits at the grid's left edge, 15 pixels below the grid,
		  // rotated 45 degrees.
		  at.translate(_orig.width,
					 _orig.height+_bounds.height+5+5+5);
		  at.rotate(Math.toRadians(45));
		  g.transform(at);
		  s = String.valueOf(_app._am.getPointX());
		  g.drawString(s,0,0);
		  g.setTransform(old);



		for(int i=0; i<cols; i++)
		{
			//Draw symbol
			g.drawLine(_orig.width+x,
					   _bounds.height+_orig.height+5, //x1,y1
					   _orig.width+x,
					   _orig.height);							  //x2,y2


			old=g.getTransform();

			// at accumulates across iterations. Undoing the rotation, stepping one column width
			// and rotating again moves each label to the next column line without losing the
			// slant.
			at.rotate(Math.toRadians(-45));
			at.translate(width,0);
			at.rotate(Math.toRadians(45));
			g.transform(at);
			s = String.valueOf(_app._am.getPointX() + dX*(i+1));
			g.drawString(s,0,0);

			g.setTransform(old);

			x+=width;
		}//endfor

		//********************ROW SYMBOLS************
		int y=height;//Start one row below the top of the grid
		// Northing grows upward, so the top edge gets the largest label: pointY + dY*rows.
		s = new String(String.valueOf(_app._am.getPointY() + dY*(rows)));
		//Determine string width to draw
		x2 = fm0.charsWidth( s.toCharArray(),0, s.length());
		//Draw the number
		g.drawString(s,
						   (_orig.width-5-5-x2),//x1
						   _orig.height);	//y1
		// Walks down the grid. The line i rows from the bottom is labelled pointY + dY*(i-1). Each
		// line runs 5 pixels past the left edge as a tick.
		for(int i=rows;i>0;i--)
		{
			//Draw the axis point icon (ie a small line)
			g.drawLine((_bounds.width+_orig.width),  //x1
					   _orig.height+y,	   //y1
					   _orig.width - 5, //x2
					   _orig.height+y
						); //y2
			//Determine number to draw
			s = new String(String.valueOf(_app._am.getPointY() + dY*(i-1)));
			//Determine string width to draw
			x2 = fm0.charsWidth( s.toCharArray(),0, s.length());
			//Draw the number
			g.drawString(s,
						   (_orig.width-5-5-x2),//x1
						   _orig.height+y);	//y1
			y+=height;
		}//end for

		//Warning message
		String text = "Warning: Diagram not to scale";
		// This measures the 10-point font set above. The font is restored only after the warning
		// is drawn.
		fm =g.getFontMetrics();
		int sWidth = fm.charsWidth( text.toCharArray(), 0, text.length())+10;
		g.setColor(java.awt.Color.red);
		g.drawString(text,
					 getWidth()-sWidth,
					 getHeight()-g.getFontMetrics().getHeight());
		g.setColor(_mainColour);

		//Restore original font
		g.setFont(orignalFont);

		//Label axis
		fm=g.getFontMetrics();
		text="Easting [L]";
		int w=fm.charsWidth(text.toCharArray(),0, text.length());
		g.drawString(text, (getWidth()/2)-w/2,
						   getHeight()-g.getFontMetrics().getHeight());

		at=new AffineTransform();
		old=g.getTransform();
		s = new String("Northing [L]");
		//Determine string width to draw
		x2 = fm.charsWidth( s.toCharArray(),0, s.length())/2;

		// Rotating -90 degrees makes the label read bottom to top. It is shifted down by half a
		// text width so it roughly centres on the panel height.
		at.translate(1+g.getFontMetrics().getHeight(),
					 (getHeight()/2)+x2);
		at.rotate(Math.toRadians(-90));
		g.transform(at);
		g.drawString(s,0,0);
		g.setTransform(old);

		//**************************TOP AREA***********************************
		//Draw a title and line at the top of the diagram
		g.drawString(title, _orig.width, g.getFontMetrics().getHeight());
		g.drawLine( (_bounds.width+_orig.width), //x1
					g.getFontMetrics().getHeight()+5,//=y1
					_orig.width,	   //x2
					g.getFontMetrics().getHeight()+5);//=y2

	   //*************************DRAW GRID BOUNDARY AND GRID POINTS***************
		g.drawRect(_gridBounds[0], _gridBounds[1],	  //x,y ints
				   _bounds.width, _bounds.height);	  //draw ints
		g.setColor(java.awt.Color.red);
		// One marker per grid intersection, giving (rows+1) x (cols+1) in all, each 5 pixels
		// centred on the point.
		for(int i=0;i<rows+1;i++)
		{
			for(int j=0;j<cols+1;j++)
				g.fillRect(_orig.width+j*width-2, _orig.height+i*height-2, 5, 5);
		}//next
		g.setColor(_mainColour);

	}//end function paintGrid

	private void paintBores(Graphics2D g)
	{
		if(_app._am==null || _app._am.isEmpty()) return; //get out if no nodes
		// Pixels per model unit, the inverse of the ratios in the text methods.
		double xRatio=((double)_bounds.width/_app._am.getWidth()); //ratio of Easting to Pixel
		double yRatio=((double)_bounds.height/_app._am.getHeight()); //ratio of Northing to Pixel

		for(int i=0;i<_app._am.size();i++)
		{
			agnNodeBase owner= _app._am.getUserNode(i); //lookup collection for Node
			//determine an x,y pair offset from the origin of the agnUIMap as
			//well as taking into account the offset of a node, and scaling the size
			int x=(int)(xRatio*(owner.getX()-_app._am.getPointX()))+_orig.width-2;
			int y=_orig.height-2+_bounds.height-(int)(yRatio*(owner.getY()-_app._am.getPointY()));

			if(owner instanceof agnPumpBore) //Display node
				g.setColor(_wellColour);
			else
				g.setColor(_obsColour);

			g.fillRect(x,y,_kNodeSize+3,_kNodeSize+3);
			g.drawString(owner.getName(), x+_kNodeSize+3, y-2);
		}//next
		g.setColor(_mainColour);
	}//end function paintBores

	/**
	 * Edges count as inside. This needs _bounds, so it must only run after a paint with a model.
	 */
	private boolean isInsideBounds(int x, int y)
	{
		if(_orig ==null) return false; //get out if no origin
		if(x<_orig.width || x>_orig.width+_bounds.width
		 || y<_orig.height || y>_orig.height+_bounds.height )
		return false;
		return true;
	}//end function isInsideBounds

	private String getXText(int x)
	{
		// Converts a pixel back to an easting, truncated to a whole unit. This is the inverse of
		// the scaling in paintBores.
		double ratio=(double)(_app._am.getWidth())/(_bounds.width);
		x=(int)((x-_orig.width)*ratio + _app._am.getPointX());
		return String.valueOf(x);
	}//end function getXText

	private String getYText(int y)
	{
		double ratio=(double)(_app._am.getHeight())/(_bounds.height);
		// Measured up from the grid's bottom. For example, with height 460 and top margin 90,
		// pixel y = 550 maps to pointY.
		y=(int)(((_bounds.height+_orig.height)-y)*ratio + _app._am.getPointY());
		return String.valueOf(y);
	}//end function getYText

	private String getStatusBarText(int x, int y)
	{
		String s="";
		if (isInsideBounds(x,y))
		{
			double xRatio=(double)(_app._am.getWidth())/(_bounds.width); //ratio of Easting to Pixel
			double yRatio=(double)(_app._am.getHeight())/(_bounds.height); //ratio of Northing to Pixel
			s+="Location: [" + (int)((x-_orig.width)*xRatio +
								_app._am.getPointX()) + "E, " +
						(int)(((_bounds.height+_orig.height)-y)*yRatio +
								_app._am.getPointY())+ "N]";
		}
		else
			s+="Outside boundary";
		return s;
	}//end function getStatusBarText

	private String getStatusBarDragText(int x, int y)
	{
		int x1=0,y1=0,x2=0,y2=0;
		String s1,s2;
		// Computed from the truncated whole-unit corner coordinates. It is shown only when both
		// corners lie inside the grid.
		int area=0;
		boolean doAreaCalc =true;

		s1=""; s2="";
		if (isInsideBounds(_x1,_y1))
		{
			double xRatio=(double)(_app._am.getWidth())/(_bounds.width); //ratio of Easting to Pixel
			double yRatio=(double)(_app._am.getHeight())/(_bounds.height); //ratio of Northing to Pixel
			x1=(int)((_x1-_orig.width)*xRatio +
								_app._am.getPointX());
			y1=(int)(((_bounds.height+_orig.height)-_y1)*yRatio +
								_app._am.getPointY());
			s1+="From: [" + x1 + "E, " + y1 + "N]";
		}
		else
		{
			s1+="Outside boundary";
			doAreaCalc=false;
		}

		if (isInsideBounds(x,y))
		{
			double xRatio=(double)(_app._am.getWidth())/(_bounds.width); //ratio of Easting to Pixel
			double yRatio=(double)(_app._am.getHeight())/(_bounds.height); //ratio of Northing to Pixel
			x2=(int)((x-_orig.width)*xRatio +
								_app._am.getPointX());
			y2=(int)(((_bounds.height+_orig.height)-y)*yRatio +
								_app._am.getPointY());
			s2+="To: [" + x2 + "E, " + y2 + "N]";
		}
		else
		{
			s2+="Outside boundary";
			doAreaCalc=false;
		}

		String s_area="";
		if(doAreaCalc)
		{
		// Area = [(x2-x1) * (y2-y1)]
			area=(Math.abs(x1-x2)*Math.abs(y1-y2));
			s_area="  " + "Area: [" + area + " m2]";
		}
		return s1 + "  " + s2 + s_area;
	}//end function getStatusBarDragText

	private void deleteBore()
	{
		if(isInsideBounds(_x1,_y1))
		{
			java.awt.Rectangle r=new java.awt.Rectangle();
			double xRatio=((double)_bounds.width/_app._am.getWidth()); //ratio of Easting to Pixel
			double yRatio=((double)_bounds.height/_app._am.getHeight()); //ratio of Northing to Pixel

			for(int i=0;i<_app._am.size();i++)
			{
				agnNodeBase owner= _app._am.getUserNode(i); //lookup collection for Node
				//determine an x,y pair offset from the origin of the agnUIMap as
				//well as taking into account the offset of a node, and scaling the size
				int x=(int)(xRatio*(owner.getX()-_app._am.getPointX()))+_orig.width-2;
				int y=_orig.height-2+_bounds.height-(int)(yRatio*(owner.getY()-_app._am.getPointY()));

				r.setRect(x,y,5,5);

				// Only the first bore whose marker contains the press point is offered for
				// deletion, and only after confirmation.
				if(r.contains(_x1,_y1))
				  {
					//Verify that the user wants to delete the node
					int  confirm = javax.swing.JOptionPane.showConfirmDialog(null,
						(new StringBuffer("Continue to delete\n").append(owner.toString())).toString(),
						"Deletion Confirmation",javax.swing.JOptionPane.OK_CANCEL_OPTION);

					if(confirm== javax.swing.JOptionPane.OK_OPTION) //remove node
					{
						_app._am.remove(owner); //remove node
						_app.setDirty(true); //tell app we are dirty
					}

					break;
				}//if
			}//next
		}//if
	}//end function deleteBore

	private void sendBack()
	{
		if(isInsideBounds(_x1,_y1))
		{
			java.awt.Rectangle r=new java.awt.Rectangle();
			double xRatio=((double)_bounds.width/_app._am.getWidth()); //ratio of Easting to Pixel
			double yRatio=((double)_bounds.height/_app._am.getHeight()); //ratio of Northing to Pixel

			for(int i=0;i<_app._am.size();i++)
			{
				agnNodeBase owner= _app._am.getUserNode(i); //lookup collection for Node
				//determine an x,y pair offset from the origin of the agnUIMap as
				//well as taking into account the offset of a node, and scaling the size
				int x=(int)(xRatio*(owner.getX()-_app._am.getPointX()))+_orig.width-2;
				int y=_orig.height-2+_bounds.height-(int)(yRatio*(owner.getY()-_app._am.getPointY()));
				r.setRect(x,y,5,5);

				if(r.contains(_x1,_y1))
				  {
					// Moves the bore to the end of the collection. It is then painted last, and an
					// overlapping bore earlier in the list becomes the first match in checkBore.
					_app._am.remove(owner); //remove node
					_app._am.add(owner);
					break;
				}//if
			}//next
		}//if
	}//end function sendBack



	/**
	 * Returns how many bore markers contain the point. _boreInfo is filled from the first match
	 * only, and is left untouched when there is none.
	 */
	private int checkBore(int x, int y)
	{
		int found=0;
		if(isInsideBounds(x,y))
		{
			java.awt.Rectangle r=new java.awt.Rectangle();
			double xRatio=((double)_bounds.width/_app._am.getWidth()); //ratio of Easting to Pixel
			double yRatio=((double)_bounds.height/_app._am.getHeight()); //ratio of Northing to Pixel

			for(int i=0;i<_app._am.size();i++)
			{
				agnNodeBase owner= _app._am.getUserNode(i); //lookup collection for Node
				//determine an x,y pair offset from the origin of the agnUIMap as
				//well as taking into account the offset of a node, and scaling the size
				int x1=(int)(xRatio*(owner.getX()-_app._am.getPointX()))+_orig.width-2;
				int y1=_orig.height-2+_bounds.height-(int)(yRatio*(owner.getY()-_app._am.getPointY()));
				r.setRect(x1,y1,5,5);

				if(r.contains(x,y))
				{
					if(found==0)//only create display string once
					{
						String[] s=null;
						if(owner instanceof agnPumpBore)
						{
							s=new String[6];
							s[0]="Name    : " + owner.getName();
							s[1]="Location: " + owner.getX() + "[E], " + owner.getY()+"[N]";
							s[2]="Pumping Rate      : " + ((agnPumpBore)owner).getQ()+ "[L3/T]";
							s[3]="Pumping Duration  : " + ((agnPumpBore)owner).getTime()+"[T]";
							s[4]="Pumping Starts at : " + ((agnPumpBore)owner).getDelay()+"[T]";
							// s[5] is left empty rather than null unless the type is 2, so the
							// 6-entry length still marks a well.
							if(_app._am!=null && _app._am.getAP().getType()==2) //if semi-confined
								s[5]="Well Screen Radius: "+ ((agnPumpBore)owner).getRadius()+"[L]";
							else
								s[5]="";
						}
						else
						{
							s=new String[3];
							s[0]="Name    : " + owner.getName();
							s[1]="Location: " + owner.getX() + "[E], " + owner.getY()+"[N]";
							// A zero drawdown before any calculation is reported as not calculated
							// rather than as 0.
							if( !(_app.calPerformed())  && owner.getZ()==0.0) //hasn't been run and s(x,y,t)==0
								s[2]="Drawdown: not calculated";
							else
								s[2]="Drawdown: " + owner.getZ() + "[L]";
						}

						_boreInfo=s;
					}//endif
					found++;
				}//if
			}//next
		}//if

		return found;
	}//end function checkBore


/**
 * The MapHandler class handles the mouse events
 */
	private class MapHandler implements MouseListener,MouseMotionListener, ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if(e.getSource()==_popItems[0])
			{
				_isPopDisplayed=false;

				agnUIBoreDlg dlg=new agnUIBoreDlg(new javax.swing.JFrame(), _app);
				agnUIPumpBoreDetailsDlg fm=new agnUIPumpBoreDetailsDlg(dlg, -1);
				// The new bore starts at the point where the popup was opened, converted to model
				// coordinates, and the dialog fills in the rest.
				fm.init(new agnPumpBore(Double.parseDouble(getXText(_x1)),
				                  		Double.parseDouble(getYText(_y1)),
				                  		"Well<n>",
				                  		0,0,0,0));
				fm.setVisible(true);
			}
			else if(e.getSource()==_popItems[1])
			{
				_isPopDisplayed=false;

				agnUIBoreDlg dlg=new agnUIBoreDlg(new javax.swing.JFrame(), _app);
				agnUIObsBoreDetailsDlg fm=new agnUIObsBoreDetailsDlg(dlg, -1);
				fm.init(new agnBore(Double.parseDouble(getXText(_x1)),
													Double.parseDouble(getYText(_y1)),
													"Obs<n>"));
				fm.setVisible(true);
			}
			else if(e.getSource()==_popItems[2])
			{
				_isPopDisplayed=false;

				agnUIBoreDlg dlg=new agnUIBoreDlg(new javax.swing.JFrame(), _app);
				dlg.setVisible(true);
			}
			else if(e.getSource()==_popItems[3])
			{
				_isPopDisplayed=false;
				// Cleared first so paintGrid does not show details of a bore that may be removed
				// or reordered.
				_boreInfo=null;
				deleteBore();
				repaint();
			}
			else if(e.getSource()==_popItems[4])
			{
				_isPopDisplayed=false;
				_boreInfo=null;
				sendBack();
				repaint();
			}
		}
					public void mousePressed(MouseEvent e)
				  {
					// The press point anchors both the drag rectangle and the popup actions.
					_x1=e.getX(); _y1=e.getY();
					_isPopDisplayed=false;
					checkForTriggerEvent(e);
				  }//end function mousePressed

				public void mouseReleased(MouseEvent e)
				{
					_drawRect=false;
					// Both press and release check for the popup trigger, because which of them is
					// the trigger differs between platforms.
					checkForTriggerEvent(e);
					repaint();
				  }//end function mouseReleased

				public void mouseExited(MouseEvent e)
				{
					_app.showStatus(" ");
				}//end function mouseExited

				public void mouseEntered(MouseEvent e)
				{
					_app.showStatus(" ");
				}//end function mouseEntered

				public void mouseClicked(MouseEvent e)
				{
				}//end function mouseClicked

				  public void mouseDragged(MouseEvent e)
				  {
					  if(_app._am==null) return; //get out if no aquifer model
					// Shown before _x2/_y2 are updated; the status uses the event position
					// directly.
					_app.showStatus(getStatusBarDragText(e.getX(), e.getY()));
					_x2=e.getX(); _y2=e.getY();
					_drawRect=true;
					repaint();
				  }//end function mouseDragged

				  public void mouseMoved(MouseEvent e)
				  {
					  if(_app._am==null) return; //get out if no aquifer model
					  // Skipped while the popup is open so the menu items keep matching the bore
					  // it was opened on.
					  if(!_app._am.isEmpty() && !_isPopDisplayed)
					  {
						int c=checkBore(e.getX(), e.getY());
						if(c>0)
						{
							_popItems[3].setVisible(true);
							// Send to Back is offered only when two or more markers overlap under
							// the cursor.
							if(c>1)
								_popItems[4].setVisible(true);
							else
								_popItems[4].setVisible(false);

							repaint();
						}
						else
						{
							_popItems[3].setVisible(false);
							_popItems[4].setVisible(false);
							//Because the checkBore routine is building the bore info
							//well delete it here
							if(_boreInfo!=null)
							{
								_boreInfo=null;
								repaint();
							}//endif
						}//endif

					  }

					  _app.showStatus(getStatusBarText(e.getX(), e.getY()));
				  }//end function mouseMoved

				private void checkForTriggerEvent(MouseEvent e)
				{
					if(_app._am==null) return; //get out if no aquifer model
			  	    if (e.isPopupTrigger())
					{
						_isPopDisplayed=true;
	        			_popMenu.show(e.getComponent(),
           				e.getX(), e.getY());
		    		}
				}//end function checkForTriggerEvent

	}//end class MapHandler

	/**
	 * Loads a class by name, used to locate the splash image resource
	 */

	static Class classForName(String s){
	  try { return Class.forName(s); }
	  catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}

	/**
	 * Caches the class found by classForName, so the lookup runs only once.
	 */
	static Class aboutDlgClass;


}//end class agnUIMap
