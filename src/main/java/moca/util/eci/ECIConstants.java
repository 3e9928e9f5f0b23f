package moca.util.eci;

import java.io.ObjectInputFilter;

/**
 * Constants shared by the event server and its clients.
 */
public class ECIConstants {

    /** The TCP communication protocol. */
    public static final Integer TCP = Integer.valueOf(0);

    /** The UDP communication protocol. */
    public static final Integer UDP = Integer.valueOf(1);

    /** The action type of a subscription request. */
    public static final Integer SUBSCRIBE = Integer.valueOf(0);

    /** The action type of an unsubscription request. */
    public static final Integer UNSUBSCRIBE = Integer.valueOf(1);

    /** A notifications limit without limit. */
    public static final Integer INFINITE = Integer.valueOf(-1);

    /** The state of a subscription whose expression holds. */
    public static final Boolean NORMAL = Boolean.FALSE;

    /** The state of a subscription whose expression does not hold. */
    public static final Boolean NEGATION = Boolean.TRUE;

    /** The settings of the filter database. */
    public static final String DB_DRIVER = "org.mariadb.jdbc.Driver";
    public static final String DB_URL = "jdbc:mariadb://localhost:3306/eci";
    public static final String DB_USER = "eci";
    public static final String DB_PWD = "eci";

    /** The table that keeps one row of event properties per subject. */
    public static final String TB_NAME = "eci_events";

    /** The SQL fragments completed by <tt>DBAdministration</tt>. */
    public static final String createTableCommand = "CREATE TABLE " + TB_NAME + " (subject VARCHAR(255) NOT NULL PRIMARY KEY)";
    public static final String deleteTableCommand = "DROP TABLE IF EXISTS " + TB_NAME;
    public static final String prefixSelectCommand = "SELECT * FROM " + TB_NAME + " WHERE subject = ";
    public static final String prefixDeleteCommand = "DELETE FROM " + TB_NAME + " WHERE subject = ";
    public static final String prefixInsertCommand = "INSERT INTO " + TB_NAME + " ";
    public static final String suffixInsertCommand = " VALUES";
    public static final String prefixUpdateCommand = "UPDATE " + TB_NAME + " SET ";
    public static final String suffixUpdateCommand = " WHERE subject = ";
    public static final String prefixAlterCommand = "ALTER TABLE " + TB_NAME + " ADD ";

    /**
     * The classes a received message may hold, with the depth of its nesting and the
     * length of its arrays; anything else is refused when the message is read.
     */
    public static final ObjectInputFilter SERIAL_FILTER = ObjectInputFilter.Config.createFilter(
        "maxdepth=20;maxarray=65536;moca.util.eci.*;java.lang.*;java.util.*;java.net.SocketAddress;java.net.Inet*;!*");

    /**
     * @param protocol The protocol to be checked.
     * @return true if the protocol is TCP or UDP.
     */
    public static boolean isValidProtocol (Integer protocol) {
        return TCP.equals(protocol) || UDP.equals(protocol);
    }
}
