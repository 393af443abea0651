/*
 * Runs a device-then-account login off the UI thread and reports the outcome to a
 * LoginResultCallback. onPreExecute shows an optional progress dialog, measures the screen, reads
 * the app version code and builds the AccountStore, BindStorage and LoginApi that performLogin
 * needs, so it must run before doInBackground, which AsyncTask guarantees. performLogin registers
 * the device when no credentials are stored, then either validates the latest stored account token
 * or calls requestLogin, which retries once without a token and persists the new tokens. Failures
 * become error TaskResults, and handleLoginResult dismisses the dialog, invalidates an account
 * whose token failed validation, and calls the callback.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.mpay.widget.DeviceIdProvider;
import com.netease.mpay.widget.Encoder;
import com.netease.mpay.widget.ProgressDialogFragment;
import com.netease.mpay.widget.R;

import java.util.ArrayList;

class LoginAsyncTask extends AsyncTask<Integer, Void, TaskResult> {

	final LoginManager loginManager;
	private Activity activity;
	private String userName;
	private AccountStore accountStore;
	private BindStorage loginCache;
	private Resources resources;
	private LoginApi loginApi;
	private ProgressDialogFragment progressDialog;
	/**
	 * Set only by performLogin when the stored account token fails validation; handleLoginResult
	 * reads it on the UI thread to decide whether to invalidate that account.
	 */
	private boolean tokenExpired = false;
	private LoginResultCallback loginCallback;
	private boolean showProgress;
	/**
	 * Shorter side first, for example "1080x1920"; built in onPreExecute and sent with device
	 * registration.
	 */
	private String screenSize;
	/**
	 * Package version code read in onPreExecute, or -1 when the package is not found; sent with
	 * device registration.
	 */
	private int versionCode;
	/**
	 * Device credentials loaded at the start of performLogin and reloaded after registration;
	 * requestLogin takes its id and key from here.
	 */
	private AccountInfo session;

	public LoginAsyncTask(LoginManager loginManager, Activity context, String bindKey, LoginResultCallback callback, boolean useProgressDialog) {
		super();
		this.loginManager = loginManager;
		this.activity = context;
		this.userName = bindKey;
		this.loginCallback = callback;
		this.showProgress = useProgressDialog;
	}

	/**
	 * Returns an error result instead of throwing when validation rejects the stored token, so
	 * that case reaches handleLoginResult with tokenExpired set; server errors from requestLogin
	 * propagate as LoginException.
	 */
	private TaskResult performLogin() throws LoginException {

		TelephonyManager telephonyManager;
		// Stays empty when the telephony service or its device id is unavailable, and is then
		// stored empty.
		String deviceUuid = "";
		session = accountStore.getAccountInfo();
		if (session == null || session.key == null || session.id == null) {
			// No device credentials stored yet: register this device first.
			telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
				deviceUuid = telephonyManager.getDeviceId();
			}
			DeviceLoginTicket ticket = loginApi.registerDevice(versionCode, Encoder.encode(DeviceIdProvider.getDeviceId(activity)), Build.MODEL, Build.VERSION.SDK_INT,
					screenSize, deviceUuid);
			// Reloading after the save gives session the id and key that the later login calls
			// read.
			accountStore.saveDevice(ticket.deviceId, ticket.deviceKey, ticket.deviceSecret, deviceUuid);
			session = accountStore.getAccountInfo();
		} else {
			// Credentials exist but no IMEI is stored: the stored id, key and token are written
			// again together with the current device id, which may be empty.
			if (session.imei == null) {
				telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
					deviceUuid = telephonyManager.getDeviceId();
				}
				accountStore.saveDevice(session.id, session.key, session.token, deviceUuid);
			}
		}

		LoginData data = null;
		TokenRecord tokenRecord;
		ArrayList<AccountRecord> records = accountStore.getAccounts(2);
		AccountRecord lastAccountRecord = null;
		// The first returned record is treated as the most recent account; an empty list leaves it
		// null and sends control to the requestLogin branch.
		if (records.size() > 0) {
			lastAccountRecord = records.get(0);
		}
		tokenRecord = accountStore.getTokenRecord();
		LoginCacheEntry loginCache;
		// Looked up by the user name given to the constructor; used only as the second fallback
		// token source below.
		loginCache = this.loginCache.find(userName);
		// Reuse the most recent account when its token still validates.
		if (lastAccountRecord != null && lastAccountRecord.username != null && lastAccountRecord.userId != null && lastAccountRecord.token != null
				&& tokenRecord != null && tokenRecord.loginToken != null) {
			// Both the account token and the separate login token must be present; a rejected
			// token is not retried here, the task fails and handleLoginResult invalidates that
			// record.
			if (loginApi.validateToken(lastAccountRecord.userId, session.id, lastAccountRecord.token, lastAccountRecord.username, lastAccountRecord.loginType)) {
				data = new LoginData();
				data.username = lastAccountRecord.username;
				data.userId = lastAccountRecord.userId;
				data.token = lastAccountRecord.token;
				data.type = lastAccountRecord.loginType;
				data.loginToken = tokenRecord.loginToken;
			} else {
				tokenExpired = true;
				return new TaskResult().withError(resources.getString(R.string.netease_mpay__login_login_failed_token_expired));
			}
		} else {
			// Token sources are tried in order: the stored token record, then the cache entry for
			// userName, then none, which asks the server for a login without a token.
			if (tokenRecord != null && tokenRecord.loginToken != null) {
				data = requestLogin(session.id, session.key, tokenRecord.loginToken);
			} else {
				if (loginCache != null && loginCache.loginToken != null) {
					data = requestLogin(session.id, session.key, loginCache.loginToken);
				} else {
					data = requestLogin(session.id, session.key, null);
				}
			}
		}

		return new TaskResult().withData(data);
	}

	/**
	 * Logs in with the device id and key held in session and the given token, then persists the
	 * result; a rejected token is dropped and the login retried exactly once without one.
	 */
	private LoginData requestLogin(String username, String key, String token) throws LoginException {
		LoginData data = new LoginData();
		try {
			data = loginApi.login(session.id, session.key, token);
		} catch (final LoginException e) {
			// A device the server rejects wipes both the device credentials and the stored
			// accounts before the exception is rethrown.
			if (e.isDeviceInvalid()) {
				accountStore.clearDevice();
				accountStore.clearAccounts();
				throw e;
			} else if (e.isTokenInvalid() || e.isTokenExpired()) {
				// The token was rejected: drop it and log in again without one.
				accountStore.clearTokenRecord();
				// The cached token for this user name is removed too, otherwise performLogin could
				// fall back to it on a later run.
				if (BindStorage.isEnabled()) {
					LoginCacheEntry loginCache = this.loginCache.find(userName);
					if (loginCache != null && loginCache.loginToken != null) {
						this.loginCache.remove(loginCache.key);
					}
				}
				try {
					data = loginApi.login(session.id, session.key, null);
				} catch (LoginException e1) {
					// The retry follows the same device rule but is never retried again; every
					// failure here is rethrown.
					if (e1.isDeviceInvalid()) {
						accountStore.clearDevice();
						accountStore.clearAccounts();
					} else {
						if (!e1.isExpected()) {
							ErrorLogger.logException(e1);
						}
					}
					throw e1;
				}
			} else {
				if (!e.isExpected()) {
					ErrorLogger.logException(e);
				}
				throw e;
			}
		}

		// On success the new login token is stored as the token record and, when BindStorage is
		// enabled, under userName, so later runs of performLogin can reuse it.
		TokenRecord newTokenRecord = new TokenRecord();
		newTokenRecord.loginToken = data.loginToken;
		accountStore.saveTokenRecord(newTokenRecord);

		if (BindStorage.isEnabled()) {
			LoginCacheEntry newLoginCacheEntry = new LoginCacheEntry();
			newLoginCacheEntry.loginToken = data.loginToken;
			newLoginCacheEntry.key = userName;
			loginCache.save(newLoginCacheEntry);
		}

		accountStore.saveLogin(data.userId, data.username, data.token, data.type, null, true, true);
		return data;
	}

	/**
	 * Turns a LoginException into an error result carrying its message, so the UI thread always
	 * receives a TaskResult rather than an exception.
	 */
	protected TaskResult loginInBackground(Integer... params) {

		TaskResult taskResult = null;
		try {
			taskResult = performLogin();
		} catch (LoginException e) {
			ErrorLogger.logException(e);
			taskResult = new TaskResult().withError(e.getErrorMessage());
		}

		return taskResult;
	}

	protected void handleLoginResult(TaskResult taskResult) {
		// The dialog exists only when showProgress was set in onPreExecute, so the same flag
		// guards dismissal.
		if (showProgress) {
			progressDialog.dismissAllowingStateLoss();
		}
		if (!taskResult.success) {
			// Records are read again on the UI thread; the first one is taken as the account whose
			// token performLogin rejected.
			ArrayList<AccountRecord> records = accountStore.getAccounts(2);
			// The stored token failed validation: invalidate that account.
			if (tokenExpired && records.size() > 0) {
				AccountRecord lastRecord = records.get(0);
				accountStore.invalidateAccountRecord(lastRecord.userId, lastRecord.token);
			}
			loginCallback.onFailure(taskResult.errorMessage);
		} else {
			loginCallback.onSuccess((LoginData) (taskResult.data));
		}
		super.onPostExecute(taskResult);
	}

	@Override
	protected TaskResult doInBackground(Integer... params) {
		return loginInBackground(params);
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		handleLoginResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (showProgress) {
			progressDialog = ProgressDialogFragment.newInstance(R.layout.netease_mpay__login_progress_dialog, R.id.netease_mpay__login_text, activity
					.getResources().getString(R.string.netease_mpay__login_login_in_progress), null, false);
			// The cast requires activity to be a FragmentActivity whenever showProgress is true.
			progressDialog.showAllowStateLoss(((FragmentActivity) activity).getSupportFragmentManager(), "progress_dialog");
		}

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Puts the shorter side first so orientation does not matter: 1920 wide by 1080 high gives
		// "1080x1920", the same as portrait.
		if (dm.widthPixels < dm.heightPixels) {
			screenSize = dm.widthPixels + "x" + dm.heightPixels;
		} else {
			screenSize = dm.heightPixels + "x" + dm.widthPixels;
		}
		PackageManager pm = activity.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = -1;
		}

		// These helpers are created here on the UI thread, not in the constructor; performLogin
		// and handleLoginResult depend on them, so the task must be started through execute for
		// them to exist.
		accountStore = new AccountStore(activity);
		loginCache = new BindStorage(activity);
		resources = activity.getResources();
		loginApi = new LoginApi(activity, userName);
	}

}
