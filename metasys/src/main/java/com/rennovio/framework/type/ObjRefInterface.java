package com.rennovio.framework.type;

import com.rennovio.framework.ui.component.tree.NavNode;

/**
 * A value that references an object.
 */
public interface ObjRefInterface extends DataType {

	NavNode getObjRef();

	void setObjRef(NavNode node);
}
