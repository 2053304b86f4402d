/*
 * Shows a full-screen share popup and hands the chosen target to the Umeng share SDK. The
 * constructor stores the raw share string, inflates the layout and wires the buttons, then parses
 * the string into a JSON object whose "href", "title" and "desc" keys feed each share. Tapping a
 * target starts the share and dismisses the popup at once. The result comes back later through
 * umShareListener, which notifies the optional OnPopupWindowShareListener only on success. On
 * devices with a navigation bar, a bottom spacer is sized to its height so the buttons are not
 * hidden behind it.
 */
package com.galsatix.smartpark.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.util.T;
import com.galsatix.smartpark.util.WechatShareUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * 微信分享弹窗
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

  private View mContentView;
  private LayoutInflater mInflater;
  private Context mContext;
  private Activity mActivity;
  /**
   * Parsed form of mShareData. It is never null after construction, because initData falls back to
   * an empty object.
   */
  private JSONObject mShareDataObj;
  /**
   * May stay null. Both places that call it check for null first.
   */
  private OnPopupWindowShareListener mOnPopupWindowShareListener;
  private String mShareType;
  /**
   * Raw JSON text passed to the constructor. It is parsed only once, in initData.
   */
  private final String mShareData;
  private boolean isWebview;

  public void setOnPopupWindowShareListener(OnPopupWindowShareListener
      onPopupWindowShareListener) {
    mOnPopupWindowShareListener = onPopupWindowShareListener;
  }

  public SharePopupWindow(Activity activity, Context context, String shareData, boolean isWebview) {
    super(context);
    mContext = context;
    mActivity = activity;
    mShareData = shareData;
    this.isWebview = isWebview;
    // initData runs after the views exist; nothing reads mShareDataObj until a button is tapped.
    initContentView();
  }

  private void initContentView() {
    mInflater = LayoutInflater.from(mContext);
    mContentView = mInflater.inflate(R.layout.popup_wechat_invited, null);
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    // Both dimensions are MATCH_PARENT, so the popup covers the whole window and the layout places
    // the visible panel itself.
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    setContentView(mContentView);
    setFocusable(true);
    setOutsideTouchable(true);
    setTouchable(true);
    initView();
    initData();
  }

  private void initView() {
    mContentView.findViewById(R.id.tv_wx_friends).setOnClickListener(this);
    mContentView.findViewById(R.id.tv_wx_friends_circle).setOnClickListener(this);
    mContentView.findViewById(R.id.tv_qq_friends).setOnClickListener(this);
    mContentView.findViewById(R.id.tv_qq_friends_circle).setOnClickListener(this);
    mContentView.findViewById(R.id.tv_cancle_button).setOnClickListener(this);
    // The spacer stays in its layout-defined state unless a navigation bar is detected; then it is
    // given the bar's pixel height and made visible.
    if (checkDeviceHasNavigationBar(mContext)) {
      ((TextView) mContentView.findViewById(R.id.view_bottom_height)).setHeight(
          getNavigationBarHeight());
      ((TextView) mContentView.findViewById(R.id.view_bottom_height)).setVisibility(
          View.VISIBLE);
    }
  }

  private void initData() {
    try {
      // With malformed input the object ends up empty. Every later getString then throws
      // JSONException, which shareWay catches, so tapping a target only closes the popup.
      mShareDataObj = new JSONObject(mShareData);
    } catch (JSONException e) {
      e.printStackTrace();
      mShareDataObj = new JSONObject();
    }
  }

  @Override
  public void onClick(View view) {
    // Each of the four target buttons starts a share and then dismisses. Cancel only dismisses,
    // and any other id is ignored.
    switch (view.getId()) {
      case R.id.tv_wx_friends:
        shareWay(SHARE_MEDIA.WEIXIN);
        // dismiss is called while the share is still in progress. The outcome arrives afterwards
        // through umShareListener, which does not depend on the popup being shown.
        dismiss();
        break;
      case R.id.tv_wx_friends_circle:
        shareWay(SHARE_MEDIA.WEIXIN_CIRCLE);
        dismiss();
        break;
      case R.id.tv_qq_friends:
        shareWay(SHARE_MEDIA.QQ);
        dismiss();
        break;
      case R.id.tv_qq_friends_circle:
        shareWay(SHARE_MEDIA.QZONE);
        dismiss();
        break;
      case R.id.tv_cancle_button: {
        dismiss();
        break;
      }
    }
  }

  /**
   * 友盟分享
   * @param share_media
   */
  private void shareWay(SHARE_MEDIA share_media) {

    try {
      // The thumbnail is always the bundled app icon drawable, whatever the share data contains.
      UMImage image = new UMImage(mContext, R.drawable.icon);
      // getString throws if "href", "title" or "desc" is missing. The catch below then skips the
      // share, and no listener is called.
      UMWeb web = new UMWeb(mShareDataObj.getString("href"));
      web.setTitle(mShareDataObj.getString("title"));//标题
      web.setThumb(image);  //缩略图
      web.setDescription(mShareDataObj.getString("desc"));//描述
      new ShareAction(mActivity).setPlatform(share_media)
          .withMedia(web)
          .setCallback(umShareListener)
          .share();
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  /**
   * Of the SDK callbacks, only onResult reaches the outer listener. onStart and onCancel do
   * nothing.
   */
  private UMShareListener umShareListener = new UMShareListener() {
    /**
     * @descrption 分享开始的回调
     * @param platform 平台类型
     */
    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    /**
     * @descrption 分享成功的回调
     * @param platform 平台类型
     */
    @Override
    public void onResult(SHARE_MEDIA platform) {
      if (mOnPopupWindowShareListener != null) {
        mOnPopupWindowShareListener.onPopupWindowShare();
      }
    }

    /**
     * @descrption 分享失败的回调
     * @param platform 平台类型
     * @param t 错误原因
     */
    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
      // A toast appears only when the error message contains this code; every other failure is
      // silent.
      if (t.getMessage().contains("2008")) {
        T.showShort(mContext,"没有安装应用");
      }
    }

    /**
     * @descrption 分享取消的回调
     * @param platform 平台类型
     */
    @Override
    public void onCancel(SHARE_MEDIA platform) {

    }
  };

  /**
   * 分享网页到微信
   *
   * @param scene SendMessageToWX.Req.WXSceneSession 会话
   * SendMessageToWX.Req.WXSceneTimeline 朋友圈
   * SendMessageToWX.Req.WXSceneFavorite 收藏}
   */
  private void shareWebPage(int scene) {
    try {

      WXWebpageObject webpage = new WXWebpageObject();
      webpage.webpageUrl = mShareDataObj.getString("href");
      WXMediaMessage msg = new WXMediaMessage(webpage);
      msg.title = mShareDataObj.getString("title");
      msg.description = mShareDataObj.getString("desc");
      Bitmap bitmap = null;
      if (mShareDataObj.toString().contains("logo")) {
        bitmap = ImageLoader.getInstance().loadImageSync(mShareDataObj.getString("logo"));
      } else {
        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
      }
      Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
      bitmap.recycle();
      msg.thumbData = WechatShareUtil.bmpToByteArray(thumbBmp, true);
      SendMessageToWX.Req req = new SendMessageToWX.Req();
      req.transaction = buildTransaction("webpage");
      req.message = msg;
      req.scene = scene;
      GlobalApplication.getApi().sendReq(req);
      if (mOnPopupWindowShareListener != null) {
        mOnPopupWindowShareListener.onPopupWindowShare();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private String buildTransaction(final String type) {

    // With type "webpage", the id is "webpage" followed by the current time in milliseconds. A
    // null type gives the milliseconds alone.
    return (type == null) ? String.valueOf(System.currentTimeMillis())
        : type + System.currentTimeMillis();
  }

  public void show(View view) {
    // The popup is centred in the window of the given view, with no offset.
    super.showAtLocation(view, Gravity.CENTER, 0, 0);
  }

  @Override
  public void onDismiss() {
  }

  //微信接口分享回调成功接口
  public interface OnPopupWindowShareListener {

    void onPopupWindowShare();
  }

  public String getmShareType() {
    return mShareType;
  }

  public void setmShareType(String mShareType) {
    this.mShareType = mShareType;
  }

  /**
   * 判断是否存在虚拟按键
   *
   * @return
   */
  public static boolean checkDeviceHasNavigationBar(Context context) {
    boolean hasNavigationBar = false;
    Resources rs = context.getResources();
    // getIdentifier returns 0 when the framework has no such bool, and hasNavigationBar then stays
    // false.
    int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
    if (id > 0) {
      hasNavigationBar = rs.getBoolean(id);
    }
    try {
      Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
      Method m = systemPropertiesClass.getMethod("get", String.class);
      // The system property overrides the resource value. "1" means hardware keys, so no bar, and
      // "0" forces a bar. Any other value, or a reflection failure caught below, keeps the
      // resource result.
      String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
      if ("1".equals(navBarOverride)) {
        hasNavigationBar = false;
      } else if ("0".equals(navBarOverride)) {
        hasNavigationBar = true;
      }
    } catch (Exception e) {

    }
    return hasNavigationBar;
  }

  /**
   * 获取虚拟按键的高度
   *
   * @return
   */
  public int getNavigationBarHeight() {
    Resources resources = mContext.getResources();
    // This reads the framework's own navigation bar height dimension, converted to pixels.
    int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
    int height = resources.getDimensionPixelSize(resourceId);
    return height;
  }
}
