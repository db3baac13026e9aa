/*
 * Exercises the board pages end to end. Each test creates accounts, boards, follows and posts
 * directly on the in-process BoardServer, logs in through the UI, and opens a board from a
 * MainActivity tab. The tab index is 0 for the owner's boards, 1 for boards where the user has a
 * post right and 2 for followed boards. The page is then driven by clicking views found by id in
 * the live view tree. Results are checked on screen through the helpers at the end and on the
 * server through getPostList. Some tests pause AsyncTask work, hold a download back with a latch
 * or fake non-JSON replies, so that paths that depend on timing or on broken replies happen every
 * run.
 */
package pellavan.in.mybulletin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BoardServer;
import com.sun.net.httpserver.HttpServer;
import pellavan.in.mybulletin.adapter.OwnerPostAdapter;
import pellavan.in.mybulletin.adapter.PostAdapter;
import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.ui.FollowerPostPageActivity;
import pellavan.in.mybulletin.ui.FullScreenImageActivity;
import pellavan.in.mybulletin.ui.MainActivity;
import pellavan.in.mybulletin.ui.OwnerPostPageActivity;
import pellavan.in.mybulletin.upload.FileUploader;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.PrefStore;

/**
 * The board page jobs: read a board's posts, post text, attach files, download and open them,
 * view an image full screen, rate, delete posts and give up a post right.
 */
public class BoardPageJobsTest extends JobTestBase {

    /**
     * Write access to external storage; several tests grant it or deny it to reach both outcomes.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void followerReadsPostsPagedAndLive() throws Exception {
        String owner = signUp("Olga");
        String board = createBoard(owner, "Notices", "1");
        // Twelve posts: one page of 10 leaves two older posts behind the load-more button.
        for (int k = 1; k <= 12; k++) {
            post(owner, board, "post " + k);
        }
        String reader = signUp("Fred");
        follow(reader, board);

        MainActivity main = logIn(reader, PASSWORD);
        String device = new PrefStore(main).getRegId();
        FollowerPostPageActivity page = openBoard(main, 2, "Notices", FollowerPostPageActivity.class);
        // the newest page of 10, oldest first, under one date header
        waitFor(() -> texts(page, R.id.txtPostText).size() == 10);
        // "post 3" first and "post 12" last means the ten newest, 3 to 12, with the oldest at the
        // top.
        assertEquals("post 3", texts(page, R.id.txtPostText).get(0));
        assertEquals("post 12", texts(page, R.id.txtPostText).get(9));
        // Date headers have no id, so the NO_ID texts include them. Exactly one "Today" means all
        // ten posts sit under one header.
        assertEquals(1, texts(page, View.NO_ID).stream().filter("Today"::equals).count());

        // a new post reaches the open page through its push
        post(owner, board, "live");
        // Pushes are queued on the server until the test delivers them here.
        deliverPushes();
        waitFor(() -> texts(page, R.id.txtPostText).contains("live"));

        // pulling down fetches a post whose push never came
        post(owner, board, "quiet");
        // Removing the device's queued push leaves the pull as the only way this post can arrive.
        BoardServer.takePushes(device);
        pullToRefresh(page, R.id.followerBoardList);
        waitFor(() -> texts(page, R.id.txtPostText).contains("quiet"));

        // at the top, older posts load on request
        page.findViewById(R.id.followerBoardList).scrollTo(0, 0);
        click(page, R.id.btn_loadMore);
        // 10 first loaded + "live" + "quiet" = 12, and the two older posts make 14, with "post 1"
        // now on top.
        waitFor(() -> texts(page, R.id.txtPostText).size() == 14);
        assertEquals("post 1", texts(page, R.id.txtPostText).get(0));
    }

    @Test
    public void postsOfOlderDaysShowTheirOwnDates() throws Exception {
        String owner = signUp("Olga");
        String board = createBoard(owner, "Diary", "1");
        // Unique texts let postedOn change only these two posts on the server.
        String first = unique("first "), eleventh = unique("eleventh ");
        post(owner, board, first);
        post(owner, board, eleventh);
        // The posts are moved to days 1 and 11 of one month. The headers show a two-digit day, the
        // short month name and the year, and both page types must show them.
        postedOn(first, 1);
        postedOn(eleventh, 11);
        String reader = signUp("Fred");
        follow(reader, board);

        FollowerPostPageActivity page = openBoard(logIn(reader, PASSWORD), 2, "Diary", FollowerPostPageActivity.class);
        waitFor(() -> texts(page, R.id.txtPostText).size() == 2);
        assertTrue(texts(page, View.NO_ID).containsAll(List.of("01-Mar-2024", "11-Mar-2024")));
        OwnerPostPageActivity ownerPage = openBoard(logIn(owner, PASSWORD), 0, "Diary", OwnerPostPageActivity.class);
        waitFor(() -> texts(ownerPage, R.id.txtPostText).size() == 2);
        assertTrue(texts(ownerPage, View.NO_ID).containsAll(List.of("01-Mar-2024", "11-Mar-2024")));
    }

    @Test
    public void ownerPostsTextMessage() throws Exception {
        String owner = signUp("Olga");
        String board = createBoard(owner, "Desk", "1");

        OwnerPostPageActivity page = openBoard(logIn(owner, PASSWORD), 0, "Desk", OwnerPostPageActivity.class);
        // A message of only spaces sends nothing, and the padded text is sent trimmed; the final
        // list holds only "Meeting at 5".
        type(page, R.id.edt_msg, "   ");
        click(page, R.id.img_send);
        type(page, R.id.edt_msg, " Meeting at 5 ");
        click(page, R.id.img_send);
        waitFor(() -> texts(page, R.id.txtPostText).equals(List.of("Meeting at 5")));
        // post_uploaded is the row icon once the server has taken the post.
        waitFor(() -> uploadIcons(page).equals(List.of(R.drawable.post_uploaded)));
        assertEquals("", ((TextView) page.findViewById(R.id.edt_msg)).getText().toString());
        JSONArray onServer = postsOnServer(owner, board);
        assertEquals(1, onServer.length());
        assertEquals("Meeting at 5", onServer.getJSONObject(0).getString("message"));

        // two messages sent at once each keep their own text
        for (String text : List.of("first", "second")) {
            type(page, R.id.edt_msg, text);
            // performClick returns true only if a click listener ran, so each send is known to
            // have been triggered.
            assertTrue(page.findViewById(R.id.img_send).performClick());
        }
        waitFor(() -> uploadIcons(page).equals(Collections.nCopies(3, R.drawable.post_uploaded)));
        Set<String> sent = new HashSet<>();
        // The server's order is not relied on, so the three messages are compared as a set.
        for (int k = 0; k < 3; k++) {
            sent.add(postsOnServer(owner, board).getJSONObject(k).getString("message"));
        }
        assertEquals(Set.of("Meeting at 5", "first", "second"), sent);
    }

    @Test
    public void textPostWithoutServerIsKept() throws Exception {
        String owner = signUp("Olga");
        String board = createBoard(owner, "Offline", "1");

        MainActivity main = logIn(owner, PASSWORD);
        OwnerPostPageActivity page = openBoard(main, 0, "Offline", OwnerPostPageActivity.class);
        // The working base URL is saved so the finally block can restore it for the rest of the
        // suite.
        String reachable = ApiConstants.baseUrl;
        // Points the app at a local port where no server is expected to answer, so every request
        // fails.
        ApiConstants.baseUrl = "http://127.0.0.1:1/GlobalBoard/";
        try {
            type(page, R.id.edt_msg, "written offline");
            click(page, R.id.img_send);
            waitFor(() -> texts(page, R.id.txtPostText).contains("written offline"));
            // opened again, the page shows it from the database, still waiting
            OwnerPostPageActivity again = openBoard(main, 0, "Offline", OwnerPostPageActivity.class);
            // The reopened page cannot load from the server and shows the stored post from the
            // local database, still with the waiting icon.
            waitFor(() -> "Problem in Loading Posts.".equals(ShadowToast.getTextOfLatestToast()));
            waitFor(() -> texts(again, R.id.txtPostText).equals(List.of("written offline")));
            assertEquals(List.of(R.drawable.post_upload_wait), uploadIcons(again));
        } finally {
            ApiConstants.baseUrl = reachable;
        }
        // Nothing written while the server was unreachable got to the server.
        assertEquals(0, postsOnServer(owner, board).length());
    }

    @Test
    public void ownerAttachesPhoto() throws Exception {
        String owner = signUp("Olga");
        String board = createBoard(owner, "Photos", "1");
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, STORAGE);

        OwnerPostPageActivity opened = openBoard(logIn(owner, PASSWORD), 0, "Photos", OwnerPostPageActivity.class);
        // Menu item 1 reveals the attach buttons clicked next; the same pattern is used in the
        // other attach tests.
        assertTrue(shadowOf(opened).clickMenuItem(1));
        click(opened, R.id.photo_img_btn);
        // the camera app
        Intent camera = picked(opened);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        byte[] photo = "a photo taken by the camera app".getBytes(StandardCharsets.UTF_8);
        // The test plays the camera app and writes the bytes to the URI the page passed in
        // EXTRA_OUTPUT.
        try (OutputStream out = opened.getContentResolver().openOutputStream(
                (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        // meanwhile the page is made again (the device turned)
        ActivityController<OwnerPostPageActivity> controller = ReflectionHelpers.getField(shadowOf(opened), "controller");
        OwnerPostPageActivity page = controller.recreate().get();
        // The listener is attached before any row exists, so status texts of rows made later are
        // recorded too.
        List<String> progress = statusTexts(page.findViewById(R.id.postRecyclerView));
        // background tasks wait to be let go: selecting the row while its upload waits binds the
        // row again, which starts no second upload
        List<Runnable> waiting = new CopyOnWriteArrayList<>();
        // From here background tasks are collected in the list instead of being run.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        // Request code 2 is the camera result, delivered to the new instance; the upload of the
        // earlier bytes must still succeed.
        shadowOf(page).callOnActivityResult(2, Activity.RESULT_OK, new Intent());
        waitFor(() -> !waiting.isEmpty());
        // The one queued task is run by hand, and the upload row then appears.
        waiting.remove(0).run();
        waitFor(() -> !uploadIcons(page).isEmpty());
        view(page, R.id.ll_chat, 0).performLongClick();
        // Still one waiting task after the long press shows that binding the row again queued no
        // second upload.
        assertEquals(1, waiting.size());
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The executor is restored and the held task is handed to the real thread pool so the
        // upload can finish.
        waiting.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);

        // one upload at a time
        click(page, R.id.gallery_img_btn);
        assertEquals("Please wait until the current upload gets finished.", ShadowToast.getTextOfLatestToast());

        waitFor(() -> uploadIcons(page).equals(List.of(R.drawable.post_uploaded)));
        // The status text must have reached 100% at some point during the upload.
        assertTrue(progress.toString(), progress.contains("100%"));
        String url = postsOnServer(owner, board).getJSONObject(0).getString("postedfile");
        // The stored file name must match the expected pattern with a numeric part and a .jpg
        // ending.
        assertTrue(url, url.matches("http://.*/41_\\d+\\.jpg"));
        // Downloading the posted URL must give back exactly the bytes written as the photo.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }

    @Test
    public void waitingUploadsArePostedOnceEach() throws Exception {
        String owner = signUp("Olga");
        String board = createBoard(owner, "Queue", "1");
        MainActivity main = logIn(owner, PASSWORD);
        // two files whose uploads were still waiting when the app was last closed
        for (int tempId = 1; tempId <= 2; tempId++) {
            // Each stored row points at its own new temp file and is still waiting for upload.
            // Opening the page must upload both rows and post each only once, so the server holds
            // exactly 2.
            new BoardDatabase(main).storePost(board, tempId, String.valueOf(System.currentTimeMillis()), "", "Olga",
                    File.createTempFile("waiting", ".txt").getPath(), "1", "0", "0", "0", "0", "multimedia");
        }
        OwnerPostPageActivity page = openBoard(main, 0, "Queue", OwnerPostPageActivity.class);
        waitFor(() -> uploadIcons(page).equals(Collections.nCopies(2, R.drawable.post_uploaded)));
        assertEquals(2, postsOnServer(owner, board).length());
    }

    @Test
    public void attachRefusals() throws Exception {
        String owner = signUp("Olga");
        createBoard(owner, "Docs", "1");
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, STORAGE);

        OwnerPostPageActivity page = openBoard(logIn(owner, PASSWORD), 0, "Docs", OwnerPostPageActivity.class);
        setNetwork(false);
        assertTrue(shadowOf(page).clickMenuItem(1));
        click(page, R.id.document_img_btn);
        // Offline, the attach action is refused with a toast before any picker opens.
        assertEquals(page.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        setNetwork(true);
        assertTrue(shadowOf(page).clickMenuItem(1));
        click(page, R.id.document_img_btn);
        Intent picker = picked(page);
        // An .mp3 is not an accepted type, so it is refused and no file row is added.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/song.mp3")));
        assertEquals("Bulletin does not support this type of File.", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(page, R.id.txtPostFile).isEmpty());
        // a refused file leaves no upload running
        assertTrue(shadowOf(page).clickMenuItem(1));
        click(page, R.id.document_img_btn);
        // The chooser opens again, so the refused file left nothing running that would block a new
        // attach.
        assertEquals(Intent.ACTION_CHOOSER, picked(page).getAction());
    }

    @Test
    public void pictureWithoutPathLeavesLaterPostsStored() throws Exception {
        String owner = signUp("Olga");
        createBoard(owner, "Album", "1");
        grant(STORAGE);

        // the gallery's provider gives the picked picture no file path
        OwnerPostPageActivity page = openBoard(logIn(owner, PASSWORD), 0, "Album", OwnerPostPageActivity.class);
        Uri picture = Uri.parse("content://gallery.example/images/1");
        // A cursor whose every column gives null, so the picked picture has no file path.
        shadowOf(page.getContentResolver()).setCursor(picture, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int column) { return null; }
            public void close() { }
        });
        assertTrue(shadowOf(page).clickMenuItem(1));
        click(page, R.id.gallery_img_btn);
        shadowOf(page).receiveResult(picked(page), Activity.RESULT_OK, new Intent().setData(picture));
        // A row for the picture still appears even though it has no path.
        waitFor(() -> uploadIcons(page).size() == 1);

        type(page, R.id.edt_msg, "After the picture");
        click(page, R.id.img_send);
        // the text written next is still stored: it shows, uploaded, once the server has taken it
        waitFor(() -> texts(page, R.id.txtPostText).contains("After the picture")
                && uploadIcons(page).get(1) == R.drawable.post_uploaded);
    }

    @Test
    public void refusedFilePostShowsServerMessage() throws Exception {
        String owner = signUp("Olga");
        String board = createBoard(owner, "Team", "1");
        String member = signUp("Max");
        follow(member, board);
        postRight(owner, member, board, "give");
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, STORAGE);

        // The member opens the board from tab 1, where it is listed while the post right is held.
        OwnerPostPageActivity page = openBoard(logIn(member, PASSWORD), 1, "Team", OwnerPostPageActivity.class);
        // meanwhile the owner takes the post right back
        postRight(owner, member, board, "giveUp");
        File file = File.createTempFile("agenda", ".txt");
        Files.write(file.toPath(), "agenda".getBytes(StandardCharsets.UTF_8));
        assertTrue(shadowOf(page).clickMenuItem(1));
        click(page, R.id.document_img_btn);
        shadowOf(page).receiveResult(picked(page), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The server's refusal text is shown as a toast.
        waitFor(() -> "You cannot post on this board.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void repliesThatAreNotJsonShowAProblem() throws Exception {
        String owner = signUp("Olga");
        String board = createBoard(owner, "Broken", "1");
        String reader = signUp("Fred");
        follow(reader, board);
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, STORAGE);
        String problem = "Problem in Loading Posts.";

        // Both page types must report a broken post list. The toast is reset between them, so the
        // second wait cannot be met by the first toast.
        try (AutoCloseable broken = reply("getPostList.htm", "<html>")) {
            openBoard(logIn(reader, PASSWORD), 2, "Broken", FollowerPostPageActivity.class);
            waitFor(() -> problem.equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            openBoard(logIn(owner, PASSWORD), 0, "Broken", OwnerPostPageActivity.class);
            waitFor(() -> problem.equals(ShadowToast.getTextOfLatestToast()));
        }
        OwnerPostPageActivity page = openBoard(logIn(owner, PASSWORD), 0, "Broken", OwnerPostPageActivity.class);
        try (AutoCloseable broken = reply("postMessage.htm", "<html>")) {
            type(page, R.id.edt_msg, "lost");
            click(page, R.id.img_send);
            // A broken reply to a text post gives its own message, while the file post below
            // reports the generic unexpected response.
            waitFor(() -> "Problem in Posting message.".equals(ShadowToast.getTextOfLatestToast()));
            File file = File.createTempFile("agenda", ".txt");
            assertTrue(shadowOf(page).clickMenuItem(1));
            click(page, R.id.document_img_btn);
            shadowOf(page).receiveResult(picked(page), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            waitFor(() -> page.getString(R.string.unexpected_response).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void followerDownloadsAndOpensDocument() throws Exception {
        String owner = signUp("Olga");
        String board = createBoard(owner, "Files", "1");
        byte[] notes = "minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        // The file is uploaded and posted as another device of the owner would do it, before the
        // reader logs in.
        postFile(owner, board, unique("notes") + ".txt", notes, "doc");
        String reader = signUp("Fred");
        follow(reader, board);

        MainActivity main = logIn(reader, PASSWORD);
        FollowerPostPageActivity page = openBoard(main, 2, "Files", FollowerPostPageActivity.class);
        // The page asks for storage on opening, and the request is granted here.
        allowRequestedPermissions(page);
        // The downloaded name starts with the poster's name and an underscore before the posted
        // file name, so the prefix matches.
        Intent open = downloadAndOpen(page, "Olga_notes");
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // A .txt file is opened with the text/plain type.
        assertEquals("text/plain", open.getType());
        assertArrayEquals(notes, Files.readAllBytes(new File(open.getData().getPath()).toPath()));

        // back after Settings → Logout, with storage already allowed: the file opens again
        click(openSettings(main), R.id.ll_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        FollowerPostPageActivity back = openBoard(logIn(reader, PASSWORD), 2, "Files", FollowerPostPageActivity.class);
        // Opening again after logout and a new log-in gives the same file URI, with storage
        // already allowed.
        assertEquals(open.getData(), downloadAndOpen(back, "Olga_notes").getData());
    }

    @Test
    public void failedDownloadLeavesNoRowLoading() throws Exception {
        String owner = signUp("Olga");
        String board = createBoard(owner, "Lost", "1");
        post(owner, board, "first");
        // a post whose file never reached the server
        JSONObject item = new JSONObject().put("boardId", board).put("tempId", 1).put("boardName", "")
                .put("message", "").put("postedFile", unique("gone") + ".pdf").put("postType", "doc");
        server("postMessage.htm", "email", owner, "password", PASSWORD, "boardPost", new JSONArray().put(item).toString());
        String reader = signUp("Fred");
        follow(reader, board);
        String error = "Error while download file.\n Please try again later";

        FollowerPostPageActivity page = openBoard(logIn(reader, PASSWORD), 2, "Lost", FollowerPostPageActivity.class);
        waitFor(() -> texts(page, R.id.txtPostFile).size() == 1);
        // Index 1 is the file post's row; index 0 is the earlier text post.
        assertTrue(view(page, R.id.ll_post_image, 1).performClick());
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        PostAdapter followerRows = ReflectionHelpers.getField(page, "postAdapter");
        // After the failure no row's downloading flag is left set, in either adapter.
        assertEquals(List.of(false, false), followerRows.downloadingFlags);

        OwnerPostPageActivity ownerPage = openBoard(logIn(owner, PASSWORD), 0, "Lost", OwnerPostPageActivity.class);
        waitFor(() -> texts(ownerPage, R.id.txtPostFile).size() == 1);
        // The toast is reset so the wait sees the owner page's own error and not the follower's.
        ShadowToast.reset();
        assertTrue(view(ownerPage, R.id.ll_post_image, 1).performClick());
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        OwnerPostAdapter ownerRows = ReflectionHelpers.getField(ownerPage, "adapter");
        assertEquals(List.of(false, false), ownerRows.loadingFlags);
    }

    @Test
    public void fullScreenImageAndShare() throws Exception {
        String owner = signUp("Olga");
        String board = createBoard(owner, "Gallery", "1");
        byte[] image = "the bytes of a picture".getBytes(StandardCharsets.UTF_8);
        String name = unique("pic") + ".png";
        postFile(owner, board, name, image, "image");
        String reader = signUp("Fred");
        follow(reader, board);

        FollowerPostPageActivity page = openBoard(logIn(reader, PASSWORD), 2, "Gallery", FollowerPostPageActivity.class);
        allowRequestedPermissions(page);
        waitFor(() -> views(page.getWindow().getDecorView(), R.id.ll_post_image).stream().anyMatch(View::isShown));
        assertTrue(view(page, R.id.ll_post_image, 0).performClick());
        // The first tap downloads; the wait lasts until both the download icon and the progress
        // bar are hidden.
        waitFor(() -> !view(page, R.id.imgDownload, 0).isShown() && !view(page, R.id.progressBar, 0).isShown());
        assertTrue(view(page, R.id.ll_post_image, 0).performClick());
        FullScreenImageActivity full = next(page, FullScreenImageActivity.class);
        // The title is the poster's name, an underscore and the posted file name.
        assertEquals("Olga_" + name, full.getTitle().toString());
        String path = full.getIntent().getStringExtra("imgPath");
        assertArrayEquals(image, Files.readAllBytes(new File(path).toPath()));

        // share: without the storage permission it is asked for; refused, the user is told
        shadowOf(full.getApplication()).denyPermissions(STORAGE);
        assertTrue(shadowOf(full).clickMenuItem(1));
        // 112 is the request code the full-screen activity uses when it asks for storage to share.
        assertEquals(112, shadowOf(full).getLastRequestedPermission().requestCode);
        // Answering that request with a denial shows the toast asking for file permission.
        full.onRequestPermissionsResult(112, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(full.getString(R.string.allow_file_permission), ShadowToast.getTextOfLatestToast());
        grant(STORAGE);
        assertTrue(shadowOf(full).clickMenuItem(1));
        // Sharing starts a chooser, so the send intent is read from its EXTRA_INTENT.
        Intent send = shadowOf(full).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The shared stream is the same downloaded file the viewer shows.
        assertEquals(path, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void imageTapsLeaveThePageFree() throws Exception {
        String owner = signUp("Olga");
        String board = createBoard(owner, "Slow", "1");
        byte[] image = "the bytes of a picture".getBytes(StandardCharsets.UTF_8);
        String name = unique("pic") + ".png", own = unique("pic") + ".png";
        postFile(owner, board, name, image, "image");
        // The owner gets an image on a board of their own, so the owner page is tested too.
        postFile(owner, createBoard(owner, "Mine", "1"), own, image, "image");
        String reader = signUp("Fred");
        follow(reader, board);

        // the storage permission is not given
        tapImage(openBoard(logIn(reader, PASSWORD), 2, "Slow", FollowerPostPageActivity.class), name, image);
        tapImage(openBoard(logIn(owner, PASSWORD), 0, "Mine", OwnerPostPageActivity.class), own, image);
    }

    @Test
    public void followerRatesPost() throws Exception {
        String owner = signUp("Olga");
        String board = createBoard(owner, "Votes", "1");
        post(owner, board, "rate me");
        String other = signUp("Ann");
        follow(other, board);
        server("givePostRate.htm", "userId", userId(other), "rate", "1",
                "postId", postsOnServer(owner, board).getJSONObject(0).getString("postId"));
        String reader = signUp("Fred");
        follow(reader, board);

        FollowerPostPageActivity page = openBoard(logIn(reader, PASSWORD), 2, "Votes", FollowerPostPageActivity.class);
        waitFor(() -> texts(page, R.id.txtPostText).size() == 1);
        // The primary colour marks a post the reader has rated.
        int rated = page.getResources().getColor(R.color.colorPrimary);
        // someone else's rating is not mine
        assertNotEquals(rated, ((TextView) view(page, R.id.tvRating, 0)).getCurrentTextColor());
        assertTrue(view(page, R.id.tvRating, 0).performClick());
        assertEquals(rated, ((TextView) view(page, R.id.tvRating, 0)).getCurrentTextColor());
        // Ann's rating plus the reader's gives count 2, with the reader's own value 1.
        waitFor(() -> rating(reader, board).equals("mine 1, count 2"));
        assertEquals(rated, ((TextView) view(page, R.id.tvRating, 0)).getCurrentTextColor());
        // a second tap takes it back
        assertTrue(view(page, R.id.tvRating, 0).performClick());
        // The second tap removes the reader's rating, which brings the count back to 1.
        waitFor(() -> rating(reader, board).equals("mine 0, count 1"));
        assertNotEquals(rated, ((TextView) view(page, R.id.tvRating, 0)).getCurrentTextColor());
    }

    @Test
    public void deletePostsOnFollowerAndOwnerPages() throws Exception {
        String owner = signUp("Olga");
        String board = createBoard(owner, "Bin", "1");
        for (int k = 1; k <= 3; k++) {
            post(owner, board, "post " + k);
        }
        String reader = signUp("Fred");
        follow(reader, board);

        // follower: after a delete refused offline, select two posts with a long press and a tap,
        // delete them from the bar
        FollowerPostPageActivity page = openBoard(logIn(reader, PASSWORD), 2, "Bin", FollowerPostPageActivity.class);
        waitFor(() -> texts(page, R.id.txtPostText).size() == 3);
        // Row 1 is selected and refused offline. The two-selected title below shows that this
        // selection did not carry over.
        deleteOffline(page, 1);
        view(page, R.id.ll_chat, 0).performLongClick();
        assertTrue(view(page, R.id.ll_chat, 2).performClick());
        Toolbar bar = page.findViewById(R.id.cab_stub);
        assertEquals("2 selected", bar.getTitle().toString());
        assertTrue(barItem(bar, page.getString(R.string.delete)).performClick());
        waitFor(() -> texts(page, R.id.txtPostText).equals(List.of("post 2")));
        assertEquals("Delete Post Successful.", ShadowToast.getTextOfLatestToast());
        // A follower's delete hides posts only for that follower: the reader sees 1 post while the
        // owner still has 3.
        assertEquals(1, postsOnServer(reader, board).length());
        assertEquals(3, postsOnServer(owner, board).length());

        // owner: after a delete refused offline, delete one post, then all, after confirming
        OwnerPostPageActivity ownerPage = openBoard(logIn(owner, PASSWORD), 0, "Bin", OwnerPostPageActivity.class);
        waitFor(() -> texts(ownerPage, R.id.txtPostText).size() == 3);
        deleteOffline(ownerPage, 0);
        // Row 1 is "post 2"; deleting it leaves posts 1 and 3 on the owner's page.
        view(ownerPage, R.id.ll_chat, 1).performLongClick();
        assertTrue(barItem(ownerPage.findViewById(R.id.cab_stub), ownerPage.getString(R.string.delete)).performClick());
        waitFor(() -> texts(ownerPage, R.id.txtPostText).equals(List.of("post 1", "post 3")));
        // Menu item 4 deletes all the owner's posts, after a confirmation dialog.
        assertTrue(shadowOf(ownerPage).clickMenuItem(4));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure? You want to delete all your Posts?",
                ((TextView) confirm.findViewById(R.id.confirm_txt)).getText().toString());
        assertTrue(confirm.findViewById(R.id.btnYes).performClick());
        waitFor(() -> texts(ownerPage, R.id.txtPostText).isEmpty()
                && "Delete Post Successful.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, postsOnServer(owner, board).length());
    }

    @Test
    public void giveUpPostRight() throws Exception {
        String owner = signUp("Olga");
        String board = createBoard(owner, "Crew", "1");
        String member = signUp("Max");
        follow(member, board);
        postRight(owner, member, board, "give");

        ActivityController<MainActivity> home = home(member, PASSWORD);
        MainActivity main = home.get();
        OwnerPostPageActivity page = openBoard(main, 1, "Crew", OwnerPostPageActivity.class);
        // Home is paused while the page is open and resumed after it finishes, so its resume path
        // runs with the changed board lists.
        home.pause();
        // Menu item 3 gives up the post right and finishes the page on success.
        assertTrue(shadowOf(page).clickMenuItem(3));
        waitFor(page::isFinishing);
        assertEquals("Give Up Post Right Successful.", ShadowToast.getTextOfLatestToast());
        home.resume();
        ViewGroup tabs = main.findViewById(R.id.tabHost);
        assertTrue(tabs.getChildAt(1).performClick());
        // After giving up the right the board leaves tab 1 and shows in tab 2 as a followed board.
        waitFor(() -> find(tab(main, 1), "Crew") == null);
        assertTrue(tabs.getChildAt(2).performClick());
        waitFor(() -> find(tab(main, 2), "Crew") != null);
        JSONObject onServer = boardOnServer(member, board);
        // "0/1" means no post right but still a follower.
        assertEquals("0/1", onServer.getString("isPostRight") + "/" + onServer.getString("isFollower"));
    }

    // ---------------------------------------------------------------- helpers

    /** Uploads a file and posts it, as another device of the user would. */
    private static void postFile(String email, String board, String name, byte[] bytes, String type)
            throws Exception {
        // The temp file name ends with the posted name, and the upload stores it under that name
        // in the post_files folder.
        File file = File.createTempFile("upload", name);
        Files.write(file.toPath(), bytes);
        assertTrue(new FileUploader().upload(context(), file.getPath(), name, "/Mybulletin/post_files",
                ApiConstants.serverHost, "ftp_user", "YOUR_FTP_PASSWORD"));
        // A single-item boardPost array with tempId 1 is the same shape the app sends for a file
        // post.
        JSONObject item = new JSONObject().put("boardId", board).put("tempId", 1).put("boardName", "")
                .put("message", "").put("postedFile", name).put("postType", type);
        server("postMessage.htm", "email", email, "password", PASSWORD, "boardPost", new JSONArray().put(item).toString());
    }

    /** Dates the post with this text on the server back to noon of that day of March 2024. */
    private static void postedOn(String text, int day) {
        // Reaches into BoardServer's static posts list and sets "time" on every post whose message
        // equals the text.
        for (Object post : ReflectionHelpers.<List<?>>getStaticField(BoardServer.class, "posts")) {
            if (text.equals(ReflectionHelpers.getField(post, "message"))) {
                ReflectionHelpers.setField(post, "time", new GregorianCalendar(2024, Calendar.MARCH, day, 12, 0).getTimeInMillis());
            }
        }
    }

    private static JSONArray postsOnServer(String email, String board) throws Exception {
        // A failed server call throws, and the JSON array under "result" holds the posts as this
        // user sees them.
        return server("getPostList.htm", "email", email, "password", PASSWORD, "boardId", board,
                "limit", "0,100").getJSONArray("result");
    }

    /** The first post's rating as the server gives it to the user. */
    private static String rating(String email, String board) {
        try {
            JSONObject post = postsOnServer(email, board).getJSONObject(0);
            // Combines the user's own rating with the total, for example "mine 1, count 2".
            return "mine " + post.getString("userRating") + ", count " + post.getString("rating");
        } catch (Exception e) {
            // The checked exception is wrapped so the method can be called from the waitFor
            // lambdas.
            throw new RuntimeException(e);
        }
    }

    private static void grant(String... permissions) {
        // Grants are made on the application, so every activity of the test sees them.
        shadowOf((android.app.Application) context()).grantPermissions(permissions);
    }

    /** Answers the page's permission request as a user who allows it. */
    private static void allowRequestedPermissions(Activity page) {
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        grant(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested permission
        // is answered as allowed.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /** Taps the page's one file row, waits until it is downloaded, taps it again; returns what that started. */
    private static Intent downloadAndOpen(Activity page, String fileName) {
        waitFor(() -> texts(page, R.id.txtPostFile).size() == 1);
        assertTrue(view(page, R.id.ll_post_image, 0).performClick());
        // The row's text changes to the downloaded name once the download has finished.
        waitFor(() -> texts(page, R.id.txtPostFile).get(0).startsWith(fileName));
        assertTrue(view(page, R.id.ll_post_image, 0).performClick());
        // The second tap on the downloaded file opens it, and the intent it started is returned.
        return shadowOf(page).getNextStartedActivity();
    }

    /**
     * Taps the page's image while the server holds the file back: the tap returns at once. Once it
     * is downloaded, without the storage permission, each tap tells why the image does not open.
     */
    private static void tapImage(Activity page, String name, byte[] bytes) throws Exception {
        waitFor(() -> views(page.getWindow().getDecorView(), R.id.ll_post_image).stream().anyMatch(View::isShown));
        long start = System.currentTimeMillis();
        try (AutoCloseable held = holdBack(name, bytes)) {
            assertTrue(view(page, R.id.ll_post_image, 0).performClick());
            // The tap must return within 10 s even though the server is still holding the file, so
            // the download does not block the click.
            assertTrue(System.currentTimeMillis() - start < 10000);
        }
        // Closing holdBack above has released the file, so the download can now finish.
        waitFor(() -> !view(page, R.id.imgDownload, 0).isShown() && !view(page, R.id.progressBar, 0).isShown());
        // Two taps, each with a fresh toast, show that every tap repeats the reason.
        for (int tap = 0; tap < 2; tap++) {
            ShadowToast.reset();
            assertTrue(view(page, R.id.ll_post_image, 0).performClick());
            assertEquals("Image not display because Storage read/write permission not given.\n"
                    + "For view image give permission from app setting menu.", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Until closed, the server holds back the posted file of that name; then it answers with the bytes. */
    private static AutoCloseable holdBack(String name, byte[] bytes) {
        HttpServer http = ReflectionHelpers.getStaticField(BoardServer.class, "http");
        // The handler waits on this latch until the returned AutoCloseable is closed.
        CountDownLatch open = new CountDownLatch(1);
        String path = "/GlobalBoard/files/post_files/" + name;
        // HttpServer sends a request to the context with the longest matching path, so this
        // handler takes precedence for this one file.
        http.createContext(path, exchange -> {
            try {
                // This blocks the server's handler thread, and the client's request stays open
                // until the latch is released.
                open.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        // Closing releases the waiting request first and then removes the context, so later
        // requests reach the normal handler.
        return () -> {
            open.countDown();
            http.removeContext(path);
        };
    }

    /** What the page started last for a result (a picker or the camera). */
    private static Intent picked(Activity page) {
        ShadowActivity.IntentForResult started;
        // Entries started with a negative request code are passed over, and the first one with a
        // real request code is returned.
        do {
            started = shadowOf(page).getNextStartedActivityForResult();
        } while (started.requestCode < 0);
        return started.intent;
    }

    /** Selects the row and deletes it without a network: refused, and not deleted with the posts deleted next. */
    private static void deleteOffline(Activity page, int row) {
        // The network is off only for this delete, so the refusal is the no-internet dialog.
        setNetwork(false);
        view(page, R.id.ll_chat, row).performLongClick();
        assertTrue(barItem(page.findViewById(R.id.cab_stub), page.getString(R.string.delete)).performClick());
        assertEquals(page.getString(R.string.no_internet), dialogText());
        setNetwork(true);
    }

    private static void pullToRefresh(Activity page, int listId) {
        // The list is scrolled to the top first, so the downward drag counts as a pull to refresh.
        page.findViewById(listId).scrollTo(0, 0);
        View layout = page.findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // A press at y 10 dragged to y 400 over 100 ms, a 390 px pull.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    /** The contextual bar's item with the title, as shown in the bar. */
    private static View barItem(Toolbar bar, String title) {
        for (View view : descendants(bar)) {
            // Bar items are matched by content description; a view with none is compared as an
            // empty string.
            if (title.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())) {
                return view;
            }
        }
        throw new AssertionError("no " + title + " in the bar");
    }

    /** Every text that the rows' upload status views show from now on, rows made later included. */
    private static List<String> statusTexts(ViewGroup list) {
        List<String> shown = new ArrayList<>();
        ((ViewGroup) list.getChildAt(0)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View row) {
                for (View status : views(row, R.id.txtCancleProgress)) {
                    ((TextView) status).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Every new text is recorded, so the list holds the whole progress
                            // history and not just the last value.
                            shown.add(s.toString());
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View row) {
            }
        });
        return shown;
    }

    /** The drawables shown as the rows' upload state. */
    private static List<Integer> uploadIcons(Activity page) {
        List<Integer> icons = new ArrayList<>();
        for (View view : views(page.getWindow().getDecorView(), R.id.imgPostUpload)) {
            // The shadow reports the resource id the drawable was created from, so icons compare
            // as R.drawable ids.
            icons.add(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
        }
        return icons;
    }

    /** The shown texts of the text views with the id, top to bottom. */
    private static List<String> texts(Activity activity, int id) {
        List<String> list = new ArrayList<>();
        for (View view : views(activity.getWindow().getDecorView(), id)) {
            // Only text views that are shown count, so hidden views with the same id are skipped.
            if (view instanceof TextView && view.isShown()) {
                list.add(((TextView) view).getText().toString());
            }
        }
        return list;
    }

    /** The index-th view with the id (rows top to bottom). */
    private static View view(Activity activity, int id, int index) {
        return views(activity.getWindow().getDecorView(), id).get(index);
    }

    private static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        for (View view : descendants(root)) {
            if (view.getId() == id) {
                found.add(view);
            }
        }
        return found;
    }

    private static List<View> descendants(View root) {
        // The root comes first, then each child's subtree in child order, so views are listed in
        // tree order.
        List<View> found = new ArrayList<>(List.of(root));
        if (root instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                found.addAll(descendants(((ViewGroup) root).getChildAt(k)));
            }
        }
        return found;
    }
}
