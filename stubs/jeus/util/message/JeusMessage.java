// Stand-in for JEUS's JeusMessage (JEUS is not available here): the base of message classes.
package jeus.util.message;

public abstract class JeusMessage {
}
