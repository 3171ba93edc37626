/*
 * Lists the criteria a debug profile can carry and pairs each constant with the lowercase key used
 * for it in json. FilterCriterion uses the constant name itself as the XML element name, so
 * renaming a constant changes the generated XML. PROGRAM is the constant whose node nests child
 * criteria.
 */
package com.hcl.products.test.it.dbgzagent.dtcn;

/**
 * Enumerator with the list of field names from GZ DTCN and DTSP Profile APIs
 * and the corresponding json names from the json response
 */
public enum ProfileCriterion {
    ACTIVATION("activation"),
    PROGRAM("program"),
    PGMNAME("pgmname"),
    LOADNAME("loadname"),
    JOBNAME("jobname"),
    STEPNAME("stepname"),
    TRANSACTIONID("transactionid"),
    TERMINALID("terminalid"),
    USERID("userid"),
    NETNAME("netname"),
    CLIENTIP("clientip"),
    COMMAREAOFFSET("commareaoffset"),
    COMMAREADATA("commareadata"),
    CONTAINERNAME("containername"),
    CONTAINEROFFSET("containeroffset"),
    CONTAINERDATA("containerdata"),
    URMDEB("urmdeb"),
    TRIGGER("trigger"),
    LEVEL("level"),
    SESSTYPE("sesstype"),
    SESSADDR("sessaddr"),
    SESSPORT("sessport"),
    PROMPTLEVEL("promptlevel"),
    ENVAR("envar"),
    PMAPPLICATION("pmapplication"),
    PMPLATFORM("pmplatform"),
    PMOPERATION("pmoperation"),
    PMAPPVERMAJ("pmappvermaj"),
    PMAPPVERMIN("pmappvermin"),
    PMAPPVERMIC("pmappvermic"),
    PMSYSID("pmsysid"),
    UUID("uuid");

    private String jsonName;

    private ProfileCriterion(String jsonName) {
        this.jsonName = jsonName;
    }

    /**
     * Returns the json key, which differs from name() only in case: PGMNAME maps to pgmname.
     */
    public String getJsonName() {
        return jsonName;
    }
}
