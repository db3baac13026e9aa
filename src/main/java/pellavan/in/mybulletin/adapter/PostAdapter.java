/*
 * Shows a list of bulletin posts under sticky date headers, drawing each row as text or as an
 * attached image, pdf, doc, docx or txt file, and handles taps that open a stored file, download a
 * remote one or rate a post. Rows live in posts, with a parallel downloadingFlags list; addPost
 * appends to both together, and bindPost reads both by adapter position. A tap on a file row
 * closes the canDownload gate and either opens the local file or queues a ThinDownloadManager
 * request. That request's DownloadCallback writes the new local path to the database and the item,
 * clears the row's flag and reopens the gate. Ratings go out as a Volley POST from submitRating,
 * and the item changes only when the server answers success "1". Long clicks switch on
 * selectionMode and report positions to the listener; clearSelection switches it off.
 */
package pellavan.in.mybulletin.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.widget.RecyclerView;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.model.PostItem;
import pellavan.in.mybulletin.progressbar.LoadingDialog;
import pellavan.in.mybulletin.ui.FullScreenImageActivity;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.NetworkUtils;
import pellavan.in.mybulletin.utils.PrefStore;
import pellavan.in.mybulletin.utils.ProgressWheel;

/**
 * The adapter is its own click and long-click listener for each row's chat bubble, reading the
 * position from the view's tag, and it supplies the sticky date headers through
 * StickyRecyclerHeadersAdapter.
 */
public final class PostAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener, StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order; getItemCount, getHeaderId, bindPost and the rating request all index
     * into it by adapter position.
     */
    private ArrayList<PostItem> posts = new ArrayList<>();
    /**
     * Maps the adapter position that started a download to the id returned by the download queue;
     * append works like put but is fastest when keys arrive in ascending order.
     */
    private SparseIntArray requestIds = new SparseIntArray();

    /**
     * One Boolean per post, at the same index as posts; true from the tap that starts a download
     * until a DownloadCallback clears it. bindPost calls get(index) outside any try, so every post
     * needs its entry, which addPost provides.
     */
    public ArrayList<Boolean> downloadingFlags = new ArrayList<>();

    /**
     * Id of the most recently queued download, overwritten by each call to downloadToFile or
     * downloadToStorage.
     */
    private int requestId;

    /**
     * Last parsed rating reply; each submitRating response overwrites it.
     */
    private JSONObject response;
    /**
     * Spinner for the rating request, recreated on every submitRating and dismissed by both the
     * success and the error listener.
     */
    private LoadingDialog progressDialog;
    private PostActionListener clickListener;
    private Activity activity;
    /**
     * Reused for every full-screen image open; each tap sets new extras before starting it.
     */
    private Intent fullScreenIntent;
    private PrefStore userSession;
    /**
     * Holds adapter positions, not post ids; bindPost highlights a row when its position is in
     * this list.
     */
    private ArrayList<Integer> selectedIds;
    /**
     * Destination of the download in flight. It is set before the request is queued and read by
     * DownloadCallback.onDownloadComplete to store the local path, then reset to null. Because
     * there is one field for all rows, the canDownload gate keeps taps from starting a second
     * download while one is pending.
     */
    private File pendingFile;
    /**
     * Callback of the most recently queued request; each request also holds its own reference to
     * its callback.
     */
    private DownloadCallback downloadListener;
    private BoardDatabase database;
    /**
     * Shared download queue; every file and image download started from a row goes through it.
     */
    private ThinDownloadManager downloadQueue;
    private RetryPolicy retryPolicy;

    /**
     * Thread pool size handed to ThinDownloadManager, so at most four downloads run at once.
     */
    private final int poolSize = 4;

    /**
     * blurBitmap shrinks each side to 40% before blurring; a 1000x800 image becomes 400x320, so
     * the blur touches only 16% of the original pixels.
     */
    private final float scaleFactor = 0.4f;
    /**
     * Radius handed to ScriptIntrinsicBlur.setRadius, which accepts values above 0 and up to 25.
     */
    private final float blurRadius = 10f;

    /**
     * Written by bindPost when a row with a set download flag is bound; no shown method reads it.
     */
    private int selectedPosition;
    /**
     * canDownload is the single gate for tap-started opens and downloads. selectionMode becomes
     * true on a long click and makes image-area taps do nothing until clearSelection or
     * removePostByFile sets it back to false.
     */
    private boolean canDownload = true, selectionMode = false;

    /**
     * The download queue is built with poolSize 4, and the retry policy object is shared by
     * every request.
     */
    public PostAdapter(Activity activity, PostActionListener clickListener, BoardDatabase database) {
        this.clickListener = clickListener;
        this.activity = activity;
        // Session store read for user id, access token, current board id and the "storage"
        // permission flag.
        userSession = new PrefStore(activity);
        selectedIds = new ArrayList<>();
        this.database = database;
        // Built in the constructor, so all rows of one adapter share the same pool and queue.
        downloadQueue = new ThinDownloadManager(poolSize);
        retryPolicy = new com.thin.downloadmanager.DefaultRetryPolicy();
    }

    /**
     * Scales the bitmap down by scaleFactor, then blurs it with the RenderScript blur intrinsic
     * into outputBitmap. On devices below API 17 the intrinsic is skipped and the scaled bitmap
     * comes back unblurred. Example: 500x300 input gives Math.round(200.0)=200 by
     * Math.round(120.0)=120, then the blur runs on that 200x120 bitmap.
     */
    private Bitmap blurBitmap(Bitmap bitmap, int radius) {
        int width = Math.round(bitmap.getWidth() * scaleFactor);
        int height = Math.round(bitmap.getHeight() * scaleFactor);
        // Filtering is off, so scaling uses nearest-neighbour sampling; the blur that follows
        // smooths the result.
        Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        Bitmap outputBitmap = Bitmap.createBitmap(smallBitmap);
        RenderScript rs = RenderScript.create(activity);
        // ScriptIntrinsicBlur exists only from API 17, so the blur is wrapped in this version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // U8_4 is four 8-bit channels per pixel, the layout of an ARGB_8888 bitmap.
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation tmpIn = Allocation.createFromBitmap(rs, smallBitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
            theIntrinsic.setRadius(blurRadius);
            theIntrinsic.setInput(tmpIn);
            // Runs the blur over every pixel of tmpIn and writes the result into tmpOut; copyTo
            // then moves the pixels back into outputBitmap.
            theIntrinsic.forEach(tmpOut);
            tmpOut.copyTo(outputBitmap);
        }

        return outputBitmap;
    }

    /**
     * Builds a centred, padded label with the date of the post at ind, in the form formatDate
     * gives, and appends it to the header layout.
     */
    private void addDateHeader(LinearLayout parent, int ind) {
        TextView dayTextView;
        LinearLayout.LayoutParams parms2;
        dayTextView = new TextView(activity);
        parms2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        parms2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        parms2.setMargins(2, 2, 2, 2);
        // The post date is epoch milliseconds stored as a string; a non-numeric value makes
        // Long.parseLong throw here, with no catch, unlike getHeaderId.
        dayTextView.setText(String.valueOf(formatDate(Long.parseLong(getPost(ind).date))));
        dayTextView.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        dayTextView.setBackgroundResource(R.drawable.bg_radiobutton);
        dayTextView.setPadding(10, 10, 10, 10);
        dayTextView.setLayoutParams(parms2);
        parent.addView(dayTextView);
    }

    /**
     * Opens a local file in an outside app with an ACTION_VIEW intent whose MIME type is picked
     * from fileType. With no app to handle it, a toast names the missing reader; any other
     * exception is only printed. A fileType outside the four known ones gets an intent with no
     * data or type.
     */
    private void openFile(String url, String fileType) {
        try {
            Uri uri = Uri.fromFile(new File(url));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (fileType.equals("pdf")) {
                intent.setDataAndType(uri, "application/pdf");
            } else if (fileType.equals("docx")) {
                intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            } else if (fileType.equals("doc")) {
                intent.setDataAndType(uri, "application/msword");
            } else if (fileType.equals("txt")) {
                intent.setDataAndType(uri, "text/plain");
            }
            // The inner try keeps the "no viewer installed" case apart from other failures, which
            // fall to the outer catch.
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if (fileType.equals("pdf"))
                    Toast.makeText(activity, "PDF Reader application is not installed in your device", Toast.LENGTH_SHORT).show();
                else if (fileType.equals("docx"))
                    Toast.makeText(activity, "Docx Reader application is not installed in your device", Toast.LENGTH_SHORT).show();
                else if (fileType.equals("doc"))
                    Toast.makeText(activity, "Doc Reader application is not installed in your device", Toast.LENGTH_SHORT).show();
                else if (fileType.equals("txt"))
                    Toast.makeText(activity, "Text Reader application is not installed in your device", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            System.out.println(" FileViewer error --> " + e.toString());
        }
    }

    /**
     * Queues a high-priority download of the post's remote file to filePath, using the shared
     * retry policy. A new DownloadCallback bound to this row, holder and database row id receives
     * the result. The tap handler passes pendingFile as filePath, so the callback later stores
     * that same path.
     */
    private void downloadToFile(final PostItem postItem, File filePath, final PostViewHolder postViewHolder, final int position) {
        // The destination is parsed from the bare absolute path, with no scheme.
        final Uri targetUri = Uri.parse(filePath.getAbsolutePath());
        Uri downloadUri = Uri.parse(postItem.postFile);
        downloadListener = new DownloadCallback(postItem, postViewHolder, postItem.id, position);
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setDestinationURI(targetUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setRetryPolicy(retryPolicy)
                .setDownloadListener(downloadListener);
        requestId = downloadQueue.add(downloadRequest);
        requestIds.append(position, requestId);
    }

    /**
     * Image download into ApiConstants.tempFile. The file name is the user name, an underscore and
     * the last segment of the post URL; for user "sam" and URL ".../uploads/a.jpg" that gives
     * tempFile/sam_a.jpg. The result is stored in pendingFile for the callback.
     */
    private void downloadToStorage(final PostItem postItem, final PostViewHolder postViewHolder, int position, String filename) {
        System.out.println(" fileName --> " + filename);
        String[] fileNameArray = postItem.postFile.split("/");
        // Wrapping the joined name in a File and taking getName keeps only the last path
        // component, so a user name containing "/" cannot place the file in a subfolder:
        // "x/y_a.jpg" becomes "y_a.jpg".
        pendingFile = new File(ApiConstants.tempFile, new File(postItem.userName + "_" + fileNameArray[fileNameArray.length - 1]).getName());
        final Uri targetUri = Uri.parse(pendingFile.getAbsolutePath());
        Uri downloadUri = Uri.parse(postItem.postFile);
        downloadListener = new DownloadCallback(postItem, postViewHolder, postItem.id, position);
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setDestinationURI(targetUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setRetryPolicy(retryPolicy)
                .setDownloadListener(downloadListener);
        requestId = downloadQueue.add(downloadRequest);
        requestIds.append(position, requestId);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public long getHeaderId(int position) {
        long ret = 0;
        try {
            // The header id is the hash of the whole formatted date, so "Today", "Yesterday",
            // "01-Mar-2024" and "11-Mar-2024" each get their own header. A date that fails to
            // parse gives 0.
            ret = formatDate(Long.parseLong(getPost(position).date)).hashCode();
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // onBindHeaderViewHolder casts itemView to LinearLayout, so the root of headerday must be
        // one.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.headerday, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to wrap
        // the header view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed along but not used; every row uses the same layout.
        return createViewHolder(parent, viewType);
    }

    /**
     * Returns "Today" or "Yesterday" when the time falls on that calendar day in the default time
     * zone, and otherwise a two-digit day, short month name and four-digit year joined by dashes.
     * Yesterday is found by moving now back one day of the year; Calendar.add rolls the year, so
     * on the first day of a year "yesterday" is the last day of the previous year.
     */
    public String formatDate(long time) {
        Calendar c_day = Calendar.getInstance();
        c_day.setTimeInMillis(time);
        Calendar c_today = Calendar.getInstance();
        Calendar c_yesterday = Calendar.getInstance();
        c_yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String date = null;
        if (isSameDay(c_today, c_day)) {
            date = "Today";
        } else if (isSameDay(c_yesterday, c_day)) {
            date = "Yesterday";
        } else {
            date = android.text.format.DateFormat.format("dd-MMM-yyyy", c_day).toString();
        }
        return date;
    }

    /**
     * Two times fall on the same day when year and day of year both match; hour and minute are
     * ignored.
     */
    private boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Shows a cancellable spinner and POSTs the user id, access token, current board id, post id
     * and rateValue ("1" to rate, "0" to remove the rating). On a reply whose "success" is "1",
     * the item's rating becomes "0" or "1" to match, and the list redraws. The spinner closes on
     * any reply, on a network error and on unparseable JSON.
     */
    public void submitRating(final int position, final String rateValue, final PostItem postItem) {
        progressDialog = LoadingDialog.create(activity)
                .setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE).setDimAmount(0.5f);
        progressDialog.setCancellable(true);
        progressDialog.show();
        // method 1 is POST
        StringRequest loginRequest = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.givePostRateUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(" search response -->> " + response.toString());
                        progressDialog.dismiss();
                        try {
                            PostAdapter.this.response = new JSONObject(response.toString());
                            // optString yields an empty string when "success" is missing, so any
                            // answer other than "1" leaves the item unchanged; the next bind then
                            // recolours the rating from post.rating.
                            if (PostAdapter.this.response.optString("success").equals("1")) {
                                if (rateValue.equals("0")) {
                                    postItem.rating = "0";
                                } else {
                                    postItem.rating = "1";
                                }
                                // notifyDataSetChanged rebinds every row, and with it every rating
                                // colour, after the single-item notify.
                                replacePost(position, postItem);
                                notifyItemChanged(position);
                                notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the rating url

                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.userIdKey, userSession.getUserId());
                params.put(ApiConstants.tokenKey, userSession.getString("accessToken"));
                params.put(ApiConstants.boardIdKey, userSession.getString("currentbId"));
                // The post id is read from posts at position when Volley builds the body, not from
                // the postItem argument.
                params.put(ApiConstants.postIdKey, String.valueOf(posts.get(position).getId()));
                params.put(ApiConstants.rateKey, rateValue);

                return params;
            }
        };

        // disabling retry policy so that it won't make
        // multiple http calls
        int socketTimeout = 60000;
        // Zero retries with a 60-second timeout means exactly one attempt, so a slow server cannot
        // make the rating be sent twice.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        loginRequest.setRetryPolicy(policy);
        // Each rating request gets its own new Volley queue.
        Volley.newRequestQueue(activity).add(loginRequest);
    }

    /**
     * Stores item at position; position must be below posts.size() or ArrayList.set throws.
     */
    public void replacePost(int position, PostItem item) {
        posts.set(position, item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever makes PostViewHolder, so this cast holds for every row.
        bindPost((PostViewHolder) holder, position);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Any exception ends the copy quietly,
     * leaving in os what was already written. Neither stream is closed here; the caller closes
     * both.
     */
    public void copyStream(InputStream is, OutputStream os) {
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            while (true) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Compares the argument with each post's id turned into a string, so "42" removes the post
     * whose id is 42. It also leaves selection mode. Observers are not notified here.
     */
    public void removePostByFile(String postFile) {
        for (int i = 0; i < posts.size(); i++) {
            if (String.valueOf(posts.get(i).id).equals(postFile)) {
                posts.remove(i);
            }
        }
        selectionMode = false;
    }

    /**
     * Binds one row. It first resets the parts that recycled views share, then picks the layout
     * from post.type, the file extension and fileStore. fileStore "1" means postFile is a local
     * path, "0" means only the remote URL is known, and any other value means the local copy is
     * missing. For images in that last case a blurred copy from byteImagePath is shown instead.
     * Finally it wires the rating and file-tap handlers.
     */
    public void bindPost(final PostViewHolder holder, final int index) {

        final PostItem post = getPost(index);

        // enable  selected state of chat bubble
        holder.chatLayout.setActivated(selectedIds.contains(index));

        // The "item:" prefix routes onClick to onItemClick; a tag starting with "icon:" would go
        // to onIconClick instead. "item:5" is split on ":" into position 5.
        holder.chatLayout.setTag("item:" + index);
        holder.chatLayout.setOnClickListener(this);
        holder.chatLayout.setOnLongClickListener(this);

        // set post tag
        holder.progressWheel.setTag(index);

        // The rating value text and the upload icon are hidden on every bind.
        holder.ratingValueText.setVisibility(View.GONE);

        holder.uploadIcon.setVisibility(View.GONE);

        // Recycled views can carry a wheel from another row, so both states set the wheel and the
        // download icon explicitly.
        if (downloadingFlags.get(index)) {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressWheel.setVisibility(View.VISIBLE);
            // selectedPosition ends up as the last bound row whose flag is set.
            selectedPosition = index;
        } else {
            holder.progressWheel.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.VISIBLE);
        }

        // text or image
        try {
            // set post tag
            holder.imageLayout.setTag(index);
            if (post.type.equals("text")) {
                holder.imageLayout.setVisibility(View.GONE);
                holder.postTextView.setVisibility(View.VISIBLE);
                holder.postTextView.setText(post.text);
                holder.fileNameText.setVisibility(View.GONE);
            } else if (!post.type.equals("text")) {
                // Every type other than "text" shows the file area and hides the text view.
                holder.fileNameText.setVisibility(View.GONE);
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.postTextView.setVisibility(View.GONE);
                // display image
                if (post.postFile.endsWith(".jpg") || post.postFile.endsWith(".jpeg") || post.postFile.endsWith(".png")) {
                    if (post.fileStore.equals("1")) {
                        ImageLoader.getInstance()
                                .displayImage(ImageDownloader.Scheme.FILE.wrap(post.postFile), holder.postImage, DialogUtils.defaultOptions);
                        holder.downloadIcon.setVisibility(View.GONE);

                    } else if (post.fileStore.equals("0")) {
                        // set actual url, because we file name not exist on sdcard
                        // so we just download the file from net
                        ImageLoader.getInstance().displayImage(post.thumbnailUrl, holder.postImage, DialogUtils.defaultOptions);
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                    } else {
                        // byteImagePath is the copy that the tap handler's background thread saves
                        // and records in the database. It is decoded at full size before
                        // blurBitmap shrinks it. A missing file throws here and ends up in the
                        // catch below.
                        InputStream imageStream = new FileInputStream(new File(post.byteImagePath));
                        Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        final int blurRadius = 10;
                        final Bitmap blurredBitmap = blurBitmap(bitmap, blurRadius);
                        holder.postImage.setImageBitmap(blurredBitmap);
                        holder.downloadIcon.setVisibility(View.GONE);
                    }
                } else if (post.postFile.endsWith(".pdf")) {
                    holder.fileNameText.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_pdf, holder.postImage, DialogUtils.defaultOptions);
                    if (post.fileStore.equals("1")) {
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.fileNameText.setText(new File(post.postFile).getName());
                    } else if (post.fileStore.equals("0")) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        // For a remote file the name shown is the last URL segment, so
                        // ".../files/report.pdf" shows "report.pdf". The tap handler later reuses
                        // this text to name the downloaded file.
                        String[] fileNameArray = post.postFile.split("/");
                        holder.fileNameText.setText(fileNameArray[fileNameArray.length - 1]);
                    } else {
                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_file_not_found, holder.postImage, DialogUtils.defaultOptions);
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.fileNameText.setText("Pdf file has been removed from storage");
                    }
                } else if (post.postFile.endsWith(".doc") || post.postFile.endsWith(".docx")) {
                    holder.fileNameText.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_doc, holder.postImage, DialogUtils.defaultOptions);
                    if (post.fileStore.equals("1")) {
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.fileNameText.setText(new File(post.postFile).getName());
                    } else if (post.fileStore.equals("0")) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        String[] fileNameArray = post.postFile.split("/");
                        holder.fileNameText.setText(fileNameArray[fileNameArray.length - 1]);
                    } else {
                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_file_not_found, holder.postImage, DialogUtils.defaultOptions);
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.fileNameText.setText("Doc file has been removed from storage");
                    }
                } else if (post.postFile.endsWith(".txt")) {
                    holder.fileNameText.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.txt, holder.postImage, DialogUtils.defaultOptions);
                    if (post.fileStore.equals("1")) {
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.fileNameText.setText(new File(post.postFile).getName());
                    } else if (post.fileStore.equals("0")) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        String[] fileNameArray = post.postFile.split("/");
                        holder.fileNameText.setText(fileNameArray[fileNameArray.length - 1]);
                    } else {
                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_file_not_found, holder.postImage, DialogUtils.defaultOptions);
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.fileNameText.setText("Text file has been removed from storage");
                    }
                }
                // A post with uploadStatus "1" hides the wheel even when its download flag made it
                // visible above.
                if (post.uploadStatus.equals("1")) {
                    holder.progressWheel.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            System.out.println(" post file error --> " + e.toString());
        }

        holder.userNameText.setText(post.userName);
        // post.time is epoch milliseconds as a string, shown as a 12-hour clock in the default
        // zone; 14:05 shows as "02:05 PM".
        holder.postTimeText.setText(new SimpleDateFormat("hh:mm a",
                Locale.getDefault()).format(Long.parseLong(post.time)));

        holder.ratingText.setTag(index);

        // The text colour acts as the rating state. Primary colour means rated, so a tap sends "0"
        // and greys the text at once, before the server answers; any other colour sends "1". The
        // position comes from the tag set on this bind.
        holder.ratingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((TextView) v).getCurrentTextColor() == activity.getResources().getColor(R.color.colorPrimary)) {
                    submitRating((Integer) v.getTag(), "0", post);
                    ((TextView) v).setTextColor(activity.getResources().getColor(R.color.kprogresshud_grey_color));
                } else {
                    submitRating((Integer) v.getTag(), "1", post);
                    ((TextView) v).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                }
            }
        });

        System.out.println(" rating --> " + posts.get(index).rating);

        // After a server success, post.rating decides the colour on every bind, overriding the
        // colour set by the tap.
        if (posts.get(index).rating.equals("1")) {
            holder.ratingText.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.ratingText.setTextColor(activity.getResources().getColor(R.color.kprogresshud_grey_color));
        }

        // handle click of this layout
        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    if (canDownload && !selectionMode) {
                        // canDownload lets only one download or open run at a time. It becomes
                        // true again when a local file is opened, in either download callback, or,
                        // for a local image, after the full-screen activity starts. A tap that can
                        // neither open nor download (no storage permission, file gone) frees it too.
                        pendingFile = null;
                        canDownload = false;
                        int position = (int) v.getTag();
                        // The flag is set on every branch; only the DownloadCallback methods clear
                        // it again.
                        downloadingFlags.set(position, true);
                        // display image
                        if (post.postFile.endsWith(".jpg") || post.postFile.endsWith(".jpeg") || post.postFile.endsWith(".png")) {
                            if (post.fileStore.equals("1")) {
                                // The stored "storage" flag must be "true", except below Android
                                // M, where storage permission is granted at install.
                                if (userSession.getString("storage").equals("true") || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    String[] fileNameArray = post.postFile.split("/");
                                    fullScreenIntent = new Intent(activity, FullScreenImageActivity.class);
                                    fullScreenIntent.putExtra("imgPath", post.postFile);
                                    fullScreenIntent.putExtra("imgName", fileNameArray[fileNameArray.length - 1]);
                                    // FullScreenImageActivity gets the local path as "imgPath" and
                                    // the file name as "imgName".
                                    activity.startActivity(fullScreenIntent);
                                    activity.overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
                                    System.out.println(" image downloaded ");
                                    canDownload = true;
                                } else {
                                    canDownload = true;
                                    Toast.makeText(activity, "Image not display because Storage read/write permission not given.\nFor view image give permission from app setting menu.", Toast.LENGTH_SHORT).show();
                                }
                            } else if (post.fileStore.equals("0")) {

                                // The wheel replaces the download icon at once, without waiting
                                // for a rebind.
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.progressWheel.setVisibility(View.VISIBLE);
                                String[] fileNameArray = post.postFile.split("/");
                                // The background thread saves a second copy of the image into
                                // ApiConstants.documentFile, named by the decimal hashCode of the
                                // URL, which can carry a minus sign. Its path goes into the
                                // database as byteImagePath. It runs alongside the queued download
                                // from downloadToStorage; any failure is swallowed and the UI is
                                // not touched.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The copy is fetched on this thread, so the UI does not wait
                                        // for it. permitAll applies to this thread only.
                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                        StrictMode.setThreadPolicy(policy);
                                        //Create a new URL object
                                        try {
                                            File imageFile = new File(ApiConstants.documentFile, String.valueOf(post.postFile.hashCode()));
                                            URL imageURL = new URL(post.postFile);
                                            System.out.println(" url --> " + imageURL);
                                            //Create a new HTTP URL connection
                                            HttpURLConnection conn = (HttpURLConnection) imageURL.openConnection();
                                            conn.setConnectTimeout(30000);
                                            conn.setReadTimeout(30000);
                                            // HttpURLConnection follows redirects only within the
                                            // same protocol, so an http to https redirect is not
                                            // followed.
                                            conn.setInstanceFollowRedirects(true);
                                            InputStream is = conn.getInputStream();
                                            OutputStream os = new FileOutputStream(imageFile);
                                            copyStream(is, os);
                                            os.close();
                                            is.close();
                                            conn.disconnect();
                                            ContentValues values = new ContentValues();
                                            values.put("byteImagePath", imageFile.getAbsolutePath());
                                            // Only the database row gets the path; the in-memory
                                            // post keeps its old byteImagePath.
                                            database.reopenAndUpdatePost(values, post.id);
                                        } catch (Exception e) {
                                        }
                                    }
                                }).start();
                                // The display copy goes through the download queue, whose callback
                                // marks the post as stored.
                                downloadToStorage(post, holder, position, fileNameArray[fileNameArray.length - 1]);
                            } else {
                                canDownload = true;
                                Toast.makeText(activity, "The image doesn't exist on SD card.", Toast.LENGTH_SHORT).show();
                            }
                        } else if (post.postFile.endsWith(".pdf")) {
                            if (post.fileStore.equals("1")) {
                                // The gate reopens before opening, since handing the file to
                                // another app finishes at once.
                                canDownload = true;
                                System.out.println(" pdf downloaded --> " + post.postFile);
                                if (userSession.getString("storage").equals("true") || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    openFile(post.postFile, "pdf");
                                } else {
                                    Toast.makeText(activity, "Pdf file did not open because Storage read/write permission not given.\nFor view pdf file give permission from app setting menu.", Toast.LENGTH_SHORT).show();
                                }
                            } else if (post.fileStore.equals("0")) {
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.progressWheel.setVisibility(View.VISIBLE);
                                System.out.println(" download pdf");
                                // Target is downloadDir plus the user name, an underscore and the
                                // shown file name, trimmed and reduced to its last component; user
                                // "sam" and "report.pdf" give downloadDir/sam_report.pdf.
                                pendingFile = new File(ApiConstants.downloadDir, new File(post.userName + "_" + holder.fileNameText.getText().toString().trim()).getName());
                                downloadToFile(post, pendingFile, holder, position);
                            } else {
                                canDownload = true;
                                Toast.makeText(activity, "The Pdf file doesn't exist on SD card.", Toast.LENGTH_SHORT).show();
                            }
                        } else if (post.postFile.endsWith(".doc")) {
                            if (post.fileStore.equals("1")) {
                                canDownload = true;
                                System.out.println(" doc downloaded ");
                                if (userSession.getString("storage").equals("true") || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    openFile(post.postFile, "doc");
                                } else {
                                    Toast.makeText(activity, "Pdf file did not open because Storage read/write permission not given.\nFor view pdf file give permission from app setting menu.", Toast.LENGTH_SHORT).show();
                                }
                            } else if (post.fileStore.equals("0")) {
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.progressWheel.setVisibility(View.VISIBLE);
                                System.out.println(" download doc");
                                pendingFile = new File(ApiConstants.downloadDir, new File(post.userName + "_" + holder.fileNameText.getText().toString().trim()).getName());
                                downloadToFile(post, pendingFile, holder, position);
                            } else {
                                canDownload = true;
                                Toast.makeText(activity, "The Doc file doesn't exist on SD card.", Toast.LENGTH_SHORT).show();
                            }
                        } else if (post.postFile.endsWith(".docx")) {
                            if (post.fileStore.equals("1")) {
                                canDownload = true;
                                System.out.println(" docx downloaded ");
                                if (userSession.getString("storage").equals("true") || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    openFile(post.postFile, "docx");
                                } else {
                                    Toast.makeText(activity, "Pdf file did not open because Storage read/write permission not given.\nFor view pdf file give permission from app setting menu.", Toast.LENGTH_SHORT).show();
                                }
                            } else if (post.fileStore.equals("0")) {
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.progressWheel.setVisibility(View.VISIBLE);
                                System.out.println(" download docx");
                                pendingFile = new File(ApiConstants.downloadDir, new File(post.userName + "_" + holder.fileNameText.getText().toString().trim()).getName());
                                downloadToFile(post, pendingFile, holder, position);
                            } else {
                                canDownload = true;
                                Toast.makeText(activity, "The Text file doesn't exist on SD card.", Toast.LENGTH_SHORT).show();
                            }
                        } else if (post.postFile.endsWith(".txt")) {
                            if (post.fileStore.equals("1")) {
                                canDownload = true;
                                System.out.println(" txt downloaded ");
                                if (userSession.getString("storage").equals("true") || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    openFile(post.postFile, "txt");
                                } else {
                                    Toast.makeText(activity, "Pdf file did not open because Storage read/write permission not given.\nFor view pdf file give permission from app setting menu.", Toast.LENGTH_SHORT).show();
                                }
                            } else if (post.fileStore.equals("0")) {
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.progressWheel.setVisibility(View.VISIBLE);
                                System.out.println(" download txt");
                                pendingFile = new File(ApiConstants.downloadDir, new File(post.userName + "_" + holder.fileNameText.getText().toString().trim()).getName());
                                downloadToFile(post, pendingFile, holder, position);
                            } else {
                                canDownload = true;
                                Toast.makeText(activity, " File has removed from storage.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    // Shown for every tap without network, even when the file is already stored.
                    DialogUtils.showDialog(activity, activity.getString(R.string.no_internet), activity.getString(R.string.app_name));
                }
            }
        });
    }

    /**
     * Keeps posts and downloadingFlags the same length; observers are not notified here, so the
     * caller refreshes the list.
     */
    public void addPost(PostItem item) {
        posts.add(item);
        downloadingFlags.add(false);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // The header layout root must be a LinearLayout for this cast; each bind adds a date label
        // through addDateHeader.
        final LinearLayout header = (LinearLayout) viewholder.itemView;
        addDateHeader(header, position);
    }

    public PostViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_owner_post_data, parent, false);
        return new PostViewHolder(view);
    }

    /**
     * Empties the post list without notifying observers.
     */
    public void clearPosts() {
        posts.clear();
    }

    /**
     * Returns the live list, so callers that change it change the adapter's data.
     */
    public ArrayList<PostItem> getPosts() {
        return posts;
    }

    // Toggle selection methods
    public void toggleSelection(int position) {
        boolean selected = !selectedIds.contains(position);
        if (selected) {
            selectedIds.add(position);
        } else {
            selectedIds.remove((Integer) position);
        }
        notifyItemChanged(position);
    }

    /**
     * Returns the live list of selected positions.
     */
    public ArrayList<Integer> getSelectedIds() {
        return selectedIds;
    }

    // Get Item By Position
    public PostItem getPost(int position) {
        return posts.get(position);
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    // Clear selections
    public void clearSelection() {

        // Drops every selection, leaves selection mode and redraws all rows to clear highlights.
        selectedIds.clear();
        selectionMode = false;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        // The tag must be a String of the form "prefix:number", as bindPost sets; anything else
        // throws here.
        String[] parts = ((String) v.getTag()).split(":");
        int position = Integer.parseInt(parts[1]);

        if (parts[0].equals("icon")) {
            if (clickListener != null)
                clickListener.onIconClick(position);

        } else if (clickListener != null)
            clickListener.onItemClick(position, false);
    }

    @Override
    public boolean onLongClick(View v) {

        // A long click enters selection mode, which blocks file taps. Returning false leaves the
        // long press unconsumed, so on release the view's click listener also runs and onItemClick
        // is called again with false.
        selectionMode = true;
        String[] parts = ((String) v.getTag()).split(":");
        int position = Integer.parseInt(parts[1]);

        if (clickListener != null)
            clickListener.onItemClick(position, true);

        return false;
    }

    /**
     * Receives the row position on taps; isLongClick tells a long press from a short tap.
     */
    public interface PostActionListener {
        void onIconClick(int position);

        void onItemClick(int position, boolean isLongClick);
    }

    /**
     * Holds the views of one post row; ratingText gets the custom font once, when the holder is
     * created.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {
        private ImageView postImage, downloadIcon, uploadIcon;
        private TextView userNameText, fileNameText, postTimeText;
        private TextView postTextView, ratingValueText, ratingText;

        private LinearLayout chatLayout, imageLayout;
        private View itemView;
        private ProgressWheel progressWheel;

        private PostViewHolder(View view) {
            super(view);
            itemView = view;
            chatLayout = (LinearLayout) view.findViewById(R.id.ll_chat);
            imageLayout = (LinearLayout) view.findViewById(R.id.ll_post_image);
            userNameText = (TextView) view.findViewById(R.id.txtUserName);
            postTimeText = (TextView) view.findViewById(R.id.txtPostTime);
            postTextView = (TextView) view.findViewById(R.id.txtPostText);
            postTimeText = (TextView) view.findViewById(R.id.txtPostTime);
            fileNameText = (TextView) view.findViewById(R.id.txtPostFile);
            postImage = (ImageView) view.findViewById(R.id.imagePost);
            downloadIcon = (ImageView) view.findViewById(R.id.imgDownload);
            uploadIcon = (ImageView) view.findViewById(R.id.imgPostUpload);
            ratingText = (TextView) view.findViewById(R.id.tvRating);
            ratingValueText = (TextView) view.findViewById(R.id.tv_value_rate);
            DialogUtils.applyCustomFont(activity, ratingText);
            progressWheel = (ProgressWheel) view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Result handler for one queued download. It keeps the post, holder, database row id and
     * adapter position as they were when the request was queued.
     */
    class DownloadCallback implements DownloadStatusListener {

        private int position;
        private int rowId;
        private PostViewHolder viewHolder;
        private PostItem post;

        public DownloadCallback(PostItem postItem, PostViewHolder postViewHolder, int rowId, int position) {
            this.viewHolder = postViewHolder;
            this.position = position;
            this.rowId = rowId;
            this.post = postItem;
        }

        @Override
        public void onDownloadComplete(int downloadId) {
            try {
                // Waits 100 ms before updating; an interrupt is ignored.
                Thread.sleep(100);
            } catch (Exception e) {

            }
            try {
                downloadingFlags.set(position, false);
                viewHolder.progressWheel.setVisibility(View.GONE);
                ContentValues values = new ContentValues();
                // Reads the shared pendingFile at completion time. The gate keeps it pointing to
                // this download's target, because no tap can start another one until a callback
                // reopens the gate.
                values.put("postfile", pendingFile.getAbsolutePath());
                values.put("filestore", "1");
                // The row in the database and the in-memory post both switch to the local path
                // with filestore "1", so the next bind takes the stored-file branch.
                database.updatePost(values, rowId);
                post.postFile = pendingFile.getAbsolutePath();
                post.fileStore = "1";
                replacePost(position, post);
                notifyItemChanged(position);
                notifyDataSetChanged();
                canDownload = true;
                pendingFile = null;
            } catch (Exception e) {
                canDownload = true;
                pendingFile = null;
                viewHolder.progressWheel.setVisibility(View.GONE);
                downloadingFlags.set(position, false);
                notifyItemChanged(position);
                System.out.println(" error --> " + e.toString());
            }
        }

        @Override
        public void onDownloadFailed(int downloadId, int errorCode, String errorMessage) {
            // Reports the error, reopens the gate and drops the pending destination so another tap
            // can start a download.
            Toast.makeText(activity, "Error while download file.\n Please try again later", Toast.LENGTH_SHORT).show();
            canDownload = true;
            pendingFile = null;
            viewHolder.progressWheel.setVisibility(View.GONE);
            // On error the toast is shown, the download gate reopens, and the row's flag is cleared.
            downloadingFlags.set(position, false);
            notifyItemChanged(position);
        }

        /**
         * Progress updates are ignored; the row shows only the indeterminate wheel.
         */
        @Override
        public void onProgress(int downloadId, long totalBytes, long downloadedBytes, int progress) {

        }
    }
}
