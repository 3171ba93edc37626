/*
 * Immutable value that names an asset by UUID, branch and an optional environment. The constructor
 * rejects a null id or branch, while environment may be null. Equality and hashing both use all
 * three fields, so two assets with the same id and branch but different environments are not
 * equal.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm;

import java.util.Objects;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
public class Asset {

	// attributes
	//
	private final UUID assetId;						/** Asset Id **/
	private final String branch;						/** Branch **/
	private final String environment;					/** Environment **/

	
	//Constructor
	public Asset(@NotNull String assetId, @NotNull String branch, String environment) {
		Objects.requireNonNull(assetId, "Asset Id cannot be null");
		Objects.requireNonNull(branch, "Branch cannot be null");
		
		// UUID.fromString throws IllegalArgumentException when the text is not in UUID form, so a
		// malformed id fails construction only after both null checks have passed.
		this.assetId = UUID.fromString(assetId);
		this.branch = branch;
		this.environment = environment;
		
	}
	
	public UUID getAssetId() {
		return assetId;
	}
	
	public String getBranch() {
		return branch;
	}
	
	public String getEnvironment() {
		return environment;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(this.assetId, this.branch, this.environment);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		
		if (obj == null)
			return false;
		
		if (getClass() != obj.getClass())
			return false;
		
		Asset other = (Asset) obj;
		
		return Objects.equals(this.assetId, other.assetId)	&&
			   Objects.equals(this.branch, other.branch) 	&&
			   Objects.equals(this.environment, other.environment);			
	}
}
