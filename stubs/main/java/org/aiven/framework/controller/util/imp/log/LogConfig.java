package org.aiven.framework.controller.util.imp.log;

/** Stands in for the aiven framework's log switches. */
public class LogConfig {
	/** Whether Logs writes to the Android log. */
	public static boolean Debug = true;
	/** Whether logs are recorded to a file; nothing records here. */
	public static boolean recodeAble = false;
}
