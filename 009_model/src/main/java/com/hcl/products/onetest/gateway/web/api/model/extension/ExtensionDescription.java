/*
 * Describes an extension: how it is reached (host, port, secured), which paths it serves for
 * health, event webhooks and API docs, an optional certificate, its name and its list of
 * properties. Reading from JSON goes through ExtensionDescriptionDeserializer, not field binding,
 * so the defaults below stay in place for any key it skips. The field annotations supply
 * validation limits and schema text. A status, hidden from JSON, can change only through
 * setStatus, which refuses some transitions. getPropertyById finds one property by its id.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@JsonDeserialize(using = ExtensionDescriptionDeserializer.class)
public class ExtensionDescription {
	@JsonProperty("version")
	@Schema(description = "Optional. Version of the extension description, current version is \"2\"  "
			+ "Version is used to deserialize extension description.", nullable = true)
	@Size(max = 50)
	private String version = "2";
	@NotNull
	@JsonProperty("healthPath")
	@Size(max = 2000)
	private String healthPath = null;
	@JsonProperty("eventWebhookPath")
	@Size(max = 2000)
	private String eventWebhookPath = null;
	@JsonProperty("swaggerPath")
	@Schema(description = "Optional, if not provided /v2/api-docs is the default", nullable = true, defaultValue = "/v2/api-docs")
	@Size(max = 2000)
	private String swaggerPath = null;
	@JsonProperty("cert")
	@Schema(description = "Public certificate in PEM format see https://en.wikipedia.org/wiki/Privacy-Enhanced_Mail\n"
			+ "\nThe string must start with -----BEGIN CERTIFICATE----- and end with -----END CERTIFICATE-----", nullable = true)
	private String cert = null;
	@NotNull
	@JsonProperty("host")
	@Size(max = 2000)
	private String host = null;
	@NotNull
	@Min(0)
	@Max(65535)
	@JsonProperty("port")
	private Integer port = null;
	@NotNull
	@JsonProperty("name")
	@Size(max = 100)
	private String name = null;
	@NotNull
	@JsonProperty(value = "properties", required = true)
	@Size(max = 100)
	private List<IExtensionProperty> properties;
	@JsonProperty("secured")
	private boolean secured = true;

	public boolean isSecured() {
		return secured;
	}

	public void setSecured(boolean secured) {
		this.secured = secured;
	}

	private ExtensionStatus status = ExtensionStatus.ENABLED;

	@JsonIgnore
	public ExtensionStatus getStatus() {
		return status;
	}

	@JsonIgnore
	public boolean setStatus(ExtensionStatus status) {
		// Once DISABLED, only a move to ENABLED is accepted. Setting the current value again also
		// returns false, so true means the status really changed; e.g. ENABLED to DISABLED returns
		// true, and a second DISABLED returns false.
		if (this.status == ExtensionStatus.DISABLED && status != ExtensionStatus.ENABLED) {
			return false;
		}
		if (this.status == status) {
			return false;
		}
		this.status = status;
		return true;
	}

	public List<IExtensionProperty> getProperties() {
		return properties;
	}

	public void setProperties(List<IExtensionProperty> properties) {
		this.properties = properties;
	}

	public String getHealthPath() {
		return healthPath;
	}

	public void setHealthPath(String healthPath) {
		this.healthPath = healthPath;
	}

	public String getEventWebhookPath() {
		return eventWebhookPath;
	}

	public void setEventWebhookPath(String eventWebhookPath) {
		this.eventWebhookPath = eventWebhookPath;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSwaggerPath() {
		return swaggerPath;
	}

	public void setSwaggerPath(String swaggerPath) {
		this.swaggerPath = swaggerPath;
	}

	public String getCert() {
		return cert;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public IExtensionProperty getPropertyById( String propertyId ) {
		// A null list or null id gives null rather than an exception.
		if ( properties == null || propertyId == null ) {
			return null;
		}

		// The first property with an equal id wins when ids repeat; a property whose id is null
		// never matches.
		for ( IExtensionProperty p : properties ) {
			if ( propertyId.equals( p.getPropertyId() ) ) {
				return p;
			}
		}
		return null;
	}
}
