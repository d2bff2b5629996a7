/*
 * Turns XML text, a Reader or a DOM Node into objects with Castor, using a mapping file given by
 * path or URL, a JAXMapping, or a target class. Path and URL overloads resolve to a cached
 * JAXMapping, and String input is wrapped in a StringReader. Every route ends in one of four
 * methods that fetch an unmarshaller, run Castor and translate its exceptions; the two
 * mapping-based ones also apply this instance's settings first. getUnmarshaller records the chosen
 * unmarshaller in a field and registers this instance in ctx, and each of those four methods
 * clears ctx in its finally block.
 */
package com.bt.platform.services.utils.xml.castor;

import com.bt.platform.services.exceptions.MappingException;
import com.bt.platform.services.exceptions.MarshalException;
import com.bt.platform.services.utils.xml.JAXMapping;
import com.bt.platform.services.utils.xml.JAXMappingCache;
import com.bt.platform.services.utils.xml.XMLUnmarshaller;

import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.Locator;
import org.xml.sax.helpers.LocatorImpl;

public class CastorXMLUnmarshallerC implements XMLUnmarshaller {

    /**
     * Defaults to the context class loader of the thread that constructs the instance; it is
     * passed to new mappings and set on every unmarshaller this class hands out.
     */
    protected ClassLoader classLoader = null;
    protected EntityResolver entityResolver = null;
    /**
     * By default unknown attributes and elements are skipped rather than failing, and whitespace
     * is not preserved; these values are copied onto the unmarshaller on each mapping-based call.
     */
    protected boolean ignoreExtraAttributes = true;
    protected boolean ignoreExtraElements = true;
    protected boolean whitespacePreserve = false;
    /**
     * Last unmarshaller chosen by getUnmarshaller; getContentHandler and getCurrentDocumentLocator
     * read it, so they throw NullPointerException until an unmarshal call has set it.
     */
    private CastorJAXMappingC.DefaultXMLUnmarshaller unmarshaller = null;

    public CastorXMLUnmarshallerC() {
        classLoader = Thread.currentThread().getContextClassLoader();
    }

    public Object unmarshal(String xmlText, URL mappingFileURL)
            throws MarshalException {
        // The URL's external form is used as the mapping key, so a null URL throws
        // NullPointerException.
        return unmarshal(xmlText, mappingFileURL.toExternalForm());
    }

    /**
     * The path is also the cache key, so the mapping file is loaded on first use and reused
     * afterwards.
     */
    public Object unmarshal(String xmlText, String mappingFilePath)
            throws MarshalException {
        return unmarshal(xmlText, getMapping(mappingFilePath));
    }

    public Object unmarshal(String xmlText, JAXMapping mapping)
            throws MarshalException {
        return unmarshal(new StringReader(xmlText), mapping);
    }

    public Object unmarshal(Reader xmlReader, URL mappingFileURL)
            throws MarshalException {
        return unmarshal(xmlReader, mappingFileURL.toExternalForm());
    }

    public Object unmarshal(Reader xmlReader, String mappingFilePath)
            throws MarshalException {
        return unmarshal(xmlReader, getMapping(mappingFilePath));
    }

    /**
     * The flags and resolver are reapplied on every call so the unmarshaller reflects this
     * instance's current settings; a null entityResolver leaves whatever resolver the unmarshaller
     * already has.
     */
    public Object unmarshal(Reader xmlReader, JAXMapping mapping)
            throws MarshalException {
        try {
            if (mapping == null) {
                throw new IllegalArgumentException("castor mapping is null");
            }
            Unmarshaller unmarshaller = getUnmarshaller(mapping);
            unmarshaller.setIgnoreExtraAttributes(ignoreExtraAttributes);
            unmarshaller.setIgnoreExtraElements(ignoreExtraElements);
            unmarshaller.setWhitespacePreserve(whitespacePreserve);
            if (entityResolver != null) {
                unmarshaller.setEntityResolver(entityResolver);
            }
            return unmarshaller.unmarshal(xmlReader);
        } catch (org.exolab.castor.xml.MarshalException mex) {
            throw new MarshalException(mex,
                    "sys.service.xml.unmarshal",
                    new Object[]{},
                    "Failed to unmarshal xml");
        } catch (ValidationException vex) {
            throw new MappingException(vex,
                    "sys.service.xml.unmarshal.validation",
                    new Object[]{},
                    "Failed to unmarshal xml, the xml is not valid as per the mapping file.");
        } finally {
            // Runs on success and failure alike, undoing the ctx.set made in getUnmarshaller.
            ctx.remove();
        }
    }

    public Object unmarshal(Node node, URL mappingFileURL)
            throws MarshalException {
        return unmarshal(node, mappingFileURL.toExternalForm());
    }

    public Object unmarshal(Node node, String mappingFilePath)
            throws MarshalException {
        return unmarshal(node, getMapping(mappingFilePath));
    }

    /**
     * Same steps as the Reader overload, but Castor reads an already built DOM node.
     */
    public Object unmarshal(Node node, JAXMapping mapping)
            throws MarshalException {
        try {
            Unmarshaller unmarshaller = getUnmarshaller(mapping);
            if (mapping == null) {
                throw new IllegalArgumentException("castor mapping is null");
            }
            unmarshaller.setIgnoreExtraAttributes(ignoreExtraAttributes);
            unmarshaller.setIgnoreExtraElements(ignoreExtraElements);
            unmarshaller.setWhitespacePreserve(whitespacePreserve);
            if (entityResolver != null) {
                unmarshaller.setEntityResolver(entityResolver);
            }
            return unmarshaller.unmarshal(node);
        } catch (org.exolab.castor.xml.MarshalException mex) {
            throw new MarshalException(mex,
                    "sys.service.xml.unmarshal",
                    new Object[]{},
                    "Failed to unmarshal xml");
        } catch (ValidationException vex) {
            throw new MappingException(vex,
                    "sys.service.xml.unmarshal.validation",
                    new Object[]{},
                    "Failed to unmarshal xml, the xml is not valid as per the mapping file.");
        } finally {
            ctx.remove();
        }
    }

    public Object unmarshal(String xmlText, Class cl)
            throws MarshalException {
        return unmarshal(new StringReader(xmlText), cl);
    }

    /**
     * getUnmarshaller(null) is called only for its side effects, setting the class loader on the
     * default unmarshaller and registering this instance in ctx; the static Castor call does not
     * receive the ignore, whitespace or resolver settings of this instance.
     */
    public Object unmarshal(Reader xmlReader, Class cl)
            throws MarshalException {
        try {
            getUnmarshaller(null);
            return Unmarshaller.unmarshal(cl, xmlReader);
        } catch (org.exolab.castor.xml.MarshalException mex) {
            throw new MarshalException(mex,
                    "sys.service.xml.unmarshal",
                    new Object[]{},
                    "Failed to unmarshal xml");
        } catch (ValidationException vex) {
            throw new MappingException(vex,
                    "sys.service.xml.unmarshal.validation",
                    new Object[]{},
                    "Failed to unmarshal xml, the xml is not valid as per the mapping file.");
        } finally {
            ctx.remove();
        }
    }

    /**
     * Same sequence as the Reader and Class overload, reading from a DOM node.
     */
    public Object unmarshal(Node node, Class cl)
            throws MarshalException {
        try {
            getUnmarshaller(null);
            return Unmarshaller.unmarshal(cl, node);
        } catch (org.exolab.castor.xml.MarshalException mex) {
            throw new MarshalException(mex,
                    "sys.service.xml.unmarshal",
                    new Object[]{},
                    "Failed to unmarshal xml");
        } catch (ValidationException vex) {
            throw new MappingException(vex,
                    "sys.service.xml.unmarshal.validation",
                    new Object[]{},
                    "Failed to unmarshal xml, the xml is not valid as per the mapping file.");
        } finally {
            ctx.remove();
        }
    }

    /**
     * Double-checked lookup: the unlocked read serves the common case, and the second read under
     * the cache lock stops two threads that both missed from each building a CastorJAXMappingC;
     * the first to lock stores it and the other returns that one.
     */
    protected JAXMapping getMapping(String mappingFilePath) {
        JAXMappingCache cache = JAXMappingCache.getInstance();
        JAXMapping mapping = cache.getMapping(mappingFilePath);

        if (mapping == null) {
            synchronized (cache) {
                mapping = cache.getMapping(mappingFilePath);
                if (mapping != null) {
                    return mapping;
                }

                mapping = new CastorJAXMappingC(mappingFilePath, classLoader);
                cache.setMapping(mappingFilePath, mapping);
            }
        }
        return mapping;
    }

    /**
     * A non-null mapping must be a CastorJAXMappingC or the cast throws ClassCastException; null
     * selects the default unmarshaller. Because this stores the instance in ctx, callers need a
     * finally that calls ctx.remove().
     */
    protected Unmarshaller getUnmarshaller(JAXMapping mapping) {
        if (mapping != null) {
            unmarshaller = (CastorJAXMappingC.DefaultXMLUnmarshaller) ((CastorJAXMappingC) mapping).getUnmarshaller();
        } else {
            unmarshaller = (CastorJAXMappingC.DefaultXMLUnmarshaller) CastorJAXMappingC.getDefaultUnmarshaller();
        }
        unmarshaller.setClassLoader(classLoader);
        ctx.set(this);
        return unmarshaller;
    }

    public ContentHandler getContentHandler() {
        return unmarshaller.getUnmarshallHandler();
    }

    /**
     * The SAX LocatorImpl copy constructor snapshots the current line and column, so the returned
     * position does not move as parsing continues.
     */
    public Locator getCurrentDocumentLocator() {
        return new LocatorImpl(unmarshaller.getUnmarshallHandler().getDocumentLocator());
    }

    /**
     * Setters take effect on the next unmarshal call only.
     */
    public void setEntityResolver(EntityResolver entityResolver) {
        this.entityResolver = entityResolver;
    }

    public void setIgnoreExtraAttributes(boolean ignoreExtraAttributes) {
        this.ignoreExtraAttributes = ignoreExtraAttributes;
    }

    public void setIgnoreExtraElements(boolean ignoreExtraElements) {
        this.ignoreExtraElements = ignoreExtraElements;
    }

    public void setWhitespacePreserve(boolean whitespacePreserve) {
        this.whitespacePreserve = whitespacePreserve;
    }

    /**
     * Mappings already in the cache keep the loader they were built with; only mappings created
     * later and unmarshallers fetched afterwards use the new one.
     */
    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }
}
