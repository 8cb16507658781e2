/*
 * Value object holding a chart line's type code and its color as an "R,G,B" string; the Color
 * accessors convert to and from that text, and equality compares the two stored fields.
 */
package com.rennovio.metasys.ui.component.trend;

import com.rennovio.framework.command.remote.AbstractBusinessObject;

import java.awt.Color;
import java.util.StringTokenizer;

/**
 * A value object that stores chart line properties for trend graphing
 */
public class ChartLineProperties extends AbstractBusinessObject
{

	private int lineType;
	private String color;

	/**
	 * Constructor for a ValueObject
	 */
	public ChartLineProperties()
	{
		super();
	}

	/**
	 * Constructor for a ValueObject
	 */
	public ChartLineProperties(Color customLineColor, int customLineType)
	{
		super();
		// convert color to "R,G,B"
		color = customLineColor.getRed() + "," + customLineColor.getGreen() + "," + customLineColor.getBlue();
		lineType = customLineType;
	}

	public void setColor(String c)
	{
		this.color = c;
	}

	public String getColor()
	{
		return this.color;
	}

	public int getLineType()
	{
		return this.lineType;
	}

	public void setLineType(int i)
	{
		lineType = i;
	}

	/**
	 * @param c
	 *            Color
	 */
	public void setColorAsColor(Color c)
	{
		// Alpha is dropped, so a color with transparency comes back as opaque.
		color = c.getRed() + "," + c.getGreen() + "," + c.getBlue();
	}

	/**
	 * @return the object's color as a std java.awt.Color
	 */
	public Color getColorAsColor()
	{
		return getColorFromString(color);
	}


	private Color getColorFromString(String colorString)
	{
		// A null color, as left by the no-argument constructor, makes the tokenizer throw, so set
		// a color before calling getColorAsColor.
		StringTokenizer colorTokenizer = new StringTokenizer(colorString, ",");
		int tokenCount = colorTokenizer.countTokens();
		// Any count other than three tokens gives null, as "255,0" does; non-numeric parts throw
		// NumberFormatException, and values outside 0 to 255 make Color throw.
		if (tokenCount == 3)
		{
			int r = Integer.parseInt(colorTokenizer.nextToken());
			int g = Integer.parseInt(colorTokenizer.nextToken());
			int b = Integer.parseInt(colorTokenizer.nextToken());
			return new Color(r, g, b);
		}

		return null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ChartLineProperties))
		{
			return false;
		}
		ChartLineProperties other = (ChartLineProperties) obj;
		// Colors compare as text, so "255,0,0" and "255,00,0" are unequal although they describe
		// the same color.
		if ((lineType == other.getLineType())
				&& (color == null ? other.getColor() == null : color.equals(other.getColor())))
		{
			return true;
		}

		return false;
	}

	public int hashCode()
	{
		// Uses the same two fields as equals; for line type 2 and no color, the hash is 62.
		return 31 * lineType + (color == null ? 0 : color.hashCode());
	}
}
