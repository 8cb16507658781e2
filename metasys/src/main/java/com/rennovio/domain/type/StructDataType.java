/*
 * Presents a structured domain element as a container data type whose children are built from the
 * struct's elements and its struct prop definition. getStructMap builds and caches a
 * label-to-DataType map through buildStruct. It rebuilds that map on each access for some
 * categories, or after setDomainObject, setWritable, setConfigurable or clearStructMap drop it,
 * except while the component is in edit mode. Validity and modified state aggregate over the
 * children. getData and setDataInternal treat certain categories as a single value, such as a
 * host-name-or-IP pair, a file path, or a time and date joined into one string.
 */
package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.IntegerPointer;
import com.rennovio.domain.core.Struct;
import com.rennovio.domain.core.StructElement;
import com.rennovio.domain.core.StructElementProp;
import com.rennovio.domain.core.StructProp;
import com.rennovio.domain.core.UniqueProp;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.ContainerDataType;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.Option;
import com.rennovio.framework.type.RedirectedValue;
import com.rennovio.framework.type.StructInterface;
import com.rennovio.framework.util.DictionaryUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

public class StructDataType extends AbstractContainerDataType implements com.rennovio.framework.type.StructInterface {
    private static final Logger logger = org.apache.log4j.Logger.getLogger(StructDataType.class);

    /**
     * Cached copies of resource strings; their getters overwrite them on every call.
     */
    private static String UNSPECIFIED_STRING = "";
    private static String COMPLEXDATA_STRING = "";

    public static String getUnspecifiedString() {
        // The resource is looked up again on each call, so the returned text follows the current
        // resource lookup rather than a value fixed at class load.
        UNSPECIFIED_STRING = LangStringResources.getString("structdatatype.unspecifiedstring");
        return UNSPECIFIED_STRING;
    }

    public static String getComplexDataString() {
        COMPLEXDATA_STRING = LangStringResources.getString("structdatatype.complexdatastring");

        return COMPLEXDATA_STRING;
    }

    /**
     * Element ids, resolved to labels through DictionaryUtil.getStructPropName, for finding the
     * host name and IP address children of categories 25 and 48.
     */
    private static final Integer HOST_NAME_STRUCT_ID = new Integer(121);

    private static final Integer IP_ADDR_STRUCT_ID = new Integer(85);

    /**
     * Element ids of the date and time children read by categories 69 and 88.
     */
    public static final Integer DATE_STRUCT_ID = new Integer(163);

    public static final Integer TIME_STRUCT_ID = new Integer(14);

    public static final int NETWORK_NUMBER_ID = 357;

    public static final int DEVICE_INSTANCE_LOW_LIMIT_ID = 358;

    public static final int DEVICE_INSTANCE_HIGH_LIMIT_ID = 359;

    public static final int RECIPIENT_CHOICE_ID = 106;

    public static final int RECIPIENT_CHOICE_ENUMSET_ID = 526;

    public static final int DEVICE_ID_ID = 151;

    public static final int IP_ADDRESS_ID = 85;

    public static final int UDP_PORT_ID = 360;

    /*
     * Element ids of the file path struct
     */
    private static final Integer FILE_PATH_ID = new Integer(202);

    private static final Integer FILE_REF_FLAG = new Integer(219);

    private static final Integer FILE_EXP_FLAG = new Integer(220);

    /**
     * Labels in map order, built on the first getElementLabels call and reset only by
     * setDomainObject.
     */
    private String[] elementNameCache = null;

    /**
     * Label-to-child map in struct element order; null means it is rebuilt on next access.
     */
    private Map<String, DataType> structMap = null;

    /**
     * Cached result of getContainerDataTypes; buildStruct resets it so it follows the current
     * children.
     */
    private ContainerDataType[] cdtArray = null;//just an opt

    private boolean contentsVisible = false;

    /**
     * While true, getStructMap returns the cached map without rebuilding, so children being edited
     * are not replaced by fresh objects built from the domain data.
     */
    private boolean isComponentInEditMode = false;

    public StructDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
        super(data, pidRedirectTable);
    }

    /**
     * Caches are cleared before the superclass swaps the domain object so the next access rebuilds
     * from the new data; edit mode is switched off afterwards so that rebuild can happen.
     */
    public void setDomainObject(Object obj, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
        this.structMap = null;
        this.elementNameCache = null;
        this.contentsVisible = false;
        super.setDomainObject(obj, pidRedirectTable);
        setIsComponentInEditMode(false);
    }

    boolean validateDataType(Data data) {
        if (data.getStruct() == null) {
            return false;
        }
        return true;
    }

    String getDataTypeDescription() {
        return "struct type";
    }

    public int compareTo(DataType dataType) {
        // only support date/time otherwise treat like any object type
        if (dataType.getCategory() != 69) {
            return super.compareTo(dataType);
        }
        // The pattern matches the layout getData produces for category 69: the time, three spaces,
        // then the date.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss a   E, MMM dd, yyyy");
        int rval = compareReliability(dataType);
        try {
            if (rval == 0)
                rval = formatter.parse(getData()).compareTo(formatter.parse(dataType.getData()));
        } catch (ParseException e) {
            logger.debug("Failed to parse date for comparison");

        }
        return rval;
    }

    public boolean setDataInternal(String data) {
        // For address categories the input is first offered to the IP address child. Only if that
        // child accepts and validates it is the host name cleared; otherwise the text becomes the
        // host name and the IP resets to 0.0.0.0.
        if (this.getCategory() == 25 || this.getCategory() == 48) {
            DataType hostNameDT = getDataType(HOST_NAME_STRUCT_ID);
            DataType ipAddrDT = getDataType(IP_ADDR_STRUCT_ID);
            if (ipAddrDT.setData(data) && ipAddrDT.isValid()) {
                hostNameDT.setData("");
                this.setModified(ipAddrDT.isModified());
            } else {
                hostNameDT.setData(data);
                ipAddrDT.setData("0.0.0.0");
                this.setModified(hostNameDT.isModified());
            }

            this.updatePropMapping();
            return true;
        } else if (this.getCategory() == 23) {

            DataType filePathDT = getDataType(FILE_PATH_ID);
            filePathDT.setData(data);
            // The path child is marked modified unconditionally, so a file path update always
            // makes the struct modified, and both flags are reset to False.
            filePathDT.setModified(true);
            this.setModified(filePathDT.isModified());
            getDataType(FILE_REF_FLAG).setData(new Option("False", Boolean.valueOf(false)));
            getDataType(FILE_EXP_FLAG).setData(new Option("False", Boolean.valueOf(false)));

            this.updatePropMapping();

            return true;
        }
        // Any other category does not accept text input and reports false.
        return false;
    }

    public void setContentsVisible(boolean value) {
        this.contentsVisible = value;
    }

    /**
     * Copies the map values to a list on every call; an index outside the map gives null.
     */
    public DataType getDataTypeAt(int i) {
        Map<String, DataType> map = getStructMap();
        if (i >= 0 && i < map.values().size()) {
            List<DataType> dataTypes = new ArrayList<DataType>(map.values());
            return dataTypes.get(i);
        }
        return null;
    }

    public DataType[] getDataTypes() {
        Map<String, DataType> map = getStructMap();
        List<DataType> dataTypes = new ArrayList<DataType>(map.values());
        return dataTypes.toArray(new DataType[dataTypes.size()]);
    }

    public boolean isValid() {
        // a complex data struct that is neither writable nor configurable is always valid

        if (getCategory() == 21) {
            if (!isWritable() && !isConfigurable()) {
                return true;
            }
        }

        if (getCategory() == 48 || getCategory() == 25) {
            // if either host name or IP address are valid the destination address is valid
            DataType hostNameDT = getDataType(HOST_NAME_STRUCT_ID);
            DataType ipAddrDT = getDataType(IP_ADDR_STRUCT_ID);
            // A non-empty host name decides validity alone; the IP child is checked only when the
            // host name is empty.
            if (hostNameDT.getData() != null && !hostNameDT.getData().equals("")) {
                return hostNameDT.isValid();
            } else {
                return ipAddrDT.isValid();
            }
        } else {
            // Any invalid child makes the whole struct invalid; a struct with no children is
            // valid.
            for (DataType dt : getStructMap().values()) {
                if (!dt.isValid()) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean getIsComponentInEditMode() {
        return isComponentInEditMode;
    }

    public void setIsComponentInEditMode(boolean isTableInEditMode) {
        this.isComponentInEditMode = isTableInEditMode;
    }

    public String getData() {
        Map<String, DataType> map = getStructMap();

        switch (getCategory()) {
        // Category 4 joins the children labelled by struct prop names 0 and 1 with a dot.
        case 4: {
            StringBuffer buffer = new StringBuffer();
            buffer.append(map.get(DictionaryUtil.getStructPropName(0)).getData());
            buffer.append('.');
            buffer.append(map.get(DictionaryUtil.getStructPropName(1)).getData());
            return buffer.toString();
        }
        case 25:
        case 48: {
            DataType hostNameDT = getDataType(HOST_NAME_STRUCT_ID);
            DataType ipAddrDT = getDataType(IP_ADDR_STRUCT_ID);
            // The host name wins when non-empty, then the IP address, otherwise the result is "".
            if (hostNameDT != null && !hostNameDT.getData().equals("")) {
                return hostNameDT.getData();
            } else if (ipAddrDT != null && !ipAddrDT.getData().equals("")) {
                return ipAddrDT.getData();
            }
            return "";
        }
        case 23: {
            DataType filePathDT = getDataType(FILE_PATH_ID);
            if (filePathDT == null)
                return "";
            return filePathDT.getData();
        }
        case 69: {
            String time = getDataType(TIME_STRUCT_ID).getData();                                     
            // in case date or time isn't set or contains a wildcard we send unspecified
            if (time == null || time.equals("") || time.indexOf('*') != -1 || time.equalsIgnoreCase(getUnspecifiedString()))
            {
                return getUnspecifiedString();
            }
           
            String date = getDataType(DATE_STRUCT_ID).getData();
            if (date == null || date.equals("") || date.indexOf('*') != -1 || date.equalsIgnoreCase(getUnspecifiedString())) 
            {
                return getUnspecifiedString();
            }    

            // Both parts are present, so they are joined with three spaces, the separator the
            // compareTo pattern expects.
            StringBuffer buffer = new StringBuffer();
            buffer.append(time);
            buffer.append("   ");
            buffer.append(date);
            return buffer.toString();
        }
            case 88: 
            {
                // Unlike category 69, an unspecified part is rebuilt here from the raw domain
                // value when the other part is usable. The unspecified text is returned only when
                // either part is empty or both are unspecified; those checks compare by reference
                // against the resource string.
                TimeDataType time = (TimeDataType) getDataType(TIME_STRUCT_ID);
                String timestr = getDataType(TIME_STRUCT_ID).getData();
                if (timestr == null || timestr.equals("")) 
                {
                    return getUnspecifiedString();
                }
                
                DateDataType date = (DateDataType) getDataType(DATE_STRUCT_ID);
                String datestr = getDataType(DATE_STRUCT_ID).getData();
                if (datestr == null || datestr.equals("")) 
                {
                    return getUnspecifiedString();
                }
                 
                
                if (datestr == getUnspecifiedString() && timestr == getUnspecifiedString())
                {
                    return getUnspecifiedString();
                }
                else if (datestr == getUnspecifiedString())
                {
                	 datestr = date.getDomainData().getDate().getDate();
                }
                else if (timestr == getUnspecifiedString()) 
                {            
                	String temp = time.getDomainData().getTime().getTime();
                    // removing the part after the last dot from the time string
                	timestr  = temp.substring(0, temp.lastIndexOf("."));
                }                
                   
                StringBuffer buffer = new StringBuffer();
                buffer.append(timestr);
                buffer.append("   ");
                buffer.append(datestr);
                return buffer.toString();
            }
        default:
            // Any other category shows a single placeholder text instead of element values.
            return getComplexDataString();
        }
    }

    public String getProp() {
        return "";
    }

    public Object getDomainObject() {
        return this.getDomainData();
    }

    public String[] getElementLabels() {
        // defer creation until we need the first element
        if (elementNameCache == null) {
            Map<String, DataType> map = getStructMap();
            // Built once; a later rebuild of the map does not refresh these labels until
            // setDomainObject clears them.
            elementNameCache = new String[map.keySet().size()];
            elementNameCache = map.keySet().toArray(elementNameCache);
        }
        return elementNameCache;
    }

    public String getElementLabel(int i) {
        return getElementLabels()[i];
    }

    /**
     * Categories whose text is composed from several children, or is the file path, report false;
     * all others report true.
     */
    public boolean isViewModifiable() {
        if (getCategory() == 4 || getCategory() == 25 || getCategory() == 23
                || getCategory() == 48 || getCategory() == 69 || getCategory() == 88) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The struct's own flag is checked first; otherwise the first modified child makes the struct
     * modified.
     */
    public boolean isModified() {
        boolean modified = super.isModified();
        logger.debug("   Checking if Struct is modified");
        // if we're not modified ourselves we check to see if contents are modified
        if (!modified) {
            for (DataType dt : getStructMap().values()) {
                if (logger.isDebugEnabled())
                    logger.debug("      Struct checking modified " + dt.getClass().getName() + " " + dt.isModified());
                if (dt.isModified()) {
                    modified = true;
                    break;
                }
            }
        }
        logger.debug("   Checking if Struct is modified returns " + modified);
        return modified;
    }

    public boolean isContentsVisible() {
        return this.contentsVisible;
    }

    /**
     * Counts the domain struct elements directly, not the built map, and gives 0 when any link in
     * the chain is null.
     */
    public int size() {
        int size = 0;
        if (getDomainData() != null && getDomainData().getStruct() != null && getDomainData().getStruct().getStructElement() != null)
            size = getDomainData().getStruct().getStructElement().size();
        return size;
    }

    /**
     * Creates one child data type per struct element, pairing element i with struct element prop i
     * for its label and unique prop, so both lists must share order and the prop list must be at
     * least as long. Returns an empty map when either argument is null.
     */
    private Map<String, DataType> buildStruct(Struct struct, StructProp structProp) {
        Map<String, DataType> map = new LinkedHashMap<String, DataType>();

        if (struct != null && structProp != null) {
            if(null == struct.getStructElement())
            {
                 // A missing element list is filled from a new struct created from the unique
                 // prop's struct prop, so a fresh value gets its elements from the definition.
                 struct.setStructElement(DomainObjectUtilities.createNewStructObject(getDomainData().getUniqueProp().getStructProp()).getStructElement());
            }
            List<StructElement> structElements = new ArrayList<StructElement>(struct.getStructElement());

            /*
             * For destination addresses, replace a null host name with an empty string and null address bytes with 0.
             */
            if (getCategory() == 48 || getCategory() == 25)
            {
                for (int i = 0; i < structElements.size(); i++) 
                {
                    // Null values are replaced so the children always have something to show and
                    // validate.
                    if (i == 0) 
                    {
                        if (structElements.get(i).getString().getString() == null)
                            structElements.get(i).getString().setString("");
                    } 
                    else if (i == 1) 
                    {
                        if (structElements.get(i).getArray() != null) 
                        {
                            IntegerPointer[] addressBytes = structElements.get(i).getArray().getUnsignedByte();
                            for (int y = 0; y < addressBytes.length; y++)
                            {
                                if (addressBytes[y].getValue() == null)
                                {
                                    addressBytes[y].setValue(new Integer(0));
                                }
                            }
                        }
                    }
                }
            }
            List<StructElementProp> structElementProps = new ArrayList<StructElementProp>(structProp.getStructElementProp());

            for (int i = 0; i < structElements.size(); i++) {
                // If two prop ids resolve to the same label, the later child replaces the earlier
                // one in the map.
                String label = DictionaryUtil.getStructPropName(structElementProps.get(i).getId());
                UniqueProp uniqueProp = structElementProps.get(i).getUniqueProp();             
                DataType dt = DataTypeFactory.getDataType(structElements.get(i), uniqueProp, null, this);
                // Children of category 73 are made optional whatever their definition says.
                if (dt.getCategory() == 73) 
                {
                    dt.setValueRequired(false);
                }
                // Children take the struct's writable and configurable flags, which is why
                // setWritable and setConfigurable drop the cached map.
                dt.setWritable(this.isWritable());
                dt.setConfigurable(this.isConfigurable());
                map.put(label, dt);
            }
            // New children may differ, so the container array is recomputed on next request.
            cdtArray = null;
        }
        return map;
    }

    public String getContainerLabel() {
        // Only categories 0 and 21 have a label; all others give an empty string.
        if (getCategory() == 0 || getCategory() == 21) {
            return "Struct";
        }
        return "";
    }

    public DataType getDataType(String propName) {
        return getStructMap().get(propName);
    }

    public void setDataType(String propName, DataType value) {
        getStructMap().put(propName, value);
    }

    public DataType getDataType(Integer propId) {
        return getDataType(DictionaryUtil.getStructPropName(propId.intValue()));
    }

    private Map<String, DataType> getStructMap() {
        // if there is no cached map yet or the category needs fresh values then rebuild so we see
        // the most recent values
        if ((structMap == null || getCategory() == 4 || getCategory() == 25
                || getCategory() == 69 || getCategory() == 88) && !getIsComponentInEditMode()) {
            // Rebuilding creates new child objects, so references obtained from an earlier call no
            // longer belong to the map.
            setStructMap(buildStruct(getDomainData().getStruct(), getStructProp()));
        }
        return structMap;
    }

    private void setStructMap(Map<String, DataType> map) {
        this.structMap = map;
    }

    public void clearStructMap() {
        setStructMap(null);
    }

    public void setWritable(boolean writable) {
        super.setWritable(writable);
        // Dropping the map makes the next access rebuild the children with the new flag.
        setStructMap(null);
    }

    public void setConfigurable(boolean configurable) {
        super.setConfigurable(configurable);
        setStructMap(null);
    }

    /**
     * get unique prop object
     * 
     * @return com.rennovio.domain.core.UniqueProp
     */
    private UniqueProp getUniqueProp() {
        return this.getDomainData().getUniqueProp();
    }

    /**
     * get struct props
     * 
     * @return com.rennovio.domain.core.StructProp
     */
    private StructProp getStructProp() {
        if (this.getUniqueProp() == null) {
            return null;
        }
        return this.getUniqueProp().getStructProp();
    }

    public Object clone() throws CloneNotSupportedException {
        // Children are cloned one by one into a new LinkedHashMap, so the copy keeps element order
        // and does not hold the same child objects as this struct.
        StructDataType dt = (StructDataType) super.clone();
        // need to clone our data child
        if (null != this.structMap) {
            dt.structMap = new LinkedHashMap<String, DataType>();
            Iterator<String> it = this.structMap.keySet().iterator();
            String key = null;
            while (it.hasNext()) {
                key = it.next();
                dt.structMap.put(key, (DataType) this.structMap.get(key).clone());
            }
        }
        return dt;
    }

    /**
     * Returns true only for the listed categories.
     */
    protected boolean allowCategory(int category) {
        switch (category) {
        case 4:
        case 21:
        case 23:
        case 25:
        case 48:
        case 69:
        case 75:
        case 76:
        case 80:
        case 88: {
            return true;
        }
        default: {
            return false;
        }
        }
    }

    public boolean containsContainers() {
        return getContainerDataTypes().length > 0;
    }

    /**
     * Children are collected only when both the child and this struct have category 0; for any
     * other struct category the array is empty and containsContainers returns false.
     */
    public ContainerDataType[] getContainerDataTypes() {
        if (this.cdtArray == null) {
            Map<String, DataType> map = getStructMap();
            Vector<ContainerDataType> v = new Vector<ContainerDataType>();
            Iterator<DataType> iterator = map.values().iterator();
            DataType dt = null;
            while (iterator.hasNext()) {
                dt = iterator.next();
                if (dt instanceof ContainerDataType && dt.getCategory() == 0 && getCategory() == 0) {
                    v.add((ContainerDataType) dt);
                }
            }
            cdtArray = new ContainerDataType[v.size()];
            cdtArray = v.toArray(cdtArray);
        }
        return cdtArray;
    }

}
