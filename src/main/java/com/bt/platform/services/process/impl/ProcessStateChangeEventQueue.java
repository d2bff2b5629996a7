package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.ProcessStateChangeEventListener;
import com.bt.platform.services.process.event.ProcessStateChangeNotificationEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of ProcessStateChangeEventListener backed by a Queue
 */
public class ProcessStateChangeEventQueue implements ProcessStateChangeEventListener {

	/**
	 * Used when no capacity or a non-positive capacity is given.
	 */
	private static final int DEFAULT_CAPACITY = 1000;
	
	private LinkedBlockingQueue<ProcessStateChangeNotificationEvent> queue;
	
	/**
	 * Create ProcessStateChangeEventQueue with the given queue length,
	 * or the default one if capacity is not positive.
	 */
	public ProcessStateChangeEventQueue(final int capacity) {
		if (capacity <= 0)
			queue = new LinkedBlockingQueue<ProcessStateChangeNotificationEvent>(DEFAULT_CAPACITY);
		else 
			queue = new LinkedBlockingQueue<ProcessStateChangeNotificationEvent>(capacity);
	}
	
	/**
	 * Create ProcessStateChangeEventQueue with the default queue length.
	 */
    public ProcessStateChangeEventQueue() {
        queue = new LinkedBlockingQueue<ProcessStateChangeNotificationEvent>(DEFAULT_CAPACITY);
    }
	
	/**
	 * Queues the event, dropping the oldest queued event when the queue is full.
	 */
	@Override
	public void notifyChangeEvent(final ProcessStateChangeNotificationEvent e) {
		// When the queue is full, the oldest event is dropped to make room. A concurrent producer
		// can refill the queue between poll and offer, in which case the second offer fails and
		// the new event is lost.
		boolean isAdded = queue.offer(e);
		if (isAdded == false) {
			queue.poll();
			queue.offer(e);
		}
	}
	
	
	/**
	 * Poll for the given timeout for the event.
	 * @param timeoutInMillis if < 0 the call will block, if 0 the call will not block
	 * @return first event queued can be null if no event is present.
	 */
	public ProcessStateChangeNotificationEvent poll(final int timeoutInMillis) {
		// On interrupt, returns null as if the queue were empty; the thread's interrupt status is
		// not restored.
		try {
				if (timeoutInMillis < 0)
					return queue.take();
				else if (timeoutInMillis == 0) 
					return queue.poll();
				else return queue.poll(timeoutInMillis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			return null;
		}
	}
	
	/**
	 * Poll for the given timeout for the event and return all the events queued.
	 * @param timeoutInMillis if < 0 the call will block, if 0 the call will
	 *    not block
	 * @return null is the no events are available or list of events.
	 */
	public List<ProcessStateChangeNotificationEvent> pollAll(final int timeoutInMillis) {
	    return pollAll(timeoutInMillis, 0, -1);
	}
	
    /**
     * Poll for the given timeout for the event and return all the events queued.
     * @param timeoutInMillis if < 0 the call will block, if 0 the call will
     *    not block. This is used for the first event.
     * @param timeoutAfterFirstEventInMillis timeout if subsequent events are
     *     not available after an initial event is available.   
     * @param maxBatchSize maximum number of events in a batch, < 0 the 
     *    batching is not applied, it fetches all available events.
     * @return null is the no events are available or list of events.
     */
    public List<ProcessStateChangeNotificationEvent> pollAll(final int timeoutInMillis,
            final int timeoutAfterFirstEventInMillis,
            final int maxBatchSize) {
        ProcessStateChangeNotificationEvent event = poll(timeoutInMillis);
        if (event != null) {
            List<ProcessStateChangeNotificationEvent> events = 
                new ArrayList<ProcessStateChangeNotificationEvent>();
            events.add(event);

            // fetch additional events
            if (maxBatchSize < 0) {
                // fetch all available which arrive within the timeout
                while ((event = poll(timeoutAfterFirstEventInMillis)) != null) {
                    events.add(event);
                }
            } else { // batch size is restricted
                // With maxBatchSize 0, only the first event is returned. The default wait of 0
                // drains only the events already queued, without waiting.
                while (events.size() < maxBatchSize &&
                        (event = poll(timeoutAfterFirstEventInMillis)) != null) {
                    events.add(event);
                }
            }
            return events;
        }
        return null;
    }
}
