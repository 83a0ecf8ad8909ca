/*
 * Shows a modal consent dialog with tappable user agreement and privacy policy links, and agree
 * and deny buttons. Views are bound in onActivityCreated once the host activity has been captured.
 * Agreeing hides the body and closes the fragment; onDestroy then saves the agreement in
 * SharedPreferences and calls onAgree. The first deny only shows a warning toast. A second deny
 * sends a log event and, whether that succeeds or fails, shuts down the app process.
 */
package com.ss.union.game.sdk.core.base.init.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.common.mvp.BasePresenter;
import com.ss.union.game.sdk.common.util.ActivityUtils;
import com.ss.union.game.sdk.common.util.ResourceUtils;
import com.ss.union.game.sdk.common.util.SPUtils;
import com.ss.union.game.sdk.common.util.SpannableStringUtils;
import com.ss.union.game.sdk.common.util.ToastUtils;
import com.ss.union.game.sdk.core.base.event.NoneDidUploadStrategy;
import com.ss.union.game.sdk.core.privacy.LGPrivacyPolicyManager;

public class PrivacyPolicyFragment extends BaseFragment<PrivacyPolicyFragment.PrivacyPolicyCallback, BasePresenter> {

	public static final String TAG = "PrivacyPolicyFragment";

	public interface PrivacyPolicyCallback {
		void onAgree();
	}

	/**
	 * Static and shared by all instances: when false, the next exit skips moving the task to the
	 * back; exitApp sets it back to true each time.
	 */
	public static boolean isExitEnabled = true;
	private View bodyView;
	private View contentView;
	private View agreeButton;
	private View denyButton;
	private TextView descriptionView;
	private TextView policyTextView;
	/**
	 * Lets the first deny act only as a warning, and the second one exit.
	 */
	private boolean isFirstDisagree = true;
	/**
	 * Set by the agree button and read in onDestroy, so the agreement is saved only when the
	 * fragment is actually torn down.
	 */
	private boolean isAgreed = false;

	private int orientation = -1;

	private Activity activity;

	@Override
	protected String getLayoutId() {
		return "lg_fragment_privacy_policy";
	}

	@Override
	protected boolean initArgument(Bundle arguments) {
		return true;
	}

	@Override
	protected void initView() {
		bodyView = findViewById("lg_privacy_policy_body");
		contentView = findViewById("lg_privacy_policy_content");
		descriptionView = findViewById("lg_privacy_policy_webView");
		agreeButton = findViewById("lg_privacy_policy_agree");
		denyButton = findViewById("lg_privacy_policy_deny");

		initDescription();

		denyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDenyClicked();
			}
		});
		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoneDidUploadStrategy.getInstance().onEvent("privacy_show", "click_agree");
				onAgreeClicked();
			}
		});
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initListener() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity is kept for exitApp. Views are only bound when an activity is attached, so
		// later handlers rely on this step having run.
		activity = getActivity();
		if (activity == null) {
			return;
		}
		initView();
		NoneDidUploadStrategy.getInstance().onEvent("privacy_show", "privacy_window_show");
	}

	@Override
	protected void initData() {

	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// orientation starts at -1, so the first change always applies; sizes are re-read from
		// resources so they resolve against the new configuration.
		if (orientation != newConfig.orientation) {
			orientation = newConfig.orientation;
			ViewGroup.LayoutParams descriptionParams = descriptionView.getLayoutParams();
			descriptionParams.height = ResourceUtils.getDimen("lg_privacy_policy_web_height");
			descriptionView.setLayoutParams(descriptionParams);

			ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
			contentParams.height = ResourceUtils.getDimen("lg_privacy_policy_container_height");
			contentParams.width = ResourceUtils.getDimen("lg_privacy_policy_container_width");
			contentView.setLayoutParams(contentParams);
		}
	}

	/**
	 * Each span covers the first occurrence of its link text in the description, found with
	 * indexOf.
	 */
	private void initDescription() {
		String description = ResourceUtils.getString("lg_privacy_policy_desc");
		String userAgreement = ResourceUtils.getString("lg_privacy_policy_desc_user_agreement");
		String privacyPolicy = ResourceUtils.getString("lg_privacy_policy_desc_privacy_policy");

		int indexOfUserAgreement = description.indexOf(userAgreement);
		int endOfUserAgreement = indexOfUserAgreement + userAgreement.length();

		int indexOfPrivacyPolicy = description.indexOf(privacyPolicy);
		int endOfPrivacyPolicy = indexOfPrivacyPolicy + privacyPolicy.length();

		int color = Color.parseColor("#FF8A00");

		CharSequence content = SpannableStringUtils
				.create(description)
				.setTextForegroundColor(color, indexOfUserAgreement, endOfUserAgreement)
				.setClickable(
						new ClickableSpan() {
							@Override
							public void onClick(View widget) {
								//用户许可权协议
								openUserAgreement();
							}

							@Override
							public void updateDrawState(TextPaint ds) {
							}
						},
						indexOfUserAgreement,
						endOfUserAgreement
				)
				.setTextForegroundColor(color, indexOfPrivacyPolicy, endOfPrivacyPolicy)
				.setClickable(
						new ClickableSpan() {
							@Override
							public void onClick(View widget) {
								//隐私政策
								openPrivacyPolicy();
							}

							@Override
							public void updateDrawState(TextPaint ds) {
							}
						},
						indexOfPrivacyPolicy,
						endOfPrivacyPolicy
				)
				.makeText();
		descriptionView.setText(content);
		// 隐私协议高亮色改为透明，无痕效果
		descriptionView.setHighlightColor(Color.parseColor("#00000000"));
		// Without a LinkMovementMethod the TextView does not pass taps to its ClickableSpans.
		descriptionView.setMovementMethod(new LinkMovementMethod());
	}

	private void openPrivacyPolicy() {
		LGPrivacyPolicyManager.openPrivacyProtocol(this);
	}

	private void openUserAgreement() {
		LGPrivacyPolicyManager.openUserProtocol(this);
	}

	private void onDenyClicked() {
		if (isFirstDisagree) {
			NoneDidUploadStrategy.getInstance().onEvent("privacy_show", "click_disagree");
			NoneDidUploadStrategy.getInstance().onEvent("confirm_show", "toast_show");
			isFirstDisagree = false;
			ToastUtils.getInstance().toastRes("lg_privacy_policy_waring_toast");
		} else {
			// Both outcomes exit, so a failed upload never leaves the user stuck on the dialog.
			NoneDidUploadStrategy.getInstance().onEvent("privacy_show", "click_disagree_second", new NoneDidUploadStrategy.SendLogCallback() {
				@Override
				public void onSuccess() {
					exitApp();
				}

				@Override
				public void onFailure() {
					exitApp();
				}
			});
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// The saved flag and the callback happen only after destruction, so the caller goes on
		// once the dialog is gone. A failed write is swallowed and the callback still runs.
		if (isAgreed) {
			try {
				SPUtils.getInstance("lg_init_config").put("key_is_agree_privacy_policy", true);
			} catch (Throwable ignored) {
			}
			if (getCallback() != null) {
				getCallback().onAgree();
			}
		}
	}

	private void exitApp() {
		try {
			if (isExitEnabled) {
				// Sends the app to the background before the process is killed.
				activity.moveTaskToBack(true);
			}
			isExitEnabled = true;
			ActivityUtils.exit();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} catch (Throwable ignored) {
		}
	}


	private void onAgreeClicked() {
		isAgreed = true;
		// Hides the body at once, before back() closes the fragment.
		bodyView.setVisibility(View.GONE);

		back();

	}

	public static void show(PrivacyPolicyCallback callback) {
		// The dialog uses the builder's default animation.
		new OperationBuilder(newInstance(callback)).show();
	}

	public static PrivacyPolicyFragment newInstance(PrivacyPolicyCallback callback) {
		PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
		fragment.setCallback(callback);
		return fragment;
	}
}
