/*
 * Hooks calls on process-engine proxies. When a method named execute (in any case) runs, it builds
 * a BreakPoint from the current transition action's configuration line and source URL and passes
 * it to the process debugger. It then runs the real method. One shared instance serves every
 * proxy.
 */
package com.bt.platform.services.tools.process;

import com.bt.platform.services.config.ConfigurationLocator;
import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.TransitionAction;
import com.bt.platform.services.process.config.TransitionActionDefinition;
import com.bt.platform.services.process.config.TransitionActionReferenceDefinitionC;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.tools.BreakPoint;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

public final class DebugProcessInterceptor implements MethodInterceptor {
	
	private static DebugProcessInterceptor instance = new DebugProcessInterceptor();
	
	public static DebugProcessInterceptor getInstance(){
		return instance;
	}
	
	private DebugProcessInterceptor(){
		
	}
	
	public Object intercept(Object instance, Method method, Object[] values,MethodProxy methodProxy) throws Throwable {
		method.setAccessible(true);
		if(method.getName().equalsIgnoreCase("execute")){
			ProcessExecutionContext ctx = ProcessExecutionEngine.currentContext();
			TransitionAction transitionAction = ctx.getCurrentTransitionAction();
			
			ConfigurationLocator locator = transitionAction.getTransitionDefinition().getCurrentLocator();
			// An action with no locator has no source line, so no breakpoint is raised for it.
			if(locator != null){
				int lineNo = locator.getLineNo();
				
				TransitionActionDefinition taDef = transitionAction.getTransitionDefinition();
				
				TransitionActionDefinition parent = taDef.getParent();
				
				String locationUrl = null;
				// An action nested under a reference definition is defined in the referenced file,
				// so its URL comes from that parent. Otherwise the line belongs to the current
				// process's definition.
				if(parent instanceof TransitionActionReferenceDefinitionC){
					locationUrl = ((TransitionActionReferenceDefinitionC)parent).getLocationUrl();
				}else{
					locationUrl = ctx.getCurrentProcess().getProcessDefinition().getLocationUrl();
				}
				BreakPoint pabp = new BreakPoint(lineNo,locationUrl);
				pabp.setInProcess(true);
				ProcessExecutionDebugger.getInstance().run(pabp);
			}
		}
		// Here instance is the proxied object passed in, not the static singleton it shadows. The
		// superclass method runs on every call, whether or not a breakpoint was raised.
		return methodProxy.invokeSuper(instance, values);
	}
}
