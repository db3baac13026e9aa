package pellavan.in.mybulletin.model;

/**
 * One row of boardPost. The follower and owner screens read the same values under different
 * names, so each value is kept under every name they use.
 */
public class PostItem {

    public int id, postId;
    public String date, postDate;
    public String time, postTime;
    public String userName;
    public String text, message;
    public String postFile, filePath;
    public String fileStore;
    public String uploadStatus, postUpload;
    public String isDeleted;
    // rateValue is the post's rating count; rating is "1" when this user has rated the post.
    public String rateValue;
    public String rating;
    public String type, postType;
    public String byteImagePath;
    public String thumbnailUrl;

    public PostItem(int id, String date, String time, String userName, String text, String postFile,
                    String fileStore, String uploadStatus, String isDeleted, String isRead,
                    String rating, String userRating, String type, String byteImagePath,
                    String thumbnailUrl) {
        this.id = this.postId = id;
        this.date = this.postDate = date;
        this.time = this.postTime = time;
        this.userName = userName;
        this.text = this.message = text;
        this.postFile = this.filePath = postFile;
        this.fileStore = fileStore;
        this.uploadStatus = this.postUpload = uploadStatus;
        this.isDeleted = isDeleted;
        this.rateValue = rating;
        this.rating = userRating;
        this.type = this.postType = type;
        this.byteImagePath = byteImagePath;
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getId() {
        return id;
    }

    public int getPostId() {
        return postId;
    }
}
