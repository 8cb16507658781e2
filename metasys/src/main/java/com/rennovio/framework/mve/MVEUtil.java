package com.rennovio.framework.mve;

import com.rennovio.domain.core.DomainString;
import com.rennovio.domain.core.IntegerPointer;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.readpropertiesmultiple.ReadProperties;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesInputs;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesProp;
import com.rennovio.domain.sharedrep.Annotation;
import com.rennovio.domain.sharedrep.AnnotationList;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.component.devicelist.DeviceListServer;
import com.rennovio.framework.util.InterfaceUtil;
import com.rennovio.framework.util.security.CryptoHome;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.AuditMessageFactory;
import com.rennovio.metasys.command.remote.AuditTrailsWS;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.ReadPropertiesDirectable;

import java.util.Collection;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class MVEUtil
{
  private static final Logger logger = Logger.getLogger(MVEUtil.class);

  public static final int ANNOTATION_EXCLUDE_ATTRIBUTE_ID = 791;
  public static final int ANNOTATION_INCLUDE_ATTRIBUTE_ID = 785;
  public static final int ANNOTATION_ALARM_PRIORITY_ATTRIBUTE_ID = 4585;
  public static final int SIGNATURE_EXCLUDE_ATTRIBUTE_ID = 784;
  public static final int SIGNATURE_INCLUDE_ATTRIBUTE_ID = 783;
  public static final int SIGNATURE_ALARM_PRIORITY_ATTRIBUTE_ID = 4584;

  /**
   * UNKNOWN covers every read failure other than a missing flag attribute.
   */
  public enum MVEState {NONVALIDATED,UNKNOWN,VALIDATED}

  private static DomainString[] annotationExclude = null;
  private static DomainString[] annotationInclude = null;
  /**
   * Default threshold, used until the site object supplies a value.
   */
  private static int alarmPriorityForAnnotation = 140;
  private static DomainString[] signatureExclude = null;
  private static DomainString[] signatureInclude = null;
  private static int alarmPriorityForSignature = 140;
  private static String siteObjectRef = null;
  private static boolean initialized= false;

  /**
   * Error code treated as "attribute not present" when reading the MVE flag.
   */
  private static final int ATTR_NOT_FOUND = 429;

  private static final int MVE_FLAG_ATTRIBUTE_ID = 4271;
  public static final int VALIDATED_ENVIRONMENTS_SUBGROUP_ID = 124;
  private static String hshprd = null;
  
  // Field indicating whether or not the validation properties group should be
  //  displayed in the config navigation tree
  private static boolean showValidationGroup = false;

  // This is a utility class with no instances
  private MVEUtil()
  {
  }

  /**
   * @param hshprd the hshprd to set
   */
  public static void setHshprd(String hshprd)
  {
    MVEUtil.hshprd = hshprd;
  }
  
  /**
   * Utility method for verifying the given password
   * 
   * @param  passwd The clear text password string
   * @return True if passwd is ok, False otherwise
   */
  static boolean validatePassword(String passwd)
  {
    // With MVE off, every password is accepted, null included.
    if (!FrameworkProperties.useMVE)
    {
      return true;
    }

    // A null password or no stored hash fails without an audit message; only a hash mismatch is
    // audited.
    if (passwd == null || hshprd == null)
    {
      return false;
    }
    
    try
    {
      String hashedPasswd = CryptoHome.digestAndEncode(passwd);
      if (hashedPasswd.equals(hshprd)) 
      {
        return true;
      } else 
      {
        handleFailedValidationAttempt();
        return false;
      }
    } catch (Exception e)
    {
      logger.error("Failed to hash the password.");
      return false;
    }
  }

  /**
   * Returns the best information we have for the MVE Flag. This call may take a while, so make sure you check
   * the logs if MVE Data requests are really slow.
   * 
   * @param objectRef the object to request.
   * @return MVEState representing the state of the flag. 
   */
  public static MVEState readMVEFlag(final String objectRef)
  {
    // The initialized flag is set even when loading returns early. A site object with no returned
    // data is not read again, and the default settings stay in force.
    if (!initialized)
    {
      populateSiteObjectData();
      initialized = true;
    }
    
    int flagAttr = MVE_FLAG_ATTRIBUTE_ID;

    ReadPropertiesDirectable rdp = MetasysComponentFactory.instance().createReadPropertiesDirectable();
    rdp.setSingleObjectAttr(objectRef, flagAttr);
    rdp.readTheAttributes();

    if (rdp.getErrorString() != null)
    {
      logger.debug("Failed to read mve attr: " + flagAttr + " of " + objectRef + " with error: " + rdp.getErrorString());
      return MVEState.UNKNOWN;
    }

    Property flag = rdp.getReturnedProperty(0, flagAttr);

    if (flag == null)
    {
      logger.debug("Unable to read mve attr: " + flagAttr + " of " + objectRef);
    } else
    { 
      // A non-zero status falls through to UNKNOWN rather than NONVALIDATED.
      if (flag.getStatus() != null && flag.getStatus() != 0) 
      {
        logger.debug("Failed to read mve attr: " + flag.getStatus());
      } else 
      {
        if (flag.getError() != null && flag.getError().getCode() != null)
        {
          // A missing flag attribute means the object was never marked, so it counts as not
          // validated. Any other error code leaves the state unknown.
          if (flag.getError().getCode() == ATTR_NOT_FOUND)
          {
            return MVEState.NONVALIDATED;
          }
          return MVEState.UNKNOWN;
        }
        
        if (flag.getData() != null && flag.getData().getBooleanVal() != null && flag.getData().getBooleanVal().getValue() != null)
        {
          if (flag.getData().getBooleanVal().getValue())
          {
            return MVEState.VALIDATED;
          }
          return MVEState.NONVALIDATED;
        }
        
        logger.debug("Invalid MVE attr value.");
      }
    }
    return MVEState.UNKNOWN;
  }
  
  /**
   * Gets the full list of annotations for a given object
   * @param objectRef The object for which you want the list of annotations.
   * @return a Collection of Annotations.
   * @throws CommandExecutionException 
   */
  public static Collection<Annotation> getObjectAnnotations(final String objectRef) throws CommandExecutionException
  {
    Collection<Annotation> itemAnnotations = null;
    AnnotationList annotationList = null;
    
    try
    {
      // Both a failed request and an empty result give null, so callers cannot tell them apart.
      annotationList = AuditTrailsWS.getItemAnnotations(objectRef, null);
    } catch (Exception ice)
    {
      return null;
    }
    
    if (annotationList != null && annotationList.getAnnotations() != null)
    {
      itemAnnotations = annotationList.getAnnotations();
    }
    
    return itemAnnotations;
  }
  
  /**
   * Called to display the annotations for an object.
   * @param annotations The annotations to display.
   */
  public static void showAnnotations(final Collection<Annotation> annotations)
  {
    MVEAnnotationDlg dlg = new MVEAnnotationDlg(annotations);
    dlg.setVisible(true);
  }

  public static void populateSiteObjectData()
  {
    loadSiteObjectAttributes();
  }
  
  public static boolean getValidationGroupVisible()
  {
    // In config mode the group shows only if the user turned it on; otherwise it follows the MVE
    // setting.
    if ( MetasysProperties.serviceModeIsConfig())
    {
    	return showValidationGroup;
    } else {
    	return FrameworkProperties.useMVE;
    }
   
  }

  public static void setValidationGroupVisible(boolean b)
  {
    showValidationGroup = b;
  }

  public static DomainString [] getAnnotationExclude()
  {
    if (!initialized)
    {
      populateSiteObjectData();
      initialized = true;
    }
    // Returns a copy of the array, so callers cannot alter the cached list. The DomainString
    // elements are shared.
    return (annotationExclude != null ? annotationExclude.clone() : null);
  }

  public static DomainString [] getAnnotationInclude()
  {
    if (!initialized)
    {
      populateSiteObjectData();
      initialized = true;
    }
    return (annotationInclude != null ? annotationInclude.clone() : null);
  }
  
  public static DomainString [] getSignatureExclude()
  {
    if (!initialized)
    {
      populateSiteObjectData();
      initialized = true;
    }
    return (signatureExclude != null ? signatureExclude.clone() : null);
  }

  public static DomainString [] getSignatureInclude()
  {
    if (!initialized)
    {
      populateSiteObjectData();
      initialized = true;
    }
    return (signatureInclude != null ? signatureInclude.clone() : null);
  }

  /**
   * Determines if anything requires validation
   * 
   * @param name The name of Object to check
   * @return true if either annotation or signature validation is required
   */
  public static boolean requiresValidation(final String name)
  {
    // Signature is checked first, but the result is the same in either order.
    return (requiresSignature(name) || requiresAnnotation(name));
  }

  /**
   * Determines if annotation is required for a property value change
   * 
   * @param name The name of Object to check
   * @return true if annotation required, false otherwise
   */
  public static boolean requiresAnnotation(final String name)
  {
    if (!initialized)
    {
      populateSiteObjectData();
      initialized = true;
    }
    return requiresValidationGeneral(annotationInclude, annotationExclude, name);
  }
  
  /**
   * Evaluates the alarm priority value, and checks if we need to do annotation and/or signature validation 
   * @param name name of object to check
   * @param alarmPriority value of the alarm priority
   * @return true if validation is required for name at the given alarm priority, false otherwise.
   */
  public static boolean requiresValidationUsingAlarmPriority(final String name, int alarmPriority)
  {
    // True if either annotation or signature is needed at this alarm priority.
    return (requiresAnnotationUsingAlarmPriority(name, alarmPriority) || requiresSignatureUsingAlarmPriority(name, alarmPriority));
  }

  /**
   * Determines if signature is required for a property value change
   * 
   * @param name The name of Object to check
   * @return true is signature required, false otherwise
   */
  public static boolean requiresSignature(final String name)
  {
    if (!initialized)
    {
      populateSiteObjectData();
      initialized = true;
    }
    return requiresValidationGeneral(signatureInclude, signatureExclude, name);
  }

  /**
   * Does Validation on Site Object 
   * 
   * @return MVEData - the return from validation or null if validation is not required.
   */
  public static MVEData performValidationOnSiteObject()
  {
    // The site FQR is cached once found; a null lookup is retried on the next call.
    if (siteObjectRef == null) {
      siteObjectRef  = FrameworkProperties.getSiteFQR();
    }
    MVEData result = null;
    if (siteObjectRef != null) {
      Collection<String> tempCollection = new Vector<String>();
      tempCollection.add(siteObjectRef);
      result = performValidationIfRequired(tempCollection);
    }
    return result;
  }
  
  /**
   * Performs the necessary validation for a given collection if annotation or signature are required.
   * It does nothing if FrameworkProperties.useMVE if false or if the given collection is null.<p>
   * MVE Data will be used at the end of the call to get MVE signature and/or annotation. 
   * 
   * @param objRefs The collection of FQR Names.
   * 
   * @return MVEData - the return from validation or null if validation is not required.
   */
  public static MVEData performValidationIfRequired(final Collection<String> objRefs)
  {
    boolean needSig = false;
    boolean needAnno = false;

    if (FrameworkProperties.useMVE && objRefs != null)
    {
      if (!initialized)
      {
        populateSiteObjectData();
        initialized = true;
      }
      
      // Loop through and determine if we need a signature or annotation for any of the items.  Once we have all that we need
      //  we will break out of the loop.
      for (String fqr : objRefs)
      {
        if (fqr == null)
        {
          continue;
        }

        needSig = needSig || requiresSignature(fqr);
        needAnno = needAnno || requiresAnnotation(fqr);
        if (needSig && needAnno)
        {
          break;
        }
      }

      if (needSig || needAnno)
      {
        // Returns null when nothing is needed or MVE is off. A cancelled dialog still returns an
        // MVEData, marked cancelled, so callers must check both cases.
        return validate(needSig, needAnno);
      }
    }
    return null;
  }
  
  /**
   * Performs the necessary validation for a given object if annotation or signature are required.
   * It does nothing if FrameworkProperties.useMVE if false or if the given object is null.<p>
   * MVE Data will be used at the end of the call to get MVE signature and/or annotation. 
   * 
   * @param objRef The FQR Name of the object.
   * 
   * @return MVEData - the return from validation or null if validation is not required.
   */
  public static MVEData performValidationIfRequired(String objRef)
  {
    MVEData data = null;
    if (FrameworkProperties.useMVE && objRef != null)
    {
      Collection<String> tempCollection = new Vector<String>();
      tempCollection.add(objRef);
      data = performValidationIfRequired(tempCollection);
    }
    return data;
  }
  
  public static boolean isMVE() 
  {
    // MVE applies only online, with MVE on, a known site object, and that site listed as an MVE
    // device.
    if (!MetasysProperties.serviceModeIsOnline())
    {
      return false;
    }
    
    if (!FrameworkProperties.useMVE)
    {
      return false;
    }
    
    if (siteObjectRef == null) {
      siteObjectRef  = FrameworkProperties.getSiteFQR();
    }
    
    if (siteObjectRef == null)
    {
      return false;
    }
    
    if (!DeviceListServer.instance().isMVEDevice(siteObjectRef))
    {
      return false;
    } 
    
    return true;
  }

  ////////////////////
  //        PRIVATE METHODS          //
  ////////////////////
  private static void handleFailedValidationAttempt() 
  {
    MVEData data = new MVEData();
    // The audit message records who failed, using the profile full name when one is set.
    data.setFullName(getFullUserName());
    AuditMessageFactory.sendMveValidationFailedAuditMessage(data);
  }
  
  private static void loadSiteObjectAttributes()
  {
    // Load the Annotation and Signature properties from the site object
    if (siteObjectRef == null) {
      siteObjectRef  = FrameworkProperties.getSiteFQR();
    }
    // Without a site object, MVE is switched off for the whole process, and no later call turns it
    // back on.
    if (siteObjectRef == null)
    {
      // No site object, so MVE is turned off
      FrameworkProperties.useMVE = false;
      return;
    }

    // All six settings are read from the site object in one request. Results are matched back by
    // id, so the order here does not matter.
    ReadPropertiesProp [] rps = new ReadPropertiesProp[6];
    rps[0] = new ReadPropertiesProp();
    rps[1] = new ReadPropertiesProp();
    rps[2] = new ReadPropertiesProp();
    rps[3] = new ReadPropertiesProp();
    rps[4] = new ReadPropertiesProp();
    rps[5] = new ReadPropertiesProp();
    rps[0].setId(SIGNATURE_INCLUDE_ATTRIBUTE_ID);
    rps[1].setId(SIGNATURE_EXCLUDE_ATTRIBUTE_ID);
    rps[2].setId(SIGNATURE_ALARM_PRIORITY_ATTRIBUTE_ID);
    rps[3].setId(ANNOTATION_INCLUDE_ATTRIBUTE_ID);
    rps[4].setId(ANNOTATION_EXCLUDE_ATTRIBUTE_ID);
    rps[5].setId(ANNOTATION_ALARM_PRIORITY_ATTRIBUTE_ID);

    
    Vector<ReadPropertiesProp> props = new Vector<ReadPropertiesProp>(6);
    for (ReadPropertiesProp rp : rps)
    {
      props.add(rp);
    }
    
    ReadPropertiesInputs rpis = new ReadPropertiesInputs();
    rpis.setReadProps(props);
    rpis.setName(siteObjectRef);
    Vector<ReadPropertiesInputs> objs = new Vector<ReadPropertiesInputs>(1);
    objs.add(rpis);
    ReadProperties readParams = new ReadProperties();
    readParams.setObjects(objs);

    ReadPropertiesDirectable reader = MetasysComponentFactory.instance().createReadPropertiesDirectable();
    reader.setObjects(readParams);
    reader.setReference(siteObjectRef);
    reader.readTheAttributes();
    Collection<com.rennovio.domain.getview.Object> objects = reader.getReturnedObjects();
    if (objects == null)
    {
      return;
    }
    // Only one object was requested, so only the first returned object is used.
    Collection<Property> properties = objects.iterator().next().getProperty();
    if (properties == null)
    {
      return;
    }
    
    // Settings not returned keep their previous values: null lists or the priority default of 140.
    for (Property prop : properties)
    {
      if (prop.getData() == null)
      {
        continue;
      }
      if (prop.getId() == SIGNATURE_INCLUDE_ATTRIBUTE_ID)
      {
        DomainString [] valList = (DomainString [])prop.getData().getListof().getCurValue();
        signatureInclude = valList;
      } else if (prop.getId() == SIGNATURE_EXCLUDE_ATTRIBUTE_ID)
      {
        DomainString [] valList = (DomainString [])prop.getData().getListof().getCurValue();
        signatureExclude = valList;
      } else if (prop.getId() == ANNOTATION_INCLUDE_ATTRIBUTE_ID)
      {
        DomainString [] valList = (DomainString [])prop.getData().getListof().getCurValue();
        annotationInclude = valList;
      } else if (prop.getId() == ANNOTATION_EXCLUDE_ATTRIBUTE_ID)
      {
        DomainString [] valList = (DomainString [])prop.getData().getListof().getCurValue();
        annotationExclude = valList;
      } else if (prop.getId() == SIGNATURE_ALARM_PRIORITY_ATTRIBUTE_ID)
      {
        alarmPriorityForSignature = ((IntegerPointer)prop.getData().getCurrentValue()).getValue();
      } else if (prop.getId() == ANNOTATION_ALARM_PRIORITY_ATTRIBUTE_ID)
      {
        alarmPriorityForAnnotation = ((IntegerPointer)prop.getData().getCurrentValue()).getValue();
      }
    }
  }
  
  private static boolean requiresAnnotationUsingAlarmPriority(final String name, int alarmPriority)
  { 
    if (!FrameworkProperties.useMVE || name == null)
    {
      return false;
    } else {
      if (!isParentDeviceConfiguredForValidation(name))
      {
        return false;
      }

      // Only priorities numerically at or below the site threshold need annotation. Example: with
      // threshold 140, priority 100 qualifies and 200 does not.
      if (alarmPriority <= alarmPriorityForAnnotation)
      {
        if (checkForMatch(annotationExclude, name))
        {
          return false;
        }
        if (checkForMatch(annotationInclude, name))
        {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean requiresSignatureUsingAlarmPriority(final String name, int alarmPriority)
  { 
    if (!FrameworkProperties.useMVE || name == null)
    {
      return false;
    } else {
      if (!isParentDeviceConfiguredForValidation(name))
      {
        return false;
      }

      if (!initialized)
      {
        populateSiteObjectData();
        initialized = true;
      }
      // Same rule as for annotation, using the signature threshold.
      if (alarmPriority <= alarmPriorityForSignature)
      {
        if (checkForMatch(signatureExclude, name))
        {
          return false;
        }
        if (checkForMatch(signatureInclude, name))
        {
          return true;
        }
      }
    }
    return false;
  }

  private static MVEData validate(final boolean needSig, final boolean needAnno)
  {
    MVEData result = null;
    
    if (needSig || needAnno)
    {
      MVEDialog dialog = new MVEDialog(needSig, needAnno);
      InterfaceUtil.centerWindow(dialog,JOptionPane.getFrameForComponent(MetasysProperties.metasysFrameRootPane));
      dialog.setVisible(true);
      dialog.revalidate();
      result = new MVEData();
      // The name, annotation and reason are set only when the dialog was not cancelled. Annotation
      // and reason are each set only if that input was asked for.
      if (dialog.wasCancelled())
      {
        result.setCanceled(true);
      } else 
      {
        result.setCanceled(false);
        
        // Set the data we will return.
        result.setFullName(getFullUserName());
        if (needAnno) 
        {
          result.setAnnotationText(dialog.getAnnotation());
        }
        if (needSig) 
        {
          result.setReason(dialog.getReason());
        }
      }
    }
    return result;
  }
  
  public static String getFullUserName()
  {
    // Falls back to the login name when the profile full name is missing or empty.
    String name = FrameworkProperties.userName;
    
    if (MetasysProperties.getUser() != null && MetasysProperties.getUser().getUserProfile() != null && MetasysProperties.getUser().getUserProfile().getFullName() != null
        && MetasysProperties.getUser().getUserProfile().getFullName().length() > 0)
    {
      name = MetasysProperties.getUser().getUserProfile().getFullName();
    }
    
    return name;
  }
  
  // Pattern match where '*' matches any run of characters and '.' matches any single character
  private static boolean wildCardMatch(final String s, final String p)
  {
    String a = (s + '\0');
    String b = (p + '\0');
    int M = b.length();
    boolean[] Q = new boolean[M + 1];
    boolean[] P = new boolean[M + 1];
    P[0] = true;
    for (int j = 0; j < a.length(); j++)
    {
      char c = a.charAt(j);
      Q = new boolean[M + 1];
      for (int i = 0; i < M; i++)
      {
        char pattern = b.charAt(i);
        // '*' may match an empty run. Setting P[i + 1] before the loop reaches i + 1 lets the next
        // pattern char try the same input char.
        if (P[i] && pattern == '*')
          P[i + 1] = true;
        if (P[i] && pattern == c)
          Q[i + 1] = true;
        if (P[i] && pattern == '.')
          Q[i + 1] = true;
        // '*' stays live and consumes this char, so it can match a run of any length.
        if (P[i] && pattern == '*')
          Q[i] = true;
        if (P[i] && pattern == '*')
          Q[i + 1] = true;
      }
      P = Q;
    }
    return Q[M];
  }
  
  /**
   * Returns false for a null list. Callers test the exclude list first, so an exclude match always
   * beats an include match.
   */
  private static boolean checkForMatch(final DomainString[] excludeList, final String fqr)
  {
    DomainString dstr = null;
    if (excludeList != null)
    {
      for (int count = 0; count < excludeList.length; count++)
      {
        dstr = excludeList[count];
        // Both sides are upper-cased, so matching ignores case. fqr must not be null; every caller
        // checks name for null first.
        if (wildCardMatch(fqr.toUpperCase(), dstr.getString().toUpperCase()))
        {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean isParentDeviceConfiguredForValidation(final String name)
  {
    if (!initialized)
    {
      populateSiteObjectData();
      initialized = true;
    }
    // Online, the site object itself always qualifies; any other object must belong to a device
    // listed as an MVE device. In other modes this device check is skipped.
    if (MetasysProperties.serviceModeIsOnline())
    {
      if (name.equals(siteObjectRef))
      {
        return true;
      } else if (!DeviceListServer.instance().isMVEDevice(name))
      {
        return false;
      }
    }
    // The configuration archive node never requires validation. The name is compared ignoring
    // case.
    if (name.equalsIgnoreCase(FrameworkProperties.getConfigArchiveFileNode()))
    {
      return false;
    }

    return true;
  }
  
  private static boolean requiresValidationGeneral(final DomainString[] includeList, final DomainString[] excludeList, final String name)
  {
    if (name == null)
    {
      return false;
    } 
    
    // In configuration mode the item is only required if the user has decided to show the validation group
    if( MetasysProperties.serviceModeIsConfig() && !showValidationGroup )
    {
    	return false;
    }
	
    // In online mode the item is only required if the user decided to use MVE
    if( MetasysProperties.serviceModeIsOnline() && !FrameworkProperties.useMVE )
    {
    	return false;
    }
    
    if (!isParentDeviceConfiguredForValidation(name))
    {
      return false;
    }

    if (checkForMatch(excludeList, name))
    {
      return false;
    }
    if (checkForMatch(includeList, name))
    {
      return true;
    }

    return false;
  }
}
