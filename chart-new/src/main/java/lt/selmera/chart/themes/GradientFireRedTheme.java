/*
 * Supplies a chart colour set with the shared 25-colour series palette, a white background, and
 * red, black and dark red tones for axes, grid and legend, with no marker colours. Building it may
 * raise the inherited counter themeCount.
 */
package lt.selmera.chart.themes;

import lt.selmera.chart.android.stubs.java.awt.Color;

import lt.selmera.chart.engine.AbstractChartObject;

public class GradientFireRedTheme extends AbstractColorThemes {

	private Color[] palette = new Color[] {new Color(246,22,196),new Color(217,0,98),new Color(198,22,196),new Color(255,0,0),new Color(255,195,166),new Color(245,120,176),
   		 new Color(255,0,249),new Color(255,102,120),new Color(217,0,0),new Color(255,219,241),new Color(179,0,176),new Color(161,18,158),
   		 new Color(245,128,15),new Color(245,200,0),new Color(170,0,217),new Color(255,156,107),new Color(122,13,121),new Color(255,117,156), 
   		 new Color(198,0,255),new Color(255,0,113),new Color(179,0,80),new Color(200,40,0),new Color(217,0,213),new Color(168,15,135),
   		 new Color(207,19,166)
    };

    public GradientFireRedTheme(){
         this.palette_size = 25;
         // themeCount is incremented only while the static flag e on AbstractChartObject is true.
         // When e is false, the constructor sets palette_size and nothing else.
         if(AbstractChartObject.e) {
        	 ++themeCount;
         }
    }

    @Override
    public Color[] getPalette(int size) {
        Color[] colorArr = new Color[size];
        // Makes a shallow copy of the first size colours. A size above the 25 entries of palette
        // throws IndexOutOfBoundsException.
        System.arraycopy(palette, 0, colorArr, 0, size);
        return colorArr;
    }

    @Override
    public Color getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public Color[] getAxesColors() {
        return new Color[] { Color.red, Color.black, Color.black,Color.black };
    }

    @Override
    public Color[] getGridColors() {
        // Returns three grid colours, one more than FireTheme and FireInChocolateTheme return.
        return new Color[] { Color.RED, Color.BLACK, new Color(40,0,0)  };
    }

    @Override
    public Color[] getMarkerLineColors() {
        return null;
    }

    @Override
    public Color[] getMarkerColors() {
    	return null;
    }

    @Override
    public Color[] getLegendColors() {
        return new Color[] { Color.RED, Color.BLACK, Color.BLACK, new Color(40,0,0) };
    }

}
