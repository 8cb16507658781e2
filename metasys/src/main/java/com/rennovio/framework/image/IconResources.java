package com.rennovio.framework.image;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.util.JCIResourceBundle;

import java.awt.Image;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Loads and caches icons, either by name through the IconResources properties
 * or directly by file name.
 */
public class IconResources {

    /**
     * The logger variable.
     */
    private static Logger logger = Logger.getLogger(IconResources.class);

    /**
     * The icon properties.
     */
    private static final JCIResourceBundle imageProperties =
            JCIResourceBundle
                    .getBundle("com.rennovio.framework.image.IconResources", false);

    /**
     * Holds the size of the all caches.
     */
    private static final int CACHE_SIZE = 100;

    /**
     * The cache for icons looked up through the properties.
     */
    private static final Map<String, ImageIcon> resourceCacheMap
        = new LinkedHashMap<String, ImageIcon>(CACHE_SIZE, 0.8f, true) {

        // The third constructor argument selects access order. Together with this check, the map
        // keeps at most 100 icons and evicts the least recently used one on the 101st insert.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ImageIcon> eldest) {
            return size() > CACHE_SIZE;
        }
    };

    /**
     * The cache for icons loaded by file name.
     */
    private static final Map<String, ImageIcon> fileCacheMap
        = new LinkedHashMap<String, ImageIcon>(CACHE_SIZE, 0.8f, true) {

        // This cache follows the same 100-entry LRU rule, kept separately for file names.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ImageIcon> eldest) {
            return size() > CACHE_SIZE;
        }
    };

    /**
     * The default icon if a specific icon cannot be found.
     */
    private static final ImageIcon defaultIcon =
        getResource("common.defaultobject");

    /**
     * Constructor is hidden since the class only holds static members.
     */
    private IconResources() {
    }

    /**
     * Get a particular image icon for the referenced name.
     *
     * @param name The name to lookup.
     * @return The icon corresponding with the given name.
     */
    public static ImageIcon getIcon(String name) {
        // Null results are cached too. containsKey tells a cached miss apart from an unseen name,
        // so a failed lookup is not repeated until it is evicted.
        if (!resourceCacheMap.containsKey(name)) {
            resourceCacheMap.put(name, getResource(name));
        }
        return resourceCacheMap.get(name);
    }

    /**
     * Gets the image associated with the name from the properties file.
     *
     * @param name The name to lookup.
     * @return The icon corresponding to the name.
     */
    private static ImageIcon getResource(String name) {
        // This also runs during class initialization for defaultIcon. It may rely only on the
        // fields declared above that field.
        String imagePath = imageProperties.getString(name);

        URL imgURL = IconResources.class.getResource(imagePath);

        // Because of the cache, this logs once per name until the entry is evicted.
        if (imgURL == null) {
            logger.error("Failed get retrieve icon " + imagePath);
        }

        // Returns null when the path is not found, so getIcon(String) can return null.
        return imgURL == null ? null : new ImageIcon(imgURL);
    }

    /**
     * Gets the icon from the icon file.
     *
     * @param fileName The file name of the icon.
     * @return The icon from a file.
     */
    public static Icon getIconFromFile(String fileName) {

        if (!fileCacheMap.containsKey(fileName)) {
            URL imgURL = IconResources.class.getResource(fileName);

            // Missing files are cached as null as well.
            ImageIcon icon = imgURL == null ? null : new ImageIcon(imgURL);
            fileCacheMap.put(fileName, icon);
        }

        return fileCacheMap.get(fileName);
    }

    /**
     * Get an icon object by item number.
     *
     * @param itemNumber The item number for the icon needed.
     * @param isRef The flag to indicate if it is a reference.
     * @return Icon.
     */
    public static Icon getIcon(int itemNumber, boolean isRef) {
        return getIcon(itemNumber, isRef, false);
    }

    /**
     * Get an icon object by item number and whether or not it is a site object.
     *
     * @param itemNumber The item number for the icon needed.
     * @param isRef The flag to indicate if it is a reference.
     * @param isSite The flag to indicate if it is a site icon.
     * @return The corresponding icon.
     */
    public static Icon getIcon(int itemNumber, boolean isRef, boolean isSite) {
        StringBuffer filePath = new StringBuffer(30);

        // The leading slash resolves from the classpath root, not this class's package.
        filePath.append("/item");
        filePath.append(itemNumber);

        // Apply the ref suffix if appropriate.
        if (isRef && itemNumber == 176) {
            // Only item 176 gets "-ref". For other items isRef changes the name only through the
            // cloud check below.
            filePath.append("-ref");
        }

        if (isSite) {
            filePath.append("-site");
        }

        // For example, item 2000 in a cloud deployment with neither flag gives
        // "/item2000_cloud.png". Item 176 with both flags gives "/item176-ref-site.gif".
        if (FrameworkProperties.isCloudDeployment() && itemNumber == 2000
                && !isRef && !isSite) {
            filePath.append("_cloud.png");
        } else {
            filePath.append(".gif");
        }

        Icon availableIcon = getIconFromFile(filePath.toString());

        // A missing file falls back to defaultIcon, which is itself null if its own resource was
        // missing.
        return availableIcon == null ? defaultIcon : availableIcon;
    }

    /**
     * Get a particular image for the referenced name.
     *
     * @param name The name to lookup.
     * @return The image corresponding with the given name.
     */
    public static Image getImage(String name) {
        return getImage(getIcon(name));
    }

    /**
     * Get an image icon value from an icon file.
     *
     * @param fileName The name of the icon file.
     * @return The image retrieved from the file.
     */
    public static Image getImageFromFile(String fileName) {
        return getImage(getIconFromFile(fileName));
    }

    /**
     * Get the image from the given icon.
     *
     * @param icon The icon to get the image.
     * @return The image from the icon.
     */
    private static Image getImage(Icon icon) {
        Image image = null;

        // instanceof is false for null, so a null icon yields a null image.
        if (icon instanceof ImageIcon) {
            image = ((ImageIcon) icon).getImage();
        }

        return image;
    }

}
