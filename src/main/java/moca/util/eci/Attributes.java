package moca.util.eci;

import java.io.Serializable;

/**
 * A property of an event: its name, its SQL type and its value.
 */
public class Attributes implements Serializable {

    /**
     * The name of the property, the column it is stored in.
     */
    private String name = null;

    /**
     * The SQL type of the column, as in <tt>INT</tt> or <tt>VARCHAR(64)</tt>.
     */
    private String type = null;

    /**
     * The value of the property.
     */
    private Object value = null;

    /**
     * @param name The name of the property.
     * @param type The SQL type of the property.
     * @param value The value of the property.
     */
    public Attributes (String name, String type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    /** @see Attributes#name */
    public String getName () {
        return name;
    }

    /** @see Attributes#type */
    public String getType () {
        return type;
    }

    /**
     * @return The value as SQL literal text: a number or a boolean as it is,
     * anything else in single quotes with its backslashes and quotes doubled.
     */
    public String getValue () {
        if (value instanceof Number || value instanceof Boolean)
            return value.toString();
        return new StringBuffer("'").append(String.valueOf(value).replace("\\", "\\\\").replace("'", "''")).append("'").toString();
    }
}
