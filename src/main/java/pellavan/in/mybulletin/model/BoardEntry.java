package pellavan.in.mybulletin.model;

import org.json.JSONException;
import org.json.JSONObject;

import pellavan.in.mybulletin.utils.ApiConstants;

/**
 * A board object from the server, read into the values saveBoard writes to boardMaster. Missing
 * keys read as "", except messageCount, which reads as "0".
 */
public class BoardEntry {

    private String bid, boardId, boardName, boardType, description, managerName, organization,
            websiteUrl, email, phone, address, profilePic, qrCodeImage, isOwner, isPostRight,
            isFollower, userName, createdDate, followerCount, lastMessage, lastMessageTime,
            messageCount;

    public BoardEntry(String json) throws JSONException {
        JSONObject board = new JSONObject(json);
        bid = board.optString("id");
        boardId = board.optString(ApiConstants.boardIdKey);
        boardName = board.optString(ApiConstants.boardNameKey);
        boardType = board.optString(ApiConstants.boardTypeKey);
        description = board.optString(ApiConstants.descriptionKey);
        managerName = board.optString(ApiConstants.managerNameKey);
        organization = board.optString(ApiConstants.organizationKey);
        websiteUrl = board.optString(ApiConstants.websiteKey);
        email = board.optString(ApiConstants.emailForBoardKey);
        phone = board.optString(ApiConstants.contactNumberKey);
        address = board.optString(ApiConstants.addressKey);
        profilePic = board.optString(ApiConstants.profilePicKey);
        qrCodeImage = board.optString("qrCodeImg");
        isOwner = board.optString("isOwner");
        isPostRight = board.optString("isPostRight");
        isFollower = board.optString("isFollower");
        userName = board.optString("ownerName");
        createdDate = board.optString("createdDate");
        followerCount = board.optString("followerCount");
        lastMessage = board.optString("lastMessage");
        lastMessageTime = board.optString("lastMessageTime");
        messageCount = board.optString("messageCount", "0");
    }

    public String getBid() {
        return bid;
    }

    public String getBoardId() {
        return boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public String getBoardType() {
        return boardType;
    }

    public String getDescription() {
        return description;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getIsOwner() {
        return isOwner;
    }

    public String getIsPostRight() {
        return isPostRight;
    }

    public String getIsFollower() {
        return isFollower;
    }

    public String getQrCodeImage() {
        return qrCodeImage;
    }

    public String getManagerName() {
        return managerName;
    }

    public String getOrganization() {
        return organization;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getUserName() {
        return userName;
    }

    public String getFollowerCount() {
        return followerCount;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getLastMessageTime() {
        return lastMessageTime;
    }

    public String getMessageCount() {
        return messageCount;
    }
}
