/*
 * Tracks one profile filter and the set of activity ids that currently share it, and sends
 * notifications through DB2ConnectionHandler as ids join and leave. Callers can use matches to
 * test whether a new filter describes the same profile as this entry, addInstance to register an
 * id, and removeInstance, which reports when no ids remain. The stored filter starts as the
 * constructor argument and is replaced only when an inactive instance is added to an entry that
 * already has ids.
 */
package com.hcl.products.test.it.dbgzagent.dtcn;

import com.zaldarex.vie.comms.logger.Logger;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.hcl.products.test.it.dbgzagent.AgentFilter;
import com.hcl.products.test.it.dbgzagent.DB2ConnectionHandler;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ProfileEntry {

    private AgentFilter agentFilter;
    /**
     * Ids sharing this profile. Because this is a set, adding the same uuid twice counts once.
     */
    private Set<String> activityIds = new HashSet<>();

    public ProfileEntry(AgentFilter filter) {
        this.agentFilter = filter;
    }

    public AgentFilter getFilter() {
        return agentFilter;
    }

    public void addInstance(String uuid, AgentFilter filter, String user, String host,
                            boolean active, DTCNProfileManager.ProfileType profileType) {
        // The first id gets a notice naming the profile type, user and filter. The stored filter
        // is not replaced here, even when active is false.
        if (activityIds.isEmpty()) {
            String message = MessageFormat.format(GHMessages.ProfileEntry_0, profileType.getName(),
                            user, filter.getName(), filter.getFilterId());
            DB2ConnectionHandler.emitNotification(uuid, Logger.LogEvent.Level.INFO, message, null);

        } else if (!active) {

            // An inactive add to an entry already in use sends a warning, naming the user, host
            // and profile type, to every other registered id, and then adopts the new filter.
            for (String id : activityIds) {
                if (!id.equals(uuid)) {
                    DB2ConnectionHandler.emitNotification(id, Logger.LogEvent.Level.WARN,
                        MessageFormat.format(GHMessages.ProfileEntry_5, user, host,
                            profileType.getName()), null);
                }
            }
            agentFilter = filter;
        } else if (!activityIds.contains(uuid)) {

            // An active add from an id not yet registered sends that id an info message with the
            // user and profile type. An active re-add of a known id sends nothing.
            String message = MessageFormat.format(GHMessages.ProfileEntry_2, user,
                            profileType.getName());
            DB2ConnectionHandler.emitNotification(uuid, Logger.LogEvent.Level.INFO, message, null);
        }

        // The id is recorded after whichever notification branch was taken, including the warning
        // branch.
        activityIds.add(uuid);
    }

    public boolean removeInstance(String uuid, String filterProfile) {
        // The leaving id is notified only if it was registered and other ids still use the
        // profile. Removing the last id sends nothing.
        if (activityIds.remove(uuid) && activityIds.size() > 0) {
            DB2ConnectionHandler.emitNotification(uuid, Logger.LogEvent.Level.INFO,
                MessageFormat.format(GHMessages.ProfileEntry_6, filterProfile), null);
        }

        // Returns true once no ids remain. This also holds when an unknown uuid is removed from an
        // empty entry.
        return (activityIds.size() < 1);
    }

    public int getRemainingInstances() {
        return activityIds.size();
    }

    public boolean matches(AgentFilter filter, DTCNProfileManager.ProfileType ptype) {

        if (filter == null) {
            return false;
        }

        // A match needs the new filter to be of the requested type. Its type's profile fields,
        // DBRM list, program list and filter id must all equal this entry's. StringUtils.equals is
        // null-safe, so two nulls count as equal.
        switch (ptype) {
        case DTSP:
            if (filter.isDtsp()) {
                Proxy.DTSPProfileInfo dtspEntry = agentFilter.getDtspProfileInfo();
                Proxy.DTSPProfileInfo dtspNew = filter.getDtspProfileInfo();

                if (StringUtils.equals(dtspEntry.getStepName(), dtspNew.getStepName()) &&
                    StringUtils.equals(dtspEntry.getJobName(), dtspNew.getJobName()) &&
                    listsEquals(dtspEntry.getDbrmsList(), dtspNew.getDbrmsList()) &&
                    programListEquals(dtspEntry.getProgramsList(),
                        dtspNew.getProgramsList()) &&
                    StringUtils.equals(filter.getFilterId(), agentFilter.getFilterId())) {
                    return true;
                }
            }
            return false;

        case DTCN:
            if (filter.isDtcn()) {
                Proxy.DTCNProfileInfo dtcnEntry = agentFilter.getDtcnProfileInfo();
                Proxy.DTCNProfileInfo dtcnNew = filter.getDtcnProfileInfo();

                if (StringUtils.equals(dtcnEntry.getClientIP(), dtcnNew.getClientIP()) &&
                    StringUtils.equals(dtcnEntry.getCicsRegion(), dtcnNew.getCicsRegion()) &&
                    StringUtils.equals(dtcnEntry.getClientIP(), dtcnNew.getClientIP()) &&
                    StringUtils.equals(dtcnEntry.getCommareaData(), dtcnNew.getCommareaData()) &&
                    StringUtils.equals(dtcnEntry.getCommareaOffset(), dtcnNew.getCommareaOffset()) &&
                    StringUtils.equals(dtcnEntry.getContainerData(), dtcnNew.getContainerData()) &&
                    StringUtils.equals(dtcnEntry.getContainerName(), dtcnNew.getContainerName()) &&
                    StringUtils.equals(dtcnEntry.getContainerOffset(), dtcnNew.getContainerOffset()) &&
                    StringUtils.equals(dtcnEntry.getNetName(), dtcnNew.getNetName()) &&
                    StringUtils.equals(dtcnEntry.getTerminalId(), dtcnNew.getTerminalId()) &&
                    StringUtils.equals(dtcnEntry.getTransactionId(), dtcnNew.getTransactionId()) &&
                    StringUtils.equals(dtcnEntry.getUserId(), dtcnNew.getUserId()) &&
                    (dtcnEntry.getUrmDeb() == dtcnNew.getUrmDeb()) &&
                    StringUtils.equals(dtcnEntry.getPmApplication(), dtcnNew.getPmApplication()) &&
                    StringUtils.equals(dtcnEntry.getPmPlatform(), dtcnNew.getPmPlatform()) &&
                    StringUtils.equals(dtcnEntry.getPmOperation(), dtcnNew.getPmOperation()) &&
                    StringUtils.equals(dtcnEntry.getPmAppVerMaj(), dtcnNew.getPmAppVerMaj()) &&
                    StringUtils.equals(dtcnEntry.getPmAppVerMin(), dtcnNew.getPmAppVerMin()) &&
                    StringUtils.equals(dtcnEntry.getPmAppVerMic(), dtcnNew.getPmAppVerMic()) &&
                    StringUtils.equals(dtcnEntry.getPmSysId(), dtcnNew.getPmSysId()) &&
                    listsEquals(dtcnEntry.getDbrmsList(), dtcnNew.getDbrmsList()) &&
                    programListEquals(dtcnEntry.getProgramsList(),
                        dtcnNew.getProgramsList()) &&
                    StringUtils.equals(filter.getFilterId(), agentFilter.getFilterId())) {
                    return true;
                }
            }
            return false;
        }

        // Reached for any profile type other than DTSP and DTCN.
        return false;
    }

    private boolean programListEquals(List<Proxy.Program> pgmList1,
                                      List<Proxy.Program> pgmList2) {
        // Two null lists are equal. One null list and one non-null list are not.
        if (pgmList1 == null || pgmList2 == null) {
            return ((pgmList1 == null) && (pgmList2 == null));
        }

        if (pgmList1.size() != pgmList2.size()) {
            return false;
        }

        // After the size check, each program in the first list must have some program in the
        // second with the same load module and compile unit. Order is therefore ignored, so [A,B]
        // equals [B,A].
        for (Proxy.Program pgm : pgmList1) {
            if (!programListContains(pgmList2, pgm)) {
                return false;
            }
        }
        return true;
    }

    private boolean programListContains(List<Proxy.Program> list, Proxy.Program program) {
        // A null entry in the first list never matches, which makes the lists unequal.
        if (program != null) {
            for (Proxy.Program currentPgm : list) {
                if (StringUtils.equals(program.getLoadModule(), currentPgm.getLoadModule()) &&
                    StringUtils.equals(program.getCompileUnit(), currentPgm.getCompileUnit())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean listsEquals(List<String> list1, List<String> list2) {
        if (list1 == null || list2 == null) {
            return ((list1 == null) && (list2 == null));
        }

        if (list1.size() != list2.size()) {
            return false;
        }

        // Uses the same size-then-containment check as the program lists, relying on String
        // equality through contains.
        for (String item : list1) {
            if (!list2.contains(item)) {
                return false;
            }
        }
        return true;
    }
}
