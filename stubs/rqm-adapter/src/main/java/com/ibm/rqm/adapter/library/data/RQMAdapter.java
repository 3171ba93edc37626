// Stand-in for RQMAdapter of the test-management adapter library (not served): an adapter of one
// server, whose subclass makes the processor that its tasks are handed to; written from its callers
// (009_model's etm Adapter).
package com.ibm.rqm.adapter.library.data;

public abstract class RQMAdapter {

    protected AbstractProcessor processor;

    public RQMAdapter(ServerInformation si, AdapterInformation ai) {
        this.processor = createProcessor(new NewRequester(si));
    }

    protected abstract AbstractProcessor createProcessor(NewRequester requester);

    public AbstractProcessor getProcessor() {
        return processor;
    }
}
