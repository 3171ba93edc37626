/*
 * Builds an AgentFilter from a proxy agent-filter message: it copies the id, name, profile service
 * and DTCN/DTSP profile data, then builds a ProfileGenerator loaded with debug-profile criteria.
 * fromMessage copies the message fields first. createProfileGenerator then reads those fields back
 * from the partly built filter, sets its profile keys and DTCN/DTSP flags, and fills the
 * generator. Part of that work is a quoted environment-variable string put together with
 * buildDbrms. Nothing changes the filter after construction, and the getters only expose the
 * result. ProfileServiceKey gives value equality over host, user and region, so keys built from
 * the same values compare equal.
 */
package com.hcl.products.test.it.dbgzagent;

import com.zaldarex.vie.comms.proxy.Proxy;
import com.hcl.products.test.it.dbgzagent.dtcn.FilterCriterion;
import com.hcl.products.test.it.dbgzagent.dtcn.ProfileCriterion;
import com.hcl.products.test.it.dbgzagent.dtcn.ProfileGenerator;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class AgentFilter {
    /**
     * BEGIN, CONTINUE and END wrap each VAR=value pair in double quotes and separate pairs with a
     * quoted comma, so two pairs come out as "A=1","B=2".
     */
    private static final String ENVAR_BEGIN = "\""; //$NON-NLS-1$
    private static final String ENVAR_CONTINUE = "\",\""; //$NON-NLS-1$
    private static final String ENVAR_END = "\""; //$NON-NLS-1$
    private static final String ENVAR_RIT_ID = "EQA_DBG_RIT_ID="; //$NON-NLS-1$
    private static final String ENVAR_DBRM = "EQA_DBG_DBRM="; //$NON-NLS-1$
    private static final String ENVAR_DBRM_DELIM = ","; //$NON-NLS-1$
    private static final String ENVAR_DB2SSID = "EQA_DBG_DB2SSID="; //$NON-NLS-1$
    /**
     * The trace level is fixed at 3, and this pair is appended only when isPdtdaasTrace is true.
     */
    private static final String ENVAR_TRACE = "EQA_DBG_TRACE=3"; //$NON-NLS-1$
    
    private String filterId;
    private String name;
    private ProfileGenerator profileGenerator;
    private Proxy.DTCNProfileInfo dtcnProfileInfo;
    /**
     * fromMessage sets this whenever DTCN info is present; createProfileGenerator sets it again
     * only when that info has a CICS region.
     */
    private boolean isDtcn;
    private Proxy.DTSPProfileInfo dtspProfile;
    /**
     * Both keys stay null unless the matching DTCN or DTSP branch of createProfileGenerator runs.
     */
    private ProfileServiceKey dtcnProfileKey;
    private ProfileServiceKey dtspProfileKey;
    private Proxy.ProfileServiceInfo profileService;
    private boolean isDtsp;

    /**
     * Instances come only from fromMessage.
     */
    private AgentFilter() {
    }

    /**
     * Returns null when the message or its id is null. The profileGenerator can still be null when
     * the message has no profile service. UnknownHostException can only come from the local host
     * lookup, which happens when pdtdaasAddress is null or empty.
     */
    public static AgentFilter fromMessage(int pdtdaasPort, String pdtdaasAddress, Proxy.DB2zAgentFilter message,
            String databaseName, boolean isPdtdaasTrace) throws UnknownHostException {
        AgentFilter filter = null;
        if (message != null && message.getId() != null) {
            filter = new AgentFilter();
            filter.filterId = message.getId();
            filter.name = message.getName();
            filter.profileService = message.getProfileService();
            filter.dtcnProfileInfo = message.hasDtcnFilter() ? message.getDtcnFilter() : null;
            filter.isDtcn = filter.dtcnProfileInfo != null;
            filter.dtspProfile = message.hasDtspFilter() ? message.getDtspFilter() : null;
            // This must run after the assignments above, because createProfileGenerator reads
            // filterId, profileService, dtcnProfileInfo and dtspProfile from the filter.
            filter.profileGenerator = createProfileGenerator(filter, pdtdaasPort, pdtdaasAddress, databaseName, isPdtdaasTrace);
        }
        return filter;
    }

    /**
     * Returns null when the filter or its profile service is null; otherwise a generator is always
     * created, even if neither branch below adds criteria. The DTCN and DTSP branches are
     * independent, and both can add to the same generator. databaseName must be non-null whenever
     * either branch runs, because it is upper-cased there.
     */
    private static ProfileGenerator createProfileGenerator(AgentFilter filter, int pdtdaasPort, String pdtdaasAddress, String databaseName, boolean isPdtdaasTrace)
            throws UnknownHostException {

        ProfileGenerator profile = null;
        if (filter != null) {
            Proxy.DTCNProfileInfo dtcnFilter = filter.getDtcnProfileInfo();
            if (filter.profileService != null) {    // If no profile service, no profile
                String region = dtcnFilter != null ? dtcnFilter.getCicsRegion() : null;
                String localIPAddress = null;

                // If pdtdaasAddress specified, use that for the debug connection IP, otherwise local
                if (pdtdaasAddress != null && !pdtdaasAddress.isEmpty()) {
                    localIPAddress = pdtdaasAddress; // If address specified, use this address
                } else {
                    // The local host lookup is the only path here that can throw
                    // UnknownHostException.
                    localIPAddress = InetAddress.getLocalHost().getHostAddress().toString();
                }

                // The port is passed as text, so 8001 becomes "8001". The region is the DTCN CICS
                // region, or null when there is no DTCN info.
                profile = new ProfileGenerator(filter.profileService.getUser(),
                        filter.profileService.getPassword(),
                        filter.profileService.getHostname(),
                        filter.profileService.getSsl(),
                        localIPAddress,
                        Integer.toString(pdtdaasPort),
                        region,
                        filter.filterId);

                // DTCN filter: only when it references a CICS region
                if (dtcnFilter != null && dtcnFilter.hasCicsRegion()) {
                    filter.isDtcn = true;
                    // The DTCN key includes the CICS region, so two filters with the same host and
                    // user but different regions get distinct keys.
                    filter.dtcnProfileKey = new ProfileServiceKey(filter.profileService.getHostname(),
                            filter.profileService.getUser(), dtcnFilter.getCicsRegion());

                    profile.setOverWriteExistingProfile(true);
                    profile.addDtcnCriterion(ProfileCriterion.CLIENTIP, dtcnFilter.getClientIP());
                    profile.addDtcnCriterion(ProfileCriterion.COMMAREADATA, dtcnFilter.getCommareaData());
                    profile.addDtcnCriterion(ProfileCriterion.COMMAREAOFFSET, dtcnFilter.getCommareaOffset());
                    profile.addDtcnCriterion(ProfileCriterion.CONTAINERDATA, dtcnFilter.getContainerData());
                    profile.addDtcnCriterion(ProfileCriterion.CONTAINERNAME, dtcnFilter.getContainerName());
                    profile.addDtcnCriterion(ProfileCriterion.CONTAINEROFFSET, dtcnFilter.getContainerOffset());

                    List<Proxy.Program> programs = dtcnFilter.getProgramsList();
                    if (!programs.isEmpty()) {
                        // With programs listed, one PROGRAM criterion with an empty value gets a
                        // LOADNAME/PGMNAME child pair for each program, so two programs give four
                        // children.
                        FilterCriterion prog = profile.addDtcnCriterion(ProfileCriterion.PROGRAM, ""); //$NON-NLS-1$
                        for (final Proxy.Program program: programs) {
                            FilterCriterion loadName = new FilterCriterion(ProfileCriterion.LOADNAME, program.getLoadModule());
                            FilterCriterion pgmName = new FilterCriterion(ProfileCriterion.PGMNAME, program.getCompileUnit());
                            prog.addChild(loadName);
                            prog.addChild(pgmName);
                        }
                    }
                    else {
                        // Without programs, a single PROGRAM criterion holds a wildcard pair, "*"
                        // for both the load module and the compile unit.
                        FilterCriterion prog = profile.addDtcnCriterion(ProfileCriterion.PROGRAM, GHMessages.AgentFilter_1);
                        FilterCriterion loadName = new FilterCriterion(ProfileCriterion.LOADNAME, "*"); //$NON-NLS-1$
                        FilterCriterion pgmName = new FilterCriterion(ProfileCriterion.PGMNAME, "*"); //$NON-NLS-1$
                        prog.addChild(loadName);
                        prog.addChild(pgmName);
                    }

                    profile.addDtcnCriterion(ProfileCriterion.NETNAME, dtcnFilter.getNetName());
                    profile.addDtcnCriterion(ProfileCriterion.TERMINALID, dtcnFilter.getTerminalId());
                    profile.addDtcnCriterion(ProfileCriterion.TRANSACTIONID, dtcnFilter.getTransactionId());
                    profile.addDtcnCriterion(ProfileCriterion.USERID, dtcnFilter.getUserId());

                    // Example: filterId F1, DBRMs [A, B] and databaseName " db2a " give
                    // "EQA_DBG_RIT_ID=F1","EQA_DBG_DBRM=A,B","EQA_DBG_DB2SSID=DB2A". The name is
                    // upper-cased first and then trimmed. The closing quote is left off here and
                    // added below.
                    String enVarContentsNoTrace = ENVAR_BEGIN + ENVAR_RIT_ID + filter.filterId + ENVAR_CONTINUE
                            + ENVAR_DBRM + buildDbrms(dtcnFilter.getDbrmsList()) + ENVAR_CONTINUE
                            + ENVAR_DB2SSID + databaseName.toUpperCase().trim();

                    String enVarContents = null;
                    if (isPdtdaasTrace) {
                        // With trace on, a fourth pair ,"EQA_DBG_TRACE=3" goes in before the
                        // closing quote.
                        enVarContents = enVarContentsNoTrace + ENVAR_CONTINUE + ENVAR_TRACE + ENVAR_END;
                    }
                    else {
                        enVarContents = enVarContentsNoTrace + ENVAR_END;
                    }

                    profile.addDtcnCriterion(ProfileCriterion.ENVAR, enVarContents);

                    // The boolean URM debug flag is sent as "Y" or "N".
                    profile.addDtcnCriterion(ProfileCriterion.URMDEB, dtcnFilter.getUrmDeb() ? "Y" : "N"); //$NON-NLS-1$  //$NON-NLS-2$
                    profile.addDtcnCriterion(ProfileCriterion.PMAPPLICATION, dtcnFilter.getPmApplication());
                    profile.addDtcnCriterion(ProfileCriterion.PMPLATFORM, dtcnFilter.getPmPlatform());
                    profile.addDtcnCriterion(ProfileCriterion.PMOPERATION, dtcnFilter.getPmOperation());
                    profile.addDtcnCriterion(ProfileCriterion.PMAPPVERMAJ, dtcnFilter.getPmAppVerMaj());
                    profile.addDtcnCriterion(ProfileCriterion.PMAPPVERMIN, dtcnFilter.getPmAppVerMin());
                    profile.addDtcnCriterion(ProfileCriterion.PMAPPVERMIC, dtcnFilter.getPmAppVerMic());
                    profile.addDtcnCriterion(ProfileCriterion.PMSYSID, dtcnFilter.getPmSysId());
                }

                // DTSP filter
                Proxy.DTSPProfileInfo dtspFilter = filter.getDtspProfileInfo();
                if (dtspFilter != null) {
                    // The DTSP key has a null region, so it equals only other region-less keys
                    // with the same host and user.
                    filter.dtspProfileKey = new ProfileServiceKey(filter.profileService.getHostname(), filter.profileService.getUser());

                    filter.isDtsp = true;

                    profile.setOverWriteExistingProfile(true);
                    profile.addDtspCriterion(ProfileCriterion.JOBNAME, dtspFilter.getJobName());
                    profile.addDtspCriterion(ProfileCriterion.STEPNAME, dtspFilter.getStepName());

                    List<Proxy.Program> programs = dtspFilter.getProgramsList();
                    if (!programs.isEmpty()) {
                        for (final Proxy.Program program: programs) {
                            // Unlike the DTCN branch, each program gets its own PROGRAM criterion
                            // with one LOADNAME/PGMNAME pair, so two programs give two PROGRAM
                            // criteria.
                            FilterCriterion prog = profile.addDtspCriterion(ProfileCriterion.PROGRAM, ""); //$NON-NLS-1$
                            FilterCriterion loadName = new FilterCriterion(ProfileCriterion.LOADNAME, program.getLoadModule());
                            FilterCriterion pgmName = new FilterCriterion(ProfileCriterion.PGMNAME, program.getCompileUnit());
                            prog.addChild(loadName);
                            prog.addChild(pgmName);
                        }
                    }
                    else {
                        // The wildcard PROGRAM criterion here has an empty value rather than the
                        // GHMessages.AgentFilter_1 text used in the DTCN branch.
                        FilterCriterion prog = profile.addDtspCriterion(ProfileCriterion.PROGRAM, ""); //$NON-NLS-1$
                        FilterCriterion loadName = new FilterCriterion(ProfileCriterion.LOADNAME, "*"); //$NON-NLS-1$
                        FilterCriterion pgmName = new FilterCriterion(ProfileCriterion.PGMNAME, "*"); //$NON-NLS-1$
                        prog.addChild(loadName);
                        prog.addChild(pgmName);
                    }

                    // The same quoted string as in the DTCN branch, but built from the DTSP DBRM
                    // list.
                    String enVarContentsNoTrace = ENVAR_BEGIN + ENVAR_RIT_ID + filter.filterId + ENVAR_CONTINUE
                            + ENVAR_DBRM + buildDbrms(dtspFilter.getDbrmsList()) + ENVAR_CONTINUE
                            + ENVAR_DB2SSID + databaseName.toUpperCase().trim();

                    String enVarContents = null;
                    if (isPdtdaasTrace) {
                        enVarContents = enVarContentsNoTrace + ENVAR_CONTINUE + ENVAR_TRACE + ENVAR_END;
                    }
                    else {
                        enVarContents = enVarContentsNoTrace + ENVAR_END;
                    }

                    profile.addDtspCriterion(ProfileCriterion.ENVAR, enVarContents);
                }
            }
        }
        return profile;
    }

    /**
     * Joins the DBRM names with commas, so [X, Y, Z] gives "X,Y,Z" and [X] gives "X". A null or
     * empty list gives "", which leaves the pair as EQA_DBG_DBRM= with no value.
     */
    private static String buildDbrms(List<String> dbrmsList) {
        if (dbrmsList == null || dbrmsList.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(dbrmsList.get(0));
        for (int i = 1; i < dbrmsList.size(); i++) {
            sb.append(ENVAR_DBRM_DELIM).append(dbrmsList.get(i));
        }

        return sb.toString();
    }

    public String getFilterId() {
        return filterId;
    }

    public String getName() {
        return name;
    }

    public ProfileGenerator getProfileGenerator() {
        return profileGenerator;
    }

    public Proxy.DTCNProfileInfo getDtcnProfileInfo() {
        return dtcnProfileInfo;
    }

    public Proxy.DTSPProfileInfo getDtspProfileInfo() {
        return dtspProfile;
    }

    public boolean isDtcn() {
        return isDtcn;
    }

    public ProfileServiceKey getDtcnProfileKey() {
        return dtcnProfileKey;
    }

    public ProfileServiceKey getDtspProfileKey() {
        return dtspProfileKey;
    }

    public boolean isDtsp() {
        return isDtsp;
    }

    // Uniquely identifies a profile service (for DTCN, the CICS region is part of the key)
    public static class ProfileServiceKey {
        /**
         * Holds the host passed to the constructor, and getHost returns it.
         */
        private final String url;
        private final String user;
        private final String region;

        /**
         * Both constructors are private, so keys are only created inside AgentFilter.
         */
        private ProfileServiceKey(String host, String user, String region) {
            super();
            this.url = host;
            this.user = user;
            this.region = region;
        }

        private ProfileServiceKey(String host, String user) {
            this(host, user, null);
        }

        public String getHost() {
            return url;
        }

        public String getUser() {
            return user;
        }

        public String getRegion() {
            return region;
        }

        /**
         * Combines url, region and user in that order with multiplier 31, counting null fields as
         * 0. These are the same three fields equals compares, so equal keys hash equally.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result
                     + ((url == null) ? 0 : url.hashCode());
            result = prime * result
                     + ((region == null) ? 0 : region.hashCode());
            result = prime * result
                     + ((user == null) ? 0 : user.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Comparing exact classes means a subclass instance never equals a ProfileServiceKey.
            if (getClass() != obj.getClass())
                return false;
            ProfileServiceKey other = (ProfileServiceKey) obj;
            if (url == null) {
                if (other.url != null)
                    return false;
            } else if (!url.equals(other.url))
                return false;
            if (region == null) {
                if (other.region != null)
                    return false;
            } else if (!region.equals(other.region))
                return false;
            // A null field matches only null, so a DTSP key never equals a DTCN key that has a
            // region.
            if (user == null) {
                if (other.user != null)
                    return false;
            } else if (!user.equals(other.user))
                return false;
            return true;
        }
    }
}
