/*
 * Backs the owner's board screen: a RecyclerView adapter that lists posts under sticky date
 * headers and shows each one as text or as a file tile. Binding a row also drives that row's work.
 * A file post not yet stored locally is fetched through the ThinDownloadManager pool, and
 * DownloadListener records the saved path in the database and the list. A post not yet uploaded is
 * sent by UploadTask over FileUploader and then registered with the server by sendPost through a
 * Volley POST. Results go out as local "Update" broadcasts. addItem keeps items, loadingFlags and
 * postIds in step by index. canClick lets only one tile action run at a time, and downloadFile and
 * uploadType are shared fields read later by the callbacks.
 */
package pellavan.in.mybulletin.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.RetryPolicy;
import com.thin.downloadmanager.ThinDownloadManager;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.model.PostItem;
import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.upload.FileUploader;
import pellavan.in.mybulletin.ui.FullScreenImageActivity;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.NetworkUtils;
import pellavan.in.mybulletin.utils.PrefStore;
import pellavan.in.mybulletin.utils.ProgressWheel;

/**
 * Row clicks arrive through the two listener interfaces, decoded from a "kind:number" tag. The
 * StickyRecyclerHeadersAdapter side supplies one date header per group of rows whose headers share
 * an id.
 */
public final class OwnerPostAdapter extends RecyclerView.Adapter implements
        View.OnClickListener,
        View.OnLongClickListener, StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Scratch state for sendPost's response callback, which writes these fields and then reads
     * them back in its UI runnable; every request in flight shares them.
     */
    private JSONArray resultArray;
    private JSONObject resultItem, response;
    /**
     * Multiplies both bitmap dimensions before blurring. For example, a 500x300 image is reduced
     * to 200x120, so the blur runs on fewer pixels.
     */
    private final float blurScale = 0.4f;         //  Blur Scale Between 0-1
    private final float blurRadius = 10f;         //  Radius range is 0 < r <= 25

    /**
     * Used only to scroll to the last row after a successful post.
     */
    private RecyclerView recyclerView;

    /**
     * threadId is sent as the board id and parsed as an int for the database query; senderId is
     * sent under the board-name key. uploadType is set by bindPost just before an UploadTask is
     * built, because the task copies it at construction.
     */
    private String threadId, senderId, successStatus, uploadType;
    /**
     * A single ContentValues reused by every sendPost response; each result entry overwrites its
     * keys before the update.
     */
    private ContentValues values;
    private PrefStore session;
    /**
     * Download pool built with 4 in the constructor; downloadImage and downloadDocument both queue
     * their requests here.
     */
    private ThinDownloadManager downloadPool;
    /**
     * Holds the most recently created listener; each request keeps its own listener instance
     * anyway.
     */
    private DownloadListener downloadListener;
    private RetryPolicy retryPolicy;
    /**
     * downloadId is the id the pool returned for the last queued request. selectedPosition is set
     * by bindPost to the last bound row that was still marked loading.
     */
    private int downloadId, selectedPosition;
    private BoardDatabase database;
    /**
     * Created on the thread that builds the adapter, and passed to FileUploader so the upload can
     * reach that thread.
     */
    Handler uiHandler;
    /**
     * Destination of the download started last. DownloadListener reads this field when a download
     * ends, not a copy made when the request was queued.
     */
    private File downloadFile;
    private ArrayList<PostItem> items = new ArrayList<>();
    /**
     * Maps a row position to the pool id of the download started from that row.
     */
    private SparseIntArray downloadIds = new SparseIntArray();
    /**
     * One flag per row, indexed like items. It is true from the tile click until DownloadListener
     * resets it, and while true bindPost shows the progress wheel instead of the download icon.
     */
    public ArrayList<Boolean> loadingFlags = new ArrayList<>();
    /**
     * Post ids that already have an UploadTask running, so rebinding the same row does not start a
     * second upload.
     */
    private ArrayList<Integer> uploadingIds = new ArrayList<>();
    private final int spanCount = 4;
    /**
     * Cleared when a tile click starts an action and set back when that action ends, whether it
     * opens a file, shows a toast, or has a download complete or fail.
     */
    private boolean canClick = true;

    /**
     * Callback to the hosting screen. onItemAction gets the row position from the tag, with
     * isSelected true for a long press and false for a plain click; onIconClick gets a position
     * from an "icon:" tag.
     */
    public static interface PostActionListener {
        public void onItemAction(int pid, boolean isSelected);
        public void onIconClick(int position);
    }

    /**
     * Caches the views of one list_item_owner_post_data row, so binding does not repeat the
     * findViewById lookups.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout chatLayout, imageLayout;
        private TextView userNameView, timeView, messageView, fileNameView, rateValueView;
        private TextView ratingView, cancelView;
        private ImageView imageView, downloadIcon, uploadIcon;
        private ProgressWheel progressWheel;

        private PostViewHolder(View itemView) {
            super(itemView);

            this.chatLayout = (LinearLayout) itemView.findViewById(R.id.ll_chat);
            this.imageLayout = (LinearLayout) itemView.findViewById(R.id.ll_post_image);
            this.userNameView = (TextView) itemView.findViewById(R.id.txtUserName);
            this.timeView = (TextView) itemView.findViewById(R.id.txtPostTime);
            this.messageView = (TextView) itemView.findViewById(R.id.txtPostText);
            this.timeView = (TextView) itemView.findViewById(R.id.txtPostTime);
            this.fileNameView = (TextView) itemView.findViewById(R.id.txtPostFile);
            this.rateValueView = (TextView) itemView.findViewById(R.id.tv_value_rate);
            this.cancelView = (TextView) itemView.findViewById(R.id.txtCancleProgress);
            this.ratingView = (TextView) itemView.findViewById(R.id.tvRating);
            this.imageView = (ImageView) itemView.findViewById(R.id.imagePost);
            this.downloadIcon = (ImageView) itemView.findViewById(R.id.imgDownload);
            this.uploadIcon = (ImageView) itemView.findViewById(R.id.imgPostUpload);

            // The custom font is applied once when the holder is created, so rebinding a recycled
            // row does not repeat it.
            DialogUtils.applyCustomFont(activity, ratingView);
            this.progressWheel = (ProgressWheel) itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * The hosting activity supplies resources, starts intents, runs code on the UI thread, and
     * creates the Volley queue and the RenderScript context.
     */
    private Activity activity;
    private PostActionListener listener;
    /**
     * Set by a long press; while true, tile clicks are ignored. clearSelection and both remove
     * methods reset it.
     */
    private boolean selectionMode = false;
    /**
     * Stores row positions, not post ids, so after items are removed or inserted an entry can
     * point at a different post.
     */
    private ArrayList<Integer> selectedIds;
    /**
     * String forms of the added post ids, compared in UploadTask with column 0 of the
     * unuploaded-posts cursor, which is read as a string.
     */
    private ArrayList<String> postIds;
    private Intent fullScreenIntent;

    /**
     * Only stores its collaborators and builds helpers; no posts exist until addItem is called.
     * The Handler binds to the calling thread's looper, so the adapter must be constructed on a
     * thread that has one, normally the UI thread.
     */
    public OwnerPostAdapter(Activity activity, PostActionListener listener, BoardDatabase database,
                            RecyclerView recyclerView, String threadId, String senderId) {

        this.listener = listener;
        // Replaces the list created by the field initializer, so addItem calls start from an empty
        // flag list.
        this.loadingFlags = new ArrayList<>();
        this.activity = activity;

        this.selectedIds = new ArrayList<>();
        this.postIds = new ArrayList<>();
        this.database = database;

        downloadPool = new ThinDownloadManager(4);
        retryPolicy = new com.thin.downloadmanager.DefaultRetryPolicy();
        values = new ContentValues();
        uiHandler = new Handler();

        this.recyclerView = recyclerView;
        this.threadId = threadId;
        this.senderId = senderId;
        session = new PrefStore(activity);
    }

    /**
     * @return int
     * Called to return count of total items in list
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    //  Header id of the sticky date header, taken from the date label
    @Override
    public long getHeaderId(int position) {
        // Rows whose labels match get the same id and share one header. For example, every post
        // from today maps to "Today".hashCode(). If postDate fails to parse, the id falls back to
        // 0.
        long dateFormat = 0;
        try {
            dateFormat = formatDate(Long.parseLong(getItem(position).postDate)).hashCode();
        } catch (Exception e) {
        }
        return dateFormat;
    }

    //  Creates the sticky date header view
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.headerday, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the header
        // view.
        return new RecyclerView.ViewHolder(header) {};
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // createPostHolder only ever builds PostViewHolder, which is why onBindViewHolder can cast
        // without checking viewType.
        return createPostHolder(parent, viewType);
    }

    /**
     * Called to update an existing view with the post at a specific position.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents
     *                 of the item at the given position in the data set.
     * @param position The position of the item within the data set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPost((PostViewHolder)holder, position);
    }

    //  Binds the sticky date header
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header layout's root must be a LinearLayout for this cast to work. The label
        // TextView is added to it by addDateLabel.
        addDateLabel((LinearLayout)holder.itemView, position);
    }

    /**
     * The only place that adds to all three parallel lists, so a row's position also indexes its
     * loading flag and its id string.
     */
    public void addItem(PostItem postItem) {
        items.add(postItem);
        // A new row starts idle; the tile click handler is what sets its flag to true.
        loadingFlags.add(false);    //  Need to changes false to true if download option click
        postIds.add(String.valueOf(postItem.id));
    }

    public PostViewHolder createPostHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_owner_post_data, parent, false);
        return new PostViewHolder(view);
    }

    public void clearItems() {
        // Only items is emptied; loadingFlags and postIds keep their entries.
        items.clear();
    }

    public ArrayList<PostItem> getItems() {
        return items;
    }

    /**
     * Does not notify the RecyclerView; the caller must send the matching notify call after this.
     */
    public void removeItemAt(int position) {
        items.remove(position);
        selectionMode = false;
    }

    /**
     * Matches on the string form of the id field, not getPostId. Like removeItemAt, it leaves the
     * notify call to the caller.
     */
    public void removeItemById(String postId) {
        for (int i=0; i<items.size(); i++) {
            if (String.valueOf(items.get(i).id).equals(postId)) {
                items.remove(i);
            }
        }
        selectionMode = false;
    }

    public ArrayList<Integer> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Adds the position when absent and removes it when present, then redraws that one row so its
     * activated state changes.
     */
    public void toggleSelection(int position) {
        boolean flag = !selectedIds.contains(position);
        if (flag) {
            selectedIds.add(position);
        }
        else {
            // Boxing is needed here: remove(int) would delete by index, while remove(Integer)
            // deletes the matching value.
            selectedIds.remove(Integer.valueOf(position));
        }
        notifyItemChanged(position);
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    public PostItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Linear scan on getPostId; returns the first matching index, or -1. updatePost and the
     * failure broadcasts rely on -1 meaning "not in the list".
     */
    public int indexOfPost(int postId) {
        for (int i=0; i<items.size(); i++) {
            if (items.get(i).getPostId() == postId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Empties the selection and leaves selection mode, then redraws every row so no row stays
     * activated.
     */
    public void clearSelection() {
        selectedIds.clear();
        selectionMode = false;
        notifyDataSetChanged();
    }

    /**
     * Scales the bitmap down by blurScale, then blurs the small copy in place with RenderScript's
     * intrinsic blur. For example, 1000x800 becomes 400x320 before blurring. On API levels below
     * 17 the scaled copy is returned without any blur.
     */
    private Bitmap blurBitmap(Bitmap bitmap, int rounds) {

        // create smaller bitmap for blur
        Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * blurScale), Math.round(bitmap.getHeight() * blurScale), false);
        Bitmap outBitmap = Bitmap.createBitmap(smallBitmap);   //  Create another bitmap that will hold the results of the filter.
        RenderScript renderScript = RenderScript.create(activity);  //  Create the Renderscript instance that will do the work.

        // ScriptIntrinsicBlur is only available from API 17.
        if (Build.VERSION.SDK_INT >= 17) {
            // U8_4 means four unsigned bytes per pixel, the layout of an ARGB_8888 bitmap.
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

            Allocation tmpIn = Allocation.createFromBitmap(renderScript, smallBitmap);  //  Allocate memory for Renderscript to work with
            Allocation tmpOut = Allocation.createFromBitmap(renderScript, outBitmap);

            // blurRadius is 10, inside the intrinsic's allowed range of 0 < r <= 25.
            theIntrinsic.setRadius(blurRadius);     //  Set the radius of the blur
            theIntrinsic.setInput(tmpIn);           //  Perform the Renderscript
            theIntrinsic.forEach(tmpOut);

            tmpOut.copyTo(outBitmap);               //  Copy the final bitmap created by the out Allocation to the outBitmap
        }
        return outBitmap;
    }

    /**
     * Builds a centred, padded TextView holding the date label for the row's group and appends it
     * to the header layout.
     */
    private void addDateLabel(LinearLayout headerView, int position) {
        LinearLayout.LayoutParams lpSeekBar = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpSeekBar.gravity = Gravity.CENTER;
        lpSeekBar.setMargins(2, 2, 2, 2);

        TextView dateLabel = new TextView(activity);
        // postDate is parsed as epoch milliseconds. Unlike getHeaderId there is no try here, so a
        // non-numeric value throws out of header binding.
        dateLabel.setText(String.valueOf(formatDate(Long.parseLong(getItem(position).postDate))));
        dateLabel.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        dateLabel.setBackgroundResource(R.drawable.bg_radiobutton);
        dateLabel.setPadding(10, 10, 10, 10);
        dateLabel.setLayoutParams(lpSeekBar);

        headerView.addView(dateLabel);
    }

    /**
     * Returns "Today" when the timestamp falls on the current day of the year in the current year,
     * and "Yesterday" when the day of the year is exactly one less in the same year. Anything else
     * is formatted with the dd-MMM-yyyy pattern. Because both checks need the same year, a post
     * from the last day of the previous year shows a full date, not "Yesterday", on the first day
     * of the new year.
     */
    public String formatDate(long timestamp) {
        final Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeInMillis(timestamp);

        final Calendar currentDate = Calendar.getInstance();
        int currentDay = currentDate.get(Calendar.DAY_OF_YEAR);
        int joiningDate = rightNow.get(Calendar.DAY_OF_YEAR);
        boolean sameYear = currentDate.get(Calendar.YEAR) == rightNow.get(Calendar.YEAR);

        if (sameYear && currentDay == joiningDate) {
            return "Today";
        }
        else if (sameYear && (currentDay - joiningDate) == 1) {
            return "Yesterday";
        }
        else  {
            return DateFormat.format("dd-MMM-yyyy", rightNow).toString();
        }
    }

    /*
    *   Method to update individual chat item in list
    */
    public void updatePost(int postUniqueId, int postId) {
        // postUniqueId is the local id used to find the row through getPostId, and postId is the
        // key used to load fresh details from the database. A missing row is appended through
        // addItem so the parallel lists stay aligned; an existing row is replaced in place.
        try {
            int position = indexOfPost(postUniqueId);
            if (position == -1) {
                addItem(database.getPostDetails(postId));
            }
            else {
                setItem(position, database.getPostDetails(postId));
            }
            notifyDataSetChanged();
        }
        catch (Exception e) {
            // Any failure while loading or placing the post closes the database and is otherwise
            // swallowed, so the list keeps its old contents.
            database.close();
        }
    }

    /*
    *   Method to update individual chat message after download completed
    */
    public void setItem(int position, PostItem postDetails) {
        items.set(position, postDetails);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Errors are swallowed, so the output can
     * end up partial with no signal to the caller. Neither stream is closed here; the caller
     * closes both.
     */
    public void copyStream(InputStream input, OutputStream output) {
        try {
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        }
        catch (Exception e) {
            //  copy stream issue
        }
    }

    /**
     * Fills a row from the post at this position: identity text, loading state, then a text
     * message or a file tile chosen by the file's extension and local-storage state. For a post
     * not yet uploaded it starts the upload. Last it sets the upload icon and time, and installs
     * the tile click handler that opens or downloads the file.
     */
    public void bindPost(final PostViewHolder holder, final int position) {
        final PostItem post = getItem(position);

        // Selected rows are drawn activated, so the row background can show selection through its
        // state list.
        holder.chatLayout.setActivated(selectedIds.contains(position));
        // onClick and onLongClick parse the number after "item:" as the position they report to
        // the listener.
        holder.chatLayout.setTag("item:"+position);
        holder.chatLayout.setOnClickListener(this);
        holder.chatLayout.setOnLongClickListener(this);
        holder.ratingView.setTextColor(activity.getResources().getColor(R.color.colorPrimary));

        try {
            System.out.println(" chatMessage.PostId --> "+post.getPostId());
            holder.userNameView.setText(post.userName);
            holder.rateValueView.setText(post.rateValue);
        }
        catch (Exception e) {
            System.out.println(" username error --> "+e.toString());
        }

        // A row whose download is running keeps its wheel and cancel text across rebinds, because
        // the flag lives in the adapter rather than in the recycled holder.
        if (loadingFlags.get(position)) {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressWheel.setVisibility(View.VISIBLE);
            holder.cancelView.setVisibility(View.VISIBLE);
            selectedPosition = position;
        } else {
            holder.progressWheel.setVisibility(View.GONE);
            holder.cancelView.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.VISIBLE);
        }

        try {
            // The click handler reads this tag back to learn which row's loading flag to set.
            holder.imageLayout.setTag(position);
            if (post.postType.equals("text")) {
                holder.imageLayout.setVisibility(View.GONE);
                holder.messageView.setVisibility(View.VISIBLE);
                holder.messageView.setText(post.message);
            }
            else {
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.messageView.setVisibility(View.GONE);

                // Only these suffixes get a tile. A file post with any other extension leaves the
                // tile views as the recycled holder last had them.
                if (post.filePath.endsWith(".jpg") || post.filePath.endsWith(".jpeg") || post.filePath.endsWith(".png")) {
                    holder.fileNameView.setVisibility(View.GONE);

                    // fileStore "1" means the file is saved locally at filePath, "0" means it is
                    // still remote at filePath, and any other value means the local copy was
                    // removed.
                    if (post.fileStore.equals("1")) {
                        //  When file stored in SD card then display linked bitmap from SD card
                        if (!session.getString("storage").equals("true") && Build.VERSION.SDK_INT >= 23 ) {
                            // On API 23 and above, the "storage" preference must be "true" before
                            // the app reads local files. Otherwise a placeholder and an
                            // explanation are shown.
                            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_file_not_found, holder.imageView, DialogUtils.defaultOptions);
                            holder.fileNameView.setText("Image not display because Storage read/write permission not given.\nFor view image give permission from app setting menu.");
                        }
                        else {
                            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(post.filePath), holder.imageView, DialogUtils.defaultOptions);
                        }
                        holder.downloadIcon.setVisibility(View.GONE);
                    }
                    else {
                        if (post.fileStore.equals("0")) {
                            // A remote image shows only its thumbnail until the full file is
                            // downloaded.
                            ImageLoader.getInstance().displayImage(post.thumbnailUrl, holder.imageView, DialogUtils.defaultOptions);
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                        }
                        else {
                            //  When Image removed from SD card then show the stored copy blurred
                            InputStream inputStream = new FileInputStream(new File(post.byteImagePath));
                            // byteImagePath is the separate copy written by the image download
                            // thread in the click handler. It lets a removed image still show, in
                            // blurred form.
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            holder.imageView.setImageBitmap(blurBitmap(bitmap, 10));
                            holder.downloadIcon.setVisibility(View.GONE);
                        }
                    }
                }
                else if (post.filePath.endsWith(".pdf")) {
                    holder.fileNameView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_pdf, holder.imageView, DialogUtils.defaultOptions);
                    if (post.fileStore.equals("1")) {
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.fileNameView.setText(new File(post.filePath).getName());
                    }
                    else if (post.fileStore.equals("0")) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        // The display name is the last path segment. For example, a filePath
                        // ending in "files/report.pdf" shows "report.pdf".
                        String[] previewUrl = post.filePath.split("/");
                        holder.fileNameView.setText(previewUrl[previewUrl.length - 1]);
                    }
                    else {
                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_file_not_found, holder.imageView, DialogUtils.defaultOptions);
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.fileNameView.setText("Pdf file has been removed from storage");
                    }
                }
                else if (post.filePath.endsWith(".doc") || post.filePath.endsWith(".docx")) {
                    holder.fileNameView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_doc, holder.imageView, DialogUtils.defaultOptions);
                    if (post.fileStore.equals("1")) {
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.fileNameView.setText(new File(post.filePath).getName());
                    }
                    else if (post.fileStore.equals("0")) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        String[] previewUrl = post.filePath.split("/");
                        holder.fileNameView.setText(previewUrl[previewUrl.length - 1]);
                    }
                    else {
                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_file_not_found, holder.imageView, DialogUtils.defaultOptions);
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.fileNameView.setText("Doc file has been removed from storage");
                    }
                }
                else if (post.filePath.endsWith(".txt")) {
                    holder.fileNameView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.txt, holder.imageView, DialogUtils.defaultOptions);
                    if (post.fileStore.equals("1")) {
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.fileNameView.setText(new File(post.filePath).getName());
                    }
                    else if (post.fileStore.equals("0")) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        String[] previewUrl = post.filePath.split("/");
                        holder.fileNameView.setText(previewUrl[previewUrl.length - 1]);
                    }
                    else {
                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_file_not_found, holder.imageView, DialogUtils.defaultOptions);
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.fileNameView.setText("Text file has been removed from storage");
                    }
                }

                System.out.println(" upload --> "+post.postUpload+" -- "+post.postType);
                // postUpload "1" marks a post the server already has, so nothing is sent and the
                // upload progress views stay hidden.
                if (post.postUpload.equals("1")) {       //  'ispostupload' is Yes don't need to upload
                    holder.progressWheel.setVisibility(View.GONE);
                    holder.cancelView.setVisibility(View.GONE);
                }
                else {
                    if (post.postType.equals("text")) {
                        uploadType = "text";
                        // A text post has no file, so it goes straight to sendPost with its
                        // message as the payload.
                        sendPost(post.message, post.getPostId(), uploadType, holder.progressWheel, holder.cancelView);
                    }
                    else {
                        //  Notify that an upload is running
                        Intent intent = new Intent("Update");
                        // Tells the screen's receiver that a file upload has started for this
                        // board.
                        intent.putExtra("update", "isUploadRunning");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                        if (post.filePath.endsWith(".jpg") || post.filePath.endsWith(".jpeg") || post.filePath.endsWith(".png")) {
                            // Must be set before the UploadTask below is built, because the task
                            // copies uploadType into its own field when it is created.
                            uploadType = "image";
                        }
                        else {
                            uploadType = "doc";
                        }

                        holder.progressWheel.setVisibility(View.VISIBLE);
                        holder.cancelView.setVisibility(View.VISIBLE);
                        holder.downloadIcon.setVisibility(View.GONE);
                        System.out.println(" isUpload || isDeleted --> "+post.postUpload+" --- "+post.isDeleted);
                        //  One upload per post, however often its row is bound again
                        if (!uploadingIds.contains(post.getPostId())) {
                            uploadingIds.add(post.getPostId());
                            // The upload runs in the background; its onPostExecute later calls
                            // sendPost, or broadcasts a failure.
                            new UploadTask(post, new File(post.filePath), holder.progressWheel, holder.cancelView).execute();
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            System.out.println(" post file error --> "+e.toString());
        }

        //  Set 'uploaded' or 'pending for upload' icon based on post upload status
        if (post.postUpload.equals("1")) {
            // The icon reflects the stored upload flag, so it changes only after sendPost's
            // success reloads the post from the database.
            holder.uploadIcon.setImageResource(R.drawable.post_uploaded);
        }
        else {
            holder.uploadIcon.setImageResource(R.drawable.post_upload_wait);
        }
        // postTime is epoch milliseconds shown on a 12-hour clock; for example, 13:05 local time
        // shows "01:05 PM".
        holder.timeView.setText(new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Long.parseLong(post.postTime)));

        //  On click image / pdf / txt / doc file to download or open file if already download
        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
            // Captures post, holder and position from this bind. The tile's tag supplies the row
            // position whose loading flag gets set.
            @Override
            public void onClick(View imageView) {
                // A network connection is required for every tile action, including opening a file
                // that is already stored.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    // A second tap is ignored until canClick is restored, and every tap is ignored
                    // in selection mode.
                    if (canClick && !selectionMode) {
                        canClick = false;
                        int clickedPosition = (Integer) imageView.getTag();
                        // The flag is set before the file type is checked. It is reset only by
                        // DownloadListener on completion or failure.
                        loadingFlags.set(clickedPosition, true);

                        if (post.filePath.endsWith(".jpg") || post.filePath.endsWith(".jpeg") || post.filePath.endsWith(".png")) {
                            //  Open image in FullScreenImageActivity
                            if (post.fileStore.equals("1")) {
                                // Without the storage permission the action ends at once, so
                                // canClick is restored before the toast.
                                if (!session.getString("storage").equals("true") && Build.VERSION.SDK_INT >= 23 ) {
                                    canClick = true;
                                    Toast.makeText(activity, "Image not display because Storage read/write permission not given.\nFor view image give permission from app setting menu.", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    // The last URL segment becomes the name shown by the
                                    // full-screen viewer.
                                    String[] previewUrl = post.filePath.split("/");
                                    fullScreenIntent = new Intent(activity, FullScreenImageActivity.class);
                                    fullScreenIntent.putExtra("imgPath", post.filePath);
                                    fullScreenIntent.putExtra("imgName", previewUrl[previewUrl.length - 1]);
                                    activity.startActivity(fullScreenIntent);
                                    activity.overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
                                    System.out.println(" image downloaded ");
                                    canClick = true;
                                }
                            }
                            else {
                                if (post.fileStore.equals("0")) {
                                    //  Download image and save on SD card
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    // Shows the wheel right away; DownloadListener hides it when
                                    // the queued download ends.
                                    holder.progressWheel.setVisibility(View.VISIBLE);
                                    holder.cancelView.setVisibility(View.VISIBLE);

                                    String[] previewUrl = post.filePath.split("/");

                                    // A separate thread fetches the full image into documentFile
                                    // and records its path as byteImagePath; bindPost later blurs
                                    // that copy if the main file disappears. The pool download
                                    // below runs at the same time and writes the file that
                                    // filePath will point to. StrictMode is set to permitAll for
                                    // this thread before the network work begins.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                            StrictMode.setThreadPolicy(policy);

                                            try {
                                                // The cached copy is named by the URL's
                                                // String.hashCode, so the same URL always maps to
                                                // the same file. The name can be negative.
                                                File imageFile = new File(ApiConstants.documentFile, String.valueOf(post.filePath.hashCode()));
                                                URL imageUrl = new URL(post.filePath);
                                                System.out.println(" url --> "+imageUrl);
                                                HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                                                // Both timeouts are 30 seconds, given in
                                                // milliseconds as 1000 * 30.
                                                connection.setConnectTimeout(1000 * 30);
                                                connection.setReadTimeout(1000 * 30);
                                                connection.setInstanceFollowRedirects(true);
                                                InputStream inputStream = connection.getInputStream();
                                                OutputStream outputStream = new FileOutputStream(imageFile);
                                                copyStream(inputStream, outputStream);
                                                outputStream.close();
                                                inputStream.close();
                                                connection.disconnect();

                                                ContentValues values = new ContentValues();
                                                values.put("byteImagePath", imageFile.getAbsolutePath());
                                                // Only byteImagePath is written here; filestore and
                                                // postfile are updated by DownloadListener once the
                                                // pool download completes.
                                                database.reopenAndUpdatePost(values, post.id);
                                            } catch (Exception e) {}
                                        }
                                    }).start();
                                    // Queued right after the thread starts, without waiting for
                                    // it, with the destination in tempFile.
                                    downloadDocument(post, holder, position, previewUrl[previewUrl.length - 1]);
                                }
                                else {
                                    canClick = true;
                                    Toast.makeText(activity, "The image doesn't exist on SD card.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        else if (post.filePath.endsWith(".pdf")) {
                            //  Open pdf file using external application when pdf already saved in SD card
                            if (post.fileStore.equals("1")) {
                                // Opening a stored file ends the action at once, so the click gate
                                // reopens before the viewer starts.
                                canClick = true;
                                System.out.println(" pdf downloaded --> "+post.filePath);
                                if (!session.getString("storage").equals("true") && Build.VERSION.SDK_INT >= 23 ) {
                                    Toast.makeText(activity, "Pdf file did not open because Storage read/write permission not given.\nFor view pdf file give permission from app setting menu.", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    openFile(post.filePath, "pdf");
                                }
                            }
                            else {
                                if (post.fileStore.equals("0")) {
                                    //  Download pdf file from internet and save to SD card to show later
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    holder.progressWheel.setVisibility(View.VISIBLE);
                                    System.out.println(" download pdf");
                                    // The saved name is the poster's name, an underscore, and the
                                    // displayed file name. For example, user1 with "report.pdf"
                                    // becomes "user1_report.pdf"; getName drops any directory part
                                    // from that combination.
                                    downloadFile = new File(ApiConstants.downloadDir, new File(post.userName+"_"+holder.fileNameView.getText().toString().trim()).getName());
                                    downloadImage(post, downloadFile, holder, position);
                                }
                                else {
                                    // Any fileStore value other than "0" here means the local copy
                                    // is gone; no download is offered.
                                    canClick = true;
                                    Toast.makeText(activity, "The Pdf file doesn't exist on SD card.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        else if (post.filePath.endsWith(".doc")) {
                            //  Open doc file using external application when doc already saved in SD card
                            if (post.fileStore.equals("1")) {
                                canClick = true;
                                System.out.println(" doc downloaded ");
                                if (!session.getString("storage").equals("true") && Build.VERSION.SDK_INT >= 23 ) {
                                    Toast.makeText(activity, "Pdf file did not open because Storage read/write permission not given.\nFor view pdf file give permission from app setting menu.", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    openFile(post.filePath, "doc");
                                }
                            }
                            else {
                                if (post.fileStore.equals("0")) {
                                    //  Download doc file from internet and save to SD card to show later
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    holder.progressWheel.setVisibility(View.VISIBLE);
                                    System.out.println(" download doc");
                                    // Same naming as the pdf branch. The file name comes from the
                                    // row's fileNameView, which bindPost filled from the URL.
                                    downloadFile = new File(ApiConstants.downloadDir, new File(post.userName+"_"+holder.fileNameView.getText().toString().trim()).getName());
                                    downloadImage(post, downloadFile, holder, position);
                                }
                                else {
                                    canClick = true;
                                    Toast.makeText(activity, "The Doc file doesn't exist on SD card.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        else if (post.filePath.endsWith(".docx")) {
                            //  Open docx file using external application when docx already saved in SD card
                            if (post.fileStore.equals("1")) {
                                // ".docx" needs its own branch because the ".doc" test before it
                                // does not match this suffix, and openFile maps it to a different
                                // MIME type.
                                canClick = true;
                                System.out.println(" docx downloaded ");
                                if (!session.getString("storage").equals("true") && Build.VERSION.SDK_INT >= 23 ) {
                                    Toast.makeText(activity, "Pdf file did not open because Storage read/write permission not given.\nFor view pdf file give permission from app setting menu.", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    openFile(post.filePath, "docx");
                                }
                            }
                            else {
                                if (post.fileStore.equals("0")) {
                                    //  Download docx file from internet and save to SD card to show later
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    holder.progressWheel.setVisibility(View.VISIBLE);
                                    System.out.println(" download docx");
                                    downloadFile = new File(ApiConstants.downloadDir, new File(post.userName+"_"+holder.fileNameView.getText().toString().trim()).getName());
                                    downloadImage(post, downloadFile, holder, position);
                                }
                                else {
                                    canClick = true;
                                    Toast.makeText(activity, "The Text file doesn't exist on SD card.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        else if (post.filePath.endsWith(".txt")) {
                            //  Open text file using external application when text already saved in SD card
                            if (post.fileStore.equals("1")) {
                                canClick = true;
                                System.out.println(" txt downloaded ");
                                if (!session.getString("storage").equals("true") && Build.VERSION.SDK_INT >= 23 ) {
                                    Toast.makeText(activity, "Pdf file did not open because Storage read/write permission not given.\nFor view pdf file give permission from app setting menu.", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    openFile(post.filePath, "txt");
                                }
                            }
                            else {
                                if (post.fileStore.equals("0")) {
                                    //  Download text file from internet and save to SD card to show later
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    holder.progressWheel.setVisibility(View.VISIBLE);
                                    System.out.println(" download txt");
                                    // The displayed name is again the source, so a text file is
                                    // saved as the poster's name plus the shown file name.
                                    downloadFile = new File(ApiConstants.downloadDir, new File(post.userName+"_"+holder.fileNameView.getText().toString().trim()).getName());
                                    downloadImage(post, downloadFile, holder, position);
                                }
                                else {
                                    canClick = true;
                                    Toast.makeText(activity, " File has removed from storage.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } else {
                    // Offline taps show the dialog without touching canClick or the loading flag.
                    DialogUtils.showDialog(activity, activity.getString(R.string.no_internet), activity.getString(R.string.app_name));
                }
            }
        });
    }

    private void openFile(String url, String type) {
        try {
            File pdfFile = new File(url);
            Uri path = Uri.fromFile(pdfFile);
            Intent objIntent = new Intent(Intent.ACTION_VIEW);

            if (type.equals("pdf")) {
                objIntent.setDataAndType(path, "application/pdf");
            }
            else if (type.equals("docx")) {
                objIntent.setDataAndType(path, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            }
            else if (type.equals("doc")) {
                objIntent.setDataAndType(path, "application/msword");
            }
            else if (type.equals("txt")) {
                objIntent.setDataAndType(path, "text/plain");
            }

            try {
                activity.startActivity(objIntent);
            }
            catch (ActivityNotFoundException e) {
                if (type.equals("pdf")) {
                    Toast.makeText(activity, "PDF Reader application is not installed in your device", Toast.LENGTH_SHORT).show();
                }
                else if (type.equals("docx")) {
                    Toast.makeText(activity, "Docx Reader application is not installed in your device", Toast.LENGTH_SHORT).show();
                }
                else if (type.equals("doc")) {
                    Toast.makeText(activity, "Doc Reader application is not installed in your device", Toast.LENGTH_SHORT).show();
                }
                else if (type.equals("txt")) {
                    Toast.makeText(activity, "Text Reader application is not installed in your device", Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (Exception e) {
            System.out.println(" FileViewer error --> "+e.toString());
        }
    }

    /**
     * Download option to fetch image and document from server
     * */
    private void downloadImage(PostItem postItem, File destFile, PostViewHolder holder, int position) {
        // The destination Uri is the bare absolute path with no scheme, which is the form handed
        // to the pool as the destination.
        Uri destUri = Uri.parse(destFile.getAbsolutePath());
        Uri uri = Uri.parse(postItem.filePath);
        // Each request gets its own listener bound to this post, holder, id and position.
        downloadListener = new DownloadListener(postItem, holder, postItem.id, position);

        DownloadRequest request = new DownloadRequest(uri).setDestinationURI(destUri).setPriority(DownloadRequest.Priority.HIGH).setRetryPolicy(retryPolicy).setDownloadListener(downloadListener);
        downloadId = downloadPool.add(request);
        // Records which pool id belongs to the row; a later download from the same row replaces
        // the entry.
        downloadIds.append(position, downloadId);
    }

    /**
     * Queues the full-image download into tempFile, named by poster name and the URL's last
     * segment. previewFileName is only printed.
     */
    private void downloadDocument(PostItem postItem, PostViewHolder holder, int position, String previewFileName) {
        //  Download file from internet and save to SD card to show later
        System.out.println(" fileName --> " + previewFileName);
        String[] splitImage = postItem.filePath.split("/");

        // Sets the shared downloadFile, which DownloadListener later writes to the database as the
        // post's file path.
        downloadFile = new File(ApiConstants.tempFile, new File(postItem.userName+"_"+splitImage[splitImage.length - 1]).getName());
        Uri destUri = Uri.parse(downloadFile.getAbsolutePath());
        Uri uri = Uri.parse(postItem.filePath);

        downloadListener = new DownloadListener(postItem, holder, postItem.id, position);

        //Create a request for downloading
        DownloadRequest request = new DownloadRequest(uri).setDestinationURI(destUri).setPriority(DownloadRequest.Priority.HIGH).setRetryPolicy(retryPolicy).setDownloadListener(downloadListener);
        downloadId = downloadPool.add(request);
        downloadIds.append(position, downloadId);
    }

    /**
     * Completion and failure callbacks for one queued download. They update the row through the
     * holder captured at click time and the position it was queued for.
     */
    class DownloadListener implements DownloadStatusListener {

        private PostViewHolder holder;
        private int postId, position;
        private PostItem post;

        public DownloadListener(PostItem post, PostViewHolder holder, int postId, int position) {
            this.holder = holder;
            this.position = position;
            this.postId = postId;
            this.post = post;
        }

        @Override
        public void onDownloadComplete(int downloadId) {
            try {
                Thread.sleep(100);
            }
            catch (Exception e) {}

            try {
                // Clears the row's loading state, then records the downloaded path with filestore
                // "1" in both the database and the in-memory post. On the next bind the tile takes
                // the stored-file branch.
                loadingFlags.set(position, false);
                holder.progressWheel.setVisibility(View.GONE);
                holder.cancelView.setVisibility(View.GONE);

                //  Update postFile path in sqlite and in PostItem in list
                ContentValues values = new ContentValues();
                // Reads the shared downloadFile, which holds whatever destination was assigned
                // most recently when this callback runs.
                values.put("postfile", downloadFile.getAbsolutePath());
                values.put("filestore", "1");
                database.updatePost(values, postId);

                post.filePath = downloadFile.getAbsolutePath();
                post.fileStore = "1";

                setItem(position, post);    //  Set updated post item in post list
                notifyItemChanged(position);
                // Redraws every row after the targeted redraw above, so rows other than this one
                // are refreshed as well.
                notifyDataSetChanged();
                // The download is done, so the next tile click is accepted.
                canClick = true;
            }
            catch (Exception e) {
                // If recording the result fails, the row is reset to idle the same way as a failed
                // download, without a toast.
                canClick = true;
                downloadFile = null;
                holder.progressWheel.setVisibility(View.GONE);
                holder.cancelView.setVisibility(View.GONE);
                loadingFlags.set(position, false);
                notifyItemChanged(position);
            }
        }

        @Override
        public void onProgress(int downloadId, long totalBytes, long downloadedBytes, int progress) {

        }

        @Override
        public void onDownloadFailed(int downloadId, int errorCode, String errorMessage) {
            // Shows a retry toast, clears downloadFile, reopens the click gate, and returns the
            // row to its idle state.
            Toast.makeText(activity, "Error while download file.\n Please try again later", Toast.LENGTH_SHORT).show();
            canClick = true;
            downloadFile = null;
            holder.progressWheel.setVisibility(View.GONE);
            holder.cancelView.setVisibility(View.GONE);

            loadingFlags.set(position, false);
            notifyItemChanged(position);
        }
    }

    /**
     * Sends a text post or an uploaded file name to the server and, on success,
     * stores the returned post id in sqlite and marks the post as uploaded.
     * */
    private void sendPost(final String mediaUrl, final int postId, final String type, final ProgressWheel progressWheel, final TextView cancelView) {
        // Hides the row's wheel and cancel text before the request is sent; the result is shown by
        // toast and broadcast, not in the row.
        progressWheel.setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);

        // Volley sends the map from getParams below as a form-encoded POST body to baseUrl plus
        // postMessageUrl.
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.postMessageUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseText) {
                try {
                    System.out.println(" postMessage response -->> " + responseText.toString());
                    response = new JSONObject(responseText.toString());
                    // Only success "1" is treated as accepted. Any other value, or a missing key
                    // read as "", falls through to the failure toast with the server's message.
                    successStatus = response.optString("success");

                    if (successStatus.equals("1")) {
                        resultArray = response.optJSONArray("result");

                        for (int i = 0; i < resultArray.length(); i++) {
                            // Each result maps a local tempId to a server postId. For example,
                            // tempId "12" with postId "345" updates local row 12 to postid 345 and
                            // postupload "1", then reloads post 345 into the row found by this
                            // call's postId.
                            resultItem = resultArray.optJSONObject(i);

                            /**
                             * Updating post upload status to '1' means true and store post id using temp id in sqlite and on screen
                             */
                            values.put("postid", resultItem.optString("postId"));
                            values.put("postupload", "1");
                            database.updatePost(values, Integer.parseInt(resultItem.optString("tempId")));
                            updatePost(postId, Integer.parseInt(resultItem.optString("postId")));
                        }
                    }
                } catch (Exception e) {
                    //  Shown as an unexpected response, as the server's own "exception" is
                    successStatus = "0";
                    response = new JSONObject(Collections.singletonMap("message", "exception"));
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!successStatus.equals("1")) {
                            if (response.optString("message").equals("exception")) {
                                Toast.makeText(activity, activity.getString(R.string.unexpected_response), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                //  Failure transaction
                                Toast.makeText(activity, response.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            // On success the list scrolls to its last row and the screen is told
                            // through an "ImagePost"/"Success" broadcast.
                            recyclerView.scrollToPosition((OwnerPostAdapter.this.getItemCount() - 1));
                            //  Success transaction
                            Intent intent = new Intent("Update");
                            intent.putExtra("update", "ImagePost");
                            intent.putExtra("Result", "Success");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error or timeout gets a toast and a "Fail" broadcast carrying the post
                // id and its current row index, which is -1 if the row is gone.
                Toast.makeText(activity, activity.getString(R.string.unexpected_response), Toast.LENGTH_SHORT).show();

                Intent intent = new Intent("Update");
                intent.putExtra("update", "ImagePost");
                intent.putExtra("Result", "Fail");
                intent.putExtra("postId", postId);
                intent.putExtra("position", indexOfPost(postId));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        })
        /**
         * Passing the request parameters
         */
        {
            @Override
            protected Map<String, String> getParams() {
                // The account credentials from PrefStore go as separate fields. The post itself
                // goes under "boardPost" as a JSON array holding one object with board id, temp id
                // and board name.
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.emailKey, session.getEmail());
                params.put(ApiConstants.passwordKey, session.getPassword());
                params.put(ApiConstants.userIdKey, session.getUserId());

                JSONArray jArray = new JSONArray();
                try {
                    JSONObject json = new JSONObject();
                    json.put(ApiConstants.boardIdKey, threadId);
                    json.put(ApiConstants.tempIdKey, postId);
                    json.put(ApiConstants.boardNameKey, senderId);

                    // "text" sends the message with an empty file field. "image" and every other
                    // type send the uploaded file name in the file field, with post type "image"
                    // or "doc".
                    if (type.equals("text")) {
                        json.put(ApiConstants.messageKey, mediaUrl);
                        json.put(ApiConstants.postedFileKey, "");
                        json.put(ApiConstants.postTypeKey, "text");
                    } else if (type.equals("image")) {
                        json.put(ApiConstants.messageKey, "");
                        json.put(ApiConstants.postTypeKey, "image");
                        json.put(ApiConstants.postedFileKey, mediaUrl);
                    } else {
                        json.put(ApiConstants.messageKey, "");
                        json.put(ApiConstants.postTypeKey, "doc");
                        json.put(ApiConstants.postedFileKey, mediaUrl);
                    }
                    jArray.put(json);
                } catch (Exception e) {}

                params.put("boardPost", jArray.toString());
                System.out.println(" postMessage param --> " + jArray.toString());
                return params;
            }
        };
        // Timeout of 60000 ms, that is 60 seconds, and 0 retries, so a slow request fails once
        // rather than being sent again.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each call builds its own request queue from the activity.
        Volley.newRequestQueue(activity).add(jsObjRequest);
    }


    /**
     * Uploads one post's file in the background. When it finishes, it checks the board's
     * unuploaded media posts in the database: on success it registers the file with sendPost, on
     * failure it broadcasts "Fail". It also reports any unuploaded post that is no longer in the
     * list.
     */
    public class UploadTask extends AsyncTask<Void, Void, Void> {
        private PostItem post;
        private Boolean success;
        private File file;
        private ProgressWheel progressWheel;
        TextView statusView;
        /**
         * Snapshot of uploadType taken when the task is constructed, so a later bind that changes
         * the shared field does not change this task's post type.
         */
        private String type = uploadType;

        public UploadTask(PostItem post, File file, ProgressWheel progressWheel, TextView statusView) {
            this.post = post;
            this.file = file;
            this.progressWheel = progressWheel;
            this.statusView = statusView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            FileUploader fileUploader = new FileUploader();
            // Runs on a background thread. The file goes to the post_files directory on
            // ApiConstants.serverHost under its own name, and the row's wheel, status view and
            // uiHandler are passed along. The returned Boolean decides everything that follows.
            success = fileUploader.uploadFile(activity, file.getAbsolutePath(), file.getName(), "/Mybulletin/post_files",
                    ApiConstants.serverHost, "ftp_user", "YOUR_FTP_PASSWORD", progressWheel, uiHandler, statusView);

            // Views may only be touched on the UI thread, so hiding them after a successful upload
            // is posted there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        progressWheel.setVisibility(View.GONE);
                        statusView.setVisibility(View.GONE);
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println("Result-->" + result);
            super.onPostExecute(result);

            // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
            // once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    //  Compare every post Id that came from query and from list.
                    for (int j=0; j<postIds.size(); j++) {
                        System.out.println(" postId --> "+postIds.get(j));
                    }

                    // Unuploaded media posts for this board, with column 0 holding the post id as
                    // a string so it can be matched against postIds.
                    Cursor chatDetails = database.getUnuploadedMediaPosts(Integer.parseInt(threadId));
                    System.out.println(" cursor count --> "+chatDetails.getCount());

                    while(chatDetails.moveToNext()) {
                        System.out.println(" postId --> "+chatDetails.getString(0));
                        // A post still waiting in the database but never added to this adapter
                        // produces one "Delete" broadcast per such row.
                        if (!postIds.contains(chatDetails.getString(0))) {
                            //  Post is saved in db but no longer in the list
                            Intent intent = new Intent("Update");
                            intent.putExtra("update", "ImagePost");
                            intent.putExtra("Result", "Delete");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            System.out.println(" data deleted from database -- > "+chatDetails.getString(0));
                        }
                        else if (chatDetails.getString(0).equals(String.valueOf(post.getPostId()))) {
                            // Only the row for this task's own post acts on the upload result;
                            // other rows in the cursor are left for their own tasks.
                            if (success) {
                                //  If file uploaded successfully then hit postMessage API with uploaded file name
                                sendPost(file.getName(), post.getPostId(), type, progressWheel, statusView);
                            }
                            else {
                                //  Upload failed
                                Intent intent = new Intent("Update");
                                // The failure broadcast carries the post id and its current row
                                // index so the screen can locate the row.
                                intent.putExtra("update", "ImagePost");
                                intent.putExtra("Result", "Fail");
                                intent.putExtra("postId", post.getPostId());
                                intent.putExtra("position", indexOfPost(post.getPostId()));
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                Toast.makeText(activity, "Connection lost or network problem during upload, please try again!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // The database is closed after the scan, whatever the outcome.
                    database.close();
                }
            });
        }
    }

    /**
     * The tag is "kind:number". For example, "item:3" calls onItemAction(3, false) and "icon:3"
     * calls onIconClick(3). Every view this is attached to must carry such a String tag.
     */
    @Override
    public void onClick(View view) {
        String data = (String) view.getTag();
        String[] parts = data.split(":");
        int pid = Integer.parseInt(parts[1]);
        if (parts[0].equals("icon")) {
            if (listener != null) listener.onIconClick(pid);
        }
        else {
            if (listener != null) listener.onItemAction(pid, false);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Entering selection mode here makes tile clicks ignored until clearSelection or a remove
        // call resets it.
        selectionMode = true;
        String data = (String) view.getTag();
        String[] parts = data.split(":");
        int pid = Integer.parseInt(parts[1]);
        if (listener != null) listener.onItemAction(pid, true);
        // Returning false leaves the long press unconsumed, after the listener has already been
        // told onItemAction(position, true).
        return false;
    }
}
