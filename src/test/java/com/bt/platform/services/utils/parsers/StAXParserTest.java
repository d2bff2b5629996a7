/*
 * Calls StAXParser.evaluateXPath on small XML strings. It expects the trimmed text at a path of
 * plain element names, and an XPathException for a missing element, an element with no text, or
 * XML that ends early.
 */
package com.bt.platform.services.utils.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.xml.xpath.XPathException;

import org.junit.Test;

/**
 * StAXParser.evaluateXPath: the text at a path without predicates.
 */
public class StAXParserTest
{
	/**
	 * The spaces around 12.50 and the comment-only Note are there for the trim and no-text cases.
	 */
	private static final String ORDER = "<Order><Customer><Name>Bob</Name></Customer><Lines><Line><Sku>A1</Sku></Line>"
			+ "<Total> 12.50 </Total></Lines><Note><!-- none --></Note></Order>";

	@Test
	public void theTextAtAPathIsFoundPastTheSiblingsBeforeIt() throws Exception
	{
		assertEquals("12.50", StAXParser.evaluateXPath(ORDER, "/Order/Lines/Total"));
		// Without the leading slash the path is still taken from the root.
		assertEquals("Bob", StAXParser.evaluateXPath(ORDER, "Order/Customer/Name"));
		// The Total inside Line is skipped: only a Total directly under Order matches, giving 5,
		// not 9.
		assertEquals("5", StAXParser.evaluateXPath("<Order><Line><Line>a</Line><Total>9</Total></Line><Total>5</Total></Order>", "/Order/Total"));
	}

	@Test
	public void aMissingTagATagWithoutTextOrBrokenXmlFail()
	{
		// The three cases are a path that does not exist, an element holding only a comment, and
		// input that stops before its end tags.
		for (String[] bad : new String[][] {{ORDER, "/Order/Customer/Sku"}, {ORDER, "/Order/Note"}, {"<Order><Total>", "/Order/Total/X"}})
		{
			try
			{
				StAXParser.evaluateXPath(bad[0], bad[1]);
				fail(bad[1]);
			}
			catch (XPathException expected)
			{
			}
		}
	}
}
