package pellavan.in.mybulletin.model;

/**
 * A text post stored while offline and waiting to be sent.
 */
public class OfflinePost {

    private String boardId, tempId, message, boardName;

    public OfflinePost(String boardId, String tempId, String message, String boardName) {
        this.boardId = boardId;
        this.tempId = tempId;
        this.message = message;
        this.boardName = boardName;
    }

    public String getBoardId() {
        return boardId;
    }

    public String getTempId() {
        return tempId;
    }

    public String getMessage() {
        return message;
    }

    public String getBoardName() {
        return boardName;
    }
}
