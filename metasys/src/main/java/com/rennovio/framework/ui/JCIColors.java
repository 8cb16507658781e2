/*
 * Registers the client's named colours with the Swing UIManager under JCI.* keys, so that
 * components can look them up by key. update() must run before components read these keys and
 * again whenever the look and feel is reset. The last step picks the shared background according
 * to whether the service mode is configuration.
 */
package com.rennovio.framework.ui;

import java.awt.Color;

import javax.swing.UIManager;

import com.rennovio.metasys.MetasysProperties;

/**
 * The client's own colours (JCI.* keys of the look and feel). The background follows the service
 * mode: the configuration tool has its own.
 */
public class JCIColors
{
    private JCIColors()
    {
    }

    public static void update()
    {
        put("JCI.foreground", Color.BLACK);
        put("JCI.selectionForeground", Color.WHITE);
        put("JCI.selectionBackground", new Color(0x3d6ea3));
        put("JCI.inactiveSelectionBackground", new Color(0xb8c8dc));
        put("JCI.activeBorderBackground", new Color(0x3d6ea3));
        put("JCI.inactiveBorderBackground", new Color(0xd4d4d4));
        put("JCI.modifiedBackground", new Color(0xfff3b0));
        put("JCI.unmodifiedBackground", Color.WHITE);
        put("JCI.invalidBackground", new Color(0xffb3b3));
        put("JCI.loginBackground", new Color(0x1f3b5c));
        put("JCI.loginForeground", Color.WHITE);
        put("JCI.configBackground", new Color(0xdcebdc));
        // If the service-mode check throws, the normal background is used rather than failing the
        // whole colour setup.
        boolean config = false;
        try
        {
            config = MetasysProperties.serviceModeIsConfig();
        }
        catch (RuntimeException e)
        {
            config = false;
        }
        // Reads JCI.configBackground back from UIManager, so this line depends on the put above it
        // having already run.
        UIManager.put("JCI.background", config ? UIManager.getColor("JCI.configBackground") : new Color(0xeef1f5));
    }

    private static void put(String key, Color c)
    {
        UIManager.put(key, c);
    }
}
