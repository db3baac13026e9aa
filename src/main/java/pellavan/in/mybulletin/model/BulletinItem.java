package pellavan.in.mybulletin.model;

/**
 * A user in a board's member, follower or post-right list.
 */
public class BulletinItem {

    private String userId, userName;

    public BulletinItem(String userId, String userName, String email) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }
}
