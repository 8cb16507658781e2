/*
 * Loads UI icons from the root of the classpath and caches each one under the resource name it was
 * requested with. The shared Hashtable lets repeated requests for the same name return the same
 * Icon instance without reading the resource again.
 */
package com.rennovio.metasys.ui.laf;

import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class LAFRegistry {
    private static final String RESOURCE_PATH = "/";
    private static final Logger log = Logger.getLogger(LAFRegistry.class);

    // Cache all previously loaded UI icons
    private static Map<String, Icon> iconCache = new Hashtable<String, Icon>();

    private LAFRegistry() {
    }

    public static Icon getIcon(String resource) {
        // If it already exists in the cache, just return it
        if (iconCache.containsKey(resource)) {
            return iconCache.get(resource);

            // Otherwise, load it from the classpath
        } else {
            ImageIcon result = null;
            // For example, getIcon("button.png") looks up "/button.png".
            String resourcePath = RESOURCE_PATH + resource;
            URL imageURL = LAFRegistry.class.getResource(resourcePath);
            // A missing resource is logged once and cached as an empty ImageIcon, so later calls
            // return that empty icon silently.
            if (imageURL == null) {
                log.error("Unable to load: " + resourcePath);
                result = new ImageIcon();
            } else {
                result = new ImageIcon(imageURL);
            }
            iconCache.put(resource, result);
            return result;
        }
    }

}
