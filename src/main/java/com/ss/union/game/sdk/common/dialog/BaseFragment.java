/*
 * Base for screens that live inside a MainDialog. Each subclass names its layout by a string, and
 * this class inflates that layout into a full-size FrameLayout wrapper, runs a fixed init
 * sequence, and passes back, close and navigation requests to the dialog set through setDialog.
 * Init runs once the activity is created. When isOpenLazyLoad returns true, it waits until the
 * view exists and the fragment is visible, and the flags viewCreated, isVisible and isLazyLoad
 * gate that step. A presenter from initPresenter is attached during init and detached in
 * onDestroyView. Each change to visible re-applies the owning dialog's status bar settings.
 */
package com.ss.union.game.sdk.common.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.mobbanana.Ads.R;
import com.mobbanana.business.assist.GameAssist;
import com.mobbanana.business.assist.SDKGlobal;
import com.mobbanana.business.utils.ViewUtils;
import com.mobbanana.logging.Logger;
import com.mobbanana.plugin.inflater.PluginInflater;
import com.ss.union.game.sdk.common.mvp.BaseView;
import com.ss.union.game.sdk.common.mvp.IPresenter;
import com.ss.union.game.sdk.common.util.AntiShakeClickListener;
import com.ss.union.game.sdk.common.util.LoadingUtils;
import com.ss.union.game.sdk.common.util.ResourceUtils;
import com.ss.union.game.sdk.common.util.StatusBarUtils;
import com.ss.union.game.sdk.common.util.ToastUtils;
import com.ss.union.game.sdk.common.util.UIUtils;
import com.ss.union.game.sdk.common.util.logger.LogUtils;

import java.util.List;

public abstract class BaseFragment<C, P extends IPresenter> extends Fragment implements BaseView {

    protected P mPresenter;
    protected ViewGroup containerView;
    private C callback;

    private MainDialog dialog;
    private ProgressDialog loadingDialog;

    private boolean viewCreated = false;
    /**
     * Starts as the global context. onAttach and onCreateView replace it, and getContext returns
     * this field instead of the Fragment's own context.
     */
    private Context context = SDKGlobal.mContext;
    /**
     * -1 matches no Configuration orientation constant, so the first onConfigurationChanged call
     * always counts as a change.
     */
    private int orientation = -1;

    /**
     * Set once lazy init has run, so tryLazyLoad does not repeat init. onDestroyView clears it so
     * a recreated view loads again.
     */
    protected boolean isLazyLoad = false;
    protected boolean isVisible = false;
    protected boolean isPaused;

    /**
     * Returns a layout resource name, not an id. onCreateView resolves it through ResourceUtils,
     * and a result of 0 takes the fallback path.
     */
    protected abstract String getLayoutId();

    /**
     * Returning false makes init skip the whole setup, log the class name and call back().
     */
    protected abstract boolean initArgument(Bundle bundle);

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void loadData();

    public boolean isOpenLazyLoad() {
        return false;
    }

    protected boolean isStatusBarDarkMode() {
        return true;
    }

    protected boolean isShowStatusBar() {
        return false;
    }

    public String statusBarColor() {
        return "#00000000";
    }

    public void setDialog(MainDialog dialog) {
        this.dialog = dialog;
    }

    public View.OnClickListener antiShake(View.OnClickListener v) {
        return new AntiShakeClickListener(v);
    }

    /**
     * The keyboard is hidden while the focused view is still attached. Without a dialog set,
     * nothing happens.
     */
    public void back() {
        if (dialog != null) {
            hideKeyboard();
            dialog.back();
        }
    }

    /**
     * True only when the dialog holds more than one fragment, so a screen that is alone in the
     * dialog reports no back target.
     */
    public boolean canShowBack() {
        if (dialog != null) {
            List<Fragment> fragments = dialog.findAllFragments();
            if (fragments != null && fragments.size() > 1) {
                return true;
            }
        }
        return false;
    }

    public void close() {
        if (dialog != null) {
            hideKeyboard();
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Returns null until onCreateView has built containerView. Lookups are limited to this
     * fragment's wrapper.
     */
    public <T extends View> T findViewById(int id) {
        if (containerView == null) {
            return null;
        }
        return containerView.findViewById(id);
    }

    public <T extends View> T findViewById(String name) {
        return findViewById(ResourceUtils.getIdByName(name));
    }

    /**
     * Adds the status bar height to the existing top padding, so calling it twice on the same view
     * adds the height twice.
     */
    public void fitStatusBar(View rootView) {
        if (rootView != null) {
            rootView.setPadding(rootView.getPaddingLeft(),
                    rootView.getPaddingTop() + StatusBarUtils.getStatusBarHeight(),
                    rootView.getPaddingRight(),
                    rootView.getPaddingBottom());
        }
    }

    public C getCallback() {
        return callback;
    }

    @Override
    public Context getContext() {
        return context;
    }

    public MainDialog getDialog() {
        return dialog;
    }

    public Window getWindow() {
        if (dialog != null) {
            return dialog.getDialog().getWindow();
        }
        return null;
    }

    /**
     * Acts only when some view inside containerView has focus, because that view's window token is
     * needed to close the soft keyboard.
     */
    public void hideKeyboard() {
        if (containerView != null && context != null) {
            final View focusView = containerView.findFocus();
            if (focusView != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null && inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
            }
        }
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    public boolean isLandscape() {
        return UIUtils.isHorizontalScreen();
    }

    public int layoutId(String name) {
        return ResourceUtils.getLayoutIdByName(name);
    }

    public void log(String message) {
        LogUtils.log(message);
    }

    public void navigation(BaseFragment fragment) {
        if (dialog != null) {
            hideKeyboard();
            dialog.navigation(this, fragment);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In lazy mode, init happens here only if the fragment is already visible. Otherwise
        // setUserVisibleHint triggers it later.
        if (isOpenLazyLoad()) {
            tryLazyLoad();
        } else {
            init();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 the framework also calls onAttach(Context) for an activity host, so this
        // overload forwards only on older versions and the context is set once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    public void onAttachToContext(Context context) {
        this.context = context;
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hooks fire only on a real change. An orientation that is neither landscape nor portrait
        // is recorded but calls neither hook.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenChange2Landscape();
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                screenChange2Portrait();
            }
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Maps four animator resource names to horizontal slides of one screen width over 400 ms;
        // the target is null, so the fragment manager supplies the view. For example,
        // slide_in_right on a 1080 px wide screen moves translationX from 1080 to 0. Any other id,
        // or any failure while looking the names up, falls back to the default.
        try {
            if (nextAnim == ResourceUtils.getAnimatorIdByName("lg_animator_slide_in_right")) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(null, "translationX",UIUtils.getScreenWidth(),0);
                animator.setDuration(400);
                return animator;
            } else if (nextAnim == ResourceUtils.getAnimatorIdByName("lg_animator_slide_out_left")) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(null, "translationX",0,-UIUtils.getScreenWidth());
                animator.setDuration(400);
                return animator;
            } else if (nextAnim == ResourceUtils.getAnimatorIdByName("lg_animator_slide_in_left")) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(null, "translationX",-UIUtils.getScreenWidth(),0);
                animator.setDuration(400);
                return animator;
            } else if (nextAnim == ResourceUtils.getAnimatorIdByName("lg_animator_slide_out_right")) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(null, "translationX",0,UIUtils.getScreenWidth());
                animator.setDuration(400);
                return animator;
            } else {
                return super.onCreateAnimator(transit, enter, nextAnim);
            }
        } catch (Throwable throwable) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The current game activity is preferred over the global context, so inflation and the
        // wrapper use that activity's resources and theme when available.
        if (null != GameAssist.getCurrentActivity()){
            context = GameAssist.getCurrentActivity();
        }else {
            context = SDKGlobal.mContext;
        }
        containerView = new FrameLayout(getContext());
        containerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // A layout name that does not resolve gives 0. The fallback then uses the default
        // onCreateView, and its view is added only when it is not null.
        int resId = ResourceUtils.getLayoutIdByName(getLayoutId());
        if (resId != 0) {
            View view = LayoutInflater.from(context).inflate(resId, null);
            try {
                // These two layouts are inflated a second time with PluginInflater, and the second
                // result replaces the first view.
                if(getLayoutId().equals("lg_fragment_privacy_policy") || getLayoutId().equals("lg_fragment_real_name_authentication")){
                    view = PluginInflater.from(context).inflate(resId, null);
                    if (view instanceof ViewGroup){

                        if (getLayoutId().equals("lg_fragment_privacy_policy")) {
                            // The content box takes the px1120 by px654 dimensions, tall in
                            // portrait and wide in landscape. The web view gets 70% of the content
                            // height in portrait and 50% in landscape; for example, a 1000 px tall
                            // content box gives a 700 px web view in portrait.
                            ViewGroup.LayoutParams contentParams = view.findViewById(ResourceUtils.getIdByName("lg_privacy_policy_content")).getLayoutParams();
                            if (contentParams != null) {
                                // 手机竖屏
                                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    contentParams.height = ViewUtils.getDimenPX(R.dimen.px1120);
                                    contentParams.width = ViewUtils.getDimenPX(R.dimen.px654);

                                    ViewGroup.LayoutParams webViewParams = view
                                            .findViewById(ResourceUtils.getIdByName("lg_privacy_policy_webView"))
                                            .getLayoutParams();
                                    webViewParams.height = (int) (contentParams.height * 0.7);
                                } else {
                                    contentParams.width = ViewUtils.getDimenPX(R.dimen.px1120);
                                    contentParams.height = ViewUtils.getDimenPX(R.dimen.px654);

                                    ViewGroup.LayoutParams webViewParams = view
                                            .findViewById(ResourceUtils.getIdByName("lg_privacy_policy_webView"))
                                            .getLayoutParams();
                                    webViewParams.height = (int) (contentParams.height * 0.5);
                                }
                            }
                        }else {
                            Logger.log("BaseFragment", "this is auth");
                        }

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            containerView.addView(view);
        } else {
            View fallback = super.onCreateView(layoutInflater, container, savedInstanceState);
            if (fallback != null) {
                containerView.addView(fallback);
            }
        }
        // Marks the view as available for tryLazyLoad and setUserVisibleHint, which only act once
        // this is true.
        viewCreated = true;
        isPaused = false;
        return containerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these flags lets a recreated view run lazy init again. The presenter is
        // detached so it stops referring to this view.
        isLazyLoad = false;
        isVisible = false;
        viewCreated = false;
        detachPresenter();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden state changes from show and hide transactions update isVisible, then call the
        // matching hook.
        isVisible = !hidden;
        if (hidden) {
            onInvisible();
        } else {
            onVisible();
        }
    }

    public void onInvisible() {

    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // A resumed fragment that is added and not hidden counts as visible again, which
        // re-applies the status bar.
        if (isAdded() && !isHidden()) {
            onVisible();
        }
    }

    /**
     * Subclasses overriding this should call super, or isVisible and the status bar settings are
     * not updated.
     */
    public void onVisible() {
        isVisible = true;
        applyStatusBar();
    }

    public void replace(BaseFragment fragment) {
        if (dialog != null) {
            hideKeyboard();
            // Unlike navigation, which passes this fragment as the current one, this passes null
            // to the dialog.
            dialog.navigation(null, fragment);
        }
    }

    protected void screenChange2Landscape() {

    }

    protected void screenChange2Portrait() {

    }

    public void setCallback(C callback) {
        this.callback = callback;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        // Before the view exists, only isVisible is recorded. The lazy check in onActivityCreated
        // uses that value later.
        if (viewCreated) {
            if (isVisibleToUser) {
                if (isOpenLazyLoad()) {
                    tryLazyLoad();
                }
                onVisible();
            } else {
                onInvisible();
            }
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void toast(String msg) {
        ToastUtils.getInstance().toast(msg);
    }

    public P initPresenter() {
        return null;
    }

    private void tryLazyLoad() {
        // All three must hold: visible, view created, and not yet loaded. Setting isLazyLoad first
        // keeps a reentrant call from running init twice.
        if (isVisible && viewCreated && !isLazyLoad) {
            isLazyLoad = true;
            init();
        }
    }

    public void init() {
        if (initArgument(getArguments())) {
            // The presenter is attached before initView so the view, data and listener steps can
            // use mPresenter. loadData runs last, after listeners are in place.
            attachPresenter(initPresenter());
            initView();
            initData();
            initListener();
            loadData();
        } else {
            LogUtils.log(getClass().getSimpleName() + " show error ，parameter error");
            back();
        }
    }

    private void attachPresenter(P presenter) {
        this.mPresenter = presenter;
        if (mPresenter != null) {
            mPresenter.attach(this);
        }
    }

    private void showLoadingDialog() {
        // A second showLoading overwrites the reference, so hideLoading dismisses only the most
        // recent dialog.
        loadingDialog = LoadingUtils.showDialog();
    }

    private void dismissLoadingDialog() {
        LoadingUtils.dismissDialog(loadingDialog);
        loadingDialog = null;
    }

    private void detachPresenter() {
        if (mPresenter != null) {
            mPresenter.detach();
            mPresenter = null;
        }
    }

    private void applyStatusBar() {
        // Without a dialog there is no window to style. With the default isShowStatusBar of false,
        // the status bar is hidden.
        if (getDialog() == null) {
            return;
        }
        if (isShowStatusBar()) {
            StatusBarUtils.showStatusBar(getDialog());
            StatusBarUtils.changeStatusBarColor(getDialog(), statusBarColor());
            StatusBarUtils.statusBarLightMode(getDialog(), isStatusBarDarkMode());
        } else {
            StatusBarUtils.hideStatusBar(getDialog());
        }
    }
}
