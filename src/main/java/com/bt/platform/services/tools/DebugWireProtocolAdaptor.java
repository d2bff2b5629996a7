/*
 * Converts requests and responses to and from XML with Castor, using one mapping loaded through
 * the class loader. Each message is framed on the shared stream by writing an "</End>" marker
 * after it. Readers wrap the stream in EndMarkerReader, which gives the unmarshaller characters up
 * to the marker and then reports end of stream. This lets one open connection carry many messages.
 * The mapping, marshaller and unmarshaller are static and shared by every instance. Failures are
 * printed and rethrown as RuntimeException, without the cause attached.
 */
package com.bt.platform.services.tools;

import com.bt.platform.services.utils.xml.JAXMapping;
import com.bt.platform.services.utils.xml.castor.CastorJAXMappingC;
import com.bt.platform.services.utils.xml.castor.CastorXMLMarshallerC;
import com.bt.platform.services.utils.xml.castor.CastorXMLUnmarshallerC;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Takes DebugRequest and DebugResponse data and serializes it to XML and
 * writes the data to the OutputStream and Vice versa
 */
public class DebugWireProtocolAdaptor {

    private static final String MAPPING_FILE_PATH = "com/bt/platform/services/tools/DebugWireProtocolMapping.xml";

    /**
     * Built once when the class initialises, from the resource path above.
     */
    private static JAXMapping mapping =
            new CastorJAXMappingC(
                    MAPPING_FILE_PATH,
                    DebugWireProtocolAdaptor.class.getClassLoader());

    private static CastorXMLMarshallerC marshaler = new CastorXMLMarshallerC();

    private static CastorXMLUnmarshallerC unmarshaler = new CastorXMLUnmarshallerC();


    /**
     * Serializes the DebugRequest to XML and sends it in the supplied OutputStream
     */
    public void serializeDebugRequest(DebugRequest request, OutputStream os) {
        OutputStreamWriter osw = null;
        try {
            osw = new OutputStreamWriter(os);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            osw = new OutputStreamWriter(bos);
            marshaler.marshal(request, osw, mapping);
            bos.write("</End>".getBytes());
            // Flushing the writer pushes its encoder output and the buffered stream through to os,
            // which stays open so the socket can carry later messages.
            osw.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to serialize DebugRequest");
        }
    }

    /**
     * Serializes the DebugResponse to XML and sends it in the supplied OutputStream
     */
    public void serializeDebugResponse(DebugResponse response, OutputStream os) {
        OutputStreamWriter osw = null;
        try {
            osw = new OutputStreamWriter(os);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            osw = new OutputStreamWriter(bos);
            marshaler.marshal(response, osw, mapping);
            bos.write("</End>".getBytes());
            osw.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to serialize DebugResponse");
        }
    }

    /**
     * Retrieves the XML Data from the InputStream and returns the DebugRequest.
     */
    public DebugRequest deserializeDebugRequest(InputStream is) {
        try {
            // The marker reader lets unmarshalling finish without waiting for the socket to close,
            // and its close() leaves the stream open for the next message.
            return (DebugRequest) unmarshaler.unmarshal(
                    new EndMarkerReader(is, "</End>"),
                    mapping);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to deserialize DebugRequest");
        }
    }

    /**
     * Retrieves the XML Data from the InputStream and returns the DebugResponse
     */
    public DebugResponse deserializeDebugResponse(InputStream is) {
        try {
            return (DebugResponse) unmarshaler.unmarshal(
                    new EndMarkerReader(is, "</End>"),
                    mapping);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to deserialize DebugResponse");
        }
    }

    /**
     * Reader that reports end of stream once the end marker token is read.
     */
    static class EndMarkerReader extends InputStreamReader {
        /**
         * The text that ends one message on the stream.
         */
        private String endMarkerToken;

        /**
         * Used only by the single-char read(), together with currentCount.
         */
        private char[] tokens;

        private int currentCount = 0;

        /**
         * Characters already read from the stream but not yet handed to the caller.
         */
        private StringBuilder pending = new StringBuilder();

        /**
         * Set once the marker is found or the stream ends; after that, only pending is drained.
         */
        private boolean isReadDone;

        EndMarkerReader(InputStream is, String endMarkerToken) {
            super(is);
            this.endMarkerToken = endMarkerToken;
            tokens = new char[endMarkerToken.length()];
        }

        @Override
        public int read(char[] buf, int pos, int len) throws IOException {
            if (isReadDone && pending.length() == 0) return -1;
            if (len == 0) return 0;
            // chars that may begin the marker are held back until the next read
            int safe = isReadDone ? pending.length() : safeLength();
            while (safe == 0) {
                // The caller's buffer is used as scratch space; it is copied into pending and
                // overwritten from pos before returning.
                int l = super.read(buf, pos, len);
                if (l < 0) {
                    isReadDone = true;
                    safe = pending.length();
                    break;
                }
                pending.append(buf, pos, l);
                // The search covers all of pending, so a split marker is still found. E.g. one
                // read ends "...</E", which safeLength holds back; the next read appends "nd>",
                // and indexOf finds the full marker.
                int idx = pending.indexOf(endMarkerToken);
                if (idx >= 0) {
                    isReadDone = true;
                    // Truncating at the marker discards the marker and any characters after it in
                    // pending.
                    pending.setLength(idx);
                    safe = idx;
                    break;
                }
                safe = safeLength();
            }
            // Reached with zero only when the stream ended with nothing pending, or when the
            // marker sat at the very start of pending.
            if (safe == 0) return -1;
            // At most len characters are returned; the rest stays pending for the next call.
            int n = Math.min(safe, len);
            pending.getChars(0, n, buf, pos);
            pending.delete(0, n);
            return n;
        }

        /**
         * Returns the length of pending minus its longest suffix that is a proper prefix of the
         * marker. E.g. for "abc</En", k=5 tests "c</En" (no), then k=4 tests "</En" (yes), so it
         * returns 3.
         */
        private int safeLength() {
            int size = pending.length();
            for (int k = Math.min(size, endMarkerToken.length() - 1); k > 0; k--) {
                if (endMarkerToken.startsWith(pending.substring(size - k))) return size - k;
            }
            return size;
        }

        @Override
        public int read() throws IOException {
            // Collects characters in blocks of the marker's length and returns -1 when a completed
            // block equals the marker; it does not use pending or isReadDone.
            int ch = super.read();

            tokens[currentCount++] = (char) ch;
            if (currentCount == tokens.length) {
                currentCount = 0;
                if (endMarkerToken.equals(new String(tokens))) {
                    return -1;
                }
            }

            return ch;
        }

        @Override
        public void close() throws IOException {
            // leaves the underlying stream open
        }
    }

}
