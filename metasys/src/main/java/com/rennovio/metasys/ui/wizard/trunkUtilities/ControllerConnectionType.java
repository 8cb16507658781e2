package com.rennovio.metasys.ui.wizard.trunkUtilities;

/**
 * How the trunk utilities reach the field controllers: through their supervisory device (pass-through),
 * a direct Ethernet UDP port, or an MS/TP router.
 */
public enum ControllerConnectionType
{
    PASSTHRU, DIRECTETHERNET, MSTPROUTER
}
