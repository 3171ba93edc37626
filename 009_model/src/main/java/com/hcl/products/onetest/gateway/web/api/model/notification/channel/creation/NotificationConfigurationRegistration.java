/*
 * Pairs a channel registration with an override flag; @Valid on channel runs the constraints of
 * whichever subtype the deserializer built.
 */
package com.hcl.products.onetest.gateway.web.api.model.notification.channel.creation;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

public class NotificationConfigurationRegistration {
    @NotNull
    @Valid
    private ChannelRegistration channel;
    @NotNull
    private boolean override;

    public ChannelRegistration getChannel() {
        return channel;
    }

    public void setChannel(ChannelRegistration channel) {
        this.channel = channel;
    }

    public boolean isOverride() {
        return override;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }
}
