/*
 * Shows the fans or the followed users of one user, read from a local database, and lets the
 * logged-in user follow or unfollow people in that list. onCreate restores the shown user, the
 * list type and the lists from the launch extras and any saved state, then initShow builds the
 * list and may ask the server for fresh data. Follow and unfollow requests go out with their task
 * id kept in a field; updateSuccess and updateError route the reply by task id to focusHandle,
 * which updates the database and the ID sets. After initShow(true), later refreshes refill the
 * same lists and sets and notify the adapter rather than building a new one. The search box swaps
 * in a filtered adapter that shares the ID sets.
 */
package com.jalleza.tee.android.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.base.DictitemConstants;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.bean.RelationInfo;
import com.jalleza.tee.android.bean.UserInfo;
import com.jalleza.tee.android.net.req.EditFocusInfoReq;
import com.jalleza.tee.android.net.req.UserInfoReq;
import com.jalleza.tee.android.user.adapter.UserListAdapter;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.tee.android.utils.InfoUtil;
import com.jalleza.tee.android.widget.PopupMenuDialog;
import com.jalleza.tee.android.widget.util.BottomMenuUtil;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.string.StringUtil;
import com.jalleza.util.android.widget.adapter.BaseAdapter;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 粉丝或关注用户列表
 */
public class UserListAct extends Activity implements AdapterView.OnItemClickListener, OnEntrustListener {
    /**
     * 跳转到个人中心
     */
    private static final int REQ_USER_CENTER = 0x03;
    /**
     * Message code for the delayed unfollow request sent after the user confirms in the bottom
     * menu.
     */
    private static final int SIGN_CANCEL_FOCUS = 0x04;

    /**
     * 显示ListView
     */
    @AutoInject(R.id.show_lv)
    private ListView showLv;
    /**
     * 置顶按键
     */
    @AutoInject(R.id.top_btn)
    private Button topBtn;
    /**
     * 搜索EditText
     */
    @AutoInject(R.id.comm_search_et)
    private EditText searchEt;

    /**
     * Task id of the latest follow or unfollow request; the response callbacks compare against it
     * to decide when to call focusHandle.
     */
    private String relationTaskId;
    /**
     * 要关注或取消关注的对象
     */
    private UserInfo tmpUser;
    /**
     * Task id of the server list request made by getUserInfo.
     */
    private String userTaskId;
    /**
     * User whose fans or followed users are shown; initShow does nothing while this is null.
     */
    private UserInfo info;
    /**
     * 创建时所有列表数据引用
     */
    private List<UserInfo> infos;
    /**
     * IDs of users the logged-in user follows. initShow clears and refills this set instead of
     * replacing it, and focusHandle adds or removes one ID after each follow change.
     */
    private Set<Integer> focusIds;
    /**
     * IDs of users who follow the logged-in user, rebuilt the same way as focusIds.
     */
    private Set<Integer> fansIds;
    /**
     * 搜索时所有列表数据引用
     */
    private List<UserInfo> searchInfos;

    /**
     * Chooses the database query ("getFans" or "getFocus"), the request user type and the title;
     * saved and restored by its enum name.
     */
    private ShowType type;
    /**
     * Adapter over the full list. Search replaces the ListView adapter with a temporary one, and
     * onItemClick compares against this reference to tell which list is on screen.
     */
    private BaseAdapter adapter;

    /**
     * Handler bound to the looper of the thread that constructs the activity; it carries the
     * unfollow request that the bottom menu posts after a delay.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SIGN_CANCEL_FOCUS:
                    // Builds the same request as the follow path in onEntrust, but with edit type
                    // "remove", for the user stored in tmpUser.
                    EditFocusInfoReq req = new EditFocusInfoReq();
                    req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
                    req.setTargetUserId(tmpUser.getUserId());
                    req.setEditType("remove");
                    relationTaskId = launchRequest(new RequestBean(new ParamsBean(req), null));
                    showDialog(relationTaskId, false);
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent extras are read first and saved state second. When saved state exists, the second
        // call reassigns every field it reads, so restored values replace those from the extras
        // before the list is built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_list);
        initListener();
        initData(getIntent().getExtras());
        initData(savedInstanceState);
        initShow(true);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // 搜索输入
        searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text restores the full adapter; any other text filters
                // infos into searchInfos.
                if (StringUtil.isNotEmpty(searchEt.getText().toString().trim())) {
                    String key = searchEt.getText().toString().trim();
                    if (null == searchInfos) {
                        searchInfos = new ArrayList<UserInfo>();
                    }
                    // The same list object is cleared on each keystroke. A user matches when the
                    // trimmed key occurs in the name or in the email, case-sensitively; for
                    // example, key "an" keeps a user named "Dana" but not "DANA".
                    searchInfos.clear();
                    if (null != infos && !infos.isEmpty()) {
                        for (UserInfo tmp : infos) {
                            if (tmp.getUserName().contains(key) || tmp.getUserEmail().contains(key)) {
                                searchInfos.add(tmp);
                            }
                        }
                    }
                    // A new adapter is built for every change of text, sharing the follow and fan
                    // ID sets with the main adapter; the user id passed is 0 when nobody is logged
                    // in.
                    BaseAdapter tmpAdapter = new UserListAdapter(UserListAct.this, searchInfos, focusIds, fansIds,
                            null != LoginInfoUtil.getLoginInfo() ? LoginInfoUtil.getLoginInfo().getUserId() : 0);
                    showLv.setAdapter(tmpAdapter);
                } else {
                    showLv.setAdapter(adapter);
                }
            }
        });
        // 列表滚动监听事件
        showLv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The back-to-top button is visible whenever the first visible row is not row 0,
                // and hidden once the list is scrolled back to the top.
                if (firstVisibleItem != 0) {
                    topBtn.setVisibility(View.VISIBLE);
                } else {
                    topBtn.setVisibility(View.GONE);
                }
            }
        });
        // 列表置顶
        topBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Jumps straight to the first row and hides the button at once, without waiting
                // for the next scroll callback.
                showLv.setSelection(0);
                topBtn.setVisibility(View.GONE);
            }
        });
        showLv.setOnItemClickListener(this);
    }

    /**
     * 关注或取消关注，实现{@link OnEntrustListener}
     */
    @Override
    public void onEntrust(Object... value) {
        // When the login check fails, neither the menu nor a request is started.
        if (!LoginInfoUtil.loginJudge(this)) {
            return;
        }
        // value[0] says whether this is an unfollow and value[1] is the target user; the target is
        // kept in tmpUser so focusHandle knows whom the reply concerns.
        final boolean cancel = (Boolean) value[0];
        tmpUser = (UserInfo) value[1];
        // 取消关注底部菜单
        if (cancel) {
            // Unfollowing asks for confirmation through a two-item bottom menu; both items close
            // the dialog, and only the cancel-focus item posts the request.
            final ViewGroup vg = BottomMenuUtil.getBottomMenuLl(this);
            final View cancelV = BottomMenuUtil.getBottomMenuItem(this, R.string.cancel_focus_tips);
            vg.addView(cancelV);
            final View backV = BottomMenuUtil.getBottomMenuItem(this, R.string.back);
            vg.addView(backV);
            final Dialog dialog = new PopupMenuDialog(this);
            dialog.setContentView(vg);
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.equals(cancelV)) {
                        // The request is posted 300 ms later rather than sent here, and the dialog
                        // is dismissed right after posting.
                        handler.sendEmptyMessageDelayed(SIGN_CANCEL_FOCUS, 300);
                    }
                    dialog.dismiss();
                }
            };
            cancelV.setOnClickListener(listener);
            backV.setOnClickListener(listener);
            dialog.show();

        } else {
            EditFocusInfoReq req = new EditFocusInfoReq();
            req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
            req.setTargetUserId(tmpUser.getUserId());
            // cancel is false on this branch, so the edit type sent here is "add".
            req.setEditType(cancel ? "remove" : "add");
            relationTaskId = launchRequest(new RequestBean(new ParamsBean(req), null));
            showDialog(relationTaskId, false);
        }

    }

    /**
     * 跳转到个人中心
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // 搜索时列表显示的是搜索结果
        List<UserInfo> shown = (showLv.getAdapter() != adapter && null != searchInfos) ? searchInfos : infos;
        // The clicked position indexes the list behind the adapter on screen, the search results
        // while filtering and infos otherwise.
        InfoUtil.jumpToUserCenter(shown.get(position), this, REQ_USER_CENTER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only successful returns matter. Coming back from a user center or from login, this
        // screen marks its own result OK for its caller and refreshes in place, since follow state
        // or the logged-in user may have changed.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQ_USER_CENTER:
                case LoginInfoUtil.REQ_LOGIN:
                    setResult(RESULT_OK);
                    initShow(false);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 获取跳转参数
     *
     * @param savedInstanceState 跳转或恢复时的数据
     */
    private void initData(Bundle savedInstanceState) {
        // Called from onCreate with the intent extras and then with the saved state, before the
        // adapter takes the lists, so both use the same keys as onSaveInstanceState. A null bundle
        // leaves every field unset.
        if (null != savedInstanceState) {
            info = (UserInfo) savedInstanceState.getSerializable(UserInfo.class.getSimpleName());
            infos = (List<UserInfo>) savedInstanceState.getSerializable("infos");
            type = ShowType.valueOf(savedInstanceState.getString(ShowType.class.getSimpleName()));
            focusIds = (Set<Integer>) savedInstanceState.getSerializable("focusIds");
            fansIds = (Set<Integer>) savedInstanceState.getSerializable("fansIds");
            searchInfos = (List<UserInfo>) savedInstanceState.getSerializable("searchInfos");
            tmpUser = (UserInfo) savedInstanceState.getSerializable("tmpUser");
        }
    }

    /**
     * 初始化界面数据
     *
     * @param first 是否首次初始化
     */
    private void initShow(boolean first) {
        // Without a shown user the screen stays empty; missing lists and sets are created so later
        // code can use them without null checks.
        if (null != info) {
            // 界面标题
            if (null != type) {
                mTitleHelper.setTitle(ShowType.FANS == type ? R.string.fans_tips : R.string.focus_tips);
            }
            // 列表展示集合
            if (null == infos) {
                infos = new ArrayList<UserInfo>();
            }
            // 关注的用户ID集合
            if (null == focusIds) {
                focusIds = new HashSet<Integer>();
            }
            // 粉丝的用户ID集合
            if (null == fansIds) {
                fansIds = new HashSet<Integer>();
            }
            // 从数据库读取列表数据
            if (first) {
                // The first call takes the database result as infos; later calls clear and refill
                // the existing list so the adapter built on the first call keeps seeing current
                // data.
                infos = (List<UserInfo>) DataBaseHelper.getInstance().select(
                        ShowType.FANS == type ? "getFans" : "getFocus",
                        info.getUserId());
            } else {
                infos.clear();
                infos.addAll((List<UserInfo>) DataBaseHelper.getInstance().select(
                        ShowType.FANS == type ? "getFans" : "getFocus",
                        info.getUserId()));
            }
            // Both ID sets describe the logged-in user, not the shown user, and stay empty when
            // nobody is logged in.
            focusIds.clear();
            fansIds.clear();
            if (null != LoginInfoUtil.getLoginInfo()) {
                List<UserInfo> tmpList = (List<UserInfo>) DataBaseHelper.getInstance().select(
                        "getFocus", LoginInfoUtil.getLoginInfo().getUserId());
                for (UserInfo tmp : tmpList) {
                    focusIds.add(tmp.getUserId());
                }
                tmpList = (List<UserInfo>) DataBaseHelper.getInstance().select("getFans",
                        LoginInfoUtil.getLoginInfo().getUserId());
                for (UserInfo tmp : tmpList) {
                    fansIds.add(tmp.getUserId());
                }
            }
            // 列表adapter
            if (first) {
                adapter = new UserListAdapter(UserListAct.this, infos, focusIds, fansIds,
                        null != LoginInfoUtil.getLoginInfo() ? LoginInfoUtil.getLoginInfo().getUserId() : 0);
                showLv.setAdapter(adapter);
                // 未登录或查看自己的列表时从服务器获取数据
                if (null == LoginInfoUtil.getLoginInfo() || info.getUserId() == LoginInfoUtil.getLoginInfo().getUserId()) {
                    getUserInfo(infos.isEmpty());
                }
            } else {
                // After a login the adapter is told the new user id, so follow buttons reflect the
                // right person.
                if (adapter instanceof UserListAdapter && null != LoginInfoUtil.getLoginInfo()) {
                    ((UserListAdapter) adapter).setUserId(LoginInfoUtil.getLoginInfo().getUserId());
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Requests the list for the shown user only, with user type "fans" for FANS and "follow"
     * otherwise; the reply is parsed as UserInfo.
     */
    private void getUserInfo(boolean showDialog) {
        UserInfoReq userInfoReq = new UserInfoReq();
        userInfoReq.setUserIds(info.getUserId() + "");
        userInfoReq.setUserType(ShowType.FANS == type ? "fans" : "follow");
        userTaskId = launchRequest(new RequestBean(new ParamsBean(userInfoReq), UserInfo.class));
        if (showDialog) {
            showDialog(userTaskId, false);
        }
    }

    /**
     * 请求成功返回
     */
    @Override
    protected void updateSuccess(String taskid, ResponseBean resp) {
        // A null body leaves the screen unchanged. Otherwise the server list is written to the
        // database, with the shown user's id as the first argument for FOCUS and the second for
        // FANS and 0 in the other, and initShow(false) rereads it.
        if (taskid.equals(userTaskId)) {
            @SuppressWarnings("unchecked")
            List<UserInfo> userInfos = (List<UserInfo>) resp.getBody();
            if (null != userInfos) {
                // 关注列表
                if (ShowType.FOCUS == type) {
                    InfoUtil.updateUserRelation(info.getUserId(), 0, userInfos);
                }
                // 粉丝列表
                else {
                    InfoUtil.updateUserRelation(0, info.getUserId(), userInfos);
                }
                initShow(false);
            }
        } else if (taskid.equals(relationTaskId)) {
            focusHandle();
        }
        // The base class is called after either branch, so its own success handling runs once
        // local updates are done.
        super.updateSuccess(taskid, resp);
    }

    @Override
    protected void updateError(String taskid, ResponseBean resp) {
        // A repeated-operation reply to a follow or unfollow request is handled like success:
        // local state is updated and the progress dialog closed. Every other error goes to the
        // base class.
        if (taskid.equals(relationTaskId) && DictitemConstants.OPERATION_REPEAT == resp.getResponseHeader().getRspcode()) {
            focusHandle();
            dismissDialog(relationTaskId);
        } else {
            super.updateError(taskid, resp);
        }
    }

    /**
     * relationTaskId处理
     */
    private void focusHandle() {
        // The direction is decided by whether tmpUser is already in focusIds, not by the edit type
        // sent, so a repeated-operation reply still brings local state into line.
        setResult(RESULT_OK);
        // 取消关注
        if (focusIds.contains(tmpUser.getUserId())) {
            RelationInfo tmp = new RelationInfo(LoginInfoUtil.getLoginInfo().getUserId(), tmpUser.getUserId(), null, null);
            DataBaseHelper.getInstance().delete("cancelFocus", tmp);
            focusIds.remove(tmpUser.getUserId());
            // Only when the logged-in user is viewing their own followed list does an unfollowed
            // user drop out of the list and out of any search results.
            if (ShowType.FOCUS == type && info.getUserId() == LoginInfoUtil.getLoginInfo().getUserId()) {
                infos.remove(tmpUser);
                if (null != searchInfos) {
                    searchInfos.remove(tmpUser);
                }
            }
        } else {
            // A follow is stored as a new relation row dated now, and the ID is added so the list
            // shows it as followed.
            RelationInfo tmp = new RelationInfo(LoginInfoUtil.getLoginInfo().getUserId(), tmpUser.getUserId(), null,
                    new Date());
            DataBaseHelper.getInstance().insert("addRelation", tmp);
            focusIds.add(tmpUser.getUserId());
        }
        ((BaseAdapter) showLv.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-null fields are written, under the same keys initData reads; the lists and sets
        // are cast to Serializable to fit the Bundle.
        if (null != info) {
            outState.putSerializable(UserInfo.class.getSimpleName(), info);
        }
        if (null != infos) {
            outState.putSerializable("infos", (Serializable) infos);
        }
        if (null != type) {
            outState.putString(ShowType.class.getSimpleName(), type.name());
        }
        if (null != focusIds) {
            outState.putSerializable("focusIds", (Serializable) focusIds);
        }
        if (null != fansIds) {
            outState.putSerializable("fansIds", (Serializable) fansIds);
        }
        if (null != searchInfos) {
            outState.putSerializable("searchInfos", (Serializable) searchInfos);
        }
        if (null != tmpUser) {
            outState.putSerializable("tmpUser", tmpUser);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Nothing is restored here; onCreate already reads the saved state through initData.
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public String getTitleStr() {
        // The title is set instead through mTitleHelper in initShow, from the list type.
        return "";
    }

    @Override
    public IBinder getBinder() {
        // No binder is provided by this screen.
        return null;
    }

    /**
     * 展示类型
     */
    public enum ShowType {
        /**
         * 粉丝
         */
        FANS,

        /**
         * 关注
         */
        FOCUS;
    }
}
