package lt.selmera.util;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.spc.SpcChart;

/**
 * To persist the styles by the structural IDs.
 *
 */
abstract class StylePersistence {

    private static final String CHART_PACKAGE = "lt.selmera.chart.";
    private static final String ANDROID_PACKAGE = "lt.selmera.chart.android.";

    /**
     * Get the structural class name.
     * 
     * @param clazz the class to take name.
     * @return the class structural name.
     */
    protected String getClassName(Class<?> clazz) {
        // Classes in the android package drop that prefix and skip the SpcChart mapping.
        if (clazz.getName().startsWith(ANDROID_PACKAGE)) {
            return clazz.getName().substring(ANDROID_PACKAGE.length());
        } else {
            // SpcChart and its subclasses are named as Chart2D, so they share Chart2D selectors.
            if (isType(clazz, SpcChart.class)) {
                clazz = Chart2D.class;
            }
        }


        String clazzName = clazz.getName();

        // For example, "lt.selmera.chart.view.LabelView" becomes "view.LabelView". Classes outside
        // this package keep their full name, such as "java.lang.Object".
        if (clazzName.startsWith(CHART_PACKAGE)) {
            clazzName = clazzName.substring(CHART_PACKAGE.length());
        }
        return clazzName;
    }

    /**
     * Get the structural class name.
     *
     * @param obj the object to get class name.
     * @return the class structural name.
     */
    protected String getClassName(Object obj) {
        return getClassName(obj.getClass());
    }

    /**
     * Get the classes hierarchy names list.
     *
     * @param obj the object to get classes.
     * @return the names list.
     */
    protected List<String> getClassHierarchyNames(Object obj) {
        List<String> nameList = new ArrayList<String>();
        Class<?> currentClass = obj.getClass();

        // The walk ends after java.lang.Object, whose superclass is null. The list order is own
        // class first, Object last.
        while (currentClass != null) {
            nameList.add(getClassName(currentClass));
            currentClass = currentClass.getSuperclass();
        }

        return nameList;
    }

    /**
     * Only superclasses are checked; interfaces never match.
     */
    private boolean isType(Class<?> checkedClass, Class<?> neededType) {
        if (checkedClass.equals(neededType)) {
            return true;
        } else {
            Class<?> parent = checkedClass.getSuperclass();
            if (parent != null) {
                return isType(parent, neededType);
            }
        }

        return false;
    }
}
