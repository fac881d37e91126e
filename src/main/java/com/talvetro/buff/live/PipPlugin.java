/*
 * Shows and drives a floating live-stream overlay for a Flutter app: Dart calls arrive on a
 * MethodChannel and are dispatched in onMethodCall, while taps on the overlay's to-app icon are
 * pushed back to Dart through an EventChannel sink. openPip checks the overlay permission, builds
 * the EasyFloat window through showFloat, and once it exists, binds its child views into fields
 * via setFloatViewHandle and screenFloatSet. setMsg and setLikeAndOnlineCount then write into
 * those views, so they depend on a window having been created first. closePip dismisses the window
 * and stops its helper dialog and timer.
 */
package com.talvetro.buff.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetro.buff.R;
import com.talvetro.buff.live.util.CheckScreenSizeUtil;
import com.talvetro.buff.live.util.ColorUtils;
import com.talvetro.buff.live.util.DeviceUtil;
import com.talvetro.buff.live.util.FloatUtil;
import com.talvetro.buff.live.util.PipEmojiUtil;
import com.talvetro.buff.live.util.PipUtil;
import com.talvetro.buff.live.view.listview.ChatList;
import com.talvetro.buff.live.view.listview.ChatListAdapter;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.permission.PermissionUtils;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PipPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  private static final String FloatTAG = "PipWindow";
  public static final String STREAM = "com.pip.click/stream";
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;
  private Context context;
  private View floatView;
  public static String TAG = "channel_pip_plugin";
  /**
   * Set while Dart listens on the STREAM channel and cleared on cancel, so click events are
   * dropped whenever no listener is attached.
   */
  private EventChannel.EventSink clickStream;
  /**
   * These view fields stay null until the float window's created callback runs screenFloatSet; the
   * state methods below read them directly.
   */
  private LinearLayout rightContent;
  private LinearLayout centerContent1;
  private LinearLayout centerContent2;
  private FrameLayout chatListContainer;
  private ListView chatListWidget;
  private ImageView expandedIcon;

  private Activity activity;

  private MethodChannel.Result _result;

  /**
   * The activity given here, not the engine binding, is what the float window, permission check,
   * resources and to-app jump use; the event channel is registered immediately, before the plugin
   * is attached to the engine.
   */
  public PipPlugin(Activity activity, FlutterEngine flutterEngine) {
    this.activity = activity;
    Log.d(CHANNEL, "初始化");
    EventChannel eventChannel = new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), STREAM);

    eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onListen(Object o, EventChannel.EventSink eventSink) {
        clickStream = eventSink;
      }

      @Override
      public void onCancel(Object o) {
        clickStream = null;
      }
    });
  }

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    Log.d(CHANNEL, "onAttachedToEngine");
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL);
    // The application context is kept for the screen-size check started in openPip.
    context = flutterPluginBinding.getApplicationContext();
    channel.setMethodCallHandler(this);
  }


  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    Log.d(CHANNEL, "onDetachedFromEngine");
    channel.setMethodCallHandler(null);
    channel = null;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    Log.d(CHANNEL, "PipPlugin::onMethodCall:::" + call.method);

    // This is a substring test on the joined names, so it gates setLikeAndOnlineCount and setMsg.
    // While no window is shown it replies null and does nothing.
    if (!EasyFloat.isShow(FloatTAG) && "setLikeAndOnlineCount,setMsg".contains(call.method)) {
      Log.d(CHANNEL, "非主播开启屏幕共享不允许使用:" + call.method + "方法");
      result.success(null);
      return;
    }
    this._result = result;
    switch (call.method) {
      // Replies "success" even when openPip returned early because a window was already shown, or
      // sent the user to settings for lack of permission.
      case "openPip":
        openPip();
        result.success("success");
        break;
      case "closePip":
        EasyFloat.dismiss(FloatTAG);
        Log.e(TAG, "屏幕共享悬浮窗功能 ==> dismiss[closePip]");
        FloatUtil.cancelAlertDialog();
        // The timer is only cancelled if it exists, so closing with no prior openPip does not fail
        // on it.
        if (CheckScreenSizeUtil.mCheckScreenSizeTimer != null) {
          CheckScreenSizeUtil.mCheckScreenSizeTimer.cancel();
        }
        result.success("success");
        break;

      case "setLikeAndOnlineCount":
        setLikeAndOnlineCount(call.argument("onlineCountCalcNum"), call.argument("likeCountCalcNum"));
        result.success("success");
        break;
      case "setMsg":
        String name = call.argument("name");
        String content = call.argument("content");
        // The list must be non-null; toString is called on it before setMsg runs.
        List chatList = call.argument("chatList");
        Log.d("Q1", "chatList：：" + chatList.toString());
        setMsg(name, content, chatList);
        result.success("success");
        break;
      case "isShowPip":
        result.success(EasyFloat.isShow(FloatTAG));
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  public static String CHANNEL = "channel_pip_plugin";

  /**
   * Arguments arrive as Strings from Dart; String.valueOf turns a missing one into the text "null"
   * rather than failing.
   */
  void setLikeAndOnlineCount(String onlineCount, String like) {
    TextView onlineCountUI = floatView.findViewById(R.id.id_online_num);
    onlineCountUI.setText(String.valueOf(onlineCount));
    TextView likeCountUI = floatView.findViewById(R.id.id_like_mum);
    likeCountUI.setText(String.valueOf(like));
    Log.d(TAG, "设置完毕，在线人数:" + onlineCount + "，点赞数量：" + like);
  }

  void setMsg(String name, String content, List<HashMap> chatList) {
    Log.d(TAG, "设置弹幕消息::" + content);
    Log.d(TAG, "floatView是否为空::" + String.valueOf(floatView == null));
    View view = floatView.findViewById(R.id.live_message);
    TextView txtMagContent = view.findViewById(R.id.txt_mag_content);
    // Name and content are embedded in HTML font markup, so any tags inside content, such as img,
    // are interpreted by Html.fromHtml rather than shown literally.
    String text = "<font color=\"#8CE7FF\">" + name + "</font> " + "<font color=\"#FFFFFF\">" + content + "</font>";
    txtMagContent.setText(Html.fromHtml(text, new Html.ImageGetter() {
      @Override
      public Drawable getDrawable(String source) {
        // Each img source is mapped to a drawable through PipEmojiUtil and drawn at 1/2.5 of its
        // intrinsic size, e.g. a 60x60 emoji becomes 24x24.
        Drawable drawable = activity.getResources().getDrawable(PipEmojiUtil.getResourceId(source));
        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() / 2.5), (int) (drawable.getIntrinsicHeight() / 2.5));
        return drawable;
      }
    }, null), TextView.BufferType.SPANNABLE);

    // The whole list is rebuilt from the Dart maps on every call; nothing is kept from earlier
    // calls.
    LinkedList<ChatList> newChatList = new LinkedList<>();
    for (int i = 0; i < chatList.size(); i++) {
      String itemName = String.valueOf(chatList.get(i).get("name"));
      String itemContent = String.valueOf(chatList.get(i).get("content"));
      // type must arrive as an Integer for this unboxing cast to succeed.
      int type = (int) chatList.get(i).get("type");
      String nickName;
      // Items whose type PipUtil marks get a full-width colon after the name; others get a plain
      // space.
      if (PipUtil.isAddMark(type)) {
        nickName = itemName + "：";
      } else {
        nickName = itemName + " ";
      }
      newChatList.add(new ChatList(nickName, itemContent, type));
    }
    // 如果有数据，则隐藏 X 暂无弹幕提示
    if (newChatList.size() > 0) {
      TextView noChatDataTip = floatView.findViewById(R.id.no_chat_data_tip);
      noChatDataTip.setVisibility(View.GONE);
    }
    ChatListAdapter adapter = new ChatListAdapter(newChatList, activity.getApplicationContext());
    chatListWidget.setAdapter(adapter);
    // Scrolls to the last, newest item of the freshly set adapter.
    chatListWidget.setSelection(chatListWidget.getCount() - 1);
  }

  void openPip() {
    // Guards against creating a second window with the same tag.
    if (EasyFloat.isShow(FloatTAG)) {
      Log.e(TAG, "已经显示了悬浮窗，不可再显示");
      return;
    }

    if (PermissionUtils.checkPermission(activity)) {
      Log.e(TAG, "checkPermission => 有权限，可以显示悬浮窗");
      showFloat(activity, R.layout.home_float, new OnFloatCallbacks() {
        @Override
        public void createdResult(boolean isCreated, String msg, View view) {
          // msg可为 创建成功，权限被回绝，可用区域不足
          // view即为浮窗View，可根据业务需求做后续配置。
          floatView = view;
          setFloatViewHandle(activity, floatView);
        }

        @Override
        public void drag(View view, MotionEvent motionEvent) {
        }

        @Override
        public void dragEnd(View view) {
        }

        @Override
        public void dismiss() {
        }

        @Override
        public void hide(View view) {
        }

        @Override
        public void show(View view) {
        }

        @Override
        public void touchEvent(View view, MotionEvent motionEvent) {
        }
      });

      // Starts right after show is requested, so it runs while the window is still being created
      // asynchronously.
      CheckScreenSizeUtil.startCheckScreenSize(context, FloatTAG);
    } else {
      // 没有悬浮窗权限，跳转到设置
      DeviceUtil.jumpToSetting(activity);
    }
  }

  /**
   * Collapsed but visible state: buttons and the summary block shown, down arrow, expanded block
   * and chat list hidden.
   */
  private void floatStateDef() {
    rightContent.setVisibility(View.VISIBLE);
    centerContent1.setVisibility(View.VISIBLE);
    floatStateExpandedBt(false);
    // 未展开的状态隐藏掉
    centerContent2.setVisibility(View.GONE);
    chatListContainer.setVisibility(View.GONE);
  }

  /**
   * Expanded state: the summary block is swapped for the expanded block and the chat list, and the
   * arrow points up.
   */
  private void floatStateAllExpanded() {
    rightContent.setVisibility(View.VISIBLE);
    centerContent2.setVisibility(View.VISIBLE);
    floatStateExpandedBt(true);

    // 展开了，显示聊天列表
    chatListContainer.setVisibility(View.VISIBLE);
    // 展开了，隐藏用户信息
    centerContent1.setVisibility(View.GONE);
  }

  // 设置为全部不展开的
  private void floatStateAllUnExpanded() {
    // 右侧按钮全部隐藏
    rightContent.setVisibility(View.GONE);
    // 聊天列表全部隐藏
    chatListContainer.setVisibility(View.GONE);
  }

  private void floatStateExpandedBt(Boolean isExpanded) {
    if (isExpanded) {
      // 展开状态，按钮需要变成收起的箭头 icon
      expandedIcon.setImageResource(R.mipmap.float_arrow_up);
    } else {
      // 未展开状态，按钮则为展开的箭头 icon
      expandedIcon.setImageResource(R.mipmap.float_arrow_down);
    }
  }

  /**
   * Toggles on the right buttons' visibility: hidden leads back to the collapsed default, anything
   * else hides everything.
   */
  private void moreIconClick() {
    if (rightContent.getVisibility() == View.GONE) {
      // 当前是全部隐藏状态
      floatStateDef();
    } else {
      floatStateAllUnExpanded();
    }
  }

  /**
   * Toggles on the expanded block's visibility between the fully expanded and collapsed default
   * states.
   */
  private void expandedIconClick() {
    if (centerContent2.getVisibility() == View.GONE) {
      floatStateAllExpanded();
    } else {
      floatStateDef();
    }
  }

  private void screenFloatSet(Activity okActivity, View root) {
    // home_float

    // 右侧按钮
    rightContent = root.findViewById(R.id.ic_right_content);
    // 默认状态显示的信息
    centerContent1 = root.findViewById(R.id.center_content1);
    // 展开后样式显示的内容
    centerContent2 = root.findViewById(R.id.center_content2);
    // 聊天窗口框
    chatListContainer = root.findViewById(R.id.chat_list_container);
    chatListWidget = root.findViewById(R.id.chat_list_view);
    expandedIcon = root.findViewById(R.id.id_expanded);
    ImageView toAppIcon = root.findViewById(R.id.to_app);

    toAppIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Foreground state is read before jumpToApp, since the jump itself can change it.
        boolean isForeground = FloatUtil.isAppRunningForeground(okActivity);

        FloatUtil.jumpToApp(activity);
        if (clickStream != null) {
          // Dart receives "click;" followed by FloatPlugin.status, only while a listener is
          // attached.
          clickStream.success("click;" + FloatPlugin.status);
        }
        Log.e(TAG, "Click on the hover window， isAppForeground => " + isForeground);

        if (isForeground) {
          FloatUtil.checkIsLaunch(activity);
        }
      }
    });

    // 聊天列表
    LinkedList<ChatList> chatList = new LinkedList<>();
    // An empty adapter is installed first so the list is valid before setMsg replaces it.
    ChatListAdapter chatListAdapter = new ChatListAdapter(chatList, okActivity.getApplicationContext());

    chatListWidget.setAdapter(chatListAdapter);
    // 触摸聊天列表时禁止拖动浮窗，抬起后恢复
    chatListWidget.setOnTouchListener((v, event) -> {
      // UP and CANCEL end the touch and enable dragging again; every other action, MOVE too,
      // disables it. Returning false lets the list still scroll.
      switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          EasyFloat.dragEnable(true, FloatTAG);
          break;
        case MotionEvent.ACTION_DOWN:
        default:
          EasyFloat.dragEnable(false, FloatTAG);
          break;
      }
      return false;
    });

    // Only two controls switch states: the more icon toggles the buttons and the expand icon
    // toggles expansion.
    ImageView moreIcon = root.findViewById(R.id.more_icon);
    moreIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        moreIconClick();
      }
    });
    expandedIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        expandedIconClick();
      }
    });
  }

  private void setFloatViewHandle(Activity okActivity, View root) {
    // 半透明的背景
    root.setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK, (int) (255 * 0.6f)));

    // View fields and click handlers are bound only inside this API 21 check, together with the
    // outline clipping.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      LinearLayout floatIconBg = root.findViewById(R.id.float_bg);
      screenFloatSet(okActivity, root);
      // The outline is recomputed from the view's current size on each call, with a 10 px corner
      // radius, and clipping makes children follow the rounded corners.
      ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
          outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 10); //10是圆角的大小值
        }
      };
      floatIconBg.setOutlineProvider(viewOutlineProvider);
      floatIconBg.setClipToOutline(true);

      root.setOutlineProvider(viewOutlineProvider);
      root.setClipToOutline(true);
    }
  }

  private void showFloat(Activity activity, int layoutId, OnFloatCallbacks onFloatCallbacks) {
    // 使用 DisplayMetrics 来获取屏幕信息
    WindowManager windowManager = activity.getWindowManager();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    // 获取默认的显示
    Display display = windowManager.getDefaultDisplay();
    // 获取显示的度量信息
    display.getMetrics(displayMetrics);
    // Starts at the left edge, 0 px horizontal and 50 px vertical offset, and keeps start gravity
    // when the layout size changes.
    int gravity = Gravity.START;
    int offset = 50;
    EasyFloat.with(activity)
      .setLayout(layoutId)
      .setShowPattern(ShowPattern.ALL_TIME)
      .setSidePattern(SidePattern.RESULT_HORIZONTAL)
      .setDragEnable(true)
      .hasEditText(false)
      .setGravity(gravity, 0, offset)
      .setLayoutChangedGravity(gravity)
      .setAnimator(null)
      .registerCallbacks(onFloatCallbacks)
      .setTag(FloatTAG)
      .show();
  }

}
