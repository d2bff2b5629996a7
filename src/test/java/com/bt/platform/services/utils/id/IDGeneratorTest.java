/*
 * Takes the generators handed out by BeanShellScriptUtils and parses their ids. Simple ids are a
 * hexadecimal counter and a hexadecimal timestamp. Cluster ids put a decimal part before those
 * two. GUIDs are random UUIDs.
 */
package com.bt.platform.services.utils.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.rules.utils.BeanShellScriptUtils;

import java.util.UUID;

import org.junit.Test;

/**
 * The ID generators the rules' script functions hand out (BeanShellScriptUtils.getIDGenerator, getGUIDGenerator).
 */
public class IDGeneratorTest
{
	@Test
	public void idsAreACounterAndATimestampAfterTheClusterNodeOrRandomUuids()
	{
		SimpleIDGenerator simple = (SimpleIDGenerator) BeanShellScriptUtils.getIDGenerator(true);
		simple.setSeparator("-");
		String[] first = simple.getNextId().split("-");
		String[] second = simple.getNextId().split("-");
		// The counter part grows from one id to the next.
		assertTrue(Long.parseLong(second[0], 16) > Long.parseLong(first[0], 16));
		// The second part is the current time in hex, checked to within a minute.
		assertTrue(Math.abs(Long.parseLong(first[1], 16) - System.currentTimeMillis()) < 60000);

		SimpleIDGenerator cluster = (SimpleIDGenerator) BeanShellScriptUtils.getIDGenerator(false);
		cluster.setSeparator("-");
		String[] parts = cluster.getNextId().split("-");
		// Three parts: a decimal first part, then the counter and the timestamp.
		assertEquals(3, parts.length);
		assertTrue(parts[0].matches("[0-9]+"));
		// The counter continues past the simple generator's last value, so both draw on one
		// sequence.
		assertTrue(Long.parseLong(parts[1], 16) > Long.parseLong(second[0], 16));

		IDGenerator guids = BeanShellScriptUtils.getGUIDGenerator();
		String guid = guids.getNextId();
		// The id is already in the canonical form UUID.toString gives.
		assertEquals(guid, UUID.fromString(guid).toString());
		assertNotEquals(guid, guids.getNextId());
	}
}
