/*
 * Robolectric tests that walk the app from a launched Host to style photo lists and check what
 * they show against the StubServer's JSON state. Each test starts from a reset server. The
 * navigation helpers build on each other: release7 opens the release screen, onFeetPhotos taps its
 * first on-feet photo, and styleList waits for the resulting list. Tests that need a signed-in
 * user call Host.signedIn before Host.launch. liked reads the server's like pairs, and picture
 * writes the image that the submit test hands back as the gallery's result.
 */
package com.nornevik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornevik.Host;
import com.nornevik.StubServer;
import com.nornevik.android.R;
import com.nornevik.fragments.MyStyleDetailFragment;
import com.nornevik.fragments.MyStyleFragment;
import com.nornevik.fragments.ReleaseDetailsFragment;
import com.nornevik.ui.BaseActivity;
import com.nornevik.ui.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** My Style photos, browsed from a release's details and from the Search tab, liked, and submitted. */
@RunWith(RobolectricTestRunner.class)
public class MyStyleTest {

    /** Release 7's style code; its details are reached through the related releases of release 8. */
    private static final String SKU = "FV5029-006";

    /**
     * Runs before every test, so likes and uploads made by one test are not seen by the next.
     */
    @Before
    public void server() {
        StubServer.reset();
    }

    private static String likes(int n) {
        // Builds the label a row shows for a like count: 1 gives "1 LIKE", 0 gives "0 LIKE", and 2
        // or more gives "2 LIKES".
        return n + (n >= 2 ? " LIKES" : " LIKE");
    }

    private static String text(View view, int id) {
        // Throws ClassCastException if the view under that id is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The Release tab → AIR JORDAN 4 RETRO GS → its related Air Jordan 4 Retro (release 7). */
    private static ReleaseDetailsFragment release7(Host host) {
        // Goes through the Release tab's "AIR JORDAN 4 RETRO GS" details, then its related release
        // with id 7.
        return ReleaseDetailsTest.openRelated(ReleaseDetailsTest.openFromReleaseTab(host, "AIR JORDAN 4 RETRO GS"), 7);
    }

    /** Waits until the screen shows the style photos list with rows, and answers the list. */
    private static RecyclerView styleList(BaseActivity screen) {
        // The check requires both that the shown fragment is a MyStyleFragment and that its grid
        // has an adapter; a new fragment whose adapter is not yet set keeps the poll going.
        Host.idleUntil("the style photos", () -> screen.getFragmentBase() instanceof MyStyleFragment
                && ((RecyclerView) screen.getFragmentBase().getView().findViewById(R.id.grid_view)).getAdapter() != null);
        return screen.getFragmentBase().getView().findViewById(R.id.grid_view);
    }

    /** Release 7's details → a tap on its first on-feet photo → the release's style photos. */
    private static RecyclerView onFeetPhotos(Host host) {
        // The on-feet strip only becomes tappable once its adapter is set, so the test waits for
        // that before clicking its first row.
        ReleaseDetailsFragment details = release7(host);
        RecyclerView onFeet = details.getView().findViewById(R.id.recycle_view_onfeet);
        Host.idleUntil("the on-feet strip", () -> onFeet.getAdapter() != null);
        Host.clickRow(onFeet, null);
        // The style list opens on the same activity that holds the release details, which is why
        // that activity is passed to styleList.
        return styleList((BaseActivity) details.getActivity());
    }

    private static void doubleTap(View view) {
        // Two clicks in a row stand in for the double tap that likes a photo.
        view.performClick();
        view.performClick();
    }

    @Test
    public void browseFromAnOnFeetPhotoAndFromTheSearchGridWhereLikingAsksToSignIn() {
        Host host = Host.launch();
        RecyclerView list = onFeetPhotos(host);
        // The expected rows come from the server's style photos for SKU, in server order, so row i
        // is compared with photo i.
        JsonArray photos = ReleaseDetailsTest.styles(SKU);
        List<String> rows = Host.rows(list);
        assertEquals(photos.size(), rows.size());
        for (int i = 0; i < photos.size(); i++) {
            JsonObject photo = photos.get(i).getAsJsonObject();
            // Each row reads "username | title | likes label", for example "name | title | 3
            // LIKES" for a photo with 3 likes.
            assertEquals(photo.get("username").getAsString() + " | " + photo.get("title").getAsString() + " | "
                    + likes(photo.get("likes").getAsInt()), rows.get(i));
        }
        // Snapshots the server's like pairs as JSON text, so the later comparison proves the
        // refused double tap changed nothing.
        String likes = StubServer.stateJson().get("style_likes").toString();
        doubleTap(list.getLayoutManager().findViewByPosition(0).findViewById(R.id.imgPopular));
        // No user is signed in here, so the double tap brings up this alert instead of sending a
        // like.
        assertEquals("You must be logged in to do this.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(likes, StubServer.stateJson().get("style_likes").toString());

        // Tab 1 is the Search tab, whose grid_mystyle grid shows the latest photos.
        BaseActivity explore = (BaseActivity) host.openTab(1);
        RecyclerView grid = explore.findViewById(R.id.grid_mystyle);
        Host.idleUntil("the Search tab's photos", () -> grid.getAdapter() != null);
        Host.firstClickable(grid.getLayoutManager().findViewByPosition(0)).performClick();
        Host.idleUntil("the photo's detail", () -> explore.getFragmentBase() instanceof MyStyleDetailFragment);
        // The expected photo is the first image in the server's answer for the Search grid's first
        // page (chronological order, 18 per page), which the grid's first cell shows.
        JsonObject first = StubServer.json("GET", "/api/Image?order=chronological&page=1&pageSize=18")
                .getAsJsonObject("data").getAsJsonArray("images").get(0).getAsJsonObject();
        View detail = explore.getFragmentBase().getView();
        assertEquals(first.get("username").getAsString(), text(detail, R.id.tv_username));
        assertEquals(first.get("title").getAsString(), text(detail, R.id.tv_feet_title));
        assertEquals(likes(first.get("likes").getAsInt()), text(detail, R.id.tv_likes));

        detail.findViewById(R.id.btnBuyNow).performClick();
        ReleaseDetailsFragment release = ReleaseDetailsTest.shown(explore);
        // Buy Now opens the release details, and the release id passed to them is the photo's
        // eventId as a string.
        assertEquals(String.valueOf(first.get("eventId").getAsInt()), release.getArguments().getString("id"));
    }

    /** Whether the server holds user {@code user}'s like of photo {@code photo}. */
    private static boolean liked(int user, int photo) {
        // style_likes holds [user, photo] pairs; the scan returns true on the first match and
        // false when the array is empty.
        for (JsonElement pair : StubServer.stateJson().getAsJsonArray("style_likes")) {
            if (pair.getAsJsonArray().get(0).getAsInt() == user && pair.getAsJsonArray().get(1).getAsInt() == photo) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void doubleTapLikesThePhotoForTheSignedInUser() {
        // Signs in user 2 before launch, so the double tap on row 0 sends a like for that user.
        Host.signedIn(2, "solecollector");
        RecyclerView list = onFeetPhotos(Host.launch());
        JsonObject photo = ReleaseDetailsTest.styles(SKU).get(0).getAsJsonObject();
        int id = photo.get("id").getAsInt();
        int before = photo.get("likes").getAsInt();
        // The check that user 2 has no like yet is what makes the later true result prove the
        // double tap added it.
        assertFalse(liked(2, id));

        doubleTap(list.getLayoutManager().findViewByPosition(0).findViewById(R.id.imgPopular));
        // Waits for both the server pair and the row's label; for example, a photo with 3 likes
        // must then read "4 LIKES".
        Host.idleUntil("the like", () -> liked(2, id)
                && text(list.getLayoutManager().findViewByPosition(0), R.id.tv_likes).equals(likes(before + 1)));
        ImageView heart = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.imgLike);
        // The heart drawable must have been created from the selected resource, which shows the
        // like on the row itself.
        assertEquals(R.drawable.btn_want_selected_new, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    /** Sharing a photo without storage permission asks for it, and allowing it opens no gallery. */
    @Test
    public void sharingAPhotoWithoutStoragePermissionAsksForItAndOpensNoGallery() {
        Host host = Host.launch();
        RecyclerView list = onFeetPhotos(host);
        // The list's fragment gives the activity that records started activities, while the
        // permission request is recorded on host.tabHost.
        Activity screen = FragmentManager.findFragment(list).requireActivity();
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.img_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share tap without storage permission makes the tab screen request it; its first
        // requested permission must be WRITE_EXTERNAL_STORAGE.
        ShadowActivity.PermissionsRequest asked = shadowOf(host.tabHost).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The empty loop drains every activity started so far, so the final assertNull looks only
        // at what the grant starts.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) { // what it started so far
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Delivers the user's "allow" directly to the tab screen, as the system would after the
        // permission prompt.
        host.tabHost.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // After the grant, nothing is started for a result, so no gallery opens.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    /** A picture the user has in the gallery. */
    private static File picture() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "my_pair.png");
        // A 300 by 200 solid red image written as PNG gives the crop screen real pixels to decode;
        // the quality argument 100 does not matter for lossless PNG.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // try-with-resources closes the stream before the file is handed to the gallery result.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void submitGoesThroughTheGalleryPermissionCropAndUpload() throws IOException {
        // User 1 is signed in so the upload is recorded under user_id 1, which the server check at
        // the end searches for.
        Host.signedIn(1, "sneakerhead");
        Host host = Host.launch();
        ReleaseDetailsFragment details = release7(host);
        String title = ReleaseDetailsTest.view(7).getAsJsonObject("data").get("title").getAsString();
        BaseActivity screen = (BaseActivity) details.getActivity();
        // The "add yours" link opens the style list and, on top of it, the approval dialog;
        // styleList waits for the list first.
        details.getView().findViewById(R.id.txt_add_your).performClick();
        styleList(screen);
        Dialog approval = ShadowDialog.getLatestDialog();
        assertEquals("Approval Required", text(approval.getWindow().getDecorView(), R.id.txtaltTitle));
        // Accepting the approval dialog opens the picture-source dialog, whose gallery option
        // starts the permission request.
        approval.findViewById(R.id.txt_yes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the tab screen asks for the storage permission, and the user allows it
        ShadowActivity.PermissionsRequest asked = shadowOf(host.tabHost).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        host.tabHost.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        // the gallery hands back the picture the user picked
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returns a file Uri for the written PNG as the gallery's RESULT_OK answer to the pick
        // intent.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // peek leaves the crop intent queued, so the next line can take it with get.
        Host.idleUntil("the crop screen", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // setup runs the crop activity through its start-up steps with the app's own crop intent,
        // so it produces a result code and intent without user input.
        ActivityController<CropImageActivity> cropping = Robolectric.buildActivity(CropImageActivity.class, crop).setup();
        // Passes the crop screen's result back to the style screen, which then uploads the cropped
        // picture.
        shadowOf(screen).receiveResult(crop, shadowOf(cropping.get()).getResultCode(),
                shadowOf(cropping.get()).getResultIntent());

        // The upload is done once the latest dialog has the txtaltok button, which the
        // pending-approval dialog shows.
        Host.idleUntil("the upload", () -> ShadowDialog.getLatestDialog().findViewById(R.id.txtaltok) != null);
        assertEquals("Approval Pending", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtaltTitle));
        JsonObject mine = null;
        for (JsonElement s : StubServer.stateJson().getAsJsonArray("styles")) {
            // Keeps the last unapproved style row of user 1, which is the one this test just
            // uploaded.
            if (s.getAsJsonObject().get("user_id").getAsInt() == 1 && !s.getAsJsonObject().get("approved").getAsBoolean()) {
                mine = s.getAsJsonObject();
            }
        }
        assertEquals(SKU, mine.get("sku").getAsString());
        assertEquals(title, mine.get("title").getAsString());
        // A positive file_size shows the upload carried image bytes, not only the metadata.
        assertTrue(mine.get("file_size").getAsInt() > 0);
    }
}
