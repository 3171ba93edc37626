/*
 * Jackson deserializer that turns a JSON object into one of the two LicenseConfiguration
 * implementations, choosing by the presence of one key.
 */
package com.hcl.products.onetest.gateway.web.api.model.licensing;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.hcl.products.onetest.gateway.web.api.model.licensing.vendor.HCLFNLicensingConfiguration;
import com.hcl.products.onetest.gateway.web.api.model.licensing.vendor.IBMLicensingConfiguration;

import java.io.IOException;

public class LicenseConfigurationDeserializer extends StdDeserializer<LicenseConfiguration>  {

	private static final long serialVersionUID = 1L;

	public LicenseConfigurationDeserializer() {
        // Passing null as the handled type is allowed here, because the @JsonDeserialize
        // annotation on LicenseConfiguration is what binds this class to that type.
        this(null);
    }
   
    public LicenseConfigurationDeserializer(Class<?> vc) {
    	super(vc);
    }

	@Override
	public LicenseConfiguration deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		// The whole object is read into a tree first so that its keys can be inspected and the
		// same tree re-bound to the chosen class.
		JsonNode node = jp.getCodec().readTree(jp);
		// Any autoRegistration key selects the first class, even one whose JSON value is null,
		// because get then returns a null node rather than Java null. Any other object, including
		// {}, goes to the second class.
		if (node.get("autoRegistration") != null)
			return jp.getCodec().treeToValue(node, HCLFNLicensingConfiguration.class);
		else
			return jp.getCodec().treeToValue(node, IBMLicensingConfiguration.class);
	}
}
