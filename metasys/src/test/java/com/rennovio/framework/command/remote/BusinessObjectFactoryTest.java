/*
 * Checks the XML mapping of BusinessObjectFactory three ways: parsing a nested navigationView text
 * into a Node tree, marshaling an Objects write request to an Element and reading it back, and
 * editing a parsed view property through the DataType that DataTypeFactory picks for it. The last
 * test checks that the DataType writes straight into the property's Data, so an invalid entry
 * leaves the old value and a valid one replaces it.
 */
package com.rennovio.framework.command.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.FloatPointer;
import com.rennovio.domain.getnavview.Node;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.ViewData;
import com.rennovio.domain.objects.Objects;
import com.rennovio.domain.type.DataTypeFactory;
import com.rennovio.domain.type.FloatDataType;
import com.rennovio.framework.type.DataType;

import java.io.StringReader;
import java.util.Collections;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The XML mapping the remote commands rest on: answers as the site server sends them become
 * business objects, and requests built from business objects read back the same.
 */
public class BusinessObjectFactoryTest {

	@Test
	public void aNavigationViewBecomesATreeOfNodes() {
		String xml = "<navigationView><node reference='site:A' itemName='A' classId='185' type='device'>"
				+ "<node reference='site:A/F' itemName='F' classId='197' type='folder'><node reference='site:A/F.X' itemName='X' classId='165'/></node>"
				+ "<node reference='site:A/G' itemName='G' classId='197'/></node></navigationView>";
		// The root Node stands for the navigationView wrapper itself, so its reference is null and
		// the site node is its first child.
		Node root = (Node) BusinessObjectFactory.createBusinessObject(Node.class, new StringReader(xml), true);
		assertNull("the wrapper is no node", root.getReference());
		Node site = root.getNode().get(0);
		assertEquals("site:A", site.getReference());
		assertEquals(185, site.getClassId());
		assertEquals(2, site.getNode().size());
		assertEquals("site:A/F.X", site.getNode().get(0).getNode().get(0).getReference());
		// Node G has no child elements and must map to an empty list, not null.
		assertTrue(site.getNode().get(1).getNode().isEmpty());
	}

	@Test
	public void aWriteRequestReadsBackTheSameValues() {
		Data d = new Data();
		d.setFloatVal(new FloatPointer(68.5f));
		Data s = new Data();
		s.setString("Zone setpoint");
		com.rennovio.domain.getview.Object o = new com.rennovio.domain.getview.Object();
		o.setRef("site:A/F.X");
		o.setProperty(java.util.Arrays.asList(new Property(d, 85), new Property(s, 2)));
		Objects objects = new Objects();
		objects.addObject(o);

		// The request goes to a DOM Element, not text, and the Element overload of the factory
		// reads it back.
		Element e = objects.marshalBusinessObject("urn:test");
		Objects back = (Objects) BusinessObjectFactory.createBusinessObject(Objects.class, e);
		com.rennovio.domain.getview.Object ob = back.getObject().get(0);
		assertEquals("site:A/F.X", ob.getRef());
		// Properties are looked up by id, 85 for the float and 2 for the string, so the test does
		// not rely on list order.
		assertEquals(Float.valueOf(68.5f), ob.findProperty(85).getData().getFloatVal().getValue());
		assertEquals("Zone setpoint", ob.findProperty(2).getData().getString().getString());
	}

	@Test
	public void aViewPropertyIsEditedThroughItsDataType() {
		String xml = "<viewData><object ref='site:A/F.X' classId='165'><property id='85' w='true'>"
				+ "<data><floatVal>72.0</floatVal></data></property></object></viewData>";
		ViewData v = (ViewData) BusinessObjectFactory.createBusinessObject(ViewData.class, new StringReader(xml), true);
		Property p = v.getObject().findProperty(85);
		DataType dt = DataTypeFactory.getDataType(p, null);
		assertTrue(dt instanceof FloatDataType);
		assertEquals(85, dt.getPropertyId());
		assertTrue(dt.isWritable());

		// An unparseable entry marks the type invalid and must leave the property's float at 72.0.
		dt.setData("not a number");
		assertFalse(dt.isValid());
		assertEquals(Float.valueOf(72.0f), p.getData().getFloatVal().getValue());

		// A valid entry both sets the modified flag and writes 75.5 into the same Data.
		dt.setData("75.5");
		assertTrue(dt.isValid());
		assertTrue(dt.isModified());
		assertEquals(Float.valueOf(75.5f), p.getData().getFloatVal().getValue());
		// The edit changed the existing Property in place: the object's list still holds that same
		// single instance.
		assertEquals(Collections.singletonList(p), v.getObject().getProperty());
	}
}
