package moca.util.eci;

/**
 * Data published by a client, to be dispatched to the subscribers of its subject.
 */
public class DataMessage extends Request {

    /**
     * The properties of the event, or null.
     */
    private EventProperties eventProperties = null;

    /**
     * The data to be dispatched.
     */
    private Object data = null;

    /**
     * @param subject The subject of the data.
     * @param data The data to be dispatched.
     */
    public DataMessage (String subject, Object data) {
        this(subject, null, data);
    }

    /**
     * @param subject The subject of the data.
     * @param eventProperties The properties of the event.
     * @param data The data to be dispatched.
     */
    public DataMessage (String subject, EventProperties eventProperties, Object data) {
        super(subject, null);
        this.eventProperties = eventProperties;
        this.data = data;
    }

    /** @see DataMessage#eventProperties */
    public EventProperties getEventProperties () {
        return eventProperties;
    }

    /** @see DataMessage#data */
    public Object getData () {
        return data;
    }
}
