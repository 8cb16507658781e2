/*
 * Adapts a RapidArchiveMmsRequest to the Payload interface. The argument constructor wraps a
 * request for encode. The no-argument constructor starts empty, and decode fills it from bytes.
 */
package com.rennovio.domain.rapidarchive;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.osservices.Payload;
import com.rennovio.domain.reference.FullyQualifiedReferenceFormatException;

import org.apache.log4j.Logger;

/**
 * Encoder for RapidArchiveMmsRequest class.
 *
 */
public class RapidArchiveMmsRequestEncoder implements Payload {
    private static final Logger logger = Logger.getLogger(RapidArchiveMmsRequestEncoder.class);
    private RapidArchiveMmsRequest request;
    
    /**
     * Constructor for encode operation.
     * @param request to be encoded
     */
    public RapidArchiveMmsRequestEncoder(RapidArchiveMmsRequest request) throws IllegalArgumentException {
        // Rejecting null here guarantees that an encoding-mode instance has a request to encode.
        if(request == null) {
            throw new IllegalArgumentException("Ivalid data in RapidArchiveMmsRequestEncoder.");
        }
        this.request = request;
    }
    
    /**
     * Constructor for decode operation.
     */
    public RapidArchiveMmsRequestEncoder() {
        this.request = null;
    }
    
    public RapidArchiveMmsRequest getRapidArchiveMmsRequest() {
        return request;
    }
    
    public void decode(byte[] data) {    
        try {
            // Parsing can fail on the BACnet data or on a malformed reference inside the request.
            // Either error is logged and turns the result into null, so callers check
            // getRapidArchiveMmsRequest for null after decoding.
            request = RapidArchiveMmsRequest.decode(data);
        } catch (BACnetException | FullyQualifiedReferenceFormatException e) {
            logger.error("Failed to decode RapidArchiveMmsRequest", e);
            request = null;
        }
    }

    public byte[] encode() {
        // Works only when a request is held, which means it was passed to the constructor or
        // produced by a successful decode.
        return request.encode();
    }
}
