package com.bt.platform.services.utils.xml;

/**
* Descriptor for the XML field 'name' to 'location' etc...
*/
public class XMLFieldDescriptor {

    /**
    * xmlFieldName is used to refer the xml field
    */
    String xmlFieldName;
    /**
    * nsAwareFieldName is used to refer the xml field with a namespace prefix, if the namespace option is enabled
    */
    String nsAwareFieldName;
    /**
    * nodeType is of the xml field, valid values are 'element', 'attribute'
    * and 'text'
    */
    String nodeType;
    /**
    * indicates whether the node is an attribute
    */
    boolean isAttribute;
    /**
    * indicates whether the node is a text node
    */
    boolean isText;
    /**
    * Location of the field relative to the parent, as a '/' separated path.
    */
    String location;

    /**
    * location tokens
    */
    String[] locations;
    /**
    * start tag of the xml field
    * e.g if xmlFieldName=email then <email>
    */
    String xmlStartTag;
    /**
    * end tag of xml field
    * e.g if xmlFieldName=email then </email>
    */
    String xmlEndTag;

    /**
    * Used for creating the field name for the objects contained
    * in ArrayDescriptor.
    */
    String autoNamingMode;

    /**
    * ClassDescriptor for the xml field
    */
    ClassDescriptor classDescriptor;

    /**
     * All fields start as null or false; each setter fills in its derived fields as it is called.
     */
    public XMLFieldDescriptor() {}

    /**
    * Gets the xml field name
    */
    public String getXmlFieldName() {
        return xmlFieldName;
    }

    /**
    * Sets the xml field name, also sets the fields
    * nsAwareFieldName (for prefixed names), xmlStartTag, xmlEndTag .
    */
    public void setXmlFieldName(String xmlFieldName) {
        this.xmlFieldName = xmlFieldName;
        if (xmlFieldName != null) {
            // Only the first colon counts, so "a:b:c" keeps "b:c" as the local name.
            int	indexOfColon = xmlFieldName.indexOf(":");
            if (indexOfColon != -1) {
                // This reassigns the parameter, not the field, so the field keeps the prefixed
                // name while the tags use the local part, e.g. "ns:email" gives "<email>".
                xmlFieldName	= xmlFieldName.substring(indexOfColon+1, xmlFieldName.length());
                // Once set from a prefixed name, setNsAwareXmlFieldName will no longer replace it,
                // because it only acts while this is null.
                nsAwareFieldName = xmlFieldName;
            }
        }
        if (xmlFieldName != null) {
            // A name set earlier through setNsAwareXmlFieldName takes priority over the new name
            // when the tags are built.
            String	xmlField = (nsAwareFieldName != null ? nsAwareFieldName : xmlFieldName);
            xmlStartTag = "<" + xmlField +">";
            xmlEndTag = "</" + xmlField + ">";
        }
    }

    /**
    * Set namespace aware xml element(field) name, unless one is already set
    */
    void setNsAwareXmlFieldName(String xmlFieldName) {


        // The first namespace-aware name wins; later calls with a non-null name are ignored
        // entirely, tags included.
        if (nsAwareFieldName == null) {
            nsAwareFieldName = xmlFieldName;
            // A null name is still recorded, which lets a later call set the name, but the tags
            // are left as they were.
            if (xmlFieldName != null) {
                xmlStartTag = "<" + xmlFieldName +">";
                xmlEndTag = "</" + xmlFieldName + ">";
            }
        }
    }

    /**
    * Gets the location
    */
    public String getLocation() {
        return location;
    }

    /**
    * Sets the location for the field
    */
    public void setLocation(String location) {
        this.location = location;
        if (location != null) {
            // Leading, doubled or trailing '/' give empty tokens or none, e.g. "/a/b" gives "",
            // "a", "b"; a null location leaves the previous tokens in place.
            locations = location.split("/");
        }

    }

    /**
    * Prefixes every location token with the given namespace prefix
    */
    void setNsAwareLocation(String prefix) {
        // Only the tokens are prefixed; location keeps its unprefixed text. Each call adds another
        // prefix, so calling twice gives "p:p:a".
        if (locations != null) {
            for (int i=0; i<locations.length; i++) {
                // Example: prefix "ns" turns tokens "a", "b" into "ns:a", "ns:b".
                locations[i] = new StringBuilder(prefix).append(":").append(locations[i]).toString();
            }
        }
    }
    /**
    * Gets the node type of the field
    */
    public String getNodeType() {
        return nodeType;
    }

    /**
    * Sets the node type of the field.
    * Related node booleans(isAttribute,isText) are also set
    */
    public void setNodeType(String nodeType) {

        this.nodeType = nodeType;
        this.nodeType = nodeType;
        // A null type is stored but leaves isAttribute and isText as they were.
        if (nodeType != null) {
            if (nodeType.equalsIgnoreCase("element")) {
                // Flags are never cleared across calls: setting "text" and then "element" leaves
                // isText true, and "attribute" leaves isText unchanged.
                isAttribute =false;
            } else if (nodeType.equalsIgnoreCase("attribute")) {
                    isAttribute = true;
                  }
            else if (nodeType.equalsIgnoreCase("text")) {
                isText = true;
            } else {
                // Any value other than element, attribute or text is rejected; comparison ignores
                // case, so "ELEMENT" is accepted.
                throw new IllegalArgumentException("Invalid Node type :" + nodeType);
            }
        }
    }

    /**
    * Gets the associated ClassDescriptor for the field
    */
    public ClassDescriptor getClassDescriptor() {
        return classDescriptor;
    }

    /**
    * Sets the ClassDescriptor associated with the field
    */
    public void setClassDescriptor(ClassDescriptor classDescriptor) {
        // The descriptor is stored before validation, so it stays set even when validate throws; a
        // null argument stored here then fails on the validate call.
        this.classDescriptor = classDescriptor;
        classDescriptor.validate();
    }

    /**
    * Gets the auto-naming mode
    */
    public String getAutoNamingMode() {
        return autoNamingMode;
    }

    /**
    * sets the autoNamingMode
    */
    public void setAutoNamingMode(String autoNamingMode) {
        this.autoNamingMode = autoNamingMode;
    }
}
