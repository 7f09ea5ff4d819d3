/*
 * Holds the message catalog for the vCloud module. Each entry pairs an int code field, a log Level
 * and a template whose {n} placeholders are filled from the log call's arguments. The int fields
 * are not assigned in this class. The provider classes pass them to JeusLogger.log, and they throw
 * some _MSG strings directly as exception text. The static block hands the class to
 * ErrorMsgManager.init when the class loads.
 */
package com.renmeno.message;

import java.util.logging.Level;

import jeus.util.logging.message.ErrorMsgManager;
import jeus.util.message.JeusMessage;

public class JeusMessage_vCloudSupport extends JeusMessage {
	public static final String moduleName = "vCloud";
	public static int _000;
	public static final Level _000_LEVEL = Level.INFO;
	public static final String _000_MSG = "{0}";
	public static int _001;
	public static final Level _001_LEVEL = Level.INFO;
	/**
	 * Besides being logged, this text is the exception message getAuthToken throws on any non-200
	 * reply from the token endpoint.
	 */
	public static final String _001_MSG = "Check the environment values (VRA_URL, VRA_ID, VRA_PW, VRA_TENANT)";
	public static int _002;
	public static final Level _002_LEVEL = Level.INFO;
	public static final String _002_MSG = "Failed to get AUTH_TOKEN";
	public static int _003;
	public static final Level _003_LEVEL = Level.INFO;
	public static final String _003_MSG = "Failed to get response from vRA API server";
	public static int _004;
	public static final Level _004_LEVEL = Level.INFO;
	public static final String _004_MSG = "Failed to parsing JSON result";
	public static int _005;
	public static final Level _005_LEVEL = Level.INFO;
	/**
	 * Client passes vmName and vmIP as {0} and {1}, and either may be null when this is logged.
	 */
	public static final String _005_MSG = "Missing VM information {vmName = {0}, vmIP = {1}}";
	public static int _006;
	public static final Level _006_LEVEL = Level.INFO;
	/**
	 * Client throws this text for every non-200 status, not only authorization failures.
	 */
	public static final String _006_MSG = "Access is denied";
	static {
		ErrorMsgManager.init(JeusMessage_vCloudSupport.class);
	}
}
