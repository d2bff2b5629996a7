package com.bt.platform.services.system.configurationloader;

import com.bt.platform.domain.exceptions.ConfigurationException;
import com.bt.platform.services.exceptions.MarshalException;
import com.bt.platform.services.utils.xml.XMLServiceRegistry;
import com.bt.platform.services.utils.xml.XMLUnmarshaller;
import com.bt.platform.utils.utilities.FileUtils;

import java.io.FileNotFoundException;
import java.io.Reader;

/**
 * Base for loaders that read configuration objects from XML using a mapping chosen by the
 * subclass.
 */
public abstract class ConfigurationLoader
{
    /**
     * Loads any configuration object from an xml file.
     *
     * @param fileName the name of the file containing the object.
     * @return the configuration object from the xml based on the mapping specified.
     */
    protected Object loadConfigurationObject(String fileName)
    {
        Reader reader = null;
        Object configuration = null;
        try {
            // A missing file becomes a ConfigurationException naming the file, so callers see a
            // single exception type.
            reader = FileUtils.getReader(fileName);
        } catch (FileNotFoundException e) {
            throw new ConfigurationException("sys.io.filenotfound", new Object[]{fileName}, "The file:" + fileName + " could not be loaded.");
        }
        XMLUnmarshaller xmlUnmarshaller = XMLServiceRegistry.getInstance().getXMLUnmarshaller();
        try {
            // The reader is not closed here.
            configuration = xmlUnmarshaller.unmarshal(reader, getXMLMappingFilePath());
        } catch (MarshalException e) {
            // This message speaks of entity workflow for every subclass.
            throw new ConfigurationException(e, "Failed to unmarshal while loading entity workflow for " + fileName);
        }
        return configuration;
    }

    /**
     * Path of the XML mapping that tells the unmarshaller how to build the object.
     */
    protected abstract String getXMLMappingFilePath();
}
