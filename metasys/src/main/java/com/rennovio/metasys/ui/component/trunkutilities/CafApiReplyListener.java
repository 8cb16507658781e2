package com.rennovio.metasys.ui.component.trunkutilities;

import com.rennovio.domain.trunkutilities.CafModel;
import com.rennovio.domain.trunkutilities.TrunkUtilitiesMmsReply;

/**
 * Takes the replies of the field controllers' parameter (CAF) reads and writes.
 */
public interface CafApiReplyListener
{
    /** A read's reply: the parameters read (null or empty when nothing came back). */
    void updateData(CafModel cafModel);

    /** A write's reply: the controller written and the parameters it refused. */
    void saveReply(TrunkUtilitiesMmsReply reply);
}
