package lt.selmera.chart.mapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Locale;

import lt.selmera.chart.AbstractAxisMapper;
import lt.selmera.chart.AxisScale;
import lt.selmera.util.ObjectArray;

/**
 * Maps each registered key to an equal-width slot on [0..1]; the slot is given by the key's index
 * in the registry.
 */
public class LabelAxisMapper extends AbstractAxisMapper implements AbstractLabelAxisMapper
{
	/**
	 * Key registry containg all keys to be used in the mapping.
	 * Keys are unique.
	 */
	private ObjectArray keys = new ObjectArray();

	/**
	 * The active axis scale that represents this axis for this mapper.
	 */
	private transient AxisScale scale = new AxisScaleImpl();

	/**
	 * Creates a new, empty, label axis mapper. Keys must be manualy added
	 * to it in order to make it work.
	 */
	public LabelAxisMapper()
	{
	}

	/**
	 * Creates a new, prefilled, label axis mapper from a specified list of keys.
	 * @param keysToRegister list of keys to be added to the new key registry,
	 * duplicates are ignored.
	 */
	public LabelAxisMapper(Object[] keysToRegister)
	{
		registerKeys(keysToRegister);
	}

	/**
	 * Maps a distinct key onto a one-dimentional axis.
	 * Only values in the internal key registry can be mapped this way.
	 * The returned value will be the center of the allocated region on the axis.
	 * @param key item to find coordinates for.
	 * @return the coordinate of the specified key.
	 */
	public double map(Object key)
	{
		// Each key owns a slot 1/size wide and maps to its center. With 4 keys, r = 0.25 and index
		// 2 gives 0.5 + 0.125 = 0.625. With no keys, r is Infinity.
		double r = 1d / keys.size();
		return r * keys.indexOf(key) + r / 2;
	}

	/**
	 * Returns total ammount of items registered in this mapper.
	 */
	public int getElementsCount()
	{
		return keys.size();
	}

	/**
	 * Gets back the original object from the given position on the one-dimentional axis.
	 * Position ranges from 0 to 1.
	 * @param value position to reverse-map
	 * @return the original object.
	 */
	public Object mapBack(double value)
	{
		// Inverse of map: the key whose slot holds the position. With 4 keys, 0.625 gives 0.625 /
		// 0.25 = 2.5, which is cast to 2, and 1.0 gives the last key, 3.
		double r = 1d / keys.size();
		return keys.elementAt(Math.min((int)(value / r), keys.size() - 1));
	}

	/**
	 * Returns the Axis scale that can be used with this axis.
	 * @return AxisScale implementation.
	 */
	public AxisScale getScale()
	{
		return scale;
	}

	/**
	 * Adds the new key to the internal key registry.
	 * If the key is already registered, this method does nothing.
	 * @param key key to be registered
	 */
	public void registerKey(Object key)
	{
		// The contains check keeps keys unique, and a change is fired only when the registry
		// actually grows.
		if(!keys.contains(key))
		{
			keys.addElement(key);
			fireMappingChanged();
		}
	}

	/**
	 * Removes the key from the internal key registry.
	 * If the key is not registered, this method does nothing.
	 * @param key key to be removed
	 */
	public void unregisterKey(Object key)
	{
		if(keys.contains(key))
		{
			keys.removeElement(key);
			fireMappingChanged();
		}
	}

	/**
	 * Removes all specified keys from the key registry.
	 * Duplicate or non-existant keys are ignored.
	 * @param keys keys to remove
	 */
	public void unregisterKeys(Object[] keys)
	{
		// Fires one change event for the whole batch, and none if no given key was present.
		boolean change = false;
		for(int i = 0; i < keys.length; i++)
		{
			if(this.keys.contains(keys[i]))
			{
				change = true;
				this.keys.removeElement(keys[i]);
			}
		}
		if(change)
		{
			fireMappingChanged();
		}
	}

	/**
	 * Removes all contents of this mapper.
	 * Sometimes it is faster to unregister all items in one single call. Usefull
	 * when key registry is very large.
	 */
	public void unregisterAll()
	{
		// Fires even when the registry was already empty.
		keys.removeAllElements();
		fireMappingChanged();
	}

	/**
	 * Adds all of the specified keys to the key registry.
	 * If the key is already registered, it is skipped.
	 * @param keys keys to be registered
	 */
	public void registerKeys(Object[] keys)
	{
		boolean change = false;
		for(int i = 0; i < keys.length; i++)
		{
			if(!this.keys.contains(keys[i]))
			{
				change = true;
				this.keys.addElement(keys[i]);
			}
		}
		if(change)
		{
			fireMappingChanged();
		}
	}
	
	/**
	 * The registered keys, in the order of their slots.
	 */
	public Object[] getRegisteredKeys()
	{
		return keys.toArray();
	}

	/**
	 * Formats this key to an often shorter string representation for compact display
	 * on tiny components lime charts.
	 * 
	 * @param key value to be formatted
	 * @return short string representation of given object.
	 */
	public String formatKey(Object key)
	{
		return key.toString();
	}

	/**
	 * De-serialize the mapper from a stream.
	 * @param is de-serialization stream
	 * @throws IOException
	 */
	private void readObject(ObjectInputStream is) throws IOException
	{
		try
		{
			is.defaultReadObject();
		}
		catch (ClassNotFoundException e)
		{
			// The exception is swallowed; scale is still recreated below.
			e.printStackTrace();
		}
		// scale is transient and field initializers do not run on deserialization, so it has
		// to be recreated here.
		scale = new AxisScaleImpl();
	}

	/**
	 * Implementation of a default axis scale for label axes.
	 */
	class AxisScaleImpl implements AxisScale, Serializable
	{
		/**
		 * Maps a distinct mark value onto a one-dimentional axis.
		 * The returned value represents the position of the mark
		 * in the center of its region on the axis.
		 *
		 * @param mark mark value to translate, must be [0..getMarkCount() - 1]
		 * @return coordinate of the mark
		 */
		public double mapMark(int mark)
		{
			// Same slot formula as LabelAxisMapper.map, so mark i lines up with the key at index
			// i.
			double r = 1d / getMarkCount();
			return r * mark + r / 2;
		}

		/**
		 * Searches for the closest mark index in the mark list
		 * to a given parameter value.
		 *
		 * @param x value to be found nearest mark for, in range 0.0 - 1.0
		 * @return index of the mark.
		 */
		public int findNearestMark(double x)
		{
			// Rounds rather than truncates, picking the nearest slot center. With 4 marks, x = 0.6
			// gives 1.9, which rounds to 2.
			double r = 1d / getMarkCount();
			return (int) Math.round((x - r / 2) / r);
		}

		/**
		 * Gets total mark count.
		 *
		 * @return mark count.
		 */
		public int getMarkCount()
		{
			// Reads the outer mapper's live registry, so the scale follows later register and
			// unregister calls without being replaced.
			return getKeys(LabelAxisMapper.this).size();
		}

		/**
		 * Returns an appropriate label for given mark.
		 *
		 * @param mark marker to format and return
		 * @return text somehow describing the given mark.
		 */
		public String getLabelAt(int mark)
		{
			return formatKey(getKeys(LabelAxisMapper.this).elementAt(mark));
		}

		/**
		 * Returns an appropriate label for given mark.
		 *
		 * @param mark  marker to format and return
		 * @param locale
		 * @return text somehow describing the given mark.
		 */
		public String getLabelAt(int mark, Locale locale)
		{
			// The locale is not used, so the result is the same as getLabelAt(mark).
			return formatKey(getKeys(LabelAxisMapper.this).elementAt(mark));
		}

		/**
		 * Label axes provide no finer-grained sub-scale.
		 *
		 * @return always <code>null</code>.
		 */
		public AxisScale getSubScale()
		{
			return null;
		}
	}

	static ObjectArray getKeys(final LabelAxisMapper labelAxisMapper)
	{
		return labelAxisMapper.keys;
	}
}
