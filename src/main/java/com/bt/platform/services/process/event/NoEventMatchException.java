/*
 * Signals an event generation failure of the no-match kind, passing request, channel, cause and
 * explanation unchanged to its parent.
 */
package com.bt.platform.services.process.event;

public class NoEventMatchException extends EventGenerationException {
   
   public NoEventMatchException(Object request, String channel, Throwable cause, String explanation) {
      super(request, channel, cause, explanation);
   }
}
