package com.bt.platform.services.process;

import com.bt.platform.services.process.event.AbstractEvent;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.impl.AbstractTransitionAction;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Transition action of the test process definitions: records its "Text" parameter and the thread it
 * ran on, and makes the text the reply of the event.
 */
public class RecordingAction extends AbstractTransitionAction
{
	public static final List<String> texts = new CopyOnWriteArrayList<String>();
	public static final List<Thread> threads = new CopyOnWriteArrayList<Thread>();

	public void execute(Event event)
	{
		String text = getParameterValueAsString("Text");
		texts.add(text);
		// This lets a test check that an action ran off the caller's thread.
		threads.add(Thread.currentThread());
		((AbstractEvent)event).setReply(text);
	}
}
