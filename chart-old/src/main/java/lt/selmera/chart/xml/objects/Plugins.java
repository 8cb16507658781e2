package lt.selmera.chart.xml.objects;

import java.util.ArrayList;

/**
 * Chart plugin.
 * <p/>
 * <p>Holds plugin data.
 *
 */

public class Plugins {

    /**
     * Chart plugin box zoomer value.
     *
     * @see #addPlugin
     */
    public final static int PLUGIN_BOX_ZOOMER = 0;

    /**
     * Chart plugin chart resizer value.
     *
     * @see #addPlugin
     */
    public final static int PLUGIN_CHART_RESIZER = 1;

    /**
     * Chart plugin bubble selector value.
     *
     * @see #addPlugin
     */
    public final static int PLUGIN_BUBBLE_SELECTOR = 2;

    /**
     * Chart plugin chart rotator value.
     *
     * @see #addPlugin
     */
    public final static int PLUGIN_CHART_ROTATOR = 3;

    /**
     * Chart plugin chart zoomer value.
     *
     * @see #addPlugin
     */
    public final static int PLUGIN_CHART_ZOOMER = 4;

    /**
     * Chart plugin tooltip manager value.
     *
     * @see #addPlugin
     */
    public final static int PLUGIN_TOOLTIP_MANAGER = 5;

    /**
     * Holds Integer codes, one per addPlugin call, in call order.
     */
    private ArrayList plugins = new ArrayList();


    /**
     * Returns plugins list.
     *
     * @return plugins list
     */
    public ArrayList getPlugins() {
        // Returns the live list, so changes made by the caller alter this object.
        return plugins;
    }


    /**
     * Sets plugins list.
     *
     * @param aPlugins the list of plugins
     */
    public void setPlugins(ArrayList aPlugins) {
        // Keeps the caller's list itself, so later changes to that list show here.
        plugins = aPlugins;
    }


    /**
     * Returns plugins count.
     *
     * @return plugins size
     */
    public int count() {
        return plugins.size();
    }


    /**
     * Adds a new plugin to the list.
     *
     * @param aPlugin new plugin
     */
    public void addPlugin(String aPlugin) {

        // An unrecognised name falls back to the box zoomer instead of being skipped.
        int plugin = PLUGIN_BOX_ZOOMER;

        // Matched ignoring case. A null name throws NullPointerException.
        if (aPlugin.equalsIgnoreCase("boxzoomer")) {
            plugin = PLUGIN_BOX_ZOOMER;
        }

        if (aPlugin.equalsIgnoreCase("resizer")) {
            plugin = PLUGIN_CHART_RESIZER;
        }

        if (aPlugin.equalsIgnoreCase("selector")) {
            plugin = PLUGIN_BUBBLE_SELECTOR;
        }

        if (aPlugin.equalsIgnoreCase("rotator")) {
            plugin = PLUGIN_CHART_ROTATOR;
        }

        if (aPlugin.equalsIgnoreCase("zoomer")) {
            plugin = PLUGIN_CHART_ZOOMER;
        }

        if (aPlugin.equalsIgnoreCase("tooltip")) {
            plugin = PLUGIN_TOOLTIP_MANAGER;
        }

        // Duplicates are not filtered out, so the same plugin can appear more than once.
        plugins.add(new Integer(plugin));
    }
}
