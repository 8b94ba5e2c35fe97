package com.nornevik.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.loopj.android.http.RequestParams;
import com.nornevik.android.R;
import com.nornevik.helper.BaseHelper;
import com.nornevik.helper.FragmentBase;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.interfaces.RefineBrandsListener;
import com.nornevik.interfaces.WebViewListener;

/**
 * Base of the main version's screens. A tab's activity shows its screens as fragments in the
 * container of activity_container (R.id.container), one pushed over the other on the back stack;
 * the activity sits inside TabHostActivity, whose tabs it can switch.
 */
public class BaseActivity extends AppCompatActivity {

    /** Told about a back press while a web-view screen (payment) is on top. */
    protected WebViewListener webViewListener;

    /** Told about a back press while the brand refine screen is on top. */
    protected RefineBrandsListener refineBrandListener;

    /**
     * Sets the layout on the given activity, which need not be this one.
     */
    public void setContentView(Activity activity, int layoutResID) {
        activity.setContentView(layoutResID);
    }

    /**
     * Shows {@code fragment} in the container. The first fragment of a screen replaces whatever
     * is there and takes no back-stack entry, so back leaves the screen; later ones are pushed.
     */
    public void switchFragment(Fragment fragment, boolean isFirst) {
        FragmentManager manager = getSupportFragmentManager();
        // The simple class name is both the fragment tag and the back-stack entry name, so two
        // fragments of one class share a tag.
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = manager.beginTransaction();
        if (!isFirst) {
            // The last two animations play on pop, so going back runs the reverse slide.
            transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out,
                    R.anim.trans_right_in, R.anim.trans_right_out);
            transaction.addToBackStack(tag);
        }
        transaction.replace(R.id.container, fragment, tag);
        // After the state is saved, commit() throws IllegalStateException. This path still
        // switches, but the change can be lost if the activity is recreated.
        if (manager.isStateSaved()) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    public void switchFragment(Fragment fragment) {
        switchFragment(fragment, false);
    }

    /** The fragment now shown in the container. */
    public FragmentBase<?> getFragmentBase() {
        // Throws ClassCastException if the container holds a fragment that is not a FragmentBase,
        // and returns null when it is empty.
        return (FragmentBase<?>) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    /** Switches the surrounding TabHostActivity to the tab at {@code tab} (0 = Release ... 4 = Profile). */
    public void setRedirectTab(int tab) {
        // The parent is a TabActivity only when this activity is hosted in the tab screen.
        // Otherwise this does nothing.
        Activity parent = getParent();
        if (parent instanceof TabActivity) {
            ((TabActivity) parent).getTabHost().setCurrentTab(tab);
        }
    }

    public void setWebViewListener(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    public void setRefineBrandListener(RefineBrandsListener refineBrandListener) {
        this.refineBrandListener = refineBrandListener;
    }

    public boolean isLogin() {
        return BaseHelper.isLogin(this);
    }

    public String getCurrentUserId() {
        return BaseHelper.getCurrentUserId(this);
    }

    public String getCurrentUserName() {
        return BaseHelper.getCurrentUserName(this);
    }

    public boolean isConnectingToInternet() {
        return BaseHelper.isConnectingToInternet(this);
    }

    public String capitalize(String text) {
        return BaseHelper.capitalize(text);
    }

    public void addCoinsAfterSharing(String type) {
        BaseHelper.addCoinsAfterSharing(this, type);
    }

    public void getData(OnApiResponse listener, int requestCode, String url, RequestParams params,
                        Context context) {
        // The context argument, not this activity, goes to BaseHelper, and the argument order
        // differs from this method's.
        BaseHelper.getData(context, listener, requestCode, url, params);
    }
}
