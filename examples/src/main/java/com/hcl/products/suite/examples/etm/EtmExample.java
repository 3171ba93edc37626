/*
 * Plays the host side of a test-management adapter: signs in to the server, builds an Adapter and
 * gives its Processor a callback, then feeds it a work element and a malformed task. The callback
 * builds an Asset from the task's attributes, sends a 50% progress log, reads the task back, then
 * sends a PASSED result with a link and reads the task back again. The sign-in must come first
 * because the callback's read-backs use the same connection helper. The malformed task shows how
 * an AdapterException from parsing is turned into a failure with a status code and title.
 */
package com.hcl.products.suite.examples.etm;

import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Element;

import com.hcl.products.onetest.gateway.web.api.model.etm.Adapter;
import com.hcl.products.onetest.gateway.web.api.model.etm.Asset;
import com.hcl.products.onetest.gateway.web.api.model.etm.ETMLogProgress;
import com.hcl.products.onetest.gateway.web.api.model.etm.ETMLogResult;
import com.hcl.products.onetest.gateway.web.api.model.etm.ICallback;
import com.hcl.products.onetest.gateway.web.api.model.etm.OTSAdapterInformation;
import com.hcl.products.onetest.gateway.web.api.model.etm.Processor;
import com.hcl.products.onetest.gateway.web.api.model.etm.errors.ProgressUpdateFailure;
import com.hcl.products.onetest.gateway.web.api.model.etm.errors.TaskElementParsingFailure;
import com.ibm.rqm.adapter.library.data.AdapterException;
import com.ibm.rqm.adapter.library.data.ILogResult;
import com.ibm.rqm.adapter.library.data.NewRequester;
import com.ibm.rqm.adapter.library.data.ResultStateEnum;
import com.ibm.rqm.adapter.library.data.ServerInformation;
import com.ibm.rqm.integration.client.clientlib.RQMConnectionHelper;

/**
 * Does the host's part for the test-management adapter (009_model etm): an Adapter on a test-management
 * server, a task element handed to its Processor, a callback that prints what it is asked to run and
 * sends a progress log and a result back (read back from the server), then a malformed task element.
 * Arguments: server URL, user, password.
 */
public class EtmExample {

	public static void main(String[] args) throws Exception {
		String qm = args.length > 0 ? args[0] : "http://127.0.0.1:9080/qm";
		String user = args.length > 1 ? args[1] : "alice";
		String password = args.length > 2 ? args[2] : "secret";
		// Signs in once for the whole run; the read helper below relies on this session.
		RQMConnectionHelper.login(new URL(qm), user, password);

		Adapter adapter = new Adapter(new ServerInformation(qm, user, password),
				new OTSAdapterInformation(1L, "_projectArea1", qm + "/adapters/1", "ACTIVE"));
		Processor processor = adapter.getProcessor();
		// The callback must be set before any work is processed, since task processing calls
		// initiateExecution on it.
		processor.setCallback(new ICallback() {
			public void initiateExecution(NewRequester requester, String url, Element element) {
				Asset asset = new Asset(element.getAttributeValue("asset"), element.getAttributeValue("branch"), element.getAttributeValue("environment"));
				System.out.println("run asset " + asset.getAssetId() + " (branch " + asset.getBranch() + ", environment " + asset.getEnvironment() + ") for task " + url);
				try {
					// The message deliberately holds the characters <, > and &, so the read-back
					// shows how they arrive on the server.
					new ETMLogProgress(URI.create(url), requester).logProgress(50, "step 1 of 2: <login> & checkout");
					System.out.println("server holds: " + read(url));
					ETMLogResult result = new ETMLogResult();
					result.setStatus(ResultStateEnum.PASSED);
					result.setNotes("2 of 2 steps passed");
					result.setLinkContributions(new ArrayList<>(List.of(new ILogResult.LinkContribution("http://127.0.0.1/results/1", "OTS result"))));
					requester.logProgress(url, 100, 200, "done", result, null, null);
					System.out.println("server holds: " + read(url));
				} catch (AdapterException e) {
					// The callback's method declares no checked exceptions, so the
					// AdapterException from either progress call is rethrown wrapped.
					throw new ProgressUpdateFailure(e);
				}
			}

			public void cancelExecution(String taskId) {
				System.out.println("cancel task " + taskId);
			}
		});

		// The work element carries one task, whose attributes the callback reads as asset, branch
		// and environment, and one CANCEL instruction for task 0, handed to
		// processInstructionsWrapper.
		Element work = parse("<work><task id='1' type='execution' url='" + qm + "/tasks/1' asset='3f2504e0-4f89-11d3-9a0c-0305e82c3301'"
				+ " branch='main' environment='staging'/><instruction type='CANCEL' taskId='0'/></work>");
		// Tasks and then instructions are processed only when the processor reports work in the
		// element.
		if (processor.isWorkAvailableWrapper(work)) {
			processor.processTasksWrapper(work);
			processor.processInstructionsWrapper(work);
		}

		try {
			// Task 2 has no url, asset, branch or environment, so processing it is expected to
			// fail; the catch prints the failure's status code and title with the cause's message.
			processor.processTaskWrapper("2", parse("<task id='2' type='execution'/>"));
		} catch (AdapterException e) {
			TaskElementParsingFailure failure = new TaskElementParsingFailure(e);
			System.out.println(failure.getStatus().getStatusCode() + " " + failure.getTitle() + ": " + e.getMessage());
		}
	}

	/**
	 * Parses an XML string with a fresh Abdera parser and returns its root element.
	 */
	static Element parse(String xml) {
		return Abdera.getNewParser().parse(new StringReader(xml)).getRoot();
	}

	/**
	 * Returns the response message held in the server's answer, or the exception itself when the
	 * request fails, so a failed read-back is printed rather than ending the callback.
	 */
	static Object read(String url) {
		try {
			return RQMConnectionHelper.getFromServer(new URL(url)).get(RQMConnectionHelper.RQM_RESPONSE_MESSAGE);
		} catch (Exception e) {
			return e;
		}
	}
}
