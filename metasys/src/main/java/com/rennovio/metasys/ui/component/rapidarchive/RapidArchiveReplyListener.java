package com.rennovio.metasys.ui.component.rapidarchive;

import com.rennovio.domain.rapidarchive.RapidArchiveMmsReply;

/**
 * Takes the replies of the rapid archive requests.
 */
public interface RapidArchiveReplyListener
{
    void updateData(int ackKey, RapidArchiveMmsReply reply);
}
