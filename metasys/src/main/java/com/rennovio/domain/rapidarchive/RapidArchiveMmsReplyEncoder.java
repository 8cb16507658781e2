/*
 * Adapts a RapidArchiveMmsReply to the Payload interface, in one of two modes. The argument
 * constructor wraps an existing reply for encoding. The no-argument constructor starts empty, to
 * be filled by decode from bytes.
 */
package com.rennovio.domain.rapidarchive;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.osservices.Payload;

import org.apache.log4j.Logger;

/**
 * Encoder for RapidArchiveMmsReply class.
 *
 */
public class RapidArchiveMmsReplyEncoder implements Payload {
    private static final Logger logger = Logger.getLogger(RapidArchiveMmsReplyEncoder.class);
    private RapidArchiveMmsReply reply;
    
    /**
     * Constructor for encode operation.
     * @param reply to be encoded
     */
    public RapidArchiveMmsReplyEncoder(RapidArchiveMmsReply reply) throws IllegalArgumentException {
        // A null reply is refused here, so an instance built this way can always encode.
        if(reply == null) {
            throw new IllegalArgumentException("Ivalid data in RapidArchiveMmsReplyEncoder.");
        }
        this.reply = reply;
    }
    
    /**
     * Constructor for decode operation.
     */
    public RapidArchiveMmsReplyEncoder() {
        this.reply = null;
    }
    
    public RapidArchiveMmsReply getRapidArchiveMmsReply() {
        return reply;
    }
    
    public void decode(byte[] data) {    
        try {
            // A BACnetException is logged and leaves reply as null instead of propagating. Callers
            // learn of a failed decode only by finding getRapidArchiveMmsReply returns null.
            reply = RapidArchiveMmsReply.decode(data);
        } catch (BACnetException e) {
            logger.error("Failed to decode RapidArchiveMmsReply", e);
            reply = null;
        }
    }

    public byte[] encode() {
        // Needs a reply, either from the first constructor or from a successful decode.
        return reply.encode();
    }
}
