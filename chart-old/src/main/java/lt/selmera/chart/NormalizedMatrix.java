package lt.selmera.chart;

import lt.selmera.chart.chart3D.engine.Point3D;

/**
* Normalized samples 
*/

public class NormalizedMatrix extends Matrix {
	public double[][] z;
	
	public NormalizedMatrix(int w, int h) {
		super(w,h);
		z=new double[w][h];
	}

	/**
	 * Get Z value for this x,y position
	 * 
	 * @param x
	 * @param y
	 * @return sample value
	 */ 

	public double getZValueAt(int x,int y) {
		return z[x][y];
	}

	/**
	 * Get X value for this x,y position
	 * 
	 * @param x
	 * @param y
	 * @return X position
	 */ 

	public double getXValueAt(int x,int y) {
		// Maps column indices onto 0..1: with resolutionX 5, x=2 gives 0.5. A resolution of 1
		// divides by zero.
		return (double)x/(resolutionX-1);
	}

	/**
	 * Get Y value for this x,y position
	 * 
	 * @param x
	 * @param y
	 * @return Y position
	 */ 

	public double getYValueAt(int x,int y) {
		return (double)y/(resolutionY-1);
	}

	/**
	 * Get X,Y,Z value for this x,y position
	 * 
	 * @param x
	 * @param y
	 * @return spatial position
	 */ 

	public Point3D getValueAt(int x,int y) {
		return new Point3D((double)x/(resolutionX-1),
						(double)y/(resolutionY-1),z[x][y]);
	}

	/**
	 * Normalize array. Map minimal value to 0 and maximal to 1
	 * 
	 * @param min
	 * @param max
	 */
	public void normalize(double min, double max) {
		// Maps min to 0 and max to 1: with min 10 and max 30, a value of 20 becomes 0.5. Equal min
		// and max make the difference zero.
		double difference=max-min;
		for(int y=0;y<resolutionY;y++)
			for(int x=0;x<resolutionX;x++) {
				z[x][y]=(z[x][y]-min)/difference;
			}
	}

	/**
	 * Normalize array using its finite minimum and maximum.
	 */
	public void normalize() {
		// Infinite values are left out of the bounds but still mapped, so they stay infinite. NaN
		// never passes either comparison.
		double max=-Double.MAX_VALUE,min=Double.MAX_VALUE;
		for(int y=0;y<resolutionY;y++)
			for(int x=0;x<resolutionX;x++) {
				if(z[x][y]>max && z[x][y]!=Double.POSITIVE_INFINITY)
					max=z[x][y];
				if(z[x][y]<min && z[x][y]!=Double.NEGATIVE_INFINITY)
					min=z[x][y];
			}
			
		normalize(min,max);
	}

	/**
	 * Replace each value with the natural logarithm of the value plus an offset
	 * 
	 * @param base offset added before taking the logarithm
	 */
	public void logBase(double base) {
		// A sum of zero gives negative infinity, and a negative sum gives NaN.
		for(int y=0;y<resolutionY;y++)
			for(int x=0;x<resolutionX;x++)
				z[x][y]=Math.log(z[x][y]+base);
	}

	/**
	 * 3x3 softening
	 */
	public void soften3x3() {
		// Pads one cell on each side by repeating edge values. Rows are copied after the column
		// padding, so the corners are filled too.
		double[][] tmp=new double[resolutionX+2][resolutionY+2];
		
		for(int i=0;i<resolutionX;i++) {
			System.arraycopy(z[i],0,tmp[i+1],1,resolutionY);
			tmp[i+1][0]=tmp[i+1][1];
			tmp[i+1][resolutionY+1]=tmp[i+1][resolutionY];
		}
		System.arraycopy(tmp[1],0,tmp[0],0,resolutionY+2);
		System.arraycopy(tmp[resolutionX],0,tmp[resolutionX+1],0,resolutionY+2);
		
		// Reads only tmp, so smoothed cells never feed their neighbours. Weights 1-2-1, 2-3-2,
		// 1-2-1 sum to 15.
		for(int y=0;y<resolutionY;y++)
			for(int x=0;x<resolutionX;x++) 
				z[x][y]=(tmp[x][y]*1+tmp[x+1][y]*2+tmp[x+2][y]*1+
							tmp[x][y+1]*2+tmp[x+1][y+1]*3+tmp[x+2][y+1]*2+
							tmp[x][y+2]*1+tmp[x+1][y+2]*2+tmp[x+2][y+2]*1)/15;
	}

	/**
	 * 5x5 softening
	 */
	public void soften5x5() {
		double[][] tmp=new double[resolutionX+4][resolutionY+4];
		
		for(int i=0;i<resolutionX;i++) {
			System.arraycopy(z[i],0,tmp[i+2],2,resolutionY);
			tmp[i+2][0]=tmp[i+2][1]=tmp[i+2][2];
			tmp[i+2][resolutionY+3]=tmp[i+2][resolutionY+2]=tmp[i+2][resolutionY+1];
		}
		// Edge rows are copied after the column padding, so the corners are filled too.
		System.arraycopy(tmp[2],0,tmp[0],0,resolutionY+4);
		System.arraycopy(tmp[2],0,tmp[1],0,resolutionY+4);
		System.arraycopy(tmp[resolutionX+1],0,tmp[resolutionX+2],0,resolutionY+4);
		System.arraycopy(tmp[resolutionX+1],0,tmp[resolutionX+3],0,resolutionY+4);
		
		// Kernel rows sum to 4, 9, 14, 9 and 4, giving the divisor 40.
		for(int y=0;y<resolutionY;y++)
			for(int x=0;x<resolutionX;x++) 
				z[x][y]=(tmp[x][y]*0+tmp[x+1][y]*1+tmp[x+2][y]*2+tmp[x+3][y]*1+tmp[x+4][y]*0+
							  tmp[x][y+1]*1+tmp[x+1][y+1]*2+tmp[x+2][y+1]*3+tmp[x+3][y+1]*2+tmp[x+4][y+1]*1+
							  tmp[x][y+2]*2+tmp[x+1][y+2]*3+tmp[x+2][y+2]*4+tmp[x+3][y+2]*3+tmp[x+4][y+2]*2+
							  tmp[x][y+3]*1+tmp[x+1][y+3]*2+tmp[x+2][y+3]*3+tmp[x+3][y+3]*2+tmp[x+4][y+3]*1+
							  tmp[x][y+4]*0+tmp[x+1][y+4]*1+tmp[x+2][y+4]*2+tmp[x+3][y+4]*1+tmp[x+4][y+4]*0)/40;
	}
}
