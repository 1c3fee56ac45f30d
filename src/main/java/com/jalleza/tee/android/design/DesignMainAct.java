/*
 * Runs the tee design screen: a garment image with a filter overlay, a user photo panned and
 * pinch-zoomed through a shared Matrix, and text boxes laid over it. initView keeps reposting
 * COMPUTE_HEIGHT through the handler until two views report measured heights, then sizes the
 * views; init loads the tee, filters and effect tools. Camera or gallery photos return in
 * onActivityResult, go through ImageOperationUtil.revolvePicture on a worker thread and reach
 * showSelectImage via the handler. onTouch moves the photo in IMG status or drags a text box in
 * TEXT status. savePhoto renders on a worker thread; the handler then opens WorkSettingAct, whose
 * result closes this screen.
 */
package com.jalleza.tee.android.design;

import android.app.Dialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.bean.FilterInfo;
import com.jalleza.tee.android.bean.FilterItem;
import com.jalleza.tee.android.bean.TeeInfo;
import com.jalleza.tee.android.bean.TeeItem;
import com.jalleza.tee.android.design.adapter.EffectListAdapter;
import com.jalleza.tee.android.design.adapter.TeeColorsAdapter;
import com.jalleza.tee.android.design.adapter.TextColorAdapter;
import com.jalleza.tee.android.design.adapter.TextStyleAdapter;
import com.jalleza.tee.android.design.tools.SpecialEffectTools;
import com.jalleza.tee.android.design.utils.BitmapUtils;
import com.jalleza.tee.android.design.view.FilterChooserView;
import com.jalleza.tee.android.design.view.FilterChooserView.FilterChooserCallback;
import com.jalleza.tee.android.design.widget.EffectLinearLayout;
import com.jalleza.tee.android.design.widget.EffectLinearLayout.OnItemClickListener;
import com.jalleza.tee.android.utils.FilterUtils;
import com.jalleza.tee.android.utils.TeeUtils;
import com.jalleza.tee.android.widget.ImageOperationUtil;
import com.jalleza.tee.android.widget.PopupMenuDialog;
import com.jalleza.tee.android.widget.animation.TranslateAnimation;
import com.jalleza.tee.android.widget.util.BottomMenuUtil;
import com.jalleza.util.android.date.DateUtil;
import com.jalleza.util.android.file.FileUtil;
import com.jalleza.util.android.string.StringUtil;
import com.jalleza.util.android.widget.CustomDialog;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.jalleza.util.android.widget.customfont.CustomFontUtil;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;

import java.io.Serializable;
import java.util.List;

/**
 *
 * Type desc:设计界面
 *
 */

public class DesignMainAct extends Activity implements OnClickListener,
        FilterChooserCallback, OnTouchListener {

    /** 计算控件高度 */
    private static final int COMPUTE_HEIGHT = 0;

    /** 相机界面请求码 */
    private static final int REQ_CAMERA = 1;

    /** 相册界面请求码 */
    private static final int REQ_ALBUM = 2;

    /** 截图界面请求码 */
    private static final int REQ_CROP = 3;

    /** 初始化完成 */
    private static final int FINISH_INIT = 4;

    /** 显示制作完成界面 */
    private static final int SHOW_DETAIL = 5;

    /** 正在读取图片 */
    public static final int RESOLVING_IMG = 6;

    /** 完成制作请求返回 */
    private static final int REQ_FINISH_WORK = 7;

    private static final String TAG = DesignMainAct.class.getSimpleName();

    /** 选择的文件路径 */
    private String tmpPath = null;

    /** The photo's path before the camera was opened, taken back when the camera is cancelled. */
    private String lastPath = null;

    /** 当前衣服图片的高度(默认为0) */
    private static int clothesHeight = 0;

    /** 滤镜图片的高度(默认为0) */
    private static int filterHeight = 0;

    /** 底部图片类型栏的高度(默认为0) */
    private static int bottomHeight = 0;

    /** 衣服 */
    private TeeInfo info = null;

    /** 滤镜 */
    private List<FilterInfo> filterList = null;

    /** 混编图 */
    private Bitmap filterBitmap = null;

    /** 当前效果工具 */
    private SpecialEffectTools currentTool = null;

    /** 文本编辑框 */
    private EditText nowText = null;

    /** 操作View */
    private View moveView = null;

    /** 当前选择的衣服 */
    private TeeItem item = null;

    // 控件
    @AutoInject(R.id.clothes_template_img)
    private ImageView clothesImg;

    /**
     * Receives this activity's onTouch (set in initListener), so both photo gestures and text-box
     * drags are read from events on this frame.
     */
    @AutoInject(R.id.content_frame)
    private ViewGroup contentFrame;

    /**
     * Shows the tee combined with the current filter bitmap. Its height also sets the decode
     * target for the user photo: width height × 317 / 558 by height.
     */
    @AutoInject(R.id.filter_img)
    private ImageView filterImg;

    /**
     * Holds the user photo with ScaleType.MATRIX, so the shared matrix carries pan and zoom.
     * Color-filter effects are set on this view, and pixel effects replace its bitmap.
     */
    @AutoInject(R.id.define_img)
    private ImageView defineImg;

    /**
     * Lists one entry per TeeItem of the loaded tee; a click calls changeTee with the clicked
     * item.
     */
    @AutoInject(R.id.color_ll)
    private EffectLinearLayout colorLl;

    /**
     * The theme, camera and text entries below all route to this activity's onClick.
     */
    @AutoInject(R.id.theme_ll)
    private View themeLl;

    @AutoInject(R.id.camera_ll)
    private View cameraLl;

    @AutoInject(R.id.txt_ll)
    private View txtLl;

    /**
     * The left and top offsets of this container are subtracted from the pinch midpoint so zooming
     * pivots in defineImg's own coordinates.
     */
    @AutoInject(R.id.result_img_relat)
    private RelativeLayout resultImgRelat;

    /**
     * Parent of every text box. savePhoto captures its drawing cache as the text layer of the
     * final picture.
     */
    @AutoInject(R.id.result_txt_relat)
    private RelativeLayout resultTextRelat;

    /**
     * Its content is replaced by changeTxtStyleLl for each tab: alignment and size buttons, fonts,
     * or colors.
     */
    @AutoInject(R.id.txt_style_ell)
    private EffectLinearLayout styleLl;

    /**
     * Text property panel; switchBottomLl shows it in place of bottomLl while a text box is being
     * edited.
     */
    @AutoInject(R.id.text_property_ll)
    private View textStyleV;

    @AutoInject(R.id.design_bottom_ll)
    private View bottomLl;

    /**
     * The parent of this button is the sliding panel that showOrHidePicStyle animates.
     */
    @AutoInject(R.id.design_pic_style_btn)
    private Button showPicStyleBtn;

    /**
     * Lists the effect tools from BitmapUtils; a click calls changeEffect.
     */
    @AutoInject(R.id.effect_ell)
    private EffectLinearLayout effectLl;

    /**
     * Brings work back onto the thread that created the activity. Worker threads post
     * RESOLVING_IMG and SHOW_DETAIL with a file path in msg.obj, and delayed messages drive camera
     * or album launch and the height polling.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
            // Keeps the previous photo path so a cancelled capture can put it back, then names a
            // new cache file from the current date-time for the camera to write.
            case REQ_CAMERA:

                lastPath = tmpPath;
                tmpPath = FileUtil.ICON_CACHE_PATH
                        + DateUtil.getCurrentDT() + ".png";
                ImageOperationUtil.takePhoto(DesignMainAct.this, REQ_CAMERA,
                        tmpPath);
                break;
            // Only the picker is launched here; the chosen path is read from the media store in
            // onActivityResult.
            case REQ_ALBUM:
                ImageOperationUtil.choosePhoto(DesignMainAct.this, REQ_ALBUM);
                break;

            // The views had no measured size when initView first ran. The heights are read now and
            // initView runs again, which posts this message once more if either is still 0.
            case COMPUTE_HEIGHT:

                // 初始化赋值
                clothesHeight = clothesImg.getMeasuredHeight();
                filterHeight = filterImg.getMeasuredHeight();

                // 初始化View
                initView();

                break;
            // Dialog tags are the message codes as decimal strings, so "6" here matches the
            // showDialog call in onActivityResult.
            case RESOLVING_IMG:

                dismissDialog(RESOLVING_IMG + "");
                showSelectImage((String) msg.obj);

                break;

            // Passes the rendered file path under the key "String", plus the tee and chosen item.
            // The REQ_FINISH_WORK result is what closes this screen.
            case SHOW_DETAIL:

                dismissDialog(SHOW_DETAIL + "");
                Intent intent = new Intent(DesignMainAct.this,
                        WorkSettingAct.class);
                intent.putExtra(String.class.getSimpleName(), (String) msg.obj);
                intent.putExtra(TeeInfo.class.getSimpleName(), info);
                intent.putExtra(TeeItem.class.getSimpleName(), item);
                startActivityForResult(intent, REQ_FINISH_WORK);

                break;
            default:
                break;
            }
        };
    };

    /**
     * initView runs before init and, while the static heights are still 0, only schedules the
     * COMPUTE_HEIGHT polling. Sizing happens later from the handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_design_main);

        // 初始化控件
        initView();

        // 初始化监听器
        initListener();

        // 初始化数据
        init();

    }

    /**
     *
     * 功能描述:初始化数据
     */
    private void init() {
        // Dismissed by the showTee callback, or at once when the intent brought no TeeInfo.
        showDialog(FINISH_INIT + "", false);

        // 加载所有滤镜
        filterList = FilterUtils.getAllFilter();

        // 读取衣服信息
        if (getIntent().getExtras() != null) {
            info = (TeeInfo) getIntent().getExtras().getSerializable(
                    TeeInfo.class.getSimpleName());
        }
        if (info != null) {

            // A passed tee without items is swapped for the copy TeeUtils stores under the same
            // tee id. When none is stored, the passed one is kept.
            if (info.getItems() == null || info.getItems().isEmpty()) {
                TeeInfo stored = TeeUtils.getTeeInfo(info.getTeeId());
                if (stored == null) {
                    stored = info;
                }
                info = stored;
            }
            // The first item is the default selection, so changeTee, callback and savePhoto have
            // an item from the start.
            if (info.getItems() != null && !info.getItems().isEmpty()) {

                // 加载color
                item = info.getItems().get(0);
                TeeUtils.showTee(clothesImg, info, item, new OnEntrustListener() {

                    @Override
                    public void onEntrust(Object... params) {
                        dismissDialog(FINISH_INIT + "");
                    }
                });
                colorLl.showAdapter(new TeeColorsAdapter(this, info.getItems()));
                colorLl.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(ViewGroup ell, View itemView,
                            int position, Object obj) {
                        changeTee(info, (TeeItem) obj);
                    }
                });
            } else {

                // The tee has no items, so a built-in drawable stands in and item stays null.
                clothesImg.setImageResource(R.drawable.clothes_img);
            }
        } else {
            dismissDialog(FINISH_INIT + "");
        }

        // 加载默认滤镜
        FilterItem defaultItem =null; 
        // A default filter is taken only when the list is non-null, non-empty and its first group
        // has items. Otherwise null goes to loadFilter.
        if(filterList!=null&&!filterList.isEmpty()&&!filterList.get(0).getItems().isEmpty()){
        	   defaultItem =  filterList.get(0).getItems().get(0);
        }
        // Reuses the chooser callback, which ignores a null bitmap. This leaves filterBitmap null
        // when no default filter loads.
        callback(FilterUtils.loadFilter(defaultItem));
        // 加载特效
        List<SpecialEffectTools> tools = BitmapUtils.getEffectToolList();
        // The listener is set before the adapter is shown so clicks work from the first draw.
        effectLl.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(ViewGroup ell, View itemView, int position,
                    Object obj) {
                changeEffect((SpecialEffectTools) obj);
            }
        });
        effectLl.showAdapter(new EffectListAdapter(this, tools));
        // The first tool becomes current without touching the image; changeEffect runs only on a
        // later click. With no tools, currentTool is null.
        currentTool = (tools == null) || tools.isEmpty() ? null : tools
                .get(0);

    }

    /**
     *
     * 功能描述:还原数据
     *
     * @param bundle
     */
    private void initData(Bundle bundle) {
        // Called from onRestoreInstanceState, which the platform runs after onCreate, so these
        // values replace what init loaded. The keys match onSaveInstanceState. A height that was
        // not saved reads back as 0, and initView would then poll again.
        if (bundle != null) {
            filterList = (List<FilterInfo>) bundle
                    .getSerializable(FilterInfo.class.getSimpleName());
            info = (TeeInfo) bundle.getSerializable(TeeInfo.class
                    .getSimpleName());
            item = (TeeItem) bundle.getSerializable(TeeItem.class
                    .getSimpleName());
            tmpPath = bundle.getString(String.class.getSimpleName());
            clothesHeight = bundle.getInt("clothHeight");
            filterHeight = bundle.getInt("filterHeight");
            bottomHeight = bundle.getInt("bottomHeight");
            currentStatus = (TouchStatus) bundle
                    .getSerializable(TouchStatus.class.getSimpleName());
            filterBitmap = bundle.getParcelable(Bitmap.class
                    .getSimpleName());
            float values[] = (float[]) bundle
                    .getSerializable(Matrix.class.getSimpleName());
            // The matrix is saved as its nine raw values and rebuilt with setValues after a reset.
            if (values != null && matrix != null) {
                matrix.reset();
                matrix.setValues(values);
            }
            currentTool = (SpecialEffectTools) bundle
                    .getSerializable(SpecialEffectTools.class.getSimpleName());
        } else {
            filterList = FilterUtils.getAllFilter();
        }
    }

    /**
     * Each value is stored only when set. Matrix is not Serializable, so its nine values go in as
     * a float array.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (filterList != null) {
            outState.putSerializable(FilterInfo.class.getSimpleName(),
                    (Serializable) filterList);
        }

        if (info != null) {
            outState.putSerializable(TeeInfo.class.getSimpleName(), info);
        }

        if (tmpPath != null) {
            outState.putString(String.class.getSimpleName(), tmpPath);
        }

        if (clothesHeight > 0) {
            outState.putInt("clothHeight", clothesHeight);
        }

        if (filterHeight > 0) {
            outState.putInt("filterHeight", filterHeight);
        }

        if (bottomHeight > 0) {
            outState.putInt("bottomHeight", bottomHeight);
        }

        // A recycled bitmap cannot be parcelled, so it is left out.
        if (filterBitmap != null && !filterBitmap.isRecycled()) {
            outState.putParcelable(Bitmap.class.getSimpleName(), filterBitmap);
        }

        if (item != null) {
            outState.putSerializable(TeeItem.class.getSimpleName(), item);
        }

        if (matrix != null) {
            // A 3×3 transform gives nine floats in row order.
            float[] values = new float[9];
            matrix.getValues(values);
            outState.putSerializable(Matrix.class.getSimpleName(), values);
        }

        if (currentTool != null) {
            outState.putSerializable(SpecialEffectTools.class.getSimpleName(),
                    currentTool);
        }

        // Always saved, so a restore brings back IMG or TEXT status.
        outState.putSerializable(TouchStatus.class.getSimpleName(),
                currentStatus);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // 还原状态
        initData(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            String path = null;
            switch (requestCode) {

            // Looks up the picked URI through a CursorLoader called synchronously, and reads the
            // file path column from the first row.
            case REQ_ALBUM:
                if (data != null) {

                    // 获取图片URI
                    Uri uri = data.getData();

                    // Used only to name the column read from the cursor; the query itself passes a
                    // null projection.
                    String[] proj = { MediaStore.Images.Media.DATA };

                    CursorLoader loader = new CursorLoader(this, uri, null,
                            null, null, null);

                    Cursor cursor = loader.loadInBackground();
                    if (cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndex(proj[0]);
                        path = cursor.getString(column_index);
                    }
                    cursor.close();
                }

                // With no usable path, the case breaks and tmpPath is unchanged. Otherwise there
                // is no break, and control falls into the camera case so both sources share one
                // load path.
                if (!StringUtil.isEmpty(path)) {
                    tmpPath = path;
                } else {
                    break;
                }
                // 选中的图片与拍照的图片一样处理
            case REQ_CAMERA:
                // tmpPath is read inside the worker thread. The handler then dismisses this dialog
                // and shows the image via showSelectImage.
                showDialog(RESOLVING_IMG + "", false);
                Thread thread = new Thread() {
                    public void run() {
                        ImageOperationUtil.revolvePicture(tmpPath);
                        handler.sendMessage(handler.obtainMessage(RESOLVING_IMG,
                                tmpPath));
                    };
                };
                thread.start();
                break;
            // Decodes the file at full size, without sampling, and resets the matrix so the image
            // shows at the identity transform.
            case REQ_CROP:
                Bitmap bit = BitmapFactory.decodeFile(tmpPath);
                matrix.reset();
                defineImg.setImageBitmap(bit);
                defineImg.setImageMatrix(matrix);
                break;
            }
        } else if (REQ_CAMERA == requestCode) {
            // A cancelled camera wrote no picture, so the photo chosen before stays.
            tmpPath = lastPath;
        }

        // 无论返回结果如何，完成制作后都关闭本界面
        if (REQ_FINISH_WORK == requestCode) {
            // Runs for any result code from WorkSettingAct, including cancel, and passes that code
            // on before closing.
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Effect tools come in two kinds. Matrix-type tools (canExchangeByMatrix true) become a
     * ColorFilter on defineImg and leave the pixels alone. The others rewrite pixels with
     * handleBitMap, so the photo is decoded again from tmpPath.
     */
    private void changeEffect(SpecialEffectTools tool) {

        // Going from a pixel tool to a color-filter tool needs a fresh decode, because the bitmap
        // on screen has the old effect written into it.
        if (currentTool != null && !currentTool.canExchangeByMatrix() && tool.canExchangeByMatrix()) {
        	if(StringUtil.isNotEmpty(tmpPath)){
        		Options options = new Options();
                options.inJustDecodeBounds = true;
               
                BitmapFactory.decodeFile(tmpPath, options);
                // The sample size comes from a target box of height × 317 / 558 by height. A 1116
                // px tall filterImg asks for about 634 × 1116. The float result is truncated to
                // int.
                options.inSampleSize = (int) BitmapUtils
                        .calculateLoadSize(filterImg.getHeight() * 317.0f / 558.0f,
                                filterImg.getHeight(), options.outWidth, options.outHeight);
                options.inJustDecodeBounds = false;
                Bitmap bit1 = BitmapFactory.decodeFile(tmpPath, options);
                defineImg.setImageBitmap(bit1);
        	}
        }

        if(tool.canExchangeByMatrix()){
            defineImg.setColorFilter(tool.getFilter());
        	
        }else{
        	// The normal filter clears any earlier color effect before the pixel effect is applied
        	// to a fresh decode.
        	defineImg.setColorFilter(SpecialEffectTools.getNormalFilter());
        	if(StringUtil.isNotEmpty(tmpPath)){
        		Options options = new Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(tmpPath, options);
                options.inSampleSize = (int) BitmapUtils
                        .calculateLoadSize(filterImg.getHeight() * 317.0f / 558.0f,
                                filterImg.getHeight(), options.outWidth, options.outHeight);
                options.inJustDecodeBounds = false;
                Bitmap bit1 = BitmapFactory.decodeFile(tmpPath, options);
                Bitmap effected = tool.handleBitMap(bit1, bit1.getWidth(),
                		bit1.getHeight()) ;
                defineImg.setImageBitmap(effected==null?bit1:effected);
                // bit1 is recycled only when the tool returned a new bitmap. When effected is null,
                // bit1 itself is on screen.
                if(effected!=null){
                	bit1.recycle();
                }
        	}
        }
        
        // Reapplies the pan and zoom, so the replaced bitmap keeps the user's placement. The
        // matrix is not reset here.
        defineImg.setImageMatrix(matrix);
        
        
        currentTool = tool;
     
    }

    /**
     * Loads the chosen item's garment bitmap and recombines it with the current filter. When
     * loading fails, a toast shows and the old images stay.
     */
    private void changeTee(TeeInfo info, TeeItem item) {
    	if(item!=null){
    		Bitmap bit = TeeUtils.loadTee(item);
            if (bit == null) {
                showToast(R.string.file_not_found_tips);
            } else {
                clothesImg.setImageBitmap(bit);

                if (filterBitmap != null) {
                    filterImg.setImageBitmap(BitmapUtils.combineBitmap(bit, filterBitmap));
                } else {
                    filterImg.setImageBitmap(null);
                }
            }
            // Set even when loading failed, so later filter picks and savePhoto use the newly
            // chosen item.
            this.item = item;
    	}
    }

    /**
     * The first decode, with inJustDecodeBounds, fills only outWidth and outHeight. Those give the
     * sample size for the real decode. calculateMatrix then fits the result into defineImg,
     * starting from a reset matrix.
     */
    private void showSelectImage(String path) {
        tmpPath = path;
        Options options = new Options();
        options.inJustDecodeBounds = true;
       
        BitmapFactory.decodeFile(tmpPath, options);
        options.inSampleSize = (int) BitmapUtils
                .calculateLoadSize(filterImg.getHeight() * 317.0f / 558.0f,
                        filterImg.getHeight(), options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bit1 = BitmapFactory.decodeFile(tmpPath, options);
        matrix.reset();
        BitmapUtils.calculateMatrix(defineImg.getWidth(), defineImg.getHeight(),
                bit1.getWidth(), bit1.getHeight(), matrix);
        // Pixel-rewriting tools are applied at load time, and the source is recycled once the
        // tool returned a new bitmap.
        if (currentTool != null && !currentTool.canExchangeByMatrix()) {
            Bitmap effected = currentTool.handleBitMap(bit1, bit1.getWidth(),
            		bit1.getHeight());
            defineImg.setImageBitmap(effected == null ? bit1 : effected);
            if (effected != null) {
                bit1.recycle();
            }
        }else{
        	// A matrix-type tool needs no work here, because its color filter stays set on
        	// defineImg across bitmap changes.
        	defineImg.setImageBitmap(bit1);
        }
        
        defineImg.setImageMatrix(matrix);
    }

    /**
     *
     * 功能描述:初始化view
     */
    private void initView() {
        // 如果长度为0，则计算长度，之后本方法再次被调用
        if (clothesHeight == 0 || filterHeight == 0) {
            // Polls every 500 ms until both heights are nonzero. Because the heights are static, a
            // later instance of this screen sizes its views at once.
            handler.sendEmptyMessageDelayed(COMPUTE_HEIGHT, 500);

        }
        // 根据长度计算布局，之后显示UI
        else {

            // 根据高度动态设置控件宽度
            ViewGroup.LayoutParams params = clothesImg.getLayoutParams();
            // Width follows height by a fixed factor. For example, 600 px tall gives (int) 465.58
            // = 465 px wide.
            if (params != null) {
                params.height = clothesHeight;
                params.width = (int) (params.height * 0.77596265f);
                clothesImg.setScaleType(ScaleType.FIT_XY);
            }

            // The photo, the overlay and both result layers get the same box. The factor is nearly
            // 317/558, the aspect used when decoding, so 1000 px tall gives 568 px wide.
            params = defineImg.getLayoutParams();
            if (params != null) {
                params.height = filterHeight;
                params.width = (int) (params.height * 0.56810033f);
            }

            params = filterImg.getLayoutParams();
            if (params != null) {
                params.height = filterHeight;
                params.width = (int) (params.height * 0.56810033f);
            }

            params = resultImgRelat.getLayoutParams();
            if (params != null) {
                params.height = filterHeight;
                params.width = (int) (params.height * 0.56810033f);
            }

            params = resultTextRelat.getLayoutParams();
            if (params != null) {
                params.height = filterHeight;
                params.width = (int) (params.height * 0.56810033f);
            }

            defineImg.setImageBitmap(null);

            // MATRIX scaling is what makes setImageMatrix take effect. The overlay is stretched to
            // fill its sized box.
            defineImg.setScaleType(ScaleType.MATRIX);
            filterImg.setScaleType(ScaleType.FIT_XY);

            // With the panel tag still null, this takes showOrHidePicStyle's isHide branch and
            // sets the tag.
            showOrHidePicStyle(true);
        }
    }

    /** 初始化监听器 */
    private void initListener() {

        showPicStyleBtn.setOnClickListener(this);

        themeLl.setOnClickListener(this);

        cameraLl.setOnClickListener(this);

        txtLl.setOnClickListener(this);

        // 设置线性布局监听器
        contentFrame.setOnTouchListener(this);

        // 设置标题
        mTitleHelper.setRightBtnBackground(R.drawable.design_room_confirm_selector);
        // The right title button has two roles by status. In TEXT status it commits the open text
        // box. Otherwise it asks for confirmation and then runs savePhoto.
        mTitleHelper.setRightClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (nowText != null && nowText.isFocused()) {
                    nowText.requestFocus();
                    hideKeyBoard();
                }

                if (TouchStatus.TEXT == currentStatus) {

                    if (moveView != null) {

                        // The box's layout params are read before its EditText is moved, so the
                        // EditText can go straight into resultTextRelat at the same place. Empty
                        // or blank text is dropped.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) moveView
                                .getLayoutParams();

                        ((ViewGroup) moveView).removeView(nowText);
                        if (!TextUtils.isEmpty(nowText.getText().toString().trim())) {
                            resultTextRelat.addView(nowText, params);
                        }

                        // The wrapper is removed. The EditText is disabled and loses its
                        // background, so it draws as plain text in the final capture.
                        resultTextRelat.removeView(moveView);
                        nowText.setEnabled(false);
                        nowText.setBackgroundResource(0);
                        // Clearing both references lets the next addText create a new box.
                        moveView = null;
                        nowText = null;
                        mTitleHelper
                                .setLeftBtnBackground(R.drawable.comm_back_btn_selector);
                        currentStatus = TouchStatus.IMG;
                        // switchBottomLl toggles by visibility; text mode had hidden bottomLl, so
                        // this call shows it again.
                        switchBottomLl();
                    }
                } else {

                    CustomDialog.Builder builder = new CustomDialog.Builder(
                            DesignMainAct.this, R.style.comm_alert_dialog_style);
                    builder.setTitle(R.string.tip_title)
                            .setMessage(R.string.complete_work_tips)
                            .setNegativeButton(R.string.no, null)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    savePhoto();
                                }
                            })
                            .create()
                            .show();
                }
            }
        });
        // In TEXT status this discards the box being edited. In IMG status it cancels and closes
        // the screen. Any other status does nothing.
        mTitleHelper.setLeftClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TouchStatus.TEXT == currentStatus) {
                    mTitleHelper
                            .setLeftBtnBackground(R.drawable.comm_back_btn_selector);
                    // The keyboard is hidden using the window token of the input inside the box,
                    // before the box is removed.
                    hideKeyBoard(((TextView) moveView
                            .findViewById(R.id.txt_input_et))
                            .getApplicationWindowToken());
                    resultTextRelat.removeView(moveView);
                    moveView = null;
                    nowText = null;

                    currentStatus = TouchStatus.IMG;
                    switchBottomLl();

                } else if (TouchStatus.IMG == currentStatus) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

        RadioGroup textStyleRg = (RadioGroup) textStyleV
                .findViewById(R.id.text_style_rg);

        textStyleRg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                changeTxtStyleLl(checkedId);
            }
        });
    }

    /**
     * NONE means no gesture, DRAG a one-finger pan, ZOOM a two-finger pinch.
     */
    private enum ImgStatus {
        NONE, DRAG, ZOOM
    }

    /**
     * Decides what onTouch does: IMG moves the photo, TEXT drags the open text box.
     */
    private enum TouchStatus {
        NONE, IMG, TEXT
    }

    /**
     * Set to DRAG on the first finger, to ZOOM on a wide enough second finger, and back to NONE
     * when any finger lifts.
     */
    private ImgStatus imgStatus = ImgStatus.NONE;

    /** 初始化变换矩阵 */
    private Matrix matrix = new Matrix();

    /** 保存的变换矩阵 */
    private Matrix savedMatrix = new Matrix();

    /** 点的位置坐标 */
    private PointF downPoint = new PointF();

    /** 缩放中心点坐标 */
    private PointF middlePoint = new PointF();

    /** 初始间距 */
    private float downDist = 0f;

    // 当前状态
    private TouchStatus currentStatus = TouchStatus.IMG;

    // 文本编辑框截图
    private ImageView txtImg;

    /** 上次移动位置 */
    private PointF lastPoint = new PointF();

    /**
     * Registered on contentFrame and on each text box's EditText. It returns true except for a
     * text-mode tap, where false lets the touched view run its own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (nowText != null && nowText.isFocused()) {
            nowText.requestFocus();
            hideKeyBoard();
        }

        boolean consumed = true;

        // 判断是否是操作图片
        if (TouchStatus.IMG == currentStatus) {

            // ACTION_MASK removes the pointer-index bits, so second-finger down and up events
            // match their cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

            // 按下 down
            case MotionEvent.ACTION_DOWN:

                // 改变缩放类型
                defineImg.setScaleType(ScaleType.MATRIX);

                // 获得当前变换矩阵
                matrix.set(defineImg.getImageMatrix());

                // 保存当前变换矩阵
                savedMatrix.set(matrix);

                // 记录坐标
                downPoint.set(event.getX(), event.getY());

                // 记录状态
                imgStatus = ImgStatus.DRAG;

                break;
            // Lifting any finger ends the gesture. The remaining finger does nothing until a new
            // first-finger down.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                imgStatus = ImgStatus.NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                // 计算间距 用于缩放
                downDist = calculateDistance(event);

                // A start distance of 10 px or less is ignored, because later scale factors divide
                // by it and would jump wildly.
                if (downDist > 10f) {

                    // 保存当前变换矩阵
                    savedMatrix.set(matrix);

                    // 设置缩放的中间点x,y
                    setMiddlePoint(middlePoint, event);

                    imgStatus = ImgStatus.ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // Each move starts again from savedMatrix, so the scale is relative to the pinch
                // start rather than adding up frame by frame.
                if (imgStatus == ImgStatus.ZOOM) {
                    float newDistance = calculateDistance(event);

                    // If fingers 100 px apart at the start move to 150 px, the scale is 1.5,
                    // applied about the midpoint after the container offsets are subtracted.
                    if (newDistance > 10f) {
                        // 还原矩阵
                        matrix.set(savedMatrix);

                        // 计算出缩放的倍数
                        float scale = newDistance / downDist;

                        // x,y轴都以此比例进行缩放
                        matrix.postScale(
                                scale,
                                scale,
                                middlePoint.x - defineImg.getLeft()
                                        - resultImgRelat.getLeft(),
                                middlePoint.y - defineImg.getTop()
                                        - resultImgRelat.getTop());
                    }
                } else if (imgStatus == ImgStatus.DRAG) {
                    // 还原矩阵
                    matrix.set(savedMatrix);

                    // 平移
                    matrix.postTranslate(event.getX() - downPoint.x,
                            event.getY() - downPoint.y);
                }
                break;
            }
            // 设置变换矩阵
            defineImg.setImageMatrix(matrix);
        } else if (TouchStatus.TEXT == currentStatus) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                // Only a down inside the open box starts a drag. The box is hidden and a snapshot
                // ImageView moves in its place.
                if (touchDownOnInput(event)) {

                    // 获取文本编辑框图片
                    txtImg = getImageView(moveView);

                    downPoint.set(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // The real box returns at the snapshot's final top-left, set as margins so it
                // survives the next layout pass. The snapshot is then removed.
                if (txtImg != null) {
                    moveView.setVisibility(View.VISIBLE);

                    // 移动编辑框
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) moveView
                            .getLayoutParams();
                    params.topMargin = txtImg.getTop();
                    params.leftMargin = txtImg.getLeft();
                    resultTextRelat.removeView(txtImg);
                    txtImg = null;

                    // Movement under 10 px on both axes counts as a tap. The EditText gets focus,
                    // and false leaves the event to the view.
                    if (Math.abs(event.getX() - downPoint.x) < 10
                            && Math.abs(event.getY() - downPoint.y) < 10) {
                        nowText.requestFocus();
                        consumed = false;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are compared with lastPoint from the previous event, so
                // each move adds only the newest delta.
                if (txtImg != null) {
                    // 移动动态计算
                    int tranX = (int) (event.getRawX() - lastPoint.x);
                    int tranY = (int) (event.getRawY() - lastPoint.y);

                    // 判断是否越过边界
                    if (tranX > 0) {
                        // Clamps to the container. With a width of 500, a right edge of 480 and
                        // tranX 30, the box would reach 510, so tranX becomes 20. The left side
                        // clamps the same way to 0.
                        tranX = resultTextRelat.getWidth() >= (txtImg.getRight() + tranX) ? tranX
                                : (resultTextRelat.getWidth() - txtImg.getRight());
                    } else {
                        tranX = (txtImg.getLeft() + tranX) > 0 ? tranX : (0 - txtImg
                                .getLeft());
                    }

                    if (tranY > 0) {
                        tranY = resultTextRelat.getHeight() >= (txtImg.getBottom() + tranY) ? tranY
                                : (resultTextRelat.getHeight() - txtImg
                                        .getBottom());
                    } else {
                        tranY = (txtImg.getTop() + tranY) >= 0 ? tranY : (0 - txtImg
                                .getTop());
                    }

                    // layout() moves the snapshot directly, without a layout pass. The position is
                    // committed only on UP.
                    txtImg.layout(txtImg.getLeft() + tranX, txtImg.getTop()
                            + tranY, txtImg.getRight() + tranX, txtImg
                            .getBottom() + tranY);
                }
                break;
            }

            // Updated for every text-mode event, including DOWN, so the first move is measured
            // from the down position.
            lastPoint.set(event.getRawX(), event.getRawY());
        }
        return consumed;
    }

    /**
     * Returns false when no box is open. Otherwise it checks the raw event position against the
     * box's visible rectangle from getGlobalVisibleRect.
     */
    private boolean touchDownOnInput(MotionEvent event) {
        if (moveView == null) {
            return false;
        }
        Rect outRect = new Rect();
        moveView.getGlobalVisibleRect(outRect);

        return outRect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    private ImageView getImageView(View et) {

        ImageView img = new ImageView(this);
        resultTextRelat.addView(img, et.getLayoutParams());
        img.layout(et.getLeft(), img.getTop(), img.getRight(),
                img.getBottom());
        img.setScaleType(ScaleType.FIT_XY);
        // The drawing cache is on only long enough to capture the box's current look.
        et.setDrawingCacheEnabled(true);
        img.setImageBitmap(Bitmap.createBitmap(et.getDrawingCache()));
        et.setDrawingCacheEnabled(false);

        et.setVisibility(View.INVISIBLE);
        return img;
    }

    /**
     * Needs two pointers. For example, pointers at (0,0) and (60,80) are 100 px apart.
     */
    private float calculateDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Averages pointers 0 and 1. For example, (0,0) and (60,80) give (30,40).
     */
    private void setMiddlePoint(PointF mid, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        mid.set(x / 2, y / 2);
    }

    /**
     * Each panel button first calls showOrHidePicStyle(false), which acts only when the panel's
     * tag is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.design_pic_style_btn:
            showOrHidePicStyle(true);
            break;
        case R.id.theme_ll:
            showOrHidePicStyle(false);
            changeTheme();
            break;
        case R.id.camera_ll:
            showOrHidePicStyle(false);
            changePic();
            break;
        // Shows the text panel, selects the style tab and opens a new box, so the new box is
        // editable in TEXT status.
        case R.id.txt_ll:
            showOrHidePicStyle(false);
            switchBottomLl();
            changeTxtStyleLl(R.id.text_style_ll);
            addText();
            break;
        default:
            break;
        }
    }

    /**
     * Inflated with no parent, so addView gives it the RelativeLayout default params that onTouch
     * later casts and edits. The EditText's touches also go through onTouch.
     */
    public void addText() {

        // 改变返回按钮
        mTitleHelper.setLeftBtnBackground(R.drawable.design_cancel_selector);

        currentStatus = TouchStatus.TEXT;
        moveView = LayoutInflater.from(this).inflate(
                R.layout.layout_desigen_txt, null);
        resultTextRelat.addView(moveView);

        nowText = (EditText) moveView.findViewById(R.id.txt_input_et);
        nowText.setOnTouchListener(this);

        nowText.setFocusable(true);
    }

    /**
     * Toggles between the two panels. Showing the text panel also checks the style tab, which
     * triggers changeTxtStyleLl through the radio listener.
     */
    private void switchBottomLl() {
        if (bottomLl.getVisibility() == View.VISIBLE) {
            bottomLl.setVisibility(View.GONE);
            textStyleV.setVisibility(View.VISIBLE);

            RadioGroup textStyleRg = (RadioGroup) findViewById(R.id.text_style_rg);
            textStyleRg.check(R.id.text_style_ll);
        } else {
            bottomLl.setVisibility(View.VISIBLE);
            textStyleV.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds styleLl for the checked tab. Every action changes only the current box and does
     * nothing when none is open.
     */
    private void changeTxtStyleLl(int checkid) {
        switch (checkid) {
        case R.id.alining_v:
            styleLl.removeAllViews();
            // inflate with a root attaches the layout and returns that root, so v is styleLl
            // itself and the buttons are found inside it.
            View v = LayoutInflater.from(this).inflate(
                    R.layout.layout_text_alin, styleLl);
            OnClickListener listener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (nowText != null) {
                        switch (v.getId()) {
                        case R.id.add_size_img:
                            // Changes the paint's pixel size by 1. setText with the same text
                            // forces the view to measure and draw again.
                            nowText.getPaint().setTextSize(
                                    nowText.getTextSize() + 1);
                            nowText.setText(nowText.getText());
                            break;
                        case R.id.sub_size_img:

                            float size = nowText.getTextSize();
                            size--;
                            // Stops at a positive size: at 1 px the result would be 0, so nothing
                            // changes.
                            if (size > 0) {
                                nowText.getPaint().setTextSize(size);
                                nowText.setText(nowText.getText());
                            }
                            break;
                        case R.id.left_aligin_img:
                            nowText.setGravity(Gravity.LEFT
                                    | Gravity.CENTER_VERTICAL);
                            break;
                        case R.id.center_align_img:
                            nowText.setGravity(Gravity.CENTER);
                            break;
                        case R.id.right_align_img:
                            nowText.setGravity(Gravity.RIGHT
                                    | Gravity.CENTER_VERTICAL);
                            break;
                        }
                    }
                }
            };
            v.findViewById(R.id.add_size_img).setOnClickListener(listener);
            v.findViewById(R.id.sub_size_img).setOnClickListener(listener);
            v.findViewById(R.id.left_aligin_img).setOnClickListener(listener);
            v.findViewById(R.id.center_align_img).setOnClickListener(listener);
            v.findViewById(R.id.right_align_img).setOnClickListener(listener);

            break;
        case R.id.text_style_ll:
            // Items are font names from resources. A click maps the name to a typeface through
            // CustomFontUtil.
            styleLl.showAdapter(new TextStyleAdapter(this, getResources()
                    .getStringArray(R.array.text_fonts_names)));
            styleLl.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(ViewGroup ell, View itemView,
                        int position, Object obj) {
                    if (nowText != null) {
                        nowText.getPaint().setTypeface(CustomFontUtil.getFontTypeface((String) obj));
                        nowText.setText(nowText.getText());
                    }
                }
            });
            break;
        case R.id.text_color_ll:
            // Items are color ints from resources, passed to the click as an Integer.
            styleLl.showAdapter(new TextColorAdapter(this, getResources()
                    .getIntArray(R.array.text_color_array)));
            styleLl.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(ViewGroup ell, View itemView,
                        int position, Object obj) {
                    if (nowText != null) {
                        nowText.setTextColor((Integer) obj);
                    }
                }
            });
            break;
        }
    }

    /**
     * On a worker thread this captures the text layer and decodes the photo for output. It builds
     * the output transform, then lets BitmapUtils.getResultBitmap compose the result and return a
     * path. The handler receives SHOW_DETAIL with that path.
     */
    public void savePhoto() {
        showDialog(SHOW_DETAIL + "", false);
        Thread thread = new Thread() {
            public void run() {
                resultTextRelat.setDrawingCacheEnabled(true);
                resultTextRelat.buildDrawingCache();
                String path = null;
                if (StringUtil.isNotEmpty(tmpPath)) {
                    Options op = new Options();
                    op.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(tmpPath, op);
                    Matrix m = new Matrix();

                    // The sample size is sized against the filter bitmap and halved when above 1,
                    // to decode at twice that detail. For example, 4 becomes 2, while 3 becomes
                    // 1.5 and truncates to 1.
                    float sampleSize = BitmapUtils.calculateLoadSize(
                            filterBitmap.getWidth(), filterBitmap.getHeight(),
                            op.outWidth, op.outHeight);
                    if (sampleSize > 1) {
                        sampleSize = sampleSize / 2;
                    }

                    op.inJustDecodeBounds = false;
                    op.inSampleSize = (int) sampleSize;

                    Bitmap photo = BitmapFactory.decodeFile(tmpPath, op);
                    m.reset();

                    // 计算基本矩阵
                    float previewRatio = BitmapUtils
                    .calculateLoadSize(defineImg.getHeight() * 317.0f / 558.0f,
                            defineImg.getHeight(), op.outWidth,
                            op.outHeight);
                    // The 1/previewRatio pre-scale undoes the preview's downsampling, so the user's
                    // preview matrix can be applied to the larger decode. For example, previewRatio 4
                    // turns into a scale of 0.25 before the pan and zoom are added.
                    m.preScale(1 / previewRatio, 1 / previewRatio);

                    // 计算用户调整矩阵
                    m.postConcat(matrix);

                    // 计算最后调整的矩阵
                    // 考虑边界问题
                    m.postConcat(BitmapUtils.loadDiffMartix(defineImg.getHeight()
                            * 317.0f / 558.0f, defineImg.getHeight(),
                            filterBitmap.getWidth(), filterBitmap.getHeight()));

                    // Combines the filter bitmap, the decoded photo, the current tool, the
                    // composed matrix and the text layer. The photo is recycled once the call
                    // returns.
                    path = BitmapUtils.getResultBitmap(filterBitmap, photo,
                            currentTool,m,
                            resultTextRelat.getDrawingCache());
                    photo.recycle();
                } else {
                    // Without a photo file, defineImg's current drawing is used as the photo, with
                    // no matrix.
                    defineImg.setDrawingCacheEnabled(true);
                    path = BitmapUtils.getResultBitmap(filterBitmap,
                            defineImg.getDrawingCache(true), currentTool,null,
                            resultTextRelat.getDrawingCache());
                    defineImg.setDrawingCacheEnabled(false);
                }

                handler.sendMessage(handler
                        .obtainMessage(SHOW_DETAIL, path));
                // Released only after the text layer has been drawn into the result.
                resultTextRelat.setDrawingCacheEnabled(false);
            };
        };

        thread.start();

    }

    /**
     * Reloads the filters when the list is empty. If it is still empty, a toast shows; otherwise a
     * chooser dialog opens with this activity as its callback.
     */
    public void changeTheme() {
        if (filterList.isEmpty()) {
            filterList = FilterUtils.getAllFilter();
        }

        if (filterList.isEmpty()) {
            // 提示
            showToast(R.string.no_filter_tips);
        } else {

            Dialog dialog = new PopupMenuDialog(DesignMainAct.this, false);

            // 初始化布局
            FilterChooserView view = new FilterChooserView(this);
            view.show(filterList, this);

            dialog.setContentView(view);
            dialog.show();
        }
    }

    /**
     * A null bitmap is ignored, so the previous filter stays. The garment comes from the current
     * item, or else from what clothesImg is showing through its drawing cache. A null combination
     * leaves the old overlay.
     */
    @Override
    public void callback(Bitmap bitmap) {
        if (bitmap != null) {
            filterBitmap = bitmap;

            Bitmap tee = TeeUtils.loadTee(item);
            if (tee == null) {
                clothesImg.setDrawingCacheEnabled(true);
                tee = clothesImg.getDrawingCache(true);
            }

            Bitmap result = BitmapUtils.combineBitmap(tee, bitmap);
            if (result != null) {
                filterImg.setImageBitmap(result);
            }
            clothesImg.setDrawingCacheEnabled(false);
        }

    }

    /**
     * Offers camera or gallery in a bottom menu. The choice is posted to the handler with a 300 ms
     * delay, so the launch runs after dismiss.
     */
    private void changePic() {
        ViewGroup vg = BottomMenuUtil.getBottomMenuLl(DesignMainAct.this);
        final View cameraV = BottomMenuUtil.getBottomMenuItem(
                DesignMainAct.this, R.string.choose_from_camera_tips);
        vg.addView(cameraV);

        final View photoV = BottomMenuUtil.getBottomMenuItem(
                DesignMainAct.this, R.string.choose_from_photos_tips);
        vg.addView(photoV);

        final PopupMenuDialog dialog = new PopupMenuDialog(DesignMainAct.this);
        dialog.setContentView(vg);

        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any view other than the camera item counts as the gallery choice.
                if (v.equals(cameraV)) {
                    handler.sendEmptyMessageDelayed(REQ_CAMERA, 300);
                } else {
                    handler.sendEmptyMessageDelayed(REQ_ALBUM, 300);
                }
                dialog.dismiss();
            }
        };

        cameraV.setOnClickListener(listener);
        photoV.setOnClickListener(listener);
        dialog.show();
    }

    /**
     *
     * 功能描述:显示隐藏图片类型
     *
     * @param isHide
     */
    private void showOrHidePicStyle(boolean isHide) {
        // The panel's tag records which branch ran last. A non-null tag always takes the first
        // branch and clears it. A null tag with isHide true takes the second and sets it, and a
        // null tag with isHide false does nothing. So the style button alternates between them.
        final View v = (View) showPicStyleBtn.getParent();

        // 获取高度
        if (bottomHeight <= 0) {
            // Measured once and stored in the static field, so later calls and instances reuse it.
            bottomHeight = v.findViewById(R.id.pic_style_scroll)
                    .getMeasuredHeight();
        }

        if (v.getTag() != null) {

            TranslateAnimation animation = new TranslateAnimation(v, 0, 0, 0,
                    bottomHeight, View.GONE);
            animation.setDuration(300);

            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showPicStyleBtn
                            .setBackgroundResource(R.drawable.design_pic_style_show_selector);
                }
            });
            v.startAnimation(animation);
            v.setTag(null);
        } else if (isHide) {
            TranslateAnimation animation = new TranslateAnimation(v, 0, 0, 0,
                    0 - bottomHeight, View.GONE);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showPicStyleBtn
                            .setBackgroundResource(R.drawable.design_pic_style_hide_selector);
                }
            });
            v.startAnimation(animation);
            v.setTag(true);
        }
    }


    @Override
    public String getTitleStr() {
        return getString(R.string.design_room_title);
    }

    /**
     * Gives the window token of the focused text box, or null when no box has focus.
     */
    @Override
    public IBinder getBinder() {
        if (nowText != null && nowText.isFocused()) {
            return nowText.getApplicationWindowToken();
        }
        return null;
    }
    
    /**
     * Hides the soft keyboard for the window holding the currently focused view.
     */
    @Override
    protected void hideKeyBoard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

}
