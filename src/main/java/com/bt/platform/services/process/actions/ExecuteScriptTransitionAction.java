/*
 * Runs a script through the ScriptExecutor selected by the ScriptType parameter and passes
 * ScriptParams as its arguments. The script's source is chosen in a fixed order: the
 * ScriptRepository location first, then ScriptFile, then ScriptURL. A ScriptException from the
 * executor is rethrown as a ProcessExecutionException, so callers only deal with process errors.
 */
package com.bt.platform.services.process.actions;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.ParameterDescriptor;
import com.bt.platform.services.process.config.ParameterDescriptors;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.utils.script.ScriptException;
import com.bt.platform.utils.script.ScriptExecutor;

import java.io.File;
import java.net.URL;

public class ExecuteScriptTransitionAction extends RuleBasedTransitionAction {

    public static final String PARAM_SCRIPT_TYPE_KEY = "ScriptType";
    public static final String PARAM_SCRIPT_FILE_KEY = "ScriptFile";
    public static final String PARAM_SCRIPT_URL_KEY = "ScriptURL";
    public static final String PARAM_SCRIPT_LOCATION_KEY = "ScriptRepository";
    public static final String PARAM_SCRIPT_PARAMS_KEY = "ScriptParams";

    @ParameterDescriptors ({@ParameterDescriptor(name=PARAM_SCRIPT_TYPE_KEY,type="java.lang.String"),
        @ParameterDescriptor(name=PARAM_SCRIPT_FILE_KEY,type="java.lang.String"),
            @ParameterDescriptor(name=PARAM_SCRIPT_URL_KEY,type="java.lang.String"),
            @ParameterDescriptor(name=PARAM_SCRIPT_LOCATION_KEY,type="java.lang.String"),
            @ParameterDescriptor(name=PARAM_SCRIPT_PARAMS_KEY,type="java.lang.String")})
    public void executeAction(Event event) throws ProcessExecutionException {
        String scriptType=this.getParameterValueAsString(PARAM_SCRIPT_TYPE_KEY);
        ScriptExecutor executor=ScriptExecutor.getInstance(scriptType);
        try {
            String scriptRepo=getParameterValueAsString(PARAM_SCRIPT_LOCATION_KEY);
            // The ScriptParams parameter may be a single String or a String array; it may be null.
            Object paramsValue=getParameterValue(PARAM_SCRIPT_PARAMS_KEY);
            // A single String becomes a one-element array, for example "x" becomes ["x"]; a null
            // value is passed on as null.
            String [] params=(paramsValue instanceof String)?new String[]{(String)paramsValue}:(String[])paramsValue;
            if(scriptRepo!=null){
                executor.execute(scriptRepo,params);
            }else{
                File scriptFile=(File)getParameterValue(PARAM_SCRIPT_FILE_KEY);
                // The file is used only when no repository location is set.
                if(scriptFile!=null){
                    executor.execute(scriptFile,params);
                }else{
                    // The URL is the last choice, used only when neither a repository nor a file
                    // is set.
                    URL scriptUrl=(URL)getParameterValue(PARAM_SCRIPT_URL_KEY);
                    executor.execute(scriptUrl,params);
                }
            }
        } catch (ScriptException e) {
            throw new ProcessExecutionException(e,"Exception in script execution");
        }
        
    }
}
