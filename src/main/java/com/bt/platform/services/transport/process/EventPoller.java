/*
 * Polls an HTTP endpoint on its own thread and feeds each usable reply into the process engine as
 * an event. startPolling spawns the thread, run alternates poll with a sleep of the configured
 * interval, and stopPolling sets a flag and interrupts the sleep so the loop exits. poll sends the
 * request and skips replies that carry the X-Polling-Response header. Otherwise it parses the body
 * with the supplied StreamParser and hands the parsed object to the event generator, with the raw
 * response as selection criteria, before running the event. An event with a StopPolling attribute
 * also ends the loop.
 */
package com.bt.platform.services.transport.process;

import com.bt.platform.services.capability.CapabilityManager;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.event.EventGenerator;
import com.bt.platform.services.process.event.ProcessStateChangeNotificationEvent;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.transport.Request;
import com.bt.platform.services.transport.http.HttpRequest;
import com.bt.platform.services.transport.http.HttpResponse;
import com.bt.platform.services.transport.http.HttpSender;
import com.bt.platform.utils.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.List;

public class EventPoller implements Runnable
{
	private static Logger logger = Logger.getLogger(EventPoller.class);
	
	public static final String POLLING_RESPONSE_AVAILABLE_HEADER = "X-Polling-Response";
	public static final int DEFAULT_REQUEST_TIMEOUT = 60000;
	/**
	 * Parser that reads one serialized Java object from the response body.
	 */
	public static final StreamParser OBJECT_STREAM_PARSER = new ObjectStreamParser();  
	
	private String channelName;
	private String pollingUrl;
	private int pollingIntervalInMillis;
	private boolean isStopPolling;
	private Thread pollingThread;
	private HttpSender sender = new HttpSender();
	private HttpRequest pollingRequest = null;
	private StreamParser streamParser; 
	
	public EventPoller(String channelName, String pollingUrl, int pollingIntervalInSec, StreamParser streamParser)
	{
		this.channelName = channelName;
		this.pollingUrl = pollingUrl;
		// Seconds are stored as milliseconds, so an interval of 5 gives a 5000 ms sleep between
		// polls.
		this.pollingIntervalInMillis = pollingIntervalInSec * 1000;
		this.streamParser = streamParser;
		
		pollingRequest = new HttpRequest();
        pollingRequest.setUrl(pollingUrl);
        pollingRequest.setRetryCount(0);
        pollingRequest.setTimeout(DEFAULT_REQUEST_TIMEOUT);
        pollingRequest.setMethodType("GET");
	}
	
	public EventPoller(String channelName, Request request, int pollingIntervalInSec, StreamParser streamParser)
	{
		this.channelName = channelName;
		this.pollingIntervalInMillis = pollingIntervalInSec * 1000;
		this.streamParser = streamParser;
		
        // The given request is used as is, so its URL, retries, timeout and method are whatever
        // the caller set; it must be an HttpRequest or the cast fails.
        pollingRequest = (HttpRequest) request;
        pollingUrl = pollingRequest.getUrl(); 
	}

	public void setPollingInterval(int pollingIntervalInSec)
	{
		this.pollingIntervalInMillis = pollingIntervalInSec * 1000;
	}
	
	public int getPollingInterval()
	{
		return (pollingIntervalInMillis / 1000);
	}
	
	public String getPollingUrl()
	{
		return pollingUrl;
	}
	
	public synchronized void startPolling()
	{
		isStopPolling = false;
		pollingThread = new Thread(this, "Event-Poller");
		pollingThread.start();
	}

	/**
	 * Call only after startPolling, since pollingThread is first assigned there.
	 */
	public synchronized boolean isPollRunning()
	{
		return pollingThread.isAlive();
	}
	
	public synchronized void stopPolling()
	{
		isStopPolling = true;
		
		pollingThread.interrupt();
	}
	
	public void run()
	{
		while(!isStopPolling)
		{
			poll();
			
			try
			{
				// Any exception here, including the interrupt from stopPolling, is swallowed; the
				// loop condition then decides whether to poll again.
				Thread.sleep(pollingIntervalInMillis);
			}
			catch (Exception e)
			{}
		}
	}
	
	protected void poll()
	{
		try
		{	
			HttpResponse response = (HttpResponse) sender.send(pollingRequest);
			
			String containsResponse = response.getResponseHeaderValue(POLLING_RESPONSE_AVAILABLE_HEADER);
			
			// A reply carrying the header is dropped without creating an event.
			if(containsResponse == null)
			{
				InputStream is = response.getResponseAsStream();
				
				Object request = null;
				
				// With no parser the event is still generated, with a null payload.
				if(streamParser != null)
					request = streamParser.parseStream(is);
				
				if(logger.isDebugEnabled())
				{
					logger.debug("Response body " + request);
				}
						
				if(request != null)
				{
					List<ProcessStateChangeNotificationEvent> events =  (List<ProcessStateChangeNotificationEvent>)request;
					for (ProcessStateChangeNotificationEvent event : events)
					{
						System.out.println("Got Events :" + event.getEventName() + " for node : " + event.getEventData().getNodeName());
					}
				}
				
				EventGenerator eventGenerator = CapabilityManager.getInstance().getEventGenerator();
				
				eventGenerator.addEventSelectionCriteria("PolledResponse", response);
				 
				Event event = eventGenerator.generateEvent(channelName, request, "EventPoller"); 
				
				ProcessExecutionEngine.getInstance().run(event);
				
				// The engine may mark the event to end polling; this takes effect after the
				// current sleep, when the loop condition is next checked.
				if(event.getAttribute("StopPolling") != null)
					isStopPolling = true;
			}
		}
		catch(Exception e)
		{
			// Errors from one poll are logged and the loop continues with the next interval.
			logger.error("Exception in polling", e);
		}
	}
	
	public interface StreamParser
	{
		public Object parseStream(InputStream is) throws IOException, ClassNotFoundException;
	}
	
	
	static class ObjectStreamParser implements StreamParser
	{
		public Object parseStream(InputStream is) throws IOException, ClassNotFoundException
		{
			ObjectInputStream ois = new ObjectInputStream(is);
			
			return ois.readObject();
		}	
	}
}
