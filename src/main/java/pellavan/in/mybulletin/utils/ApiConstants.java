/*
 * Holds process-wide shared values as public static, non-final fields: file locations, the server
 * address, endpoint names, request parameter names, event and action names, and in-memory
 * collections of records. It has no methods, so any code can read or reassign any field at any
 * time. Every field except the five File fields gets its value once, when the class is first
 * initialized.
 */
package pellavan.in.mybulletin.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import pellavan.in.mybulletin.model.BulletinItem;

public class ApiConstants {

    // folder directories

    public static File downloadDir;
    public static File cacheDir;
    public static File imageFile;
    public static File documentFile;
    public static File tempFile;

    // request urls

    // The system properties "baseUrl" and "serverHost" point a run at another server
    public static String baseUrl = System.getProperty("baseUrl", "http://203.0.113.10:8080/GlobalBoard/");
    /**
     * System.getProperty is read only once, during static initialization, so setting either
     * property after the class has loaded leaves the value as it was.
     */
    public static String serverHost = System.getProperty("serverHost", "203.0.113.20");
    public static String signUpUrl = "signUp.htm";
    public static String signInUrl = "signIn.htm";
    public static String boardListUrl = "getBoardList.htm";
    public static String updatePasswordUrl = "updatePassword.htm";
    public static String followBoardUrl = "followBoard.htm";
    public static String searchBoardUrl = "searchBoard.htm";
    public static String deleteBoardUrl = "deleteBoard.htm";
    public static String createBoardUrl = "createBoard.htm";
    public static String unfollowBoardUrl = "unfollowBoard.htm";
    public static String boardRightListUrl = "getBoardRightList.htm";
    public static String transferOwnershipUrl = "transferOwnership.htm";
    public static String postRightPermissionUrl = "giveOrGiveUpPostRightPermission.htm";
    public static String updateBoardDetailsUrl = "updateBoardDetails.htm";
    public static String updateProfilePicUrl = "updateProfilePic.htm";
    public static String boardDetailsUrl = "getBoardDetails.htm";
    public static String followRequestListUrl = "getListOfUsersRequestForBoardFollow.htm";
    public static String boardFollowersUrl = "getBoardFollowersList.htm";
    public static String acceptOrDeclineRequestUrl = "acceptOrDeclineUsersRequest.htm";
    public static String postMessageUrl = "postMessage.htm";
    public static String postListUrl = "getPostList.htm";
    public static String givePostRateUrl = "givePostRate.htm";
    public static String deletePostUrl = "deletePost.htm";
    public static String forgotPasswordUrl = "forgotPassword.htm";

    // request keys

    public static String postIdKey = "postId";
    public static String rateKey = "rate";
    public static String emailKey = "email";
    public static String passwordKey = "password";
    public static String deviceIdKey = "deviceId";
    public static String nameKey = "name";
    public static String phoneNoKey = "phoneNo";
    public static String loginTypeKey = "loginType";
    public static String userIdKey = "userId";
    public static String boardListForKey = "boardListFor";
    public static String newPasswordKey = "newPassword";
    public static String boardIdKey = "boardId";
    public static String boardNameKey = "boardName";
    public static String ownerKey = "owner";
    public static String boardTypeKey = "boardType";
    public static String descriptionKey = "description";
    public static String managerNameKey = "managerName";
    public static String organizationKey = "organization";
    public static String websiteKey = "website";
    public static String emailForBoardKey = "emailForBoard";
    public static String contactNumberKey = "contactNumber";
    public static String addressKey = "address";
    public static String profilePicKey = "profilePic";
    public static String permissionKey = "permission";
    public static String transferUserIdKey = "transferUserId";
    public static String confirmationKey = "confirmation";
    public static String messageKey = "message";
    public static String postedFileKey = "postedFile";
    public static String tempIdKey = "tempId";
    public static String limitKey = "limit";
    public static String postTypeKey = "postType";
    public static String tokenKey = "token";

    /**
     * Names of actions and events; the values mix camelCase and all-lowercase forms, so each must
     * be matched exactly as written.
     */
    public static String deleteAction = "delete";
    public static String postRightGivenEvent = "postRightGiven";
    public static String postRightGiveUpEvent = "postRightGiveUp";
    public static String ownershipTransferedEvent = "ownershipTransfered";
    public static String requestRejectedEvent = "requestRejected";
    public static String requestAcceptedEvent = "requestAccepted";
    public static String removedFromBoardEvent = "removedFromBoard";
    public static String messagePostedEvent = "messagePosted";
    public static String downloadFileAction = "downloadFile";
    public static String messageUpdateEvent = "messageupdate";
    public static String privateRequestEvent = "privateRequest";

    /**
     * These two lists are created once and shared by all code that uses this class; ArrayList does
     * no synchronization of its own.
     */
    public static ArrayList<BulletinItem> boardList = new ArrayList<>();
    public static ArrayList<BulletinItem> postList = new ArrayList<>();

    /**
     * Each record is a HashMap from field name to string value, one list for boards and one for
     * posts.
     */
    public static ArrayList<HashMap<String,String>> boardMaps = new ArrayList<>();
    public static ArrayList<HashMap<String,String>> postMaps = new ArrayList<>();

    /**
     * A LinkedHashSet keeps records in insertion order and drops any map equal to one already
     * held, meaning one with the same key-value pairs. A map's hash code follows its contents, so
     * a map changed after it is added can no longer be found or removed.
     */
    public static LinkedHashSet<HashMap<String,String>> uniqueRecords = new LinkedHashSet<HashMap<String,String>>();

}
