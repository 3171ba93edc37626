// Stand-in for com.ibm.rational.test.lt.core.logging.IPDLog of the performance workbench (a host
// program, not served): the problem-determination log. Levels are the workbench's numbers (15 info,
// 19 detail, 69 error). Written from its callers (025's RptServerStartupServiceImpl).
package com.ibm.rational.test.lt.core.logging;

public interface IPDLog {

	public String prepareMessage(ILTPlugin plugin, String msgId, int level, String[] args);

	public boolean wouldLog(ILTPlugin plugin, int level);

	public void log(ILTPlugin plugin, String msgId, int level);

	public void log(ILTPlugin plugin, String msgId, int level, String[] args);

	public void log(ILTPlugin plugin, String msgId, int level, String[] args, Throwable t);

	public void log(ILTPlugin plugin, String msgId, int level, Throwable t);
}
