/*
 * Runs a rule file under the remote rule debugger in a child JVM and drives it from this JVM over
 * the wire protocol. The test picks a free port, starts main in the child through ChildJvm and
 * waits for its "ready" line. main loads the mappings, starts the debugger and, once the listener
 * thread waits, runs the rules on a thread of their own. Each request goes through a single-thread
 * executor with a 20 s limit, since Connect and Resume block until the run stops or ends. The
 * child is destroyed after each test.
 */
package com.bt.platform.services.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.rules.ClassPathRuleRepository;
import com.bt.platform.services.rules.RuleEngine;
import com.bt.platform.services.rules.RuleEngineProvider;
import com.bt.platform.services.system.configurationloader.DomainXMLMappingLoaderTaskC;
import com.bt.platform.services.tools.rules.RuleExecutionDebugger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * A rule run (tools/debug-rules.xml) in a JVM started with -Drule.debug.enable.remote=true and -Drule.debug.port,
 * debugged by a client over the wire protocol on 127.0.0.1.
 */
public class DebuggerTest {

	/**
	 * Requests go through this thread, so a reply that never comes fails the test by timeout
	 * instead of hanging it.
	 */
	private final ExecutorService client = Executors.newSingleThreadExecutor();

	private Process program;

	@After
	public void stop() throws Exception {
		client.shutdownNow();
		if (program != null) {
			// The child's main ends blocked on System.in, so it has to be destroyed. waitFor lets
			// it exit before the next test starts.
			program.destroy();
			program.waitFor();
		}
	}

	@Test
	public void stopsARuleRunAtABreakpointShowsTheFrameAndResumes() throws Exception {
		int port;
		// The port is released again so the child's debugger can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		program = ChildJvm.start(DebuggerTest.class, List.of("-Drule.debug.enable.remote=true", "-Drule.debug.port=" + port));
		BufferedReader out = new BufferedReader(new InputStreamReader(program.getInputStream()));
		// Blocks until the child has started the debugger, so the connect below finds it
		// listening.
		assertEquals("ready", out.readLine());

		DebugTransportInterface transport = new DebugTransportInterface(new DebugWireProtocolAdaptor());
		transport.connect("127.0.0.1", port);
		DebugResponse response = send(transport, "AddBreakpoint", "fileName", "tools/debug-rules.xml", "BreakpointLineNo", "6");
		assertEquals("[tools/debug-rules.xml [line: 6]]", response.getBreakpoints().toString());
		send(transport, "AddWatch", "Expression", "${total} * 2");

		// answered once the rule run, started by the program when it sees the client waiting, stops at line 6
		ExecutionFrame frame = send(transport, "Connect").getCurrentFrame();
		assertEquals("tools/debug-rules.xml", frame.getFileName());
		assertEquals(6, frame.getCurrentLineNo());
		assertEquals("600", frame.getVariables().get("total").getValue());
		assertEquals("java.lang.Integer", frame.getVariables().get("total").getType());
		assertEquals("big", frame.getVariables().get("category").getValue());
		assertNull(frame.getVariables().get("discount"));
		// The watch is evaluated in the stopped frame: 600 * 2 = 1200.
		assertEquals("1200", frame.getExpressions().get("${total} * 2").getValue());

		// answered once the run has ended; the debugger keeps a frame for the next run
		send(transport, "Resume");
		// The child prints the result once the run is over, so this line also shows the run ended.
		assertEquals("discount=60", out.readLine());
		assertEquals("3", send(transport, "AddWatch", "Expression", "1 + 2").getCurrentFrame().getExpressions().get("1 + 2").getValue());
		assertTrue(send(transport, "RemoveWatch", "Expression", "1 + 2").getCurrentFrame().getExpressions().isEmpty());
		// Disconnect clears the breakpoints set earlier.
		assertTrue(send(transport, "Disconnect").getBreakpoints().isEmpty());
		transport.disconnect();
	}

	private DebugResponse send(DebugTransportInterface transport, String operation, String... parameters) throws Exception {
		DebugRequest request = new DebugRequest();
		request.setOperation(operation);
		for (int i = 0; i < parameters.length; i += 2) {
			request.addParameter(parameters[i], parameters[i + 1]);
		}
		// get with a limit turns a reply that never comes into a TimeoutException, which fails the
		// test.
		return client.submit(() -> transport.writeDebugRequest(request)).get(20, TimeUnit.SECONDS);
	}

	/** The program: the debugger listens; once a client waits for a breakpoint, the rules run on a thread of their own. */
	public static void main(String[] args) throws Exception {
		new DomainXMLMappingLoaderTaskC().execute(null);
		RuleExecutionDebugger.getInstance();
		System.out.println("ready");
		// Finds the listener thread by name; get throws if no thread has that name.
		Thread listener = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("DebugRequestListener")).findFirst().get();
		while (listener.getState() != Thread.State.WAITING) {
			Thread.sleep(10);
		}
		Thread run = new Thread(() -> {
			RuleEngine engine = RuleEngineProvider.getInstance().getDefaultRuleEngine(new ClassPathRuleRepository("tools/debug-rules.xml"));
			engine.addInputParameter("total", 600);
			try {
				engine.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("discount=" + engine.getResult("discount"));
		});
		run.start();
		run.join();
		// Keeps the JVM alive after the run, so the client can still send watches and Disconnect;
		// the test ends it with destroy.
		System.in.read();
	}
}
