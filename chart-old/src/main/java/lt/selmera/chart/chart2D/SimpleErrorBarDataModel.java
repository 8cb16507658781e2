/*
 * Holds x/y samples with error values for drawing error bars, in one of two modes fixed at
 * construction. Symmetric mode stores one error per point; asymmetric mode stores separate
 * positive and negative errors, and the lists of the other mode stay empty. Each add overload that
 * carries errors appends to the inherited point lists and to the error lists together, so an error
 * sits at the same index as its point. Calls that don't match the mode are ignored, and each
 * accepted add fires a model change.
 */
package lt.selmera.chart.chart2D;

import java.util.Date;

import lt.selmera.chart.SimpleChartDataModel2D;
import lt.selmera.util.ObjectArray;

public class SimpleErrorBarDataModel extends SimpleChartDataModel2D implements ErrorBarDataModel
{

	protected final ObjectArray symmetricErrors;

	protected final ObjectArray positiveErrors;

	protected final ObjectArray negativeErrors;

	/**
	 * The no-argument constructor sets this to true, so on that model only the three-argument add
	 * overloads accept data.
	 */
	private final boolean symmetric;

	public SimpleErrorBarDataModel(Object[] valuesX,Number[] valuesY,Number[] errors)
	{
		super(valuesX,valuesY);
		this.symmetricErrors = new ObjectArray(errors);
		this.positiveErrors = new ObjectArray();
		this.negativeErrors = new ObjectArray();
		this.symmetric = true;
	}


	public SimpleErrorBarDataModel(Object[] valuesX,Date[] valuesY,Date[] errors)
	{
		super(valuesX,valuesY);
		this.symmetricErrors = new ObjectArray(errors);
		this.positiveErrors = new ObjectArray();
		this.negativeErrors = new ObjectArray();
		this.symmetric = true;
	}


	public SimpleErrorBarDataModel(Object[] valuesX,Number[] valuesY,Number[] positiveError,
			Number[] negativeError)
	{
		super(valuesX,valuesY);
		this.positiveErrors = new ObjectArray(positiveError);
		this.negativeErrors = new ObjectArray(negativeError);
		this.symmetricErrors = new ObjectArray();
		this.symmetric = false;
	}


	public SimpleErrorBarDataModel(Object[] valuesX,Date[] valuesY,Date[] positiveError,
			Date[] negativeError)
	{
		super(valuesX,valuesY);
		this.positiveErrors = new ObjectArray(positiveError);
		this.negativeErrors = new ObjectArray(negativeError);
		this.symmetricErrors = new ObjectArray();
		this.symmetric = false;
	}


	public SimpleErrorBarDataModel()
	{
		super();
		this.symmetricErrors = new ObjectArray();
		this.positiveErrors = new ObjectArray();
		this.negativeErrors = new ObjectArray();
		this.symmetric = true;
	}


	/**
	 * Uses the same index as the x/y values. In asymmetric mode this list stays empty.
	 */
	public Object getSymmetricErrorAt(int index)
	{
		return symmetricErrors.elementAt(index);
	}


	public Object getPositiveErrorAt(int index)
	{
		return positiveErrors.elementAt(index);
	}


	public Object getNegativeErrorAt(int index)
	{
		return negativeErrors.elementAt(index);
	}


	public boolean isSymmetric()
	{
		return symmetric;
	}


	/**
	 * Clears the point lists and the error lists. Unlike the add methods, it fires no model-change
	 * event.
	 */
	public void removeAll()
	{
	    int i = Axis2D.debugLevel;
		pointsX.removeAllElements();
		pointsY.removeAllElements();
		if (isSymmetric())
		{
			symmetricErrors.removeAllElements();
			if (i == 0)
				return;
		}
		positiveErrors.removeAllElements();
		negativeErrors.removeAllElements();
	}


	/**
	 * A point without an error value is not accepted: this overload stores nothing and fires no
	 * event.
	 */
	public void add(Object valueX,Object valueY)
	{
	}


	public void add(Object valueX,Number valueY,Number symmetricError)
	{
		// A symmetric add on an asymmetric model returns without storing anything and without any
		// error, so the caller gets no sign that the point was dropped.
		if (!isSymmetric())
		{
			return;
		}
		pointsX.addElement(valueX);
		pointsY.addElement(valueY);
		symmetricErrors.addElement(symmetricError);
		// Fired only after all three lists have grown, so listeners see the new point with its
		// error already stored.
		fireModelChanged();
	}


	public void add(Object valueX,Date valueY,Date symmetricError)
	{
		if (!isSymmetric())
		{
			return;
		}
		pointsX.addElement(valueX);
		pointsY.addElement(valueY);
		symmetricErrors.addElement(symmetricError);
		fireModelChanged();
	}


	public void add(Object valueX,Number valueY,Number positiveError,Number negativeError)
	{
		// An asymmetric add on a symmetric model is dropped in the same silent way.
		if (isSymmetric())
		{
			return;
		}
		pointsX.addElement(valueX);
		pointsY.addElement(valueY);
		// Positive and negative errors are appended together, so both lists grow in step with the
		// points.
		positiveErrors.addElement(positiveError);
		negativeErrors.addElement(negativeError);
		fireModelChanged();
	}


	public void add(Object valueX,Date valueY,Date positiveError,Date negativeError)
	{
		if (isSymmetric())
		{
			return;
		}
		pointsX.addElement(valueX);
		pointsY.addElement(valueY);
		positiveErrors.addElement(positiveError);
		negativeErrors.addElement(negativeError);
		fireModelChanged();
	}
}
