// Stand-in for ServerInformation of the test-management adapter library (not served): the server an
// adapter works for and the user it acts as; written from its callers.
package com.ibm.rqm.adapter.library.data;

public class ServerInformation {

    final String url;
    final String user;
    final String password;

    public ServerInformation(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }
}
