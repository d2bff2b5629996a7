/*
 * Reads configuration definitions from classpath resources and writes them as files under the
 * directory named by the install.root system property. loadConfiguration resolves the parsed
 * location through getLocationUrl, which picks a class loader and keeps it in the loader field. It
 * then hands the URL to loadConfigurationDefinitions, which either builds the class named by the
 * MBean's className attribute and fills it with raw text from loadContent, or unmarshals the
 * stream with the unmarshaller chosen for the URL. storeConfiguration marshals with the marshaller
 * chosen for the unparsed location and writes the result to disk.
 */
package com.bt.platform.services.config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.List;

/**
 * Configuration store implementation for loading configuration from a file -
 * either local or on classpath
 * 
 */
public class FileConfigurationStore extends AbstractConfigurationStoreC {

	/**
	 * When true and no loader has been set, lookups start with the thread's context class loader
	 * and fall back to this class's own loader.
	 */
	private boolean useContextClassLoader = true;
	/**
	 * Null until set explicitly or until the first getLocationUrl call fills it; once it is
	 * non-null, every later lookup uses only this loader.
	 */
	private ClassLoader loader;

	private static final int BUF_SIZE = 4096;
	private static final String ROOT_LOCATION_PROPERTY = "install.root";

	public FileConfigurationStore(final FileConfigurationStoreMBean mBean) {
		super(mBean);
	}

	/**
	 * @see com.bt.platform.services.config.ConfigurationStore#loadConfiguration(java.lang.String)
	 */
	@Override
	public ConfigurationDefinition loadConfiguration(final String locationUrl)
			throws ConfigurationStoreException {

		// Get location URL
		final URL url = getLocationUrl(mBean.parseLocationUrl(locationUrl));
		// A location that no loader can resolve is reported as a store error instead of passing a
		// null URL to the load step.
		if (url == null) {
			throw new ConfigurationStoreException(null,
					"", null,
					"No file store configuration found :" + locationUrl);
		}

		// Get Configuration definition
		final ConfigurationDefinition configDef = loadConfigurationDefinitions(url);
		// Both the location and the name get the caller's unparsed string, not the parsed resource
		// path used for the lookup.
		configDef.setLocationUrl(locationUrl);
		configDef.setName(locationUrl);

		return configDef;
	}

	/**
	 * Will throw an exception of type UnsupportedOperationException
	 * 
	 * @see com.bt.platform.services.config.ConfigurationStore#loadConfigurations()
	 */
	@Override
	public List<ConfigurationDefinition> loadConfigurations()
			throws ConfigurationStoreException {
		throw new UnsupportedOperationException("root location not known");
	}

	@Override
	public void storeConfiguration(final String locationUrl,
			final ConfigurationDefinition definition)
			throws ConfigurationStoreException {
		Writer w = null;
		try {
			// locationUrl could be resource.xml etc...
			final String url = mBean.parseLocationUrl(locationUrl);
			// The file path is the parsed location under the install.root system property.
			final File f = new File(getRootConfigurationLocation(), url);
			final String configFileName = f.getPath();
			// Missing parent directories are created before writing; a failed mkdirs aborts with
			// an exception that the catch below wraps.
			if (!f.getParentFile().exists()) {
				if (!f.getParentFile().mkdirs()) {
					throw new IllegalArgumentException(
							"Unable to create directories: " + configFileName);
				}
			}
			// The definition is marshalled into memory first, so a failed marshal leaves any
			// existing file untouched.
			final StringWriter sw = new StringWriter();
			// using locationUrl and not url just to check the type of
			// configuration definition
			getConfigurationDefinitionMarshaller(locationUrl).marshal(
					definition, sw);
			// FileWriter truncates any existing file and encodes with the platform default
			// charset.
			w = new BufferedWriter(new FileWriter(f));
			w.write(sw.toString());
			w.flush();
		} catch (Exception e) {
			// Any failure, whether marshalling, directory creation or I/O, surfaces as one
			// ConfigurationStoreException carrying the cause.
			throw new ConfigurationStoreException(e, "",
					null, "Unable to save configuration from file store");
		} finally {
			// Close errors are swallowed so they cannot replace an exception already thrown from
			// the try block.
			try {
				if (w != null) {
					w.close();
				}
			} catch (Exception e) {
				// ignore
			}
		}

	}

	/**
	 * @param useContextClassLoader
	 *            the useContextClassLoader to set
	 */
	public void setUseContextClassLoader(final boolean useContextClassLoader) {
		this.useContextClassLoader = useContextClassLoader;
	}

	/**
	 * @return the loader
	 */
	public ClassLoader getClassLoader() {
		return loader;
	}

	/**
	 * @param loader
	 *            the loader to set
	 */
	public void setClassLoader(final ClassLoader loader) {
		this.loader = loader;
	}

	/**
	 * Helper method to load configuration definitions
	 * 
	 * @param locationUrl
	 * @throws ConfigurationStoreException
	 */
	protected ConfigurationDefinition loadConfigurationDefinitions(
			final URL locationUrl) throws ConfigurationStoreException {

		Reader reader = null;
		try {
			final String className = mBean.getAttributes().get(
					"className");
			ConfigurationDefinition definition = null;
			// With a className attribute, the definition is instantiated reflectively through the
			// thread's context class loader rather than the loader field, and its content is the
			// file's raw text. The class needs an accessible no-argument constructor and must be a
			// ConfigurationDefinitionC, or the cast fails.
			if (className != null) {
				definition = (ConfigurationDefinition) Class.forName(className,
						true, Thread.currentThread().getContextClassLoader())
						.newInstance();
				final String content = loadContent(locationUrl);
				((ConfigurationDefinitionC) definition).setContent(content);
			} else {
				// Otherwise the stream is decoded with the platform default charset and parsed by
				// the unmarshaller chosen from the URL's string form.
				reader = new BufferedReader(new InputStreamReader(
						locationUrl.openStream()));
				definition = getConfigurationDefinitionUnmarshaller(
						locationUrl.toString()).unmarshal(reader);
			}
			return definition;

		} catch (Exception e) {
			throw new ConfigurationStoreException(e, "",
					null, "Unable to load configuration from file store");
		} finally {
			// The reader stays null on the className path, because loadContent closes its own
			// stream.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}

	protected URL getLocationUrl(final String parsedLocationUrl) {
		URL url = null;
		// The first call decides the loader. If the context loader misses, the field is switched
		// to this class's loader, so later calls for other resources no longer consult the context
		// loader.
		if (loader == null) {
			if (useContextClassLoader) {
				loader = Thread.currentThread().getContextClassLoader();
			} else {
				loader = this.getClass().getClassLoader();
			}
			url = loader.getResource(parsedLocationUrl);
			if (url == null && useContextClassLoader) {
				loader = this.getClass().getClassLoader();
				url = loader.getResource(parsedLocationUrl);
			}

		} else {
			// An explicitly set or previously chosen loader gets no fallback, and a miss returns
			// null.
			url = loader.getResource(parsedLocationUrl);
		}
		return url;
	}

	/**
	 * Reads the whole resource into a string, at most 4096 characters per read; a 10000-character
	 * file takes at least three reads, for example 4096, 4096 and 1808.
	 */
	private String loadContent(final URL locationUrl) throws IOException {
		final InputStream is = locationUrl.openStream();
		final BufferedReader br = new BufferedReader(new InputStreamReader(is));
		try {
			final StringBuilder sb = new StringBuilder();

			final char[] buf = new char[BUF_SIZE];

			int len = -1;

			while ((len = br.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}

			return sb.toString();
		} finally {
			try {
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when install.root is unset; new File with a null parent then resolves the path
	 * against the working directory.
	 */
	private String getRootConfigurationLocation() {
		return System.getProperty(ROOT_LOCATION_PROPERTY);
	}
}
