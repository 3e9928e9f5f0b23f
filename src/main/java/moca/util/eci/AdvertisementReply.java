package moca.util.eci;

import java.io.Serializable;

/**
 * The answer to an <tt>Advertisement</tt>.
 */
public class AdvertisementReply implements Serializable {

    /**
     * Tells whether the server holds subscriptions of the subscriber.
     */
    private Boolean hasValidSubscriptions = null;

    /** @see AdvertisementReply#hasValidSubscriptions */
    public Boolean getHasValidSubscriptions () {
        return hasValidSubscriptions;
    }

    /** @see AdvertisementReply#hasValidSubscriptions */
    public void setHasValidSubscriptions (Boolean hasValidSubscriptions) {
        this.hasValidSubscriptions = hasValidSubscriptions;
    }
}
