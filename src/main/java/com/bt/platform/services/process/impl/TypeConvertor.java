/*
 * Converts values to and from their string form, with one nested converter for each kind of value.
 * Every implementation maps null to null in both directions. Integer, long, float and double
 * values round-trip through the standard parse methods and toString. Calendar and date values are
 * written as epoch milliseconds, and a calendar also carries its time zone ID. Arrays convert only
 * to a string, and collections don't convert in either direction.
 */
package com.bt.platform.services.process.impl;

import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Classes declared inside an interface are implicitly public and static, so callers create them
 * as, for example, new TypeConvertor.IntegerType() without an outer instance.
 */
public interface TypeConvertor{
            public abstract Object toType(String val);
            public abstract String toString(Object val);

            /**
             * Shared toString for the numeric converters, using the boxed value's own toString, so
             * an Integer 42 becomes "42".
             */
            public abstract class AbstractTypeConvertor implements TypeConvertor{
                        public String toString(Object val){
                                    return (val!=null)?val.toString():null;
                        }
            }

            public final class IntegerType extends AbstractTypeConvertor{
                        public Object toType(String val){
                                    // A malformed string such as "4x2" throws
                                    // NumberFormatException from the parse, and isn't turned into
                                    // null; the parsed int is boxed to Integer.
                                    return (val!=null)?Integer.parseInt(val):null;
                        }
            }

            public final class LongType extends AbstractTypeConvertor{
                        /**
                         * A value past the long range, or a decimal such as "1.5", throws
                         * NumberFormatException.
                         */
                        public Object toType(String val){
                                    return (val!=null)?Long.parseLong(val):null;
                        }
            }

            public class FloatType extends AbstractTypeConvertor{
                        
                        public Object toType(String val){
                                    // Float.parseFloat also accepts forms such as "1e3", "NaN" and
                                    // "Infinity", and trims leading and trailing whitespace.
                                    return (val!=null)?Float.parseFloat(val):null;
                        }
            }
            public class DoubleType extends AbstractTypeConvertor{
                        public Object toType(String val){
                                    return (val!=null)?Double.parseDouble(val):null;
                        }
            }
            
            public class ArrayType implements TypeConvertor{
                        public String toString(Object val){
                                    
                                    // Each element is followed by a comma, so {1,2} becomes "1,2,"
                                    // with a trailing comma; a null element is written as "null".
                                    if(val!=null){
                                                int length = Array.getLength(val);
                                                StringBuilder sb = new StringBuilder();
                                                for(int i=0;i<length;i++){
                                                            Object element = Array.get(val, i);
                                                            sb.append(element).append(",");
                                                }
                                                return sb.toString();
                                    }else{
                                                return null;
                                    }
                        }
                        /**
                         * Because toType gives null for any string, the output of toString can't
                         * be read back into an array.
                         */
                        public Object toType(String val){
                                    return null; // no conversion from string to array allowed
                        }            
                        
            }
            
            public class CollectionType implements TypeConvertor{
                        public Object toType(String val){
                                    return null; // no conversion from string to collection allowed
                        }
                        /**
                         * Both directions return null even for non-null input, so a collection
                         * value is never given a string form.
                         */
                        public String toString(Object val){
                                    return null; // no conversion from collection allowed
                        }            
            }
            
            public class CalendarType implements TypeConvertor{
                        
                        // value is stored in the format 1000,GMT+5:30
                        public Object toType(String val){
                                    if(val!=null){
                                                // "1000,GMT+5:30" splits into "1000" and "GMT+5:30";
                                                // a string with no comma gives one part, and a
                                                // string with three or more parts also gets no zone.
                                                String[] arr = val.split(",");
                                                long timestamp = Long.parseLong(arr[0]);
                                                Calendar c = Calendar.getInstance();                               
                                                // With exactly two parts the zone is applied;
                                                // otherwise the calendar keeps the JVM default zone.
                                                // TimeZone.getTimeZone falls back to GMT for an ID
                                                // it doesn't recognise.
                                                if(arr.length==2){
                                                            String timezone = arr[1];
                                                            c.setTimeZone(TimeZone.getTimeZone(timezone));
                                                }
                                                // Setting the milliseconds after the zone keeps the
                                                // same instant; the zone only changes how the
                                                // calendar's fields read.
                                                c.setTimeInMillis(timestamp);
                                                return c;
                                    }else{
                                                return null;
                                    }
                                    
                        }
                        
                        public String toString(Object val){
                                    if(val!=null){
                                                Calendar cal = (Calendar)val;
                                                TimeZone tz = cal.getTimeZone();
                                                StringBuilder sb = new StringBuilder();
                                                // The instant is written as epoch milliseconds, so a
                                                // calendar at 1000 ms in zone "GMT+05:30" becomes
                                                // "1000,GMT+05:30", which toType reads back.
                                                sb.append(cal.getTimeInMillis());
                                                if(tz!=null){
                                                            sb.append(",").append(tz.getID());
                                                }
                                                
                                                return sb.toString();
                                    }else{
                                                return null;
                                    }            
                        }
            }
            
            public class DateType implements TypeConvertor{
                        public Object toType(String val){
                                    if(val!=null){
                                                // The string must be whole epoch milliseconds;
                                                // "1000" gives a Date one second after the epoch,
                                                // and a formatted date string throws
                                                // NumberFormatException.
                                                long timestamp = Long.parseLong(val);
                                                Date d = new Date();
                                                d.setTime(timestamp);
                                                return d;
                                    }else{
                                                return null;
                                    }
                                    
                        }
                        
                        public String toString(Object val){
                                    if(val!=null){
                                                Date d = (Date)val;
                                                // Writes only the epoch milliseconds, so
                                                // toType(toString(d)) restores the same instant.
                                                return new Long(d.getTime()).toString();
                                    }else{
                                                return null;
                                    }            
                        }
            }
            


}
