/*
 * Holds a webhook channel registration that also has a locale. Its name is required in JSON and
 * its type is always MESSAGE_WEBHOOK. Equality and hashing use name, url and locale; the type adds
 * nothing because it is constant.
 */
package com.hcl.products.onetest.gateway.web.api.model.notification.channel.creation;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.net.URL;
import java.util.Locale;
import java.util.Objects;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Asks Jackson for its default bean deserializer. The treeToValue call in
 * ChannelRegistrationDeserializer then binds fields directly instead of re-entering any
 * deserializer a supertype declares.
 */
@JsonDeserialize(using = JsonDeserializer.None.class)
public class UserMessageWebhookChannelRegistration extends ChannelRegistration {

	@NotNull
    private URL url;
	@NotNull
    private Locale locale;
    /**
     * Kept out of the JSON output.
     */
    @JsonIgnore
    public String getType() {
    	return "MESSAGE_WEBHOOK";
    }
    
  
	public Locale getLocale() {
		return locale;
	}


	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	


	public URL getUrl() {
		return url;
	}


	public void setUrl(URL url) {
		this.url = url;
	}
	
	
	
	@Override
    @JsonProperty(value="name", required = true)
    public String getName() {
        return super.getName();
    }
	

	@Override
	public int hashCode() {
		return Objects.hash(getName(), getUrl(), getLocale());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Requires the exact same class, so a subclass instance never equals this one even when
		// its fields match.
		if (obj == null || (this.getClass() != obj.getClass())) { 
			return false; 
		}
		UserMessageWebhookChannelRegistration other = (UserMessageWebhookChannelRegistration) obj;
		
		
		return Objects.equals(getName(), other.getName()) && 
				Objects.equals(url, other.getUrl()) &&
				Objects.equals(getType(), other.getType()) &&
				Objects.equals(locale, other.getLocale());
			
	}

	@Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
