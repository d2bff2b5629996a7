/*
 * Runs the capability loader task, then checks two things: the capability definition is registered
 * under its name, and its process handles a quote event, ending with status S after recording one
 * action.
 */
package com.bt.platform.services.capability;

import static org.junit.Assert.assertEquals;

import com.bt.platform.services.process.ProcessTestSupport;
import com.bt.platform.services.process.RecordingAction;
import com.bt.platform.services.process.event.StateChangeEvent;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;

import org.junit.Test;

/**
 * CapabilityDefinitionLoaderTask reads castor/capability/CapabilityDefinition.xml of the test
 * resources and loads its process definition into the engine.
 */
public class CapabilityDefinitionLoaderTaskTest
{
	@Test
	public void loadsTheProcessesOfTheCapability() throws Exception
	{
		ProcessTestSupport.load();
		new CapabilityDefinitionLoaderTask().execute(null);
		assertEquals("TestCapability", CapabilityManager.getInstance().getCapabilityDefinition().getName());
		// RecordingAction.texts is static and shared, so it is cleared first; that way only the
		// texts recorded by this run are compared with [audit].
		RecordingAction.texts.clear();
		StateChangeEvent quote = new StateChangeEvent("Quote", "quote-1", "TestQuote", "test");
		ProcessExecutionEngine.getInstance().run(quote);
		assertEquals("S", quote.getStatus());
		assertEquals("[audit]", RecordingAction.texts.toString());
	}
}
