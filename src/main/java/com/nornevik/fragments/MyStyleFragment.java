/*
 * Shows a paged, single-column list of style photos for one SKU, fetched from a remote image
 * service, and lets the user like, share and submit their own photo. onCreateView inflates the
 * layout once, reads the skuId/title/isAdd arguments, calls init to wire the RecyclerView, then
 * getOnFeet requests page pageNo. GetOnFeetResponseHandner appends each page to allImageList and
 * either rebuilds the adapter or finishes a load-more. Load-more adds a null footer row and sets
 * isLoading, and resetLoadMore/removeLoading undo that on failure. Submitting runs a dialog, a
 * local broadcast, camera or chooser, CropImageActivity, and finally a multipart upload in
 * addYourStyle.
 */
package com.nornevik.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.nornevik.adapter.MyStyleLinearAdapter;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.interfaces.OnStyleLikeListener;
import com.nornevik.interfaces.OnStyleShareListener;
import com.nornevik.model.AddYourStyleResponseModel;
import com.nornevik.model.MyStyleResponseModel;
import com.nornevik.model.OnFeetImageLikeRequestModel;
import com.nornevik.model.OnFeetLikeResponseModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.ui.CropImageActivity;
import com.nornevik.utills.Debug;
import com.nornevik.utills.ItemDecorationAlbumColumns;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements OnApiResponse, whose callbacks here only hide the progress wheel and list. It also
 * implements ImageChooserListener, whose onImageChosen forwards a gallery pick to cropping.
 */
public class MyStyleFragment extends FragmentBase<BaseActivity> implements OnApiResponse, ImageChooserListener {


    private ProgressWheel progressBar;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    /**
     * Backing list handed to the adapter through doRefresh. While a page is being fetched, its
     * last element is a null placeholder that the adapter renders as the loading footer.
     */
    private ArrayList<MyStyleResponseModel.Images> allImageList;
    private MyStyleLinearAdapter mAdapter;

    /**
     * Set to true when a further page is requested. The response handler uses it to decide whether
     * to append to the existing adapter or to rebuild the adapter from scratch. Only a refresh or
     * init sets it back to false.
     */
    boolean isLoadMore = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View view;
    private LinearLayout noStyle;
    private String TAG = MyStyleFragment.class.getName();
    private String skuID = "";
    private String title = "";
    /**
     * From the arguments. When true, the approval dialog opens right after the first page request,
     * without waiting for the list.
     */
    private boolean isAdd = false;

    /**
     * Screenshot of the last shared image. Its saved path is read later, inside the asynchronous
     * link callback of shareMessage, so it must be set before shareMessage runs.
     */
    private Bitmap bitmap;
    private String bitMapImagePath;

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Request code for full-size camera capture. Crop results use REQ_CROP (2001), and chooser
     * results arrive under 291 or 294 in onActivityResult.
     */
    private static final int CAMERA_REQUEST = 1888;
    private ImageChooserManager imageChooserManager;
    /**
     * Set by createImageFile just before the camera is launched, and read back when the
     * CAMERA_REQUEST result arrives.
     */
    private String mCurrentPhotoPath;
    private int REQ_CROP = 2001;
    private File file;

    /**
     * Cropped image chosen in onActivityResult, sent as the uploadedFile part by addYourStyle.
     */
    private File addYourStyleFile;
    /**
     * Only assigned when a non-empty stored picture URL exists, so it stays null or keeps its
     * earlier value otherwise.
     */
    private String userProfilePicUrl;
    /**
     * Page numbers are 1-based. The first request and every refresh use 1, and each load-more adds
     * one before fetching.
     */
    private int pageNo = 1;
    /**
     * Server-reported total. Load-more runs only while this is larger than the number of items
     * already held.
     */
    private int totalCount = 0;
    /**
     * Blocks overlapping page requests. It is set when the footer is added and cleared by the
     * success handler or by resetLoadMore.
     */
    private boolean isLoading = false;
    private int eventId = 0;

    /**
     * Reads the stored token under the key exactly as spelled here, so whatever stores it must use
     * the same key.
     */
    public static String getDeviceToken(Context mContext) {
        return Utils.getFromUserDefaults(mContext,
                "device_tokne");
    }

    /**
     * Instance method that builds a separate fragment, leaving the receiver untouched. The
     * arguments it packs are read back in onCreateView.
     */
    public MyStyleFragment getInstance(String skuId, boolean isAddStyle, String styleTitle) {
        MyStyleFragment myStyleFragment = new MyStyleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("skuId", skuId);
        bundle.putString("title", styleTitle);
        bundle.putBoolean("isAdd", isAddStyle);
        myStyleFragment.setArguments(bundle);
        return myStyleFragment;
    }

    /**
     * Returns the cached view when one exists. A fragment coming back from the back stack
     * therefore does not reinflate, reread its arguments, refetch, or create a new broadcast
     * receiver.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            if (view != null) {
                return view;
            }
            view = inflater.inflate(R.layout.fragment_my_style, container, false);
            if (getArguments() != null) {
                skuID = getArguments().getString("skuId");
                isAdd = getArguments().getBoolean("isAdd");
                title = getArguments().getString("title");
                Log.e(TAG,"SKU ID-"+skuID);
            }
            // init must run before getOnFeet, because the request path touches progressBar,
            // mSwipeRefreshLayout and mRecyclerView.
            init();

            // Shown before the first request. The success or failure handler hides it again.
            progressBar.setVisibility(View.VISIBLE);
            getOnFeet(skuID);
            if (isAdd) {
                addStyle();
            }
            // A pull-to-refresh restarts paging at page 1 and detaches the adapter. That makes the
            // response handler take its non-load-more branch and build a new adapter.
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    allImageList.clear();
                    isLoadMore = false;
                    pageNo = 1;
                    if (allImageList != null) {
                        allImageList.clear();
                        mRecyclerView.setAdapter(null);
                    }
                    getOnFeet(skuID);
                }
            });

            // Created only on first inflation. onResume registers it for the "broadcast" action
            // and onPause unregisters it.
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent.getAction() != null) {
                        // checking for type intent filter
                        if (intent.getAction().equals("broadcast")) {

                            // Acts only on intents carrying a "camera" extra. True starts a camera
                            // capture and false opens the gallery chooser; intents without that
                            // extra are ignored.
                            if (intent.hasExtra("camera")) {
                                if (intent.getBooleanExtra("camera", false)) {
                                    showCamera();
                                }else{
                                    openGallary();
                                }
                            }
                            }
                        }
                }
            };


        } catch (Exception e) {
            // Setup failures are only printed, so the returned view may be only partly wired.
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public Screen getCode() {
        return Screen.MY_STYLE;
    }


    /**
     * The approval prompt appears only when checkLoginDialog returns true. The product title
     * passed in the arguments is inserted into the message.
     */
    public void addStyle(){
        if (checkLoginDialog()) {
            showAlertDialogs(activity,"Approval Required","Would you like to submit a photo of the "+title+" for approval?");
        }
    }

    /**
     * The dialog is built on mContext, but the early return checks the fragment's activity. The
     * window is sized to 6/7 of the screen width and 4/5 of its height. On a 1080x1920 screen that
     * gives 6*1080/7 = 925 by 4*1920/5 = 1536 pixels. Multiplying before dividing keeps integer
     * precision.
     */
    public void showAlertDialogs(Context mContext, String title, String textMessage) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            int screenWidth = displaymetrics.widthPixels;
            int screenHeight = displaymetrics.heightPixels;
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_custom_yes_no);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                dialog.getWindow().setLayout(6 * screenWidth / 7,
                        4 * screenHeight / 5);
                dialog.getWindow().setGravity(Gravity.CENTER);
            }
            TextView txtAltTitle = (TextView) dialog.findViewById(R.id.txtaltTitle);
            TextView txtAltMsg = (TextView) dialog.findViewById(R.id.txtaltmsg);
            TextView txtYes = (TextView) dialog.findViewById(R.id.txt_yes);
            TextView txtNo = (TextView) dialog.findViewById(R.id.txt_no);
            txtAltTitle.setText(title);
            txtAltMsg.setText(textMessage);
            // Not cancelable, so only the Add and Cancel buttons close it.
            dialog.setCancelable(false);
            txtYes.setText("Add");
            txtNo.setText("Cancel");
            txtYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Add opens the camera/gallery choice dialog, then closes this prompt.
                    showImageChooseDialog(getActivity());
                    dialog.dismiss();
                }
            });
            txtNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both choices post a local "broadcast" intent with a boolean "camera_permission" extra: true
     * for camera, false for gallery. The receiver in onCreateView reacts only to a "camera" extra,
     * so it does not act on these intents itself.
     */
    private void showImageChooseDialog(Context mContext) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            int screenWidth = displaymetrics.widthPixels;
            int screenHeight = displaymetrics.heightPixels;
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_choose_image);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                dialog.getWindow().setLayout(6 * screenWidth / 7,
                        4 * screenHeight / 5);
                dialog.getWindow().setGravity(Gravity.CENTER);
            }
            TextView tvCamera = (TextView) dialog.findViewById(R.id.tv_camera);
            TextView tvGallery = (TextView) dialog.findViewById(R.id.tv_gallery);
            TextView tvClose = (TextView) dialog.findViewById(R.id.tv_close);
            tvCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent("broadcast");
                    i.putExtra("camera_permission", true);
                    // LocalBroadcastManager delivers only to receivers registered inside this app
                    // process.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                    dialog.dismiss();
                }
            });
            tvGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent("broadcast");
                    i.putExtra("camera_permission", false);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-button variant used to confirm a successful upload. It uses the same sizing and
     * non-cancelable rules as showAlertDialogs.
     */
    public void showSuccessDialog(Context mContext, String title, String textMessage) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            int screenWidth = displaymetrics.widthPixels;
            int screenHeight = displaymetrics.heightPixels;
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_custom_dialog);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                dialog.getWindow().setLayout(6 * screenWidth / 7,
                        4 * screenHeight / 5);
                dialog.getWindow().setGravity(Gravity.CENTER);
            }
            TextView txtAltTitle = (TextView) dialog.findViewById(R.id.txtaltTitle);
            TextView txtAltMsg = (TextView) dialog.findViewById(R.id.txtaltmsg);
            TextView txtOK = (TextView) dialog.findViewById(R.id.txtaltok);
            txtAltTitle.setText(title);
            txtAltMsg.setText(textMessage);
            dialog.setCancelable(false);
            txtOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks every widget up in the cached view and resets the list and paging state. onCreateView
     * calls it once per inflation.
     */
    private void init() {
        try {
            TextView tv_title = (TextView) view
                    .findViewById(R.id.appbar_title);
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(getString(R.string.my_style_title));
            ImageButton btnBack = (ImageButton) view.findViewById(R.id.btnBack);
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });

            // The add button appears only when a SKU was supplied, because the upload sends it as
            // the Sku field.
            if (!TextUtils.isEmpty(skuID)) {
                TextView tv_right = (TextView) view
                        .findViewById(R.id.tv_right);
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addStyleListener();
                    }
                });
            }
            progressBar = (ProgressWheel) view.findViewById(R.id.progressbar);
            noStyle = (LinearLayout) view.findViewById(R.id.tv_no_style);
            noStyle.setVisibility(View.GONE);
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.grid_view);
            // A grid with one span gives a single column. The footer row asks for getSpanCount(),
            // which is also 1 here.
            mLayoutManager = new GridLayoutManager(activity, 1);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.addItemDecoration(new ItemDecorationAlbumColumns(getResources().getDimensionPixelSize(R.dimen.gridspcing), 1));
            // The lookup reads mAdapter, which setAdapter assigns. It is consulted only while
            // items are laid out, after an adapter has been attached.
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    int viewType = mAdapter.getItemViewType(position);

                    // 1: image item, 2: loading footer spanning the whole row
                    switch (viewType) {
                        case 1:
                            return 1;
                        case 2:
                            return mLayoutManager.getSpanCount();
                        default:
                            return -1;
                    }
                }
            });

            // Fresh, empty list on page 1, not in load-more mode.
            allImageList = new ArrayList<>();
            pageNo = 1;
            isLoadMore = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline, it undoes any pending load-more and hides the list and spinners without making a
     * request. Online, it sends a GET with the user, SKU, page and a page size of 20, with a
     * 10-second timeout. GetOnFeetResponseHandner handles the reply.
     */
    private void getOnFeet(String skuId) {

        if (!isConnectingToInternet()) {
            resetLoadMore();
            progressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            mRecyclerView.setVisibility(View.GONE);
            return;
        }
        String userId = getCurrentUserId();
        RequestParams params = new RequestParams();
        params.put("order", "chronological");
        params.put("userId", userId);
        // Uses the current pageNo, which load-more has already advanced. For example, after two
        // pages of 20 the next request asks for page 3.
        params.put("page", pageNo);
        params.put("pageSize", 20);
        params.put("sku", skuId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10 * 1000);
        Log.e("URL", "https://style-service.example/api/Image");
        Log.e("Params", params.toString());
        client.get(activity, "https://style-service.example/api/Image", params, new GetOnFeetResponseHandner());
    }


    public void addStyleListener() {

        addStyle();
    }

    /**
     * Acts only while a load-more request is in flight. It drops the footer and steps pageNo back,
     * so the next scroll asks for the same page again. For example, a failed page 3 leaves pageNo
     * at 2, and the next load-more raises it to 3. isLoading is cleared in every case.
     */
    private void resetLoadMore() {
        if (isLoadMore && isLoading) {
            removeLoading();
            pageNo = pageNo - 1;
            if (mAdapter != null) {
                mAdapter.setLoaded();
            }
        }
        isLoading = false;
    }


    /**
     * With an empty list, it hides the RecyclerView and returns before any listener is set.
     * Otherwise it reuses or creates the adapter, refreshes its data, and attaches and shows it
     * only if nothing is attached yet. The like, share and load-more listeners are replaced on
     * every call.
     */
    public void setAdapter() {
        if (allImageList == null || allImageList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            return;
        }

        if (mAdapter == null) {
            mAdapter = new MyStyleLinearAdapter(getActivity());
        }
        mAdapter.doRefresh(allImageList, mRecyclerView);
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        mAdapter.setOnStyleLikeListener(new OnStyleLikeListener() {
            @Override
            public void onStyleLikeListener(int position, MyStyleResponseModel.Images event) {
                likeUnLikeImage(position, event);
            }
        });
        mAdapter.setOnStyleShareListener(new OnStyleShareListener() {
            @Override
            public void onStyleShareListener(View imageview, MyStyleResponseModel.Images event) {
                // Without write-storage permission, it broadcasts a "storage_permission" request
                // and returns. Nothing here resumes the share afterwards, so the user must tap
                // share again.
                int checkCallPhonePermission = ContextCompat.checkSelfPermission(getActivity(),
                        "android.permission.WRITE_EXTERNAL_STORAGE");

                if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent("broadcast");
                    i.putExtra("storage_permission", true);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                } else {
                        // Captures the tapped image view, writes it to a file, then builds the
                        // share link. The path has to be in bitMapImagePath before the link
                        // callback fires.
                        bitmap = screenShot(imageview);
                        bitMapImagePath = saveToInternalStorage(activity,bitmap);
                        shareMessage(event);
                }
            }
        });

        // Runs only when no page is loading and the server total exceeds the items held. For
        // example, with totalCount 45 and 40 items, a null footer is added (41 entries), isLoading
        // is set, and page 3 is requested. Its reply removes the footer and appends 5, reaching
        // 45, so no further load starts.
        mAdapter.setOnLoadMoreListener(new MyStyleLinearAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //add null , so the adapter will check view_type and show progress bar at bottom
                if (!isLoading && totalCount > allImageList.size()) {
                    allImageList.add(null);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    isLoading = true;

                    // The 500 ms delay lets the footer row render before the request goes out. The
                    // page number is advanced inside the delayed task.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pageNo = pageNo + 1;
                            isLoadMore = true;
                            getOnFeet(skuID);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Builds a Branch universal object from the image's title, URL and creation date, plus link
     * properties with a random alias and an app-store fallback. It then asks Branch for a short
     * URL. In the asynchronous callback, it shares the title and URL as text and the saved
     * screenshot as an image stream.
     */
    private void shareMessage(MyStyleResponseModel.Images eventdetail) {
        String image_path = "";
        try {
            image_path = eventdetail.imageUrl;

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG,"image_path:"+image_path);
        BranchUniversalObject buo = new BranchUniversalObject();
        // The object constructed above stays in place if the builder chain throws, so
        // generateShortUrl always has an object to work with.
        try {
            buo = new BranchUniversalObject()
                    .setContentDescription("")
                    .setTitle(eventdetail.title)
                    .setContentImageUrl(eventdetail.imageUrl)
                    .addContentMetadata("content", "")
                    .addContentMetadata("date", eventdetail.created).addContentMetadata("link",
                            "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinkProperties linkProperties = new LinkProperties();

        // As above, the default LinkProperties remain if the chain throws.
        try {
            linkProperties = new LinkProperties()
                    .setFeature("share")
                    .setAlias(Utils.getRandomString()).setChannel("facebook")
                    .addControlParameter("$fallback_url", "")
                    .addControlParameter("$android_url", "https://play.google.com/store/apps/details?id=com.nornevik.android");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        buo.generateShortUrl(activity, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {

                // The callback arrives later, and nothing is shared when activity is null at that
                // point.
                if (activity != null) {
                    String shareMessage = "";
                    try {
                        shareMessage = eventdetail.title+" via @sneakerfeed #SFapp ";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Convert File to Uri
                    Uri myUri = FileProvider.getUriForFile(activity,
                            "com.example.android.fileprovider",
                            new File(bitMapImagePath));

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage + " " + url);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, myUri);
                    sendIntent.setType("image/jpg");
                    // Lets the app chosen from the chooser read the content URI of the screenshot.
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(sendIntent, "Send"));

                }
            }
        });
    }

    /**
     * Allocates an ARGB_8888 bitmap at the view's current size and draws the view into it. A
     * 1080x1080 view needs 1080*1080*4 = 4,665,600 bytes. A view with zero width or height makes
     * createBitmap throw IllegalArgumentException.
     */
    public Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(view.getLeft(), view.getTop(), view.getRight(),
                view.getBottom());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes a PNG under a "KOF" folder in external storage, not in app-private storage. The name
     * comes from a second-resolution timestamp, so two saves in the same second share a name and
     * the second overwrites the first. It returns null only when the folder cannot be made a
     * directory. If writing throws, the path is still returned.
     */
    public String saveToInternalStorage(Context context,Bitmap bitmapImage){
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String savedImageDirectory = Environment.getExternalStorageDirectory()+ File.separator
                + "KOF";
        Debug.e(TAG,"savedImageDirectory-"+savedImageDirectory);
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date();
        String filename = s.format(date);
        filename = filename + ".png";
        filename = savedImageDirectory+ File.separator+filename;
        Debug.e(TAG,"filename-"+filename);
        new File(context.getCacheDir(), filename);
        try {
            // The quality argument has no effect for PNG, which is lossless.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            File f = new File(savedImageDirectory + File.separator);
            if (!f.exists()) {
                f.mkdirs();
            }
            if (!f.isDirectory()) {
                return null;
            }
            FileOutputStream  fo = new FileOutputStream(filename);
            BufferedOutputStream bo = new BufferedOutputStream(fo);
            bo.write(bytes.toByteArray());
            bo.flush();
            // Forces the bytes to disk before the path is returned and handed to the share intent.
            fo.getFD().sync(); // attempt to force FS flush of cached data to device
            bo.close(); // close stream
        }catch (Exception e){
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * Offline, it returns silently. Otherwise, when checkLoginDialog allows, it sends the opposite
     * of the current userLike state: an image already liked gets an unlike request.
     */
    public void likeUnLikeImage(int pos,MyStyleResponseModel.Images eventdetail){
        if(!isConnectingToInternet()) {
            return;
        }
        if(checkLoginDialog()){
            if (eventdetail.userLike) {
                onFeetLike(false,pos,eventdetail);
            }
            else {
                onFeetLike(true,pos,eventdetail);
            }
        }
    }

    /**
     * Removes whatever element is last in the list, assuming it is the footer null, and notifies
     * the adapter at that index. For example, with 41 entries it removes index 40 and calls
     * notifyItemRemoved(40).
     */
    public void removeLoading() {
        if (allImageList != null && allImageList.size() > 0) {
            allImageList.remove(allImageList.size() - 1);
            mAdapter.notifyItemRemoved(allImageList.size());
            mAdapter.notifyItemRangeChanged(allImageList.size(), mAdapter.getItemCount());
        }
    }

    /**
     * Parses the body with Gson. A count of zero shows the "no style" placeholder. When images are
     * present, it records totalCount and either completes a load-more or rebuilds the adapter. The
     * progress wheel and refresh spinner are hidden afterwards even if parsing threw, because the
     * exception is caught inside.
     */
    private class GetOnFeetResponseHandner extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                Log.e(TAG,"ON FEET RESPONSE-"+new String(responseBody));
                // Cleared before parsing, so a later load-more can still start even when this body
                // fails to parse.
                isLoading = false;
                String response = new String(responseBody);
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    MyStyleResponseModel mResponseModel = gson.fromJson(response, MyStyleResponseModel.class);
                    if(mResponseModel.data.count == 0){
                        noStyle.setVisibility(View.VISIBLE);
                    }else{
                        noStyle.setVisibility(View.GONE);
                    }
                    if (mResponseModel.data.images != null) {
                        totalCount = mResponseModel.data.count;
                        // Load-more branch: the footer must go before appending, or the null would
                        // sit between two pages.
                        if (isLoadMore) {
                            removeLoading();
                            allImageList.addAll(mResponseModel.data.images);
                            mAdapter.setLoaded();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            allImageList.addAll(mResponseModel.data.images);
                            // Dropping and detaching the adapter makes setAdapter create a new
                            // one, attach it and show the RecyclerView.
                            mAdapter = null;
                            mRecyclerView.setAdapter(null);
                            setAdapter();

                        }
                    } else {
                        // A response without images ends paging. With a zero count the load-more
                        // condition never passes, and any footer row is removed.
                        totalCount = 0;
                        removeLoading();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressBar.setVisibility(View.GONE);
            if(mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
        }

        /**
         * On any failure, including a later page, it undoes the pending load-more and hides the
         * whole list. The list reappears only after a refresh rebuilds the adapter.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
            resetLoadMore();
            progressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            if(mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * OnApiResponse timeout: hides the spinners and the list.
     */
    @Override
    public void requestTimeout(int requestcode) {
        progressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        mRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void apiResponse(String response, int requestcode) {

    }

    /**
     * OnApiResponse error: same handling as a timeout.
     */
    @Override
    public void apiResponseError(int reqestcode, int errorTypecode) {
        progressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        mRecyclerView.setVisibility(View.GONE);
    }



    /**
     * Sends a JSON body with the image id, the numeric user id, the platform and the like flag as
     * a POST with a 20-second timeout. Integer.parseInt throws NumberFormatException if the stored
     * user id is not numeric. On success, the parsed data is passed as a payload to
     * notifyItemChanged for the position captured at tap time. If the list shifts before the
     * reply, the payload reaches whatever item is at that position. A failure is only logged.
     */
    private void onFeetLike(final boolean likeType, final int position, MyStyleResponseModel.Images images) {
        String userId = getCurrentUserId();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(20 * 1000);
        OnFeetImageLikeRequestModel mModel = new OnFeetImageLikeRequestModel();
        mModel.setImageId(images.id);
        mModel.setUserId(Integer.parseInt(userId));
        mModel.setPlatform("NorneVik");
        mModel.setLike(likeType);
        Gson gson = new Gson();
        String request = gson.toJson(mModel);
        Log.d(TAG,"Request-"+request);
        // Remains null if encoding throws, and that null is what gets posted.
        StringEntity entity = null;
        try {
            entity = new StringEntity(request);
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.e(TAG,"LIKE URL:-"+"https://style-service.example/api/Image/Like");
        client.post(activity, "https://style-service.example/api/Image/Like", entity,"application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                        if (responseBody != null) {
                            progressBar.setVisibility(View.GONE);
                            Log.e(TAG,"LIKE RESPONSE-"+new String(responseBody));
                            Gson gson = new Gson();
                            OnFeetLikeResponseModel mLikeImgResponse = gson.fromJson(new String(responseBody), OnFeetLikeResponseModel.class);
                            mAdapter.notifyItemChanged(position, mLikeImgResponse.data);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG,"ERROR-"+throwable.getMessage());
                        Log.e(TAG,"STATUS CODE-"+i);
                        throwable.printStackTrace();

                    }
                });
    }

    /**
     * The receiver listens only while the fragment is resumed, so camera or gallery requests
     * broadcast while it is paused are not handled.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(activity).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("broadcast"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    public void showCamera(){
        dispatchTakePictureIntent();
    }
    public void openGallary(){
        chooseImage();
    }

    /**
     * Proceeds only when some app can handle image capture and the temp file was created. The
     * FileProvider URI passed as EXTRA_OUTPUT makes the camera write the full-size image there,
     * and the CAMERA_REQUEST result reads it back through mCurrentPhotoPath.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(activity,
                        "com.example.android.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        }
    }

    /**
     * The manager launches the picker with choose(). The result comes back to onActivityResult
     * under 291 or 294, is passed to submit, and ends up in onImageChosen.
     */
    private void chooseImage() {
        Log.e("Choose Image","Camera");
        imageChooserManager = new ImageChooserManager(this, 291, "KOF", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            Log.e("Choose Image","Camera --"+imageChooserManager.choose());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * File.createTempFile adds random digits between the prefix and ".jpg", so captures in the
     * same second still get distinct names. If getExternalFilesDir returns null, the file goes to
     * the default temporary directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onError(final String s) {

    }

    @Override
    public void onImagesChosen(final ChosenImages chosenImages) {

    }

    /**
     * Posts to the UI thread so the crop activity is started from the main thread whatever thread
     * calls back. Only a pick whose original file still exists is sent to cropping.
     */
    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chosenImage != null) {
                    Log.e("onImageChosen","Camera --"+chosenImage.getFilePathOriginal());
                    file = new File(chosenImage.getFilePathOriginal());
                    if (file.exists()) {
                        Intent intent = new Intent(activity, CropImageActivity.class);
                        intent.putExtra("data", chosenImage.getFilePathOriginal());
                        startActivityForResult(intent, REQ_CROP);
                    }
                }
            }
        });

    }

    /**
     * Camera results go to cropping, chooser results are handed back to the manager, and crop
     * results are stored and uploaded. The chooser branch recreates the manager with the same
     * settings when this instance has none, because submit needs one to deliver onImageChosen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
                File file = new File(mCurrentPhotoPath);
                Log.e(TAG,"FILE-"+file.getAbsolutePath());
                Intent intent = new Intent(activity, CropImageActivity.class);
                intent.putExtra("data", file.getAbsolutePath());
                startActivityForResult(intent, REQ_CROP);
            }
        } else if (requestCode == 291 || requestCode == 294) {
            // results of the image chooser's pick and capture requests
            if (imageChooserManager == null) {
                imageChooserManager = new ImageChooserManager(this,
                        291, "KOF", true);

            }
            imageChooserManager.submit(requestCode, data);

        } else if (requestCode == REQ_CROP && resultCode == Activity.RESULT_OK) {
             // The crop activity returns the cropped image as a Uri extra named "imageUri", and
             // only its path is used.
             uri = data.getParcelableExtra("imageUri");
            File file = new File(uri.getPath());
            Log.e(TAG,"CROPPED IMAGE FILE PATH-"+file.getAbsolutePath());
            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmapPic = BitmapFactory.decodeFile(file.getAbsolutePath(),options);
            Log.e(TAG,"Bitmap-"+bitmapPic);
            addYourStyleFile = file;
            // Offline, the cropped file is kept in addYourStyleFile, but nothing is uploaded and
            // no message is shown.
            if(isConnectingToInternet()){
                progressBar.setVisibility(View.VISIBLE);
                addYourStyle();
            }
        }

    }

    /**
     * Posts a multipart form to the same endpoint path the listing reads, with a 20-second
     * timeout. It carries device, platform, user and product fields plus the cropped file. If the
     * file cannot be opened, the form is sent without it. ProfileUrl may be null when no stored
     * picture exists.
     */
    private void addYourStyle() {
        // Must run before the params are built, so userProfilePicUrl holds the stored picture URL.
        getUserProfilePicUrl();
        String deviceToken = getDeviceToken(getActivity());
        String userId = getCurrentUserId();
        String username = getCurrentUserName();
        AsyncHttpClient mClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("DeviceType", "2");
        params.put("Platform", "1");
        params.put("DeviceToken", deviceToken);
        params.put("UserId", userId);
        params.put("Title", title);
        params.put("Sku", skuID);
        params.put("Username", username);
        params.put("ProfileUrl", userProfilePicUrl);

        try {
            params.put("uploadedFile", addYourStyleFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mClient.setTimeout(20 * 1000);
        Log.e(TAG,params.toString());

        mClient.post(activity, "https://style-service.example/api/Image",
                params, new AddYourStyleResponseHandler());
    }

    /**
     * Success shows the approval dialog only when the parsed response reports success; any other
     * reply just hides the progress wheel. Failure logs the status and stack trace without telling
     * the user.
     */
    private class AddYourStyleResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] responseBody) {
            progressBar.setVisibility(View.GONE);
            if (responseBody != null) {
                Log.e(TAG,"ADD YOUR STYLE RESPONSE-"+new String(responseBody));
                Gson gson = new Gson();
                AddYourStyleResponseModel mResponse = gson.fromJson(new String(responseBody), AddYourStyleResponseModel.class);
                if(mResponse.success){
                  showSuccessDialog(activity,"Approval Pending","Your photo of the "+title+" has been submitted.");
                }
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            progressBar.setVisibility(View.GONE);
            Log.e(TAG,"ERROR-"+throwable.getMessage());
            Log.e(TAG,"STATUS CODE-"+i);
            throwable.printStackTrace();
        }
    }

    /**
     * Keeps any earlier value when the stored picture URL is empty.
     */
    private void getUserProfilePicUrl(){
        String picUrl = Utils.getCurrentUserPic(getActivity());
        if(!TextUtils.isEmpty(picUrl)){
            userProfilePicUrl = picUrl;
        }
    }
}
