/*
 * Groups the tracker model's validation rules; its one rule, JiraID, is a composed Bean Validation
 * constraint whose check comes entirely from NotBlank and Pattern.
 */
package com.hcl.products.onetest.gateway.web.api.model.defect.jira;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Pattern;

/**
 * Shared rules of the Jira model.
 */
public final class JIRAConstants {

	/**
	 * The private constructor keeps this holder from being instantiated.
	 */
	private JIRAConstants() {
	}

	/**
	 * An id assigned and managed by Jira: digits only, for example "42".
	 */
	@NotBlank
	@Pattern(regexp = "^\\d+$")
	@Constraint(validatedBy = {})
	@Documented
	@Target({ ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER })
	@Retention(RetentionPolicy.RUNTIME)
	public @interface JiraID {
		String message() default "must be a Jira id";

		// Groups and payload fill out the attribute contract that every Bean Validation constraint
		// annotation must declare.
		Class<?>[] groups() default {};

		Class<? extends Payload>[] payload() default {};
	}
}
