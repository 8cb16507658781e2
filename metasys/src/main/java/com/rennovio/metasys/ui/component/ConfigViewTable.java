package com.rennovio.metasys.ui.component;

/**
 * Specialized implementation of the AbstractViewTable designed to store data specific to the UI application.
 *
 * There is a bit of interaction between this object and the ViewTable object.  If any incompatibilities
 * emerge, or if anyone working with the ViewTable wishes to make any changes in it, it will be advisable
 * to consult the creator of this object in order to ensure that, if the requested updates are made, they will
 * not damage the validity of the ViewTable method.
 *
 */
public class ConfigViewTable extends AbstractViewTable {

    /**
     * The standard key suffix that is used to signify the default view ID.
     */
    public static final String DEFAULT_VIEW_ID_KEY = "." + ViewConstants.VIEW_ID_DEFAULT.toString();

    /**
     * Loads the key-value pairs into the ViewTable.  Keys are mostly
     * formatted as "[object type].[view id]", while values are the view id to load.
     * Some entries are keyed by the object type alone, and wizard entries use
     * "wizard.[object type].[id]".
     */
    ConfigViewTable() {

        // Each key is the object type as a decimal string plus DEFAULT_VIEW_ID_KEY, mapped to the
        // view id to load. For these entries the view id equals the object type, so "23" plus the
        // suffix loads view 23.
        put(new Integer(23).toString() + DEFAULT_VIEW_ID_KEY, new Integer(23));
        put(new Integer(29).toString() + DEFAULT_VIEW_ID_KEY, new Integer(29));
        put(new Integer(30).toString() + DEFAULT_VIEW_ID_KEY, new Integer(30));
        put(new Integer(31).toString() + DEFAULT_VIEW_ID_KEY, new Integer(31));
        put(new Integer(77).toString() + DEFAULT_VIEW_ID_KEY, new Integer(77));
        put(new Integer(81).toString() + DEFAULT_VIEW_ID_KEY, new Integer(81));
        put(new Integer(55).toString() + DEFAULT_VIEW_ID_KEY, new Integer(55));
        put(new Integer(34).toString() + DEFAULT_VIEW_ID_KEY, new Integer(34));
        put(new Integer(35).toString() + DEFAULT_VIEW_ID_KEY, new Integer(35));
        // Additional View lines
        put(new Integer(40).toString() + DEFAULT_VIEW_ID_KEY, new Integer(40));
        put(new Integer(41).toString() + DEFAULT_VIEW_ID_KEY, new Integer(41));
        put(new Integer(42).toString() + DEFAULT_VIEW_ID_KEY, new Integer(42));
        put(new Integer(38).toString() + DEFAULT_VIEW_ID_KEY, new Integer(38));
        put(new Integer(39).toString() + DEFAULT_VIEW_ID_KEY, new Integer(39));
        put(new Integer(36).toString() + DEFAULT_VIEW_ID_KEY, new Integer(36));
        put(new Integer(45).toString() + DEFAULT_VIEW_ID_KEY, new Integer(45));
        put(new Integer(46).toString() + DEFAULT_VIEW_ID_KEY, new Integer(46));
        put(new Integer(47).toString() + DEFAULT_VIEW_ID_KEY, new Integer(47));
        put(new Integer(48).toString() + DEFAULT_VIEW_ID_KEY, new Integer(48));
        put(new Integer(49).toString() + DEFAULT_VIEW_ID_KEY, new Integer(49));
        put(new Integer(50).toString() + DEFAULT_VIEW_ID_KEY, new Integer(50));
        put(new Integer(92).toString() + DEFAULT_VIEW_ID_KEY, new Integer(92));
        put(new Integer(51).toString() + DEFAULT_VIEW_ID_KEY, new Integer(51));
        put(new Integer(43).toString() + DEFAULT_VIEW_ID_KEY, new Integer(43));
        put(new Integer(44).toString() + DEFAULT_VIEW_ID_KEY, new Integer(44));
        // Networksettings
        put(new Integer(54).toString() + DEFAULT_VIEW_ID_KEY, new Integer(54));
        put(new Integer(56).toString() + DEFAULT_VIEW_ID_KEY, new Integer(56));
        put(new Integer(33).toString() + DEFAULT_VIEW_ID_KEY, new Integer(33));
        put(new Integer(78).toString() + DEFAULT_VIEW_ID_KEY, new Integer(78));
        //HVAC Pro LON
        put(new Integer(658).toString() + DEFAULT_VIEW_ID_KEY, new Integer(138));
        put(new Integer(659).toString() + DEFAULT_VIEW_ID_KEY, new Integer(138));
        put(new Integer(660).toString() + DEFAULT_VIEW_ID_KEY, new Integer(138));
        // DX Commissioning
        put(new Integer(79).toString() + DEFAULT_VIEW_ID_KEY, new Integer(79));

        //MSAT - XML FILE EDITOR EXTENSION (OBJECT TYPE 84)
        put(new Integer(84).toString() +"."+ 699, new Integer(84));
        //MSAT - MSAT EXTENSION (OBJECT TYPE 84)
        put(new Integer(84).toString() +"."+ 2010, new Integer(84));
        // Like the two type 84 entries above, this key puts an explicit id after the dot, 807,
        // instead of the default suffix, and the type itself is the value.
        put(new Integer(94).toString() +"."+ 807, new Integer(94));

        // PLC Controller
        put(new Integer(87).toString()
                + DEFAULT_VIEW_ID_KEY, new Integer(87));
        // NAE Controller
        put(new Integer(89).toString()
                + DEFAULT_VIEW_ID_KEY, new Integer(89));

        //Easy IO Extension (object type 93)
        put(new Integer(93).toString() +"."+ 806, new Integer(93));

        // Module Failover Manager as an extension (object type 96)
        put(new Integer(96).toString() + "." + 2008,
        		96);
        put(new Integer(97).toString() + DEFAULT_VIEW_ID_KEY,
        		new Integer(97));

        // Point Name Editor Extension
        put(new Integer(39).toString() + "." + 144,
                new Integer(105));
        // Anacapa Archive Stats Extension
        put(new Integer(39).toString() + "." + 7,
                new Integer(23));
        // some overrides
        put(new Integer(29),
                new Integer(101)); // MS Site (Root Properties)
        // These overrides are keyed by an Integer holding the object type, not by a string. An
        // Integer never equals a String, so these keys sit beside the "29", "31", "77" and "30"
        // suffix keys above rather than replacing them.
        put(new Integer(31),
                new Integer(102)); // MS Adaptor
        put(new Integer(77),
                new Integer(138)); // MS CI (Control Interface)
        put(new Integer(30),
                new Integer(103)); // MS Remote System
        // PeerToPeerProtocol
        put(new Integer(81),
                new Integer(677)); // For Views with addition methods such as Actions,StopDependencies,StopDependents
        // address operations
        put(new Integer(55),
                new Integer(106));
        // All expr
        put(new Integer(52).toString()+DEFAULT_VIEW_ID_KEY,
                new Integer(104));

        // Wizard keys
        put("wizard.34.263", new Integer(1));
        // Wizard keys follow "wizard.[object type].[id]". Types 39 and 38 share id 146 but map to
        // different values, 3 and 4.
        put("wizard.36.161", new Integer(2));
        put("wizard.39.146", new Integer(3));
        put("wizard.38.146", new Integer(4));
        put("wizard.5.191", new Integer(5));
        put("wizard.7.190", new Integer(7));
        put("wizard.51.348", new Integer(51));
        put("wizard.39.144", new Integer(6));
    }
}
