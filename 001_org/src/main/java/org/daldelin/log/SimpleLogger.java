package org.daldelin.log;

/**
 * The platform's logger: Simple Log's logger, configured by the file that
 * simplelog.configuration names (OakConfig.initConfig sets it to conf/oak.properties).
 */
public class SimpleLogger extends org.grlea.log.SimpleLogger {

	public SimpleLogger(Class<?> sourceClass) {
		super(sourceClass);
	}
}
