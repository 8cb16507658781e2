package com.rennovio.metasys.ui.component.tree;

import com.rennovio.domain.core.Data;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;

import org.apache.log4j.Logger;

/**
 * This class is a special-case NavNodeModel extension used when populating a tree that contains
 * GC point.  It contains extra information that we typically wouldn't use in a normal host tree.
 */
public class GCNavNodeModel extends DefaultNavNodeModel
{
	private static final Logger logger = Logger.getLogger(GCNavNodeModel.class);
	/**
	 * Every field stays null until known: null means not captured, never zero or false.
	 */
	private Boolean isEnumType = null;
	private Data curValue = null;
	private Integer category = null;
	private Integer categorySize = null;
	private Integer enumSet = null;
	private Integer enumSetSize = null;
	private Integer numberOfStates = null;
	private Integer dispPrec = null;
	private Integer units = null;
	
	/**
	 * Constructor that takes only the basic NavNode data; no category or value is set.
	 */
	public GCNavNodeModel(NavNode base)
	{
		// -1 means no category: the three-argument constructor ignores negatives, so category
		// stays null.
		this(base, -1);
	}
	
	public GCNavNodeModel(NavNode base, int category)
	{
		this(base, category, null);
	}
	
	/**
	 * Constructor that takes in the basic NavNode data, then additional information.
	 * @param base The basic NavNode information.
	 * @param category The node category (ignored if negative)
	 * @param curVal The current value of the GC.
	 */
	public GCNavNodeModel(NavNode base, int category, Data curVal)
	{
		super();
		setBaseNavNode(base);
		// Zero is kept as a category; only negative values are skipped.
		if(category >= 0) setCategory(category);
	    // Called even with null so the enum and numeric fields start out explicitly cleared.
	    setCurValue(curVal);
	}
	
	
	/**
	 * Support method to initialize the internal vars with the base node object.
	 * @param base
	 */
	public void setBaseNavNode(NavNode base)
	{
		// A null base leaves every inherited field at its default.
		if(base == null) return;
		NavNode dupBase = null;
		try
		{
			// Fields are copied from a clone of base. If clone throws or returns null, nothing is
			// copied and the error is only logged.
			dupBase = (NavNode)base.clone();
			if(dupBase != null)
			{
				setClassId(dupBase.getClassId());
				setClassVersion(dupBase.getClassVersion());
				setDefaultView(dupBase.getDefaultView());
				setLabel(dupBase.getLabel());
				setName(dupBase.getName());
				setIsParent(dupBase.isParent());
				setValidParent(dupBase.getValidParent());
				setReference(dupBase.getReference());
				setType(dupBase.getType());
				setStatus(dupBase.getStatus());
				setDevice(dupBase.getDevice());
				setViewType(dupBase.getViewType());
			}
		}
		catch(Exception e)
		{
			logger.error("error cloning", e);
		}
	}
	
	/**
	 * Returns the object category, or null if it is not captured.
	 */
	public Integer getCategory()
	{
		return category;
	}
	
	/**
	 * Sets the category.
	 */
	public void setCategory(Integer i)
	{
	    category = i;
	}
	
	/**
	 * Returns the number of enums in the category, or null if not set.
	 */
	public Integer getCategorySize()
	{
		return categorySize;
	}
	
	/**
	 * Sets the category size.  This is used to store the number of enums
	 * in a category.
	 */
	public void setCategorySize(Integer i)
	{
	    categorySize = i;
	}
	
	/**
	 * The reference to the enumeration set describing the content of this point.
	 * If the point is not an enumeration, it returns null.
	 */
	public Integer getEnumSet()
	{
		return enumSet;
	}
	
	/**
	 * Unless the object is specifically an enum.  Don't worry about setting this.
	 * If provided, it indicates the reference to the enum set.
	 */
	public void setEnumSet(Integer i)
	{
	    enumSet = i;
	}
	
	/**
	 * This stays null unless this is an enumerated object.  If it is,
	 * then this stores the size of the enum set used to describe this point.
	 */
	public Integer getEnumSetSize()
	{
		return enumSetSize;
	}
	
	/**
	 * Stores the size of the enum set used to describe this point
	 * (only for enumerated objects).
	 */
	public void setEnumSetSize(Integer i)
	{
	    enumSetSize = i;
	}
	
	/**
	 * The number of states for this GC or AV.
	 */
	public Integer getNumberOfStates()
	{
		return numberOfStates;
	}
	
	/**
	 * The number of states for this GC or AV.
	 */
	public void setNumberOfStates(Integer i)
	{
	    numberOfStates = i;
	}
	
	/**
	 * The display precision for this GC or AV.  (Taken from the numeric prop)
	 */
	public Integer getDispPrec()
	{
		return dispPrec;
	}
	
	/**
	 * The display precision for this GC or AV.  (Taken from the numeric prop)
	 */
	public void setDispPrec(Integer i)
	{
	    dispPrec = i;
	}
	
	/**
	 * The units for this GC or AV.
	 */
	public Integer getUnits()
	{
		return units;
	}
	
	/**
	 * The units for this GC or AV.
	 */
	public void setUnits(Integer i)
	{
	    units = i;
	}
	
	
	/**
	 * Returns the current value, or null if the value has not been set
	 */
	public Data getCurValue()
	{
	    return curValue;
	}
	
	/**
	 * This informs the tree about the current value of a specific GC or AV.
	 * Should be null (the default) if not available.
	 */
	public void setCurValue(Data curValue)
	{
	    this.curValue = curValue;
	    // Null clears every derived field. A non-null value does not clear first: a field the new
	    // value lacks keeps what an earlier call set.
	    if (curValue == null)
	    {
	    	enumSet = null;
		    enumSetSize = null;
		    numberOfStates = null;
		    dispPrec = null;
		    units = null;
		    isEnumType = null;
	    }
	    else
	    {
	        setFromEnumDataType(curValue);
	        setNumericProps(curValue);
	    }
	}
	
	/**
	 * This method automatically sets the internal data structure based on the numeric prop
	 * portion of the data type.  It does nothing if data has no numeric prop.
	 * @param data A Data object that will be used to initialize this model.
	 */
    private void setNumericProps(Data data)
    {
        // Each link of the uniqueProp chain may be null; a missing link leaves the display
        // precision and units untouched.
        if(data.getUniqueProp() == null) return;
        if(data.getUniqueProp().getNumericProp() == null) return;
        
        if(data.getUniqueProp().getNumericProp().getPrecision() != null)
        	setDispPrec(data.getUniqueProp().getNumericProp().getPrecision().getValue());
        if(data.getUniqueProp().getNumericProp().getUnit() != null)
        	setUnits(data.getUniqueProp().getNumericProp().getUnit().getValue());
    }
    
	/**
	 * This method automatically sets the internal data structure based on the enum
	 * portion of the data type.  If data is not an enumeration, it is only marked as non-enum.
	 * @param data A Data object that will be used to initialize this model.
	 */
    private void setFromEnumDataType(Data data)
    {
        if(data.getEnum() != null)
        {
            setIsEnumType(new Boolean(true));
            // The set is stored even when getSet returns null, replacing any earlier value.
            setEnumSet(data.getEnum().getSet());
            if(data.getUniqueProp() != null
            		&& data.getUniqueProp().getEnumProp() != null
                    && data.getUniqueProp().getEnumProp().getSize() != null)
            {
            	// Set only when the enum size is present; otherwise the previous size stays.
            	setEnumSetSize(new Integer(data.getUniqueProp().getEnumProp().getSize().intValue()));
            }
        }
        else
        {
            // Not an enumeration: the flag is cleared along with enumSet and enumSetSize.
            setIsEnumType(new Boolean(false));
            setEnumSet(null);
            setEnumSetSize(null);
        }
    }

	
	
	/**
	 * Returns true if the current value is an enumeration, false if not,
	 * or null if no value has been set.
	 */
	public Boolean isIsEnumType()
	{
		// Tri-state: null until a current value has been set.
		return isEnumType;
	}
	
	public void setIsEnumType(Boolean isEnumType)
	{
	    this.isEnumType = isEnumType;
	}
	
}
