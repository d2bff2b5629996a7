package com.bt.platform.services.rules.utils;

import com.bt.platform.utils.logger.Logger;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.beanutils.expression.DefaultResolver;
import org.apache.commons.beanutils.expression.Resolver;

/**
 * Reads and writes property paths of beans, maps and dyna beans, e.g. "order.items[0].price" or
 * "prices(EUR)": "." nests, "[i]" indexes a list, array or indexed property, "(key)" keys a map or
 * mapped property. Dyna beans are accessed through their own get and set, so a lazy one creates
 * missing values on the way.
 */
public final class PropertyBeanUtils {

    private static Logger logger = Logger.getLogger(PropertyBeanUtils.class);

    /**
     * Shared by all calls; it is used only to split and parse path segments.
     */
    private static final Resolver resolver = new DefaultResolver();

    private PropertyBeanUtils() {
        // Utility class
    }

    /**
     * Returns the value at the property path, or null when the bean or any value on the path is
     * null.
     *
     * @param bean     bean, map or dyna bean
     * @param property property path
     * @return value at the path
     */
    public static Object getValue(Object bean, String property) {
        // A null path is an error, but a null bean just yields null because the loop below never
        // runs.
        if (property == null) {
            throw new IllegalArgumentException("No property specified for bean: " + bean);
        }
        Object current = bean;
        String name = property;
        // Each pass reads the first segment and then drops it: "a.b[0]" reads "a" from the bean,
        // then "b[0]" from that value. A null on the way ends the walk with null.
        while (current != null) {
            String next = resolver.next(name);
            current = getSegment(current, next, property);
            // Checked before the segment is removed, so the last segment is still read before the
            // loop stops.
            if (!resolver.hasNested(name)) {
                break;
            }
            name = resolver.remove(name);
        }
        return current;
    }

    /**
     * Sets the value at the property path. Every value on the way must exist or be created by a
     * lazy dyna bean; a list set at its size grows by the value.
     *
     * @param bean     bean, map or dyna bean
     * @param property property path
     * @param value    value to set
     */
    public static void setValue(Object bean, String property, Object value) {
        if (bean == null) {
            throw new IllegalArgumentException("No bean specified to set property: " + property);
        }
        if (property == null) {
            throw new IllegalArgumentException("No property specified for bean: " + bean);
        }
        Object parent = bean;
        String name = property;
        // Walks every segment but the last, which names what is written on the final parent; for
        // "a.b(k)" the parent is the value of "a".
        while (resolver.hasNested(name)) {
            String next = resolver.next(name);
            parent = getSegment(parent, next, property);
            // Unlike in getValue, a null on the way cannot be passed over, because there would be
            // nothing to write on.
            if (parent == null) {
                throw new IllegalArgumentException("Null value for '" + next + "' in property path '" + property
                        + "'");
            }
            name = resolver.remove(name);
        }
        setSegment(parent, name, value, property);
    }

    /**
     * Returns the children of a value by name: the entries of a map, the properties of a dyna bean,
     * the elements of a collection or array by index ("0", "1", ...), or the readable properties of
     * a bean other than "class". Returns null for null and for simple values such as strings,
     * numbers, dates and enums.
     *
     * @param bean value to look into
     * @return children by name, in their natural order
     */
    public static Map<String, Object> getChildPropertyValues(Object bean) {
        if (bean == null || isSimpleValue(bean)) {
            return null;
        }
        // Keeps the order of the source: map iteration order, dyna property order, element order
        // or descriptor order.
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        if (bean instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) bean).entrySet()) {
                // Keys become their string form, so keys such as 1 and "1" collapse into one entry
                // and the later one wins.
                values.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (bean instanceof DynaBean) {
            DynaBean dynaBean = (DynaBean) bean;
            DynaProperty[] properties = dynaBean.getDynaClass().getDynaProperties();
            for (int i = 0; i < properties.length; i++) {
                String name = properties[i].getName();
                values.put(name, dynaBean.get(name));
            }
        } else if (bean instanceof Collection) {
            int i = 0;
            for (Object element : (Collection<?>) bean) {
                // Numbered by iteration order, so for an unordered collection the numbering is
                // only as stable as its iterator.
                values.put(String.valueOf(i++), element);
            }
        } else if (bean.getClass().isArray()) {
            int length = Array.getLength(bean);
            for (int i = 0; i < length; i++) {
                values.put(String.valueOf(i), Array.get(bean, i));
            }
        } else {
            PropertyDescriptor[] descriptors = PropertyUtils.getPropertyDescriptors(bean);
            for (int i = 0; i < descriptors.length; i++) {
                String name = descriptors[i].getName();
                // getClass is skipped, and a write-only property has no getter to call.
                if ("class".equals(name) || descriptors[i].getReadMethod() == null) {
                    continue;
                }
                // A property whose getter fails is left out rather than failing the whole bean.
                try {
                    values.put(name, PropertyUtils.getSimpleProperty(bean, name));
                } catch (Exception e) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Unable to read property " + name + " of " + bean.getClass().getName(), e);
                    }
                }
            }
        }
        return values;
    }

    private static boolean isSimpleValue(Object value) {
        Class<?> clazz = value.getClass();
        return value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Date || value instanceof Class
                || clazz.isEnum() || clazz.isPrimitive();
    }

    /**
     * Reads one segment of a path, e.g. "name", "items[2]" or "prices(EUR)", from the bean.
     */
    @SuppressWarnings("rawtypes")
    private static Object getSegment(Object bean, String segment, String property) {
        // The name is empty for a bare "[i]" or "(key)", which then applies to the bean itself,
        // e.g. a list or map at the root of the path.
        String name = resolver.getProperty(segment);
        boolean hasName = name != null && name.length() > 0;
        try {
            if (resolver.isIndexed(segment)) {
                int index = resolver.getIndex(segment);
                if (bean instanceof DynaBean && hasName) {
                    return ((DynaBean) bean).get(name, index);
                }
                // The map entry, or the bean itself for a bare segment, is indexed as a list or
                // array directly.
                if (bean instanceof Map || !hasName) {
                    return getElement(hasName ? ((Map) bean).get(name) : bean, index, property);
                }
                // Only a bean with a name gets here; PropertyUtils reads its indexed property.
                return PropertyUtils.getIndexedProperty(bean, name, index);
            }
            if (resolver.isMapped(segment)) {
                String key = resolver.getKey(segment);
                if (bean instanceof DynaBean && hasName) {
                    return ((DynaBean) bean).get(name, key);
                }
                if (bean instanceof Map || !hasName) {
                    return getKeyed(hasName ? ((Map) bean).get(name) : bean, key, property);
                }
                return PropertyUtils.getMappedProperty(bean, name, key);
            }
            // A missing map key reads as null rather than failing.
            if (bean instanceof Map) {
                return ((Map) bean).get(name);
            }
            if (bean instanceof DynaBean) {
                return ((DynaBean) bean).get(name);
            }
            return PropertyUtils.getSimpleProperty(bean, name);
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Unable to read '" + segment + "' of property path '" + property
                    + "' from " + bean.getClass().getName(), e);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Unable to read '" + segment + "' of property path '" + property
                    + "' from " + bean.getClass().getName(), e);
        }
    }

    /**
     * Writes the last segment of a path on its parent.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void setSegment(Object bean, String segment, Object value, String property) {
        String name = resolver.getProperty(segment);
        boolean hasName = name != null && name.length() > 0;
        try {
            if (resolver.isIndexed(segment)) {
                int index = resolver.getIndex(segment);
                if (bean instanceof DynaBean && hasName) {
                    ((DynaBean) bean).set(name, index, value);
                } else if (bean instanceof Map || !hasName) {
                    // A list set at its size grows by one; see setElement.
                    setElement(hasName ? ((Map) bean).get(name) : bean, index, value, property);
                } else {
                    PropertyUtils.setIndexedProperty(bean, name, index, value);
                }
            } else if (resolver.isMapped(segment)) {
                String key = resolver.getKey(segment);
                if (bean instanceof DynaBean && hasName) {
                    ((DynaBean) bean).set(name, key, value);
                } else if (bean instanceof Map || !hasName) {
                    // The named map must already exist; it is not created here.
                    Object map = hasName ? ((Map) bean).get(name) : bean;
                    if (!(map instanceof Map)) {
                        throw new IllegalArgumentException("Property path '" + property + "' does not lead to a map: "
                                + segment);
                    }
                    ((Map) map).put(key, value);
                } else {
                    PropertyUtils.setMappedProperty(bean, name, key, value);
                }
            } else if (bean instanceof Map) {
                ((Map) bean).put(name, value);
            } else if (bean instanceof DynaBean) {
                ((DynaBean) bean).set(name, value);
            } else {
                PropertyUtils.setSimpleProperty(bean, name, value);
            }
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Unable to set '" + segment + "' of property path '" + property
                    + "' on " + bean.getClass().getName(), e);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Unable to set '" + segment + "' of property path '" + property
                    + "' on " + bean.getClass().getName(), e);
        }
    }

    private static Object getElement(Object container, int index, String property) {
        // A null container yields null, so getValue ends with null instead of failing.
        if (container == null) {
            return null;
        }
        if (container instanceof List) {
            // An index past the end throws from List.get or Array.get; it is not turned into null.
            return ((List<?>) container).get(index);
        }
        if (container.getClass().isArray()) {
            return Array.get(container, index);
        }
        throw new IllegalArgumentException("Property path '" + property + "' indexes a value that is not a list or array: "
                + container.getClass().getName());
    }

    private static Object getKeyed(Object container, String key, String property) {
        if (container == null) {
            return null;
        }
        if (container instanceof Map) {
            return ((Map<?, ?>) container).get(key);
        }
        if (container instanceof DynaBean) {
            // On a dyna bean the key is used as a property name.
            return ((DynaBean) container).get(key);
        }
        throw new IllegalArgumentException("Property path '" + property + "' keys a value that is not a map: "
                + container.getClass().getName());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void setElement(Object container, int index, Object value, String property) {
        if (container instanceof List) {
            List list = (List) container;
            // Setting at exactly the size appends, so "items[2]" on a two-element list adds a
            // third element. A larger index throws from List.set, and arrays never grow.
            if (index == list.size()) {
                list.add(value);
            } else {
                list.set(index, value);
            }
        } else if (container != null && container.getClass().isArray()) {
            // The array's element type must accept the value, else Array.set throws
            // IllegalArgumentException.
            Array.set(container, index, value);
        } else {
            // Unlike in getElement, a null container is an error here, since there is nothing to
            // write into.
            throw new IllegalArgumentException("Property path '" + property + "' indexes a value that is not a list or array: "
                    + (container != null ? container.getClass().getName() : null));
        }
    }

    /**
     * Exceptions thrown by a getter or setter reach the caller as they are when unchecked.
     */
    private static RuntimeException unwrap(InvocationTargetException e) {
        // Errors are thrown from here directly, and checked exceptions are wrapped in a
        // RuntimeException. The return type lets callers write "throw unwrap(e)".
        Throwable t = e.getTargetException();
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return new RuntimeException(t);
    }
}
