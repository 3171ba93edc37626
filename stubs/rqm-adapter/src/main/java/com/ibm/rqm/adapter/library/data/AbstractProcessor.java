// Stand-in for AbstractProcessor of the test-management adapter library (not served): reads a work
// element from the server, <work><task id="…" type="execution|import" url="…"/><instruction
// type="…" taskId="…"/></work> (no namespace), and hands each task and instruction to the
// subclass; written from its callers (009_model's etm Processor).
package com.ibm.rqm.adapter.library.data;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.abdera.model.Element;

public abstract class AbstractProcessor {

    private static final Logger LOG = Logger.getLogger(AbstractProcessor.class.getName());

    protected final NewRequester requester;

    protected AbstractProcessor(NewRequester requester) {
        this.requester = requester;
    }

    /** An execution task: data is the task's URL. */
    protected abstract void processExecution(String data, Element element);

    /** An import task: data is the task's URL. */
    protected abstract void processImport(String data, Element element);

    protected abstract void processInstruction(Element element);

    /** True when the work element holds a task or an instruction. */
    protected boolean isWorkAvailable(Element element) {
        return element.getElements().stream().anyMatch(e -> is(e, "task") || is(e, "instruction"));
    }

    /** Processes each task of the work element; a task that can't be processed is logged and skipped. */
    protected void processTasks(Element element) {
        for (Element task : element.getElements()) {
            if (is(task, "task")) {
                try {
                    processTask(task.getAttributeValue("id"), task);
                } catch (AdapterException e) {
                    LOG.log(Level.WARNING, "Task skipped: " + e.getMessage(), e);
                }
            }
        }
    }

    protected void processInstructions(Element element) {
        for (Element instruction : element.getElements()) {
            if (is(instruction, "instruction")) {
                processInstruction(instruction);
            }
        }
    }

    /** Hands the task to processExecution or processImport by its type; fails on a task without id, URL or known type. */
    protected void processTask(String taskId, Element taskElem) throws AdapterException {
        String type = taskElem.getAttributeValue("type");
        String url = taskElem.getAttributeValue("url");
        if (taskId == null || url == null) {
            throw new AdapterException("Task element " + taskElem + " lacks an id or a url");
        }
        if ("execution".equals(type)) {
            processExecution(url, taskElem);
        } else if ("import".equals(type)) {
            processImport(url, taskElem);
        } else {
            throw new AdapterException("Task " + taskId + " has an unknown type: " + type);
        }
    }

    private static boolean is(Element element, String name) {
        return element.getQName().getLocalPart().equals(name);
    }
}
