/*
 * Drives the Processor obtained from an Adapter, with a recording ICallback, to check which parts
 * of a work document reach the callback and in what order. Each test parses an XML snippet with
 * Abdera and compares the recorded calls.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Element;
import org.junit.jupiter.api.Test;

import com.ibm.rqm.adapter.library.data.AdapterException;
import com.ibm.rqm.adapter.library.data.NewRequester;
import com.ibm.rqm.adapter.library.data.ServerInformation;

class ProcessorTest {

	final List<String> calls = new ArrayList<>();
	final Processor processor = new Adapter(new ServerInformation("http://127.0.0.1:1/qm", "u", "p"),
			new OTSAdapterInformation(1L, "pa", null, "ACTIVE")).getProcessor();
	{
		// The callback only records each call as text, so the tests can compare the exact
		// sequence.
		processor.setCallback(new ICallback() {
			public void initiateExecution(NewRequester requester, String url, Element element) {
				calls.add("run " + url + " " + element.getAttributeValue("id"));
			}
			public void cancelExecution(String taskId) {
				calls.add("cancel " + taskId);
			}
		});
	}

	static Element xml(String text) {
		return Abdera.getNewParser().parse(new StringReader(text)).getRoot();
	}

	@Test
	void tasksAndCancelReachTheCallback() {
		// Only the execution task reaches the callback, since the import task is not passed on;
		// the cancel instruction then records a cancel for task 7.
		Element work = xml("<work><task id='7' type='execution' url='http://127.0.0.1/qm/tasks/7'/>"
				+ "<task id='8' type='import' url='u'/><instruction type='cancel' taskId='7'/></work>");
		assertTrue(processor.isWorkAvailableWrapper(work));
		processor.processTasksWrapper(work);
		processor.processInstructionsWrapper(work);
		assertEquals(List.of("run http://127.0.0.1/qm/tasks/7 7", "cancel 7"), calls);
	}

	@Test
	void malformedTaskElementFails() {
		// A task with no url attribute makes processTaskWrapper throw AdapterException, and
		// nothing is recorded.
		assertThrows(AdapterException.class, () -> processor.processTaskWrapper("9", xml("<task id='9' type='execution'/>")));
		assertTrue(calls.isEmpty());
	}
}
