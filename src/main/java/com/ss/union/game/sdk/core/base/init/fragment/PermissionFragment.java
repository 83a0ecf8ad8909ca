/*
 * Shows a permission request flow as an in-app dialog fragment and reports the granted and denied
 * lists to an LGRequestPermissionCallback. requestPermissions sorts the permissions on the top
 * activity, answers at once when nothing needs asking, and otherwise shows this fragment with only
 * the permissions to ask for. Once the view is ready, the fragment stamps each permission's
 * request time in SharedPreferences and asks the system. It then re-checks the state and either
 * finishes or shows a deny or forever-deny panel whose buttons re-request, open the settings page
 * or finish. finishRequest is the single exit: it re-reads each target's state, calls the callback
 * and closes the fragment.
 */
package com.ss.union.game.sdk.core.base.init.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.permission.PermissionMaster;
import com.bytedance.sdk.permission.dynamic_permission.callback.DynamicPermissionCallback;
import com.bytedance.sdk.permission.dynamic_permission.entity.DynamicPermissionResult;
import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.common.mvp.BasePresenter;
import com.ss.union.game.sdk.common.util.ActivityUtils;
import com.ss.union.game.sdk.common.util.MainThreadExecutor;
import com.ss.union.game.sdk.common.util.ResourceUtils;
import com.ss.union.game.sdk.common.util.SPUtils;
import com.ss.union.game.sdk.common.util.SettingUtils;
import com.ss.union.game.sdk.common.util.logger.LogUtils;
import com.ss.union.game.sdk.core.base.event.PageStater;
import com.ss.union.game.sdk.core.base.init.callback.LGRequestPermissionCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PermissionFragment extends BaseFragment<LGRequestPermissionCallback, BasePresenter> {
	public static final int REQUEST_SETTING_CODE = 10010;

	public static final String KEY_SKIP_TIME_SPACE = "key_skip_time_space";
	public static final String KEY_TARGET_PERMISSION = "key_target_permission";
	private static final String LOG_TAG = "PermissionRequest";
	//两天内不重复申请
	public static final int SKIP_INTERVAL_MS = 2 * 24 * 60 * 60 * 1000;

	private View contentView;
	private TextView titleView;
	private TextView warningView;
	private TextView allowButton;
	private TextView denyButton;

	private boolean skipTimeSpace = false;
	private String[] targetPermissions;
	private List<String> grantedPermissions;
	private List<String> deniedPermissions;

	private int orientation = -1;

	public static void requestPermissions(boolean skipTimeSpace, String[] permissions, LGRequestPermissionCallback callback) {
		Activity activity = ActivityUtils.getTopActivity();
		// With no top activity, or a null or empty permission array, nothing is shown and every
		// given permission is reported as denied.
		if (activity != null && permissions != null && permissions.length > 0) {
			// With skipTimeSpace set, every ungranted permission is requested; otherwise each one
			// is filtered by the two-day interval and its no-prompt state.
			PermissionResult result = skipTimeSpace ? classifyPermissions(activity, permissions) : classifyWithTimeLimit(activity, permissions);
			// The fragment only opens when at least one permission should be asked for, and it
			// receives just that subset as its targets.
			if (result.toRequest.size() > 0) {
				LogUtils.log(LOG_TAG, "startRequestPermission: " + result.toRequest);

				new OperationBuilder(newInstance(skipTimeSpace, result.toRequest.toArray(new String[result.toRequest.size()]),
						callback))
						.animation(OperationBuilder.Animation.NONE).show();
				return;
			}

			LogUtils.log(LOG_TAG, "startRequestPermission There is no permission to request");
			if (callback == null) {
				return;
			}
			// No dialog is needed, so the classification lists are returned as they are; denied
			// also holds ungranted permissions that were skipped by the time limit.
			callback.onRequestPermissionResult(result.granted, result.denied);
		} else {
			LogUtils.log(LOG_TAG, "startRequestPermission error IllegalArgumentException");
			if (callback == null) {
				return;
			}

			// Arrays.asList wraps the caller's array, so this denied list has a fixed size.
			callback.onRequestPermissionResult(new ArrayList<>(),
					permissions == null ? new ArrayList<String>() : Arrays.asList(permissions));
		}
	}

	/**
	 * The flag and targets travel in the arguments Bundle, which initArgument reads back; the
	 * callback is set on the instance and is not part of the Bundle.
	 */
	private static PermissionFragment newInstance(boolean skipTimeSpace, String[] permissions, LGRequestPermissionCallback callback) {

		Bundle args = new Bundle();
		args.putBoolean(KEY_SKIP_TIME_SPACE, skipTimeSpace);
		args.putStringArray(KEY_TARGET_PERMISSION, permissions);

		PermissionFragment fragment = new PermissionFragment();
		fragment.setArguments(args);
		fragment.setCallback(callback);
		return fragment;
	}


	@Override
	protected boolean initArgument(Bundle arguments) {
		if (arguments != null) {
			skipTimeSpace = arguments.getBoolean(KEY_SKIP_TIME_SPACE, false);
			targetPermissions = arguments.getStringArray(KEY_TARGET_PERMISSION);

			LogUtils.log(LOG_TAG, "PermissionFragment argument isSkipTime =" + skipTimeSpace);
			LogUtils.log(LOG_TAG, "PermissionFragment argument permissions =" + Arrays.toString(targetPermissions));
			return true;
		}
		return false;
	}

	@Override
	protected String getLayoutId() {
		return "lg_fragment_permission";
	}

	@Override
	protected void initView() {
		contentView = findViewById("lg_request_permission_content");
		titleView = findViewById("lg_request_permission_title");
		warningView = findViewById("lg_request_permission_waring");
		allowButton = findViewById("lg_request_permission_allow");
		denyButton = findViewById("lg_request_permission_deny");
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initData() {
		if (contentView != null) {
			// The first request is delayed 100 ms after the view is set up; requestTargetPermissions
			// also hides the content, so no dialog shows until a result calls for it.
			contentView.postDelayed(new Runnable() {
				@Override
				public void run() {
					requestTargetPermissions();
				}
			}, 100);
		}
	}

	@Override
	protected void initListener() {

	}


	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// orientation starts at -1, so the first configuration change always applies; the width is
		// re-read from resources so it resolves against the new configuration.
		if (orientation != newConfig.orientation) {
			orientation = newConfig.orientation;
			ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
			layoutParams.width = ResourceUtils.getDimen("lg_request_permission_container_width");
			contentView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Sorts without any time limit: every ungranted permission goes to both denied and toRequest,
	 * and the rest go to granted.
	 */
	private static PermissionResult classifyPermissions(Activity activity, String[] permissions) {
		PermissionResult result = new PermissionResult();
		for (String item : permissions) {
			if (!PermissionMaster.createDynamicPermissionMaster().isGranted(activity, item)) {
				result.denied.add(item);
				result.toRequest.add(item);
			} else {
				result.granted.add(item);
			}
		}
		return result;
	}

	/**
	 * Example: a record from one day ago gives 86,400,000 < 172,800,000, so the permission stays
	 * out of toRequest. A missing record (-1) is always requested, even if the user chose not to
	 * be asked again.
	 */
	private static PermissionResult classifyWithTimeLimit(Activity activity, String[] permissions) {
		PermissionResult result = new PermissionResult();
		for (String item : permissions) {
			if (!PermissionMaster.createDynamicPermissionMaster().isGranted(activity, item)) {
				result.denied.add(item);

				long history = getRequestTime(item);
				//没有上次申请记录，或者已满足申请记录条件直接加入申请列表
				boolean need = (System.currentTimeMillis() - history) >= SKIP_INTERVAL_MS;
				if (history == -1) {
					result.toRequest.add(item);
				} else if (need && canPromptPermission(activity, item)) {
					result.toRequest.add(item);
				}
			} else {
				result.granted.add(item);
			}
		}
		return result;
	}

	private boolean hasTargetPermissions() {
		return targetPermissions != null && targetPermissions.length > 0;
	}

	/**
	 * Reports one event per group: 1 if granted, 2 if it can still be prompted, 3 otherwise. It
	 * runs after every request made without skipTimeSpace.
	 */
	private void reportPermissionStates() {
		//定位权限 1允许、2拒绝、3始终拒绝
		if (PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
			LogUtils.log(LOG_TAG, "PermissionFragment permission result TimeLimit Location GET");
			PageStater.V1.onEvent("system_authority", "location_authorize", "1");
		} else if (canPromptPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
			LogUtils.log(LOG_TAG, "PermissionFragment permission result TimeLimit Location DENY");
			PageStater.V1.onEvent("system_authority", "location_authorize", "2");
		} else {
			LogUtils.log(LOG_TAG, "PermissionFragment permission result TimeLimit Location FOREVER DENY");
			PageStater.V1.onEvent("system_authority", "location_authorize", "3");
		}

		//存储权限 1允许、2拒绝、3始终拒绝
		if (PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
				&& PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			LogUtils.log(LOG_TAG, "PermissionFragment permission result TimeLimit SD GET");
			PageStater.V1.onEvent("system_authority", "file_authorize", "1");
		} else if (canPromptPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
				&& canPromptPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			LogUtils.log(LOG_TAG, "PermissionFragment permission result TimeLimit SD DENY");
			PageStater.V1.onEvent("system_authority", "file_authorize", "2");
		} else {
			LogUtils.log(LOG_TAG, "PermissionFragment permission result TimeLimit SD FOREVER DENY");
			PageStater.V1.onEvent("system_authority", "file_authorize", "3");
		}

		//电话权限 1允许、2拒绝、3始终拒绝
		if (PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
			LogUtils.log(LOG_TAG, "PermissionFragment permission result TimeLimit phone GET");
			PageStater.V1.onEvent("system_authority", "device_authorize", "1");
		} else if (canPromptPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
			LogUtils.log(LOG_TAG, "PermissionFragment permission result TimeLimit phone DENY");
			PageStater.V1.onEvent("system_authority", "device_authorize", "2");
		} else {
			LogUtils.log(LOG_TAG, "PermissionFragment permission result TimeLimit phone FOREVER DENY");
			PageStater.V1.onEvent("system_authority", "device_authorize", "3");
		}
	}


	/**
	 * This is the entry point for every request, the first one and each retry from the deny panel.
	 * Hiding the content first keeps the panel out of view behind the system dialog.
	 */
	private void requestTargetPermissions() {
		hideContent();
		if (hasTargetPermissions()) {
			requestDynamicPermissions(targetPermissions);
		} else {
			finishRequest();
		}
	}

	/**
	 * Decides what follows a request: with skipTimeSpace the first ungranted target picks the deny
	 * or forever-deny dialog, and later ones are not checked; otherwise only READ_PHONE_STATE
	 * decides the dialog, and only when it was among the requested permissions.
	 */
	private void handleRequestResult() {
		if (!hasTargetPermissions()) {
			finishRequest();
		} else {
			if (skipTimeSpace) {
				boolean isExistDenied = false;
				boolean isForeverDenied = false;
				for (String permission : targetPermissions) {
					if (!PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), permission)) {
						isExistDenied = true;
						isForeverDenied = !canPromptPermission(getActivity(), permission);
						break;
					}
				}

				if (isExistDenied) {
					if (isForeverDenied) {
						LogUtils.log(LOG_TAG, "PermissionFragment permission result show forever deny dialog");
						showForeverDenyDialog();
					} else {
						LogUtils.log(LOG_TAG, "PermissionFragment permission result show deny dialog");
						showDenyDialog();
					}
				} else {
					LogUtils.log(LOG_TAG, "PermissionFragment permission result get permission");
					finishRequest();
				}
			} else {
				reportPermissionStates();
				if (!Arrays.asList(targetPermissions).contains(Manifest.permission.READ_PHONE_STATE)
						|| PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
					finishRequest();
				} else if (canPromptPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
					LogUtils.log(LOG_TAG, "PermissionFragment permission result TimeLimit show deny dialog");
					showDenyDialog();
				} else {
					LogUtils.log(LOG_TAG, "PermissionFragment permission result TimeLimit show forever deny dialog");
					showForeverDenyDialog();
				}
			}
		}
	}

	/**
	 * Targets are re-checked here and not taken from the request result, so changes made on the
	 * settings page are included. With no targets, both lists are empty.
	 */
	private void finishRequest() {
		LogUtils.log(LOG_TAG, "PermissionFragment permission end");
		List<String> granted = new ArrayList<>();
		List<String> denied = new ArrayList<>();

		if (hasTargetPermissions()) {
			for (String item : targetPermissions) {
				if (PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), item)) {
					granted.add(item);
				} else {
					denied.add(item);
				}
			}
		}

		grantedPermissions = granted;
		deniedPermissions = denied;
		if (getCallback() != null) {
			getCallback().onRequestPermissionResult(grantedPermissions, deniedPermissions);
		}

		// Called after the callback, so the caller receives the result before the fragment closes.
		back();

	}

	private void requestDynamicPermissions(String[] permissions) {
		long time = System.currentTimeMillis();
		// Every permission gets the same timestamp before the system is asked, so the next run
		// without skipTimeSpace sees a record even if the request is dismissed.
		for (String item : permissions) {
			saveRequestTime(item, time);
		}
		PermissionMaster.createDynamicPermissionMaster().requestPermission(getActivity(), new DynamicPermissionCallback() {
			@Override
			public void onResult(Map<String, DynamicPermissionResult> results, boolean allGranted) {
				// The result is handled 100 ms later on the main thread, so the permission checks
				// in handleRequestResult read the state after the system dialog has closed.
				MainThreadExecutor.postDelayed(new Runnable() {
					@Override
					public void run() {
						handleRequestResult();
					}
				}, 100);
			}
		}, permissions);
	}

	/**
	 * Each time a panel is shown its buttons get new listeners, so a click always follows the
	 * panel that is currently showing.
	 */
	private void showDenyDialog() {
		if (contentView != null) {
			PageStater.V1.onEvent("device_authority", "forbid_show");
			contentView.setVisibility(View.VISIBLE);
			warningView.setText(ResourceUtils.getString("lg_request_permission_waring1"));
			allowButton.setText(ResourceUtils.getString("lg_request_permission_allow"));
			allowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PageStater.V1.onEvent("device_authority", "click_allow");
					// A retry stamps new request times and asks the system again for all targets.
					requestTargetPermissions();
				}
			});
			denyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PageStater.V1.onEvent("device_authority", "click_forbid_one");
					finishRequest();
				}
			});
		}
	}

	/**
	 * Used when the system will no longer prompt, so allowing has to go through the settings page.
	 */
	private void showForeverDenyDialog() {
		if (contentView != null) {
			PageStater.V1.onEvent("device_authority", "forbid_never_show");
			contentView.setVisibility(View.VISIBLE);
			warningView.setText(ResourceUtils.getString("lg_request_permission_waring2"));
			allowButton.setText(ResourceUtils.getString("lg_request_permission_go_setting"));
			allowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PageStater.V1.onEvent("device_authority", "click_to_setup");
					// The return from settings arrives in onActivityResult under
					// REQUEST_SETTING_CODE.
					SettingUtils.Permission.goToPermissionSettingPage(PermissionFragment.this, REQUEST_SETTING_CODE);
				}
			});
			denyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PageStater.V1.onEvent("device_authority", "click_forbid_two");
					finishRequest();
				}
			});
		}
	}

	/**
	 * @param permission 指定的权限
	 * @return true:权限可以询问，false:权限不能询问
	 */
	private static boolean canPromptPermission(Activity activity, String permission) {
		// Used both to filter requests by the time limit and to choose between the deny and
		// forever-deny outcomes.
		return !PermissionMaster.createDynamicPermissionMaster().isSelectedNoPrompt(activity, permission);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is ignored; handleRequestResult reads the actual permission state again.
		if (requestCode == REQUEST_SETTING_CODE) {
			handleRequestResult();
		}
	}

	private void hideContent() {
		if (contentView != null) {
			contentView.setVisibility(View.GONE);
		}
	}

	/**
	 * denied holds every ungranted permission, and toRequest is the subset of those chosen to be
	 * asked for.
	 */
	private static class PermissionResult {
		List<String> toRequest = new ArrayList<>();
		List<String> granted = new ArrayList<>();
		List<String> denied = new ArrayList<>();
	}

	public static boolean isPermissionGranted(Context context, String permission) {
		return PermissionMaster.createDynamicPermissionMaster().isGranted(context, permission);
	}

	public void saveRequestTime(String name, long time) {
		try {
			// The key is the permission name plus "_time" in the lg_init_config store. A failed
			// write is swallowed, so the next check treats the permission as never requested.
			SPUtils.getInstance("lg_init_config").put(name + "_time", time);
		} catch (Throwable ignored) {
		}
	}

	private static long getRequestTime(String name) {
		try {
			// Returns -1 when there is no record or the read fails, and classifyWithTimeLimit
			// reads -1 as never requested.
			return SPUtils.getInstance("lg_init_config").getLong(name + "_time", -1);
		} catch (Throwable ignored) {
		}
		return -1;
	}
}
