package com.nornevik.helper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nornevik.fragments.BaseFragment;
import com.nornevik.interfaces.FragmentCycleLife;
import com.nornevik.ui.BaseActivity;

/**
 * Base of the screens shown in a tab's container: the hosting activity as {@code activity}, the
 * signed-in user, the sign-in gate, the progress and message dialogs. getCode tells the activity
 * which screen is on top.
 */
public abstract class FragmentBase<T extends BaseActivity> extends BaseFragment implements FragmentCycleLife {

    /** Tab of TabHostActivity that holds the sign-in screen. */
    private static final int PROFILE_TAB = 4;

    protected T activity;

    private ProgressDialog progressDialog;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast only checks BaseActivity here. A host that isn't a T fails where a T-specific
        // member is first used.
        activity = (T) context;
    }

    @Override
    public abstract Screen getCode();

    /** Whether the activity may go on with its own back handling. */
    @Override
    public boolean onBack() {
        // Subclasses return false to keep Back for themselves.
        return true;
    }

    public boolean isLogin() {
        return BaseHelper.isLogin(activity);
    }

    public String getCurrentUserId() {
        return BaseHelper.getCurrentUserId(activity);
    }

    public String getCurrentUserName() {
        return BaseHelper.getCurrentUserName(activity);
    }

    public void addCoinsAfterSharing(String type) {
        BaseHelper.addCoinsAfterSharing(activity, type);
    }

    /**
     * True when a user is signed in. Otherwise asks the user to sign in, offering the Profile tab
     * where the sign-in screen is, and answers false.
     */
    public boolean checkLoginDialog() {
        if (isLogin()) {
            return true;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Login")
                .setMessage("You must be logged in to do this.")
                .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.setRedirectTab(PROFILE_TAB);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        // Returns at once, since the dialog doesn't block. The caller must stop and let the user
        // come back signed in.
        return false;
    }

    public void showProgressDialog() {
        // A finishing activity gets no dialog, because its window is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // At most one at a time. A call while one shows keeps that one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            // Indeterminate and not cancelable, so only hideProgressDialog closes it.
            progressDialog = ProgressDialog.show(activity, "", "Loading...", true, false);
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when not showing, so the next show builds a fresh dialog.
        progressDialog = null;
    }

    /** A message with an OK button; an empty title is left out. */
    public void showOkDialog(Context context, String title, String message) {
        // The check is on activity, even though the dialog is built with context.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view goes so a running request's dialog doesn't outlive the screen.
        hideProgressDialog();
        super.onDestroyView();
    }
}
