// Stand-in for JEUS's ErrorMsgManager (JEUS is not available here): numbers the _NNN messages of a message class.
package jeus.util.logging.message;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ErrorMsgManager {
	private static final Map<Integer, String> messages = new ConcurrentHashMap<>();
	private static int lastId;

	// gives each public static int _NNN field a unique id and registers its _NNN_MSG under it
	public static synchronized void init(Class<?> messageClass) {
		try {
			for (Field field : messageClass.getFields()) {
				if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())
						&& field.getName().matches("_\\d+")) {
					field.setInt(null, ++lastId);
					messages.put(lastId, (String) messageClass.getField(field.getName() + "_MSG").get(null));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(messageClass.getName(), e);
		}
	}

	public static String getMessage(int id) {
		return messages.get(id);
	}
}
