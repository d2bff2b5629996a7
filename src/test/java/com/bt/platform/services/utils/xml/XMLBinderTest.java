/*
 * Round-trip tests for the XML marshaller and unmarshaller strategies, which are fetched by name
 * from the XMLServiceRegistry singleton. Each test builds an Order graph from the nested bean
 * classes and marshals it with a mapping given as a classpath resource path or a file URL. It
 * checks the exact XML string, then unmarshals that string and compares the result with the
 * original. The beans' equals methods give the field-by-field comparison, and their toString
 * methods give the readable failure messages that assertEquals prints.
 */
package com.bt.platform.services.utils.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.junit.Test;

import com.bt.platform.services.exceptions.MarshalException;

/** The utils.xml binder, the "default" strategy of XMLServiceRegistry, driven by a Castor-style mapping file. */
public class XMLBinderTest {

	private static final String MAPPING = "xml/order-mapping.xml";

	@Test
	public void marshalsAnObjectToXmlAndBack() throws Exception {
		Order order = new Order();
		// The ampersand and angle brackets must come out as &amp;, &lt; and &gt; inside the id
		// attribute, as the expected string shows.
		order.setId("o-1 & <2>");
		order.setQuantity(3);
		Customer customer = new Customer();
		customer.setName("Ann");
		customer.setEmail("ann@example.org");
		order.setCustomer(customer);
		List<Line> lines = new ArrayList<Line>();
		lines.add(new Line("pen", 1.5));
		lines.add(new Line("ink", 2.25));
		order.setLines(lines);

		StringWriter out = new StringWriter();
		XMLServiceRegistry.getInstance().getXMLMarshaller("default").marshal(order, out, MAPPING);
		String xml = out.toString();
		// Each list entry becomes its own line element with no wrapper, in list order, and the
		// Double prices 1.5 and 2.25 print exactly as written.
		assertEquals("<order id=\"o-1 &amp; &lt;2&gt;\"><quantity>3</quantity><customer name=\"Ann\"><email>ann@example.org</email>"
				+ "</customer><line product=\"pen\"><price>1.5</price></line><line product=\"ink\"><price>2.25</price></line></order>", xml);
		Object back = XMLServiceRegistry.getInstance().getXMLUnmarshaller("default").unmarshal(xml, MAPPING);

		// Equality runs down Order, Customer and each Line, and List equality is order-sensitive,
		// so the lines must come back in the same order.
		assertEquals(order, back);
	}

	@Test
	public void elementTextSplitByAnEntityIsReadWhole() throws Exception {
		// The email text holds an entity, so a parser may report it in pieces; the expected value
		// only results when those pieces are joined.
		Order back = (Order) XMLServiceRegistry.getInstance().getXMLUnmarshaller("default").unmarshal(
				"<order id=\"1\"><customer name=\"Ann\"><email>ann&amp;co@example.org</email></customer></order>", MAPPING);
		assertEquals("ann&co@example.org", back.getCustomer().getEmail());
	}

	@Test
	public void failsOnAMissingMappingResourceAndOnMalformedXml() throws Exception {
		// An expected exception ends each try quietly, while fail throws an AssertionError that
		// the catch does not take.
		try {
			XMLServiceRegistry.getInstance().getXMLMarshaller("default").marshal(new Order(), "xml/no-such-mapping.xml");
			fail("missing mapping resource loaded");
		} catch (IllegalArgumentException expected) {
		}
		try {
			XMLServiceRegistry.getInstance().getXMLUnmarshaller("default").unmarshal("<order id=\"1\"><quantity>", MAPPING);
			fail("malformed XML unmarshalled");
		} catch (MarshalException expected) {
		}
	}

	@Test
	public void castorMarshallerLoadsAMappingFileUrlWithASpaceInItsPath() throws Exception {
		// toURI percent-encodes the space in the directory prefix, so the castor loader must
		// accept an encoded file URL.
		File dir = Files.createTempDirectory("xml mapping").toFile();
		// deleteOnExit deletes in reverse order of registration, so the file goes before its
		// directory.
		dir.deleteOnExit();
		File file = new File(dir, "order-mapping.xml");
		file.deleteOnExit();
		Files.copy(getClass().getClassLoader().getResourceAsStream(MAPPING), file.toPath());
		URL url = file.toURI().toURL();
		Order order = new Order();
		order.setId("o-2");
		// No customer or lines are set, so the round trip holds only if those fields come back
		// null.
		order.setQuantity(4);

		String xml = XMLServiceRegistry.getInstance().getXMLMarshaller("castor").marshal(order, url);
		assertEquals(order, XMLServiceRegistry.getInstance().getXMLUnmarshaller("castor").unmarshal(xml, url));
	}

	@Test
	public void aFieldOfAClassExtendingAnotherIsOneElementWithTheParentsFieldsFirst() throws Exception {
		Order order = new Order();
		Vip vip = new Vip();
		vip.setName("Ann");
		vip.setEmail("ann@example.org");
		vip.setLevel("gold");
		order.setCustomer(vip);

		String xml = XMLServiceRegistry.getInstance().getXMLMarshaller("default").marshal(order, "xml/vip-order-mapping.xml");
		// The null id and quantity leave no id attribute and no quantity element, and the Customer
		// attribute name comes before the Vip attribute level.
		assertEquals("<order><customer name=\"Ann\" level=\"gold\"><email>ann@example.org</email></customer></order>", xml);
		assertEquals(order, XMLServiceRegistry.getInstance().getXMLUnmarshaller("default").unmarshal(xml, "xml/vip-order-mapping.xml"));
	}

	public static class Order {
		private String id;
		/**
		 * Boxed, so an unset quantity stays null rather than 0.
		 */
		private Integer quantity;
		private Customer customer;
		private List<Line> lines;
		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
		public Integer getQuantity() { return quantity; }
		public void setQuantity(Integer quantity) { this.quantity = quantity; }
		public Customer getCustomer() { return customer; }
		public void setCustomer(Customer customer) { this.customer = customer; }
		public List<Line> getLines() { return lines; }
		public void setLines(List<Line> lines) { this.lines = lines; }
		public boolean equals(Object o) {
			Order x = (Order) o;
			return Objects.equals(id, x.id) && Objects.equals(quantity, x.quantity)
					&& Objects.equals(customer, x.customer) && Objects.equals(lines, x.lines);
		}
		/**
		 * Gives assertEquals a readable message when the round-trip comparison fails.
		 */
		public String toString() { return id + "/" + quantity + "/" + customer + "/" + lines; }
	}

	public static class Customer {
		private String name;
		private String email;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getEmail() { return email; }
		public void setEmail(String email) { this.email = email; }
		public boolean equals(Object o) {
			Customer x = (Customer) o;
			return Objects.equals(name, x.name) && Objects.equals(email, x.email);
		}
		public String toString() { return name + "<" + email + ">"; }
	}

	/**
	 * Inherits Customer.equals, which compares name and email.
	 */
	public static class Vip extends Customer {
		private String level;
		public String getLevel() { return level; }
		public void setLevel(String level) { this.level = level; }
	}

	public static class Line {
		private String product;
		private Double price;
		/**
		 * A public no-argument constructor sits beside the package-private one that the tests use
		 * to build lines.
		 */
		public Line() {}
		Line(String product, double price) { this.product = product; this.price = price; }
		public String getProduct() { return product; }
		public void setProduct(String product) { this.product = product; }
		public Double getPrice() { return price; }
		public void setPrice(Double price) { this.price = price; }
		public boolean equals(Object o) {
			Line x = (Line) o;
			return Objects.equals(product, x.product) && Objects.equals(price, x.price);
		}
		public String toString() { return product + "=" + price; }
	}
}
