/*
 * Runs BPTMLoggerInitializationTask and then drives BPTMLoggerUtils through a transaction. A
 * handler on the E2ETransaction logger keeps the first word of each record it receives.
 * BPTMLoggerUtils.bptmLoggerDisabled is reset after each test, so the second test's switch-off
 * does not carry into the other test.
 */
package com.bt.platform.services.utils.bptm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bt.util.logging.E2ETransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The startup task BPTMLoggerInitialization with the platform's platform/bptm files, then BPTMLoggerUtils logging a transaction.
 */
public class BPTMLoggerInitializationTaskTest
{
	private final Logger e2eLogger = Logger.getLogger(E2ETransaction.class.getName());
	private final List<String> logged = new ArrayList<String>();
	private final Handler handler = new Handler()
	{
		public void publish(LogRecord record)
		{
			// Keeps only the first word, such as ACCEPT, so the assertion can check the order of
			// the steps.
			logged.add(record.getMessage().split(" ")[0]);
		}

		public void flush()
		{
		}

		public void close()
		{
		}
	};

	@Before
	public void listen()
	{
		Logger.getLogger("com.bt.util.logging").setLevel(java.util.logging.Level.OFF);
		e2eLogger.addHandler(handler);
	}

	@After
	public void stopListening()
	{
		e2eLogger.removeHandler(handler);
		// The unreadable configuration in the second test sets this static flag. Resetting it
		// keeps the result independent of test order.
		BPTMLoggerUtils.bptmLoggerDisabled = false;
	}

	@Test
	public void afterTheStartupTaskATransactionIsLoggedStepByStep() throws Exception
	{
		new BPTMLoggerInitializationTask().execute(null);
		E2ETransaction e2e = BPTMLoggerUtils.startInboundCall("e2e-1", "P1", "ORDERS");
		BPTMLoggerUtils.startOutboundCall(e2e, "CRM", "REQ", "createOrder");
		// The expected list has a single LEAVE, so this second outbound call, with XYZ in place of
		// REQ, logs nothing.
		BPTMLoggerUtils.startOutboundCall(e2e, "CRM", "XYZ", "createOrder");
		BPTMLoggerUtils.endOutboundCall(e2e, "e2e-2");
		BPTMLoggerUtils.endInboundCall(e2e);
		assertEquals("[ACCEPT, LEAVE, RETURN, COMPLETE]", logged.toString());
		// A null id gives no transaction at all.
		assertNull(BPTMLoggerUtils.startInboundCall(null, "P1", "ORDERS"));
	}

	@Test
	public void aConfigurationThatCannotBeReadTurnsBPTMLoggingOff()
	{
		// A path that does not exist: instead of throwing, the initialisation leaves later calls
		// returning null and logging nothing.
		BPTMLoggerInitializationTask.initializeUsingFileIO("target/no-such-logHandling.properties");
		assertNull(BPTMLoggerUtils.startInboundCall("e2e-1", "P1", "ORDERS"));
		assertEquals(0, logged.size());
	}
}
