package moca.util.eci;

/**
 * A message by which a subscriber confirms that it is still active.
 */
public class Advertisement extends Request {

    public Advertisement () {
        super(null, null);
    }
}
