/*
 * Marker base type for extension properties: Jackson parses it with ExtensionDeserializer, and the
 * schema lists IFrameExtensionProperties as its only form.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.v1;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(required = true, oneOf = {IFrameExtensionProperties.class})
@JsonDeserialize(using = ExtensionDeserializer.class)
@Deprecated
public class AbstractExtensionProperties {


}
