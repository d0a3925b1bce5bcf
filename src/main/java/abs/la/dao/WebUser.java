package abs.la.dao;

/**
 * A user of the web service; the app keeps the one that logged in last.
 */
public class WebUser {

    private long webUserId;

    public long getWebUserId() {
        return webUserId;
    }

    public void setWebUserId(long webUserId) {
        this.webUserId = webUserId;
    }
}
