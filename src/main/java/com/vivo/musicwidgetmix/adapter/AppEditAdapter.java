/*
 * Backs a settings list in which the user chooses and orders favorite app keys, moves keys to and
 * from a second list, and opens an app store for suggested apps. loadData reads three key lists
 * and getEditItem maps each position onto them. Every row uses one inflated layout, and
 * bindItemViewHolder shows the part that fits the row. Edit buttons move keys between favoriteList
 * and otherList, and the order handle starts an ItemTouchHelper drag that only swaps favorites;
 * saveListOrder writes both lists back. The constructor fetches recommendation data on a pool
 * thread and posts it to the main looper, where parseStoreData builds the AppInfo records
 * onInstallClick reads.
 */
package com.vivo.musicwidgetmix.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.utils.AppInfoUtils;
import com.vivo.musicwidgetmix.utils.AppListUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.HttpUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.NetworkUtils2;
import com.vivo.musicwidgetmix.utils.StatementUtils;
import com.vivo.musicwidgetmix.utils.TextViewUtils;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;
import com.vivo.musicwidgetmix.utils.WeakHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppEditAdapter extends RecyclerView.Adapter {
    private static final String TAG = "WidgetAppEditActivity";
    /**
     * Row-kind codes kept in each EditItem, which bindItemViewHolder switches on. RecyclerView
     * itself sees a single view type, because getItemViewType is not overridden in this class.
     */
    private static final int TYPE_DIVIDER = 1;
    private static final int TYPE_INNER_ITEM = 3;
    private static final int TYPE_MORE_ITEM = 4;
    private static final int TYPE_MORE_TIP_ITEM = 5;
    private static final int TYPE_SUB_TITLE = 2;
    /**
     * Receives the worker thread's response and runs parseStoreData on the main looper.
     */
    private AdapterHandler handler;
    /**
     * Store entries parsed by parseStoreData, which onInstallClick searches by package name. Only
     * the constructor clears it; each parse appends.
     */
    private List<AppInfo> appInfoList;
    private Context context;
    /**
     * Favorite keys as decimal strings in display order, shown as rows 0 to size-1. These are the
     * only rows a drag can reorder.
     */
    private List<String> favoriteList;
    private float fontScale;
    private boolean darkMode;
    /**
     * Number of favorites AppListUtils reports as installed; refreshHeights sets it and uses it to
     * size the drag area.
     */
    private int installedFavoriteCount;
    /**
     * Pixel height given to app rows; starts at 50dp, and bindItemViewHolder may raise it for
     * large fonts.
     */
    private int itemHeight;
    /**
     * Drag bounds in pixels inside the RecyclerView; listTop stays 0 and refreshHeights sets
     * listBottom.
     */
    private float listBottom;
    private float listTop;
    /**
     * Time of the last handled edit tap on the elapsed-realtime clock, used for the 300 ms
     * debounce.
     */
    private long lastClickTime;
    private int moreTipHeight;
    /**
     * Non-favorite keys as strings, shown below the header row that follows the favorites.
     */
    private List<String> otherList;
    /**
     * Holds the raw recommendation response or one of the markers permission_error, net_error or
     * null_error. Both the worker thread and the main thread write it, and readers check it for
     * the substring value before trusting it.
     */
    private String storeData;
    private int tallItemHeight;
    /**
     * Keys of suggested apps, shown after the tip row with install buttons.
     */
    private List<String> thirdPartyList;


    private ItemTouchHelper itemTouchHelper;

    /**
     * Draws the dragged row and restores it afterwards; it is built after itemTouchHelper because
     * it wraps it.
     */
    private DragHelper dragHelper;


    /**
     * The int argument is really the view type, which is always 0 here. Every row inflates the
     * same layout, and binding decides which part is visible.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createItemViewHolder(parent, position);
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns ItemViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    /**
     * Converts the fixed sizes to pixels, builds the drag callback and starts the recommendation
     * request. The outcome reaches storeData either at once as an error marker or later through
     * handler.
     */
    public AppEditAdapter(Context p_context) {
        listTop = 0;
        appInfoList = new ArrayList<>();
        installedFavoriteCount = 0;
        itemHeight = 0;
        tallItemHeight = 0;
        moreTipHeight = 0;
        storeData = "";
        darkMode = false;
        // The callback reads the context field lazily, so it is set only after this object is
        // built.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            public int getMovementFlags(RecyclerView recyclerview, RecyclerView.ViewHolder viewholder) {
                // 3 is ItemTouchHelper.UP | DOWN (1 | 2), so rows move only vertically; a swipe
                // flag of 0 turns off swiping.
                return makeMovementFlags(3, 0);
            }

            // Called for each step of a drag. canDropOver has already limited both rows to
            // favorites, so both adapter positions index favoriteList directly.
            public boolean onMove(RecyclerView recyclerview, RecyclerView.ViewHolder viewholder, RecyclerView.ViewHolder target) {
                int position = viewholder.getAdapterPosition();
                int targetPosition = target.getAdapterPosition();
                String changeOption;
                // The spoken text names the row being passed: "before" it when moving up, "after"
                // it when moving down.
                if (position > targetPosition) {
                    changeOption = context.getString(R.string.text_description_change_to_before, getEditItem(targetPosition).getName());
                } else {
                    changeOption = context.getString(R.string.text_description_change_to_after, getEditItem(targetPosition).getName());
                }
                // Tag 100 marks the row as moving; clearView sets it back to 0 when the drag ends.
                viewholder.itemView.setTag(R.string.app_name, Integer.valueOf(100));
                // Only favoriteList changes; the adapter is then told of the move so the views
                // follow without a full rebind.
                Collections.swap(favoriteList, position, targetPosition);
                notifyItemMoved(position, targetPosition);
                recyclerview.announceForAccessibility(changeOption);
                return true;
            }

            // dY is the vertical offset. It is clamped so the row cannot be drawn above listTop
            // or below listBottom, which refreshHeights recomputes whenever the favorites change.
            public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Keep the dragged item inside the favorite list area
                float top = viewHolder.itemView.getTop() + dY;
                float bottom = (viewHolder.itemView.getHeight() + top);
                // For example, a row whose top is 100px dragged by dY -150 would reach -50, so dY
                // becomes -100 and the row stops at y 0.
                if (top <= listTop) {
                    dY = listTop - viewHolder.itemView.getTop();
                } else if (bottom >= listBottom) {
                    // Past the bottom limit, dY instead lines the row's bottom up with listBottom.
                    dY = listBottom - viewHolder.itemView.getBottom();
                }
                // The clamped offset goes to DragHelper, which does the actual drawing.
                dragHelper.onChildDraw(canvas, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive);
            }

            // Passes every selection change to DragHelper, including the end of a drag.
            public void onSelectedChanged(RecyclerView.ViewHolder viewholder, int position) {
                dragHelper.onSelectedChanged(viewholder, position);
            }

            // Long-press dragging is off; drags start only through startDrag, called by the order
            // handle's touch and long-click listeners.
            public boolean isLongPressDragEnabled() {
                return false;
            }

            // The swipe flag is 0, so ItemTouchHelper never reports a swipe.
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            // Both rows must have sub-type 102, which getEditItem gives only to positions below
            // favoriteList.size(). This stops a drag from crossing into the header, the other apps
            // or the store rows.
            public boolean canDropOver(RecyclerView recyclerview, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
                if (getEditItem(current.getAdapterPosition()).getSubType() != 102)
                    return false;
                if (getEditItem(target.getAdapterPosition()).getSubType() != 102)
                    return false;
                return super.canDropOver(recyclerview, current, target);
            }

            // Restores the row's look and clears the moving tag set in onMove.
            public void clearView(RecyclerView recyclerview, RecyclerView.ViewHolder viewHolder) {
                dragHelper.onClearView(viewHolder.itemView);
                viewHolder.itemView.setTag(R.string.app_name, Integer.valueOf(0));
            }
        });

        dragHelper = new DragHelper(itemTouchHelper);
        // The clock starts at creation, so onEditClick ignores taps in the first 300 ms.
        lastClickTime = SystemClock.elapsedRealtime();
        context = p_context;
        // Read once; binding uses this value for the lifetime of the adapter.
        darkMode = DeviceSettingsUtils.isNightModeUsed(context);
        fontScale = context.getResources().getConfiguration().fontScale;
        appInfoList.clear();
        // Fixed heights converted from dp to pixels for this screen density.
        itemHeight = DeviceSettingsUtils.dpToPx(context, 50);
        tallItemHeight = DeviceSettingsUtils.dpToPx(context, 68);
        moreTipHeight = DeviceSettingsUtils.dpToPx(context, 65);
        // Created before the request starts so the worker always has a handler to post to.
        handler = new AdapterHandler(this, context.getMainLooper());

        // While the statement still needs to be shown, no request is made and appInfoList stays
        // empty.
        if (StatementUtils.needShowStatement(p_context)) {
            LogUtils.debug(TAG, "NOT AGREE PERMISSION");
            storeData = "permission_error";
        } else {
            int netType = NetworkUtils2.getNetworkType(context);
            LogUtils.debug(TAG, "CONNECT NET == " + netType);
            // A network type of 0 takes the no-network branch: no request is made and the marker
            // is stored.
            if (netType == 0) {
                LogUtils.debug(TAG, "NOT CONNECT NET");
                storeData = "net_error";
            } else {
                // The request blocks, so it runs on the pool. The worker sets storeData and also
                // posts the same text as message 100.
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    public void run() {
                        Map<String, String> params = HttpUtils.getCommonParams(context);
                        // The service base URL can be overridden with the musicwidgetmix.recommend
                        // system property.
                        storeData = HttpUtils.requestData(System.getProperty("musicwidgetmix.recommend", "https://recommend-service.example/") + "third-service/recommend/atomic-walkman", params, "UTF-8", context, false);
                        try {
                            // The post is delayed 100 ms. If the thread is interrupted, nothing is
                            // posted: storeData is set but appInfoList stays empty.
                            Thread.sleep(100L);
                            if (handler != null) {
                                Message message = new Message();
                                message.obj = storeData;
                                message.what = 100;
                                handler.sendMessage(message);
                            }
                        } catch (InterruptedException e) {
                            LogUtils.debug(TAG, "getDataFromStore error", e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Must run before the list shows anything, because getItemCount returns 0 while any of the
     * three lists is null. It replaces all lists from storage, so in-memory changes made since the
     * last saveListOrder are lost.
     */
    public void loadData() {
        favoriteList = Collections.synchronizedList(AppListUtils.getFavoriteList(context));
        otherList = AppListUtils.getOtherList(context);
        LogUtils.debug(TAG, "loadData== " + favoriteList + " otherList== " + otherList);
        LogUtils.debug(TAG, "getSupportPkgList== " + AppUtils.getSupportedUninstalledPackages(context));
        thirdPartyList = AppListUtils.getAvailableAppIds(context);
        // listBottom depends on favoriteList, so it is recomputed before the full rebind.
        refreshHeights();
        notifyDataSetChanged();
    }

    /**
     * type is the stored key of an app. Text that does not parse falls back to 3. Any unlisted
     * number, including 3, is shown as local music. MainApplication.packageSupportMap must hold an
     * entry for every package used here, because unboxing a missing entry throws.
     */
    private EditItem createEditItem(String type, int position, int flag) {
        int typeNum;
        try {
            typeNum = Integer.parseInt(type);
        } catch (Exception exception) {
            LogUtils.debug(TAG, "error = " + exception.toString());
            typeNum = 3;
        }
        // Each branch pairs a key with a display string and a package name. The boolean argument
        // is the negated packageSupportMap entry for that package, and the last argument is empty.
        switch (typeNum) {
            case 0:
                return new EditItem(position, flag, AppInfoUtils.getEditAppIcon(context, typeNum, darkMode), typeNum, context.getString(R.string.i_music_name), "com.android.bbkmusic", !MainApplication.packageSupportMap.get("com.android.bbkmusic"), "");
            case 1:
                return new EditItem(position, flag, AppInfoUtils.getEditAppIcon(context, typeNum, darkMode), typeNum, context.getString(R.string.qq_music_name), "com.tencent.qqmusic", !MainApplication.packageSupportMap.get("com.tencent.qqmusic"), "");
            case 4:
                return new EditItem(position, flag, AppInfoUtils.getEditAppIcon(context, typeNum, darkMode), typeNum, context.getString(R.string.ximalaya_music_name), "com.ximalaya.ting.android", !MainApplication.packageSupportMap.get("com.ximalaya.ting.android"), "");
            case 5:
                return new EditItem(position, flag, AppInfoUtils.getEditAppIcon(context, typeNum, darkMode), typeNum, context.getString(R.string.kugou_music_name), "com.zaltatro.android", !MainApplication.packageSupportMap.get("com.zaltatro.android"), "");
            case 6:
                return new EditItem(position, flag, AppInfoUtils.getEditAppIcon(context, typeNum, darkMode), typeNum, context.getString(R.string.netease_music_name), "com.netease.cloudmusic", !MainApplication.packageSupportMap.get("com.netease.cloudmusic"), "");
            case 8:
                return new EditItem(position, flag, AppInfoUtils.getEditAppIcon(context, typeNum, darkMode), typeNum, context.getString(R.string.lazypeople_music_name), "bubei.tingshu", !MainApplication.packageSupportMap.get("bubei.tingshu"), "");
            case 9:
                return new EditItem(position, flag, AppInfoUtils.getEditAppIcon(context, typeNum, darkMode), typeNum, context.getString(R.string.kuwo_music_name), "cn.kuwo.player", !MainApplication.packageSupportMap.get("cn.kuwo.player"), "");
            case 10:
                return new EditItem(position, flag, AppInfoUtils.getEditAppIcon(context, typeNum, darkMode), typeNum, context.getString(R.string.migu_music_name), "cmccwm.mobilemusic", !MainApplication.packageSupportMap.get("cmccwm.mobilemusic"), "");
            case 11:
                return new EditItem(position, flag, AppInfoUtils.getEditAppIcon(context, typeNum, darkMode), typeNum, context.getString(R.string.kugou_lite_music_name), "com.zaltatro.android.lite", !MainApplication.packageSupportMap.get("com.zaltatro.android.lite"), "");
            case 12:
                return new EditItem(position, flag, AppInfoUtils.getEditAppIcon(context, typeNum, darkMode), typeNum, context.getString(R.string.kugou_elder_music_name), "com.zaltatro.android.elder", !MainApplication.packageSupportMap.get("com.zaltatro.android.elder"), "");
            case 13:
                return new EditItem(position, flag, AppInfoUtils.getEditAppIcon(context, typeNum, darkMode), typeNum, context.getString(R.string.xiaoyuzhou_music_name), "app.podcast.cosmos", !MainApplication.packageSupportMap.get("app.podcast.cosmos"), "");
            case 14:
                return new EditItem(position, flag, AppInfoUtils.getEditAppIcon(context, typeNum, darkMode), typeNum, context.getString(R.string.qtradio_music_name), "fm.qingting.qtradio", !MainApplication.packageSupportMap.get("fm.qingting.qtradio"), "");
            case 15:
                return new EditItem(position, flag, AppInfoUtils.getEditAppIcon(context, typeNum, darkMode), typeNum, context.getString(R.string.lizhifm_music_name), "com.yibasan.lizhifm", !MainApplication.packageSupportMap.get("com.yibasan.lizhifm"), "");
            case 16:
                return new EditItem(position, flag, AppInfoUtils.getEditAppIcon(context, typeNum, darkMode), typeNum, context.getString(R.string.qishui_music_name), "com.luna.music", !MainApplication.packageSupportMap.get("com.luna.music"), "");
            case 17:
                return new EditItem(position, flag, AppInfoUtils.getEditAppIcon(context, typeNum, darkMode), typeNum, context.getString(R.string.hyby_music_name), "com.hiby.music", !MainApplication.packageSupportMap.get("com.hiby.music"), "");
            case 18:
                return new EditItem(position, flag, AppInfoUtils.getEditAppIcon(context, typeNum, darkMode), typeNum, context.getString(R.string.moo_music_name), "com.tencent.blackkey", !MainApplication.packageSupportMap.get("com.tencent.blackkey"), "");
            case 19:
                return new EditItem(position, flag, AppInfoUtils.getEditAppIcon(context, typeNum, darkMode), typeNum, context.getString(R.string.fanqie_app_name), "com.xs.fm", !MainApplication.packageSupportMap.get("com.xs.fm"), "");
            case 20:
                return new EditItem(position, flag, AppInfoUtils.getEditAppIcon(context, typeNum, darkMode), typeNum, context.getString(R.string.fanqie_music_name), "com.xs.fm.lite", !MainApplication.packageSupportMap.get("com.xs.fm.lite"), "");
            case 21:
                return new EditItem(position, flag, AppInfoUtils.getEditAppIcon(context, typeNum, darkMode), typeNum, context.getString(R.string.apple_music_name), "com.apple.android.music", !MainApplication.packageSupportMap.get("com.apple.android.music"), "");
            default:
                return new EditItem(position, flag, AppInfoUtils.getEditAppIcon(context, typeNum, darkMode), typeNum, context.getString(R.string.local_music_name), "com.android.bbkmusic", !MainApplication.packageSupportMap.get("com.android.bbkmusic"), "");
        }
    }

    /**
     * The activity attaches this helper to the RecyclerView; dragging works only after that
     * attachment.
     */
    public ItemTouchHelper getItemTouchHelper() {
        return itemTouchHelper;
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int position) {
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_widget_app_edit, parent, false);
        return new ItemViewHolder(view);
    }

    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        // The dark divider color is set only in dark mode. darkMode is fixed for the adapter's
        // life, so a recycled holder never needs it undone.
        if (darkMode) {
            holder.dividingLine1.setBackgroundColor(0x3e000000);
            holder.dividingLine2.setBackgroundColor(0x3e000000);
        }
        EditItem item = getEditItem(position);
        // A holder can be reused for any row kind, so all five parts are hidden first and the
        // switch turns one back on.
        holder.subTitleLayout.setVisibility(View.GONE);
        holder.dividerLayout.setVisibility(View.GONE);
        holder.itemLayout.setVisibility(View.GONE);
        holder.moreLayout.setVisibility(View.GONE);
        holder.moreTipLayout.setVisibility(View.GONE);
        switch (item.getViewType()) {
            case TYPE_DIVIDER:
                if ((item.getSubTitle().equals(context.getString(R.string.edit_sub_title_other))) && otherList.size() == 0) {
                    holder.dividerLayout.setVisibility(View.GONE);
                } else {
                    holder.subTitleLayout.setVisibility(View.VISIBLE);
                    ((TextView) holder.subTitleLayout.findViewById(R.id.sub_title)).setText(item.getSubTitle());
                    TextViewUtils.setHanyiVarTypeface((TextView) holder.subTitleLayout.findViewById(R.id.sub_title), 65);
                }
                break;
            case TYPE_SUB_TITLE:
                holder.dividerLayout.setVisibility(View.VISIBLE);
                // The header over the other apps is hidden, divider included, while otherList is
                // empty. onEditClick rebinds it when the list gets its first entry again.
                if ((item.getSubTitle().equals(context.getString(R.string.edit_sub_title_other))) && otherList.size() == 0) {
                    holder.dividerLayout.setVisibility(View.GONE);
                } else {
                    holder.subTitleLayout.setVisibility(View.VISIBLE);
                    ((TextView) holder.subTitleLayout.findViewById(R.id.sub_title)).setText(item.getSubTitle());
                    TextViewUtils.setHanyiVarTypeface((TextView) holder.subTitleLayout.findViewById(R.id.sub_title), 65);
                }
                break;
            case TYPE_INNER_ITEM:
                holder.itemLayout.setVisibility(View.VISIBLE);
                switch (item.getSubType()) {
                    default:
                        break;
                    case 102:
                        // A favorite shows the remove icon. It is dimmed to half alpha when it is
                        // the only favorite, because onEditClick refuses to remove the last one.
                        holder.itemLayout.findViewById(R.id.button_edit).setBackgroundResource(R.drawable.ic_music_move);
                        holder.itemLayout.findViewById(R.id.button_edit).setContentDescription(context.getString(R.string.text_description_remove, item.getName()));
                        if (favoriteList.size() == 1) {
                            holder.itemLayout.findViewById(R.id.button_edit).setAlpha(0.5f);
                        } else {
                            holder.itemLayout.findViewById(R.id.button_edit).setAlpha(1.0f);
                        }
                        holder.itemLayout.findViewById(R.id.button_order).setVisibility(View.VISIBLE);
                        break;
                    // Other apps show the add icon at full alpha and hide the drag handle, so they
                    // cannot be dragged.
                    case 101:
                        holder.itemLayout.findViewById(R.id.button_edit).setAlpha(1.0f);
                        holder.itemLayout.findViewById(R.id.button_edit).setBackgroundResource(R.drawable.ic_edit_button_remove);
                        holder.itemLayout.findViewById(R.id.button_edit).setContentDescription(context.getString(R.string.text_description_add, item.getName()));
                        holder.itemLayout.findViewById(R.id.button_order).setVisibility(View.GONE);
                        break;
                }
                ((ImageView) holder.itemLayout.findViewById(R.id.app_icon)).setImageBitmap(item.getIcon());
                ((TextView) holder.itemLayout.findViewById(R.id.app_name)).setText(item.getName());

                // At font scale 1.54 and above, the name is limited to one line and ends with an
                // ellipsis.
                if (fontScale >= 1.54f) {
                    ((TextView) holder.itemLayout.findViewById(R.id.app_name)).setMaxLines(1);
                    ((TextView) holder.itemLayout.findViewById(R.id.app_name)).setEllipsize(TextUtils.TruncateAt.END);
                }

                // app_tip is shown when isInstalled() is true. The exception is
                // com.android.bbkmusic when AppUtils says it is not installed.
                if (item.isInstalled()) {
                    if (item.getPackageName().equals("com.android.bbkmusic") && !AppUtils.isPackageInstalled(context, "com.android.bbkmusic")) {
                        holder.itemLayout.findViewById(R.id.app_tip).setVisibility(View.GONE);
                    } else {
                        holder.itemLayout.findViewById(R.id.app_tip).setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.itemLayout.findViewById(R.id.app_tip).setVisibility(View.GONE);
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
                // Only rows showing the tip at font scale 1.12 or more change height. For example,
                // scale 1.2 on a fold phone gives 50dp × 1.2 = 60dp in pixels. On other devices
                // the height changes only from 1.54 up, to 40dp × scale.
                if (fontScale >= 1.12f && holder.itemLayout.findViewById(R.id.app_tip).getVisibility() == View.VISIBLE) {
                    if (MainApplication.getInstance().isFoldPhone()) {
                        itemHeight = (int) (DisplayUtils.dp2px(50f) * fontScale);
                    } else if (fontScale >= 1.54f) {
                        itemHeight = (int) (DisplayUtils.dp2px(40f) * fontScale);
                    }
                }

                // itemHeight is a field, so a height raised here also applies to every app row
                // bound afterwards.
                layoutParams.height = itemHeight;
                holder.itemLayout.setLayoutParams(layoutParams);
                break;
            case TYPE_MORE_ITEM:
                holder.moreLayout.setVisibility(View.VISIBLE);
                ((ImageView) holder.moreLayout.findViewById(R.id.more_app_icon)).setImageBitmap(item.getIcon());
                ((TextView) holder.moreLayout.findViewById(R.id.more_app_name)).setText(item.getName());

                if (fontScale >= 1.54f) {
                    ((TextView) holder.moreLayout.findViewById(R.id.more_app_name)).setMaxLines(1);
                    ((TextView) holder.moreLayout.findViewById(R.id.more_app_name)).setEllipsize(TextUtils.TruncateAt.END);
                }
                break;
            case TYPE_MORE_TIP_ITEM:
                // The tip above the store rows appears only when there are suggested apps. The
                // same row kind at the last position is the bottom spacer.
                if (!thirdPartyList.isEmpty() && holder.getLayoutPosition() != getItemCount() - 1) {
                    holder.moreTipLayout.setVisibility(View.VISIBLE);
                    ((TextView) holder.moreTipLayout.findViewById(R.id.more_tip)).setText(item.getSubTitle());
                    TextViewUtils.setHanyiVarTypeface((TextView) holder.moreTipLayout.findViewById(R.id.more_tip), 65);
                }
                // The last item only serves as bottom spacing
                if (holder.getLayoutPosition() == getItemCount() - 1) {
                    // The spacer is INVISIBLE rather than GONE, so it keeps its space: 85dp at
                    // font scale 1.54 and above, otherwise moreTipHeight (65dp).
                    holder.moreTipLayout.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams tipLayoutParams = (RelativeLayout.LayoutParams) holder.moreTipLayout.getLayoutParams();
                    tipLayoutParams.height = fontScale >= 1.54f ? DisplayUtils.dp2px(85f) : moreTipHeight;
                    holder.moreTipLayout.setLayoutParams(tipLayoutParams);
                }
                break;
            default:
                break;
        }

        // Listeners are set on every row, including rows whose parts are hidden. Each listener
        // captures the EditItem built for this bind, while the position is read when the tap
        // happens.
        holder.itemLayout.findViewById(R.id.button_edit).setOnClickListener(view -> onEditClick(holder, item, view));

        // A touch-down on the handle starts the drag at once, because long-press dragging is
        // disabled in the callback.
        holder.itemLayout.findViewById(R.id.button_order).setOnTouchListener((view, event) -> onDragTouch(holder, view, event));

        holder.itemLayout.findViewById(R.id.button_order).setOnLongClickListener(view -> onDragLongPress(holder, view));

        // Calls getEditItem a second time, so a second EditItem is built for the same position.
        holder.itemLayout.findViewById(R.id.button_order).setContentDescription(context.getResources().getString(R.string.text_description_drag) + getEditItem(position).getName());

        holder.itemLayout.findViewById(R.id.button_order).setAccessibilityDelegate(new View.AccessibilityDelegate() {
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The roleDescription extra lets accessibility services announce the handle as a
                // button. The added long-click action carries the drag label and reaches
                // onDragLongPress.
                info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", context.getResources().getString(R.string.text_description_button));
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_LONG_CLICK, context.getResources().getString(R.string.text_description_drag)));
            }
        });

        holder.moreLayout.findViewById(R.id.button_install).setAccessibilityDelegate(new View.AccessibilityDelegate() {
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Gives the install button the same button role description as the drag handle.
                info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", context.getResources().getString(R.string.text_description_button));
            }
        });

        // The store button acts on the EditItem captured at bind time, so its package name decides
        // which store page opens.
        holder.moreLayout.findViewById(R.id.button_install).setOnClickListener((view) -> onInstallClick(item, view));
    }

    /**
     * Moves the tapped key between favoriteList and otherList and sends move and change notices
     * that match the new row layout. Storage is updated only by saveListOrder.
     */
    private void onEditClick(ItemViewHolder holder, EditItem item, View view) {
        // Taps less than 300 ms after the last handled tap are dropped.
        if (SystemClock.elapsedRealtime() - lastClickTime < 300L) {
            return;
        }

        // Read at tap time because drags and earlier moves may have shifted the row since it was
        // bound.
        int currentPosition = holder.getAdapterPosition();
        lastClickTime = SystemClock.elapsedRealtime();
        switch (item.getSubType()) {
            case 101:
                // Lists hold keys as strings, so the int key is turned into text to match and
                // remove the right entry.
                String move = item.getKey() + "";
                otherList.remove(move);
                favoriteList.add(move);
                // Example: with 2 favorites and 3 others, tapping the other at position 4 leaves 3
                // favorites. The row moves to position 2 and the header shifts to 3.
                notifyItemMoved(currentPosition, favoriteList.size() - 1);
                notifyItemChanged(currentPosition);
                notifyItemChanged(favoriteList.size() - 1);
                // The new favorite changes the drag area's bottom limit.
                refreshHeights();

                LogUtils.debug(TAG, "==itemAdded== position = " + currentPosition + ", favorite = " + favoriteList + ", other = " + otherList);
                // Going from 1 to 2 favorites rebinds row 0 so the first favorite's remove button
                // returns to full alpha.
                if (favoriteList.size() == 2) {
                    notifyItemRangeChanged(0, 1);
                }
                break;
            case 102:
                // With one favorite left, the tap does nothing.
                if (favoriteList.size() > 1) {
                    String remove = item.getKey() + "";
                    favoriteList.remove(remove);
                    // A removed favorite becomes the first of the other apps, directly under the
                    // header.
                    otherList.add(0, remove);
                    // Example: with 3 favorites, removing position 1 leaves 2. The header moves to
                    // row 2 and the removed row goes to row 3, the first slot under it.
                    notifyItemMoved(currentPosition, favoriteList.size() + 1);
                    notifyItemChanged(currentPosition);
                    notifyItemChanged(favoriteList.size() + 1);
                    refreshHeights();
                    LogUtils.debug(TAG, "==itemRemoved== position = " + currentPosition + ", favorite = " + favoriteList + ", other = " + otherList);

                    // Down to one favorite: rebind row 0 so its remove button is dimmed.
                    if (favoriteList.size() == 1) {
                        notifyItemRangeChanged(0, 1);
                    }
                    // otherList was empty before this removal, so the header was hidden; rebinding
                    // row favoriteList.size() shows it again.
                    if (otherList.size() == 1) {
                        notifyItemChanged(favoriteList.size());
                    }
                }
                break;
        }
    }

    /**
     * Returns false so the event still reaches the long-click listener and the view's own
     * handling.
     */
    private boolean onDragTouch(ItemViewHolder holder, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            itemTouchHelper.startDrag(holder);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Reports the touch as a click, which also sends the click event to accessibility
            // services.
            view.performClick();
        }
        return false;
    }

    /**
     * Starts a drag on long click as well, which covers the accessibility long-click action added
     * in bindItemViewHolder.
     */
    private boolean onDragLongPress(ItemViewHolder holder, View view) {
        itemTouchHelper.startDrag(holder);
        return false;
    }

    /**
     * First writes install_app = true to the enter_store preferences and reports the click. It
     * then either installs the built-in player or opens the app store page.
     */
    private void onInstallClick(EditItem item, View view) {
        SharedPreferences.Editor editor = context.getSharedPreferences("enter_store", Context.MODE_PRIVATE).edit();
        editor.putBoolean("install_app", true);
        editor.apply();

        LogUtils.debug(TAG, "SET INSTALL APP");
        DataCollectUtils.reportRecommendClickEvent(item.getPackageName());
        if (item.getPackageName().equals("com.android.bbkmusic")) {
            LogUtils.debug(TAG, "INSTALL I MUSIC");
            AppUtils.installBbkMusicApk(context);
        } else {
            String id = "";
            String thirdParam = "";
            // Finds the first store entry with this package. If none was parsed, id and thirdParam
            // stay empty and the store gets only the package name.
            for (int i = 0; i < appInfoList.size(); i++) {
                if (appInfoList.get(i).getPackageName().equals(item.getPackageName())) {
                    id = appInfoList.get(i).getId();
                    thirdParam = appInfoList.get(i).getThirdParam();
                    LogUtils.debug(TAG, "id== " + id + " thirdParam== " + thirdParam + " getPackageName== " + item.getPackageName());
                    break;
                }
            }

            // When storeData holds no usable response (for example net_error), that text is
            // reported as the failure reason. The store is still opened afterwards.
            if (!storeData.contains("value")) {
                LogUtils.debug(TAG, "mDataFromStore== " + storeData);
                DataCollectUtils.reportAppInstallFailEvent(item.getPackageName(), storeData);
            }
            jumpToAppStoreDetail(context, id, item.getPackageName(), thirdParam, "");
        }
    }

    // Bottom limit for dragging: installed favorites are 50dp high, the others 68dp
    private void refreshHeights() {
        // Example: 3 favorites with 2 installed give 2 × 50 + 1 × 68 + 22 = 190dp, converted to
        // pixels as listBottom.
        installedFavoriteCount = AppListUtils.filterInstalledPackages(context, favoriteList).size();
        listBottom = DisplayUtils.dp2px(installedFavoriteCount * 50 + (favoriteList.size() - installedFavoriteCount) * 68 + 22);
    }

    public static void jumpToAppStoreDetail(Context context, String id, String packageName, String thirdParam, String thirdStParam) {
        Intent intent = new Intent();
        Uri uri = new Uri.Builder().scheme("market").authority("details").appendQueryParameter("id", packageName).build();
        intent.setPackage("com.evmerel.appstore");
        intent.setData(uri);
        LogUtils.debug(TAG, "jumpToAppStoreDetail: id== " + id + " package== " + packageName + " thirdParam== " + thirdParam);
        HashMap<String, String> map = new HashMap<>(9);
        map.put("id", id);
        map.put("is_auto_down", "true");
        map.put("th_name", "com.vivo.musicwidgetmix");
        map.put("th_version", Integer.toString(3211));
        map.put("third_param", thirdParam);
        map.put("third_st_param", thirdStParam);
        intent.putExtra("param", map);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds a new EditItem for each call. With F favorites, O others and T suggested apps: rows 0
     * to F-1 are favorites (sub-type 102), F is the header, F+1 to F+O are others (101), F+O+1 is
     * the tip, F+O+2 to F+O+1+T are store rows, and F+O+2+T is the spacer. Example with F=2, O=1,
     * T=2: favorites 0–1, header 2, other 3, tip 4, store 5–6, spacer 7.
     */
    private EditItem getEditItem(int position) {
        EditItem item;
        if (position < favoriteList.size()) {
            item = createEditItem(favoriteList.get(position), TYPE_INNER_ITEM, 102);
        } else if (position == favoriteList.size()) {
            item = new EditItem(TYPE_SUB_TITLE, context.getString(R.string.edit_sub_title_other));
        } else if (position <= favoriteList.size() + otherList.size()) {
            item = createEditItem(otherList.get(position - favoriteList.size() - 1), TYPE_INNER_ITEM, 101);
        } else if (position == favoriteList.size() + otherList.size() + 1) {
            item = new EditItem(TYPE_MORE_TIP_ITEM, AppUtils.getEditSubTitle(context));
        } else if (position < favoriteList.size() + otherList.size() + 2 + thirdPartyList.size()) {
            item = createEditItem(thirdPartyList.get(position - favoriteList.size() - otherList.size() - 2), TYPE_MORE_ITEM, 0);
        } else {
            item = new EditItem(TYPE_MORE_TIP_ITEM, AppUtils.getEditSubTitle(context));
        }
        LogUtils.debug(TAG, "getEditItem position = " + position + ", item = " + item.toString());
        return item;
    }

    public int getItemCount() {
        // The three fixed rows are the header, the tip and the spacer. For the example above: 2 +
        // 1 + 3 + 2 = 8.
        return (favoriteList == null || otherList == null || thirdPartyList == null) ? 0 : favoriteList.size() + otherList.size() + 3 + thirdPartyList.size();
    }

    /**
     * Saves both lists in their current order under the widget's list keys, then reports the order
     * with compType.
     */
    public void saveListOrder(String compType) {
        LogUtils.debug(TAG, "favoriteList== " + favoriteList + " otherList== " + otherList + " compType == " + compType);
        AppListUtils.saveList(context, "musicwidget_list_type_key", favoriteList);
        AppListUtils.saveList(context, "musicwidget_list_other_type_key", otherList);
        DataCollectUtils.reportSourceOrderChangeEvent(favoriteList, otherList, compType);
    }

    /**
     * Runs on the main looper through AdapterHandler and handles only message 100. A null payload
     * sets the null_error marker.
     */
    private void parseStoreData(Message message) throws JSONException {
        if (message == null)
            return;
        if (message.what == 100) {
            if (message.obj != null) {
                storeData = message.obj.toString();
                // Only text containing value is parsed; an error marker or any other text leaves
                // appInfoList as it was.
                if (storeData.contains("value")) {
                    JSONObject response = new JSONObject(storeData);
                    JSONObject value = response.getJSONObject("value");
                    JSONArray appList = value.getJSONArray("appList");
                    // If appList is empty, this call throws before anything is saved, and
                    // AdapterHandler logs the JSONException.
                    JSONObject firstEncryptParam = appList.getJSONObject(0).getJSONObject("encryptParam");
                    long timeStart = firstEncryptParam.getLong("time_start");
                    long timeEnd = firstEncryptParam.getLong("time_end");
                    LogUtils.debug(TAG, "startTime == " + timeStart + " endTime == " + timeEnd + " NOWTIME == " + SystemClock.elapsedRealtime());
                    SharedPreferences.Editor editor = context.getSharedPreferences("data_from_store", Context.MODE_PRIVATE).edit();
                    editor.putString("effective_data", storeData);
                    // The cache expires half the advertised window from now, on the
                    // elapsed-realtime clock. For example, time_start 1000 and time_end 5000 add
                    // 2000.
                    editor.putLong("effective_time", SystemClock.elapsedRealtime() + (timeEnd - timeStart) / 2L);
                    editor.apply();
                    // Each app becomes an AppInfo appended to appInfoList; onInstallClick uses the
                    // first one with a matching package.
                    for (int i = 0; i < appList.length(); i++) {
                        JSONObject app = appList.getJSONObject(i);
                        JSONObject encryptParam = app.getJSONObject("encryptParam");
                        String id = app.getString("id");
                        String packageName = app.getString("package_name");
                        // Wraps the app's encryptParam object in a JSON object that also has an
                        // empty sdkParam field.
                        String encryptParamValue = "{\"encrypt_param\":" + encryptParam.toString() + ",\"sdkParam\":\"\"}";
                        appInfoList.add(new AppInfo(id, packageName, encryptParamValue));
                    }
                }
            } else {
                LogUtils.debug(TAG, "mDataFromStore is null");
                storeData = "null_error";
            }
        }
    }

    /**
     * Caches the five row parts and the install button of the shared layout. bindItemViewHolder
     * makes one part visible per row.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout subTitleLayout;
        RelativeLayout dividerLayout;
        RelativeLayout itemLayout;
        RelativeLayout moreLayout;
        RelativeLayout moreTipLayout;
        TextView dividingLine1;
        TextView dividingLine2;
        TextView installButton;

        ItemViewHolder(View itemView) {
            super(itemView);
            subTitleLayout = itemView.findViewById(R.id.sub_title_layout);
            dividerLayout = itemView.findViewById(R.id.divider_layout);
            itemLayout = itemView.findViewById(R.id.item_layout);
            moreLayout = itemView.findViewById(R.id.more_layout);
            moreTipLayout = itemView.findViewById(R.id.more_tip_layout);
            dividingLine1 = itemView.findViewById(R.id.dividing_line_1);
            dividingLine2 = itemView.findViewById(R.id.dividing_line_2);
            installButton = itemView.findViewById(R.id.button_install);
            // Runs once per holder, so the font scale at creation time stays in effect while the
            // holder is reused.
            scaleInstallButton();
        }

        /**
         * The install button is scaled once, when the holder is created. Enlarged layouts (a
         * foldable open in its tablet layout) scale by font scale + 0.3 below 1.54, and by the font scale itself from 1.54 up. Other layouts
         * scale only above 1.0, capped at 1.54. For example, 1.2 gives 1.5x in the enlarged layout
         * and 1.2x otherwise.
         */
        private void scaleInstallButton() {
            float fontScale = MainApplication.getInstance().getFontScale();
            if (MainApplication.getInstance().isFoldPhone()) {
                ViewGroup.LayoutParams layoutParams = installButton.getLayoutParams();
                if (fontScale < 1.54f) {
                    layoutParams.width = (int) (layoutParams.width * (fontScale + 0.3d));
                    layoutParams.height = (int) (layoutParams.height * (fontScale + 0.3d));
                } else {
                    layoutParams.width = (int) (layoutParams.width * fontScale);
                    layoutParams.height = (int) (layoutParams.height * fontScale);
                }
                installButton.setLayoutParams(layoutParams);
            } else if (fontScale > 1.0f) {
                float min = Math.min(fontScale, 1.54f);
                ViewGroup.LayoutParams layoutParams = installButton.getLayoutParams();
                layoutParams.width = (int) (layoutParams.width * min);
                layoutParams.height = (int) (layoutParams.height * min);
                installButton.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Passes the posted response to parseStoreData on the looper given to the constructor, which
     * this adapter sets to the main looper.
     */
    public static class AdapterHandler extends WeakHandler {


        public AdapterHandler(AppEditAdapter adapter, Looper looper) {
            super(adapter, looper);
        }

        @Override
        protected void handleMessage(Message message, Object o) {
            // The object is the adapter passed to the constructor, cast back to its type.
            handleAdapterMessage(message, (AppEditAdapter) o);
        }

        protected void handleAdapterMessage(Message message, AppEditAdapter adapter) {
            // Calls the WeakHandler base first, then parses; a null adapter skips parsing. A
            // JSONException is logged and ends parsing, keeping any entries already appended.
            super.handleMessage(message, adapter);
            if (adapter != null) {
                try {
                    adapter.parseStoreData(message);
                } catch (JSONException e) {
                    LogUtils.debug(TAG, "handleMessage error", e);
                }
            }
        }
    }
}
