// Stand-in for the app's backend: the GlobalBoard HTTP API (/GlobalBoard/<name>.htm, form POSTs,
// JSON envelope answers), the FTP host the app uploads board images and post files to, the HTTP
// serving of those files and of board QR codes, and a record of the GCM pushes it would send.
// Written from the app's calls alone; all state is kept in memory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BoardServer {

    private static final String HOST = "127.0.0.1";
    private static final String FTP_PASSWORD = "YOUR_FTP_PASSWORD";
    private static final String[] FTP_USERS = {"YOUR_FTP_USERNAME", "ftp_user"};
    private static final String[] UPLOAD_DIRS = {"board_image", "post_files"};

    private static final class User {
        String id, name, email, password, deviceId = "";
    }

    private static final class Board {
        int id;
        String name, type, ownerId;
        String description = "", managerName = "", organization = "", website = "", emailForBoard = "",
                contactNumber = "", address = "", profilePic = "";
        long created;
        final Map<String, String> members = new LinkedHashMap<>();  // userId -> "postright" | "follower"
    }

    private static final class Request {
        int id, boardId, count;
        String userId, status;  // "0" pending, "1" accepted, "2" declined
    }

    private static final class Post {
        int id, boardId;
        String userId, userName, message, type, file;
        long time;
        final Set<String> raters = new HashSet<>();
        final Set<String> hiddenFor = new HashSet<>();
    }

    /** A refusal that is answered as {"success":"0","message":...}. */
    private static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<Integer, Board> boards = new LinkedHashMap<>();
    private static final List<Request> requests = new ArrayList<>();
    private static final List<Post> posts = new ArrayList<>();
    private static final Map<String, List<String>> pushes = new HashMap<>();
    private static int nextUser, nextBoard, nextRequest, nextPost;

    private static HttpServer http;
    private static Path ftpHome;

    static {
        reset();
    }

    private BoardServer() {
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts the HTTP API and the FTP server on 127.0.0.1. A second call does nothing. */
    public static synchronized void start(int httpPort, int ftpPort) {
        if (http != null) {
            return;
        }
        try {
            ftpHome = Files.createTempDirectory("board-ftp");
            for (String dir : UPLOAD_DIRS) {
                Files.createDirectories(ftpHome.resolve("Mybulletin").resolve(dir));
            }
            startFtp(ftpPort);
            HttpServer server = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
            server.createContext("/GlobalBoard/", BoardServer::handle);
            server.start();
            http = server;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    private static void startFtp(int port) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(port);
        listener.setServerAddress(HOST);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress(HOST);
        data.setPassiveExternalAddress(HOST);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory umf = new PropertiesUserManagerFactory();
        umf.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager um = umf.createUserManager();
        for (String name : FTP_USERS) {
            BaseUser user = new BaseUser();
            user.setName(name);
            user.setPassword(FTP_PASSWORD);
            user.setHomeDirectory(ftpHome.toString());
            user.setAuthorities(List.<Authority>of(new WritePermission()));
            um.save(user);
        }
        factory.setUserManager(um);
        factory.createServer().start();
    }

    /** Clears users, boards, memberships, requests, posts, ratings and recorded pushes. */
    public static synchronized void reset() {
        users.clear();
        boards.clear();
        requests.clear();
        posts.clear();
        pushes.clear();
        nextUser = 1;
        nextBoard = 1;
        nextRequest = 1;
        nextPost = 1000000;  // client temp ids live in [0, 123456)
    }

    /**
     * Returns and forgets the push messages recorded for a device id, oldest first. Each is the
     * JSON string a GCM push would carry in its "message" extra.
     */
    public static synchronized List<String> takePushes(String deviceId) {
        List<String> list = pushes.remove(deviceId);
        return list == null ? new ArrayList<>() : list;
    }

    public static void main(String[] args) throws InterruptedException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int ftpPort = args.length > 1 ? Integer.parseInt(args[1]) : 18021;
        start(httpPort, ftpPort);
        System.out.println("backend stand-in: http://" + HOST + ":" + httpPort + "/GlobalBoard/ , ftp://"
                + HOST + ":" + ftpPort + " (files in " + ftpHome + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/GlobalBoard/".length());
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring("files/".length()));
                return;
            }
            if (!path.endsWith(".htm") || path.contains("/")) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> answer;
            try {
                answer = call(path.substring(0, path.length() - 4), Wire.form(body));
            } catch (Fail f) {
                answer = envelope("0", f.getMessage(), null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = envelope("0", "exception", null);
            }
            if (answer == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/json; charset=UTF-8", Wire.json(answer).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void serveFile(HttpExchange ex, String rest) throws IOException {
        int slash = rest.indexOf('/');
        String dir = slash < 0 ? "" : rest.substring(0, slash);
        String name = rest.substring(slash + 1);
        byte[] bytes = null;
        if (name.contains("/") || name.equals("..") || name.isEmpty()) {
            bytes = null;
        } else if (dir.equals("qr") && name.endsWith(".png")) {
            String id = name.substring(0, name.length() - 4);
            synchronized (BoardServer.class) {
                bytes = boards.containsKey(parseId(id)) ? Wire.qrPng(id) : null;
            }
        } else if (dir.equals(UPLOAD_DIRS[0]) || dir.equals(UPLOAD_DIRS[1])) {
            Path file = ftpHome.resolve("Mybulletin").resolve(dir).resolve(name);
            if (Files.isRegularFile(file)) {
                bytes = Files.readAllBytes(file);
            }
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, Object> envelope(String success, String message, Object result) {
        Map<String, Object> map = map("success", success, "message", message);
        if (result != null) {
            map.put("result", result);
        }
        return map;
    }

    private static Map<String, Object> ok(String message, Object result) {
        return envelope("1", message, result);
    }

    // ---------------------------------------------------------------- endpoints

    private static synchronized Map<String, Object> call(String name, Map<String, String> p) {
        switch (name) {
            case "signUp": return signUp(p);
            case "signIn": return signIn(p);
            case "forgotPassword": return forgotPassword(p);
            case "updatePassword": return updatePassword(p);
            case "createBoard": return createBoard(p);
            case "getBoardList": return getBoardList(p);
            case "getBoardDetails": return getBoardDetails(p);
            case "updateBoardDetails": return updateBoardDetails(p);
            case "updateProfilePic": return updateProfilePic(p);
            case "searchBoard": return searchBoard(p);
            case "followBoard": return followBoard(p);
            case "unfollowBoard": return unfollowBoard(p);
            case "deleteBoard": return deleteBoard(p);
            case "getBoardFollowersList": return getBoardFollowersList(p);
            case "getListOfUsersRequestForBoardFollow": return getFollowRequests(p);
            case "acceptOrDeclineUsersRequest": return acceptOrDecline(p);
            case "getBoardRightList": return getBoardRightList(p);
            case "giveOrGiveUpPostRightPermission": return giveOrGiveUpPostRight(p);
            case "transferOwnership": return transferOwnership(p);
            case "postMessage": return postMessage(p);
            case "getPostList": return getPostList(p);
            case "deletePost": return deletePost(p);
            case "givePostRate": return givePostRate(p);
            default: return null;
        }
    }

    private static Map<String, Object> signUp(Map<String, String> p) {
        String email = str(p, "email").trim();
        String name = str(p, "name").trim();
        failIf(email.isEmpty() || name.isEmpty() || str(p, "password").isEmpty(),
                "Name, email and password are required.");
        failIf(byEmail(email) != null, "This email is already registered.");
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.name = name;
        u.email = email;
        u.password = str(p, "password");
        users.put(u.id, u);
        setDevice(u, str(p, "deviceId"));
        return ok("Sign up successful.", map("memberId", u.id));
    }

    private static Map<String, Object> signIn(Map<String, String> p) {
        User u = str(p, "loginType").equals("customLogin") ? caller(p) : socialUser(p);
        setDevice(u, str(p, "deviceId"));
        return ok("Login successful.",
                map("id", u.id, "name", u.name, "email", u.email, "boardList", boardsOf(u, null)));
    }

    private static Map<String, Object> forgotPassword(Map<String, String> p) {
        failIf(byEmail(str(p, "email").trim()) == null, "Your email is not registered.");
        return ok("Your password has been sent to your email.", null);
    }

    private static Map<String, Object> updatePassword(Map<String, String> p) {
        User u = caller(p);
        failIf(str(p, "newPassword").isEmpty(), "The new password is empty.");
        u.password = str(p, "newPassword");
        return ok("Password updated successfully.", map("id", u.id));
    }

    private static Map<String, Object> createBoard(Map<String, String> p) {
        User u = caller(p);
        String name = str(p, "boardName").trim();
        failIf(name.isEmpty(), "Please enter a board name.");
        Board b = new Board();
        b.id = nextBoard++;
        b.name = name;
        b.type = "2".equals(p.get("boardType")) ? "2" : "1";
        b.ownerId = u.id;
        b.created = now();
        boards.put(b.id, b);
        return ok("Board created successfully.", boardJson(b, u));
    }

    private static Map<String, Object> getBoardList(Map<String, String> p) {
        User u = caller(p);
        String filter = str(p, "boardListFor");
        String wanted = filter.equals("is_owner=1") ? "owner" : filter.equals("is_post_right=1") ? "postright"
                : filter.equals("is_follower=1") ? "follower" : null;
        failIf(wanted == null, "Unknown board list.");
        return ok("Board list.", boardsOf(u, wanted));
    }

    private static Map<String, Object> getBoardDetails(Map<String, String> p) {
        User u = caller(p);
        return ok("Board details.", boardJson(board(p), u));
    }

    private static Map<String, Object> updateBoardDetails(Map<String, String> p) {
        User u = caller(p);
        Board b = ownedBoard(p, u);
        if (!str(p, "boardName").trim().isEmpty()) {
            b.name = str(p, "boardName").trim();
        }
        b.description = p.getOrDefault("description", b.description);
        b.managerName = p.getOrDefault("managerName", b.managerName);
        b.organization = p.getOrDefault("organization", b.organization);
        b.website = p.getOrDefault("website", b.website);
        b.emailForBoard = p.getOrDefault("emailForBoard", b.emailForBoard);
        b.contactNumber = p.getOrDefault("contactNumber", b.contactNumber);
        b.address = p.getOrDefault("address", b.address);
        return ok("Board details updated successfully.", boardJson(b, u));
    }

    private static Map<String, Object> updateProfilePic(Map<String, String> p) {
        User u = caller(p);
        Board b = ownedBoard(p, u);
        String file = str(p, "profilePic");
        failIf(file.isEmpty() || file.contains("/"), "No picture was given.");
        b.profilePic = file;
        return ok("Profile picture updated successfully.", map("profilePic", fileUrl("board_image", file)));
    }

    private static Map<String, Object> searchBoard(Map<String, String> p) {
        User u = caller(p);
        String text = str(p, "boardName").trim().toLowerCase();
        List<Object> list = new ArrayList<>();
        for (Board b : boards.values()) {
            if (role(b, u.id) != null || !b.name.toLowerCase().contains(text)) {
                continue;
            }
            Request r = request(b.id, u.id);
            boolean pending = r != null && r.status.equals("0");
            list.add(map("id", pending ? String.valueOf(r.id) : null, "boardId", String.valueOf(b.id),
                    "boardName", b.name, "followerCount", String.valueOf(b.members.size()), "boardType", b.type,
                    "numberOfTimeRequested", String.valueOf(r == null ? 0 : r.count),
                    "confirmation", pending ? r.status : null, "ownerName", users.get(b.ownerId).name));
        }
        return ok("Search results.", list);
    }

    private static Map<String, Object> followBoard(Map<String, String> p) {
        User u = caller(p);
        Board b = board(p);
        failIf(role(b, u.id) != null, "You are already a member of this board.");
        if (b.type.equals("1")) {
            b.members.put(u.id, "follower");
            return ok("You are now following this board.", boardJson(b, u));
        }
        Request r = request(b.id, u.id);
        if (r == null) {
            r = new Request();
            r.id = nextRequest++;
            r.boardId = b.id;
            r.userId = u.id;
            requests.add(r);
        }
        r.status = "0";
        r.count++;
        Map<String, Object> push = pushOf("privateRequest", b);
        push.put("followerName", u.name);
        push(users.get(b.ownerId), push);
        return ok("Your request has been sent.", null);
    }

    private static Map<String, Object> unfollowBoard(Map<String, String> p) {
        User u = caller(p);
        Board b = board(p);
        if ("yes".equals(p.get("owner"))) {
            ownedBoard(p, u);
            User target = users.get(str(p, "userId"));
            failIf(target == null || b.members.remove(target.id) == null, "This user is not a member of the board.");
            push(target, pushOf("removedFromBoard", b));
            return ok("The member has been removed.", null);
        }
        failIf(b.ownerId.equals(u.id), "The owner cannot unfollow the board.");
        failIf(b.members.remove(u.id) == null, "You are not following this board.");
        return ok("You have unfollowed the board.", null);
    }

    private static Map<String, Object> deleteBoard(Map<String, String> p) {
        User u = caller(p);
        Board b = ownedBoard(p, u);
        for (String member : b.members.keySet()) {
            push(users.get(member), pushOf("delete", b));
        }
        boards.remove(b.id);
        requests.removeIf(r -> r.boardId == b.id);
        posts.removeIf(x -> x.boardId == b.id);
        return ok("Board deleted.", null);
    }

    private static Map<String, Object> getBoardFollowersList(Map<String, String> p) {
        User u = caller(p);
        Board b = board(p);
        String role = role(b, u.id);
        failIf(!"owner".equals(role) && !"postright".equals(role), "Only the owner can see the members.");
        List<Object> list = new ArrayList<>();
        for (String id : b.members.keySet()) {
            list.add(userJson(users.get(id)));
        }
        return ok("Members.", list);
    }

    private static Map<String, Object> getFollowRequests(Map<String, String> p) {
        User u = caller(p);
        Board b = ownedBoard(p, u);
        List<Object> list = new ArrayList<>();
        for (Request r : requests) {
            if (r.boardId == b.id && r.status.equals("0")) {
                list.add(userJson(users.get(r.userId)));
            }
        }
        return ok("Requests.", list);
    }

    private static Map<String, Object> acceptOrDecline(Map<String, String> p) {
        User u = caller(p);
        Board b = ownedBoard(p, u);
        Request r = request(b.id, str(p, "userId"));
        failIf(r == null || !r.status.equals("0"), "There is no pending request from this user.");
        User requester = users.get(r.userId);
        if ("1".equals(p.get("confirmation"))) {
            r.status = "1";
            b.members.put(r.userId, "follower");
            push(requester, pushOf("requestAccepted", b));
            return ok("Request accepted.", null);
        }
        r.status = "2";
        push(requester, pushOf("requestRejected", b));
        return ok("Request declined.", null);
    }

    private static Map<String, Object> getBoardRightList(Map<String, String> p) {
        User u = caller(p);
        Board b = ownedBoard(p, u);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> m : b.members.entrySet()) {
            Map<String, Object> item = userJson(users.get(m.getKey()));
            item.put("isPostRight", m.getValue().equals("postright") ? "1" : "0");
            list.add(item);
        }
        return ok("Members.", list);
    }

    private static Map<String, Object> giveOrGiveUpPostRight(Map<String, String> p) {
        User u = caller(p);
        Board b = board(p);
        boolean owner = b.ownerId.equals(u.id);
        boolean give = "give".equals(p.get("permission"));
        failIf(!give && !"giveUp".equals(p.get("permission")), "Unknown permission.");
        List<String> targets = idList(str(p, "userId"));
        failIf(targets.isEmpty(), "No user was selected.");
        for (String t : targets) {
            failIf(!owner && (give || !t.equals(u.id)), "Only the owner can change post rights.");
            failIf(!(give ? "follower" : "postright").equals(b.members.get(t)),
                    give ? "Post right can only be given to followers." : "This user has no post right.");
        }
        for (String t : targets) {
            b.members.put(t, give ? "postright" : "follower");
            if (!t.equals(u.id)) {
                push(users.get(t), pushOf(give ? "postRightGiven" : "postRightGiveUp", b));
            }
        }
        return ok(give ? "Post right given." : "Post right given up.", null);
    }

    private static Map<String, Object> transferOwnership(Map<String, String> p) {
        User u = caller(p);
        Board b = ownedBoard(p, u);
        String target = str(p, "transferUserId");
        failIf(b.members.remove(target) == null, "The new owner must be a member of the board.");
        b.ownerId = target;
        b.members.put(u.id, "follower");
        push(users.get(target), pushOf("ownershipTransfered", b));
        return ok("Ownership transferred.", null);
    }

    private static Map<String, Object> postMessage(Map<String, String> p) {
        User u = caller(p);
        List<?> items;
        try {
            items = (List<?>) Wire.parse(str(p, "boardPost"));
        } catch (RuntimeException e) {
            throw new Fail("boardPost is not a JSON array.");
        }
        for (Object o : items) {
            Board b = boards.get(parseId(str((Map<?, ?>) o, "boardId")));
            String role = b == null ? null : role(b, u.id);
            failIf(!"owner".equals(role) && !"postright".equals(role), "You cannot post on this board.");
        }
        List<Object> result = new ArrayList<>();
        for (Object o : items) {
            Map<?, ?> item = (Map<?, ?>) o;
            Board b = boards.get(parseId(str(item, "boardId")));
            Post post = new Post();
            post.id = nextPost++;
            post.boardId = b.id;
            post.userId = u.id;
            post.userName = u.name;
            post.message = str(item, "message");
            post.file = str(item, "postedFile");
            post.type = "text".equals(item.get("postType")) || post.file.isEmpty() ? "text" : "multimedia";
            post.time = now();
            posts.add(post);
            result.add(map("postId", String.valueOf(post.id), "tempId", str(item, "tempId")));
            List<String> targets = new ArrayList<>(b.members.keySet());
            targets.add(b.ownerId);
            for (String t : targets) {
                if (!t.equals(u.id)) {
                    Map<String, Object> push = pushOf("messagePosted", b);
                    push.putAll(postJson(post, t));
                    push(users.get(t), push);
                }
            }
        }
        return ok("Posted.", result);
    }

    private static Map<String, Object> getPostList(Map<String, String> p) {
        User u = caller(p);
        Board b = board(p);
        failIf(role(b, u.id) == null, "You are not a member of this board.");
        int offset = 0;
        int count = Integer.MAX_VALUE;
        String[] limit = str(p, "limit").split(",");
        if (limit.length == 2) {
            offset = Integer.parseInt(limit[0].trim());
            count = Integer.parseInt(limit[1].trim());
        }
        List<Post> visible = new ArrayList<>();
        for (Post post : posts) {
            if (post.boardId == b.id && !post.hiddenFor.contains(u.id)) {
                visible.add(post);
            }
        }
        Collections.reverse(visible);  // newest first
        List<Object> list = new ArrayList<>();
        for (int i = offset; i < visible.size() && i - offset < count; i++) {
            list.add(postJson(visible.get(i), u.id));
        }
        return ok("Posts.", list);
    }

    private static Map<String, Object> deletePost(Map<String, String> p) {
        User u = caller(p);
        List<String> ids = idList(str(p, "postId"));
        for (Post post : posts) {
            Board b = boards.get(post.boardId);
            if (ids.contains(String.valueOf(post.id)) && role(b, u.id) != null) {
                post.hiddenFor.add(u.id);
            }
        }
        return ok("Posts deleted.", null);
    }

    private static Map<String, Object> givePostRate(Map<String, String> p) {
        User u = users.get(str(p, "userId"));
        failIf(u == null, "Unknown user.");
        Post post = null;
        for (Post x : posts) {
            if (String.valueOf(x.id).equals(str(p, "postId"))) {
                post = x;
            }
        }
        failIf(post == null || role(boards.get(post.boardId), u.id) == null, "Unknown post.");
        if ("1".equals(p.get("rate"))) {
            post.raters.add(u.id);
        } else {
            post.raters.remove(u.id);
        }
        return ok("Rating saved.", null);
    }

    // ---------------------------------------------------------------- helpers

    /** Wall-clock epoch ms (Robolectric rewrites System.currentTimeMillis() to its paused clock). */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    private static void failIf(boolean refused, String message) {
        if (refused) {
            throw new Fail(message);
        }
    }

    /** The caller: by email + password, or by userId + password when no email is sent. */
    private static User caller(Map<String, String> p) {
        User u = str(p, "email").isEmpty() ? users.get(str(p, "userId")) : byEmail(str(p, "email").trim());
        failIf(u == null || !u.password.equals(str(p, "password")), "Invalid email or password.");
        return u;
    }

    // A Facebook or Google account, vouched for by its sign-in service, signs in without a password;
    // it is made on its first sign-in and can't take over an account that has one
    private static User socialUser(Map<String, String> p) {
        User u = byEmail(str(p, "email").trim());
        if (u == null) {
            failIf(str(p, "email").trim().isEmpty() || str(p, "name").trim().isEmpty(), "Name and email are required.");
            u = new User();
            u.id = String.valueOf(nextUser++);
            u.name = str(p, "name").trim();
            u.email = str(p, "email").trim();
            u.password = "";
            users.put(u.id, u);
        }
        failIf(!u.password.isEmpty(), "This email is registered with a password.");
        return u;
    }

    private static User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private static void setDevice(User u, String deviceId) {
        if (deviceId.isEmpty()) {
            return;
        }
        for (User other : users.values()) {
            if (deviceId.equals(other.deviceId)) {
                other.deviceId = "";
            }
        }
        u.deviceId = deviceId;
    }

    /** The boards on which u has the given role (any role when role is null), as board objects. */
    private static List<Object> boardsOf(User u, String role) {
        List<Object> list = new ArrayList<>();
        for (Board b : boards.values()) {
            String r = role(b, u.id);
            if (r != null && (role == null || role.equals(r))) {
                list.add(boardJson(b, u));
            }
        }
        return list;
    }

    private static Board board(Map<String, String> p) {
        Board b = boards.get(parseId(str(p, "boardId")));
        failIf(b == null, "Board not found.");
        return b;
    }

    private static Board ownedBoard(Map<String, String> p, User u) {
        Board b = board(p);
        failIf(!b.ownerId.equals(u.id), "Only the owner of the board can do this.");
        return b;
    }

    /** "owner", "postright", "follower" or null. */
    private static String role(Board b, String userId) {
        return b.ownerId.equals(userId) ? "owner" : b.members.get(userId);
    }

    private static Request request(int boardId, String userId) {
        for (Request r : requests) {
            if (r.boardId == boardId && r.userId.equals(userId)) {
                return r;
            }
        }
        return null;
    }

    private static int parseId(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** "(a,b,c)" or a bare "a" → [a, b, c]. */
    private static List<String> idList(String s) {
        s = s.trim();
        if (s.startsWith("(") && s.endsWith(")")) {
            s = s.substring(1, s.length() - 1);
        }
        List<String> ids = new ArrayList<>();
        for (String id : s.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static String str(Map<?, ?> p, String key) {
        Object v = p.get(key);
        return v == null ? "" : v.toString();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String fileUrl(String dir, String name) {
        try {
            return new URI("http", null, HOST, http.getAddress().getPort(), "/GlobalBoard/files/" + dir + "/" + name,
                    null, null).toASCIIString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, Object> boardJson(Board b, User caller) {
        String role = role(b, caller.id);
        Post last = null;
        for (Post post : posts) {
            if (post.boardId == b.id && !post.hiddenFor.contains(caller.id)) {
                last = post;
            }
        }
        String id = String.valueOf(b.id);
        return map("id", id, "boardId", id, "boardName", b.name, "boardType", b.type,
                "description", b.description, "managerName", b.managerName, "organization", b.organization,
                "website", b.website, "emailForBoard", b.emailForBoard, "contactNumber", b.contactNumber,
                "address", b.address,
                "profilePic", b.profilePic.isEmpty() ? "" : fileUrl("board_image", b.profilePic),
                "qrCodeImg", fileUrl("qr", id + ".png"),
                "isOwner", "owner".equals(role) ? "1" : "0",
                "isPostRight", "postright".equals(role) ? "1" : "0",
                "isFollower", "follower".equals(role) ? "1" : "0",
                "ownerName", users.get(b.ownerId).name, "createdDate", String.valueOf(b.created),
                "followerCount", String.valueOf(b.members.size()),
                "lastMessage", last == null ? "" : last.message,
                "lastMessageTime", last == null ? "" : String.valueOf(last.time), "messageCount", "0");
    }

    private static Map<String, Object> userJson(User u) {
        return map("userId", u.id, "userName", u.name, "email", u.email);
    }

    /**
     * A post as getPostList and the messagePosted push give it, seen by user viewerId: "rating" is
     * the number of raters, "userRating" whether viewerId is one of them.
     */
    private static Map<String, Object> postJson(Post post, String viewerId) {
        boolean image = post.file.matches("(?i).*\\.(jpg|jpeg|png)");
        String url = post.file.isEmpty() ? "" : fileUrl("post_files", post.file);
        return map("postId", String.valueOf(post.id), "messageTime", String.valueOf(post.time),
                "message", post.message, "userName", post.userName, "postedfile", url,
                "rating", String.valueOf(post.raters.size()), "userRating", post.raters.contains(viewerId) ? "1" : "0",
                "postType", post.type, "thumbnailPath", image ? url : "");
    }

    private static Map<String, Object> pushOf(String action, Board b) {
        return map("action", action, "boardId", String.valueOf(b.id), "boardName", b.name);
    }

    private static void push(User target, Map<String, Object> payload) {
        if (target != null && !target.deviceId.isEmpty()) {
            pushes.computeIfAbsent(target.deviceId, k -> new ArrayList<>()).add(Wire.json(payload));
        }
    }
}
