package moca.util.eci;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The properties of an event, each an <tt>Attributes</tt> keyed by its name.
 */
public class EventProperties implements Serializable {

    /**
     * The attributes, keyed by their names.
     */
    private Hashtable atributesHashTable = new Hashtable();

    /**
     * Adds an attribute, replacing one of the same name.
     * @param atribute The attribute to be added.
     */
    public void addAtribute (Attributes atribute) {
        atributesHashTable.put(atribute.getName(), atribute);
    }

    /**
     * @param name The name of an attribute.
     * @return The attribute of that name, or null.
     */
    public Attributes getAtribute (String name) {
        return (Attributes) atributesHashTable.get(name);
    }

    /** @see EventProperties#atributesHashTable */
    public Hashtable getAtributesHashTable () {
        return atributesHashTable;
    }

    /**
     * @return The names of the attributes.
     */
    public Enumeration getPropertyNames () {
        return atributesHashTable.keys();
    }
}
