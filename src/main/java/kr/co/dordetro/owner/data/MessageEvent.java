package kr.co.dordetro.owner.data;

/**
 * Carries one message string as an event value.
 */
public class MessageEvent {
    public String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
