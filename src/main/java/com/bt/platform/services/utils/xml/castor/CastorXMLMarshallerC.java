package com.bt.platform.services.utils.xml.castor;

import com.bt.platform.services.exceptions.MappingException;
import com.bt.platform.services.exceptions.MarshalException;
import com.bt.platform.services.utils.xml.JAXMapping;
import com.bt.platform.services.utils.xml.JAXMappingCache;
import com.bt.platform.services.utils.xml.XMLMarshaller;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;

/**
 *  Castor implementation of XMLMarshaller interface
 * 
 */
public class CastorXMLMarshallerC implements XMLMarshaller {

    /**
     *  class loader to use while marshalling
     */
    protected ClassLoader classLoader = null;

    /**
     * Instance-wide flags; setters change them for every later call on this marshaller, so a
     * shared instance carries the last caller's values.
     */
    private boolean marshalAsDocument = true;
    private boolean suppressNameSpace = false;
    /**
     *  Constructor
     */
    public CastorXMLMarshallerC() {
        super();
        // Captured once at construction; later mappings built by getMapping use this loader unless
        // setClassLoader changes it.
        classLoader = Thread.currentThread().getContextClassLoader();
    }

    /**
     *  Marshalers object to the specified URL
     * 
     *  @param object the object that is serialized
     *  @param mappingFileURL the URL to the mapping file
     *  @return the string object that should be created
     */
    public String marshal(Object object, URL mappingFileURL) throws MarshalException {
        //  marshal using the external form of the URL
        return marshal(object, mappingFileURL.toExternalForm());
    }

    /**
     *  Marshalers object using the specified mapping file.
     *  The mapping file can either be on the file system or as a on class
     *  path resource.
     * 
     *  @param object the object that is serialized
     *  @param mappingFilePath the path for the mapping file
     *  @return the string object that should be created
     */

    public String marshal(Object object, String mappingFilePath) throws MarshalException {
        //  create JAXMapping
        JAXMapping mapping = this.getMapping(mappingFilePath);
        //  Marshall using the mapping
        return marshal(object, mapping);
    }

    /**
     *  Marshalers object using the specified mapping.
     * 
     *  @param object the object that is serialized
     *  @param mapping Mapping object
     *  @return the string object that should be created
     */
    public String marshal(Object object, JAXMapping mapping) throws MarshalException {
        //  create a new string writer
        Writer writer = new StringWriter();
        // Various outputformat can be supplied to the marshal
        marshal(object, writer, mapping);
        //  return the content of the writer as string
        return writer.toString();
    }

    /**
     *  Marshalers object to the specified Writer
     *  based upon the mapping file in the URL.
     
     *  @param object the object that is serialized
     *  @param out Writer where output data is piped
     *  @param mappingFileURL the URL to the mapping file
     */
    public void marshal(Object object, Writer out, URL mappingFileURL) throws MarshalException {
        //  marshal using the external form of the URL
        marshal(object, out, mappingFileURL.toExternalForm());
    }

    /**
     *  Marshalers object to the specified Writer
     *  based upon the mapping file path.
     
     *  @param object the object that is serialized
     *  @param out Writer where output data is piped
     *  @param mappingFilePath the path for the mapping file
     */
    public void marshal(Object object, Writer out, String mappingFilePath) throws MarshalException {
        //  create JAXMapping
        JAXMapping mapping = getMapping(mappingFilePath);
        //  Marshall using the mapping
        marshal(object, out, mapping);
    }

    /**
     *  Marshals an object based upon the mapping file path provided.
     *  @param object the object that is serialized
     *  @param handler ContentHandler where output data is piped
     *  @param mappingFilePath the path for the mapping file
     *  @throws MarshalException  when the object to be marshal is not valid or if any IOException
     * occurs in marshling
     *  @throws MappingException when an error in the mapping file is detected
     */
    public void marshal(Object object, ContentHandler handler, String mappingFilePath) throws MarshalException {
        //  create JAXMapping
        JAXMapping jaxMapping = getMapping(mappingFilePath);
        //  Marshall using the mapping
        marshal(object, handler, jaxMapping);
    }

    /**
     *  Marshals an object based upon the mapping provided.
     *  @param object the object that is serialized
     *  @param handler ContentHandler where output data is piped
     *  @param mapping Mapping object
     *  @throws MarshalException when an error occurs in marshalling
     *  @throws MappingException when an error in the mapping file is detected
     */
    protected void marshal(Object object, ContentHandler handler, JAXMapping mapping) throws MarshalException {
        // ValidationException is mapped to MappingException and Castor's MarshalException or
        // IOException to this package's MarshalException, so callers can tell an invalid object
        // from a write failure.
        try {
            //  check for valid mapping
            if(mapping==null) throw new IllegalArgumentException("castor mapping is null");
            //  create marshaller
            Marshaller marshaller = getMarshaller(handler, mapping);
            //  set marshaller properties
            marshaller.setValidation(true);
            // The flags are read from fields at call time, so concurrent setter calls on the same
            // instance can change a marshal in progress.
            marshaller.setMarshalAsDocument(marshalAsDocument);
            // Only the ContentHandler path applies the namespace flag; the Writer path ignores it.
            marshaller.setSuppressNamespaces(this.isSuppressNameSpace());
            //  marshall the object
            marshaller.marshal(object);
        } catch (ValidationException e) {
            // If object is null the getClass call here throws NullPointerException, replacing the
            // original failure.
            throw new MappingException(e, "sys.service.xml.marshal.validation", new Object[] {
                    object.getClass(), object.getClass() }, "Failed to marshal object of class "
                    + object.getClass() + ". The object is not valid as per the mapping file.");
        } catch (org.exolab.castor.xml.MarshalException e) {
            throw new MarshalException(e, "sys.service.xml.marshal", new Object[] {
                    object.getClass(), object.getClass() }, "Failed to marshal object of class "
                    + object.getClass());
        } catch (IOException e) {
            throw new MarshalException(e, "sys.service.xml.marshal", new Object[] { object.getClass() },
                    "Failed to marshal object of class " + object.getClass());
        } finally {
            //  clean up
            ctx.remove();
        }
    }

    /**
     *  Marshals an object based upon the mapping provided.
     *  @param object the object that is serialized
     *  @param out Writer where output data is piped
     *  @param mapping Mapping object
     *  @throws MarshalException when an error occurs in writing to outputWriter or
     *          the Object structure doesn't agree with the mapping
     *  @throws MappingException when an error in the mapping file is detected
     */
    public void marshal(Object object, Writer out, JAXMapping mapping) throws MarshalException {
        // A null mapping is rejected here, whereas marshal(Object, Writer) passes null on purpose
        // to use the default context.
        try {
            //  check for valid mapping
            if (mapping == null) {
                // The IllegalArgumentException is not caught below, so it reaches the caller
                // unwrapped.
                throw new IllegalArgumentException("castor mapping is null");
            }
            //  create marshaller
            Marshaller marshaller = getMarshaller(out, mapping);
            //  set marshaller properties
            marshaller.setValidation(true);
            // Validation is forced on here; the default-context overloads leave Castor's own
            // default.
            marshaller.setMarshalAsDocument(marshalAsDocument);
            //  marshall the object
            marshaller.marshal(object);

        } catch (ValidationException e) {
            throw new MappingException(e, "sys.service.xml.marshal.validation", new Object[] {
                    object.getClass(), object.getClass() }, "Failed to marshal object of class "
                    + object.getClass() + ". The object is not valid as per the mapping file.");
        } catch (org.exolab.castor.xml.MarshalException e) {
            throw new MarshalException(e, "sys.service.xml.marshal", new Object[] {
                    object.getClass(), object.getClass() }, "Failed to marshal object of class "
                    + object.getClass());
        } catch (IOException e) {
            throw new MarshalException(e, "sys.service.xml.marshal", new Object[] { object.getClass() },
                    "Failed to marshal object of class " + object.getClass());
        } finally {
            //  clean up
            ctx.remove();
        }
    }

    /**
     *  Marshalers object without a mapping file, using the default context.<br>
     *  Note: This method expects that a lookup of castor mapping file
     *  is done prior to this call
     * 
     *  This will throw a MarshalException in case of any marshalling error.
     * 
     */
    public String marshal(Object object) throws MarshalException {
        //  create a new string writer
        Writer writer = new StringWriter();
        // Various outputformat can be supplied to the marshal
        marshal(object, writer);
        //  return the string
        return writer.toString();
    }

    /**
     *  marshal object without a mapping file, using the default context.<br>
     *  Note: This method expects that a lookup of castor mapping file
     *  is done prior to this call
     * 
     *  This will throw a MarshalException in case of any marshalling error.
     * 
     */
    public void marshal(Object object, Writer out) throws MarshalException {
        // Passes a null mapping so createMarshaller falls back to the shared default context; the
        // class must be resolvable without a mapping file.
        try {
            //  create an instance of marshaller
            Marshaller marshaller = getMarshaller(out, null);
            //  marshal the object
            marshaller.marshal(object);

        } catch (org.exolab.castor.xml.MarshalException e) {
            // The exception handling matches the mapped overloads, except that ValidationException
            // is caught after MarshalException here; the order has no effect because the types are
            // separate.
            throw new MarshalException(e, "sys.service.xml.marshal", new Object[] { object.getClass() },
                    "Failed to marshal object of class " + object.getClass());
        } catch (ValidationException e) {
            throw new MappingException(e, "sys.service.xml.marshal.validation", new Object[] {
                    object.getClass(), object.getClass() }, "Failed to marshal object of class "
                    + object.getClass() + ". The object is not valid as per the mapping file.");
        } catch (IOException e) {
            throw new MarshalException(e, "sys.service.xml.marshal", new Object[] { object.getClass() },
                    "Failed to marshal object of class " + object.getClass());
        } finally {
            //  clean up
            ctx.remove();
        }

    }

    /**
     *  marshal object to a DOM node using the default context. The mapping must be known to castors 
     *  XMLClassDescriptorResolver
     * 
     *  This will throw a MarshalException in case of any marshalling error.
     * 
     */
    public void marshal(Object object, Node node) throws MarshalException {
        // Only DOM output; getMarshaller(Node) declares no IOException, so none is caught.
        try {
            //  create an instance of marshaller
            Marshaller marshaller = getMarshaller(node, null);
            //  marshal the object
            marshaller.marshal(object);
        } catch (org.exolab.castor.xml.MarshalException e) {
            throw new MarshalException(e, "sys.service.xml.marshal", new Object[] { object.getClass() },
                    "Failed to marshal object of class " + object.getClass());
        } catch (ValidationException e) {
            throw new MappingException(e, "sys.service.xml.marshal.validation", new Object[] {
                    object.getClass(), object.getClass() }, "Failed to marshal object of class "
                    + object.getClass() + ". The object is not valid as per the mapping file.");
        } finally {
            //  clean up
            ctx.remove();
        }
    }

    /**
     * getMapping
     * @param mappingFilePath
     * @return the cached or newly created mapping
     */
    protected JAXMapping getMapping(String mappingFilePath) {
        //  check cache if the mapping has been created
        JAXMappingCache cache = JAXMappingCache.getInstance();
        //  check cache
        JAXMapping mapping = cache.getMapping(mappingFilePath);
        // Unsynchronized first look keeps cache hits lock free; only a miss takes the cache lock.
        if (mapping == null) {
            //  add synchronization to cache
            synchronized (cache) {
                //  check cache again
                mapping = cache.getMapping(mappingFilePath);
                // Checked again under the lock so two threads do not both build and cache a
                // mapping for the same path.
                if (mapping == null) {
                    //  create new mapping and cache it
                	JAXMapping created = new CastorJAXMappingC(mappingFilePath, classLoader);
                    // Cached by path string, so the same file reached through two different paths
                    // is loaded twice.
                    cache.setMapping(mappingFilePath, created);
                    //  return the new mapping
                    return created;
                } else {
                    //  return the mapping from cache
                    return mapping;
                }
            }
        } else {
            //  return the mapping from cache
            return mapping;
        }
    }

    /**
     * getMarshaler for specified writer
     * @param out writer to which output is piped
     * @param mapping mapping file to be used
     * @return  Marshaller based on mapping
     * @throws IOException
     */
    protected Marshaller getMarshaller(Writer out, JAXMapping mapping) throws IOException {
        // Created before the writer is set; a null writer is passed through unchanged to Castor.
        Marshaller marshaller = createMarshaller(mapping);
        //  set the writter where the output will go
        marshaller.setWriter(out);
        //  set context
        ctx.set(this);
        return marshaller;
    }

    /**
     * Creates a relevant marshaler
     * @param mapping mapping file to be used
     * @return marshaller created
     */
    private Marshaller createMarshaller(JAXMapping mapping) {
        if (mapping != null) {
            // The cast requires every JAXMapping given here to be a CastorJAXMappingC; any other
            // implementation throws ClassCastException.
            return ((CastorJAXMappingC) mapping).getMarshaller();
        } else {
            // Null mapping selects the shared static default context.
            return CastorJAXMappingC.getDefaultMarshaller();
        }
    }
    /**
     * Returns a marshaler, after setting the contenthandler
     * @param handler the target to marshal to.
     * @param mapping the mapping to use
     * @return The configured Marshaller
     */
    protected Marshaller getMarshaller(ContentHandler handler, JAXMapping mapping) throws IOException {
        Marshaller marshaller = createMarshaller(mapping);
        //  set the handler where the output will go
        marshaller.setContentHandler(handler);
        //  set context
        ctx.set(this);
        return marshaller;
    }

    /**
    * Returns a marshaller, after setting the target node.
    * @param node the target DOM node to marshal to.
    * @param mapping the mapping to use
    * @return The configured Marshaller
    */
    protected Marshaller getMarshaller(Node node, JAXMapping mapping) {
        Marshaller marshaller = createMarshaller(mapping);
        //  set the node where the output will go
        marshaller.setNode(node);
        //  set context
        ctx.set(this);
        return marshaller;
    }
    /* (non-Javadoc)
     * @see com.bt.platform.services.utils.xml.XMLMarshaller#setClassLoader(java.lang.ClassLoader)
     */
    public void setClassLoader(ClassLoader classLoader) {
        // Affects only mappings created after this call; mappings already cached keep the loader
        // they were built with.
        this.classLoader = classLoader;
    }

    public void setMarshalAsDocument(boolean marshalAsDocument) {
        this.marshalAsDocument = marshalAsDocument;
    }

    public boolean isSuppressNameSpace() {
        return suppressNameSpace;
    }

    public void setSuppressNameSpace(boolean suppressNameSpace) {
        this.suppressNameSpace = suppressNameSpace;
    }

}
