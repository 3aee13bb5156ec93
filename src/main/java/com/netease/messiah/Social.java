/*
 * Bridges native game code to the ntunisdk sharing API. Native callers pass an app_type constant,
 * plus a JSON string for share, to share, shareToFriend or fetchToken. Each call maps the constant
 * to an SDK channel code, checks that the platform is present, fills a ShareInfo and posts
 * SdkMgr.ntShare to the UI thread. Unsupported or absent platforms are reported straight back
 * through NativeOnShareEnd with code 999; SDK results arrive later in onShareFinished, which
 * forwards them the same way. Construct the object first so natives are registered, then call
 * initialize before getInstance returns it.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Social implements OnShareListener {
	/**
	 * Used as the log tag by every method except getInstance, which logs under "Social".
	 */
	private final String TAG = "Messiah Social";

	/**
	 * Guards initialize so the share listener is registered once and instance is published only
	 * after that registration.
	 */
	private boolean m_is_init = false;
	private Activity m_context = null;

	/**
	 * Longest side, in pixels, allowed for a shared bitmap before checkShareBitmap scales it down.
	 */
	private static final int MAX_SHARE_SIZE = 1280;
	/**
	 * Longest side, in pixels, of the thumbnail built by getThumbBitmap.
	 */
	private static final int THUMB_SIZE = 150;

	public static final int SOCIAL_YIXIN = 1;
	public static final int SOCIAL_SINA_WEIBO = 2;
	public static final int SOCIAL_WEIXIN = 3;
	public static final int SOCIAL_FACEBOOK = 4;
	public static final int SOCIAL_TWITTER = 5;
	public static final int SOCIAL_FACEBOOK_MESSENGER = 6;
	public static final int SOCIAL_QQ = 7;
	public static final int SOCIAL_LINE = 8;
	public static final int SOCIAL_WHATSAPP = 9;
	public static final int SOCIAL_LINE_GAME = 10;
	public static final int SOCIAL_TIKTOK = 11;
  public static final int SOCIAL_DOUYIN = 12; 
  public static final int SOCIAL_GODLIKE = 13;

	/**
	 * Channel code returned by getSharePlatform for SOCIAL_LINE_GAME.
	 */
	private static final int NT_SHARE_TYPE_LINE_GAME = 300;

	/**
	 * Set only by initialize, so it stays null until an instance has been initialized.
	 */
	public static Social instance = null;

	public static Social getInstance() {
		Log.d("Social", "getSocial");
		if (instance == null) {
			Log.d("Social","instance is null");
		}
		return instance;
	}

	/**
	 * The activity is kept for UI-thread posting, resource lookup and package queries;
	 * NativeRegisterClass works because the static block has already loaded the native libraries.
	 */
	public Social(Activity context) {
		m_context = context;
		NativeRegisterClass();
	}

	static {
		// Runs once when the class is first initialized, before any native method here can be
		// called.
		System.loadLibrary("c_shared");
		System.loadLibrary("Game");
	}

	public static native void NativeRegisterClass();

	public void initialize() {
		if (m_is_init) {
			return;
		}
		// Makes this object receive onShareFinished for shares sent through SdkMgr.
		SdkMgr.getInst().setShareListener(this, 1);

		m_is_init = true;
		instance = this;
	}

	/**
	 * Scales the image so its longest side becomes THUMB_SIZE, keeping the aspect ratio. For
	 * example, 3000x2000 gives ratio 0.05 and a 150x100 thumbnail. Images already at or below 150
	 * are returned as the same object, and null comes back as null.
	 */
	private Bitmap getThumbBitmap(Bitmap bmp) {
		if (bmp == null) {
			Log.d(TAG, "thumb empty");
			return bmp;
		}
		
		int img_w = bmp.getWidth();
		int img_h = bmp.getHeight();
		float max_size = Math.max(img_w, img_h);
		float ratio = THUMB_SIZE / max_size;
		if (ratio < 1) {
			// Filtering is on here (true), which gives a smoother small image; checkShareBitmap
			// passes false.
			Bitmap thumb_bmp = Bitmap.createScaledBitmap(bmp, (int)(ratio*img_w), (int)(ratio*img_h), true);
			return thumb_bmp;
		} else {
			return bmp;
		}
	}

	/**
	 * Caps the longest side at MAX_SHARE_SIZE. For example, 3000x2000 gives ratio about 0.4267 and
	 * roughly 1280x853. When scaling happens the input bitmap is recycled, so callers must not use
	 * it afterwards.
	 */
	private Bitmap checkShareBitmap(Bitmap bmp) {
		if (bmp == null) {
			return bmp;
		}
		
		int img_w = bmp.getWidth();
		int img_h = bmp.getHeight();
		float max_size = Math.max(img_w, img_h);
		float ratio = MAX_SHARE_SIZE / max_size;
		if (ratio < 1) {
			Bitmap svg_bmp = Bitmap.createScaledBitmap(bmp,(int)(ratio*img_w),(int)(ratio*img_h),false);
			bmp.recycle();
			return svg_bmp;
		} else {
			return bmp;
		}
	}

	/**
	 * Acts only for SOCIAL_FACEBOOK and sends a "TYPE_GET_RTMP" request on that channel; any other
	 * type returns without reporting anything.
	 */
	public void fetchToken(int app_type) {
		if (app_type != SOCIAL_FACEBOOK) {
			return;
		}

		int nt_type = getSharePlatform(app_type, false);
		final ShareInfo shareInfo = new ShareInfo();
		shareInfo.setShareChannel(nt_type);
		shareInfo.setType("TYPE_GET_RTMP");

		m_context.runOnUiThread(new Runnable() {
			public void run() {
				SdkMgr.getInst().ntShare(shareInfo);
			}
		});
	}

	/**
	 * Lets an image "path" also be a drawable resource name in the app package. getIdentifier
	 * gives 0 when no such resource exists, and any exception also yields 0.
	 */
	public static int getDrawableId(Context cx, String name) {
	    try {
	        return cx.getResources().getIdentifier(name, "drawable", cx.getPackageName());
	    } catch (Exception e) {
	        return 0;
	    }
	}

	/**
	 * Takes its fields as direct arguments rather than JSON. Unlike share, it falls back to a
	 * drawable resource when the image file can't be decoded. The circle flag picks between the
	 * two channel codes that getSharePlatform has for Yixin, Weixin and QQ.
	 */
	public void shareToFriend(int app_type, final String title, final String message, String image_path, final String image_url, final String link, boolean circle) {
		int nt_type = getSharePlatform(app_type, circle);
		// The channel is checked before installation. A type such as SOCIAL_WHATSAPP passes
		// hasSharePlatformInstalled (its default is true) but maps to 0 here, so it is rejected as
		// unsupported.
		if (nt_type == 0) {
			NativeOnShareEnd(app_type, 999, "Do not support such share platform");
			return;
		}
		if (!hasSharePlatformInstalled(app_type)) {
			NativeOnShareEnd(app_type, 999, "share platform not installed");
			return;
		}

		Log.d(TAG, "app_type:" + String.valueOf(app_type));
		Log.d(TAG, "title:" + title);
		Log.d(TAG, "message:" + message);
		Log.d(TAG, "image_path:" + image_path);
		Log.d(TAG, "image_url:" + image_url);
		Log.d(TAG, "link:" + link);
		Log.d(TAG, "cycle:" + String.valueOf(circle));

		final ShareInfo shareInfo = new ShareInfo();
		shareInfo.setShareChannel(nt_type);

		boolean has_img = image_path != null && !image_path.equals("");
		boolean has_img_url = image_url != null && !image_url.equals("");
		boolean has_link = link != null && !link.equals("");

		shareInfo.setTitle(title);
		shareInfo.setText(message);
		shareInfo.setDesc(message);
		if (app_type == SOCIAL_FACEBOOK) {
			shareInfo.setShowShareDialog(true);
		}

		// Each platform handles a local image its own way. Weixin, Yixin and Weibo get a thumbnail
		// and possibly the full bitmap. Facebook and Messenger get the bitmap as an image share.
		// Every other platform gets only the path.
		if (has_img) {
			Log.d(TAG, "deal with image path----");
			Bitmap bmp_share = null;
			if (app_type == SOCIAL_WEIXIN ||
					app_type == SOCIAL_YIXIN ||
					app_type == SOCIAL_SINA_WEIBO) {
				Bitmap bmp_source = BitmapFactory.decodeFile(image_path);
				if (bmp_source == null) {
					int id = getDrawableId(m_context, image_path);
					if (id != 0) {
						bmp_source = BitmapFactory.decodeResource(m_context.getResources(), id);
					}
				}
				// The thumbnail must be made before checkShareBitmap, which may recycle
				// bmp_source. Any image over 1280 pixels is also over 150, so in that case the
				// thumbnail is already a separate scaled copy.
				bmp_share = getThumbBitmap(bmp_source);
				
				Bitmap bmp_share_data = checkShareBitmap(bmp_source);
				// Once an image URL or link is present, the decoded bitmap is not attached and
				// only the thumbnail goes with the share.
				if (!has_img_url && !has_link) {
					shareInfo.setShareBitmap(bmp_share_data);
				}

				shareInfo.setShareThumb(bmp_share);
			} else if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
				Bitmap bmp_source = BitmapFactory.decodeFile(image_path);
				if (bmp_source == null) {
					int id = getDrawableId(m_context, image_path);
					if (id != 0) {
						bmp_source = BitmapFactory.decodeResource(m_context.getResources(), id);
					}
				}
				
				bmp_share = checkShareBitmap(bmp_source);
				if (!has_img_url && !has_link) {
					shareInfo.setShareBitmap(bmp_share);
					shareInfo.setType("TYPE_IMAGE");
					shareInfo.setImage(image_path);
				}
			} else {
				shareInfo.setImage(image_path);
				shareInfo.setType("TYPE_IMAGE");
			}
		}

		// These blocks run after the image block, so for Facebook and Messenger a URL or link
		// replaces any "TYPE_IMAGE" with "TYPE_LINK".
		if (has_img_url) {
			Log.d(TAG, "deal with image url");
			shareInfo.setImage(image_url);
			if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
				shareInfo.setType("TYPE_LINK");
			}
		}

		if (has_link) {
			 shareInfo.setLink(link);
			 if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
				shareInfo.setType("TYPE_LINK");
			}
		}

		// ntShare is always posted to the activity's UI thread; shareInfo is final so the Runnable
		// can capture it.
		m_context.runOnUiThread(new Runnable() {
			public void run() {
				SdkMgr.getInst().ntShare(shareInfo);
			}
		});
	}

	/**
	 * Builds a LINE game template message from JSON. Missing templateId, userId, or the text,
	 * sub-text or link-text key/value pairs end the call with only a log line. The alt-text pair
	 * is optional. Unlike the other paths, no installation check is made here.
	 */
	private void shareToLineGame(int app_type, String param) {
		if (app_type != SOCIAL_LINE_GAME) {
			return;
		}
		Map<String, String> param_map = new HashMap<String, String>();

		try {
			JSONObject jobj = new JSONObject(param);
			Iterator<String> iter = jobj.keys();
			while (iter.hasNext()){
				String key = iter.next();
				param_map.put(key, jobj.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final ShareInfo shareInfo = new ShareInfo();
		shareInfo.setShareChannel(getSharePlatform(app_type, false));

		if (!param_map.containsKey("templateId")) {
			Log.d(TAG, "templateId not found");
			return;
		}

		shareInfo.setTemplateId(param_map.get("templateId"));

		List<String> toUserList = new ArrayList<String>();

		if (!param_map.containsKey("userId")) {
			Log.d(TAG, "userId not found");
			return;
		}

		toUserList.add(param_map.get("userId"));
		String title = "";

		if (param_map.containsKey("textMsgKey") && param_map.containsKey("textMsgVal")) {
			// Key and value are placed into a one-entry JSON-shaped string without escaping. For
			// example, key k and value v give {"k":"v"}.
			title = String.format("{\"%s\":\"%s\"}", param_map.get("textMsgKey"), param_map.get("textMsgVal"));
		} else {
			Log.d(TAG, "textMsgKey or textMsgVal not found");
			return;
		}
		
		Map<String, String> textMsg = new HashMap<String, String>();
		if (param_map.containsKey("subTextMsgKey") && param_map.containsKey("subTextMsgVal")) {
			textMsg.put(param_map.get("subTextMsgKey"), param_map.get("subTextMsgVal"));
		} else {
			Log.d(TAG, "subTextMsgKey or subTextMsgVal not found");
			return;
		}

		Map<String, String> altTextMsg = new HashMap<String, String>();
		if (param_map.containsKey("altTextMsgKey") && param_map.containsKey("altTextMsgVal")) {
			altTextMsg.put(param_map.get("altTextMsgKey"), param_map.get("altTextMsgVal"));
		}

		Map<String, String> linkTextMsg = new HashMap<String, String>();
		if (param_map.containsKey("linkTextMsgKey") && param_map.containsKey("linkTextMsgVal")) {
			linkTextMsg.put(param_map.get("linkTextMsgKey"), param_map.get("linkTextMsgVal"));
		} else {
			Log.d(TAG, "linkTextMsgKey or linkTextMsgVal not found");
			return;
		}

		shareInfo.setToUserList(toUserList);
		shareInfo.setTitle(title);
		shareInfo.setTextMsg(textMsg);
		// The alt-text map is passed to the SDK only when its optional pair was supplied.
		if (!altTextMsg.isEmpty()) {
			shareInfo.setAltTextMsg(altTextMsg);
		}
		shareInfo.setLinkTextMsg(linkTextMsg);

		m_context.runOnUiThread(new Runnable() {
			public void run() {
				SdkMgr.getInst().ntShare(shareInfo);
			}
		});
	}

	/**
	 * Needs only a videoUrl key. The share is always typed "TYPE_VIDEO", and the call ends quietly
	 * if the key is absent.
	 */
	private void shareToTiktok(int app_type, String param) {
		if (app_type != SOCIAL_TIKTOK) {
			return;
		}
		Map<String, String> param_map = new HashMap<String, String>();

		try {
			JSONObject jobj = new JSONObject(param);
			Iterator<String> iter = jobj.keys();
			while (iter.hasNext()){
				String key = iter.next();
				param_map.put(key, jobj.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final ShareInfo shareInfo = new ShareInfo();
		shareInfo.setShareChannel(getSharePlatform(app_type, false));

		shareInfo.setType("TYPE_VIDEO");

		if (!param_map.containsKey("videoUrl")) {
			Log.d(TAG, "videoUrl not found");
			return;
		}

		shareInfo.setVideoUrl(param_map.get("videoUrl"));

		m_context.runOnUiThread(new Runnable() {
			public void run() {
				SdkMgr.getInst().ntShare(shareInfo);
			}
		});
	}

/**
 * Main JSON entry point. LINE game and TikTok are routed to their own builders first. Otherwise
 * the keys title, message, imgpath, imgurl, link, videopath, tag, cycle and miniprogram are read,
 * and absent keys default to the empty string.
 */
public void share(int app_type, String param) {
		if (app_type == SOCIAL_LINE_GAME) {
			shareToLineGame(app_type, param);
			return;
		}

		if (app_type == SOCIAL_TIKTOK) {
			shareToTiktok(app_type, param);
			return;
		}
		
		Map<String, String> param_map = new HashMap<String, String>();

		try {
			JSONObject jobj = new JSONObject(param);
			Iterator<String> iter = jobj.keys();
			while (iter.hasNext()){
				String key = iter.next();
				param_map.put(key, jobj.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String title = param_map.containsKey("title") ? param_map.get("title") : "";
		String message = param_map.containsKey("message") ? param_map.get("message") : "";
		String image_path = param_map.containsKey("imgpath") ? param_map.get("imgpath") : "";
		String image_url = param_map.containsKey("imgurl") ? param_map.get("imgurl") : "";
		String link = param_map.containsKey("link") ? param_map.get("link") : "";
		String video_url = param_map.containsKey("videopath") ? param_map.get("videopath") : "";
		String tag = param_map.containsKey("tag") ? param_map.get("tag") : "";

		// Boolean.parseBoolean gives true only for "true" in any letter case; a missing key, "" or
		// "1" all give false.
		boolean circle = Boolean.parseBoolean(param_map.containsKey("cycle") ? param_map.get("cycle") : "");
		boolean mini_program = Boolean.parseBoolean(param_map.containsKey("miniprogram") ? param_map.get("miniprogram") : "");

		int nt_type = getSharePlatform(app_type, circle);
		if (nt_type == 0) {
			NativeOnShareEnd(app_type, 999, "Do not support such share platform");
			return;
		}
		if (!hasSharePlatformInstalled(app_type)) {
			NativeOnShareEnd(app_type, 999, "share platform not installed");
			return;
		}

		// A Weixin request with miniprogram true skips the normal share and opens the mini program
		// instead, after the same channel and install checks.
		if (app_type == SOCIAL_WEIXIN && mini_program) {
			jumpToMiniProgram(param_map);
			return;
		}

		final ShareInfo shareInfo = new ShareInfo();
		shareInfo.setShareChannel(nt_type);

		boolean has_img = image_path != null && !image_path.equals("");
		boolean has_img_url = image_url != null && !image_url.equals("");
		boolean has_link = link != null && !link.equals("");
		boolean has_video = video_url != null && !video_url.equals("");
		boolean has_tag = tag != null && !tag.equals("");

		// Computed before any type is set; it lets the final step mark shares that carry no image,
		// URL, link or video.
		boolean noMedia = !has_img && !has_img_url && !has_link && !has_video;

		shareInfo.setTitle(title);
		shareInfo.setText(message);
		shareInfo.setDesc(message);
		if (app_type == SOCIAL_FACEBOOK) {
			shareInfo.setShowShareDialog(true);
		}

		if (has_img) {
			Log.d(TAG, "deal with image path----");
			Bitmap bmp_share = null;
			if (app_type == SOCIAL_WEIXIN ||
					app_type == SOCIAL_YIXIN ||
					app_type == SOCIAL_SINA_WEIBO) {
				// Here only a file path is decoded, with no drawable fallback, so a bad path gives
				// null bitmaps and no image is attached.
				Bitmap bmp_source = BitmapFactory.decodeFile(image_path);
				bmp_share = getThumbBitmap(bmp_source);
				
				Bitmap bmp_share_data = checkShareBitmap(bmp_source);
				if (!has_img_url && !has_link) {
					shareInfo.setShareBitmap(bmp_share_data);
				}

				shareInfo.setShareThumb(bmp_share);
			} else if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
				Bitmap bmp_source = BitmapFactory.decodeFile(image_path);
				bmp_share = checkShareBitmap(bmp_source);
				if (!has_img_url && !has_link) {
					shareInfo.setShareBitmap(bmp_share);
					shareInfo.setType("TYPE_IMAGE");
					shareInfo.setImage(image_path);
				}
			} else {
				shareInfo.setImage(image_path);
				shareInfo.setType("TYPE_IMAGE");
			}
		}

		if (has_img_url) {
			Log.d(TAG, "deal with image url");
			shareInfo.setImage(image_url);
			if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
				shareInfo.setType("TYPE_LINK");
			}
		}

		if (has_link) {
			 shareInfo.setLink(link);
			 if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
				shareInfo.setType("TYPE_LINK");
			}
		}

		// Video is applied after images and links, so its "TYPE_VIDEO" overrides any earlier type;
		// a tag is attached only together with a video.
		if (has_video) {
			shareInfo.setVideoUrl(video_url);
			shareInfo.setType("TYPE_VIDEO");
			if (has_tag) {
				shareInfo.setTag(tag);
			}
		}

		if (noMedia) {
			shareInfo.setType("TYPE_TEXT_ONLY");
		}

		m_context.runOnUiThread(new Runnable() {
			public void run() {
				SdkMgr.getInst().ntShare(shareInfo);
			}
		});
	}

	/**
	 * Requires userName and miniProgramType. path is optional and set only when non-empty.
	 */
	private void jumpToMiniProgram(Map<String, String> param_map) {
		if (!param_map.containsKey("userName")) {
			Log.d(TAG, "userName not found");
			return;
		}

		if (!param_map.containsKey("miniProgramType")) {
			Log.d(TAG, "mini program type not found");
			return;
		}

		final ShareInfo shareInfo = new ShareInfo();
		// share channel used for the Weixin mini program jump
		shareInfo.setShareChannel(301);
		shareInfo.setUserName(param_map.get("userName"));
		if (param_map.containsKey("path")) {
			String path = param_map.get("path");
			if (path != null && !path.equals("")) {
				shareInfo.setPath(path);
			}
		}
		shareInfo.setMiniProgramType(param_map.get("miniProgramType"));

		m_context.runOnUiThread(new Runnable() {
			public void run() {
				SdkMgr.getInst().ntShare(shareInfo);
			}
		});
	}

	/**
	 * The SDK does not pass the platform here, so the native side always receives app_type 0, with
	 * 0 for success and -1 for failure. A null callback message is sent as an empty string.
	 */
	@Override
	public void onShareFinished(boolean success) {
		Log.d(TAG, "on share finished");
		String callback_msg = SdkMgr.getInst().getPropStr("NT_CALLBACK_MESSAGE");
		if (callback_msg == null) {
			NativeOnShareEnd(0, success?0:-1, "");
		} else {
			NativeOnShareEnd(0, success?0:-1, callback_msg);
		}
	}

	/**
	 * getPackageInfo throws when the package is absent; that exception, or any other, is logged
	 * and gives false.
	 */
	boolean hasPackageInstalled(String packageName) {
		try {
			PackageInfo m_pkgInfo = m_context.getPackageManager().getPackageInfo(packageName, 0);
			if (m_pkgInfo != null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Some platforms are checked through the SDK's own ntHasPlatform names, others through Android
	 * package lookups. LINE and LINE game share one package check. Types not listed here, such as
	 * SOCIAL_LINE or SOCIAL_WHATSAPP, return true.
	 */
	public boolean hasSharePlatformInstalled(int app_type) {
		if (app_type == SOCIAL_YIXIN) {
			return SdkMgr.getInst().ntHasPlatform("Yixin");
		} else if (app_type == SOCIAL_SINA_WEIBO) {
			return SdkMgr.getInst().ntHasPlatform("Weibo");
		} else if (app_type == SOCIAL_WEIXIN) {
			return SdkMgr.getInst().ntHasPlatform("Weixin");
		} else if (app_type == SOCIAL_FACEBOOK) {
			return hasPackageInstalled("com.facebook.katana");
		} else if (app_type == SOCIAL_TWITTER) {
			return hasPackageInstalled("com.twitter.android");
		} else if (app_type == SOCIAL_FACEBOOK_MESSENGER) {
			return hasPackageInstalled("com.facebook.orca");
		} else if (app_type == SOCIAL_QQ) {
			return SdkMgr.getInst().ntHasPlatform("QQ");
		} else if (app_type == SOCIAL_LINE || app_type == SOCIAL_LINE_GAME) {
			return hasPackageInstalled("jp.naver.line.android");
		} else if (app_type == SOCIAL_TIKTOK) {
			return SdkMgr.getInst().ntHasPlatform("TikTok");
		} else if (app_type == SOCIAL_DOUYIN) {
			return SdkMgr.getInst().ntHasPlatform("douyinshare");
		} else if (app_type == SOCIAL_GODLIKE) {
			return SdkMgr.getInst().ntHasPlatform("Godlike");
		}

		return true;
	}

	/**
	 * Maps an app_type to the SDK channel code, where bCycle selects the second code for Yixin,
	 * Weixin and QQ and is ignored elsewhere. A return of 0 means unsupported, which applies to
	 * SOCIAL_LINE, SOCIAL_WHATSAPP and any unknown value.
	 */
	public int getSharePlatform(int app_type, boolean bCycle) {
		if (app_type == SOCIAL_YIXIN) {
			return bCycle ? 104 : 103;
		} else if (app_type == SOCIAL_SINA_WEIBO) {
			return 100;
		} else if (app_type == SOCIAL_WEIXIN) {
			return bCycle ? 102 : 101;
		} else if (app_type == SOCIAL_FACEBOOK) {
			return 108;
		} else if (app_type == SOCIAL_TWITTER) {
			return 111;
		} else if (app_type == SOCIAL_FACEBOOK_MESSENGER) {
			return 115;
		} else if (app_type == SOCIAL_QQ) {
			return bCycle ? 106 : 105;
		} else if (app_type == SOCIAL_LINE_GAME) {
			return NT_SHARE_TYPE_LINE_GAME;
		} else if (app_type == SOCIAL_DOUYIN) {
			return 302;
		} else if (app_type == SOCIAL_TIKTOK) {
			return 305;
		} else if (app_type == SOCIAL_GODLIKE) {
			return 124;
		}

		return 0;
	}

	/**
	 * Called with 999 and a reason for early rejections, and with 0 or -1 from onShareFinished.
	 */
	public static native void NativeOnShareEnd(int app_type, int succ, String msg);
}
