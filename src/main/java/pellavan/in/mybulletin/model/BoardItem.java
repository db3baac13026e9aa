package pellavan.in.mybulletin.model;

import java.io.Serializable;

/**
 * One row of boardMaster. The constructor takes the columns in table order, without modifydate.
 */
public class BoardItem implements Serializable {

    private String boardId, name, boardType, description, imageUrl, qrCode, userName, managerName,
            organization, websiteUrl, address, contactNumber, email, followerCount, lastMessage,
            lastMessageTime, unreadCount;

    public BoardItem(String bid, String boardid, String boardName, String boardType, String isOwner,
                     String isFollower, String isPostRight, String description, String profilePic,
                     String qrCodeImage, String userName, String managerName, String organization,
                     String websiteUrl, String address, String phone, String email, String createdDate,
                     String followerCount, String lastMessage, String lastMessageTime, String messageCount) {
        this.boardId = bid;
        this.name = boardName;
        this.boardType = boardType;
        this.description = description;
        this.imageUrl = profilePic;
        this.qrCode = qrCodeImage;
        this.userName = userName;
        this.managerName = managerName;
        this.organization = organization;
        this.websiteUrl = websiteUrl;
        this.address = address;
        this.contactNumber = phone;
        this.email = email;
        this.followerCount = followerCount;
        this.lastMessage = lastMessage;
        this.lastMessageTime = lastMessageTime;
        this.unreadCount = messageCount;
    }

    public String getBoardId() {
        return boardId;
    }

    public String getName() {
        return name;
    }

    public String getBoardName() {
        return name;
    }

    public String getBoardType() {
        return boardType;
    }

    public String getBoardPrivacy() {
        return boardType;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBoardImage() {
        return imageUrl;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreatorName() {
        return userName;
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

    public String getWebsite() {
        return websiteUrl;
    }

    public String getAddress() {
        return address;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getEmail() {
        return email;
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

    public String getUnreadCount() {
        return unreadCount;
    }

    public String getMessageCount() {
        return unreadCount;
    }
}
