/*
 * Shows one saved work over a swipeable set of tee templates and lets the user like or unlike it,
 * buy it, share it, open the author's page or, as the owner, open its settings. onCreate wires the
 * click listeners and posts SIGN_INIT with a delay; the handler then sizes the pager and reads the
 * WorkInfo from the intent extras. initShow reloads that work from the local database, draws it,
 * checks the local like relations and starts the network requests whose results come back through
 * updateSuccess and updateError, matched by the stored task ids. The like flag is shared by the UI
 * thread and worker threads, and each thread's change reaches the like image through setLikeStates
 * or the handler.
 */
package com.jalleza.tee.android.design;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.DictitemConstants;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.bean.RelationInfo;
import com.jalleza.tee.android.bean.TeeInfo;
import com.jalleza.tee.android.bean.TeeItem;
import com.jalleza.tee.android.bean.UserInfo;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.design.utils.BitmapUtils;
import com.jalleza.tee.android.net.UrlResolver;
import com.jalleza.tee.android.net.req.EditLikeInfoReq;
import com.jalleza.tee.android.net.req.WorkListReq;
import com.jalleza.tee.android.purchase.PurchaseOptionsAct;
import com.jalleza.tee.android.share.CommShareAct;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.tee.android.utils.InfoUtil;
import com.jalleza.tee.android.utils.TeeUtils;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.string.StringUtil;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 作品信息界面
 */
public class WorkInfoAct extends CommShareAct implements View.OnClickListener
{
    private static final String TAG = WorkInfoAct.class.getSimpleName();

    /**
     * Request codes for startActivityForResult, checked in onActivityResult; they are a separate
     * number space from the handler message codes, so REQ_BUY and SIGN_SHARE both being 4 do not
     * clash.
     */
    private static final int REQ_SETTING = 2;

    private static final int REQ_BUY = 4;

    /**
     * Message codes handled by the handler below; worker threads post them so their results are
     * applied on the main thread.
     */
    private static final int SIGN_LIKE_SETTING = 3;

    private static final int SIGN_SHARE = 4;

    private static final int SIGN_INIT = 5;

    @AutoInject(R.id.work_buy_relat)
    private View workBuyRelat;

    @AutoInject(R.id.work_like_relat)
    private View workLikeRelat;

    @AutoInject(R.id.work_share_relat)
    private View workShareRelat;

    @AutoInject(R.id.work_buy_count_tv)
    private TextView workBuyCountTv;

    @AutoInject(R.id.work_like_count_tv)
    private TextView workLikeCountTv;

    @AutoInject(R.id.work_like_img)
    private ImageView workLikeImg;

    @AutoInject(R.id.show_vp)
    private ViewPager showVp;

    @AutoInject(R.id.author_img)
    private ImageView authorImg;

    @AutoInject(R.id.author_tv)
    private TextView authorTv;

    @AutoInject(R.id.tee_name_tv)
    private TextView templateTv;

    @AutoInject(R.id.previous_btn)
    private View previousImg;

    @AutoInject(R.id.next_btn)
    private View nextImg;

    /**
     * Ids returned by launchRequest; updateSuccess and updateError compare the incoming taskId
     * against each one to decide how to handle a response.
     */
    private String workInfoTaskId;

    private String likeTaskId;

    private String likeCancelTaskId;

    private WorkInfo workInfo;

    /**
     * Whether the logged-in user likes this work. It decides the like image and whether the next
     * toggle sends "remove" or "add", and it is written both on the main thread and on the worker
     * thread started in updateSuccess.
     */
    private boolean like = false;

    private WorkInfoAdapter adapter;

    /**
     * Created on the main thread, so every message it handles runs there and may touch views.
     */
    private final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
            case SIGN_SHARE:
                dismissDialog("ShareInit");
                // The array indices must match those built in share(): 0 is the SHARE_MEDIA name,
                // 1 the share text, 2 the combined bitmap.
                share(SHARE_MEDIA.valueOf((String) ((Object[]) msg.obj)[0]), (String) ((Object[]) msg.obj)[1],
                        (Bitmap) ((Object[]) msg.obj)[2]);
                break;
            case SIGN_LIKE_SETTING:
                if (like) {
                    workLikeImg.setImageResource(R.drawable.work_info_liked_bg);
                } else {
                    workLikeImg.setImageResource(R.drawable.work_info_like_bg);
                }
                break;
            case SIGN_INIT:
                initView();
                initData(getIntent().getExtras());
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_work_info);
        initListener();
        // initView reads the pager's measured size, which stays zero until a layout pass; posting
        // SIGN_INIT with a 100 ms delay runs it and initData after onCreate has returned.
        handler.sendEmptyMessageDelayed(SIGN_INIT, 100);
    }

    /**
     * Receives the intent extras from SIGN_INIT, or the saved bundle from onRestoreInstanceState;
     * both use the key written by onSaveInstanceState. With a null bundle workInfo keeps its
     * current value.
     */
    private void initData(Bundle savedInstance)
    {
        if (savedInstance != null) {
            workInfo = (WorkInfo) savedInstance.getSerializable(WorkInfo.class.getSimpleName());
        }
        initShow();
    }

    private void initView()
    {
        // Example: a 800x800 pager gives a ratio of 1, above the constant, so the width becomes
        // 800 * 0.77596265, about 620, and the height stays 800.
        float width = showVp.getMeasuredWidth();
        float height = showVp.getMeasuredHeight();
        // keep the pager at a fixed width/height ratio
        if (width / height > 0.77596265F) {
            width = height * 0.77596265F;
        } else if (width / height < 0.77596265F) {
            height = width / 0.77596265F;
        }
        // The computed size replaces the existing layout params in place, or fills new params when
        // the pager has none.
        ViewGroup.LayoutParams params = showVp.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams((int) width, (int) height);
        } else {
            params.width = (int) width;
            params.height = (int) height;
        }
        showVp.setLayoutParams(params);
    }

    private void initShow()
    {
        // Without a work the header is cleared and both arrows are disabled; onClick then answers
        // every tap with an error toast.
        if (workInfo == null) {
            authorImg.setImageBitmap(null);
            authorTv.setText("");
            templateTv.setText("");
            previousImg.setClickable(false);
            nextImg.setClickable(false);
        } else {
            // The passed-in work is used only as a key; the row read back from the local database
            // replaces it before anything is drawn.
            workInfo = (WorkInfo) DataBaseHelper.getInstance().selectOne("getWorkInfoById", workInfo);
            showWorkInfo();
            if (LoginInfoUtil.getLoginInfo() != null) {
                // Reads the user's locally stored "like" relations; a match on work id marks the
                // work as liked at once, without waiting for the server.
                List<WorkInfo> list = (List<WorkInfo>) DataBaseHelper.getInstance().select(
                        "getWorkByRelation",
                        new RelationInfo(LoginInfoUtil.getLoginInfo().getUserId(), 0,
                                "like", null));
                for (WorkInfo work : list) {
                    if (work.getWorkId() == workInfo.getWorkId()) {
                        like = true;
                        setLikeStates();
                        break;
                    }
                }
            }
            // Only the work's owner gets the settings button in the title bar, which opens
            // WorkSettingAct with REQ_SETTING.
            if (LoginInfoUtil.getLoginInfo() != null) {
                if (workInfo.getUserId() == LoginInfoUtil.getLoginInfo().getUserId()) {
                    mTitleHelper.setRightBtnBackground(R.drawable.setting_icon_selector);
                    mTitleHelper.setRightClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(WorkInfoAct.this, WorkSettingAct.class);
                            intent.putExtra(WorkInfo.class.getSimpleName(), workInfo);
                            startActivityForResult(intent, REQ_SETTING);
                        }
                    });
                }
                // If the local data found no like, the server's like list is fetched to confirm;
                // updateSuccess then sets the flag either way.
                if (!like) {
                    getLikeWorks();
                }
            }
            // Always asks the server for this work's current data, which updateSuccess stores
            // locally without redrawing.
            getWorkInfo();
        }
    }

    private void showWorkInfo()
    {
        if (workInfo != null) {
            workLikeCountTv.setText("" + workInfo.getLikeCount());
            workBuyCountTv.setText("" + workInfo.getBuyCount());
            authorTv.setText(workInfo.getUserName() != null ? workInfo.getUserName() : getString(R.string.no_set_tips));
            ImageLoader.getInstance().displayImage(UrlResolver.resolveImage(workInfo.getUserPic()), authorImg);
            // Copied into a new ArrayList so the remove below changes only this local list.
            List<TeeInfo> teeInfos = new ArrayList<TeeInfo>(TeeUtils.getAllTees());
            TeeInfo own = null;
            for (int i = 0; i < teeInfos.size(); i++) {
                // Finds the first template whose identity is a prefix of the work's identity; for
                // example a work identity "abc_red" matches a template "abc", which is taken out
                // of its place in the list.
                if (workInfo.getTeeIdentity().startsWith(teeInfos.get(i).getTeeIdentity())) {
                    own = teeInfos.remove(i);
                    break;
                }
            }
            if (own != null) {
                TeeItem ownItem = (TeeItem) TeeUtils.getTeeInfoByIdentity(workInfo.getTeeIdentity())[1];
                if (ownItem != null) {
                    templateTv.setText(ownItem.getColor() + " " + own.getTeeName());
                } else {
                    templateTv.setText(own.getTeeName());
                }
            } else {
                templateTv.setText(workInfo.getWorkName());
            }
            // The matched template, or null when none matched, always becomes page 0; the adapter
            // draws a null page with the work's own tee, so with no match the pager has one more
            // page than there are templates.
            teeInfos.add(0, own);
            adapter = new WorkInfoAdapter(this, workInfo, teeInfos);
            showVp.setAdapter(adapter);
            showVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                }

                @Override
                public void onPageSelected(int position)
                {
                    // A null page is the work's own tee; its title comes from
                    // getTeeInfoByIdentity, whose array holds the TeeInfo at 0 and the TeeItem
                    // (whose color is shown) at 1, either of which may be null.
                    if (adapter.getItem(position) == null) {
                        Object[] objs = TeeUtils.getTeeInfoByIdentity(workInfo.getTeeIdentity());
                        if (objs[0] != null) {
                            TeeInfo info = (TeeInfo) objs[0];
                            if (objs[1] != null) {
                                templateTv.setText(((TeeItem) objs[1]).getColor() + " " + info.getTeeName());
                            } else {
                                templateTv.setText(info.getTeeName());
                            }
                        } else {
                            templateTv.setText("");
                        }
                    } else {
                        templateTv.setText(adapter.getItem(position).getTeeName());
                    }
                    // The arrows are made unclickable at the first and last page so previous and
                    // next never move outside the adapter's range.
                    if (position == 0) {
                        previousImg.setClickable(false);
                    } else {
                        previousImg.setClickable(true);
                    }
                    if (position >= adapter.getCount() - 1) {
                        nextImg.setClickable(false);
                    } else {
                        nextImg.setClickable(true);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                }
            });
            // onPageSelected is not called for the initial page, so the next arrow's state is set
            // here from the page count.
            if (adapter.getCount() > 1) {
                nextImg.setClickable(true);
            } else {
                nextImg.setClickable(false);
            }
        }
    }

    private String getPurchaseIdentity()
    {
        // Builds the purchase identity from the current page's template and the color index its
        // Holder last recorded, by stripping ".png" from that item's icon name. A null page
        // returns an empty string, which onClick reports as sold out.
        int position = showVp.getCurrentItem();
        TeeInfo info = adapter.getItem(position);
        if (info == null) {
            return "";
        } else {
            View view = adapter.getView(position);
            WorkInfoAdapter.Holder holder = (WorkInfoAdapter.Holder) view.getTag();
            return ((TeeItem) info.getItems().get(holder.lastPosition)).getIcon().replace(".png", "");
        }
    }

    private void getLikeWorks()
    {
        WorkListReq req = new WorkListReq();
        req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
        // "likeTeeList" asks the server for all works this user likes; the answer is matched
        // against this work in updateSuccess.
        req.setTeeType("likeTeeList");
        likeTaskId = launchRequest(new RequestBean(new ParamsBean(req), WorkInfo.class));
        showDialog(likeTaskId, false);
    }

    private void getWorkInfo()
    {
        if (workInfo != null) {
            WorkListReq req = new WorkListReq();
            req.setTeeIds(workInfo.getWorkId() + "");
            // "designatingList" asks for the works whose ids are passed in setTeeIds, here only
            // this work's id.
            req.setTeeType("designatingList");
            workInfoTaskId = launchRequest(new RequestBean(new ParamsBean(req), WorkInfo.class));
        }
    }

    @Override
    protected void updateSuccess(String taskId, ResponseBean response)
    {
        if (taskId.equals(likeTaskId)) {
            final List<WorkInfo> list = (List<WorkInfo>) response.getBody();
            // Writing the like list to local storage runs on a worker thread; it then sets the
            // like flag and posts SIGN_LIKE_SETTING so the image changes on the main thread.
            new Thread()
            {
                @Override
                public void run()
                {
                    InfoUtil.updateUserWork(LoginInfoUtil.getLoginInfo().getUserId(), "like",
                            list);
                    for (WorkInfo info : list) {
                        if (info.getWorkId() == workInfo.getWorkId()) {
                            like = true;
                            handler.sendMessage(handler.obtainMessage(SIGN_LIKE_SETTING));
                            return;
                        }
                    }
                    like = false;
                    handler.sendMessage(handler.obtainMessage(SIGN_LIKE_SETTING));
                }
            }.start();
        } else if (taskId.equals(likeCancelTaskId)) {
            // The like flag still holds the state before the request, so a liked work with 10
            // likes drops to 9 and an unliked one with 10 rises to 11; updateInfoAfterLikeOrCancel
            // flips the flag only afterwards.
            workInfo.setLikeCount(workInfo.getLikeCount() + (like ? -1 : 1));
            DataBaseHelper.getInstance().update("updateWorkInfo", workInfo);
            workLikeCountTv.setText("" + workInfo.getLikeCount());
            updateInfoAfterLikeOrCancel();
        } else if (taskId.equals(workInfoTaskId)) {
            // Fresh server data is merged into local storage only when the list is non-empty.
            List<WorkInfo> list = (List<WorkInfo>) response.getBody();
            if (list != null && !list.isEmpty()) {
                InfoUtil.updateWorkInfo(list);
            }
        }
        super.updateSuccess(taskId, response);
    }

    private void updateInfoAfterLikeOrCancel()
    {
        // Flips the like flag, then adds or removes the local "like" relation row for this user
        // and work to match the new state.
        like = !like;
        RelationInfo info = new RelationInfo(LoginInfoUtil.getLoginInfo().getUserId(), workInfo.getWorkId(),
                "like", new Date());
        if (like) {
            DataBaseHelper.getInstance().insert("addWorkRelation", info);
        } else {
            DataBaseHelper.getInstance().delete("deleteWorkByRelationById", info);
        }
        setLikeStates();
        // RESULT_OK tells the calling screen that the like state of this work changed.
        setResult(RESULT_OK);
    }

    @Override
    protected void updateError(String taskId, ResponseBean response)
    {
        // response code 6 on a like edit is still treated as a completed toggle
        if (taskId.equals(likeCancelTaskId)
                && DictitemConstants.OPERATION_REPEAT == response.getResponseHeader().getRspcode()) {
            // The request's dialog is closed here because super.updateError is skipped. The local
            // like state is toggled, but the like count is not changed as it is in updateSuccess.
            dismissDialog(likeCancelTaskId);
            updateInfoAfterLikeOrCancel();
        } else {
            super.updateError(taskId, response);
        }
    }

    private void setLikeStates()
    {
        if (like) {
            workLikeImg.setImageResource(R.drawable.work_info_liked_bg);
        } else {
            workLikeImg.setImageResource(R.drawable.work_info_like_bg);
        }
    }

    /**
     * Keeps the current work under the same key that initData reads, so a recreated activity can
     * redraw it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (workInfo != null) {
            outState.putSerializable(WorkInfo.class.getSimpleName(), workInfo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
            // The settings screen may have changed the work, so it is reloaded from the database
            // by id and redrawn.
            case REQ_SETTING:
                workInfo = (WorkInfo) DataBaseHelper.getInstance().selectOne("getWorkInfoById", workInfo);
                showWorkInfo();
                break;
            // After a login the whole view is rebuilt, so the like state and the owner's settings
            // button reflect the new user.
            case LoginInfoUtil.REQ_LOGIN:
                initShow();
                break;
            // A completed purchase is passed on to this screen's caller as RESULT_OK.
            case REQ_BUY:
                setResult(resultCode);
                break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        initData(savedInstanceState);
    }

    private void initListener()
    {
        workLikeRelat.setOnClickListener(this);
        workBuyRelat.setOnClickListener(this);
        workShareRelat.setOnClickListener(this);
        previousImg.setOnClickListener(this);
        nextImg.setOnClickListener(this);
        findViewById(R.id.author_ll).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Every button, the arrows included, is blocked until a work is loaded.
        if (workInfo == null) {
            showToast(R.string.get_workInfo_error_tips);
        } else {
            switch (v.getId()) {
            case R.id.previous_btn:
                showVp.setCurrentItem(showVp.getCurrentItem() - 1, true);
                break;
            case R.id.next_btn:
                showVp.setCurrentItem(showVp.getCurrentItem() + 1, true);
                break;
            case R.id.author_ll:
                UserInfo info = new UserInfo();
                info.setUserId(workInfo.getUserId());
                info.setUserName(workInfo.getUserName());
                info.setUserPic(workInfo.getUserPic());
                InfoUtil.jumpToUserCenter(info, this, 0);
                break;
            case R.id.work_like_relat:
                if (LoginInfoUtil.loginJudge(this)) {
                    likeOrCancel();
                }
                break;
            case R.id.work_buy_relat:
                // A clone is edited so the purchase identity set below never changes the work this
                // screen shows.
                WorkInfo work = workInfo.clone();
                if (LoginInfoUtil.loginJudge(this)) {
                    // Buying is allowed only for the owner's own work or a work marked public;
                    // everyone else gets the cannot-buy toast.
                    if (LoginInfoUtil.getLoginInfo().getUserId() == work.getUserId() || work.isPublicSign()) {
                        work.setTeeIdentity(getPurchaseIdentity());
                        // An empty identity comes from getPurchaseIdentity when the current page
                        // is the work's own tee without a template.
                        if (StringUtil.isEmpty(work.getTeeIdentity())) {
                            showToast(R.string.tee_sell_out_tips);
                        } else {
                            Intent intent = new Intent(this, PurchaseOptionsAct.class);
                            intent.putExtra(WorkInfo.class.getSimpleName(), work);
                            startActivityForResult(intent, REQ_BUY);
                        }
                    } else {
                        showToast(R.string.cannot_buy_tips);
                    }
                }
                break;
            case R.id.work_share_relat:
                showShareDialog();
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void share(final SHARE_MEDIA media)
    {
        showDialog("ShareInit");
        // Loading the work picture and combining it with the tee image are blocking calls, so they
        // run on a worker thread and the result is handed to the handler as SIGN_SHARE.
        new Thread()
        {
            @Override
            public void run()
            {
                Message message = handler.obtainMessage(SIGN_SHARE);
                // The text is the self-share string when the logged-in user owns the work, else
                // the other-share format filled with the author's name or an empty string.
                message.obj = new Object[] {
                        media.name(),
                        (LoginInfoUtil.getLoginInfo() != null && workInfo.getUserId() == LoginInfoUtil.getLoginInfo()
                                .getUserId()) ? getString(R.string.share_myself_content) : String
                                .format(getString(R.string.share_other_content_format),
                                        workInfo.getUserName() != null ? workInfo.getUserName() : ""),
                        BitmapUtils.combineLastEffect(TeeUtils.loadTee(workInfo),
                                ImageLoader.getInstance().loadImageSync(UrlResolver.resolveImage(workInfo.getWorkPic()))) };
                handler.sendMessage(message);
            }
        }.start();
    }

    private void likeOrCancel()
    {
        EditLikeInfoReq req = new EditLikeInfoReq();
        req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
        req.setTargetTeeId(workInfo.getWorkId());
        // The edit type follows the current like flag: liked sends "remove", not liked sends
        // "add".
        req.setEditType(like ? "remove" : "add");
        // No body class is given; only success or the repeat-operation error of this request is
        // acted on.
        likeCancelTaskId = launchRequest(new RequestBean(new ParamsBean(req), null));
        showDialog(likeCancelTaskId, false);
    }

    @Override
    public String getTitleStr()
    {
        return getResources().getString(R.string.work_info_title);
    }

    @Override
    public IBinder getBinder()
    {
        return null;
    }
}
