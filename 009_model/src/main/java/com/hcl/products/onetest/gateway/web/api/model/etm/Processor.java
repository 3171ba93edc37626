/*
 * Handles the work that the ETM adapter library dispatches. Execution tasks go to the ICallback
 * through initiateExecution, CANCEL instructions go to it through cancelExecution with their task
 * id, and import tasks are ignored. setCallback must be called first, because callback stays null
 * until then. The wrapper methods make protected base-class steps callable from outside.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm;

import com.ibm.rqm.adapter.library.data.AbstractProcessor;
import com.ibm.rqm.adapter.library.data.AdapterException;
import com.ibm.rqm.adapter.library.data.NewRequester;

import org.apache.abdera.model.Element;

public class Processor extends AbstractProcessor {
	
	ICallback callback;

	public Processor(NewRequester requester) {
		super(requester);
	}
	
	public void setCallback(ICallback callback) {
		this.callback = callback;
	}
	
	protected void processExecution(String data, Element element) {
		callback.initiateExecution(this.requester, data, element);    
	}

	protected void processImport(String data, Element element) {
	}

	protected void processInstruction(Element element) {
		String type = element.getAttributeValue("type");
		String taskId = element.getAttributeValue("taskId");
		// An instruction that lacks either attribute is ignored. The type is matched
		// case-insensitively, so "cancel" also triggers a cancellation, and any other type does
		// nothing.
		if (type == null || taskId == null) return;
		if ((type.equalsIgnoreCase("CANCEL"))) {
			callback.cancelExecution(taskId);			
		}
	}

	public boolean isWorkAvailableWrapper(Element element) {
		return isWorkAvailable(element);
	}
	
	public void processTasksWrapper(Element element) {
		processTasks(element);
	}

	public void processInstructionsWrapper(Element element) {
		processInstructions(element);
	}
	
	public void processTaskWrapper(String taskId, Element taskElem) throws AdapterException {
		processTask(taskId, taskElem);
	}
}
