/*
 * Defines hooks for create, update, remove and flush events, with NO_CALLBACK as a shared instance
 * whose four methods all do nothing.
 */
package com.bt.platform.services.persistence;

public interface BatchUpdateCallback
{
    /**
     * Interface fields are implicitly public static final, so this one instance is shared by every
     * user.
     */
    BatchUpdateCallback NO_CALLBACK = new DefaultBatchUpdateCallback();
    
    public void onCreate(Object object);
    
    public void onUpdate(Object object);
    
    public void onRemove(Object object);
    
    public void onFlush();

    public class DefaultBatchUpdateCallback implements BatchUpdateCallback
    {
        public void onCreate(Object object)
        {
        }
        
        public void onRemove(Object object)
        {
        }
        
        public void onUpdate(Object object)
        {
        }

        public void onFlush()
        {
            
        }
    } 
}
