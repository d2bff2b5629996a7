/*
 * Stand-in for the maker's graph database library (not served by any registry): the storage of a data-grid
 * database (see DataGridStorageEngine), which takes the schema's classes: uploadSchema copies each entry of a class
 * path into the storage's directory, a directory's files under schema/classes, a jar under schema/lib.
 */
package com.bt.platform.orientdb.storage;

import com.bt.platform.orientdb.storage.client.DataGridStorageClient;
import com.orientechnologies.orient.core.storage.cache.OReadCache;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Storage extends DataGridStorageClient {

	public Storage(String name, String filePath, String mode, int id, OReadCache readCache) throws IOException {
		super(name, filePath, mode, id, readCache);
	}

	/** Copies the entries of the class path (separated by the platform's path separator). */
	public void uploadSchema(String path) throws IOException {
		Path schemaDir = new File(getStoragePath(), "schema").toPath();
		for (String entry : path.split(File.pathSeparator)) {
			Path from = new File(entry).toPath();
			if (Files.isDirectory(from)) {
				List<Path> files;
				try (Stream<Path> walk = Files.walk(from)) {
					files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
				}
				for (Path file : files) {
					Path to = schemaDir.resolve("classes").resolve(from.relativize(file).toString());
					Files.createDirectories(to.getParent());
					Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
				}
			} else if (Files.isRegularFile(from)) {
				Files.createDirectories(schemaDir.resolve("lib"));
				Files.copy(from, schemaDir.resolve("lib").resolve(from.getFileName().toString()),
						StandardCopyOption.REPLACE_EXISTING);
			} else {
				throw new IOException("No schema path entry " + entry);
			}
		}
	}
}
