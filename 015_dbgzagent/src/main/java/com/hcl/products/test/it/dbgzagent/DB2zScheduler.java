/*
 * Registers each SQLSingleEvent's builder against its target record URL with the configuration
 * agent. It then hands every event, of any type, to the base scheduler with the queue depth fixed
 * at construction.
 */
package com.hcl.products.test.it.dbgzagent;

import com.talnoro.gotno.jdbc.fsm.Scheduler;
import com.talnoro.gotno.jdbc.fsm.handlers.SQLSingleEvent;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class DB2zScheduler extends Scheduler{
	
	private final DB2zDriverConfigurationAgent agent;
	private final int queueDepth;
	
	public DB2zScheduler(DB2zDriverConfigurationAgent agent, int queueDepth) {
		this.agent = agent;
		this.queueDepth = queueDepth;
	}
	
	@Override
	public <T> Future<T> schedule(String url, Callable<T> event) throws RejectedExecutionException {
		if (event instanceof SQLSingleEvent) {
			SQLSingleEvent sqlSingleEvent = (SQLSingleEvent) event;
			// The mapping is added before scheduling, so it exists before the event can run.
			agent.addRecordEventTargetMapping(sqlSingleEvent.getBuilder(), sqlSingleEvent.getTargetRecordURL());
		}
		return super.schedule(url, event, queueDepth);
	}

}
