/*
 * Hosts five tabs, each backed by its own activity, and restores the tab last chosen from the
 * "LAST_TAB" preference. It routes launch extras: "link" opens a news web view, while "eventId",
 * "orderId" and "orderId_main" go to a registered NotificationListener, and order IDs also switch
 * to the Profile tab. While resumed, it listens for local "broadcast" intents that ask for camera,
 * gallery or storage access. These go through TabHostActivityPermissionsDispatcher, which calls
 * back showCamera, openGallary or writeExternalStorage once permission is held. Those callbacks
 * answer with another "broadcast" carrying "camera" or "storage", keys this receiver does not act
 * on.
 */
package com.nornevik.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nornevik.android.R;
import com.nornevik.android.sqlite.PreferenceConnector;
import com.nornevik.interfaces.NotificationListener;
import com.nornevik.utills.AppRater;

/**
 * TabHostActivity Screen
 */
public class TabHostActivity extends TabActivity{

    private TabHost tabHost;
    /**
     * Read from the launch intent before the tabs are built, because setTab passes it on to the
     * Profile tab's intent.
     */
    private boolean isOrderTab = false;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private String eventId ="";
    private String orderId="";
    private String orderId_main="";
    private boolean isNewsDetail = false;
    private NotificationListener notificationListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_tabhost);

        // The web view is started on top, while the tabs are still set up underneath it.
        if (getIntent().hasExtra("link")){
            String link = getIntent().getStringExtra("link");
            if (link != null && !link.equals("")){
                Intent i = new Intent(this, NewsWebViewActivity.class);
                i.putExtra("link", link);
                startActivity(i);
            }
        }


        if (getIntent() != null) {
            isOrderTab = getIntent().getBooleanExtra("isOrderTab", false);
        }

        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        // This add order fixes the indices used elsewhere: 0 Release, 1 Search, 2 Shop, 3 Price, 4
        // Profile. Each title doubles as the tab tag that gets stored and compared.
        tabHost.addTab(setTab(ReleaseActivity.class, "Release", setIcon(R.drawable.tab_selector_release)));
        tabHost.addTab(setTab(ExploreActivity.class, "Search", setIcon(R.drawable.tab_selector_explore)));
        tabHost.addTab(setTab(ShopActivity.class, "Shop", setIcon(R.drawable.tab_selector_search)));
        tabHost.addTab(setTab(PriceGuideActivity.class, "Price", setIcon(R.drawable.tab_selector_price)));
        tabHost.addTab(setTab(ProfileActivity.class, "Profile", setIcon(R.drawable.tab_selector_profile)));

        // Every tab indicator gets a white background and a click listener that selects its own
        // index explicitly.
        for( int i=0;i<tabHost.getTabWidget().getChildCount();i++)
        {
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.WHITE);
            final int finalI = i;
            tabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("TAB_CHANGED", "" + finalI);
                    tabHost.setCurrentTab(finalI);
                }
            });
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                Log.e("TAB_CHANGED", "" + tabId);
                // Saves the tag so that setLastOpenTab can restore this tab the next time the
                // activity is created.
                PreferenceConnector.writeString(TabHostActivity.this, "LAST_TAB", tabId);
            }
        });

        setLastOpenTab();

        // The launch intent's extras are handled the same way as later intents. Listener callbacks
        // fire only if a listener is registered by this point, but the tab switch for order IDs
        // still happens.
        onNewIntent(getIntent());

        //Broadcast Receiver for Camera setup
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If "camera_permission" is true, the camera is requested; if false, the gallery.
                // "storage_permission" is checked separately, so one broadcast can trigger both
                // requests.
                if (intent.getAction()!= null && intent.getAction().equals("broadcast")) {
                    if (intent.hasExtra("camera_permission")) {
                        if (intent.getBooleanExtra("camera_permission", false))
                            cameraPermission();
                        else
                            galleryPermission();
                    }
                    if (intent.hasExtra("storage_permission")) {
                        storagePermission();
                    }
                }
            }

        };
    }

    public void setLastOpenTab() {

        // An empty string, meaning nothing has been saved yet, selects Shop (2). An unrecognised
        // tag leaves whichever tab is already current.
        String lastTab = PreferenceConnector.readString(TabHostActivity.this, "LAST_TAB", "");
        if (lastTab.equals("Release")) {
            tabHost.setCurrentTab(0);
        } else if (lastTab.equals("Search")) {
            tabHost.setCurrentTab(1);
        } else if (lastTab.equals("Shop") || lastTab.equals("")) {
            tabHost.setCurrentTab(2);
        } else if (lastTab.equals("Price")) {
            tabHost.setCurrentTab(3);
        }  else if (lastTab.equals("Profile")) {
            tabHost.setCurrentTab(4);
        }
    }

    public void selectedTab(){
        // Order views open Profile (4); otherwise Release (0) is selected.
        if (isOrderTab) {
            tabHost.setCurrentTab(4);
        } else {
            tabHost.setCurrentTab(0);
        }
    }

    public void setNotificationListener(NotificationListener notificationListener){
        // Only onNewIntent uses this, and it tolerates null by skipping the callbacks.
        this.notificationListener = notificationListener;
    }

    //Permisiion for  Camera
    public void cameraPermission(){
        TabHostActivityPermissionsDispatcher.showCameraWithPermissionCheck(this);
    }

    //Permisiion for  openGallery
    public void galleryPermission(){
        TabHostActivityPermissionsDispatcher.openGallaryWithPermissionCheck(this);
    }

    //Permisiion for  Write External Storage
    public void storagePermission(){
        TabHostActivityPermissionsDispatcher.writeExternalStorageWithPermissionCheck(this);
    }


   //Register Camera Broadcast Listerner
    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so requests broadcast
        // while paused are not handled.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("broadcast"));
    }

    //Unregister Camera Broadcast Listerner
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    //Open Camera
    public void showCamera() {
        // The reply uses the same action with "camera" set to true; openGallary sends false.
        Intent intent = new Intent("broadcast");
        intent.putExtra("camera", true);
        LocalBroadcastManager.getInstance(TabHostActivity.this).sendBroadcast(intent);
    }

    //Open Gallery
    public void openGallary() {
        Intent intent = new Intent("broadcast");
        intent.putExtra("camera", false);
        LocalBroadcastManager.getInstance(TabHostActivity.this).sendBroadcast(intent);
    }

   //Open Write Storage
    public void writeExternalStorage() {
        Intent intent = new Intent("broadcast");
        // Storage access is signalled by a "storage" extra set to false.
        intent.putExtra("storage", false);
        LocalBroadcastManager.getInstance(TabHostActivity.this).sendBroadcast(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to the dispatcher
        TabHostActivityPermissionsDispatcher.onRequestPermissionsResult(TabHostActivity.this, requestCode, grantResults);
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Each ID is stored in its field, but only a non-empty value triggers the tab switch or
        // the listener call.
        if (intent.hasExtra("eventId")) {
            eventId = intent.getStringExtra("eventId");
            if (!TextUtils.isEmpty(eventId)) {
                if (notificationListener != null) {
                    notificationListener.onEventIdListener(eventId);
                }
            }
        }

        if (intent.hasExtra("orderId")) {
            orderId = intent.getStringExtra("orderId");
            if (!TextUtils.isEmpty(orderId)) {
                //Go to Order Tab
                tabHost.setCurrentTab(4);
                if (notificationListener != null) {
                    notificationListener.onOrderIdListener(orderId, true);
                }
            }
        }

        if (intent.hasExtra("orderId_main")) {
            orderId_main = intent.getStringExtra("orderId_main");
            if (!TextUtils.isEmpty(orderId_main)) {
                //Go to Order Tab
                tabHost.setCurrentTab(4);
                if (notificationListener != null) {
                    notificationListener.onOrderIdMainListener(orderId_main, true);
                }
            }
        }
    }

    /**
     * Builds a tab whose tag is the title and whose indicator shows only the icon. The Profile
     * intent carries isOrderTab, and every tab intent gets FLAG_ACTIVITY_CLEAR_TOP.
     */
    public TabHost.TabSpec setTab(Class<?> activity, String title, Drawable icon) {
        Intent intent = new Intent().setClass(this, activity);
        if (activity.getName().equals(ProfileActivity.class.getName())) {
            intent.putExtra("isOrderTab", isOrderTab);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TabHost.TabSpec tab_item = tabHost.newTabSpec(title).setIndicator("", icon).setContent(intent);
        return tab_item;
    }

    public Drawable setIcon(int icon) {
        return ContextCompat.getDrawable(this, icon);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Each time the activity starts, it reports a launch to AppRater.
        AppRater.app_launched(TabHostActivity.this);
    }
}
