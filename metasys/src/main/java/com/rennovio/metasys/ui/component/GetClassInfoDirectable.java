package com.rennovio.metasys.ui.component;

import com.rennovio.domain.getclassinfo.ObjectClass;
import com.rennovio.domain.getclassinfo.ObjectClasses;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.event.GetClassInfoEvent;
import com.rennovio.metasys.command.AbstractDirectableMcrCmd;

import java.util.Collection;

/**
 * Command to retrieve class info.
 *
 */


public class GetClassInfoDirectable extends AbstractDirectableMcrCmd {
    /**
     * Reference starts as an empty string, while the other parameters stay null until set.
     */
    private String reference = new String("");
    private Integer classId = null;
    private String classVersion = null;
    private Integer filter = null;
    private ObjectClasses returnValue = null;

    public GetClassInfoDirectable() {
    }

    public void execute() {
        // The command itself is the event payload, so handlers receive its parameters along with
        // it.
        fireComponentChangedEvent( new GetClassInfoEvent( this ) );
    }

    public void setReference( String ref ) {
        reference = ref;
    }

    public void setClassId( Integer id ){
        classId = id;
    }

    public void setClassVersion( String version ){
        classVersion = version;
    }

    public void setFilter( Integer filt ){
        filter = filt;
    }

    public String getReference( ){
        return reference;
    }

    public Integer getClassId( ){
        return classId;
    }

    public String getClassVersion( ){
        return classVersion;
    }

    public Integer getFilter( ){
        return filter;
    }

    /**
     * Return value passed by the function
     */

    public void setReturnValue( ObjectClasses retVal ) { returnValue = retVal; }

    public ObjectClasses getReturnValue() { return returnValue; }

    /**
     * Given the return value, return a reference to the array
     *  of object classes returned from the server. Returns null
     *  if there is no return value or the error string is not an empty string.
     *
     */

    public Collection<ObjectClass> getReturnedClasses() {
        ObjectClasses retVal = getReturnValue();
        if ( retVal == null ) {
            return null;
        }
        String myError = getErrorString();
           // Classes are returned only when the error string is exactly empty; a null error string
           // also yields null.
           if (myError!=null && myError.equals("")) {
            return retVal.getObjectClass();
        }
        return null;
    }

    /**
     * Populate the names for each of the classes from the enumeration.
     * A null class entry results in throwing a run-time exception.
     *
     */
    public void populateNamesFromDictionary() {
        ObjectClasses retVal = getReturnValue();
        if ( retVal == null ) {
            return;
        }
        String myError = getErrorString( );
        // Same test as getReturnedClasses: with a null or non-empty error string, names are left
        // as they are.
        if ( !(myError != null && myError.equals("")) ) {
            return;
        }

        Collection<ObjectClass> vec = retVal.getObjectClass();
        int vecSize = vec.size();
        ObjectClass oneObjClass = null;
        for ( int m = 0; m < vecSize; m++ ) {
            // vecSize is read once, so the collection must not change size during the loop.
            oneObjClass = (ObjectClass)vec.toArray()[m];
            // A null entry aborts the loop; entries before it keep the names already set.
            if ( oneObjClass == null ) {
                throw new RuntimeException(LangStringResources.getString("Wizard.GettClassInfoFailed") );
            }
            // 508 is the enumeration set holding the object class names
            oneObjClass.setName( getEnumString( 508, oneObjClass.getId() ) );
        }
    }

    public com.rennovio.domain.core.Error getErrorObject() {
        ObjectClasses retVal = getReturnValue();
        if ( retVal == null ) {
            return null;
        }
        // Taken from the return value itself, independent of getErrorString.
        return retVal.getError();
    }
}
