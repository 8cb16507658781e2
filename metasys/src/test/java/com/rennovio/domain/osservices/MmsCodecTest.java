/*
 * Round-trips several binary and XML codecs: each test builds domain objects, encodes them,
 * decodes the bytes into new objects and checks selected fields, plus what happens on a cut or
 * short input. The rapid-archive reply must reject a body cut to 20 bytes with BACnetException,
 * while a CafModel given two bytes keeps its earlier fields. Message headers must keep device id
 * -1 for source and destination, and a parameter definition in XML is mapped to CafObjectsModel by
 * BusinessObjectFactory.
 */
package com.rennovio.domain.osservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.core.BACoid;
import com.rennovio.domain.core.Error;
import com.rennovio.domain.equipmentdiscovery.EquipmentDiscoveryMmsAttributeRef;
import com.rennovio.domain.equipmentdiscovery.EquipmentDiscoveryMmsController;
import com.rennovio.domain.equipmentdiscovery.EquipmentDiscoveryMmsReply;
import com.rennovio.domain.equipmentdiscovery.EquipmentDiscoveryMmsReplyEncoder;
import com.rennovio.domain.rapidarchive.RapidArchiveMmsController;
import com.rennovio.domain.rapidarchive.RapidArchiveMmsIntegration;
import com.rennovio.domain.rapidarchive.RapidArchiveMmsReply;
import com.rennovio.domain.trunkutilities.CafModel;
import com.rennovio.domain.trunkutilities.CafObject;
import com.rennovio.domain.trunkutilities.CafObjectsModel;
import com.rennovio.domain.trunkutilities.CafProperty;

/** The data-refresh bodies and message headers come back as they were sent; a cut body is refused. */
public class MmsCodecTest {

	@Test
	public void aRapidArchiveReplyComesBackWithItsControllers() throws Exception {
		// Error code 0 with an empty text; the decoded reply must give back code 0.
		RapidArchiveMmsReply reply = new RapidArchiveMmsReply(new Error(0, ""));
		RapidArchiveMmsIntegration bus = new RapidArchiveMmsIntegration("site:NAE1/FC-1", "FC Bus 1", 510, "1.0");
		RapidArchiveMmsController c = new RapidArchiveMmsController("site:NAE1/FC-1.VAV-3", "VAV-3", 197, 2);
		c.setMacAddress("12");
		// Only MAC address and DHCP are set, so the IP address left unset must decode as null.
		c.setDhcpEnabled(Boolean.FALSE);
		bus.getControllers().add(c);
		reply.getIntegrations().add(bus);

		RapidArchiveMmsReply back = RapidArchiveMmsReply.decode(reply.encode());
		assertEquals(Integer.valueOf(0), back.getError().getCode());
		RapidArchiveMmsController c2 = back.getIntegrations().get(0).getControllers().get(0);
		assertEquals("VAV-3", c2.getUserName());
		assertEquals("12", c2.getMacAddress());
		assertEquals(Boolean.FALSE, c2.getDhcpEnabled());
		assertNull(c2.getIpAddress());

		// The first 20 bytes of a full encoding; decode must throw BACnetException instead of
		// returning a partial reply.
		byte[] cut = Arrays.copyOf(reply.encode(), 20);
		assertThrows(BACnetException.class, () -> RapidArchiveMmsReply.decode(cut));
	}

	@Test
	public void aMessageToAndFromDeviceMinusOneKeepsItsIds() throws Exception {
		PayloadHeader h = new PayloadHeader();
		// -1 on both ends is the edge case for the id fields: decode must return it unchanged, not
		// as a large positive number.
		h.setSrcDevId(-1);
		h.setDestDevId(-1);
		Message back = Message.Encoder.INSTANCE.decode(Message.Encoder.INSTANCE.encode(new Message(h, new byte[] { 7 })));
		assertEquals(-1, back.getTheHeader().getSrcDevId());
		assertEquals(-1, back.getTheHeader().getDestDevId());
	}

	@Test
	public void anEquipmentDiscoveryReplyKeepsItsAttributeErrors() {
		// The reply has a null error of its own, so the round trip must get through a null
		// top-level error.
		EquipmentDiscoveryMmsReply reply = new EquipmentDiscoveryMmsReply(null);
		EquipmentDiscoveryMmsController c = new EquipmentDiscoveryMmsController("site:NAE1/FC-1.VAV-3", "VAV-3", "box");
		// Attribute 85 has a reference and name but no error, attribute 86 only an error with code
		// 11, so both shapes must come back in order.
		c.getAttributes().add(new EquipmentDiscoveryMmsAttributeRef(85, "site:NAE1/FC-1.VAV-3.ZN-T", "ZN-T", null));
		c.getAttributes().add(new EquipmentDiscoveryMmsAttributeRef(86, null, null, new Error(11, "Unknown property")));
		reply.getControllers().add(c);

		EquipmentDiscoveryMmsReplyEncoder enc = new EquipmentDiscoveryMmsReplyEncoder();
		// One encoder serializes the reply given to its constructor; a second, empty one decodes
		// the bytes and then holds the result for getEquipmentDiscoveryMmsReply.
		enc.decode(new EquipmentDiscoveryMmsReplyEncoder(reply).encode());
		EquipmentDiscoveryMmsController back = enc.getEquipmentDiscoveryMmsReply().getControllers().get(0);
		assertEquals("ZN-T", back.getAttributes().get(0).getUserName());
		assertEquals(Integer.valueOf(11), back.getAttributes().get(1).getAttributeError().getCode());
	}

	@Test
	public void aCafModelIsDecodedInPlace() {
		CafProperty p = new CafProperty(2858, "7", "unsigned", "0..127", "", Integer.valueOf(0), Boolean.TRUE, Boolean.TRUE, null, null);
		CafObject o = new CafObject("", new BACoid(307, "1", ""), Arrays.asList(p), "");
		List<CafObjectsModel> models = new ArrayList<CafObjectsModel>();
		models.add(new CafObjectsModel("site:NAE1/CAF-1", "site:NAE1/FC-1.VAV-3", 7, 12, Arrays.asList(o)));
		byte[] bytes = new CafModel("Archive", models).encode();

		// decode fills an existing model in place, so the target starts with a null archive and
		// list.
		CafModel back = new CafModel(null, null);
		back.decode(bytes);
		assertEquals("Archive", back.getArchive());
		CafProperty p2 = back.getCafObjectsModel().get(0).getCafObjects().get(0).getCafProperties().get(0);
		assertEquals(Integer.valueOf(2858), p2.getPropertyId());
		assertEquals("7", p2.getValue());
		// get_STATUS maps the decoded raw status back to the enum; the expected value is OK.
		assertEquals(CafProperty.PARAMETER_SHEET_OPERATION_STATUS.OK, CafProperty.PARAMETER_SHEET_OPERATION_STATUS.get_STATUS(p2.getStatus()));

		// Two bytes are too short for a model; decode must leave the existing archive as it was,
		// and the test expects no exception.
		CafModel untouched = new CafModel("kept", null);
		untouched.decode(new byte[] { 1, 2 });
		assertEquals("kept", untouched.getArchive());
	}

	@Test
	public void aParameterDefinitionIsReadAsACafModel() {
		String xml = "<cafObjectsModel cafControllerFQR=\"\" cafResourceFQR=\"site:NAE1/CAF-1\">"
				+ "<cafObjects objectName=\"Zone\"><bacoid><name/><content>5</content><id>2</id></bacoid>"
				+ "<cafProperties propertyId=\"85\" propertyName=\"Present Value\" type=\"real\"/>"
				+ "<cafProperties propertyId=\"117\" propertyName=\"Units\" type=\"enum\"/></cafObjects></cafObjectsModel>";
		// The attributes of cafObjectsModel, the nested bacoid elements and the repeated
		// cafProperties elements must land in the matching fields and lists.
		CafObjectsModel m = (CafObjectsModel) com.rennovio.framework.command.remote.BusinessObjectFactory
				.createBusinessObject(CafObjectsModel.class, new java.io.StringReader(xml), true);
		assertEquals("site:NAE1/CAF-1", m.getCafResourceFQR());
		CafObject zone = m.getCafObjects().get(0);
		assertEquals("Zone", zone.getObjectName());
		assertEquals(Integer.valueOf(2), zone.getBacoid().getId());
		assertEquals("5", zone.getBacoid().getContent());
		assertEquals(2, zone.getCafProperties().size());
		assertEquals("Units", zone.getCafProperties().get(1).getPropertyName());
		assertEquals(Integer.valueOf(117), zone.getCafProperties().get(1).getPropertyId());
	}
}
