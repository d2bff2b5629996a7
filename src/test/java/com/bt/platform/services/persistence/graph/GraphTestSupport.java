package com.bt.platform.services.persistence.graph;

import com.bt.platform.services.system.configurationloader.DomainXMLMappingLoaderTaskC;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Runs the GraphServerStartupTask once per test JVM, as the launcher does, on the test configuration
 * (config/persistence/graphdb/GraphConfigMBean.properties and graph/TestSchema1.xml, TestSchema2.xml): the schemas
 * TestSchema1 and TestSchema2, each in a data-grid database of its own under target/graphdb-test, emptied first, and
 * the OrientDB server of $ORIENTDB_HOME (set by the pom's surefire configuration), whose configuration is written here
 * with a free port on 127.0.0.1.
 */
public final class GraphTestSupport {
	public static final String ROOT_PASSWORD = "graph-test";
	private static Graph graph;
	private static int serverPort;

	public static synchronized Graph graph() throws Exception {
		if (graph == null) {
			File dir = new File("target/graphdb-test");
			if (dir.exists()) {
				try (Stream<Path> walk = Files.walk(dir.toPath())) {
					walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
			System.setProperty("graph.dir", dir.getAbsolutePath());
			try (ServerSocket socket = new ServerSocket(0)) {
				serverPort = socket.getLocalPort();
			}
			File serverConfig = new File(System.getenv("ORIENTDB_HOME"), "config/orientdb-server-config.xml");
			serverConfig.getParentFile().mkdirs();
			Files.writeString(serverConfig.toPath(), "<orient-server><network><protocols>"
					+ "<protocol name=\"binary\" implementation=\"com.orientechnologies.orient.server.network.protocol.binary.ONetworkProtocolBinary\"/>"
					+ "</protocols><listeners><listener protocol=\"binary\" ip-address=\"127.0.0.1\" port-range=\"" + serverPort + "\"/>"
					+ "</listeners></network><users><user name=\"root\" password=\"" + ROOT_PASSWORD + "\" resources=\"*\"/></users>"
					+ "<properties><entry name=\"server.database.path\" value=\"" + new File(dir, "server").getAbsolutePath() + "\"/></properties>"
					+ "</orient-server>");
			new DomainXMLMappingLoaderTaskC().execute(null);
			new GraphServerStartupTask().execute(null);
			graph = SchemaManager.getInstance().getGraph("TestSchema1");
		}
		return graph;
	}

	/** The port of the started server's binary protocol. */
	public static int serverPort() throws Exception {
		graph();
		return serverPort;
	}
}
