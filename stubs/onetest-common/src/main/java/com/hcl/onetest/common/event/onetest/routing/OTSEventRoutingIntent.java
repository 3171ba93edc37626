// Stand-in for the maker's com.hcl.onetest.common.event.onetest.routing.OTSEventRoutingIntent (not
// served): who an event is meant for, the members of one space or of one project; written from its
// callers.
package com.hcl.onetest.common.event.onetest.routing;

import com.fasterxml.jackson.annotation.JsonGetter;

public final class OTSEventRoutingIntent {

    public enum Recipients {
        SPACE_MEMBERS, PROJECT_MEMBERS
    }

    private final Recipients recipients;
    private final String id;

    private OTSEventRoutingIntent(Recipients recipients, String id) {
        this.recipients = recipients;
        this.id = id;
    }

    public static OTSEventRoutingIntent toSpaceMembers(String spaceId) {
        return new OTSEventRoutingIntent(Recipients.SPACE_MEMBERS, spaceId);
    }

    public static OTSEventRoutingIntent toProjectMembers(String projectId) {
        return new OTSEventRoutingIntent(Recipients.PROJECT_MEMBERS, projectId);
    }

    @JsonGetter("recipients")
    public Recipients recipients() {
        return recipients;
    }

    @JsonGetter("id")
    public String id() {
        return id;
    }
}
