/*
 * Holds a percentage and a status statement, created by Jackson through the annotated constructor.
 * The percentage(int) and statement(String) overloads return a new instance with one value changed
 * and leave the original as it is.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;

@Valid
public class FetchProgress {
	
	private final int percentage;
	
	private final String statement;
	
	@JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
	public FetchProgress(@JsonProperty("percentage") @Min(0L) @Max(100L) int percentage, 
			@JsonProperty("statement") @NotEmpty String statement) {
		this.percentage = percentage;
		this.statement = statement;
	}

	@JsonGetter("percentage")
	public int percentage() {
		return percentage;
	}

	public FetchProgress percentage(int percentage) {
		return new FetchProgress(percentage, statement);
	}

	@JsonGetter("statement")
	public String statement() {
		return statement;
	}

	public FetchProgress statement(String statement) {
		return new FetchProgress(percentage, statement);
	}	
	
	@Override
	public int hashCode() {
		return Objects.hash(percentage, statement);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (getClass() != obj.getClass()) {
			return false;
		}

		FetchProgress other = (FetchProgress) obj;
		return this.percentage == other.percentage
			&& Objects.equals(this.statement, other.statement);
	}

	@Override
	public String toString() {
		// With statement "Fetching" and percentage 40 this prints "Fetching (40%)"; %% writes a
		// literal percent sign.
		return String.format("%s (%d%%)", statement, percentage);
	}
}
