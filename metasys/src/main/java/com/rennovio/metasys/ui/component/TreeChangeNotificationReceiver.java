package com.rennovio.metasys.ui.component;

import com.rennovio.metasys.ui.component.event.RefreshTreeEvent;

/**
 * Told when a tree of the site changed, to read what it shows again.
 */
public interface TreeChangeNotificationReceiver
{
    void receiveTreeChangeNotification(RefreshTreeEvent.TREE_TYPE treeType);
}
