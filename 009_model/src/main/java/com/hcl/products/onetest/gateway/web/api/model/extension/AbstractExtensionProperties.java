/*
 * Root type for extension properties; Jackson reads it through ExtensionDeserializer, which yields
 * only IFrameExtensionProperties or fails.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(required = true, oneOf = IFrameExtensionProperties.class)
@JsonDeserialize(using = ExtensionDeserializer.class)
public class AbstractExtensionProperties {
}
