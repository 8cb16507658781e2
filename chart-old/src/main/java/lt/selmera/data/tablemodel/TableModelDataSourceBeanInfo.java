package lt.selmera.data.tablemodel;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean metadata for TableModelDataSource: two properties, no event sets, no methods and no
 * customizer.
 */
public class TableModelDataSourceBeanInfo
  extends SimpleBeanInfo
{
  // Constants to define the icon type.
  private final static int ICON_TYPE_MONO = 0;
  private final static int ICON_TYPE_COLOR = 1;

  // The icons for this bean.
  private static Image colorIcon16 = null;
  private static Image colorIcon32 = null;
  private static Image monoIcon16 = null;
  private static Image monoIcon32 = null;

  // The paths to access the icons of this bean.
  private static String colorIcon16Path = "/lt/selmera/data/tablemodel/icons/TableModelDataSource_16x16.gif";
  private static String colorIcon32Path = "/lt/selmera/data/tablemodel/icons/TableModelDataSource_32x32.gif";
  /**
   * Mono paths are null, so getIcon returns null for the mono types without trying to load
   * anything.
   */
  private static String monoIcon16Path = null;
  private static String monoIcon32Path = null;

  // The default property and event indices.
  private final static int DEFAULT_PROPERTY_INDEX = -1;
  /**
   * -1 tells the introspector that there is no default property or event.
   */
  private final static int DEFAULT_EVENT_INDEX = -1;

  // Declare the bean descriptor.
  static Class beanClass;

  /**
   * The bean class is resolved on first use and cached in beanClass, so later descriptors reuse
   * it.
   */
  private static BeanDescriptor createBeanDescriptor()
  {
    return
      new BeanDescriptor(
        (beanClass != null) ? beanClass : (beanClass = loadClass("lt.selmera.data.tablemodel.TableModelDataSource")),
        null // This bean has no customizer
      );
  }

  private static PropertyDescriptor[] createPropertyDescriptors()
  {
    // If an IntrospectionException is thrown, the failing entry and any entry after it stay null
    // in the returned array.
    PropertyDescriptor[] pds = new PropertyDescriptor[2];

    try
    {
      // Each property name must match a getter and setter pair on TableModelDataSource, since
      // PropertyDescriptor looks these methods up by name.
      pds[0] =
        new PropertyDescriptor(
          "tableModel", // Name of the property
          (beanClass != null) ? beanClass : (beanClass = loadClass("lt.selmera.data.tablemodel.TableModelDataSource")),
          "getTableModel", "setTableModel" // Names of the accessor methods
        );
      pds[1] =
        new PropertyDescriptor(
          "dataSetName", // Name of the property
          (beanClass != null) ? beanClass : (beanClass = loadClass("lt.selmera.data.tablemodel.TableModelDataSource")),
          "getDataSetName", "setDataSetName" // Names of the accessor methods
        );
    }
    catch (IntrospectionException ie)
    {
    }

    return pds;
  }

  private static EventSetDescriptor[] createEventSetDescriptors()
  {
    // An empty array exposes no event sets. A null array would instead let the introspector find
    // them by reflection.
    EventSetDescriptor[] esds = new EventSetDescriptor[0];

    return esds;
  }

  private static MethodDescriptor[] createMethodDescriptors()
  {
    // The empty array likewise exposes no methods, rather than leaving them to reflection.
    MethodDescriptor[] mds = new MethodDescriptor[0];

    return mds;
  }

  /** Query the BeanInfo for a BeanDescriptor. */
  public BeanDescriptor getBeanDescriptor()
  {
    // Every call builds new descriptors, so changes a caller makes to one result do not reach
    // later calls.
    return createBeanDescriptor();
  }

  /** Query the BeanInfo for an array of PropertyDescriptors. */
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    return createPropertyDescriptors();
  }

  /** Query the BeanInfo for an array of EventSetDescriptors. */
  public EventSetDescriptor[] getEventSetDescriptors()
  {
    return createEventSetDescriptors();
  }

  /** Query the BeanInfo for an array of MethodDescriptors. */
  public MethodDescriptor[] getMethodDescriptors()
  {
    return createMethodDescriptors();
  }

  /** Query the BeanInfo for the index of the default property. */
  public int getDefaultPropertyIndex()
  {
    return DEFAULT_PROPERTY_INDEX;
  }

  /** Query the BeanInfo for the index of the default event. */
  public int getDefaultEventIndex()
  {
    return DEFAULT_EVENT_INDEX;
  }

  /** Query the BeanInfo for an Image to represent the bean. */
  public Image getIcon(int iconType)
  {
    // Each icon is loaded on its first request and then cached. A null path yields null without a
    // load, and an unknown type falls through to null.
    switch (iconType)
    {
      case ICON_COLOR_16x16:

        if (colorIcon16Path == null)
        {
          return null;
        }
        if (colorIcon16 == null) 
        {
          colorIcon16 = loadImage(colorIcon16Path);
        }
        return colorIcon16;
      case ICON_COLOR_32x32:

        if (colorIcon32Path == null)
        {
          return null;
        }
        if (colorIcon32 == null) 
        {
          colorIcon32 = loadImage(colorIcon32Path);
        }
        return colorIcon32;
      case ICON_MONO_16x16:

        if (monoIcon16Path == null)
        {
          return null;
        }
        if (monoIcon16 == null) 
        {
          monoIcon16 = loadImage(monoIcon16Path);
        }
        return monoIcon16;
      case ICON_MONO_32x32:

        if (monoIcon32Path == null)
        {
          return null;
        }
        if (monoIcon32 == null) 
        {
          monoIcon32 = loadImage(monoIcon32Path);
        }
        return monoIcon32;
    }

    return null;
  }

  // A wrapper method to catch class not found errors.
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException cnfe)
    {
      // The checked exception becomes an Error, so the static initializers above need no throws
      // clause. Only the message is carried over.
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
