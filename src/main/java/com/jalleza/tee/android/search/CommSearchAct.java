/*
 * Runs a keyword search over either works or users and shows the results in one list whose adapter
 * is rebuilt for each mode; a drop-down under the search bar switches modes. Pressing Enter
 * launches a request and remembers its task id. updateSuccess matches that id to install the
 * result list, or, for the relation task, updates the focus state. In user mode, focus taps from
 * the list arrive through onEntrust and end in focusHandle, which mirrors the change into the
 * local database and into the shared focusIds set that the user adapter also reads. Lists, id
 * sets, mode and the pending user are saved with instance state and read back through initShow.
 */
package com.jalleza.tee.android.search;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.base.DictitemConstants;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.bean.RelationInfo;
import com.jalleza.tee.android.bean.UserInfo;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.design.WorkInfoAct;
import com.jalleza.tee.android.net.req.EditFocusInfoReq;
import com.jalleza.tee.android.net.req.UserInfoReq;
import com.jalleza.tee.android.net.req.WorkListReq;
import com.jalleza.tee.android.search.adapter.WorkListAdapter;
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

public class CommSearchAct extends Activity implements View.OnClickListener, OnEntrustListener {

    private static final String TAG      = CommSearchAct.class.getName();

    /**
     * Chooses which request search sends, which adapter shows results, and how list taps and
     * entrust calls are read.
     */
    private enum SearchState {
        WORKS, USERS;
    }

    @AutoInject(R.id.show_lv)
    protected ListView          showLv;
    @AutoInject(R.id.top_btn)
    protected Button            topBtn;
    @AutoInject(R.id.search_bar_ll)
    protected LinearLayout      searchBarLl;

    @AutoInject(R.id.search_type_ll)
    private LinearLayout        searchTypeLl;
    @AutoInject(R.id.search_type_tv)
    private TextView            searchTypeTv;

    @AutoInject(R.id.comm_search_et)
    private EditText            inputEt;

    /**
     * Null until initShow sets it from a bundle or defaults it to WORKS.
     */
    private SearchState         state         = null;

    private List<UserInfo>      users         = null;
    private List<WorkInfo>      works         = null;

    /**
     * Replaced rather than refilled when results arrive or the mode changes; it holds whichever of
     * the two list types matches state.
     */
    private BaseAdapter         adapter       = null;

    /**
     * Ids of the last launched requests; updateSuccess and updateError compare incoming task ids
     * against them to route each response.
     */
    private String              workTaskId;
    private String              userTaskId;
    private String              relationTaskId;

    /**
     * Ids of users the logged-in user focuses on and of that user's fans, loaded from the local
     * database and handed to every UserListAdapter; focusHandle edits focusIds in place.
     */
    private Set<Integer>        focusIds;
    private Set<Integer>        fansIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_comm_search);
        this.initView();
        this.initListener();
        // With extras, the fields are read as if restored; with none, defaults apply and the id
        // sets are loaded from the database.
        this.initShow(this.getIntent().getExtras());
    }

    protected void initView() {
    }

    /**
     * A bundle restores every field under the keys onSaveInstanceState writes. Null is passed at
     * start and after a returning activity: lists already held are kept, the mode defaults to
     * WORKS, and both id sets are reloaded.
     */
    private void initShow(Bundle data) {
        if (data != null) {
            state = SearchState.valueOf(data.getString(SearchState.class.getSimpleName()));
            users = (List<UserInfo>) data.getSerializable(UserInfo.class.getSimpleName());
            works = (List<WorkInfo>) data.getSerializable(WorkInfo.class.getSimpleName());
            focusIds = (Set<Integer>) data.getSerializable("focusIds");
            fansIds = (Set<Integer>) data.getSerializable("fansIds");
            tmpUser = (UserInfo) data.getSerializable("tmpUser");
        } else {
            if (users == null) {
                users = new ArrayList<UserInfo>();
            }
            if (works == null) {
                works = new ArrayList<WorkInfo>();
            }
            if (state == null) {
                state = SearchState.WORKS;
            }
            if (focusIds == null) {
                focusIds = new HashSet<Integer>();
            }
            if (fansIds == null) {
                fansIds = new HashSet<Integer>();
            }
            // The sets are cleared and refilled rather than replaced, so an adapter already
            // holding them sees the new ids.
            focusIds.clear();
            fansIds.clear();
            // Without a logged-in user both sets stay empty.
            if (LoginInfoUtil.getLoginInfo() != null) {
                List<UserInfo> tmpList = (List<UserInfo>) DataBaseHelper.getInstance().select("getFocus", Integer.valueOf(LoginInfoUtil.getLoginInfo().getUserId()));
                for (UserInfo curUser : tmpList) {
                    focusIds.add(curUser.getUserId());
                }
                tmpList = (List<UserInfo>) DataBaseHelper.getInstance().select("getFans", Integer.valueOf(LoginInfoUtil.getLoginInfo().getUserId()));
                for (UserInfo curUser : tmpList) {
                    fansIds.add(curUser.getUserId());
                }
            }
        }
        // Any state other than USERS shows the works tip.
        searchTypeTv.setText(SearchState.USERS == state ? R.string.search_designer_tips : R.string.search_work_tips);
        // The adapter is created on the first call and again over restored lists. Other calls just
        // refresh it; swapping it happens in updateSuccess and switchSearchType.
        if (adapter == null || data != null) {
            if (SearchState.WORKS == state) {
                adapter = new WorkListAdapter(this, works);
            } else {
                adapter = new UserListAdapter(this, users, focusIds, fansIds, LoginInfoUtil.getLoginInfo() != null ? LoginInfoUtil.getLoginInfo().getUserId() : 0);
            }
            showLv.setAdapter(adapter);
        }
        // After a return from login, this updates the logged-in id held by an existing user
        // adapter.
        if (adapter instanceof UserListAdapter && LoginInfoUtil.getLoginInfo() != null) {
            ((UserListAdapter) adapter).setUserId(LoginInfoUtil.getLoginInfo().getUserId());
        }
        // Runs even when the adapter was kept, so rows redraw with the reloaded focus and fan ids.
        adapter.notifyDataSetChanged();
    }

    protected void initListener() {
        // Any touch on the list hides the keyboard; returning false lets the list still scroll and
        // handle clicks.
        showLv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyBoard();
                return false;
            }
        });
        showLv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button shows only while the first row is scrolled out of view.
                if (firstVisibleItem != 0) {
                    topBtn.setVisibility(View.VISIBLE);
                } else {
                    topBtn.setVisibility(View.GONE);
                }
            }
        });
        topBtn.setOnClickListener(this);
        searchTypeLl.setOnClickListener(this);
        inputEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the input empties the list by detaching its adapter; the held lists and
                // adapter are untouched, and a new search sets a fresh adapter.
                if (StringUtil.isEmpty(CommSearchAct.this.inputEt.getText().toString())) {
                    showLv.setAdapter(null);
                }
            }
        });
        this.inputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only calls that carry a key-down Enter event search; calls with a null event do
                // nothing here, and returning false leaves the default handling.
                if (event != null) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
                        hideKeyBoard();
                        // Whitespace-only input is not sent; the trimmed text becomes the keyword.
                        if (StringUtil.isNotEmpty(CommSearchAct.this.inputEt.getText().toString().trim())) {
                            search(CommSearchAct.this.inputEt.getText().toString().trim());
                        }
                    }
                }
                return false;
            }
        });
        this.showLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps open a user's page only in user mode; in works mode detail pages open
                // through onEntrust calls from the adapter.
                switch (state) {
                case USERS:
                    UserInfo info = users.get(position);
                    // Tagging the launch with REQ_USER_DETAIL routes its result to
                    // onActivityResult, which reloads the relation ids.
                    InfoUtil.jumpToUserCenter(info, CommSearchAct.this, REQ_USER_DETAIL);
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * The current mode picks the request type. Each request stores its task id so updateSuccess
     * can tell the results apart, and the dialog is keyed by that same id.
     */
    private void search(String key) {
        if (SearchState.USERS == state) {
            UserInfoReq req = new UserInfoReq();
            req.setKeyWord(key);
            req.setUserType("search");
            userTaskId = CommSearchAct.this.launchRequest(new RequestBean(new ParamsBean(req), UserInfo.class));
            showDialog(userTaskId, false);
        } else {
            WorkListReq req = new WorkListReq();
            req.setKeyWord(key);
            req.setTeeType("searchTeeList");
            workTaskId = CommSearchAct.this.launchRequest(new RequestBean(new ParamsBean(req), WorkInfo.class));
            showDialog(workTaskId, false);
        }
    }

    @Override
    protected void updateSuccess(String taskid, ResponseBean resp) {
        // The relation task is matched first. Either search id installs results for the current
        // mode, and a null body becomes an empty list, so the adapter never receives null.
        if (taskid.equals(this.relationTaskId)) {
            focusHandle();
        } else if (taskid.equals(userTaskId) || taskid.equals(workTaskId)) {
            if (SearchState.USERS == state) {
                users = (List<UserInfo>) resp.getBody();
                if (users == null) {
                    users = new ArrayList<UserInfo>();
                }
                InfoUtil.updateUserInfo(users);
                adapter = new UserListAdapter(this, users, focusIds, fansIds, LoginInfoUtil.getLoginInfo() != null ? LoginInfoUtil.getLoginInfo().getUserId() : 0);
            } else {
                works = (List<WorkInfo>) resp.getBody();
                if (works == null) {
                    works = new ArrayList<WorkInfo>();
                }
                InfoUtil.updateWorkInfo(works);
                adapter = new WorkListAdapter(this, works);
            }
            // The new list starts at its first row, so the back-to-top button is hidden.
            showLv.setAdapter(adapter);
            topBtn.setVisibility(View.GONE);
        }
        // The base handler runs for every task, the relation task included.
        super.updateSuccess(taskid, resp);
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it builds an adapter over the list
     * already held for the new mode, so earlier results for that mode reappear without a new
     * request; state is updated last.
     */
    private void switchSearchType(SearchState state) {
        if (this.state != state) {
            switch (state) {
            case USERS:
                adapter = new UserListAdapter(this, users, focusIds, fansIds, LoginInfoUtil.getLoginInfo() != null ? LoginInfoUtil.getLoginInfo()
                    .getUserId() : 0);
                searchTypeTv.setText(R.string.search_designer_tips);
                break;
            case WORKS:
                adapter = new WorkListAdapter(this, works);

                searchTypeTv.setText(R.string.search_work_tips);
            default:
                break;
            }
            showLv.setAdapter(adapter);
            topBtn.setVisibility(View.GONE);

            this.state = state;
        }
    }

    @Override
    protected void updateError(String taskid, ResponseBean resp) {
        // OPERATION_REPEAT on a relation request is handled like a success: the local relation is
        // toggled anyway and its dialog is dismissed here directly, without the base error
        // handler.
        if (taskid.equals(this.relationTaskId) && DictitemConstants.OPERATION_REPEAT == resp.getResponseHeader().getRspcode()) {
            focusHandle();
            dismissDialog(relationTaskId);
        } else {
            super.updateError(taskid, resp);
        }
    }

    /**
     * Toggles the focus relation for tmpUser. If the id is already in focusIds, the database row
     * and the id are removed; otherwise a row dated now is inserted and the id added. For example,
     * focusIds {7} with tmpUser 7 becomes {}. Needs a logged-in user and a set tmpUser, and
     * redraws the list's current adapter.
     */
    private void focusHandle() {
        RelationInfo relation = null;
        if (focusIds.contains(tmpUser.getUserId())) {
            relation = new RelationInfo(LoginInfoUtil.getLoginInfo().getUserId(), tmpUser.getUserId(), null, null);
            DataBaseHelper.getInstance().delete("cancelFocus", relation);
            focusIds.remove(tmpUser.getUserId());
        } else {
            relation = new RelationInfo(LoginInfoUtil.getLoginInfo().getUserId(), tmpUser.getUserId(), null, new Date());
            DataBaseHelper.getInstance().insert("addRelation", relation);
            focusIds.add(tmpUser.getUserId());
        }
        ((BaseAdapter) showLv.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle data) {
        super.onSaveInstanceState(data);
        // Each value is stored only when present, under the keys initShow reads. The lists and
        // sets are cast to Serializable, so they must be serializable implementations, as the
        // ArrayList and HashSet created here are.
        if (users != null) {
            data.putSerializable(UserInfo.class.getSimpleName(), (Serializable) users);
        }
        if (works != null) {
            data.putSerializable(WorkInfo.class.getSimpleName(), (Serializable) works);
        }
        if (focusIds != null) {
            data.putSerializable("focusIds", (Serializable) focusIds);
        }
        if (fansIds != null) {
            data.putSerializable("fansIds", (Serializable) fansIds);
        }
        if (state != null) {
            data.putString(SearchState.class.getSimpleName(), state.name());
        }
        if (tmpUser != null) {
            data.putSerializable("tmpUser", tmpUser);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle data) {
        super.onRestoreInstanceState(data);
        // A non-null bundle makes initShow recreate the adapter over the restored lists.
        initShow(data);
    }

    @Override
    public String getTitleStr() {
        return this.getString(R.string.search_title);
    }

    @Override
    public IBinder getBinder() {
        // Returns a window token only while the input has focus, and null otherwise.
        return inputEt.isFocused() ? inputEt.getApplicationWindowToken() : null;
    }

    @Override
    public void onClick(View v) {
        // Any click handled here hides the keyboard first.
        hideKeyBoard();

        switch (v.getId()) {
        case R.id.search_type_ll:
            showSearchType();
            break;
        case R.id.top_btn:
            showLv.smoothScrollToPosition(0);
            topBtn.setVisibility(View.GONE);
            break;

        default:
            break;
        }
    }

    /**
     * Builds a two-item menu as wide as the type selector and drops it below the selector; either
     * item switches the mode and then closes the menu. The selector icon shows opened while the
     * popup is up and closed on any dismissal.
     */
    private void showSearchType() {
        PopupWindow pop;

        final ViewGroup menu = BottomMenuUtil.getBottomMenuLl(CommSearchAct.this);

        View designV = BottomMenuUtil.getBottomMenuItem(CommSearchAct.this, R.string.search_designer_tips);
        menu.addView(designV);
        View worksV = BottomMenuUtil.getBottomMenuItem(CommSearchAct.this, R.string.search_work_tips);
        menu.addView(worksV);

        pop = new PopupWindow(menu, searchTypeLl.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View.OnClickListener menuListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any view other than the designer item counts as works.
                if (v.equals(designV)) {
                    switchSearchType(SearchState.USERS);
                } else  {
                    switchSearchType(SearchState.WORKS);
                }
                pop.dismiss();
            }
        };
        designV.setOnClickListener(menuListener);
        worksV.setOnClickListener(menuListener);
        pop.setOutsideTouchable(true);
        pop.setTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0));// 点击外面的区域可关闭popupwindow

        // The content view is made focusable so it receives key events, letting the Menu key close
        // the popup.
        pop.getContentView().setFocusableInTouchMode(true);
        pop.getContentView().setFocusable(true);
        pop.getContentView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the first key-down of Menu is consumed; repeats and other keys pass
                // through.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (pop != null && pop.isShowing()) {
                        pop.dismiss();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                searchTypeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_type_closed, 0);
            }
        });
        searchTypeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_type_opened, 0);
        pop.showAsDropDown(searchTypeLl, 0, 0);
    }

    /**
     * SIGN_CANCEL_FOCUS is the message code for handler; the two REQ codes tag detail activities
     * so onActivityResult can match their results.
     */
    private static final int      SIGN_CANCEL_FOCUS = 9;
    private static final int      REQ_WORK_DETAIL   = 10;
    private static final int      REQ_USER_DETAIL   = 11;
    /**
     * The user whose relation is being changed; onEntrust sets it, the handler and focusHandle
     * read it, and it is saved with instance state.
     */
    private UserInfo              tmpUser           = null;

    /**
     * Created on the activity's thread; it sends the remove request when the delayed message from
     * the confirm menu arrives.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SIGN_CANCEL_FOCUS:
                EditFocusInfoReq req = new EditFocusInfoReq();
                req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
                req.setTargetUserId(tmpUser.getUserId());
                req.setEditType("remove");
                // Storing the task id lets updateSuccess recognise the response and call
                // focusHandle.
                relationTaskId = CommSearchAct.this.launchRequest(new RequestBean(new ParamsBean(req), null));
                showDialog(relationTaskId, false);
                break;

            default:
                break;
            }

        }
    };

    /**
     * In user mode, and only after loginJudge passes, the first argument says whether the tapped
     * user is already focused and the second is that user. Removing asks for confirmation first;
     * adding sends its request at once. In works mode the second argument is the work to open.
     */
    @Override
    public void onEntrust(Object... params) {
        if (SearchState.USERS == state) {
            if (LoginInfoUtil.loginJudge(this)) {
                final boolean cancel = (Boolean) params[0];
                tmpUser = (UserInfo) params[1];

                if (cancel) {
                    ViewGroup vg = BottomMenuUtil.getBottomMenuLl(this);
                    View cancelV = BottomMenuUtil.getBottomMenuItem(this, R.string.cancel_focus_tips);
                    vg.addView(cancelV);
                    View backV = BottomMenuUtil.getBottomMenuItem(this, R.string.back);
                    vg.addView(backV);
                    final Dialog dialog = new PopupMenuDialog(this);
                    dialog.setContentView(vg);
                    View.OnClickListener listener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (v.equals(cancelV)) {
                                // The request is posted with a 300 ms delay rather than sent from
                                // the click, and the dialog is dismissed right after.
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
                    // In this branch cancel is false, so the type sent is "add".
                    req.setEditType(cancel ? "remove" : "add");
                    relationTaskId = CommSearchAct.this.launchRequest(new RequestBean(new ParamsBean(req), null));
                    showDialog(relationTaskId, false);
                }
            }
        } else {
            // The position is read, but only the work is passed to the detail page.
            final int position = (Integer) params[0];
            final WorkInfo info = (WorkInfo) params[1];
            Intent toDetail = new Intent(this, WorkInfoAct.class);
            toDetail.putExtra(WorkInfo.class.getSimpleName(), info);
            // A RESULT_OK return reloads the relation ids through initShow(null).
            this.startActivityForResult(toDetail, REQ_WORK_DETAIL);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three request codes treat an OK result the same way: initShow(null) keeps the lists
        // and adapter, reloads the focus and fan ids and redraws the rows. Other results are
        // ignored.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
            case REQ_WORK_DETAIL:
                initShow(null);
                break;
            case REQ_USER_DETAIL:
                initShow(null);
                break;
            case LoginInfoUtil.REQ_LOGIN:
                initShow(null);
                break;
            default:
                break;
            }
        }
    }

}
