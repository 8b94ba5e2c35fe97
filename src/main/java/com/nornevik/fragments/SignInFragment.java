/*
 * Signs a user in from the Profile tab. A click trims and validates the two fields, then signIn
 * posts them as a JSON body through FragmentBase.getJsonData under request code REQ_SIGN_IN. The
 * answer comes back through one of the three OnApiResponse callbacks, and each hides the progress
 * dialog signIn showed. On success, apiResponse stores the user through saveUser and swaps this
 * screen for the profile. The password is not carried with the request; apiResponse reads it back
 * from the field.
 */
package com.nornevik.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.ui.ProfileActivity;
import com.nornevik.utills.Utils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen of the Profile tab, shown while nobody is signed in. A user name (or e-mail) and
 * password are checked by the user service; on success the user is kept in the "CURRENT_USER"
 * preferences (USER_ID, USERNAME, EMAIL, PASSWORD, LOGINTYPE), the coin balance in
 * COIN_MANAGE/COINS and the picture in SocialHandle, and the tab shows the profile.
 */
public class SignInFragment extends FragmentBase<ProfileActivity> implements OnApiResponse {

    /**
     * Tag for logging the raw answer when it cannot be parsed.
     */
    private static final String TAG = SignInFragment.class.getName();
    private static final String LOGIN_URL = "https://sneaker-api.example/kofapp/api/v3/users/login";
    /**
     * Passed to getJsonData and checked in apiResponse, so answers to other requests are ignored
     * there.
     */
    private static final int REQ_SIGN_IN = 1;

    private View view;
    private EditText etUsername, etPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container supplies layout parameters; the fragment manager attaches the view itself.
        view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        etUsername = (EditText) view.findViewById(R.id.et_username);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        Button btnSignIn = (Button) view.findViewById(R.id.btn_sign_in);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = etUsername.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                if (validate(username, password)) {
                    // The keyboard is hidden only when the fields pass, so after an error it stays
                    // with the focused field.
                    Utils.hideSoftKeyboard(activity);
                    signIn(username, password);
                }
            }
        });
        return view;
    }

    @Override
    public Screen getCode() {
        return Screen.SIGN_IN;
    }

    private boolean validate(String username, String password) {
        // Old errors are cleared first so a field that has been fixed loses its message.
        etUsername.setError(null);
        etPassword.setError(null);
        // After trimming, a field of spaces is empty here.
        if (TextUtils.isEmpty(username)) {
            etUsername.setError(getString(R.string.signin_enter_username));
            etUsername.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            etPassword.setError(getString(R.string.signin_enter_password));
            etPassword.requestFocus();
            return false;
        }
        return true;
    }

    private void signIn(String username, String password) {
        // Offline, only a dialog is shown: no progress dialog and no request.
        if (!isConnectingToInternet()) {
            showOkDialog(activity, getString(R.string.signin_title), getString(R.string.signin_no_internet));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // JSONObject.put throws only for a null key or a non-finite number, and neither occurs
        // with these two strings.
        try {
            jsonObject.put("username", username);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        // Every Java platform supports UTF-8, so the entity is in practice always built.
        try {
            entity = new StringEntity(jsonObject.toString(), "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        Log.e("Url", LOGIN_URL);
        // Shown before the request. Each of the three callbacks hides it.
        showProgressDialog();
        getJsonData(this, REQ_SIGN_IN, LOGIN_URL, entity);
    }

    @Override
    public void apiResponse(String result, int requestCode) {
        // Answers with other codes return before the dialog is hidden.
        if (requestCode != REQ_SIGN_IN) {
            return;
        }
        // Hidden before the attachment check, so the dialog closes even if the fragment has gone.
        hideProgressDialog();
        // A detached fragment has no screen to update, so the user is not stored either.
        if (activity == null || !isAdded()) {
            return;
        }
        try {
            JSONObject response = new JSONObject(result);
            // optInt reads a missing or non-numeric field as 0, which is treated as failure. It
            // also accepts the string "1" as 1.
            if (response.optInt("success") != 1) {
                showOkDialog(activity, getString(R.string.signin_title),
                        response.optString("error", getString(R.string.signin_failed)));
                return;
            }
            // The password is read from the field when the answer arrives, trimmed as it was at
            // the click.
            saveUser(response.getJSONObject("data"), etPassword.getText().toString().trim());
            Toast.makeText(activity, response.optString("msg", getString(R.string.signin_success)),
                    Toast.LENGTH_SHORT).show();
            showProfile();
        } catch (JSONException e) {
            Log.e(TAG, "SIGN IN RESPONSE-" + result);
            showOkDialog(activity, getString(R.string.signin_title), getString(R.string.signin_failed));
        }
    }

    /** Keeps the signed-in user where the rest of the app reads it. */
    private void saveUser(JSONObject data, String password) throws JSONException {
        // getString throws when the key is missing, ending saveUser before any preference is
        // written.
        String userId = data.getString("user_id");
        String username = data.getString("username");
        String email = data.optString("email");
        // Login type "0" when the server sends none.
        String loginType = data.optString("login_type", "0");

        SharedPreferences.Editor editor = activity.getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE).edit();
        editor.putString("USER_ID", userId);
        editor.putString("USERNAME", username);
        editor.putString("EMAIL", email);
        // Hashed with the user id, the same form ChangePassword compares against and stores.
        editor.putString("PASSWORD", Utils.passwordHash(userId, password));
        editor.putString("LOGINTYPE", loginType);
        // commit writes synchronously, so the profile shown next reads the new user.
        editor.commit();

        // The checkout address forms prefill the e-mail from here.
        activity.getSharedPreferences("USER_EMAIL", Context.MODE_PRIVATE).edit()
                .putString("EMAIL", email).commit();

        // Stored as text: an answer of 140 gives "140", and a missing coins field gives "0".
        activity.getSharedPreferences("COIN_MANAGE", Context.MODE_PRIVATE).edit()
                .putString("COINS", String.valueOf(data.optInt("coins"))).commit();

        // Only a non-empty picture is passed on; otherwise nothing about the picture is changed
        // here.
        String profileImage = data.optString("profile_image");
        if (!TextUtils.isEmpty(profileImage)) {
            Utils.setCurrentUserPic(activity, profileImage);
        }

        Map<String, Object> loginMap = new HashMap<>();
        // Fixed to "Email" for this screen, whatever login_type the server sent.
        loginMap.put("login_type", "Email");
        loginMap.put("email", email);
        loginMap.put("user_name", username);
        loginMap.put("user_id", userId);
        AppsFlyerLib.getInstance().trackEvent(activity, "af_login", loginMap);
    }

    /** Replaces this screen with the profile, as ProfileActivity does for a signed-in user. */
    private void showProfile() {
        MyProfileFragment fragment = new MyProfileFragment();
        Bundle bundle = new Bundle();
        // The profile is opened with isOrderTab set to false.
        bundle.putBoolean("isOrderTab", false);
        fragment.setArguments(bundle);
        activity.switchFragment(fragment, true);
    }

    @Override
    public void apiResponseError(int responseCode, int requestCode) {
        // Unlike apiResponse, the error and timeout callbacks do not check the request code.
        hideProgressDialog();
        if (activity != null && isAdded()) {
            showOkDialog(activity, getString(R.string.signin_title), getString(R.string.signin_failed));
        }
    }

    @Override
    public void requestTimeout(int requestCode) {
        hideProgressDialog();
        if (activity != null && isAdded()) {
            showOkDialog(activity, getString(R.string.signin_title), getString(R.string.signin_failed));
        }
    }
}
