// Stand-in for com.ibm.rational.test.lt.core.logging.PDLog of the performance workbench (a host
// program, not served): logs through java.util.logging, one logger per plug-in class; level 69 and
// above is SEVERE, 49 and above WARNING, 15 and above INFO, lower FINE. A message is its id followed
// by its arguments. Written from its callers (024/025).
package com.ibm.rational.test.lt.core.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PDLog implements IPDLog {

	public static final PDLog INSTANCE = new PDLog();

	private static Logger logger(ILTPlugin plugin) {
		return Logger.getLogger(plugin == null ? PDLog.class.getName() : plugin.getClass().getName());
	}

	private static Level toLevel(int level) {
		return level >= 69 ? Level.SEVERE : level >= 49 ? Level.WARNING : level >= 15 ? Level.INFO : Level.FINE;
	}

	@Override
	public String prepareMessage(ILTPlugin plugin, String msgId, int level, String[] args) {
		return args == null || args.length == 0 ? msgId : msgId + ": " + String.join(", ", args); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean wouldLog(ILTPlugin plugin, int level) {
		return logger(plugin).isLoggable(toLevel(level));
	}

	@Override
	public void log(ILTPlugin plugin, String msgId, int level) {
		log(plugin, msgId, level, null, null);
	}

	@Override
	public void log(ILTPlugin plugin, String msgId, int level, String[] args) {
		log(plugin, msgId, level, args, null);
	}

	@Override
	public void log(ILTPlugin plugin, String msgId, int level, String[] args, Throwable t) {
		logger(plugin).log(toLevel(level), prepareMessage(plugin, msgId, level, args), t);
	}

	@Override
	public void log(ILTPlugin plugin, String msgId, int level, Throwable t) {
		log(plugin, msgId, level, null, t);
	}
}
