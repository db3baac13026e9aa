package pellavan.in.mybulletin.model;

/**
 * One board from searchBoard. id is the user's pending follow request for the board (JSON null
 * when there is none), boardId is the board's id that followBoard takes.
 */
public class BulletinSearchItem {

    private String id, boardId, boardName, followerCount, boardType, ownerName;

    public BulletinSearchItem(String id, String boardId, String boardName, String followerCount,
                              String boardType, int numberOfTimeRequested, String confirmation,
                              String ownerName) {
        this.id = id;
        this.boardId = boardId;
        this.boardName = boardName;
        this.followerCount = followerCount;
        this.boardType = boardType;
        this.ownerName = ownerName;
    }

    public String getRequestId() {
        return id;
    }

    public String getBoardId() {
        return boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public String getFollowerCount() {
        return followerCount;
    }

    public String getIsPublic() {
        return boardType;
    }

    public String getCreatedBy() {
        return ownerName;
    }
}
