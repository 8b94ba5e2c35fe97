package com.nornevik.android;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornevik.fragments.CollectionFragment;
import com.nornevik.interfaces.OnApiResponse;

import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The collection a banner of a non-release type opens (Release, Search and Shop tabs): the
 * collection screen's item grid and paging, limited to the collection whose id the banner passes
 * as "direction_id". The static header of the Explore collection (its pictures, title and text)
 * does not describe this collection, so it is hidden.
 */
public class BannerCollectionFragment extends CollectionFragment {

    private static final String TAG = BannerCollectionFragment.class.getName();
    private String collectionId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the parent builds its view, so the id is already set for any page request
        // made from there. Without arguments it stays null and every request goes out unchanged.
        if (getArguments() != null)
            collectionId = getArguments().getString("direction_id");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.pagerShoesImages).setVisibility(View.GONE);
        view.findViewById(R.id.tv_shoes_title).setVisibility(View.GONE);
        view.findViewById(R.id.tv_shoes_description).setVisibility(View.GONE);
        return view;
    }

    /**
     * Every feed page this screen asks for carries the collection's id, so the server lists only
     * that collection's items.
     */
    @Override
    public void getJsonData(OnApiResponse listener, int requestCode, String url, StringEntity body) {
        if (collectionId != null) {
            try {
                // A request without a body gets an empty JSON object, so the id is sent even when
                // there are no other parameters. A body that is not JSON lands in the catch.
                JSONObject param = body != null ? new JSONObject(EntityUtils.toString(body)) : new JSONObject();
                param.put("collection_id", collectionId);
                Log.e("Input Params", param.toString());
                // body is replaced only here, after the id was added, so every failure above
                // leaves the caller's body as it was.
                body = new StringEntity(param.toString());
            } catch (JSONException | IOException e) {
                Log.e(TAG, "collection_id not added: " + e.getMessage());
            }
        }
        // After a failure the page is still requested with the original body: it loads unfiltered
        // rather than not at all.
        super.getJsonData(listener, requestCode, url, body);
    }
}
