package com.bt.platform.services.utils.xml.castor;

import com.bt.platform.services.exceptions.MappingException;
import com.bt.platform.services.utils.xml.JAXMapping;

import java.io.IOException;
import java.net.URL;

import org.castor.xml.InternalContext;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.UnmarshalHandler;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.XMLContext;

/**
 *  Castor implementation of <code>JAXMapping</code>
 * 
 */
public class CastorJAXMappingC implements JAXMapping {

    /**
     * mapping complied
     */
    protected Mapping mapping = null;

    private volatile XMLContext xmlContext;

    /**
     * One context with no mapping, shared by every instance and thread through the static default
     * marshaller and unmarshaller.
     */
    private static XMLContext defaultContext = new XMLContext();

    /**
     *  Constructor
     */
    public CastorJAXMappingC() {
        // Uses the caller thread's context loader at construction time; a later change of that
        // loader does not affect this instance.
        this(Thread.currentThread().getContextClassLoader());
    }

    /**
     *  Constructor
     */
    public CastorJAXMappingC(ClassLoader classLoader) {
        mapping = new Mapping(classLoader);
    }

    /**
     *  Constructor
     *  @param mappingFilePath
     */
    public CastorJAXMappingC(String mappingFilePath) {
        this(mappingFilePath, Thread.currentThread().getContextClassLoader());
    }

    /**
     *  Constructor
     *  @param mappingFilePath
     */
    public CastorJAXMappingC(String mappingFilePath, ClassLoader classLoader) {
        mapping = new Mapping(classLoader);
        // The mapping file is loaded at once, so a bad path fails the constructor with
        // MappingException instead of failing at first marshal.
        addMappingInternal(mappingFilePath);
    }

    /**
     * Set mapping
     */
    public void addMapping(String mappingFilePath) {
        // Loads into the same Mapping before the context is cleared; if the load throws, the old
        // context stays in use.
        addMappingInternal(mappingFilePath);
        //	reset the context so that it is
        //	rebuilt with the new mapping
        synchronized (this) {
            // Cleared under the same lock getXMLContext uses, so the next marshal or unmarshal
            // rebuilds the context with all loaded mappings.
            xmlContext = null;
        }
    }

    /**
     * Set mapping
     */
    public void addMappings(String[] mappingFilePaths) {
        // A null array throws NullPointerException; if one path fails, earlier paths stay loaded
        // and the context is not cleared.
        for (int i = 0; i < mappingFilePaths.length; i++) {
            addMappingInternal(mappingFilePaths[i]);
        }
        //	reset the context so that it is
        //	rebuilt with the new mappings
        synchronized (this) {
            xmlContext = null;
        }
    }

    /**
     * Add a mapping
     */
    private void addMappingInternal(String mappingFilePath) {

        try {
            // Resolved through the current thread's context loader, not the loader given to the
            // constructor, so a path visible only to that loader is not found here; a name with a
            // scheme that no resource has (file:, jar:) is opened as a URL.
            URL mappingFileUrl = Thread.currentThread().getContextClassLoader().getResource(mappingFilePath);
            if (mappingFileUrl == null && mappingFilePath.indexOf(':') > 0) {
                mappingFileUrl = new URL(mappingFilePath);
            }
            // A missing resource returns null and is reported as MappingException, the same type
            // as a parse failure.
            if (mappingFileUrl == null) {
                throw new MappingException("sys.service.xml.mapping", new Object[] { mapping }, "The mapping:"
                        + mappingFilePath + " could not be loaded.");
            }
            mapping.loadMapping(mappingFileUrl);

        } catch (IOException e) {
            throw new MappingException(e, "sys.service.xml.mapping", new Object[] { mapping }, "The mapping:"
                    + mapping + " could not be loaded.");
        } catch (org.exolab.castor.mapping.MappingException e) {
            throw new MappingException(e, "sys.service.xml.mapping", new Object[] { mapping }, "The mapping:"
                    + mapping + " could not be loaded.");
        }

    }

    /**
     * Return mapping
     */
    public Object getMapping() {
        // Returns the live Mapping; changes made to it are not seen by an existing context until
        // addMapping clears it.
        return mapping;
    }

    /**
     *  Return a marshaler created from the context of this mapping
     */
    public Marshaller getMarshaller() {
        return getXMLContext().createMarshaller();
    }

    public static Marshaller getDefaultMarshaller() {
        return defaultContext.createMarshaller();
    }

    /**
     *  Return an unmarshaler created from the context of this mapping
     */
    public Unmarshaller getUnmarshaller() {
        XMLContext xmlContext = getXMLContext();
        // A new unmarshaller per call, built on this mapping's internal context, so callers do not
        // share handler state.
        return new DefaultXMLUnmarshaller(xmlContext.getInternalContext());
    }

    public static Unmarshaller getDefaultUnmarshaller() {
        return new DefaultXMLUnmarshaller(defaultContext.getInternalContext());
    }

    /**
     * compile and validate mapping
     */
    private XMLContext getXMLContext() {
        //	create the context only if it hasn't
        //	been created before
        XMLContext ctx = xmlContext;
        if (ctx == null) {
            //  add synchronization for
            //  mapping scenario i.e.
            //  when addMapping...() is called
            //  from any of the threads
            synchronized (this) {
                // Second check under the lock so only one thread builds the context.
                ctx = xmlContext;
                if (ctx == null) {
                    //	create the xmlcontext in temp
                    //	and assign to xmlContext only
                    //	after successful mapping load
                    XMLContext temp = new XMLContext();
                    try {
                        temp.addMapping(mapping);
                        // Assigned only after addMapping succeeds; a failed load leaves the field
                        // null, and the next call tries again.
                        xmlContext = temp;
                        ctx = temp;
                    } catch (org.exolab.castor.mapping.MappingException e) {
                        //   recast it for exception handling through client code
                        throw new MappingException(e, "sys.service.xml.mapping", new Object[] { mapping },
                                "The mapping:" + mapping + " could not be loaded.");
                    }
                }
            }
        }
        // Returns the context read once into a local; a concurrent addMapping that clears the field
        // does not make this return null.
        return ctx;
    }

    /**
     * Keeps the handler from createHandler so a caller driving SAX events itself can fetch it
     * afterwards.
     */
    public static class DefaultXMLUnmarshaller extends Unmarshaller {

        private UnmarshalHandler handler;

        public DefaultXMLUnmarshaller(InternalContext ctx) {
            super(ctx);
        }

        public DefaultXMLUnmarshaller() {
            super();
        }

        /**
         * Null until createHandler has been called on this instance.
         */
        public UnmarshalHandler getUnmarshallHandler() {
            return this.handler;
        }

        public UnmarshalHandler createHandler() {
            this.handler = super.createHandler();
            return this.handler;
        }

    }

}
