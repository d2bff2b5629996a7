/*
 * Builds a decision table whose first row names its columns. It checks row filtering by a boolean
 * expression, with projection onto chosen columns, removal of duplicates, and no filter at all.
 */
package com.bt.platform.services.rules;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * Row queries of a DecisionTable whose first row names the columns.
 */
public class DecisionTableTest {

	@After
	public void resetContext() {
		RuleExecutionContext.reset();
	}

	@Test
	public void selectsTheRowsAQueryAccepts() throws Exception {
		DecisionTable table = new DecisionTable(Arrays.asList(Arrays.asList("color", "size", "price"),
				Arrays.asList("red", "S", "5"), Arrays.asList("red", "M", "7"), Arrays.asList("blue", "S", "5"),
				Arrays.asList("red", "S", "9")), true);
		// ${_color} is the color column of the row being tested. Three of the four data rows are
		// red, which gives the sizes S, M, S, and getDistinctRows drops the second S.
		String red = "${_color}.equals(\"red\")";
		assertEquals("[[S], [M], [S]]", table.getRows(red, new String[] {"size"}).toString());
		assertEquals("[[S], [M]]", table.getDistinctRows(red, new String[] {"size"}).toString());
		assertEquals("[[blue, S, 5]]", table.getRows("!" + red, null).toString());
		// With a null query and null columns, every data row comes back without the header: 4 of
		// the 5 lists.
		assertEquals(4, table.getRows(null, null).size());
	}
}
