/*
 * Runs the account tab of the app. The stored user in the CURRENT_USER preferences decides which
 * rows are shown, and for a signed-in user it fetches the coin balance. It links Facebook or
 * Twitter names to the account and signs the user out. Facebook and Twitter sign-in each end with
 * a HandleUpdate post to the server, which updates the SocialHandle and CURRENT_USER preferences
 * and restarts MainActivity. The field pd is shared: each click shows a new progress dialog and
 * the async task it starts dismisses it. The static twitter client and requestTokenR must be set
 * by changeTwitterHandle before the browser callback reaches onCreateView.
 */
package com.nornevik.android.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nornevik.android.ChangePassword;
import com.nornevik.android.Cons;
import com.nornevik.android.GlobalUrl;
import com.nornevik.android.In_App_Activity;
import com.nornevik.android.R;
import com.nornevik.android.Signin;
import com.nornevik.android.Signup;
import com.nornevik.android.TwitterWebviewActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class MyAccount extends Fragment {
    TextView mybadge, heatbadge;
    TextView signin, signup, signout;
    TextView updateTwitterhdle, updateFacebookhdle;
    View view;
    View v1, v2, v0, v01;
    /**
     * Set to true by initWidgets when a user is stored and to false otherwise. The sign-in row
     * only navigates when signinB is false. The sign-up row opens Signup when signupB is false and
     * ChangePassword when it is true.
     */
    boolean signinB = true, signupB = true;
    Token requestToken;
    /**
     * Built by changeTwitterHandle and used by RetreiveFeedTask and RegistertoTwitterFeedTask. It
     * is static, so it outlives this fragment instance until the OAuth callback arrives.
     * logoutFromTwitter shuts it down.
     */
    private static Twitter twitter;
    /**
     * Points at the "MyPref" file; assigned in initWidgets and wiped by logoutFromTwitter.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * Request token from the first OAuth step, written by RetreiveFeedTask and paired with the
     * returned verifier in RegistertoTwitterFeedTask.
     */
    public static RequestToken requestTokenR;
    /**
     * Passed to Twitter as the OAuth callback; onCreateView compares the start of the activity's
     * intent data with this prefix to detect the return from the browser.
     */
    static final String TWITTER_CALLBACK_URL = "oauth://t4jsetting";
    static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
    static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
    static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
    boolean pendingRequest;
    private AsyncFacebookRunner mAsyncRunner;
    Button buttonRequest;


    static final String PENDING_REQUEST_BUNDLE_KEY = "com.nornevik.android:PendingRequest";
    static InputStream is = null;
    static JSONObject jObj = null;
    static String json = "";
    OAuthService s;
    /**
     * One dialog slot shared by every flow: a click stores a newly shown dialog here, and the task
     * or callback it starts dismisses whatever pd holds at that moment.
     */
    ProgressDialog pd;
    /**
     * Holds the "facebook" or "twitter" type of the last HandleUpdate, written in doInBackground
     * and read in onPostExecute to pick which row to update.
     */
    String socialhandle;

    /**
     * Inflates the layout and lets initWidgets bind views and state before the listeners are
     * attached, since they dereference those views. When the hosting activity was opened by the
     * Twitter callback, it then starts the second OAuth step.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(
                R.layout.activity_myaccount_fragment, null);
        // Lifts every StrictMode thread check on API levels above 9, so disk or network calls on
        // the current thread are not flagged.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        initWidgets();


        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When a user is signed in, this row shows the username and a tap does nothing.
                if (!signinB) {
                    Intent previewMessage = new Intent(getActivity(), Signin.class);
                    startActivity(previewMessage);
                }
            }
        });
        updateTwitterhdle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until RetreiveFeedTask has opened the authorization page and
                // dismisses it in onPostExecute.
                pd = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
                changeTwitterHandle();
            }
        });
        updateFacebookhdle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed by the Facebook dialog's cancel and error callbacks, or by
                // HandleUpdate.onPostExecute once the profile name has been posted.
                pd = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
                changeFacebookHandle();
            }
        });
        signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                // Setting Dialog Title
                alertDialog.setTitle("Log Out");
                alertDialog.setMessage("Are you sure?");
                alertDialog.setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // log_out dismisses this dialog once the stored data has been cleared.
                        pd = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
                        new log_out().execute();

                    }
                });
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }
        });

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For signed-in users with login type 0 the row reads "Change Password"; for other
                // signed-in users initWidgets hides it, so the else branch is only reached from
                // the visible case.
                if (!signupB) {
                    Intent previewMessage = new Intent(getActivity(), Signup.class);
                    startActivity(previewMessage);
                } else {
                    Intent previewMessage = new Intent(getActivity(), ChangePassword.class);
                    startActivity(previewMessage);
                }


            }
        });

        heatbadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), In_App_Activity.class);
                startActivity(i);
            }
        });
        Uri uri = getActivity().getIntent().getData();

        if (uri != null && uri.toString().startsWith(TWITTER_CALLBACK_URL)) {
            String verifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);
            pd = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
            new RegistertoTwitterFeedTask().execute(verifier);
        }

        return view;
    }

    /**
     * Called from onCreateView and again from every onResume, so the rows follow preference
     * changes made by other screens. It also rebuilds the Facebook runner and pd each time. For a
     * signed-in user it starts a coin fetch.
     */
    private void initWidgets() {
        mybadge = (TextView) view.findViewById(R.id.mybadge);
        heatbadge = (TextView) view.findViewById(R.id.heatbadge);
        signin = (TextView) view.findViewById(R.id.signin);
        signup = (TextView) view.findViewById(R.id.signup);
        signout = (TextView) view.findViewById(R.id.signout);
        updateTwitterhdle = (TextView) view.findViewById(R.id.twitterhandle);
        updateFacebookhdle = (TextView) view.findViewById(R.id.facebookhandle);
        v1 = (View) view.findViewById(R.id.view1);
        v2 = (View) view.findViewById(R.id.view2);
        v0 = (View) view.findViewById(R.id.view0);
        v01 = (View) view.findViewById(R.id.view01);
        // Defaults for the signed-out case; the branches below turn these rows back on when a user
        // is stored.
        signout.setVisibility(View.GONE);
        v2.setVisibility(View.GONE);
        // The runner wraps the shared Cons.fb session, so requests and logout act on the same
        // Facebook login that changeFacebookHandle authorizes.
        mAsyncRunner = new AsyncFacebookRunner(Cons.fb);
        mSharedPreferences = getActivity().getSharedPreferences("MyPref", 0);
        // Gives pd a value before getCoins, whose onPostExecute dismisses pd whether or not a
        // click has replaced it.
        pd = new ProgressDialog(getActivity());
        if (check_current_user()) {
            SharedPreferences pref = getActivity().getSharedPreferences("CURRENT_USER", 0);
            String username = pref.getString("USERNAME", null);
            // LOGINTYPE is stored as a string and defaults to "0". log_out treats 1 as Facebook
            // and 2 as Twitter. A stored value that is not a number makes parseInt throw here.
            int logintype = Integer.parseInt(pref.getString("LOGINTYPE", "0"));
            signin.setText(username);
            SharedPreferences handle = getActivity().getSharedPreferences("SocialHandle", 0);
            String twitter_username = handle.getString("TWITTERHANDLE", null);
            String facebook_username = handle.getString("FACEBOOKHANDLE", null);
            if (twitter_username != null)
                updateTwitterhdle.setText("Twitter: @" + twitter_username);
            if (facebook_username != null)
                updateFacebookhdle.setText("Facebook: " + facebook_username);
            // Only login type 0 gets the Change Password row; other types hide the row and its two
            // dividers.
            if (logintype == 0) {
                signup.setText("Change Password");
                signup.setVisibility(View.VISIBLE);
            } else {
                signup.setVisibility(View.GONE);
                v2.setVisibility(View.GONE);
                v1.setVisibility(View.GONE);
            }
            signinB = true;
            signupB = true;
            signout.setVisibility(View.VISIBLE);
            v2.setVisibility(View.VISIBLE);
            updateTwitterhdle.setVisibility(View.VISIBLE);
            updateFacebookhdle.setVisibility(View.VISIBLE);
            v0.setVisibility(View.VISIBLE);
            v01.setVisibility(View.VISIBLE);
            // The balance is fetched only for signed-in users, because the request needs the
            // stored USER_ID.
            getCoins();
        } else {
            signin.setText("Login");
            signup.setText("Sign Up");
            signout.setVisibility(View.GONE);
            v2.setVisibility(View.GONE);
            updateTwitterhdle.setVisibility(View.GONE);
            updateFacebookhdle.setVisibility(View.GONE);
            v0.setVisibility(View.GONE);
            v01.setVisibility(View.GONE);
            signinB = false;
            signupB = false;

        }
    }

    /**
     * Posts to GetInviteSneaker. On success "1" it opens TwitterWebviewActivity with the message,
     * an image URL and the SNEAKERHEAD marker as extras. The activity is started from
     * doInBackground, and onPostExecute only dismisses pd, so pd must already hold a dialog.
     */
    public void shareSneakerHeads() {
        AsyncTask<Void, Void, Boolean> waitForCompletion = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();

                    String url = GlobalUrl.globalurl + "api/Postmaster/GetInviteSneaker?flag=0";
                    HttpPost httpPost = new HttpPost(url);
                    Log.i("URL", url);

                    HttpResponse response = httpClient.execute(httpPost);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            response.getEntity().getContent(), "UTF-8"));

                    // Only the first line of the body is read, so the server reply has to be JSON
                    // on a single line.
                    String json = reader.readLine();

                    JSONTokener tokener = new JSONTokener(json);
                    JSONObject finalResult = new JSONObject(tokener);
                    Log.i("Response", "" + finalResult.toString());

                    if (finalResult.has("success")) {
                        if (finalResult.getString("success").equals("1")) {

                            JSONObject obj = finalResult.getJSONObject("data");

                            try {

                                String message = obj.getString("twitter_id_message");
                                String cust_msg = obj.getString("twitter_cust_message");
                                // A non-empty custom message replaces the default message; an
                                // empty one keeps the default.
                                if (!cust_msg.equals(""))
                                    message = cust_msg;

                                String imageUrl = "https://pbs.twimg.com/media/BVjB_yrCAAAamXs.jpg";
                                Intent intent = new Intent(MyAccount.this.getActivity(), TwitterWebviewActivity.class);
                                intent.putExtra("STATUS", message);
                                intent.putExtra("URL", imageUrl);
                                intent.putExtra("EXTRA", "SNEAKERHEAD");
                                MyAccount.this.startActivity(intent);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                } catch (ClientProtocolException e) {
                    Log.i("Exception", "ClientProtocolException : " + e.getMessage());

                } catch (IOException e) {
                    Log.i("Exception", "IOException : " + e.getMessage());

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("Exception", "Http Response : " + e.getMessage());
                }
                // The result is always null and onPostExecute ignores it; every outcome is
                // reported through logs or the opened activity.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                pd.dismiss();

            }
        };
        if (isInternetAvailable()) {
            waitForCompletion.execute();
        } else {
            Toast.makeText(getActivity(), "Internet service not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rewards a share of the given type. With no stored USER_ID it only shows a toast. Otherwise
     * it posts user_id and type to Getsocialsharingcoin, caches the returned coin total on success
     * "1" and thanks the user on success "0". The type goes into the query string without
     * encoding.
     */
    public void addCoinsAfterSharing(final String type) {
        SharedPreferences pref = getActivity().getSharedPreferences("CURRENT_USER", 0);
        final String user_id = pref.getString("USER_ID", null);
        if (user_id != null && !user_id.equals("")) {
            final AsyncTask<Void, Void, JSONObject> AddCoinsAfterSharing = new AsyncTask<Void, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Void... params) {
                    JSONObject finalResult = null;
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        String url = GlobalUrl.globalurl + "api/Registration/Getsocialsharingcoin?user_id=" + user_id + "&type=" + type;
                        HttpPost httpPost = new HttpPost(url);
                        Log.i("URL", url);


                        HttpResponse response = httpClient.execute(httpPost);

                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                response.getEntity().getContent(), "UTF-8"));

                        String json = reader.readLine();

                        JSONTokener tokener = new JSONTokener(json);
                        finalResult = new JSONObject(tokener);
                        Log.i("Response", "" + finalResult.toString());
                    } catch (ClientProtocolException e) {
                        Log.i("Exception", "ClientProtocolException : " + e.getMessage());

                    } catch (IOException e) {
                        Log.i("Exception", "IOException : " + e.getMessage());

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("Exception", "Http Response : " + e.getMessage());
                    }
                    return finalResult;
                }

                @Override
                protected void onPostExecute(JSONObject finalResult) {

                    // A null result means the request or the JSON parse failed in doInBackground;
                    // nothing is shown in that case.
                    if (finalResult != null && finalResult.has("success")) {
                        try {
                            if (finalResult.getString("success").equals("1")) {
                                SharedPreferences coinsSP = getActivity().getSharedPreferences("COIN_MANAGE", 0);
                                SharedPreferences.Editor editorSP = coinsSP.edit();
                                // The server's "coin" value replaces the cached COINS entry as a
                                // string, the same format getCoins writes.
                                editorSP.putString("COINS", finalResult.getString("coin"));
                                editorSP.commit();
                                if (finalResult.getString("facebookcoin") != null)
                                    Toast.makeText(getActivity(), "You have earned " + finalResult.getString("facebookcoin") + " Sneaker Coins for sharing on Facebook", Toast.LENGTH_SHORT).show();
                                else if (finalResult.getString("twittercoin") != null)
                                    Toast.makeText(getActivity(), "You have earned " + finalResult.getString("twittercoin") + " Sneaker Coins for sharing on Twitter", Toast.LENGTH_SHORT).show();

                            } else if (finalResult.getString("success").equals("0")) {
                                Toast.makeText(getActivity(), "Thank you for sharing application on facebook", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

            };
            if (isInternetAvailable()) {
                AddCoinsAfterSharing.execute();
            } else {
                Toast.makeText(getActivity(), "Internet service not available", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Shared on facebook.", Toast.LENGTH_SHORT).show();
        }
        // Runs as soon as the task is scheduled, not when it finishes, so the dialog closes before
        // the server replies.
        pd.dismiss();
    }


    /**
     * Authorizes the shared Facebook session with publish_stream. On success it requests the "me"
     * profile, reads its "name" and sends it to HandleUpdate with the type "facebook". Only the
     * authorize callbacks dismiss pd on failure; a bad profile reply is only logged.
     */
    public void changeFacebookHandle() {

        Cons.fb.authorize(getActivity(), new String[]{"publish_stream"}, GlobalUrl.facebook_arg, new Facebook.DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                mAsyncRunner.request("me", new AsyncFacebookRunner.RequestListener() {
                    public void onComplete(String response, Object state) {
                        Log.d("Profile", response);
                        String json = response;
                        try {
                            JSONObject profile = new JSONObject(json);
                            // getting name of the user
                            final String name = profile.getString("name");
                            new HandleUpdate().execute(name, "facebook");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onIOException(IOException e, Object state) {

                    }

                    @Override
                    public void onFileNotFoundException(FileNotFoundException e,
                                                        Object state) {
                    }

                    @Override
                    public void onMalformedURLException(MalformedURLException e,
                                                        Object state) {
                    }

                    @Override
                    public void onFacebookError(FacebookError e, Object state) {
                    }
                });
            }

            @Override
            public void onCancel() {
                System.out.println(" Cancel ");
                pd.dismiss();
            }

            @Override
            public void onFacebookError(FacebookError e) {
                System.out.println(" Facebook Error ");
                pd.dismiss();
            }

            @Override
            public void onError(DialogError e) {
                System.out.println(" Facebook Dialog Error ");
                pd.dismiss();
            }
        });
    }

    /**
     * Builds a twitter4j client from the consumer key and secret in Cons and stores it in the
     * static field so later tasks reach it. RetreiveFeedTask then performs the network part of the
     * first OAuth step.
     */
    private void changeTwitterHandle() {

        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(Cons.TWITTER_CONSUMER_KEY);

        builder.setOAuthConsumerSecret(Cons.TWITTER_CONSUMER_SECRET);

        Configuration configuration = builder.build();
        TwitterFactory factory = new TwitterFactory(configuration);
        twitter = factory.getInstance();

        new RetreiveFeedTask().execute();
    }

    /**
     * Posts a linked social name to the server. The arguments are the name and then the type,
     * "facebook" or "twitter". onPostExecute updates the matching row and preferences from the
     * reply and restarts MainActivity when the reply carries a username.
     */
    class HandleUpdate extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject finalResult = null;

            HttpClient httpClient = new DefaultHttpClient();

            SharedPreferences pref = getActivity().getSharedPreferences("CURRENT_USER", 0);
            final String user_id = pref.getString("USER_ID", null);

            // LOGINTYPE must be stored, since equals is called on it below.
            String login_type = pref.getString("LOGINTYPE", null);
            socialhandle = params[1];
            String flag = "0";
            // flag is "1" when the network being linked is the one the user signed in with.
            // Example: LOGINTYPE "2" with type "twitter" gives flag "1"; LOGINTYPE "0" with either
            // type gives "0".
            if ((login_type.equals("1") && socialhandle.equals("facebook"))
                    || (login_type.equals("2") && socialhandle.equals("twitter")))
                flag = "1";
            // The one-argument URLEncoder.encode uses the platform default charset for the name
            // and type; user_id is appended without encoding.
            String url = GlobalUrl.globalurl + "api/Registration/facebooktwitterhandler?user_id=" + user_id + "&username=" + URLEncoder.encode(params[0]) + "&flag=" + flag + "&type=" + URLEncoder.encode(socialhandle);
            HttpPost httpPost = new HttpPost(url);
            Log.i("URL", url);

            try {
                HttpResponse response = httpClient.execute(httpPost);

                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent(), "UTF-8"));

                String json = reader.readLine();

                JSONTokener tokener = new JSONTokener(json);
                finalResult = new JSONObject(tokener);
                Log.i("Response", "" + finalResult.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return finalResult;
        }

        @Override
        protected void onPostExecute(JSONObject finalResult) {
            // The reply is expected to carry "username" and "data", plus "user_id" and "coin" in
            // the Facebook and Twitter branches. A missing key throws JSONException, which is
            // logged and skips the rest, but pd is still dismissed.
            if (finalResult != null) {
                try {
                    String user = finalResult.getString("username");
                    if (!user.equals("")) {
                        // The branch is chosen by matching text in "data": containing "Facebook",
                        // then containing "Twitter", then equal to "Update Successfully.". Only
                        // the last one depends on the type stored in socialhandle.
                        if (finalResult.getString("data").contains("Facebook")) {

                            updateFacebookhdle.setText("Facebook: " + user);
                            SharedPreferences socialhandle = getActivity().getSharedPreferences("SocialHandle", 0);
                            SharedPreferences.Editor editorSocial = socialhandle.edit();
                            editorSocial.putString("FACEBOOKHANDLE", user);
                            editorSocial.commit();
                            SharedPreferences pref = getActivity().getSharedPreferences("CURRENT_USER", 0);
                            String previus_name = pref.getString("LOGINTYPE", null);
                            // When the stored login type is "1", the current user record is
                            // overwritten with the name, LOGINTYPE "2", user_id and coin from this
                            // reply.
                            if (previus_name.equals("1")) {


                                SharedPreferences current_user = getActivity().getSharedPreferences("CURRENT_USER", 0);
                                SharedPreferences.Editor editor1 = current_user.edit();
                                editor1.putString("USERNAME", user);
                                editor1.putString("LOGINTYPE", "2");
                                editor1.putString("USER_ID", finalResult.getString("user_id"));
                                editor1.commit();

                                SharedPreferences coinsSP = getActivity().getSharedPreferences("COIN_MANAGE", 0);
                                SharedPreferences.Editor editorSP = coinsSP.edit();
                                editorSP.putString("COINS", finalResult.getString("coin"));
                                editorSP.commit();

                            }
                        } else if (finalResult.getString("data").contains("Twitter")) {


                            updateTwitterhdle.setText("Twitter: @" + user);
                            SharedPreferences socialhandle = getActivity().getSharedPreferences("SocialHandle", 0);
                            SharedPreferences.Editor editorSocial = socialhandle.edit();
                            editorSocial.putString("TWITTERHANDLE", user);
                            editorSocial.commit();
                            SharedPreferences pref = getActivity().getSharedPreferences("CURRENT_USER", 0);
                            String previus_name = pref.getString("LOGINTYPE", null);
                            // When the stored login type is "2", the user record and coin cache
                            // are replaced with the values from this reply.
                            if (previus_name.equals("2")) {


                                SharedPreferences current_user = getActivity().getSharedPreferences("CURRENT_USER", 0);
                                SharedPreferences.Editor editor1 = current_user.edit();
                                editor1.putString("USERNAME", user);
                                editor1.putString("LOGINTYPE", "2");
                                editor1.putString("USER_ID", finalResult.getString("user_id"));
                                editor1.commit();

                                SharedPreferences coinsSP = getActivity().getSharedPreferences("COIN_MANAGE", 0);
                                SharedPreferences.Editor editorSP = coinsSP.edit();
                                editorSP.putString("COINS", finalResult.getString("coin"));
                                editorSP.commit();

                            }

                        } else if (finalResult.getString("data").equals("Update Successfully.")) {
                            if (socialhandle.equals("facebook")) {
                                updateFacebookhdle.setText("Facebook Handle: " + user);
                                SharedPreferences socialhandle = getActivity().getSharedPreferences("SocialHandle", 0);
                                SharedPreferences.Editor editorSocial = socialhandle.edit();
                                editorSocial.putString("FACEBOOKHANDLE", user);
                                editorSocial.commit();
                            } else if (socialhandle.equals("twitter")) {
                                updateTwitterhdle.setText("Twitter Handle: @" + user);
                                SharedPreferences socialhandle = getActivity().getSharedPreferences("SocialHandle", 0);
                                SharedPreferences.Editor editorSocial = socialhandle.edit();
                                editorSocial.putString("TWITTERHANDLE", user);
                                editorSocial.commit();
                            }

                        }
                        // Reached for every non-empty username, whichever branch ran. CLEAR_TOP
                        // removes activities above an existing MainActivity, so the tabs are
                        // rebuilt from the updated preferences.
                        Intent i = new Intent(getActivity(), MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(i);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            pd.dismiss();
        }
    }

    /**
     * Second OAuth step: exchanges requestTokenR and the verifier for an access token, then looks
     * up that user's screen name. Any failure, including a missing client or token, is logged and
     * yields null.
     */
    class RegistertoTwitterFeedTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            String status = null;
            try {
                String oauth_verifier = params[0];
                AccessToken accessToken = null;
                accessToken = twitter.getOAuthAccessToken(requestTokenR, oauth_verifier);


                long userID = accessToken.getUserId();
                final User user = twitter.showUser(userID);
                status = user.getScreenName();
            } catch (Exception e) {
                Log.e("Twitter Login Error", "> " + e.getMessage());
            }
            return status;
        }

        @Override
        protected void onPostExecute(String status) {

            pd.dismiss();
            // On success the screen name goes to HandleUpdate as a "twitter" handle. On failure
            // the app returns to MainActivity and shows a retry toast.
            if (status != null) {
                new HandleUpdate().execute(status, "twitter");

            } else {
                Intent i = new Intent(getActivity(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
                Toast.makeText(MyAccount.this.getActivity(), "Handler Updation Failed. Try Again!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * First OAuth step: asks Twitter for a request token bound to TWITTER_CALLBACK_URL and opens
     * its authentication URL with ACTION_VIEW. Twitter later redirects to the callback URL with a
     * verifier, which onCreateView picks up. Failures are only printed, and pd is dismissed either
     * way.
     */
    class RetreiveFeedTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... urls) {
            try {

                requestTokenR = twitter
                        .getOAuthRequestToken(TWITTER_CALLBACK_URL);

                MyAccount.this.getActivity()
                        .startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri
                                        .parse(requestTokenR
                                                .getAuthenticationURL())));
            } catch (TwitterException e) {

                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void feed) {
            pd.dismiss();


        }

    }

    /**
     * True only when there is an active network that reports both connected and available; with no
     * active network it returns false without calling the other checks.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected() && cm.getActiveNetworkInfo().isAvailable());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Posts the stored USER_ID to usercoinvalue. On success "1" it shows "data" as the coin count
     * and caches it under COINS in COIN_MANAGE. Replies "0" and "-1" change nothing. pd is
     * dismissed after any reply, but when offline only a toast is shown and the task never runs.
     */
    @SuppressLint("SimpleDateFormat")
    private void getCoins() {
        AsyncTask<Void, Void, JSONObject> coinManage = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject finalResult = null;
                try {
                    SharedPreferences pref = getActivity().getSharedPreferences("CURRENT_USER", 0);
                    final String user_id = pref.getString("USER_ID", null);

                    HttpClient httpClient = new DefaultHttpClient();
                    String url = GlobalUrl.globalurl + "api/Contests/usercoinvalue?user_id=" + user_id;
                    HttpPost httpPost = new HttpPost(url);
                    Log.i("URL", url);

                    HttpResponse response = httpClient.execute(httpPost);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            response.getEntity().getContent(), "UTF-8"));

                    String json = reader.readLine();

                    JSONTokener tokener = new JSONTokener(json);
                    finalResult = new JSONObject(tokener);
                    Log.i("Response", "" + finalResult.toString());
                } catch (ClientProtocolException e) {
                    Log.i("Exception", "ClientProtocolException : " + e.getMessage());

                } catch (IOException e) {
                    Log.i("Exception", "IOException : " + e.getMessage());

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("Exception", "Http Response : " + e.getMessage());
                }
                return finalResult;
            }

            @Override
            protected void onPostExecute(JSONObject finalResult) {
                if (finalResult != null) {

                    if (finalResult.has("success")) {
                        try {
                            if (finalResult.getString("success").equals("1")) {

                                String arrData = finalResult.getString("data");
                                mybadge.setText("My Sneaker Coins: " + arrData);
                                SharedPreferences current_user = getActivity().getSharedPreferences("COIN_MANAGE", 0);
                                SharedPreferences.Editor editor = current_user.edit();
                                editor.putString("COINS", arrData);
                                editor.commit();


                            } else if (finalResult.getString("success").equals("0")) {

                            } else if (finalResult.getString("success").equals("-1")) {

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                pd.dismiss();

            }

        };
        if (isInternetAvailable()) {
            coinManage.execute();
        } else {
            Toast.makeText(getActivity(), "Internet service not available", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * True when USERNAME is stored and non-empty; an empty string counts as no user.
     */
    public boolean check_current_user() {
        SharedPreferences pref = getActivity().getSharedPreferences("CURRENT_USER", 0);
        String username = pref.getString("USERNAME", null);
        boolean user_present = false;
        if (username != null && !username.equals("")) {
            user_present = true;
        }
        return user_present;
    }

    /**
     * Logs the shared Facebook session out through the runner. Boolean.parseBoolean is true only
     * for "true", ignoring case. For that reply, the activity's own private preferences file is
     * cleared on the UI thread. The error callbacks do nothing.
     */
    public void logoutFromFacebook() {
        Log.d("Logout from Facebook", "here");
        mAsyncRunner.logout(getActivity(), new AsyncFacebookRunner.RequestListener() {
            @Override
            public void onComplete(String response, Object state) {
                Log.d("Logout from Facebook", response);
                if (Boolean.parseBoolean(response)) {
                    // User is now logged out
                    MyAccount.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // getPreferences reads a file private to the hosting activity,
                            // separate from the named files this fragment clears in log_out.
                            SharedPreferences mPrefs = getActivity().getPreferences(getActivity().MODE_PRIVATE);
                            SharedPreferences.Editor e = mPrefs.edit();
                            e.clear();
                            e.commit();

                        }
                    });

                }
            }

            @Override
            public void onIOException(IOException e, Object state) {

            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e,
                                                Object state) {

            }

            @Override
            public void onMalformedURLException(MalformedURLException e,
                                                Object state) {

            }

            @Override
            public void onFacebookError(FacebookError e, Object state) {

            }
        });
    }

    /**
     * Empties the "MyPref" file and, if a client exists, drops its access token and shuts it down.
     * It then posts to the callback URL with force_login=true; every failure of that post is
     * discarded.
     */
    private void logoutFromTwitter() {
        // Clear the shared preferences
        SharedPreferences.Editor e = mSharedPreferences.edit();
        e.clear();
        e.commit();
        if (twitter != null) {
            twitter.setOAuthAccessToken(null);
            twitter.shutdown();
        }

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(TWITTER_CALLBACK_URL + "?force_login=true");
        try {
            httpclient.execute(httppost);


        } catch (ClientProtocolException e1) {

        } catch (IOException e1) {

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Rebuilds the screen on every resume, so a sign-in or password change made in another
     * activity is visible on return, and signed-in users get a fresh coin fetch.
     */
    @Override
    public void onResume() {
        super.onResume();
        initWidgets();
    }

    /**
     * Starts the EasyTracker session for the hosting activity. It then sets "&cd", the screen name
     * field, to "Settings tab" on the configured tracker and sends an app view hit; onStop ends
     * the session.
     */
    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(getActivity()).activityStart(getActivity());
        Tracker tracker = GoogleAnalytics.getInstance(getActivity())
                .getTracker(Cons.googleAnalyticsTrackerid);

        tracker.set("&cd", "Settings tab");

        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }

    /**
     * Signs the user out. It clears the CURRENT_USER, COIN_MANAGE and SocialHandle files and the
     * shared favorites list, logs out of Facebook or Twitter according to the old login type, and
     * returns to MainActivity. onPostExecute confirms with a toast.
     */
    private class log_out extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            pd.dismiss();

            SharedPreferences current_user = getActivity().getSharedPreferences("CURRENT_USER", 0);
            // Read before the clear below, which would otherwise remove it. Integer.parseInt later
            // needs this to be a stored number.
            String login_type = current_user.getString("LOGINTYPE", null);
            SharedPreferences.Editor editor = current_user.edit();
            editor.clear();
            editor.commit();
            SharedPreferences coins = getActivity().getSharedPreferences("COIN_MANAGE", 0);
            SharedPreferences.Editor editorCoin = coins.edit();
            editorCoin.clear();
            editorCoin.commit();
            SharedPreferences social = getActivity().getSharedPreferences("SocialHandle", 0);
            SharedPreferences.Editor editorSocial = social.edit();
            editorSocial.clear();
            editorSocial.commit();
            MainActivity.listMainFavoriteEvents.clear();
            // Type 1 triggers the Facebook logout and type 2 the Twitter logout; any other type
            // only clears local data.
            if (Integer.parseInt(login_type) == 1) {
                logoutFromFacebook();
            } else if (Integer.parseInt(login_type) == 2) {
                logoutFromTwitter();
            }
            Intent i = new Intent(getActivity(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(i);
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();

            Toast.makeText(getActivity(), "Log Out Successful", Toast.LENGTH_SHORT).show();
        }

    }


}
