// Stand-in for JEUS's JeusMessage_CloudSupport (JEUS is not available here): the message that the plug-in logs.
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.logging.message.ErrorMsgManager;

public class JeusMessage_CloudSupport extends JeusMessage {
	public static int _103;
	public static final Level _103_LEVEL = Level.INFO;
	public static final String _103_MSG = "Cloud service provider {0} stopped";
	static {
		ErrorMsgManager.init(JeusMessage_CloudSupport.class);
	}
}
