package com.netease.mpay;

import android.app.Activity;
import android.os.AsyncTask;

import com.netease.mpay.support.v7.app.ActionBarActivity;
import com.netease.mpay.widget.ProgressDialogFragment;
import com.netease.mpay.widget.R;

import java.util.Date;

/**
 * Fetches user info, saves it as a LoginConfig plus prompt flags, and reports to the callback. The
 * constructor leaves progressMessage and callback null, so no dialog is shown and no callback is
 * made unless they are set.
 */
public class UserInfoAsyncTask extends AsyncTask<Integer, Void, TaskResult> {

	private Activity activity;
	private AccountStore accountStore;
	private LoginApi loginApi;
	private ProgressDialogFragment progressDialog;
	private String progressMessage;
	private UserInfoCallback callback;

	public UserInfoAsyncTask(Activity activity, String userName) {
		super();
		this.activity = activity;
		this.accountStore = new AccountStore(activity);
		this.loginApi = new LoginApi(activity, userName);
		this.progressMessage = null;
		this.callback = null;
	}

	protected TaskResult fetchUserInfo(Integer... registerAuto) {
		TaskResult taskResult = null;
		try {
			LoginResponse2 loginResponse = loginApi.queryUserInfo();
			taskResult = new TaskResult().withData(loginResponse);
		} catch (LoginException e) {
			ErrorLogger.logException(e);
			taskResult = new TaskResult().withError(e.getErrorMessage());
		}
		return taskResult;
	}

	protected void handleUserInfoResult(TaskResult taskResult) {
		super.onPostExecute(taskResult);

		// Nothing is dismissed, saved or reported once the activity is finishing.
		if (!activity.isFinishing()) {
			// The dialog was only created if progressMessage was non-null in onPreExecute.
			if (progressMessage != null) {
				progressDialog.dismissAllowingStateLoss();
			}

			if (!taskResult.success) {
				if (callback != null)
					callback.onError(taskResult.errorMessage);

			} else {
				LoginConfig c = new LoginConfig();
				// configTtl is in seconds and expireTime is absolute milliseconds. For example, a
				// configTtl of 3600 gives now plus 3,600,000. The 1000L keeps the multiplication
				// in long.
				c.expireTime = new Date().getTime() + ((LoginResponse2) taskResult.data).configTtl * 1000L;
				c.expired = false;
				c.guestLoginEnabled = ((LoginResponse2) taskResult.data).guestLoginEnabled;
				c.mobileLoginEnabled = ((LoginResponse2) taskResult.data).mobileLoginEnabled;
				c.emailLoginEnabled = ((LoginResponse2) taskResult.data).emailLoginEnabled;
				c.qqLoginEnabled = ((LoginResponse2) taskResult.data).qqLoginEnabled;
				c.weiboLoginEnabled = ((LoginResponse2) taskResult.data).weiboLoginEnabled;
				c.wechatLoginEnabled = ((LoginResponse2) taskResult.data).wechatLoginEnabled;
				c.helpEnabled = ((LoginResponse2) taskResult.data).helpEnabled;
				c.helpUrl = ((LoginResponse2) taskResult.data).helpUrl;
				c.registerEnabled = ((LoginResponse2) taskResult.data).registerEnabled;
				c.registerUrl = ((LoginResponse2) taskResult.data).registerUrl;
				c.forgetPasswordEnabled = ((LoginResponse2) taskResult.data).forgetPasswordEnabled;
				c.forgetPasswordUrl = ((LoginResponse2) taskResult.data).forgetPasswordUrl;
				c.mobileLoginUrl = ((LoginResponse2) taskResult.data).mobileLoginUrl;
				c.emailLoginUrl = ((LoginResponse2) taskResult.data).emailLoginUrl;
				c.qqLoginUrl = ((LoginResponse2) taskResult.data).qqLoginUrl;
				c.weiboLoginUrl = ((LoginResponse2) taskResult.data).weiboLoginUrl;
				c.wechatLoginUrl = ((LoginResponse2) taskResult.data).wechatLoginUrl;
				c.userAgreementUrl = ((LoginResponse2) taskResult.data).userAgreementUrl;
				c.privacyPolicyUrl = ((LoginResponse2) taskResult.data).privacyPolicyUrl;
				c.customerServiceUrl = ((LoginResponse2) taskResult.data).customerServiceUrl;
				c.announcementUrl = ((LoginResponse2) taskResult.data).announcementUrl;
				c.feedbackUrl = ((LoginResponse2) taskResult.data).feedbackUrl;
				c.accountCenterUrl = ((LoginResponse2) taskResult.data).accountCenterUrl;
				c.changePasswordUrl = ((LoginResponse2) taskResult.data).changePasswordUrl;
				c.securityCenterUrl = ((LoginResponse2) taskResult.data).securityCenterUrl;
				c.realNameUrl = ((LoginResponse2) taskResult.data).realNameUrl;
				c.bindMobileUrl = ((LoginResponse2) taskResult.data).bindMobileUrl;
				c.bindEmailUrl = ((LoginResponse2) taskResult.data).bindEmailUrl;
				c.switchAccountEnabled = ((LoginResponse2) taskResult.data).switchAccountEnabled;
				c.floatingWindowEnabled = ((LoginResponse2) taskResult.data).floatingWindowEnabled;
				c.logoutEnabled = ((LoginResponse2) taskResult.data).logoutEnabled;
				c.shareEnabled = ((LoginResponse2) taskResult.data).shareEnabled;
				c.payEnabled = ((LoginResponse2) taskResult.data).payEnabled;
				c.rechargeUrl = ((LoginResponse2) taskResult.data).rechargeUrl;
				c.serviceHotline = ((LoginResponse2) taskResult.data).serviceHotline;
				c.phoneRegisterUrl = ((LoginResponse2) taskResult.data).phoneRegisterUrl;
				c.ursRegisterUrl = ((LoginResponse2) taskResult.data).ursRegisterUrl;
				c.forumEnabled = ((LoginResponse2) taskResult.data).forumEnabled;
				c.forumUrl = ((LoginResponse2) taskResult.data).forumUrl;
				c.forumTitle = ((LoginResponse2) taskResult.data).forumTitle;
				c.pointsAvailable = ((LoginResponse2) taskResult.data).pointsAvailable;
				c.pointsRuleUrl = ((LoginResponse2) taskResult.data).pointsRuleUrl;
				c.guestPointsRuleUrl = ((LoginResponse2) taskResult.data).guestPointsRuleUrl;
				c.giftEnabled = ((LoginResponse2) taskResult.data).giftEnabled;
				c.taskEnabled = ((LoginResponse2) taskResult.data).taskEnabled;
				c.inviteEnabled = ((LoginResponse2) taskResult.data).inviteEnabled;
				c.gameEnabled = ((LoginResponse2) taskResult.data).gameEnabled;
				accountStore.saveLoginConfig(c);

				// Take over a prompt's settings when the server turns it off or sends a newer version.
				UserFlags userFlags = accountStore.getUserFlags();
				// Flags are written once, and only if at least one prompt or badge was taken over.
				boolean forceSync = false;
				long now = new Date().getTime();
				// A disabled prompt always overrides local state. An enabled one is taken only
				// when its version is strictly greater, so an equal version keeps the local
				// settings.
				if (!((LoginResponse2) taskResult.data).bindMobilePromptEnabled || ((LoginResponse2) taskResult.data).bindMobilePromptVersion > userFlags.bindMobilePromptVersion) {
					userFlags.bindMobilePromptEnabled = ((LoginResponse2) taskResult.data).bindMobilePromptEnabled;
					userFlags.bindMobilePromptVersion = ((LoginResponse2) taskResult.data).bindMobilePromptVersion;
					// The TTL is in seconds, so a TTL of 60 gives now plus 60000. A TTL of zero or
					// less stores 0.
					userFlags.bindMobilePromptExpireTime = ((LoginResponse2) taskResult.data).bindMobilePromptTtl > 0 ? now + ((LoginResponse2) taskResult.data).bindMobilePromptTtl * 1000 : 0;
					forceSync = true;
				}

				// The remaining prompts carry no expiry time; only enabled and version are copied.
				if (!((LoginResponse2) taskResult.data).realNamePromptEnabled || ((LoginResponse2) taskResult.data).realNamePromptVersion > userFlags.realNamePromptVersion) {
					userFlags.realNamePromptEnabled = ((LoginResponse2) taskResult.data).realNamePromptEnabled;
					userFlags.realNamePromptVersion = ((LoginResponse2) taskResult.data).realNamePromptVersion;
					forceSync = true;
				}

				if (!((LoginResponse2) taskResult.data).guestUpgradePromptEnabled || ((LoginResponse2) taskResult.data).guestUpgradePromptVersion > userFlags.guestUpgradePromptVersion) {
					userFlags.guestUpgradePromptEnabled = ((LoginResponse2) taskResult.data).guestUpgradePromptEnabled;
					userFlags.guestUpgradePromptVersion = ((LoginResponse2) taskResult.data).guestUpgradePromptVersion;
					forceSync = true;
				}

				if (!((LoginResponse2) taskResult.data).passwordPromptEnabled || ((LoginResponse2) taskResult.data).passwordPromptVersion > userFlags.passwordPromptVersion) {
					userFlags.passwordPromptEnabled = ((LoginResponse2) taskResult.data).passwordPromptEnabled;
					userFlags.passwordPromptVersion = ((LoginResponse2) taskResult.data).passwordPromptVersion;
					forceSync = true;
				}

				if (!((LoginResponse2) taskResult.data).noticePromptEnabled || ((LoginResponse2) taskResult.data).noticePromptVersion > userFlags.noticePromptVersion) {
					userFlags.noticePromptEnabled = ((LoginResponse2) taskResult.data).noticePromptEnabled;
					userFlags.noticePromptVersion = ((LoginResponse2) taskResult.data).noticePromptVersion;
					forceSync = true;
				}

				// The points center's "new" badges are taken over whenever the server reports them
				// otherwise than kept.
				LoginResponse2 badges = (LoginResponse2) taskResult.data;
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

		// Showing the dialog requires activity to be an ActionBarActivity.
		if (progressMessage != null) {
			progressDialog = ProgressDialogFragment.newInstance(R.layout.netease_mpay__login_progress_dialog, R.id.netease_mpay__login_text,
					progressMessage, null, false);
			progressDialog.showAllowStateLoss(((ActionBarActivity) activity).getSupportFragmentManager(), "progress_dialog");
		}
	}

}
