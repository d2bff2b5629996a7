package com.bt.platform.services.persistence.graph;

import com.bt.platform.services.system.configurationloader.DomainXMLMappingLoaderTaskC;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Runs the GraphServerStartupTask once per test JVM, as the launcher does, on the test configuration
 * (config/persistence/graphdb/GraphConfigMBean.properties and graph/TestSchema1.xml): the schema TestSchema1 in a
 * data-grid database under target/graphdb-test, emptied first.
 */
public final class GraphTestSupport {
	private static Graph graph;

	public static synchronized Graph graph() throws Exception {
		if (graph == null) {
			File dir = new File("target/graphdb-test");
			if (dir.exists()) {
				try (Stream<Path> walk = Files.walk(dir.toPath())) {
					walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
			System.setProperty("graph.dir", dir.getAbsolutePath());
			new DomainXMLMappingLoaderTaskC().execute(null);
			new GraphServerStartupTask().execute(null);
			graph = SchemaManager.getInstance().getGraph("TestSchema1");
		}
		return graph;
	}
}
