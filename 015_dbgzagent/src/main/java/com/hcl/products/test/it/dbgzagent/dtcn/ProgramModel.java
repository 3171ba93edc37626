/*
 * One program entry of a profile request, a load name and program name pair that ProfileGenerator
 * fills, using "*" for a blank value.
 */
package com.hcl.products.test.it.dbgzagent.dtcn;

public class ProgramModel {

    private String loadname;
    private String pgmname;

    public String getLoadname() {
        return loadname;
    }

    public void setLoadname(final String loadname) {
        this.loadname = loadname;
    }

    public String getPgmname() {
        return pgmname;
    }

    public void setPgmname(final String pgmname) {
        this.pgmname = pgmname;
    }
}
