// Stand-in for com.ibm.rational.test.lt.core.logging.ILTPlugin of the performance workbench (a host
// program, not served): a plug-in that logs through PDLog. Written from its callers (024's
// RPTServerBundlePlugin implements it).
package com.ibm.rational.test.lt.core.logging;

public interface ILTPlugin {
}
