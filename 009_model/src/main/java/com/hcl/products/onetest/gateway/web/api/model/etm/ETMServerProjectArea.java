/*
 * Request and response model for an ETM server URL paired with a project area name. Jackson reads
 * it through the @JsonCreator constructor and writes it through the annotated getters. Bean
 * Validation applies @NotNull to the URL and the composed ProjectAreaName constraint to the name
 * getter. The id is null until one is assigned on creation.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URI;
import java.util.Objects;

import javax.validation.Constraint;
import javax.validation.Payload;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Schema(
        name = "etm-server-project-area", 
        description = "Details of a remote IBM Enterprise Test Management (ETM) server and Project Area used for integration with OneTest Server."
	)
public class ETMServerProjectArea {

	// attributes
	//
	private final static int PROJECT_AREA_LEN_MIN = 1;
	private final static int PROJECT_AREA_LEN_MAX = 250;
	
	/**
	 * Boxed Long so that a payload without an id, such as a create request, leaves it null and
	 * does not default to zero.
	 */
	private final Long id;								/** ID assigned to ETM server and Project Area instance upon successful creation **/
	
	private final URI instanceURL;						/** URL of ETM server to connect to **/
	
	private final String projectAreaName;				/** Name of a Project Area that exists in the ETM server **/
	
	
	@JsonCreator
    public ETMServerProjectArea(@JsonProperty(value = "id") 		   Long id,
    						    @NotNull @JsonProperty("instance-url") URI instanceURL,
    						    @NotNull
    						    @JsonProperty("project-area")          String projectAreaName
    )
    {
    	this.id 			= id;
    	this.instanceURL 	= instanceURL;
    	this.projectAreaName = projectAreaName;
    }
	
	@JsonProperty("id")
	@Schema(
			name = "id",
			description = "ID of the Project Area and its corresponding IBM ETM Server; assigned automatically upon creation",
			example = "1001"
	)
	public Long getId() {
		return this.id;
	}

	@NotNull
	@JsonProperty("instance-url")
	@Schema(
			name = "instance-url",
			description = "URL of IBM Enterprise Test Management (ETM) server. An ETM adapter would connect to a Project Area that exists in this ETM instance.",
			example = "https://etm.com/qm/"
	)
	public URI getInstanceURL() {
		return this.instanceURL;
	}

	@NotNull
	@JsonProperty("project-area")
	@Schema(
			name = "project-area",
			description = "Name of a Project Area that exists in the IBM ETM instance",
			example = "MyProjectArea"
	)
	@ProjectAreaName
	public String getProjectAreaName() {
		return this.projectAreaName;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.id, this.instanceURL, this.projectAreaName);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		
		if (obj == null)
			return false;
		
		if (getClass() != obj.getClass())
			return false;
		
		ETMServerProjectArea other = (ETMServerProjectArea) obj;
		
		return  Objects.equals(this.id, other.id)  															&& 
				Objects.equals(this.instanceURL.normalize(), other.instanceURL.normalize())  				&&
				Objects.equals(this.projectAreaName, other.projectAreaName);
				
	}

	@NotBlank
    @Size(min = PROJECT_AREA_LEN_MIN, max = PROJECT_AREA_LEN_MAX, message = "Project Area name must be no fewer than " + PROJECT_AREA_LEN_MIN + " characters, and no more than " + PROJECT_AREA_LEN_MAX)
    @Retention(RetentionPolicy.RUNTIME)
    @Constraint(validatedBy = {})
	public @interface ProjectAreaName {
		String message() default "Project Area name must be no fewer than " + PROJECT_AREA_LEN_MIN + " characters, and no more than " + PROJECT_AREA_LEN_MAX;
		Class<?>[] groups() default {};
		Class<? extends Payload>[] payload() default {};
		
	}
	
}
