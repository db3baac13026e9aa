/*
 * Keeps each signed-in account's boards and posts in its own SQLite file and gives the rest of the
 * app reads, inserts, updates and soft deletes on two tables. One table holds boards, unique by
 * boardid, with role flags and a last-message summary. The other holds posts, unique by postid,
 * with upload, deleted and read flags. Each method calls open() to get the shared writable
 * connection, runs its SQL and mostly calls close() before returning. The Cursor-returning methods
 * leave the connection open for the caller, and the synchronized methods share the values,
 * statement and sql fields.
 */
package pellavan.in.mybulletin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import pellavan.in.mybulletin.model.BoardEntry;
import pellavan.in.mybulletin.model.BoardItem;
import pellavan.in.mybulletin.model.PostItem;
import pellavan.in.mybulletin.utils.PrefStore;

public class BoardDatabase {


    // PUBLIC STATIC VARIABLES
    public static final int DATABASE_VERSION = 2;

    // TABLE VARIABLES
    public final static String TABLE_BOARD_MASTER = "boardMaster";
    public final static String TABLE_POST = "boardPost";


    // VARIABLES
    private final Context context;
    /**
     * Built once in the constructor, so the database file this instance uses is fixed for its
     * lifetime.
     */
    private DatabaseHelper helper;
    /**
     * Reassigned by every open(), and close() closes whatever it holds, so no method can rely on
     * it staying open across calls.
     */
    private SQLiteDatabase db;
    /**
     * Compiled afresh inside each store call and closed in that call's finally block.
     */
    private SQLiteStatement statement;
    private String sql;
    /**
     * Shared scratch map for the synchronized board and post writes; some methods clear it and
     * others swap in a new instance, so no method may expect earlier contents.
     */
    private ContentValues values = new ContentValues();
    /**
     * Kept as a field; a delete that throws sets it to false.
     */
    private boolean deleteSucceeded;
    private PrefStore session;

    public BoardDatabase(Context ctx) {
        this.context = ctx;
        session = new PrefStore(this.context);
        helper = new DatabaseHelper(this.context, new PrefStore(ctx).getEmail() + "_" + new PrefStore(context).getLoginType() + ".db", null, DATABASE_VERSION);
    }


    /**
     * Returns the postid of each multimedia post in the board that is neither uploaded nor
     * deleted. It returns null if the query throws, and the connection stays open for the caller
     * to read the cursor.
     */
    public Cursor getUnuploadedMediaPosts(int boardId) {
        Cursor post = null;

        open();
        try {
            String SQL_STATEMENT_GET_DELETED_POST = "SELECT postid FROM " + TABLE_POST +
                    " where postupload = 0" + " and posttype = 'multimedia' and deleted = 0"
                    + " and boardid" + " =  " + boardId;
            post = db.rawQuery(SQL_STATEMENT_GET_DELETED_POST, null);
        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_GET_DELETED_POST_ERROR db --> " + e.toString());
            e.printStackTrace();
        }
        return post;
    }


    /**
     * Pages posts from newest backwards, then shows the page oldest first. For example, startCount
     * "20" and postFetchCount "10" make the inner query skip the 20 newest non-deleted posts and
     * take the next 10, which the outer query then sorts by ascending postdatetime. The limit
     * values are bound as strings and SQLite reads them as numbers.
     */
    public Cursor getPostList(String boardId, String startCount, String postFetchCount) {
        Cursor post = null;
        open();
        try {
            String SQL_STATEMENT_POST_LIST = "select * from (SELECT * FROM "
                    + TABLE_POST + " where boardid = ?" +
                    " and deleted = 0 group by postid ORDER BY postdatetime DESC limit ?,?"
                    + ") order by postdatetime ASC";

            post = db.rawQuery(SQL_STATEMENT_POST_LIST, new String[]{boardId, startCount, postFetchCount});
        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_POST_LIST_ERROR db --> " + e.toString());
            e.printStackTrace();
        }
        return post;
    }


    /**
     * The helper hands back its cached connection while it is open and a new one after close(), so
     * each method calls this first to undo the close() at the end of the previous call.
     */
    public BoardDatabase open() {
        db = helper.getWritableDatabase();
        return this;
    }


    /**
     * Matches rows by postid, which the where clause includes as a number. Errors are printed and
     * swallowed, so the caller cannot tell whether a row changed.
     */
    public synchronized void updatePost(ContentValues values, int postId) {

        open();
        try {
            // The helper returns the connection the first open() already produced, so this second
            // call changes nothing.
            open();
            db.update(TABLE_POST, values, "postid" + " = " + postId, null);
        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_UPDATE_POST_ERROR db --> " + e.toString());
        }
        close();
    }


    /**
     * Rows are matched on bid, not on the unique boardid column, and any exception is dropped
     * without a trace.
     */
    public synchronized void updateBoard(ContentValues values, String boardId) {
        open();
        try {
            db.update(TABLE_BOARD_MASTER, values,
                    "bid" + " = ?", new String[]{boardId});
        } catch (Exception e) {

        }
        close();
    }


    /**
     * INSERT OR REPLACE keys on the unique postid column, so storing an existing postid deletes
     * the old row and inserts a fresh one with a new _id. The posted argument goes into
     * postupload, and deleted is always bound "0", which brings back a post that was marked
     * deleted. A text post keeps posttext and an empty postfile; any other type keeps postFile and
     * an empty posttext. bindString rejects null, and the outer catch turns that into a printed
     * error with nothing stored.
     */
    public synchronized void storePost(String boardId, int postId, String postdate,
                          String posttext, String membername, String postFile,
                          String filestore, String posted, String isRead, String rating, String userRating,
                          String postType) {
        open();
        try {
            db.beginTransactionNonExclusive();
            try {

                sql = "INSERT OR REPLACE INTO "
                        + TABLE_POST
                        + "("
                        + "boardid,postid,postdatetime,"
                        + "membername,posttext,postfile,"
                        + "filestore,postupload,deleted,"
                        + "isread,rating,userRating," +
                        "posttype,byteImagePath,thumbImagePath)" +
                        " VALUES( ?,?,?,?,?,?,?,?,?,?," +
                        "?,?,?,?,?)";

                // Placeholder 15, thumbImagePath, is never bound, so it is stored as NULL, and a
                // replaced row loses any thumbnail path it had.
                statement = db.compileStatement(sql);
                statement.bindString(1, boardId);
                statement.bindLong(2, postId);
                statement.bindString(3, postdate);
                statement.bindString(4, membername);
                if (postType.equals("text")) {
                    statement.bindString(5, posttext);
                    statement.bindString(6, "");
                } else {
                    statement.bindString(5, "");
                    statement.bindString(6, postFile);
                }
                statement.bindString(7, filestore);
                statement.bindString(8, posted);
                statement.bindString(9, "0");
                statement.bindString(10, isRead);
                statement.bindString(11, rating);
                statement.bindString(12, userRating);
                statement.bindString(13, postType);
                statement.bindString(14, "");

                statement.execute();
                // statement is a shared field that is recompiled on every store call and closed
                // when the call ends. Clearing bindings drops the bound strings.
                statement.clearBindings();
                // If any step before this throws, endTransaction in the finally block rolls the
                // insert back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                statement.close();
            }

        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_STORE_POST_ERROR db --> " + e.toString());
        }
        close();
    }


    // Inserts or replaces a post; a media file already stored on disk is kept.
    public synchronized void storePostKeepingFile(String boardId, int postId, String postdate,
                                     String posttext, String membername, String postFile,
                                     String filestore, String posted, String isRead, String rating, String userRating,
                                     String postType, String thumbnailPath) {
        // Defaults for a post not yet stored: file not stored and not deleted; postfile is filled
        // only from an existing row.
        String fileStored = "0";
        String deleted = "0";
        String postfile = null;

        open();
        try {
            // Postid is unique, so this finds at most one row, and only one that is not marked
            // deleted.
            Cursor fileStoreStatus = db.rawQuery("select filestore , postfile , deleted " +
                    "from " + TABLE_POST + " where postid = '" + postId + "'" + " and deleted = 0", null);

            if (fileStoreStatus.getCount() > 0) {
                while (fileStoreStatus.moveToNext()) {
                    // For multimedia, the stored path is kept only while that file still exists on
                    // disk. Otherwise filestore resets to "0" and the incoming postFile is used. A
                    // non-multimedia type that already has a row sets fileStored to "1".
                    if (postType.equals("multimedia")) {
                        File f = new File(fileStoreStatus.getString(1));
                        if (f.exists()) {
                            fileStored = fileStoreStatus.getString(0);
                            postfile = fileStoreStatus.getString(1);
                            deleted = fileStoreStatus.getString(2);
                        } else {
                            fileStored = "0";
                            // The lookup only matches deleted = 0, so deleted is always "0" here,
                            // and a post marked deleted is stored again as not deleted.
                            deleted = fileStoreStatus.getString(2);
                            postfile = postFile;
                        }
                    } else {
                        fileStored = "1";

                    }
                }
            }
            fileStoreStatus.close();

            db.beginTransactionNonExclusive();
            try {

                // byteImagePath is not in the column list, and REPLACE deletes the old row, so
                // that column ends up NULL after this insert.
                sql = "INSERT OR REPLACE INTO "
                        + TABLE_POST
                        + "("
                        + "boardid,postid,postdatetime,membername,posttext,postfile," +
                        "filestore,postupload,deleted," + "isread,rating,userRating," +
                        "posttype,thumbImagePath)" +
                        " VALUES( ?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                statement = db.compileStatement(sql);
                statement.bindString(1, boardId);
                statement.bindLong(2, postId);
                statement.bindString(3, postdate);
                statement.bindString(4, membername);
                if (postType.equals("text")) {
                    statement.bindString(5, posttext);
                    statement.bindString(6, "");
                    statement.bindString(7, filestore);
                    statement.bindString(14, thumbnailPath);
                } else {
                    statement.bindString(5, "");
                    // For example, an existing multimedia row with filestore "1" whose file exists
                    // keeps "1" and its old path, even if the server sends a new postFile. A row
                    // with filestore "0" falls to the else branch and takes the incoming filestore
                    // and postFile.
                    if (fileStored.equals("1")) {
                        statement.bindString(7, "1");
                        statement.bindString(6, postfile);
                        statement.bindString(14, thumbnailPath);
                    } else {
                        statement.bindString(7, filestore);
                        statement.bindString(6, postFile);
                        statement.bindString(14, thumbnailPath);
                    }
                }
                statement.bindString(8, posted);
                statement.bindString(9, deleted);
                statement.bindString(10, isRead);
                statement.bindString(11, rating);
                statement.bindString(12, userRating);
                statement.bindString(13, postType);

                statement.execute();
                statement.clearBindings();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                statement.close();
            }

        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_STORE_POST_ERROR db --> " + e.toString());
        }
        close();
    }

    /**
     * "given" grants post right and drops follower, and "transfer" makes the user owner and clears
     * both other flags. Any other value, for example "revoked", makes the user a follower without
     * post right. isowner changes only on "transfer".
     */
    public synchronized void updateBoardRights(String boardId, String types) {
        open();
        values = new ContentValues();
        try {
            if (types.equals("given")) {
                values.put("isfollower", "0"); // now he/she is not follower
                values.put("ispostright", "1"); // now he/she is having post right
            } else if (types.equals("transfer")) {
                values.put("isowner", "1");
                values.put("isfollower", "0"); // now he/she is not follower
                values.put("ispostright", "0");
            } else {
                values.put("isfollower", "1");
                values.put("ispostright", "0");
            }
            db.update(TABLE_BOARD_MASTER, values,
                    "bid" + " = ?", new String[]{boardId});

        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_UPDATE_BOARD_RIGHT_ERROR db --> " + e.toString());
        }

        close();
    }

    /**
     * Deletes each board whose map value is false and keeps those marked true. For example, {"7":
     * true, "9": false} removes only the board with bid 9. Each deleteBoard call opens and closes
     * the connection by itself, and the posts of removed boards are not touched.
     */
    public void deleteUnselectedBoards(HashMap<String, Boolean> selectedList) {

        Iterator<Map.Entry<String, Boolean>> it = selectedList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Boolean> pair = it.next();
            String boardIds = pair.getKey();
            if (!pair.getValue()) {
                deleteBoard(boardIds);
            }
        }
    }


    /**
     * optString gives "" for missing keys, so absent JSON fields become empty columns. The board
     * is always saved as owned, with follower and post-right flags "0", and userType goes into the
     * username column. SQLiteDatabase.insert returns -1 instead of throwing when the unique
     * boardid already exists, so a duplicate leaves the stored row unchanged.
     */
    public synchronized void insertBoardFromJson(JSONObject boardObj, String userType) {

        open();
        try {

            String followerCount = "";
            String description = "";
            String profilePic = "";
            String managerName = "";
            String organization = "";
            String websiteurl = "";
            String address = "";
            String phone = "";
            String email = "";
            String createddate = "";

            values.clear();
            values.put("bid", boardObj.optString("id"));
            values.put("boardid", boardObj.optString("boardId"));
            values.put("boardname", boardObj.optString("boardName"));
            values.put("boardtype", boardObj.optString("boardType"));
            values.put("description", description);
            values.put("profilepic", profilePic);
            values.put("isowner", "1");
            values.put("ispostright", "0");
            values.put("isfollower", "0");
            values.put("qrcodeimage", boardObj.optString("qrCodeImg"));
            values.put("managername", managerName);
            values.put("organization", organization);
            values.put("websiteurl", websiteurl);
            values.put("address", address);
            values.put("phone", phone);
            values.put("email", email);
            values.put("createddate", createddate);
            values.put("username", userType);
            values.put("followercnt", followerCount);
            db.insert(TABLE_BOARD_MASTER, null, values);
            values.clear();
        } catch (Exception e) {

        }

        close();
    }


    /**
     * Tries a plain insert first; if boardid already exists, the catch block updates that row
     * instead, matching on boardid. The update omits lastmsg, lastmsgtime and messageCount, so an
     * existing board keeps its stored summary while its other fields are overwritten. Exceptions
     * of any other type are ignored.
     */
    public synchronized void saveBoard(BoardEntry board) {
        open();
        try {
            values.clear();
            values.put("bid", board.getBid());
            values.put("boardid", board.getBoardId());
            values.put("boardname", board.getBoardName());
            values.put("boardtype", board.getBoardType());
            values.put("description", board.getDescription());
            values.put("profilepic", board.getProfilePic());
            values.put("isowner", board.getIsOwner());
            values.put("ispostright", board.getIsPostRight());
            values.put("isfollower", board.getIsFollower());
            values.put("qrcodeimage", board.getQrCodeImage());
            values.put("managername", board.getManagerName());
            values.put("organization", board.getOrganization());
            values.put("websiteurl", board.getWebsiteUrl());
            values.put("address", board.getAddress());
            values.put("phone", board.getPhone());
            values.put("email", board.getEmail());
            values.put("createddate", board.getCreatedDate());
            values.put("username", board.getUserName());
            values.put("followercnt", board.getFollowerCount());
            values.put("lastmsg", board.getLastMessage());
            values.put("lastmsgtime", board.getLastMessageTime());
            values.put("messageCount", board.getMessageCount());

            // put data in table
            db.insertOrThrow(TABLE_BOARD_MASTER, null, values);
        } catch (Exception e) {
            // For this exception the class string reads "class
            // android.database.sqlite.SQLiteConstraintException", which is what the contains check
            // matches.
            String getClassName = e.getClass().toString();

            if (getClassName != null && getClassName.contains("SQLiteConstraintException")) {
                //update
                System.out.println(" error db --> update board list ");
                values.clear();
                values.put("bid", board.getBid());
                values.put("boardid", board.getBoardId());
                values.put("boardname", board.getBoardName());
                values.put("boardtype", board.getBoardType());
                values.put("description", board.getDescription());
                values.put("profilepic", board.getProfilePic());
                values.put("isowner", board.getIsOwner());
                values.put("ispostright", board.getIsPostRight());
                values.put("isfollower", board.getIsFollower());
                values.put("qrcodeimage", board.getQrCodeImage());
                values.put("managername", board.getManagerName());
                values.put("organization", board.getOrganization());
                values.put("websiteurl", board.getWebsiteUrl());
                values.put("address", board.getAddress());
                values.put("phone", board.getPhone());
                values.put("email", board.getEmail());
                values.put("createddate", board.getCreatedDate());
                values.put("username", board.getUserName());
                values.put("followercnt", board.getFollowerCount());
                db.update(TABLE_BOARD_MASTER, values, "boardid" + " = ?", new String[]{board.getBoardId()});
            }
        }

        // Cleared on both the insert and the update path so the next method that uses the shared
        // map starts empty.
        values.clear();
        close();
    }

    /**
     * Removes rows outright, unlike the post soft delete, and returns true only if at least one
     * row with this bid was deleted. Because the method is synchronized, no other call can
     * overwrite the field between the write and the return.
     */
    public synchronized boolean deleteBoard(String boardId) {
        open();
        try {
            deleteSucceeded = db.delete(TABLE_BOARD_MASTER, "bid" + " = ?", new String[]{boardId}) > 0;
        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_DELETE_BOARD_ERROR db --> " + e.toString());
            deleteSucceeded = false;
        }
        close();
        return deleteSucceeded;
    }


    /**
     * Same ordering as getPostList without an offset: the newest postFetchCount non-deleted posts,
     * returned oldest first.
     */
    public Cursor getLatestPosts(String boardId, String postFetchCount) {
        Cursor post = null;
        open();
        try {
            String SQL_STATEMENT_POST_LIST = "select * from (SELECT * FROM "
                    + TABLE_POST + " where boardid = ?" +
                    " and deleted = 0 group by postid ORDER BY postdatetime DESC limit ?"
                    + ") order by postdatetime ASC";
            post = db.rawQuery(SQL_STATEMENT_POST_LIST, new String[]{boardId, postFetchCount});
        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_POST_LIST_ERROR db --> " + e.toString());
            e.printStackTrace();
        }
        return post;

    }


    /**
     * Returns the board type followed by one role word, with follower checked before post right
     * and post right before owner. For example, flags isfollower "0", ispostright "1", isowner "1"
     * with type "public" give ["public", "postright"]. If no flag is "1", only the type is added;
     * if no row matches, the list is empty.
     */
    public synchronized ArrayList<String> getUserTypes(String boardId) {
        open();
        ArrayList<String> boardType = new ArrayList<>();
        Cursor boardMaster = null;
        try {
            String SQL_MASTER = "SELECT isfollower , ispostright , isowner,boardtype from "
                    + TABLE_BOARD_MASTER + " where bid = ?";

            boardMaster = db.rawQuery(SQL_MASTER, new String[]{boardId});
            while (boardMaster.moveToNext()) {
                boardType.add(boardMaster.getString(3));
                if (boardMaster.getString(0).equals("1")) {
                    boardType.add("follower");
                } else if (boardMaster.getString(1).equals("1")) {
                    boardType.add("postright");
                } else if (boardMaster.getString(2).equals("1")) {
                    boardType.add("owner");
                }
            }
        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_USER_TYPE_ERROR db --> " + e.toString());
        }
        boardMaster.close();
        close();
        return boardType;
    }


    /**
     * Reads columns by position in onCreate's order (2 postid, 3 postdatetime passed twice, 4
     * membername through 9 deleted, 13 posttype, 14 byteImagePath, 15 thumbImagePath). Instead of
     * columns 10 to 12 it passes "1", "0", "0". It does not filter deleted rows and returns null
     * when no row matches.
     */
    public synchronized PostItem getPostDetails(int postId) {
        open();
        PostItem post = null;
        Cursor postItem = null;

        try {
            String SQL_POST_ITEM = "SELECT * FROM"
                    + " " + TABLE_POST + " where postid = " + " " + postId + " " + "ORDER BY postid DESC";
            postItem = db.rawQuery(SQL_POST_ITEM, null);
            while (postItem.moveToNext()) {
                post = new PostItem(postItem.getInt(2), postItem.getString(3), postItem.getString(3),
                        postItem.getString(4), postItem.getString(5), postItem.getString(6),
                        postItem.getString(7), postItem.getString(8), postItem.getString(9),
                        "1", "0", "0", postItem.getString(13), postItem.getString(14), postItem.getString(15));
            }
        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_GET_POST_UPDATE_MESSAGE_ERROR db --> " + e.toString());
            e.printStackTrace();
        }
        postItem.close();
        close();
        return post;
    }

    /**
     * This closes the shared connection. Any cursor still open from a Cursor-returning method
     * stops working after it. The methods that open and close it are synchronized, so a close
     * on one thread never ends another thread's store or update midway.
     */
    public synchronized void close() {
        db.close();
    }


    /**
     * The extra getWritableDatabase returns the same connection open() just set; otherwise this
     * behaves like updatePost.
     */
    public synchronized void reopenAndUpdatePost(ContentValues pValues, int postId) {
        open();
        try {
            db = helper.getWritableDatabase();
            db.update(TABLE_POST, pValues, "postid" + " = " + postId, null);
        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_UPDATE_POST_ERROR db --> " + e.toString());
        }
        close();
    }


    /**
     * Nothing is caught here: a failed update reaches the caller, and close() is not reached in
     * that case.
     */
    public synchronized void updateBoardStrict(ContentValues values, String boardId) {
        open();
        db.update(TABLE_BOARD_MASTER, values,
                "bid" + " = ?", new String[]{boardId});
        close();

    }

    /**
     * For each board it takes the non-deleted post with the largest postid as the last message,
     * and sets messageCount to the sum of isread over all that board's posts, deleted ones
     * included. For example, posts 10 (isread 1), 11 (isread 1, deleted) and 12 (isread 0) give
     * lastmsg from post 12 and messageCount "2". A board with no non-deleted posts keeps its old
     * summary. A multimedia post has an empty posttext, so it sets lastmsg to "".
     */
    public synchronized void refreshLastMessages() {
        open();
        try {

            String sql = "SELECT count.read_count,brp.boardid,posttext,postdatetime" +
                    " FROM boardPost brp inner join" +
                    " (select sum(isread) read_count,boardid from boardPost group by boardid) count " +
                    "on count.boardid=brp.boardid WHERE deleted = 0 and postid" +
                    " in (select MAX(postid) from boardPost WHERE deleted = 0 group by boardid)";
            Cursor cursor = db.rawQuery(sql, null);
            values.clear();
            while (cursor.moveToNext()) {

                values.put("lastmsg", cursor
                        .getString(2));
                values.put("lastmsgtime", cursor
                        .getString(3));
                values.put("messageCount", String
                        .valueOf(cursor.getInt(0)));
                // The post's boardid is matched against the board's bid column, the same pairing
                // used by the waiting-post join and deletePostsOfBoard.
                db.update(TABLE_BOARD_MASTER, values, "bid" + " = ?",
                        new String[]{cursor.getString(1)});
            }

        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_UPDATE_LAST_DATA_ERROR db --> " + e.toString());
        }
        values.clear();
        close();
    }


    /**
     * Soft delete: the row stays but the queries filtering deleted = 0 skip it, and a later store
     * of the same postid binds deleted "0" again.
     */
    public synchronized void deletePost(int postId) {
        open();
        try {
            values = new ContentValues();
            values.put("deleted", "1");
            db.update(TABLE_POST, values, "postid" + " = " + postId, null);
        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_DELETE_POST_ERROR db --> " + e.toString());
        }
        close();
    }


    /**
     * Same update as updateBoard, but a failure is printed instead of dropped.
     */
    public synchronized void updateBoardQuietly(ContentValues values, String boardId) {
        open();
        try {
            db.update(TABLE_BOARD_MASTER, values, "bid" + " = ?", new String[]{boardId});
        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_UPDATE_POST_ERROR db --> " + e.toString());
        }
        close();
    }

    /**
     * Resets the summary fields that refreshLastMessages fills in; exceptions are not caught.
     */
    public synchronized void clearLastMessage(String boardId) {
        open();
        values.clear();
        values.put("lastmsg", "");
        values.put("lastmsgtime", "");
        values.put("messageCount", "0");
        db.update(TABLE_BOARD_MASTER, values, "bid=?", new String[]{boardId});
        close();
    }

    /**
     * Newest inserted boards come first by _id. The getString indices follow onCreate's column
     * order, from 1 bid through 18 createddate and then 20 followercnt through 23 messageCount,
     * skipping 0 _id and 19 modifydate. getBoardsWithPostRight, getBoardById and getFollowedBoards
     * map columns the same way.
     */
    public synchronized ArrayList<BoardItem> getOwnedBoards() {
        open();
        ArrayList<BoardItem> boardList = new ArrayList<>();

        try {
            String SQL_STATEMENT_OWNED = "SELECT * FROM"
                    + " " + TABLE_BOARD_MASTER + " " + "where isowner = 1 ORDER BY _id DESC";
            Cursor myOwnedcursor = db.rawQuery(SQL_STATEMENT_OWNED, null);
            while (myOwnedcursor.moveToNext()) {
                boardList.add(new BoardItem(myOwnedcursor.getString(1), myOwnedcursor.getString(2),
                        myOwnedcursor.getString(3), myOwnedcursor.getString(4), myOwnedcursor.getString(5),
                        myOwnedcursor.getString(6), myOwnedcursor.getString(7), myOwnedcursor.getString(8),
                        myOwnedcursor.getString(9), myOwnedcursor.getString(10), myOwnedcursor.getString(11),
                        myOwnedcursor.getString(12), myOwnedcursor.getString(13), myOwnedcursor.getString(14),
                        myOwnedcursor.getString(15), myOwnedcursor.getString(16), myOwnedcursor.getString(17),
                        myOwnedcursor.getString(18), myOwnedcursor.getString(20), myOwnedcursor.getString(21),
                        myOwnedcursor.getString(22), myOwnedcursor.getString(23)));
            }
        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_GET_OWNER_ERROR db --> " + e.toString());
            e.printStackTrace();
        }

        close();

        return boardList;
    }

    /**
     * "owner" and "follower" pick those flags, and any other value lists boards with post right.
     * Each bid starts as false, ready for a caller to mark boards to keep before passing the map
     * to deleteUnselectedBoards.
     */
    public synchronized HashMap<String, Boolean> getBoardIdsByRole(String types) {
        open();
        HashMap<String, Boolean> boardIdlList = new HashMap<>();

        try {
            String SQL_STATEMENT_BOARD_ID_LIST;
            if (types.equals("owner")) {
                SQL_STATEMENT_BOARD_ID_LIST =
                        "SELECT bid FROM "
                                + TABLE_BOARD_MASTER + " where isowner = 1";
            } else if (types.equals("follower")) {
                SQL_STATEMENT_BOARD_ID_LIST =
                        "SELECT bid FROM "
                                + TABLE_BOARD_MASTER + " where isfollower = 1";
            } else {
                SQL_STATEMENT_BOARD_ID_LIST = "SELECT bid FROM "
                        + TABLE_BOARD_MASTER + " where ispostright = 1";
            }

            Cursor boardIdcursor = db.rawQuery(SQL_STATEMENT_BOARD_ID_LIST, null);
            while (boardIdcursor.moveToNext()) {
                boardIdlList.put(boardIdcursor.getString(0), false);

            }
        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_BOARD_ID_LIST_ERROR db --> " + e.toString());
            e.printStackTrace();
        }

        close();

        return boardIdlList;
    }


    /**
     * Boards where the user has post right, newest inserted first.
     */
    public synchronized ArrayList<BoardItem> getBoardsWithPostRight() {
        open();
        ArrayList<BoardItem> boardList = new ArrayList<>();
        try {
            String SQL_STATEMENT_POST_RIGHT = "SELECT * FROM"
                    + " " + TABLE_BOARD_MASTER + " where ispostright = 1 ORDER BY _id DESC";
            Cursor myPostRightCursor = db.rawQuery(SQL_STATEMENT_POST_RIGHT, null);

            while (myPostRightCursor.moveToNext()) {
                boardList.add(new BoardItem(myPostRightCursor.getString(1), myPostRightCursor.getString(2),
                        myPostRightCursor.getString(3), myPostRightCursor.getString(4), myPostRightCursor.getString(5),
                        myPostRightCursor.getString(6), myPostRightCursor.getString(7), myPostRightCursor.getString(8),
                        myPostRightCursor.getString(9), myPostRightCursor.getString(10), myPostRightCursor.getString(11),
                        myPostRightCursor.getString(12), myPostRightCursor.getString(13), myPostRightCursor.getString(14),
                        myPostRightCursor.getString(15), myPostRightCursor.getString(16), myPostRightCursor.getString(17),
                        myPostRightCursor.getString(18), myPostRightCursor.getString(20), myPostRightCursor.getString(21),
                        myPostRightCursor.getString(22), myPostRightCursor.getString(23)));
            }
        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_GET_POST_RIGHT_ERROR db --> " + e.toString());
            e.printStackTrace();
        }
        close();
        return boardList;
    }


    /**
     * Returns a list that is empty when no board has this bid.
     */
    public synchronized ArrayList<BoardItem> getBoardById(String boardId) {
        open();
        ArrayList<BoardItem> boardItem = new ArrayList<>();

        try {
            String SQL_BOARD_ITEM = "SELECT * FROM"
                    + " " + TABLE_BOARD_MASTER + " where bid = ?";
            Cursor boardItemCursor = db.rawQuery(SQL_BOARD_ITEM, new String[]{boardId});

            while (boardItemCursor.moveToNext()) {
                boardItem.add(new BoardItem(boardItemCursor.getString(1), boardItemCursor.getString(2),
                        boardItemCursor.getString(3), boardItemCursor.getString(4), boardItemCursor.getString(5),
                        boardItemCursor.getString(6), boardItemCursor.getString(7), boardItemCursor.getString(8),
                        boardItemCursor.getString(9), boardItemCursor.getString(10), boardItemCursor.getString(11),
                        boardItemCursor.getString(12), boardItemCursor.getString(13), boardItemCursor.getString(14),
                        boardItemCursor.getString(15), boardItemCursor.getString(16), boardItemCursor.getString(17),
                        boardItemCursor.getString(18), boardItemCursor.getString(20), boardItemCursor.getString(21),
                        boardItemCursor.getString(22), boardItemCursor.getString(23)));

            }

        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_GET_BOARD_DETAILS_ERROR db --> " + e.toString());
            e.printStackTrace();
        }
        close();
        return boardItem;
    }


    /**
     * Unlike the other post queries this does not exclude soft-deleted posts, so the newest row by
     * postdatetime is returned even if it is marked deleted.
     */
    public Cursor getLatestPost(String boardId) {
        Cursor post = null;
        open();
        try {
            String SQL_STATEMENT_LATEST_POST_LIST = "SELECT * FROM "
                    + TABLE_POST + " where boardid = ?" +
                    " group by postid ORDER BY postdatetime DESC LIMIT 1";
            post = db.rawQuery(SQL_STATEMENT_LATEST_POST_LIST, new String[]{boardId});
        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_POST_LIST_ERROR db --> " + e.toString());
            e.printStackTrace();
        }
        return post;

    }


    /**
     * Boards the user follows, newest inserted first.
     */
    public synchronized ArrayList<BoardItem> getFollowedBoards() {
        open();
        ArrayList<BoardItem> boardList = new ArrayList<>();

        try {
            String SQL_STATEMENT_FOLLOWER = "SELECT * FROM"
                    + " " + TABLE_BOARD_MASTER + " where isfollower = 1 ORDER BY _id DESC";
            Cursor myFollowerCursor = db.rawQuery(SQL_STATEMENT_FOLLOWER, null);

            while (myFollowerCursor.moveToNext()) {
                boardList.add(new BoardItem(myFollowerCursor.getString(1), myFollowerCursor.getString(2),
                        myFollowerCursor.getString(3), myFollowerCursor.getString(4), myFollowerCursor.getString(5),
                        myFollowerCursor.getString(6), myFollowerCursor.getString(7), myFollowerCursor.getString(8),
                        myFollowerCursor.getString(9), myFollowerCursor.getString(10), myFollowerCursor.getString(11),
                        myFollowerCursor.getString(12), myFollowerCursor.getString(13), myFollowerCursor.getString(14),
                        myFollowerCursor.getString(15), myFollowerCursor.getString(16), myFollowerCursor.getString(17),
                        myFollowerCursor.getString(18), myFollowerCursor.getString(20), myFollowerCursor.getString(21),
                        myFollowerCursor.getString(22), myFollowerCursor.getString(23)));
            }

        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_FOLLOWER_ERROR db --> " + e.toString());
            e.printStackTrace();
        }
        close();
        return boardList;
    }


    /**
     * Returns boardid, postid, posttext and boardname for each waiting text post. The method is
     * not synchronized and leaves the connection open for the cursor.
     */
    public Cursor getWaitingTextPosts() {
        Cursor textNotYetPosted = null;
        open();
        try {
            // The WHERE clause requires a matching board, so only text posts not yet uploaded and
            // not deleted whose board exists are returned.
            String SQL_STATEMENT_GET_WAITENG_POST = "SELECT p.boardid,p.postid,p.posttext," +
                    "m.boardname FROM " + TABLE_BOARD_MASTER + " as m left join "
                    + " " + TABLE_POST + " p where " + "m.bid = p.boardid" + " and " + "p.postupload = 0" + " and " +
                    "p.posttype = 'text' and p.deleted = 0";
            textNotYetPosted = db.rawQuery(SQL_STATEMENT_GET_WAITENG_POST, null);
        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_GET_WAIT_POST_LIST_ERROR db --> " + e.toString());
            e.printStackTrace();
        }
        return textNotYetPosted;
    }


    /**
     * Soft-deletes every post whose boardid equals this board's bid; the board row itself is left
     * in place.
     */
    public synchronized void deletePostsOfBoard(String boardId) {
        open();
        try {
            values = new ContentValues();
            values.put("deleted", "1");
            db.update(TABLE_POST, values, "boardid" + " = ?", new String[]{boardId});
        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_DELETE_ALL_POST_ERROR db --> " + e.toString());
        }
        close();
    }


    /**
     * Sets isread to 0 on every post of the board, deleted ones included, so the next
     * refreshLastMessages gives that board a messageCount of "0".
     */
    public synchronized void markBoardAsRead(String boardId) {
        open();
        try {
            values.clear();
            values.put("isread", 0);
            db.update(TABLE_POST, values, "boardid" + " = ?", new String[]{boardId});
        } catch (Exception e) {
            System.out.println(" SQL_STATEMENT_SET_READ_ERROR db --> " + e.toString());
        }
        close();
    }


    /**
     * Creates the schema on first use of a new file; the column order it sets is what the
     * index-based reads rely on.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String dbname, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, dbname, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // The UNIQUE constraint on boardid is what makes saveBoard fall back to an update.
                String CREATE_TABLE_BOARDMASTER = "create table " + TABLE_BOARD_MASTER
                        + " (_id integer primary key autoincrement, bid text, boardid text NOT NULL UNIQUE, "
                        + "boardname text, boardtype text,isowner text, isfollower text, ispostright text, "
                        + "description text, profilepic text, qrcodeimage text, username text, " +
                        "managername text, organization text, websiteurl text, " +
                        "address text, phone text, email text,"
                        + "createddate text, modifydate text, followercnt text, lastmsg text, lastmsgtime text, messageCount text);";
                db.execSQL(CREATE_TABLE_BOARDMASTER);
                // The UNIQUE constraint on postid lets INSERT OR REPLACE replace the row for an
                // existing post.
                String CREATE_TABLE_POST = "create table " + TABLE_POST
                        + " (_id integer primary key autoincrement, boardid text, postid integer NOT NULL UNIQUE, postdatetime text,"
                        + "membername text, posttext text, postfile text, filestore text, postupload text, deleted text, isread boolean,"
                        + " rating text, userRating text, posttype text, byteImagePath text, thumbImagePath text);";
                db.execSQL(CREATE_TABLE_POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Empty, so opening a file created under an older version keeps its existing tables and
         * columns unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

}
