/*
 * Fetches the login configuration from the server off the UI thread, stores it with an absolute
 * expiry time, and folds its prompt settings and badges into the stored user flags. fetchUserInfo
 * runs in the background and wraps either the LoginConfigResponse or the exception message in a
 * TaskResult. handleUserInfoResult then runs on the UI thread and does nothing at all if the
 * activity is finishing. On success it saves the LoginConfig first, then any changed UserFlags in
 * a single write, then passes the config to the callback. The progress dialog and the callback are
 * both optional and used only when non-null.
 */
package com.netease.mpay;

import android.app.Activity;
import android.os.AsyncTask;

import com.netease.mpay.support.v7.app.ActionBarActivity;
import com.netease.mpay.widget.ProgressDialogFragment;
import com.netease.mpay.widget.R;

import java.util.Date;

public class UserInfoAsyncTask extends AsyncTask<Integer, Void, TaskResult> {

	private Activity activity;
	private AccountStore accountStore;
	private LoginApi loginApi;
	private ProgressDialogFragment progressDialog;
	/**
	 * When non-null, a progress dialog with this text is shown in onPreExecute and dismissed on
	 * completion; the constructor leaves it null.
	 */
	private String progressMessage;
	/**
	 * Checked for null before each call, so a task without one still stores the config and flags.
	 */
	private UserInfoCallback callback;

	public UserInfoAsyncTask(Activity activity, String userName) {
		super();
		this.activity = activity;
		// The store and API are built here, so they exist before execute is called.
		this.accountStore = new AccountStore(activity);
		this.loginApi = new LoginApi(activity, userName);
		this.progressMessage = null;
		this.callback = null;
	}

	/**
	 * Any LoginException is turned into an error result holding its message, so onPostExecute
	 * always receives a TaskResult.
	 */
	protected TaskResult fetchUserInfo(Integer... registerAuto) {
		TaskResult taskResult = null;
		try {
			LoginConfigResponse loginResponse = loginApi.queryUserInfo();
			taskResult = new TaskResult().withData(loginResponse);
		} catch (LoginException e) {
			ErrorLogger.logException(e);
			taskResult = new TaskResult().withError(e.getErrorMessage());
		}
		return taskResult;
	}

	protected void handleUserInfoResult(TaskResult taskResult) {
		super.onPostExecute(taskResult);

		// When the activity is finishing nothing runs: the dialog is not dismissed, nothing is
		// saved, and the callback is not called.
		if (!activity.isFinishing()) {
			// Same condition as in onPreExecute, so the dialog is dismissed only if it was
			// created.
			if (progressMessage != null) {
				progressDialog.dismissAllowingStateLoss();
			}

			if (!taskResult.success) {
				if (callback != null)
					callback.onError(taskResult.errorMessage);

			} else {
				LoginConfig c = new LoginConfig();
				// configTtl is in seconds; for example 3600 adds 3,600,000 ms to the current time,
				// giving an absolute expiry in epoch milliseconds.
				c.expireTime = new Date().getTime() + ((LoginConfigResponse) taskResult.data).configTtl * 1000L;
				c.expired = false;
				// The remaining fields are copied one to one from the response without conversion.
				c.guestLoginEnabled = ((LoginConfigResponse) taskResult.data).guestLoginEnabled;
				c.mobileLoginEnabled = ((LoginConfigResponse) taskResult.data).mobileLoginEnabled;
				c.emailLoginEnabled = ((LoginConfigResponse) taskResult.data).emailLoginEnabled;
				c.qqLoginEnabled = ((LoginConfigResponse) taskResult.data).qqLoginEnabled;
				c.weiboLoginEnabled = ((LoginConfigResponse) taskResult.data).weiboLoginEnabled;
				c.wechatLoginEnabled = ((LoginConfigResponse) taskResult.data).wechatLoginEnabled;
				c.helpEnabled = ((LoginConfigResponse) taskResult.data).helpEnabled;
				c.helpUrl = ((LoginConfigResponse) taskResult.data).helpUrl;
				c.registerEnabled = ((LoginConfigResponse) taskResult.data).registerEnabled;
				c.registerUrl = ((LoginConfigResponse) taskResult.data).registerUrl;
				c.forgetPasswordEnabled = ((LoginConfigResponse) taskResult.data).forgetPasswordEnabled;
				c.forgetPasswordUrl = ((LoginConfigResponse) taskResult.data).forgetPasswordUrl;
				c.mobileLoginUrl = ((LoginConfigResponse) taskResult.data).mobileLoginUrl;
				c.emailLoginUrl = ((LoginConfigResponse) taskResult.data).emailLoginUrl;
				c.qqLoginUrl = ((LoginConfigResponse) taskResult.data).qqLoginUrl;
				c.weiboLoginUrl = ((LoginConfigResponse) taskResult.data).weiboLoginUrl;
				c.wechatLoginUrl = ((LoginConfigResponse) taskResult.data).wechatLoginUrl;
				c.userAgreementUrl = ((LoginConfigResponse) taskResult.data).userAgreementUrl;
				c.privacyPolicyUrl = ((LoginConfigResponse) taskResult.data).privacyPolicyUrl;
				c.customerServiceUrl = ((LoginConfigResponse) taskResult.data).customerServiceUrl;
				c.announcementUrl = ((LoginConfigResponse) taskResult.data).announcementUrl;
				c.feedbackUrl = ((LoginConfigResponse) taskResult.data).feedbackUrl;
				c.accountCenterUrl = ((LoginConfigResponse) taskResult.data).accountCenterUrl;
				c.changePasswordUrl = ((LoginConfigResponse) taskResult.data).changePasswordUrl;
				c.securityCenterUrl = ((LoginConfigResponse) taskResult.data).securityCenterUrl;
				c.realNameUrl = ((LoginConfigResponse) taskResult.data).realNameUrl;
				c.bindMobileUrl = ((LoginConfigResponse) taskResult.data).bindMobileUrl;
				c.bindEmailUrl = ((LoginConfigResponse) taskResult.data).bindEmailUrl;
				c.switchAccountEnabled = ((LoginConfigResponse) taskResult.data).switchAccountEnabled;
				c.floatingWindowEnabled = ((LoginConfigResponse) taskResult.data).floatingWindowEnabled;
				c.logoutEnabled = ((LoginConfigResponse) taskResult.data).logoutEnabled;
				c.shareEnabled = ((LoginConfigResponse) taskResult.data).shareEnabled;
				c.payEnabled = ((LoginConfigResponse) taskResult.data).payEnabled;
				c.rechargeUrl = ((LoginConfigResponse) taskResult.data).rechargeUrl;
				c.serviceHotline = ((LoginConfigResponse) taskResult.data).serviceHotline;
				c.phoneRegisterUrl = ((LoginConfigResponse) taskResult.data).phoneRegisterUrl;
				c.ursRegisterUrl = ((LoginConfigResponse) taskResult.data).ursRegisterUrl;
				c.forumEnabled = ((LoginConfigResponse) taskResult.data).forumEnabled;
				c.forumUrl = ((LoginConfigResponse) taskResult.data).forumUrl;
				c.forumTitle = ((LoginConfigResponse) taskResult.data).forumTitle;
				c.pointsAvailable = ((LoginConfigResponse) taskResult.data).pointsAvailable;
				c.pointsRuleUrl = ((LoginConfigResponse) taskResult.data).pointsRuleUrl;
				c.guestPointsRuleUrl = ((LoginConfigResponse) taskResult.data).guestPointsRuleUrl;
				c.giftEnabled = ((LoginConfigResponse) taskResult.data).giftEnabled;
				c.taskEnabled = ((LoginConfigResponse) taskResult.data).taskEnabled;
				c.inviteEnabled = ((LoginConfigResponse) taskResult.data).inviteEnabled;
				c.gameEnabled = ((LoginConfigResponse) taskResult.data).gameEnabled;
				// The config is saved before the flags are merged and before the callback runs.
				accountStore.saveLoginConfig(c);

				// Take over a prompt's settings when the server turns it off or sends a newer version.
				UserFlags userFlags = accountStore.getUserFlags();
				// Flags are written once, and only if at least one prompt or badge was taken over.
				boolean forceSync = false;
				long now = new Date().getTime();
				// Example: stored version 3 and the server sends enabled with version 3, nothing
				// changes; version 4 replaces enabled and version; disabled with version 2
				// replaces both, so the stored version can go down.
				if (!((LoginConfigResponse) taskResult.data).bindMobilePromptEnabled || ((LoginConfigResponse) taskResult.data).bindMobilePromptVersion > userFlags.bindMobilePromptVersion) {
					userFlags.bindMobilePromptEnabled = ((LoginConfigResponse) taskResult.data).bindMobilePromptEnabled;
					userFlags.bindMobilePromptVersion = ((LoginConfigResponse) taskResult.data).bindMobilePromptVersion;
					// The TTL in seconds becomes an absolute time, for example 60 gives now plus
					// 60000 ms; zero or negative stores 0. Only this prompt gets an expiry time.
					userFlags.bindMobilePromptExpireTime = ((LoginConfigResponse) taskResult.data).bindMobilePromptTtl > 0 ? now + ((LoginConfigResponse) taskResult.data).bindMobilePromptTtl * 1000 : 0;
					forceSync = true;
				}

				// Same take-over rule without an expiry time; the next three prompts follow it as
				// well.
				if (!((LoginConfigResponse) taskResult.data).realNamePromptEnabled || ((LoginConfigResponse) taskResult.data).realNamePromptVersion > userFlags.realNamePromptVersion) {
					userFlags.realNamePromptEnabled = ((LoginConfigResponse) taskResult.data).realNamePromptEnabled;
					userFlags.realNamePromptVersion = ((LoginConfigResponse) taskResult.data).realNamePromptVersion;
					forceSync = true;
				}

				if (!((LoginConfigResponse) taskResult.data).guestUpgradePromptEnabled || ((LoginConfigResponse) taskResult.data).guestUpgradePromptVersion > userFlags.guestUpgradePromptVersion) {
					userFlags.guestUpgradePromptEnabled = ((LoginConfigResponse) taskResult.data).guestUpgradePromptEnabled;
					userFlags.guestUpgradePromptVersion = ((LoginConfigResponse) taskResult.data).guestUpgradePromptVersion;
					forceSync = true;
				}

				if (!((LoginConfigResponse) taskResult.data).passwordPromptEnabled || ((LoginConfigResponse) taskResult.data).passwordPromptVersion > userFlags.passwordPromptVersion) {
					userFlags.passwordPromptEnabled = ((LoginConfigResponse) taskResult.data).passwordPromptEnabled;
					userFlags.passwordPromptVersion = ((LoginConfigResponse) taskResult.data).passwordPromptVersion;
					forceSync = true;
				}

				if (!((LoginConfigResponse) taskResult.data).noticePromptEnabled || ((LoginConfigResponse) taskResult.data).noticePromptVersion > userFlags.noticePromptVersion) {
					userFlags.noticePromptEnabled = ((LoginConfigResponse) taskResult.data).noticePromptEnabled;
					userFlags.noticePromptVersion = ((LoginConfigResponse) taskResult.data).noticePromptVersion;
					forceSync = true;
				}

				// The points center's "new" badges are taken over whenever the server reports them
				// otherwise than kept.
				LoginConfigResponse badges = (LoginConfigResponse) taskResult.data;
				// All five badges are copied together when any one differs; for example, if only
				// giftNew changes, the other four are rewritten with server values equal to the
				// stored ones.
				if (badges.pointsNew != userFlags.pointsNew || badges.giftNew != userFlags.giftNew
						|| badges.taskNew != userFlags.taskNew || badges.inviteNew != userFlags.inviteNew
						|| badges.gameNew != userFlags.gameNew) {
					userFlags.pointsNew = badges.pointsNew;
					userFlags.giftNew = badges.giftNew;
					userFlags.taskNew = badges.taskNew;
					userFlags.inviteNew = badges.inviteNew;
					userFlags.gameNew = badges.gameNew;
					forceSync = true;
				}

				if (forceSync) {
					accountStore.saveUserFlags(userFlags);
				}

				if (callback != null) {
					// The callback receives the same LoginConfig instance that was saved.
					callback.onUserInfo(c);
				}
			}
		}
	}

	@Override
	protected TaskResult doInBackground(Integer... registerAuto) {
		return fetchUserInfo(registerAuto);
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		handleUserInfoResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (progressMessage != null) {
			progressDialog = ProgressDialogFragment.newInstance(R.layout.netease_mpay__login_progress_dialog, R.id.netease_mpay__login_text,
					progressMessage, null, false);
			// The cast requires activity to be an ActionBarActivity whenever progressMessage is
			// set.
			progressDialog.showAllowStateLoss(((ActionBarActivity) activity).getSupportFragmentManager(), "progress_dialog");
		}
	}

}
