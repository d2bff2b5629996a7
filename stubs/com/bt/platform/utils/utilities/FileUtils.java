/*
 * Stand-in for the maker's utilities library (not served by any registry): file helpers; files are read and
 * written as UTF-8.
 */
package com.bt.platform.utils.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class FileUtils {
	private FileUtils() {
	}

	/** A reader on the file at that path, or else on the class path resource of that name. */
	public static Reader getReader(String fileName) throws FileNotFoundException {
		if (fileName == null) {
			throw new FileNotFoundException("No file name given");
		}
		InputStream in;
		File file = new File(fileName);
		if (file.isFile()) {
			in = new FileInputStream(file);
		} else {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null) {
				loader = FileUtils.class.getClassLoader();
			}
			in = loader.getResourceAsStream(fileName.startsWith("/") ? fileName.substring(1) : fileName);
			if (in == null) {
				throw new FileNotFoundException(fileName + " is neither a file nor on the class path");
			}
		}
		return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	/** Writes the text to the file at that path, replacing what it held. */
	public static void writeToFile(String content, String fileName) throws IOException {
		Files.write(Paths.get(fileName), content.getBytes(StandardCharsets.UTF_8));
	}
}
