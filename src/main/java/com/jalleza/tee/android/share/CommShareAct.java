/*
 * Registers QQ, WeChat, WeChat Moments, QZone and Sina with one Umeng share service when the
 * activity is created, and lets subclasses post content to one of them. showShareDialog lists the
 * platforms in a popup and passes the chosen one to the subclass's share(SHARE_MEDIA). The
 * subclass can then call share(media, info, bmp), which builds platform-specific content and posts
 * it directly. The result is reported by toast through mShareListener. onActivityResult passes
 * activity results to the SSO handler registered for the request code, so single sign-on can
 * complete.
 */
package com.jalleza.tee.android.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.widget.PopupMenuDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public abstract class CommShareAct extends Activity {

	private static final String APP_URL = "http://www.shirtshop.example";
	
    /**
     * The same service instance is used for configuration, posting and SSO callbacks.
     */
    protected final UMSocialService mShareService = UMServiceFactory.getUMSocialService("com.umeng.share");
    
    private final SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {
		
		@Override
		public void onStart() {}
		
		@Override
		public void onComplete(SHARE_MEDIA media, int stCode, SocializeEntity socializeEntity) {
			// Only status code 200 counts as success. Any other code shows the error toast.
			if (200 == stCode) {
				showToast(R.string.share_success_tips);
			} else {
				showToast(R.string.share_error_tips);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs on creation so that the platform handlers are registered before the dialog or share
		// can be used.
		initShareSDK();
	}
	
	private void initShareSDK() {
		// QQ设置
		UMQQSsoHandler qqHandler = new UMQQSsoHandler(this, getString(R.string.qq_app_id), getString(R.string.qq_app_key));
		qqHandler.addToSocialSDK();
		
		// 微信设置
		UMWXHandler wxHandler = new UMWXHandler(this, getString(R.string.wechat_app_id), getString(R.string.wechat_secret));
		wxHandler.addToSocialSDK();
		
		// A second WeChat handler with the same credentials. setToCircle makes it target Moments
		// instead of chats.
		UMWXHandler circleHandler = new UMWXHandler(this, getString(R.string.wechat_app_id), getString(R.string.wechat_secret));
		circleHandler.setToCircle(true);
		circleHandler.addToSocialSDK();
		
		// QZone Setting
		QZoneSsoHandler zoneHandler = new QZoneSsoHandler(this, getString(R.string.qq_app_id), getString(R.string.qq_app_key));
		zoneHandler.addToSocialSDK();
		
		// Sina Setting
		mShareService.getConfig().setSsoHandler(new SinaSsoHandler());
		
		// Turns off the SDK's own toasts, so the outcome messages come from mShareListener.
		mShareService.getConfig().closeToast();
		
		mShareService.setAppWebSite(APP_URL);
	}
	
	protected void showShareDialog() {
		PopupMenuDialog dialog = new PopupMenuDialog(this);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_share_dialog, null);
		dialog.setContentView(view);
		// One listener serves every button and dispatches by view id. The cancel button matches no
		// case, so it only dismisses the dialog.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.qq_share_tv:
					share(SHARE_MEDIA.QQ);
					break;
				case R.id.zone_share_tv:
					share(SHARE_MEDIA.QZONE);
					break;
				case R.id.sina_share_tv:
					share(SHARE_MEDIA.SINA);
					break;
				case R.id.wechat_share_tv:
					share(SHARE_MEDIA.WEIXIN);
					break;
				case R.id.friend_share_tv:
					share(SHARE_MEDIA.WEIXIN_CIRCLE);
					break;
				}
				// Runs after every button, so the dialog closes whether a platform or cancel was
				// chosen.
				dialog.dismiss();
			}
		};
		view.findViewById(R.id.friend_share_tv).setOnClickListener(listener);
		view.findViewById(R.id.wechat_share_tv).setOnClickListener(listener);
		view.findViewById(R.id.sina_share_tv).setOnClickListener(listener);
		view.findViewById(R.id.zone_share_tv).setOnClickListener(listener);
		view.findViewById(R.id.qq_share_tv).setOnClickListener(listener);
		view.findViewById(R.id.cancel_btn).setOnClickListener(listener);
		dialog.show();
	}
	
	/**
	 * Sina and QZone get the text, the image and APP_URL targets. QQ, WeChat and Moments get only
	 * the image, so info is not used for them. A platform without a case leaves share null, and
	 * nothing is posted.
	 */
	protected void share(SHARE_MEDIA media, String info, Bitmap bmp) {
		UMediaObject share = null;
		switch (media) {
		case SINA:
			SinaShareContent sina = new SinaShareContent();
			sina.setShareImage(new UMImage(this, bmp));
			sina.getShareImage().setTargetUrl(APP_URL);
			sina.setShareContent(info);
			sina.setTargetUrl(APP_URL);
			sina.setAppWebSite(APP_URL);
			share = sina;
			break;
		case QZONE:
			QZoneShareContent zone = new QZoneShareContent();
			zone.setShareImage(new UMImage(this, bmp));
			zone.setShareContent(info);
			zone.getShareImage().setTargetUrl(APP_URL);
			zone.setTargetUrl(APP_URL);
			zone.setAppWebSite(APP_URL);
			// QZone also uses info as its title, so the title and the body carry the same text.
			zone.setTitle(info);
			share = zone;
			break;
		case QQ:
			QQShareContent qq = new QQShareContent();
			qq.setShareImage(new UMImage(this, bmp));
			share = qq;
			break;
		case WEIXIN:
			WeiXinShareContent weixin = new WeiXinShareContent();
			weixin.setShareImage(new UMImage(this, bmp));
			share = weixin;
			break;
		case WEIXIN_CIRCLE:
			CircleShareContent circle = new CircleShareContent();
			circle.setShareImage(new UMImage(this, bmp));
			share = circle;
			break;
		default:
			break;
		}
		if (share != null) {
			// The content is set on the service before directShare. The post goes to the platform
			// taken from the content object itself.
			mShareService.setShareMedia(share);
			mShareService.directShare(this, share.getTargetPlatform(), mShareListener);
		}
	}
	
	/**
	 * Called from the dialog with the chosen platform. An implementation can gather text and an
	 * image and call the three-argument overload.
	 */
	protected abstract void share(SHARE_MEDIA media);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Finds the handler registered for this request code. Results from other activities get
		// null and are ignored here.
		UMSsoHandler ssoHandler = mShareService.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
}
