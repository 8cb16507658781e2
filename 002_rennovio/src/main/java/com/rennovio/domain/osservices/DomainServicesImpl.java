/*
 * Builds outgoing request payloads from caller values and turns raw reply bytes into domain
 * objects for many separate services, with no state shared between calls beyond the static logger.
 * The decode methods cast their argument to byte[]. Four of them check the argument first and
 * throw IllegalArgumentException; the others throw ClassCastException for any other type. Failures
 * are handled per service: some methods log and return an empty object, some return an object
 * carrying an Error, some return null, and some let the exception reach the caller. decodeMessages
 * unwraps two layers, a Packaging envelope and then the Messages in its body; encodeMessages and
 * doPackaging each produce one of those layers.
 */
package com.rennovio.domain.osservices;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.devicelist.DeviceListRegisterPayload;
import com.rennovio.domain.devicelist.DeviceStateList;
import com.rennovio.domain.equipmentdiscovery.EquipmentDiscoveryMmsReply;
import com.rennovio.domain.event.EventResult;
import com.rennovio.domain.event.TopEventRegistration;
import com.rennovio.domain.event.TopEventRegistrationPayload;
import com.rennovio.domain.messenger.MessageListPayload;
import com.rennovio.domain.messenger.MessengerRegisterPayload;
import com.rennovio.domain.messenger.MessengerUserList;
import com.rennovio.domain.messenger.MessengerUserListPayload;
import com.rennovio.domain.mve.Signature;
import com.rennovio.domain.propertiesaccess.ErrorResponsePayload;
import com.rennovio.domain.propertiesaccess.ReadAttributesResponsePayload;
import com.rennovio.domain.propertiesaccess.ReadPropertiesRequestPayload;
import com.rennovio.domain.propertiesaccess.ReadPropertiesResponsePayload;
import com.rennovio.domain.propertiesaccess.WritePropertiesRequestPayload;
import com.rennovio.domain.propertiesaccess.WritePropertiesResponsePayload;
import com.rennovio.domain.rapidarchive.RapidArchiveMmsReply;
import com.rennovio.domain.sharedrep.Annotation;
import com.rennovio.domain.tailoredsummary.TSInfo;
import com.rennovio.domain.tailoredsummary.TailoredSummaryMmsReply;
import com.rennovio.domain.trunkutilities.CafModel;
import com.rennovio.domain.trunkutilities.TrunkUtilitiesMmsReply;
import com.rennovio.domain.valueupdates.DeregisterRequestPayload;
import com.rennovio.domain.valueupdates.DeregisterResponsePayload;
import com.rennovio.domain.valueupdates.MultiRegisterRequestPayload;
import com.rennovio.domain.valueupdates.MultiRegisterResponsePayload;
import com.rennovio.domain.valueupdates.MultiValueUpdatePayload;
import com.rennovio.domain.valueupdates.RegisterRequestPayload;
import com.rennovio.domain.valueupdates.RegisterResponsePayload;
import com.rennovio.domain.xmlparser.XMLUtils;
import com.rennovio.framework.ui.component.devicediagnostics.mms.DeviceDiagnosticsMessage;
import com.rennovio.framework.ui.component.devicediscovery.mms.DeviceDiscoveryTokenMsg;
import com.rennovio.framework.ui.component.devicediscovery.mms.DeviceDiscoveryUpdateResponseMsg;
import com.rennovio.framework.ui.component.filterview.DataFilter;
import com.rennovio.framework.ui.component.gsi.mms.GSIServerDeviceInfo;
import com.rennovio.framework.ui.component.gsi.mms.requests.detailed.GSIServerDetailedRequestMsg;
import com.rennovio.framework.ui.component.gsi.mms.requests.detailed.GSIServerDetailedRequestMsgEncoder;
import com.rennovio.framework.ui.component.gsi.mms.updates.detailed.GSIServerDetailedUpdateMsg;
import com.rennovio.framework.ui.component.gsi.mms.updates.detailed.GSIServerDetailedUpdateMsgEncoder;
import com.rennovio.framework.ui.component.gsi.mms.updates.summarized.GSIServerSummarizedUpdateMsg;
import com.rennovio.framework.ui.component.gsi.mms.updates.summarized.GSIServerSummarizedUpdateMsgEncoder;
import com.rennovio.framework.ui.component.searchitems.mms.GetItemsReplyMsg;
import com.rennovio.framework.ui.component.searchitems.mms.SearchItemsReplyMsg;
import com.rennovio.framework.ui.component.userdictionary.mms.UserDictionaryMsg;
import com.rennovio.framework.ui.component.userdictionary.mms.UserDictionaryMsgEncoder;
import com.rennovio.framework.ui.component.writeattributes.mms.WriteAttributesReply;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.audit.auditMMS.AuditViewListPayload;
import com.rennovio.metasys.ui.component.audit.auditMMS.AuditViewRegistrationPayload;
import com.rennovio.metasys.ui.component.audit.eventMMS.EventListItemPayload;
import com.rennovio.metasys.ui.component.audit.eventMMS.ViewRegistrationPayload;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Service to build and decode various payloads and various server replies.
 */
public class DomainServicesImpl implements DomainServices {

    /** The logger. */
    private static final Logger logger = Logger.getLogger(DomainServicesImpl.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public Object buildDeviceListRegisterPayload() {
        // A fresh registration payload is returned on each call; no fields are set on it here.
        return new DeviceListRegisterPayload();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object buildMessengerRegisterPayload(String user) {
        // The user is stored exactly as given; this method does not check for null or blank
        // values.
        MessengerRegisterPayload payload = new MessengerRegisterPayload();
        payload.setUser(user);
        return payload;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object buildRegisterPayload(String object, int propId) {
        // The object and property id pair is the same one used by buildDeregisterPayload; only the
        // request class differs.
        RegisterRequestPayload payload = new RegisterRequestPayload();
        payload.setObject(object);
        payload.setPropId(propId);
        return payload;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object buildDeregisterPayload(String object, int propId) {
        // The reply to this request is read back by decodeDeregisterPayload, which parses XML
        // rather than BACnet-encoded bytes.
        DeregisterRequestPayload payload = new DeregisterRequestPayload();
        payload.setObject(object);
        payload.setPropId(propId);
        return payload;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DeviceStateList decodeDeviceStateListPayload(Object data) {
        // Only BACnetException is caught. Any other runtime exception from decoding reaches the
        // caller.
        try {
            return DeviceStateList.decode((byte[]) data);
        } catch (BACnetException e) {
            logger.error("Error decoding a DeviceStateList while processing a DeviceListServer update", e);
            // An empty list is returned instead of null, so callers can iterate the result without
            // a null check after a bad update.
            return new DeviceStateList();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MessageListPayload decodeMessengerListPayload(Object data) {
        // There is no try block, so decode throws no checked exception here, and any failure
        // surfaces as an unchecked exception.
        MessageListPayload payload = new MessageListPayload();
        payload.decode((byte[]) data);
        return payload;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MessengerUserList decodeMessengerUserList(Object data) {
        try {
            // The payload is given an empty MessengerUserList, decoded in place, and then asked
            // for its decoded object, so decode must run before getDecodedObject.
            MessengerUserListPayload payload = new MessengerUserListPayload(new MessengerUserList());
            payload.decode((byte[]) data);
            return payload.getDecodedObject();
        } catch (BACnetException e) {
            logger.error(e.getMessage(), e);
            // As with the device state list, a decode failure yields an empty list rather than
            // null.
            return new MessengerUserList();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object buildTopEventRegisterPayload() {
        // Id 0 is the default registration, kept when there is no current user or the user id is
        // null or empty.
        TopEventRegistrationPayload payload = new TopEventRegistrationPayload(new TopEventRegistration(0));
        // All three checks must pass before the id is read. A missing user or a blank id leaves
        // the default payload with id 0 in place.
        if (MetasysProperties.getUser() != null && MetasysProperties.getUser().getId() != null
                && MetasysProperties.getUser().getId().length() > 0) {
            // The id string is parsed as a long, so "42" gives a registration with 42L. A
            // non-numeric id throws NumberFormatException, which is not caught here.
            TopEventRegistration registration = new TopEventRegistration(Long.valueOf(MetasysProperties.getUser().getId())
                    .longValue());
            payload = new TopEventRegistrationPayload(registration);
        }
        return payload;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EventResult decodeTopEventPayload(Object data) {
        // The result is decoded in place with no exception handling, so decode failures propagate
        // unchecked.
        EventResult result = new EventResult();
        result.decode((byte[]) data);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RegisterResponsePayload decodeRegisterPayload(Object data) {
        // Unlike the binary decoders around it, this response is parsed from XML bytes, and the
        // result is cast to the class that is requested.
        return (RegisterResponsePayload) XMLUtils.getClassFromXML((byte[]) data, RegisterResponsePayload.class, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MultiRegisterResponsePayload decodeMultiRegisterPayload(Object data) {
        // The multi-register response is decoded from binary bytes, whereas the single register
        // and deregister responses go through the XML parser.
        MultiRegisterResponsePayload payload = new MultiRegisterResponsePayload();
        payload.decode((byte[]) data);
        return payload;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DeregisterResponsePayload decodeDeregisterPayload(Object data) {
        // This mirrors decodeRegisterPayload: the XML bytes are parsed and the result is cast to
        // DeregisterResponsePayload.
        return (DeregisterResponsePayload) XMLUtils.getClassFromXML((byte[]) data, DeregisterResponsePayload.class, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MultiValueUpdatePayload decodeMultiValueUpdatePayload(Object data) {
        MultiValueUpdatePayload payload = new MultiValueUpdatePayload();
        payload.decode((byte[]) data);
        return payload;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReadPropertiesResponsePayload decodeReadPropertiesResponsePayload(Object data) {

        // The explicit checks replace a bare ClassCastException with a descriptive message. For
        // example, passing a String yields "Expected byte[], was [class java.lang.String]".
        if (data == null) {
            throw new IllegalArgumentException("Null payload object.");
        } else if (!(data instanceof byte[])) {
            throw new IllegalArgumentException("Expected byte[], was [" + data.getClass() + "]");
        }
        String xml = null;
        try {
            // Any exception from building the payload is logged and swallowed, unlike
            // decodeWritePropertiesResponsePayload, which lets such exceptions propagate.
            xml = new String((byte[]) data, StandardCharsets.UTF_8);
            return new ReadPropertiesResponsePayload(xml);
        } catch (Exception e) {
            logger.error("Failed to read properties response payload",e);
        }

        // Null is returned only when parsing threw, so callers must handle null as the failure
        // case.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReadAttributesResponsePayload decodeBacnetReadPropertiesResponsePayload(Object data) {

        if (data == null) {
            throw new IllegalArgumentException("Null payload object.");
        } else if (!(data instanceof byte[])) {
            throw new IllegalArgumentException("Expected byte[], was [" + data.getClass() + "]");
        }

        // The guard is the same as in the XML read path, but these bytes are decoded as a binary
        // payload in place rather than turned into a String.
        ReadAttributesResponsePayload payload = new ReadAttributesResponsePayload();
        payload.decode((byte[]) data);
        return payload;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WritePropertiesResponsePayload decodeWritePropertiesResponsePayload(Object data) {

        // Unlike the read-properties path, no try block surrounds the construction, so parse
        // exceptions reach the caller.
        if (data == null) {
            throw new IllegalArgumentException("Null payload object.");
        } else if (!(data instanceof byte[])) {
            throw new IllegalArgumentException("Expected byte[], was [" + data.getClass() + "]");
        }

        // As in the read-properties path, the bytes are read as UTF-8.
        return new WritePropertiesResponsePayload(new String((byte[]) data, StandardCharsets.UTF_8));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ErrorResponsePayload decodeErrorResponsePayload(Object data) {

        if (data == null) {
            throw new IllegalArgumentException("Null payload object.");
        } else if (!(data instanceof byte[])) {
            throw new IllegalArgumentException("Expected byte[], was [" + data.getClass() + "]");
        }

        // The bytes are passed to the constructor as they are, with no String conversion as in the
        // read and write response paths.
        return new ErrorResponsePayload((byte[]) data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object buildStatusReply(int statusCode) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Messages decodeMessages(Object data) {
        try {
            // The outer layer is the Packaging envelope. Only its body is then decoded as
            // Messages.
            Packaging packaging = Packaging.Encoder.INSTANCE.decode((byte[]) data);
            return Messages.Encoder.INSTANCE.decode(packaging.getBody());
        } catch (BACnetException e) {
            // A BACnetException from either layer is logged and null is returned, so null means
            // the message could not be decoded.
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    public String getMessagesXML(Messages messages) {
        return XMLUtils.getClassXML(messages, 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] doPackaging(byte[] header, byte[] body) {
        // This produces only the outer envelope layer that decodeMessages strips first. The body
        // is expected to be already encoded, for example by encodeMessages.
        return new Packaging(header, body).encode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object buildReadPropertiesRequestPayload(String objectId, List<Integer> list, String user, String credential, boolean isMulti) {
        // When isMulti is false, one read request carries every property id plus the credentials.
        // When it is true, user and credential are not used, and each id becomes its own registry
        // entry.
        if (!isMulti) {
            return new ReadPropertiesRequestPayload(objectId, list, user, credential);
        } else {
            MultiRegisterRequestPayload multiPayload = new MultiRegisterRequestPayload();
            // For example, objectId "X" with list [85, 77] makes two addRegistry calls, ("X", 85)
            // and ("X", 77). A null list throws NullPointerException here.
            for (Integer propertyId : list) {
                multiPayload.addRegistry(objectId, propertyId);
            }
            return multiPayload;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object buildWritePropertiesRequestPayload(String objectId, com.rennovio.domain.getview.Object objectToWrite, String user,
            String credential, Signature signature, Annotation annotation) {

        // All six arguments are passed unchanged to the request constructor; no validation happens
        // in this method.
        return new WritePropertiesRequestPayload(objectId, objectToWrite, user, credential, signature, annotation);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object buildViewRegistrationPayload(DataFilter filter) {

        // return a new view registration payload
        ViewRegistrationPayload payload = new ViewRegistrationPayload();
        // The filter is stored as given on the event view registration; the audit variant below
        // differs only in payload class.
        payload.setDataFilter(filter);
        return payload;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EventListItemPayload decodeEventListPayload(Object data) {

        // decode the event list payload
        EventListItemPayload payload = new EventListItemPayload();
        // The event list is decoded in place with no exception handling, so decode failures
        // propagate.
        payload.decode((byte[]) data);
        return payload;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object buildAuditViewRegistrationPayload(DataFilter filter) {

        // return a new audit view registration payload
        AuditViewRegistrationPayload payload = new AuditViewRegistrationPayload();
        // This is the same pattern as buildViewRegistrationPayload, but it uses the audit
        // registration payload class.
        payload.setDataFilter(filter);
        return payload;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AuditViewListPayload decodeAuditViewListPayload(Object data) {

        // decode the audit view list payload
        AuditViewListPayload payload = new AuditViewListPayload();
        // This is decoded in place like the event list, with no exception handling here.
        payload.decode((byte[]) data);
        return payload;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TSInfo decodeTailoredSumResponsePayload(Object data) {

        // decode the tailored summary response payload
    	TailoredSummaryMmsReply reply = null;
        try {
        	// A successful decode is converted to TSInfo below rather than being returned as the
        	// raw reply.
        	reply = TailoredSummaryMmsReply.decode((byte[]) data);
        } catch (BACnetException e) {
        	// Only the message text is logged, not the stack trace.
        	logger.error("Exception occurred while decoding Tailored Summary reply: " + e.getMessage());
        	TSInfo tsInfo = new TSInfo();
        	// The failure is reported as a TSInfo carrying Error code 520, unlike the -1 used by
        	// the equipment discovery and rapid archive decoders.
        	tsInfo.setError(new com.rennovio.domain.core.Error(520, e.getMessage()));
    		return tsInfo;
        }
    	// If decode returns null without throwing, this method returns null instead of a TSInfo.
    	if (reply != null) {
    		return reply.convertToTSInfo();
    	}
		return null;
    }

	/**
     * {@inheritDoc}
     */
    @Override
    public EquipmentDiscoveryMmsReply decodeEquipmentDiscoveryResponsePayload(Object data) {

        // decode the equipment discovery response payload
		EquipmentDiscoveryMmsReply reply = null;
    	try {
    		// On success, the decoded reply is returned directly.
    		reply = EquipmentDiscoveryMmsReply.decode((byte[]) data);
    	} catch (BACnetException e) {
    		logger.error("Exception occurred while decoding Equipment Discovery reply: ", e);
    		// On BACnetException the caller still gets a reply object, with Error(-1, message)
    		// set, instead of null.
    		reply = new EquipmentDiscoveryMmsReply(new com.rennovio.domain.core.Error(-1, e.getMessage()));
    	}
    	return reply;
    }

	/**
     * {@inheritDoc}
     */
    @Override
    public RapidArchiveMmsReply decodeRapidArchiveResponsePayload(Object data) {

        // decode the rapid archive response payload
		RapidArchiveMmsReply reply = null;
    	try {
    		// Failure handling matches equipment discovery: the exception is logged, and a reply
    		// carrying Error(-1, message) is returned.
    		reply = RapidArchiveMmsReply.decode((byte[]) data);
    	} catch (BACnetException e) {
    		logger.error("Exception occurred while decoding Rapid Archive reply: ", e);
    		reply = new RapidArchiveMmsReply(new com.rennovio.domain.core.Error(-1, e.getMessage()));
    	}
    	return reply;
    }

	/**
     * {@inheritDoc}
     */
	@Override
	public GSIServerDetailedUpdateMsg decodeGSIServerDetailedUpdateMsgPayload(Object data) {
		// The decoded message is read back from the encoder instance after decode, so decode must
		// run first. A new encoder is created for each call.
		GSIServerDetailedUpdateMsgEncoder encoder = new GSIServerDetailedUpdateMsgEncoder();
		encoder.decode((byte[])data);
		return encoder.getDetailedUpdateMsg();
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public GSIServerSummarizedUpdateMsg decodeGSIServerSummarizedUpdateMsgPayload(Object data) {
		// This follows the same decode-then-get order as the detailed update, on its own fresh
		// encoder.
		GSIServerSummarizedUpdateMsgEncoder encoder = new GSIServerSummarizedUpdateMsgEncoder();
		encoder.decode((byte[])data);
		return encoder.getSummarizedUpdateMsg();
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public Object buildGSIServerDetailedRequestMsgPayload(Collection<GSIServerDeviceInfo> deviceList) {
		// The request is built from the device list as given and wrapped together with its encoder
		// by BACnetPayload.wrap, and the result is returned as Object.
		GSIServerDetailedRequestMsg requestMsg = new GSIServerDetailedRequestMsg(deviceList);
		return BACnetPayload.wrap(new GSIServerDetailedRequestMsgEncoder(), requestMsg);
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public UserDictionaryMsg decodeUserDictionaryMsgPayload(Object data) {
		// As with the GSI update decoders, the result is taken from the encoder only after decode
		// has run.
		UserDictionaryMsgEncoder encoder = new UserDictionaryMsgEncoder();
		encoder.decode((byte[])data);
		return encoder.getUserDictionaryMsg();
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public WriteAttributesReply decodeWriteAttributesReply(Object data) {
		// The shared singleton encoder returns the decoded object directly, so no per-call encoder
		// state is read afterwards.
		WriteAttributesReply.Encoder encoder = WriteAttributesReply.Encoder.INSTANCE;
		try
		{
			return encoder.decode((byte[])data);
		}
		catch(BACnetException ex)
		{
			// A BACnetException is logged and turned into a null return, so callers treat null as
			// a decode failure.
			logger.error("Could not decode a WriteAttributesReply message", ex);
			return null;
		}
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public SearchItemsReplyMsg decodeSearchItemsReplyMsgPayload(Object data) {
		// This uses the same singleton-encoder pattern as decodeWriteAttributesReply, with null
		// returned on BACnetException.
		SearchItemsReplyMsg.Encoder encoder = SearchItemsReplyMsg.Encoder.INSTANCE;
		try
		{
			return encoder.decode((byte[])data);
		}
		catch(BACnetException ex)
		{
			logger.error("Could not decode a SearchItemsReplyMsg message", ex);
			return null;
		}
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public GetItemsReplyMsg decodeGetItemsReplyMsgPayload(Object data) {
		// As above, the singleton encoder decodes the bytes, and a BACnetException becomes a
		// logged null.
		GetItemsReplyMsg.Encoder encoder = GetItemsReplyMsg.Encoder.INSTANCE;
		try
		{
			return encoder.decode((byte[])data);
		}
		catch(BACnetException ex)
		{
			logger.error("Could not decode a GetItemsReplyMsg message", ex);
			return null;
		}
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public DeviceDiscoveryUpdateResponseMsg decodeDeviceDiscoveryReplyMsgPayload(Object data) {
		// The log text names a DeviceDiscoveryReplyMsg, while the type decoded is
		// DeviceDiscoveryUpdateResponseMsg.
		DeviceDiscoveryUpdateResponseMsg.Encoder encoder = DeviceDiscoveryUpdateResponseMsg.Encoder.INSTANCE;
		try
		{
			return encoder.decode((byte[])data);
		}
		catch(BACnetException ex)
		{
			logger.error("Could not decode a DeviceDiscoveryReplyMsg message", ex);
			return null;
		}
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public DeviceDiscoveryTokenMsg decodeDeviceDiscoveryTokenMsgPayload(Object data) {
		// Token messages follow the same decode pattern, with null returned on BACnetException.
		DeviceDiscoveryTokenMsg.Encoder encoder = DeviceDiscoveryTokenMsg.Encoder.INSTANCE;
		try
		{
			return encoder.decode((byte[])data);
		}
		catch(BACnetException ex)
		{
			logger.error("Could not decode a DeviceDiscoveryTokenMsg message", ex);
			return null;
		}
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public DeviceDiagnosticsMessage decodeDeviceDiagnosticsMsg(Object data){
		// Diagnostics messages follow the same decode pattern, with null returned on
		// BACnetException.
		DeviceDiagnosticsMessage.Encoder encoder=DeviceDiagnosticsMessage.Encoder.INSTANCE;
		try{
			return encoder.decode((byte[])data);
		}catch(BACnetException ex){
			logger.error("Could not decode a DeviceDiagnosticsMessage", ex);
			return null;
		}
	}
	
	@Override
	public byte[] encodeMessages(Messages messages) {
		// Only the inner Messages layer is encoded here. doPackaging adds the outer envelope,
		// mirroring the two steps of decodeMessages.
		return Messages.Encoder.INSTANCE.encode(messages);
	}

	@Override
	public CafModel decodeCafModelResponsePayload(Object data) {
		// The model is created with null arguments and filled by decode in place, with no
		// exception handling.
		CafModel cafModel = new CafModel(null, null);
		cafModel.decode((byte[]) data);
		return cafModel;
	}

	@Override
	public TrunkUtilitiesMmsReply decodeCafModelReplyPayload(Object data) {
		// This is the same construct-then-decode pattern as decodeCafModelResponsePayload, with
		// null constructor arguments and no try block.
		TrunkUtilitiesMmsReply reply = new TrunkUtilitiesMmsReply(null, null);
		reply.decode((byte[]) data);
		return reply;
	}

}
