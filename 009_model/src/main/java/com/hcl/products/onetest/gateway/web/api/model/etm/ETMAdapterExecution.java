/*
 * Immutable record of one test execution started through an ETM adapter: the adapter, the
 * execution id, the task URL, the result id and the element text. Jackson builds it through the
 * @JsonCreator constructor from the hyphenated keys, and the getters carry the same @JsonProperty
 * names, so a serialised object reads back with the same values. Nothing is checked on
 * construction, so any field may be null. equals and hashCode use all five fields, which keeps
 * equal objects hashing alike when they are used as map keys.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.net.URI;
import java.util.Objects;

public class ETMAdapterExecution {

	// attributes
	//
	private final ETMAdapter etmAdapter;					/** The ETM Adapter that triggered the test execution **/
	
	private final String jobId;								/** Id of the execution assigned by OTS **/
	
	private final URI taskURL;								/** URL assigned to the execution task by ETM Server**/
	
	private final String resultId;							/** Id of result assigned to the execution by OTS **/
	
	private final String element;							/** Element holding the task information of the execution **/
	
	
	/**
	 * Every constructor parameter is bound to a JSON key by name, so renaming a key here also
	 * requires the matching getter annotation to change, or the object will not round-trip.
	 */
	@JsonCreator
	public ETMAdapterExecution(@JsonProperty(value = "etm-adapter") ETMAdapter adapter,
							   @JsonProperty("execution-id") String jobId,
							   @JsonProperty("etm-task-url") URI taskURL,
							   @JsonProperty("result-id") String resultId,
							   @JsonProperty("etm-element") String element) 
	{
		this.etmAdapter = adapter;
		this.jobId 		= jobId;
		this.taskURL 	= taskURL;
		this.resultId 	= resultId;
		this.element 	= element;
	}
	
	/**
	 * The JSON key comes from the annotation and not from the method name, so the field is written
	 * as "etm-adapter" and not as "adapter".
	 */
	@JsonProperty("etm-adapter")
	@Schema(
			name = "etm-adapter",
			description = "The ETM Adapter that triggered the test execution"
	)
	public ETMAdapter getAdapter() {
		return this.etmAdapter;
	}
	
	@JsonProperty("execution-id")
	@Schema(
			name = "execution-id",
			description = "Id of the execution assigned by OTS"
	)
	public String getJobId() {
		return this.jobId;
	}
	
	@JsonProperty("etm-task-url")
	@Schema(
			name = "etm-task-url",
			description = "URL assigned to the execution task by ETM Server."	+
						  "Required as cancellation of tasks triggered via ETM will be identified by URLs"
	)
	public URI getTaskURL() {
		return this.taskURL;
	}
	
	@JsonProperty("result-id")
	@Schema(
			name = "result-id",
			description = "Id of result assigned to the execution by OTS"
	)
	public String getResultId() {
		return this.resultId;
	}
	
	@JsonProperty("etm-element")
	@Schema(
			name = "etm-element",
			description = "Element holding the task information of the execution.Required as the task information is mandatory when publishing result information to ETM server."
	)
	public String getElement() {
		return this.element;
	}
	
	@Override
	public int hashCode() {
		// The fields are listed in a different order than in the constructor, but they are the
		// same five that equals compares, which is all the hash contract needs.
		return Objects.hash(etmAdapter, element, jobId, resultId, taskURL);
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj) 
			return true;
		
		if(obj == null)
			return false;
		
		if(this.getClass() != obj.getClass())
			return false;
		
		// The getClass check above means a subclass instance is never equal to a plain
		// ETMAdapterExecution, even when every field matches.
		ETMAdapterExecution adapterExecution = (ETMAdapterExecution) obj;
		
		return (Objects.equals(this.etmAdapter, adapterExecution.etmAdapter)	&& 
				Objects.equals(this.element, adapterExecution.element)			&& 
				Objects.equals(this.jobId, adapterExecution.jobId)				&& 
				Objects.equals(this.resultId, adapterExecution.resultId)		&&
				Objects.equals(this.taskURL, adapterExecution.taskURL)			);
	}
	
}
