package com.rennovio.metasys.ui.component.tlm.dispatcher;

/**
 * Hears the replies of a trend log dispatcher.
 */
public interface TLMDispatcherListener {

    void replyReceived(TLMDispatcherEvent evt);
}
