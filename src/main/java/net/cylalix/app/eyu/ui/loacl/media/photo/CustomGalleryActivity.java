/*
 * Lets the user pick photos from the device's albums, then either hands the chosen paths back to
 * the caller or uploads them one at a time; the intent action decides which. Start-up runs
 * onCreate, then a storage-permission check, then init. init wires the buttons for the action and
 * loads the albums, after which initAlbum builds a combined album and a folder popup. The
 * selection lives in the static list ImageUtils.sImageItems, which onCheck, updateAdapter and the
 * upload chain all read or change. An upload sends the head of that list through
 * upLoadPicHomework; each success callback drops that path with getNextImgPath and starts the
 * next, until the list is empty. Results reach other screens as Bundles posted on EventBus, or as
 * an activity result that carries paths.
 */
package net.cylalix.app.eyu.ui.loacl.media.photo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.manager.CmsUploadFileManager;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.recast.rx.RxBus;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.archives.utils.CompressImage;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.loacl.media.Constant;
import net.cylalix.app.eyu.ui.netdisk.NetdiskUploadManager;
import net.cylalix.app.eyu.ui.resources.ResourcesClassficationChooseActivity;
import net.cylalix.app.eyu.ui.work.UploadDialog;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceDetailAnswerManager;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.utils.ViewHolder;
import net.cylalix.app.eyu.utils.WidgetController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the grid's check callback in onCheck and clicks on the bottom buttons in onClick. Almost
 * every step branches on mAction, compared against fixed action strings. Adding a new action
 * therefore means touching init, upLoadPicHomework, UploadCallback.onSuccess and onActivityResult
 * together, or the new mode will set up one way and finish another.
 */
public class CustomGalleryActivity extends BaseActivity implements View.OnClickListener, GalleryAdapter.OnItemCheckListener {

	//最大上传大小，0表示不限制
    public long maxLength = 0;

	/**
	 * Request code for UseCameraActivity, which grid position 0 starts. The preview screen uses
	 * the literal 100, and onActivityResult tells the two apart by these codes.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 1;
	
    /**
     * Request code that onActivityResult, in the two resource actions, answers by closing the
     * screen.
     */
    private static final int REQUEST_RES_TYPE = 2;
    
    GridView gridGallery;
    Handler handler;
    GalleryAdapter adapter;
    private View view_title;//选择相册头部
    private TextView tv_floder;//选择相册底部
    private View llBottomContainer;//底部
    Button btnPre;//预览
    ImageView imgNoMedia;
    /**
     * Replaced in onCreate by the intent's action. Every later branch compares against it
     * case-insensitively, so it must be set before init runs.
     */
    private String mAction = "";
    private View gallery_container;
    // 最大允许选择图片数
    public static int limit = 9;
    /**
     * Points at the image list of the album now shown in the grid. loadByFloder sets it to that
     * album's own list rather than a copy.
     */
    private ArrayList<ImageItem> mCustomGallery = new ArrayList<ImageItem>();
    private JyUser jyUser;

    private ImageButton leftBtn;
    private TextView title;

    /**
     * Index into mAllAlbums of the folder on show, where 0 is the combined album that initAlbum
     * builds. keyBackClicked treats any other value as a reason to return to the combined album
     * before closing. Grid taps pass it to the preview as pos.
     */
    private int mCurrentSelectedPos = 0; //视图当前Popwindow当前选择项目
    /**
     * Created with the screen, so showInterruptDialog can always ask it to cancel.
     * mCmsUploadManager is only set once a CMS upload starts.
     */
    private UploadFileManager mUploadManager = new UploadFileManager();//上传图片管理器
    private CmsUploadFileManager mCmsUploadManager;//CMS上传图片管理器
    /**
     * Set only by the abandon button in showInterruptDialog and cleared at each new upload click.
     * upLoadPicHomework checks it before every image, so a pending chain stops at the next step.
     */
    private boolean mInterrupt = false;//是否中断上传
    /**
     * True from the start of an upload chain in uploads until the chain ends, fails or is
     * abandoned. The back key asks for confirmation while it is true, and the resource steps
     * return at once when it is false.
     */
    private boolean mLoading = false;//是否在上传
    Button btnGalleryOk;//相册确定
    private Button rightBtn2;//右边按钮
    private Button mBtnUpload;//底部上传按钮
    private UploadDialog mUploadDialog;//菊花
    /**
     * Album now shown in the grid. It starts as the combined album and changes when a folder is
     * picked in the popup or when goBackAllGallery runs.
     */
    private Album key;//popwindow选择项目
    /**
     * Scratch list for compressedPath, cleared and refilled with one path on every call.
     */
    private ArrayList<String> photos = new ArrayList<>();
    /**
     * JSON entries built from each upload response in the two student resubmit modes. After the
     * last image they are sent together to the server in one request.
     */
    private List<JSONObject> mFileList = new ArrayList<>();//上传作业资源列表
    /**
     * One-based number of the image in flight. uploads resets it to 1 and each advance to the next
     * image adds 1. UploadCallback.onFailure uses a value above 1 to tell that earlier images
     * already went through.
     */
    private int mCurrentUploadCount = 1;//当前上传图片数，进度显示用

    private Button resUploadPre;
    private Button resUploadNext;
    //资源上传布局
    private View layBottomResUpload;//资源上传布局根布局
    private TextView resUploadNum;
    private String courseChapterId;//章节ID
    private String courseChapterName;
    private String parentCatalogId;//网盘文件夹ID

    private List<Album> mAllAlbums;
    private PopupWindow mPopupWindow;
    private GalleryFolderAdapter mGalleryFolderAdapter;
    /**
     * Only read access to external storage is requested, under PERMISSION_START, before any album
     * is scanned.
     */
    static final String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public static final int PERMISSION_START = 150;
    @Override
    protected void onRequestPermissionsSuccess(boolean hasAllGranted, int requestCode) {
        // This is the only place init is called. Until the permission is granted there is no grid
        // adapter, no album load and no popup, and hasAllGranted is not consulted.
        if(requestCode == PERMISSION_START) {
            init();
        }
    }

    @Override
    protected void onRequestPermissionsFailed(int requestCode, int[] permissions) {
        if(requestCode == PERMISSION_START) {
            // The isFinishing guard stops a second toast and finish from firing when the screen is
            // already closing.
            if (!isFinishing()){
                ToastUtil.showLongToast(this,"无法打开,请查看是否打开读写手机存储权限");
                finish();
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The title bar is set up before the permission request because init
        // later changes rightBtn2, and the selection is cleared before anything can read it.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gallery);
        // The selection list is static, so clearing it keeps paths from an earlier screen out of
        // this one's counters and uploads.
        ImageUtils.sImageItems.clear();
        initTitle();
        ImageLoader.getInstance().clearMemoryCache();

        this.mAction = getIntent().getAction();
        // The current static value is the default, so an intent without a limit extra keeps
        // whatever the previous screen used.
        limit = getIntent().getIntExtra("limit", limit);

		//最大上传大小
		maxLength = getIntent().getLongExtra("maxLength",0);

        // An empty or missing action asks the screen to finish, but the method carries on to the
        // permission check below.
        if (TextUtils.isEmpty(mAction)) {
            finish();
        }
        jyUser = EyuApplication.I.getJyUser();
        // Leads to onRequestPermissionsSuccess or onRequestPermissionsFailed, and only the first
        // goes on to init.
        checkPermissions(PERMISSION_START,permissions);
    }
    private void initTitle(){
        // leftBtn takes the same path as the hardware back key, through keyBackClicked. rightBtn2
        // returns the selected paths through mOkClickListener.
        leftBtn = findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        title = findViewById(R.id.title);
        title.setText("相机胶卷");
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyBackClicked();
            }
        });

        rightBtn2 = findViewById(R.id.rightBtn2);
        rightBtn2.setText("完成");
        rightBtn2.setOnClickListener(mOkClickListener);
    }
    private void init() {
        // Wires the views for the mode given by mAction, builds the grid adapter and starts the
        // album scan. It relies on mAction already being set and on initTitle having found
        // rightBtn2.
        handler = new Handler();
        view_title = findViewById(R.id.view_title);
        tv_floder =  findViewById(R.id.tv_floder);
        btnPre = findViewById(R.id.btnPre);
        gallery_container = findViewById(R.id.gallery_container);
        llBottomContainer = findViewById(R.id.llBottomContainer);
        layBottomResUpload =  findViewById(R.id.lay_res_load);
        resUploadPre = layBottomResUpload.findViewById(R.id.btn_pre);
        resUploadNext = layBottomResUpload.findViewById(R.id.btn_next);
        resUploadPre.setOnClickListener(this);
        resUploadNext.setOnClickListener(this);
        resUploadNum = findViewById(R.id.tv_selected_num);

        gridGallery = findViewById(R.id.gridGallery);
        gridGallery.setFastScrollEnabled(false);
        // Uses the application context for the adapter. Each check or uncheck in the grid comes
        // back to onCheck.
        adapter = new GalleryAdapter(getApplicationContext(), ImageLoader.getInstance());
        adapter.setOnItemCheckListener(this);
        // Both flags make the image loader pause while the grid scrolls or flings and resume when
        // it stops.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        gridGallery.setOnScrollListener(listener);
        // btnGalleryOk and btnPre are the same view. Any visibility set on one applies to the
        // other, and the later call wins.
        btnGalleryOk =  findViewById(R.id.btnPre);
        btnGalleryOk.setOnClickListener(this);
        mBtnUpload =  findViewById(R.id.btnUpload);
        mBtnUpload.setOnClickListener(this);
        // Multi-pick that returns paths. The title's done button and the preview button are shown,
        // the upload button is hidden, and grid taps open the preview.
        if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_JIAXIAOBANG_chenghua")) {
            btnGalleryOk.setVisibility(View.VISIBLE);
            rightBtn2.setVisibility(View.VISIBLE);
            mBtnUpload.setVisibility(View.GONE);
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);

        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_PICK_JIAXIAOBANG_chenghua")) {
            // Single pick. Because btnPre is the same view as btnGalleryOk, hiding it afterwards
            // leaves that button hidden. A grid tap returns one path at once through
            // mItemSingleClickListener.
            btnGalleryOk.setVisibility(View.VISIBLE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.GONE);
            btnPre.setVisibility(View.GONE);
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemSingleClickListener);
            adapter.setMultiplePick(false);

        } else if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_DEFAULT_JIAXIAOBANG_chenghua")
                || mAction.endsWith("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_AMS_JIAXIAOBANG_chenghua")
                || mAction.endsWith("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_UNIVERSAL_JIAXIAOBANG_chenghua")) {
            // The default action is matched with equalsIgnoreCase, but the AMS and universal ones
            // with endsWith, so an action that ends with either string also selects this upload
            // layout.
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.VISIBLE);
            // Starts the upload button at a count of 0 over limit and disabled, until onCheck adds
            // an image.
            setUploadNum();
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_JIAXIAOBANG_chenghua")) {
            // 教师步骤，创建作业上传照片
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.VISIBLE);
            setUploadNum();
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD_JIAXIAOBANG_chenghua")) {
            // 教师步骤，创建指导上传照片
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.VISIBLE);
            setUploadNum();
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);

        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_FEEDBACK_UPLOAD_JIAXIAOBANG_chenghua")) {
            // feedback
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.VISIBLE);
            setUploadNum();
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);

        }else if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_JIAXIAOBANG_chenghua")
                || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_JIAXIAOBANG_chenghua")){
            // 学生步骤，重新提交作业上传照片
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.VISIBLE);
            setUploadNum();
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);

        } else if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD_JIAXIAOBANG_chenghua")){
            //互动答疑，上传照片
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.VISIBLE);
            setUploadNum();
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_JIAXIAOBANG_chenghua")){
            // Resource mode. The chapter id and name are kept for the metadata that
            // upLoadResToCloud sends, the folder label is hidden, and the lay_res_load bar takes
            // over with its own preview and next buttons.
            courseChapterId = getIntent().getStringExtra("courseChapterId");
            courseChapterName = getIntent().getStringExtra("courseChapterName");
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.GONE);
            tv_floder.setVisibility(View.GONE);
            llBottomContainer.setVisibility(View.VISIBLE);
            layBottomResUpload.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG_chenghua")){
            // parentCatalogId is handed to NetdiskUploadManager in uploads along with the selected
            // files.
            parentCatalogId = getIntent().getStringExtra("parentCatalogId");
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.GONE);
            tv_floder.setVisibility(View.GONE);
            llBottomContainer.setVisibility(View.VISIBLE);
            layBottomResUpload.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_DEFAULT_JIAXIAOBANG_chenghua")) {
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.GONE);
            tv_floder.setVisibility(View.GONE);
            llBottomContainer.setVisibility(View.VISIBLE);
            layBottomResUpload.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        }
        // Set after setMultiplePick so the first layout already uses the chosen mode.
        gridGallery.setAdapter(adapter);
        imgNoMedia = findViewById(R.id.imgNoMedia);
        // ImageUtils.getAlbums scans the device in doInBackground. onPostExecute then builds the
        // combined album through initAlbum and only afterwards runs checkImageStatus, so the
        // empty-state image matches the loaded grid.
        new AsyncTask<Void, Void, List<Album>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<Album> doInBackground(Void... params) {
                return ImageUtils.getAlbums(CustomGalleryActivity.this);
            }

            @Override
            protected void onPostExecute(List<Album> result) {
                super.onPostExecute(result);
                initAlbum(result);
                checkImageStatus();
            }
        }.execute();
        // Runs as soon as the scan is started, before any album arrives, so it reflects the
        // selection as onCreate left it. onCheck keeps these buttons in step from then on.
        if (ImageUtils.sImageItems.size() == 0) {
            rightBtn2.setEnabled(false);
            btnPre.setEnabled(false);
            mBtnUpload.setEnabled(false);
        } else {
            rightBtn2.setEnabled(true);
            btnPre.setEnabled(true);
            mBtnUpload.setEnabled(true);
        }
        // Brings the resource bar's buttons and count in line with the current selection.
        refreshResUploadView();
    }

    /**
     * 初始化底部选择框
     */
    private void initPopMenu() {
        // The popup fills the space between the title bar and the bottom bar. For example, with a
        // 1920 px screen, a 144 px bottom bar, a 144 px title and a 72 px status bar, the height
        // is 1560 px, and 8 dp is then added on top.
        LayoutInflater layoutInflater =(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.gallery_actionsheet,null);
        int height = DisplayUtil.getScreenHeight(this)-WidgetController.getHeight(llBottomContainer)-WidgetController.getHeight(view_title) - getStatutsBarHeight();
        // The extra 8 dp lets the popup overlap the edge next to the bottom bar when showFloder
        // places it directly above that bar.
        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, height+DisplayUtil.dip2px(getBaseContext(), 8));
        mPopupWindow.setAnimationStyle(0);
        // Gives the popup a transparent non-null background, which lets outside touches and the
        // back key dismiss it on older platform versions.
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        mPopupWindow.setBackgroundDrawable(cd);
        ListView galleryListView = layout.findViewById(R.id.listView1);
        mGalleryFolderAdapter = new GalleryFolderAdapter(this,mAllAlbums);
        galleryListView.setAdapter(mGalleryFolderAdapter);
        // Picking a folder records its index for the back key and moves the check mark to it. The
        // grid is then reloaded with its images and the folder label renamed before the popup
        // closes.
        galleryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                mCurrentSelectedPos = position;
                key = (Album) parent.getAdapter().getItem(position);
                mGalleryFolderAdapter.updateCheck(key);
                loadByFloder(key);
                tv_floder.setText(key.getName());
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        layout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Dismisses on the first press of the menu or back key, ignoring auto-repeats.
                // Returning false lets the event go on to other handlers.
                if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getRepeatCount() == 0) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }
                return false;
            }
        });
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dismisses when a finger lifts outside the list's rectangle, which is the dimmed
                // area around it. Returning true consumes every touch on the root layout.
                View view = layout.findViewById(R.id.listView1);
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect hotregion = new Rect();
                view.getHitRect(hotregion);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (!hotregion.contains(x, y)) {
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }
                        }
                        break;
                }
                return true;
            }
        });
        // Focusable so the popup's layout receives the key events handled above.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.update();
    }

    /**
     * 获取状态栏的高度
     * @return
     */
    private int getStatutsBarHeight(){
        // Reads the hidden status_bar_height dimension id by reflection on the platform's internal
        // resource class, then resolves it to pixels. Any failure along the way is printed and
        // gives 0, which makes initPopMenu's popup taller by the status bar's height.
        Class<?> c = null;
        Object obj = null;
        java.lang.reflect.Field field = null;
        int x = 0;
        int statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 根据相册加载照片
     * @param floder
     */
    private void loadByFloder(Album floder) {
        // The grid adapter receives the album's own image list. Because mCustomGallery points at
        // that list rather than a copy, changes made through either reach the album itself.
        mCustomGallery = floder.getImages();
        adapter.addAll(mCustomGallery);
    }
    private void checkImageStatus() {
        // Shows the no-media image when the grid adapter holds nothing after the albums load.
        if (adapter.isEmpty()) {
            imgNoMedia.setVisibility(View.VISIBLE);
        } else {
            imgNoMedia.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The two preview buttons, btnPre and the resource bar's btn_pre, share one case. So do
        // the upload button and the resource bar's next button.
        switch (v.getId()) {
            case R.id.btnPre:
            case R.id.btn_pre:
                // Unlike grid taps, which pass mCurrentSelectedPos and the tapped index, the
                // preview buttons pass pos -1 and p 0. The result comes back to onActivityResult
                // under request code 100.
                Intent intent= new Intent(CustomGalleryActivity.this,CustomGalleryPreActivity.class);
                intent.putExtra("pos", -1);
                intent.putExtra("p", 0);
                intent.putExtra("limit", limit);
                startActivityForResult(intent,100);
                break;
            case R.id.layout_floder:
                showFloder();
                break;
            case R.id.btn_next:
            case R.id.btnUpload:
                // Clears a flag left by an earlier abandon so the new chain is not stopped at its
                // first image. An offline device gets a toast instead of a call to upLoadPics.
                mInterrupt = false;
                if (NetWorkUtil.isAvailable(this)) {
                    upLoadPics();
                } else {
                    Toast.makeText(this, R.string.network_offline, Toast.LENGTH_LONG)
                            .show();
                }
                break;

            default:
                break;
        }

    }

    /**
     * 作业及资源上传
     * @param currentImgPath
     */
    private void upLoadPicHomework(String currentImgPath) {
        // Returns early once the user has abandoned the upload, which ends the chain because no
        // callback is waiting to advance it.
        if (mInterrupt)
            return;
        if (TextUtils.isEmpty(currentImgPath)) {
            return;
        }
        // Compression runs before the action is checked. Every branch that builds a File uses the
        // compressed path, while the callbacks still receive the original path, which is the key
        // getNextImgPath looks up in the selection.
        String newPath = compressedPath(currentImgPath);
        File file = new File(newPath);
        // The UserId extra is sent with every upload in the branches below.
        String userId = getIntent().getStringExtra("UserId");
        // The plain multi-pick action uploads to the cloud and returns, whatever the user's
        // storage flags say.
        if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_JIAXIAOBANG_chenghua")) {
            mUploadManager.uploadBaiduCloud(file, userId, new UploadCallback(currentImgPath));
            return;
        }
        //教师 创建作业
        if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_JIAXIAOBANG_chenghua") || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD_JIAXIAOBANG_chenghua")) {
            // The teacher homework and guidance actions use a flag on jyUser to choose between a
            // CMS upload and the cloud manager. The other actions check their own flags for the
            // same choice.
            if (!jyUser.isWorkUseBaiduCloud()) {
                mCmsUploadManager = new CmsUploadFileManager(file, userId, new UploadCallback(currentImgPath));
                mCmsUploadManager.upload2CMS();
            } else {
                mUploadManager.uploadBaiduCloud(file, userId, new UploadCallback(currentImgPath));
            }
        }
        //网盘上传
        else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_AMS_JIAXIAOBANG_chenghua")) {
            if (!jyUser.isNetDiskUseBaiduCloud()) {
                mCmsUploadManager = new CmsUploadFileManager(file, userId, new UploadCallback(currentImgPath));
                mCmsUploadManager.upload2CMS();
            } else {
                mUploadManager.uploadNetdiskBaiduCloud(file, userId, new UploadCallback(currentImgPath));
            }
        }
        //普通上传
        else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_UNIVERSAL_JIAXIAOBANG_chenghua")) {
            if (!jyUser.isUniversalUploadBaiduCloud()) {
                mCmsUploadManager = new CmsUploadFileManager(file, userId, new UploadCallback(currentImgPath));
                mCmsUploadManager.upload2CMS();
            } else {
                mUploadManager.uploadBaiduCloud(file, userId, new UploadCallback(currentImgPath));
            }
        }
        //学生 重新提交作业
        else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_JIAXIAOBANG_chenghua")) {
            mUploadManager.uploadBaiduCloud(file, userId, new UploadCallback(currentImgPath));
        }
        //学生 提交指导笔记
        else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_JIAXIAOBANG_chenghua")) {
            mUploadManager.uploadBaiduCloud(file, userId, new UploadCallback(currentImgPath));
        }
        //互动答疑 追加答疑上传
        else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD_JIAXIAOBANG_chenghua")) {
            mUploadManager.uploadBaiduCloud(file, userId, new UploadCallback(currentImgPath));
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_FEEDBACK_UPLOAD_JIAXIAOBANG_chenghua")) {
            // Feedback photos go through feedbackCommitPic, which has its own callback and
            // compresses the path again.
            feedbackCommitPic(currentImgPath);
        } else if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_JIAXIAOBANG_chenghua")
                || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG_chenghua")){
            // Resource actions pass the original path to upLoadResFile. Any action not named above
            // falls to the last branch and uses the cloud upload.
            upLoadResFile(currentImgPath);
        }else {
            mUploadManager.uploadBaiduCloud(file, userId, new UploadCallback(currentImgPath));
        }
    }

    /**
     * Uploads one feedback photo and posts its outcome through sendFeedbackStatus. It then moves
     * on to the next selected image in the same way UploadCallback does, but without
     * UploadCallback's isFinishing guard.
     */
    private void feedbackCommitPic(final String path) {
        String newPath = compressedPath(path);
        File file = new File(newPath);

        mUploadManager.uploadForImg(file, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String res = responseInfo.result.toString();
                JSONObject obj = JSONUtils.stringToJsonObject(res);
                if (null != obj) {
                    String status = obj.optString("status");
                    // A status message is posted only when the server answers status 200. A 200
                    // with an empty url posts a failure; any other status, or unparsable JSON,
                    // posts nothing.
                    if ("200".equals(status)) {
                        String url = obj.optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            sendFeedbackStatus(true, url, path);
                        } else {
                            sendFeedbackStatus(false, url, path);
                        }
                    }
                }

                // The chain advances whatever the status was. Only an HTTP failure stops it, in
                // onFailure.
                String nextPath = getNextImgPath(path);
                if (TextUtils.isEmpty(nextPath)) {
                    dismissMyDialog();
                    mBtnUpload.setEnabled(true);
                    mLoading = false;
                    CustomGalleryActivity.this.finish();
                } else {
                    mCurrentUploadCount = mCurrentUploadCount + 1;
                    loadMyDialogProgress(0, mCurrentUploadCount);
                    upLoadPicHomework(nextPath);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Stops the chain and re-enables the upload button, but keeps the screen open. The
                // failed image stays at the head of the selection, so the next upload click starts
                // again from it.
                ToastUtil.showLongToast(CustomGalleryActivity.this, msg);
                dismissMyDialog();
                mBtnUpload.setEnabled(true);
                mLoading = false;

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (isUploading) {
                    Log.e("dev_a", "onLoading, progress=" + 100 * current
                            / total + "%");

                    // Integer percentage: 512 bytes of 2048 gives 25.
                    int progress = (int) (100 * current / total);
                    loadMyDialogProgress(progress, -1);

                }
                super.onLoading(total, current, isUploading);
            }
        });

    }

    /**
     * 压缩路径
     * @param currentPath
     * @return
     */
    private String compressedPath(String currentPath) {
        // Falls back to the original path when compression returns null or an empty list, so
        // callers always get a usable path.
        String resultPath = currentPath;
        photos.clear();
        photos.add(currentPath);
        ArrayList<String> resultList = CompressImage.compressedImagesPaths(photos);
        if (resultList != null && resultList.size() > 0) {
            resultPath = resultList.get(0);
        }
        return resultPath;
    }

    /**
     * 获取下一张照片路径
     * @param currentImgPath
     * @return
     */
    private String getNextImgPath(String currentImgPath) {
        // Removes the finished path from the selection and returns the new head, or an empty
        // string when nothing is left. For example, with the selection [a, b, c] and current a, it
        // removes a and returns b. A path not in the list removes nothing and returns the present
        // head.
        int count = ImageUtils.sImageItems.size();
        ImageItem item = null;
        for (int i = 0; i < count; i++) {
            item = ImageUtils.sImageItems.get(i);
            if (currentImgPath.equals(item.getPath())) {
                item.setSelected(false);
                ImageUtils.sImageItems.remove(item);
                break;
            }
        }
        return ImageUtils.sImageItems.size() == 0 ? "" : ImageUtils.sImageItems.get(0)
                .getPath();

    }

    /**
     * 提交图片
     */
    private void upLoadPics() {
        // 0：非wifi网络，1：wifi网络
        if (NetWorkUtil.networkType(this) == 0) {
            NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
            dialogBuilder.withTitle("您正在使用非wifi网络，上传文件会产生流量费用，是否继续上传？").withMessage(null).withDividerColor(null).withButtonLeftText("继续上传").withButtonRightText("取消上传")
                    .setButtonLeftClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploads();
                            dialogBuilder.dismiss();
                        }
                    }).setButtonRightClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                }
            }).show();

        } else if (1 == NetWorkUtil.networkType(this)) {
            uploads();
        } else {
            Toast.makeText(this, R.string.network_offline, Toast.LENGTH_LONG)
                    .show();
        }

    }

    /**
     * 图片上传
     */
    private void uploads() {
        // An empty selection only shows a toast. Otherwise the size limit is checked first, and
        // any oversize file stops the whole batch before a byte is sent.
        int size = ImageUtils.sImageItems.size();
        if (size == 0) {
            Toast.makeText(CustomGalleryActivity.this, "请选择上传图片", Toast.LENGTH_LONG).show();
        } else {
			//校验上传大小
			if(maxLength > 0){
				File f;
				for(ImageItem image : ImageUtils.sImageItems){
						f = new File(image.getPath());
						if(f.exists() && f.length() > maxLength){
							ToastUtil.showToast(CustomGalleryActivity.this,"大小超过最大限制...");
							return;
						}
				}
			}

            // Net-disk resources are not chained here. Every selected file that exists is handed
            // to NetdiskUploadManager at once, and the screen closes while that manager uploads.
            if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG_chenghua")){  //资源
                ArrayList<File> files = new ArrayList<>();
                for (ImageItem image:ImageUtils.sImageItems) {
                    File file = new File(image.getPath());
                    if (file.exists()) {
                        UmengEvent.addNetdiskEvent(CustomGalleryActivity.this,"action_person_resource_upload_image");
                        files.add(file);
                    }
                }
                NetdiskUploadManager.instance().addUploadFiles(files,parentCatalogId);
                ToastUtil.showToast(CustomGalleryActivity.this,"文件上传中...");
                CustomGalleryActivity.this.finish();
            }else {
                //提交
                mCurrentUploadCount = 1;
                showMyDialog();
                mBtnUpload.setEnabled(false);
                mLoading = true;
                upLoadPicHomework(ImageUtils.sImageItems.get(0).getPath());
            }
        }

    }

    /**
     * 发送成功消息
     * @param result
     * @param imgPath
     */
    private void sendDefaultSuccessMsg(String result, String imgPath) {
        // Each sender posts a Bundle on EventBus, and receivers tell the events apart only by
        // which keys are present. This one carries upload_status with the raw server response in
        // extra_info, the original local path and extra_type 1.
        Bundle mbBundle = new Bundle();
        mbBundle.putString("upload_status", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("extra_info", result);
        mbBundle.putString("path", imgPath);
        mbBundle.putInt("extra_type", 1);
        EventBus.getDefault().post(mbBundle);
    }

    /**
     * Same shape as the default message, but under the teacher_guidance_upload key.
     */
    private void sendTeacherCreateGuidanceUploadSuccessMsg(String result, String imgPath) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("teacher_guidance_upload", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("extra_info", result);
        mbBundle.putString("path", imgPath);
        mbBundle.putInt("extra_type", 1);
        EventBus.getDefault().post(mbBundle);
    }
    /**
     * Same shape as the default message, but under the teacher_homework_upload key.
     */
    private void sendTeacherCreateHomeworkUploadSuccessMsg(String result, String imgPath) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("teacher_homework_upload", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("extra_info", result);
        mbBundle.putString("path", imgPath);
        mbBundle.putInt("extra_type", 1);
        EventBus.getDefault().post(mbBundle);
    }
    /**
     * Uses the student_work_answer key and adds answer_type "2" in place of extra_type.
     */
    private void sendStudentWorkAnswerUploadSuccessMsg(String result, String imgPath) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("student_work_answer", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("extra_info", result);
        mbBundle.putString("path", imgPath);
        mbBundle.putString("answer_type", "2");
        EventBus.getDefault().post(mbBundle);
    }

    /**
     * Posted once, after the whole resubmit request succeeds, with the fid of the last collected
     * file or an empty string.
     */
    private void sendStudentCommitHomeworkAgainSuccessMsg(String resId){
        Bundle mbBundle = new Bundle();
        mbBundle.putBoolean("SubmitSuccess", true);
        mbBundle.putString("ResId", resId);
        EventBus.getDefault().post(mbBundle);
    }
    /**
     * Carries only a flag, posted after the guidance answer is accepted.
     */
    private void sendStudentCommitGuidanceAgainSuccessMsg(){
        Bundle mbBundle = new Bundle();
        mbBundle.putBoolean("CommitGuidanceSuccess", true);
        EventBus.getDefault().post(mbBundle);
    }

    /**
     * Fallback message for actions with no message of their own. It sends the resource id that
     * WorkUtil extracts from the response instead of the raw response.
     */
    private void sendSuccessMsg(String resId, String imgPath) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("upload_status", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("work_pic", resId);
        mbBundle.putString("path", imgPath);
        mbBundle.putInt("extra_type", 1);
        EventBus.getDefault().post(mbBundle);
    }

    /**
     * Reports each feedback photo whether it succeeded or not, pairing the local path with the
     * returned url.
     */
    private void sendFeedbackStatus(boolean status, String url, String localPath) {
        Bundle mbBundle = new Bundle();
        mbBundle.putBoolean("upload_img_success", status);
        mbBundle.putString("local_path", localPath);
        mbBundle.putString("net_url", url);
        EventBus.getDefault().post(mbBundle);
    }

    /**
     * Callback shared by the CMS and cloud uploads. It remembers the original path so that, on
     * success, it can post the right message and drop that path from the selection before starting
     * the next image.
     */
    class UploadCallback extends RequestCallBack<String> {

        private String currentImgPath;


        public UploadCallback(String currentImgPath) {
            this.currentImgPath = currentImgPath;
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // Skipped once the screen is finishing, so late responses neither post events nor
            // start more uploads.
            if (!CustomGalleryActivity.this.isFinishing()) {
                String result = responseInfo.result;
                // Picks the message or follow-up step for the action. In the resubmit modes the
                // response is only collected into mFileList, and in the resource modes it is
                // passed on to register the file with the server.
                if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_DEFAULT_JIAXIAOBANG_chenghua")
                    || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_AMS_JIAXIAOBANG_chenghua")
                    || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_UNIVERSAL_JIAXIAOBANG_chenghua")) {
                    sendDefaultSuccessMsg(result, currentImgPath);
                }
                // 教师步骤，创建作业
                else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_JIAXIAOBANG_chenghua")) {
                        sendTeacherCreateHomeworkUploadSuccessMsg(result, currentImgPath);
                }else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD_JIAXIAOBANG_chenghua")) {
                    sendTeacherCreateGuidanceUploadSuccessMsg(result, currentImgPath);
                }
                // 互动答疑
                else if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD_JIAXIAOBANG_chenghua")){
                    sendStudentWorkAnswerUploadSuccessMsg(result, currentImgPath);
                }
                //重新提交作业
                else if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_JIAXIAOBANG_chenghua")){
                    addHomeworkFileList(result);
                }
                //提交资源
                else if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_JIAXIAOBANG_chenghua")){
                    upLoadResToCloud(currentImgPath,result);
                }
                //提交指导笔记
                else if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_JIAXIAOBANG_chenghua")){
                    String userId = getIntent().getStringExtra("UserId");
                    String userName = getIntent().getStringExtra("UserName");
                    addGuidanceFileList(result, userId, userName);
                    //提交网盘文件
                }else if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG_chenghua")){
                    upLoadResToNetdisk(currentImgPath,result);
                }else {
                    sendSuccessMsg(WorkUtil.getResourceId(result), currentImgPath);
                }
                // Resource actions do not advance here: UploadCloudListener moves to the next
                // image only after the server has recorded the current one.
                if (!mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_JIAXIAOBANG_chenghua") && !mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG_chenghua")){
                    String path = getNextImgPath(currentImgPath);
                    // After the last image, the two student resubmit modes send one final request
                    // carrying mFileList and close the screen from its callback. Every other mode
                    // closes at once.
                    if (TextUtils.isEmpty(path)) {
                        //图片上传完毕，提交作业
                        if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_JIAXIAOBANG_chenghua")) {
                            sendStudentCommitHomeworkAgain();
                        }//提交指导笔记
                        else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_JIAXIAOBANG_chenghua")) {
                            sendStudentCommitGuidanceAgain();
                        } else {
                            dismissMyDialog();
                            mBtnUpload.setEnabled(true);
                            mLoading = false;
                            CustomGalleryActivity.this.finish();
                        }

                    } else {
                        // Counts the next image and starts it, which keeps the chain going one
                        // image at a time.
                        mCurrentUploadCount = mCurrentUploadCount + 1;
                        loadMyDialogProgress(0, mCurrentUploadCount);
                        upLoadPicHomework(path);
                    }
                }

            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            if (!CustomGalleryActivity.this.isFinishing()) {
                Log.e("dev_a", "onFailure, msg =" + msg);
                // Resource modes re-enable their next button. Other modes re-enable the upload
                // button and close the screen if at least one earlier image already went through;
                // for example, a failure on the second of three images closes it.
                if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_JIAXIAOBANG_chenghua")
                        || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG_chenghua")){
                    ToastUtil.showLongToast(CustomGalleryActivity.this,"资源上传失败");
                    resUploadNext.setEnabled(true);
                }else {
                    ToastUtil.showLongToast(CustomGalleryActivity.this,"上传失败，请稍后再试");
                    mBtnUpload.setEnabled(true);
                    if (mCurrentUploadCount >1){
                        CustomGalleryActivity.this.finish();
                    }
                }
                mLoading = false;
                dismissMyDialog();
            }

        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (isUploading) {
                // The division is done on longs before the float conversion, so the progress is a
                // whole percentage: 300 of 1000 bytes gives 30.0.
                float progress = 100 * current
                        / total;
                Log.d("dev_a", " progress =" + progress);
                if (progress >= 0) {
                    loadMyDialogProgress((int)progress, -1);
                }
            }

        }
    }

    /**
     * 添加完成作业资源
     * @param object
     */
    private void addHomeworkFileList(String object) {
        // A response that is empty or not JSON is skipped, so the final request may carry fewer
        // files than were uploaded.
        if (!TextUtils.isEmpty(object)) {
            try {
                JSONObject obj = new JSONObject(object);
                mFileList.add(newHomeworkResObject(obj));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * 添加完成指导笔记资源
     * @param object
     * @param userId
     * @param userName
     */
    private void addGuidanceFileList(String object, String userId, String userName) {
        // Same rule as addHomeworkFileList, but the entry also records the user id and name from
        // the intent.
        if (!TextUtils.isEmpty(object)) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(object);
                mFileList.add(newGuidanceResObject(obj, userId, userName));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Maps the upload response onto the field names the resubmit request uses, with fileType fixed
     * at "2" and the response's resourceUrl sent as fid. A missing field becomes an empty string
     * through optString.
     */
    private JSONObject newHomeworkResObject(JSONObject obj) {
        JSONObject object = new JSONObject();
        try {
            object.put("resourceOldName", obj.optString("resourceName"));
            object.put("resourceExt", obj.optString("resourceExt"));
            object.put("resourceSize", obj.optString("resourceSize"));
            object.put("fileType", "2");
            object.put("fid", obj.optString("resourceUrl"));
            object.put("md5", obj.optString("md5"));
        } catch (JSONException e){
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Maps the upload response onto the answer fields for a guidance note, adding the user's
     * platform code from jyUser.
     */
    private JSONObject newGuidanceResObject(JSONObject obj, String userId, String userName){
        JSONObject object = new JSONObject();
        try {
            object.put("resourceId", obj.optString("resourceId"));
            object.put("resourceName", obj.optString("resourceName"));
            object.put("userId", userId);
            object.put("userName", userName);
            object.put("platformCode", jyUser.getPlatformCode());
            object.put("ext", obj.optString("resourceExt"));
            object.put("length", obj.optString("resourceSize"));
            object.put("fid", obj.optString("resourceUrl"));
            object.put("md5", obj.optString("md5"));
        } catch (JSONException e){
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Sends the resubmitted homework once all images are uploaded. The progress dialog stays up
     * until this request answers, and only a result of "000000" closes the screen with RESULT_OK.
     */
    private void sendStudentCommitHomeworkAgain(){
        String userId = getIntent().getStringExtra("UserId");
        String userName = getIntent().getStringExtra("UserName");
        String hwId = getIntent().getStringExtra("HwId");


        BaseWebLoadManager webLoadManager = new BaseWebLoadManager();
        webLoadManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String msg) {
                dismissMyDialog();
                mLoading = false;
                if (!TextUtils.isEmpty(msg) && !CustomGalleryActivity.this.isFinishing()) {
                    Toast.makeText(CustomGalleryActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(String result) {
                if (!CustomGalleryActivity.this.isFinishing()) {
                    dismissMyDialog();
                    mLoading = false;
                    if (result != null) {
                        if (TextUtils.isEmpty(result)) {
                            Toast.makeText(CustomGalleryActivity.this, "提交失败", Toast.LENGTH_SHORT).show();

                        } else {
                            try {
                                JSONObject objDes = new JSONObject(result);
                                String rel = objDes.optString("result");
                                // Any other result shows the server's desc text and reports the
                                // call through addHttpErrAction, with errCode turning the result
                                // into a number.
                                if (rel.equals("000000")) {
                                    Toast.makeText(CustomGalleryActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                    // The id posted to listeners is the fid of the last entry in
                                    // mFileList, or an empty string when nothing was collected.
                                    String resId = "";
                                    if (!mFileList.isEmpty()){
                                        JSONObject obj = mFileList.get(mFileList.size()-1);
                                        resId = obj.optString("fid");
                                    }
                                    sendStudentCommitHomeworkAgainSuccessMsg(resId);
                                    setResult(RESULT_OK);
                                    CustomGalleryActivity.this.finish();
                                } else {
                                    ToastUtil.showLongToast(
                                            CustomGalleryActivity.this, objDes
                                                    .optString("desc"));
                                    //上报
                                    String api = HttpActions.COMMIT_BLEND_HOMEWORK;
                                    // The reported parameters are the three intent extras joined
                                    // as key=value pairs separated by commas.
                                    String prames = "userId=" + userId + ","+ "userName="+userName+","+"mHwId="+hwId;
                                    String url = "hw-error-" + rel;
                                    BaseActivity.addHttpErrAction(errCode(rel), api, prames,
                                            url, result);
                                }
                            } catch (JSONException e1) {
                                ToastUtil.showLongToast(CustomGalleryActivity.this, "提交失败，请检查您的网络状况");
                                e1.printStackTrace();
                            }
                        }
                    } else {
                        Toast.makeText(CustomGalleryActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("userName", userName);
            json.put("hwId", hwId);
            JSONArray files = new JSONArray();
            // fileResource is added only when at least one entry was collected, so a resubmit with
            // no usable responses sends just the user and homework ids.
            if (!mFileList.isEmpty()){
                for (int i=0;i<mFileList.size();i++){
                    files.put(mFileList.get(i));
                }
            }
            if (files != null && files.length() > 0) {
                json.put("fileResource", files);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webLoadManager.startWorkJSONObjectLoad(HttpActions.COMMIT_BLEND_HOMEWORK, json);
    }

    //提交指导笔记
    private void sendStudentCommitGuidanceAgain() {
        // Sends the collected guidance files as one answer for the pid extra. Success closes the
        // screen with RESULT_OK, while failure keeps it open and reports the result through
        // addHttpErrAction.
        final String userId = getIntent().getStringExtra("UserId");
        final String userName = getIntent().getStringExtra("UserName");
        final String pid = getIntent().getStringExtra("pid");

        WorkGuidanceDetailAnswerManager webload = new WorkGuidanceDetailAnswerManager();
        webload.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String msg) {
                dismissMyDialog();
                mLoading = false;
                if (!TextUtils.isEmpty(msg) && !CustomGalleryActivity.this.isFinishing()) {
                    Toast.makeText(CustomGalleryActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(WorkResponse workResponse) {
                if (!CustomGalleryActivity.this.isFinishing()) {
                    dismissMyDialog();
                    mLoading = false;
                    if (workResponse != null) {
                        // Success means a result of exactly "000000". A null response and any
                        // other result both show the same failure toast, but only a non-null
                        // response is reported.
                        if (!TextUtils.isEmpty(workResponse.getResult()) && "000000".equals(workResponse.getResult())) {
                            Toast.makeText(CustomGalleryActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            sendStudentCommitGuidanceAgainSuccessMsg();
                            setResult(RESULT_OK);
                            CustomGalleryActivity.this.finish();
                        } else {
                            Toast.makeText(CustomGalleryActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                            //上报
                            String api = HttpActions.POST_HOMEWORK_GUIDANCE_ADD_ANSWER;
                            String praams = "pid=" + pid+","+"userId="+userId+","+"userName="+userName;
                            String url = "hw-error-" + workResponse.getResult();
                            BaseActivity.addHttpErrAction(errCode(workResponse.getResult()), api, praams,
                                    url, workResponse.getData());
                        }
                    } else {
                        Toast.makeText(CustomGalleryActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        JSONArray resources = new JSONArray();
        if (!mFileList.isEmpty()){
            for (int i=0;i<mFileList.size();i++){
                resources.put(mFileList.get(i));
            }
        }
        // The answer text is empty here; only the collected resources are sent.
        webload.addAnswer(pid, userId, userName, "", resources);
    }

    /**
     * The code a refused submit is reported under: its result as a number, or -1 when the result
     * is missing or not a number.
     */
    private static int errCode(String result) {
        try {
            return Integer.parseInt(result);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
    
    private void upLoadResFile(String imgPath){
        // Returns without a word when mLoading is false, as after an abandon, so a late call in
        // the chain starts nothing.
        if (mLoading == false)
            return;
        // An empty path ends the chain with the same reset as onResUploadFailed, so the next
        // button works again.
        if (TextUtils.isEmpty(imgPath)) {
            ToastUtil.showLongToast(this,"资源上传异常");
            resUploadNext.setEnabled(true);
            mLoading = false;
            dismissMyDialog();
            return;
        }
        File file = new File(imgPath);
        // Resource uploads choose between CMS and the cloud with the homework flag on jyUser, and
        // use the person id rather than an intent extra.
        if (!jyUser.isWorkUseBaiduCloud()) {
            mCmsUploadManager = new CmsUploadFileManager(file, jyUser.getPersonid(), new UploadCallback(imgPath));
            mCmsUploadManager.upload2CMS();
        } else {
            // The field manager, so that abandoning the upload cancels this one too.
            mUploadManager.uploadBaiduCloud(file, jyUser.getPersonid(), new UploadCallback(imgPath));
        }

    }
    
    private void upLoadResToCloud(String imgPath,String result){
        // Registers an uploaded image as a chapter resource. It needs the resourceUrl and md5 from
        // the upload response and the local file; if any is missing the chain stops through
        // onResUploadFailed.
        if (mLoading == false)
            return;
        
        String resourceId = null;
        String md5 = null;
        File file = new File(imgPath);
        
        // getString throws for a missing key, so either value stays null and the check below ends
        // the chain.
        try {
            JSONObject resObj = new JSONObject(result);
            resourceId = resObj.getString("resourceUrl");
            md5 = resObj.getString("md5");
        } catch (JSONException e1) {
             e1.printStackTrace();
        }
        if (resourceId == null || md5 == null || file.exists() == false){
            onResUploadFailed();
            return;
        }
        
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userSessionId", jyUser.getUsessionid());
            jsonObject.put("userId", jyUser.getPersonid());
            jsonObject.put("title", file.getName());
            // fileSize is the formatted text from getDataSize, while fileLength is the raw byte
            // count.
            jsonObject.put("fileSize", ResourcesClassficationChooseActivity.getDataSize(file.length()));
            jsonObject.put("fileLength",file.length());
            jsonObject.put("userName", jyUser.getName());
            jsonObject.put("fId", resourceId);
            jsonObject.put("courseChapterId", courseChapterId);
            jsonObject.put("courseChapterName", courseChapterName);
            jsonObject.put("fileExt", getFileExt(file.getName()));
            jsonObject.put("thumbnailUrl",  "");
            jsonObject.put("md5", md5);
            jsonObject.put("platformCode", jyUser.getPlatformCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // UploadCloudListener decides whether to advance to the next image or to finish.
        BaseWebLoadManager uploadwebLoadManager = new BaseWebLoadManager();
        uploadwebLoadManager.setOnWebLoadListener(new UploadCloudListener(imgPath)); 
        uploadwebLoadManager.startWorkJSONObjectLoad(HttpActions.UPLOAD_RESOURCES, jsonObject);
    }

    private void upLoadResToNetdisk(String imgPath,String result){
        // Registers an uploaded image as a net-disk resource, guarded in the same way as
        // upLoadResToCloud, but with a smaller field set and the fid sent as a number.
        if (mLoading == false)
            return;

        String resourceId = null;
        String md5 = null;
        File file = new File(imgPath);

        try {
            JSONObject resObj = new JSONObject(result);
            resourceId = resObj.getString("resourceUrl");
            md5 = resObj.getString("md5");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (resourceId == null || md5 == null || file.exists() == false){
            onResUploadFailed();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", jyUser.getPersonid());
            jsonObject.put("userName", jyUser.getName());
            jsonObject.put("title",file.getName());
            jsonObject.put("fid", Long.valueOf(resourceId));
            jsonObject.put("resForm", "1");
            jsonObject.put("resSource", "手机相册");
        } catch (Exception e) {
            e.printStackTrace();
        }

        BaseWebLoadManager uploadwebLoadManager = new BaseWebLoadManager();
        uploadwebLoadManager.setOnWebLoadListener(new UploadCloudListener(imgPath));
        uploadwebLoadManager.startJsonLoad(HttpActions.NETDISK_CREATEDISK_RESOURCES, jsonObject);
    }
    
    private String getFileExt(String filePath){
        // Returns the text after the last dot: "IMG_1.jpg" gives "jpg", a name ending in a dot
        // gives "", and a name with no dot gives "".
        int index = filePath.lastIndexOf(".");
        if (index >= 0 && index < filePath.length()){
            return filePath.substring(index + 1);
        }
        return "";
    }
    
    /**
     * Handles the server's answer to registering one resource. Only a result of "000000" moves the
     * chain on, and any other outcome ends it through onResUploadFailed.
     */
    class UploadCloudListener implements AbstractWebLoadManager.OnWebLoadListener<String>{
        private String currentFilePath;

        public UploadCloudListener(String imgPath){
            currentFilePath = imgPath;
        }

        @Override
        public void OnStart() {
            
        }

        @Override
        public void OnError(String msg) {
            Log.e("dev_b", "OnError, msg =" + msg);
             onResUploadFailed();
        }

        @Override
        public void OnEnd(String result) {
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String rel = obj.optString("result");
                    if (rel.equals("000000")) {
                        // Drops the finished path from the selection. An empty return means every
                        // image is registered.
                        String path = getNextImgPath(currentFilePath);
                        if (TextUtils.isEmpty(path)) {
                            dismissMyDialog();
                            resUploadNext.setEnabled(true);
                            mLoading = false;
                            setResult(RESULT_OK);
                            // finish only schedules the close, so the notifications and the file
                            // copy below still run.
                            CustomGalleryActivity.this.finish();
                            if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_JIAXIAOBANG_chenghua")){
                                notifyTextBookResUploadSuccess();
                            }else if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG_chenghua")){
                                notifyNetdiskResUploadSuccess();
                                // For net-disk uploads, a non-empty contentId in the response's
                                // data makes a copy of the local image in the resources folder,
                                // named by that id plus the image's extension.
                                String contentid = obj.optJSONObject("data").optString("contentId");
                                if (!contentid.equals("")){
                                    File file = new File(currentFilePath);
                                    String newfilepath = FileUtil.getResourcesFilePath()+ File.separator+contentid+"."+FileUtil.getExtensionName(currentFilePath);
                                    File newfile = new File(newfilepath);
                                    FileUtil.copyfile(file,newfile,false);
                                }
                            }
                        } else {
                            // Counts and starts the next image, which goes back through
                            // upLoadPicHomework and its resource branch.
                            mCurrentUploadCount = mCurrentUploadCount + 1;
                            loadMyDialogProgress(0, mCurrentUploadCount);
                            upLoadPicHomework(path);
                        }
                    } else {
                        onResUploadFailed();
                    }
                } catch (JSONException e1) {
                    onResUploadFailed();
                }
            } else {
               onResUploadFailed();
            }
        }
    }

    /**
     * Resets after any resource failure: the next button works again, the chain is marked stopped
     * and the progress dialog closes. The failed image stays first in the selection, so the next
     * attempt starts from it.
     */
    private void onResUploadFailed(){
        ToastUtil.showLongToast(this,"资源上传失败");
        resUploadNext.setEnabled(true);
        mLoading = false;
        dismissMyDialog();
    }

    private void notifyTextBookResUploadSuccess(){
        // Posts a list-refresh Bundle on EventBus and the chapter id on RxBus, so listeners on
        // either bus learn that the chapter has new resources.
        Bundle bundle = new Bundle();
        bundle.putBoolean("ResListRefresh", true);
        bundle.putInt("resType", 0);
        EventBus.getDefault().post(bundle);
        RxBus.postEvent(9, courseChapterId);
    }

    private void notifyNetdiskResUploadSuccess(){
         Bundle bundle = new Bundle();
        bundle.putBoolean("NetdiskResUploadSuccess", true);
        EventBus.getDefault().post(bundle);
    }

    /**
     * 点击完成
     */
    View.OnClickListener mOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // More images than limit opens the limit dialog and keeps the screen. Otherwise every
            // selected path goes back as the all_path array with RESULT_OK.
            List<ImageItem> list = ImageUtils.sImageItems;
            if (list.size() > limit) {
                showMaxUploadDialog(getString(R.string.zone_choose_pic_num, "" + limit));
            } else {
                String[] all_path = new String[list.size()];
                for (int i = 0; i < all_path.length; i++) {
                    all_path[i] = list.get(i).getPath();
                }
                Intent data = new Intent().putExtra("all_path", all_path);
                setResult(RESULT_OK, data);
                CustomGalleryActivity.this.finish();
            }
        }
    };

    /**
     * 多图模式选择图片
     */
    AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the camera cell. Any other tap opens the preview with the tapped index
            // minus 1 and the current album index, and the result comes back under request code
            // 100.
            if (position==0){
                Intent cameraIntent = new Intent(CustomGalleryActivity.this, UseCameraActivity.class);
                startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
            }else{
                Intent intent= new Intent(CustomGalleryActivity.this,CustomGalleryPreActivity.class);
                intent.putExtra("pos", mCurrentSelectedPos); 
                intent.putExtra("p", position-1);
                intent.putExtra("limit", limit);
                intent.putExtra("action", mAction);
                startActivityForResult(intent,100);
            }
        }
    };

    /**
     * 单图模式选择图片
     */
    AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Position 0 opens the camera in this mode too. Any other tap returns that one image's
            // path as single_path and closes the screen.
            if (position==0){
                Intent cameraIntent = new Intent(CustomGalleryActivity.this, UseCameraActivity.class);
                startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
            }else{
                ImageItem item = adapter.getItem(position);
                Intent data = new Intent().putExtra("single_path", item.getPath());
                setResult(RESULT_OK, data);
                CustomGalleryActivity.this.finish();
            }
           
        }
    };


    @Override
    public void onBackPressed() {
        // An open folder popup is closed first, so a back press never leaves the screen with the
        // popup still showing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showFloder() {
        // Does nothing until initAlbum has built the popup. The popup's top is placed one
        // popup-height above the bottom bar's top edge, so its lower edge sits on the bar.
        if (mPopupWindow != null){
            int[] location = new int[2];
            llBottomContainer.getLocationOnScreen(location);
            mPopupWindow.showAtLocation(llBottomContainer, Gravity.NO_GRAVITY, location[0], location[1]-mPopupWindow.getHeight());
        }
    }
    private void initAlbum(List<Album> list) {
        // Builds the combined album with id "-1", checked so the popup marks it as the one shown.
        // It holds every folder's images.
        Album album = new Album();
        album.setId("-1");
        album.setName("所有相册");
        album.setCheck(true);
        List<ImageItem> imageItems = new ArrayList<ImageItem>();
        for (int i = 0; i < list.size(); i++) {
            Album folder = list.get(i);
            // Reverses each folder's own image list in place, so the folders keep the reversed
            // order when they are listed later.
            Collections.reverse(folder.getImages());
            imageItems.addAll(folder.getImages());
        }
        // The property is set before sorting, and any exception from the comparator is caught. The
        // combined album then keeps whatever order the sort reached.
        try {
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(imageItems, new FileComparator());
        }catch (Exception e){
            e.printStackTrace();
        }
        album.addImage(imageItems);
        // The combined album becomes the one shown and goes first in mAllAlbums, which matches
        // mCurrentSelectedPos 0.
        key = album;
        mAllAlbums = new ArrayList<>();
        mAllAlbums.add(album);
        // Reverses the folder order before adding the folders after the combined album.
        Collections.reverse(list);
        mAllAlbums.addAll(list);
        // The album list is published in the static ImageUtils.sAlbums. Only after that is the
        // grid filled and the popup built, since the popup's adapter needs mAllAlbums.
        ImageUtils.sAlbums = mAllAlbums;
        loadByFloder(key);
        initPopMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Each mode then handles the preview's result (code 100)
        // and the camera's result differently.
        if (resultCode == RESULT_OK) {
            if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_JIAXIAOBANG_chenghua")
                    || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG_chenghua")) {
                if (requestCode == 100) {
                    updateAdapter();
                    refreshResUploadView();
                    // After a preview, the grid marks are rebuilt from the selection, which the
                    // preview may have changed. A complete flag starts the upload straight away.
                    boolean complete = data.getBooleanExtra("complete", false);
                    if (complete) {
                        upLoadPics();
                    }
                } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    // In resource modes a photo from the camera replaces the whole selection and
                    // is uploaded at once. If the file is missing, nothing happens.
                    String imagePath = data.getStringExtra("image_path");
                    File imagefile = new File(imagePath);
                    if (imagefile.exists()) {
                        ImageItem imageitem = new ImageItem();
                        imageitem.setId(0);
                        imageitem.setTitle(imagefile.getName());
                        imageitem.setSubtitle("image");
                        imageitem.setPath(imagePath);
                        ImageUtils.sImageItems.clear();
                        ImageUtils.sImageItems.add(imageitem);
                        upLoadPics();
                    }
                } else if (requestCode == REQUEST_RES_TYPE) {
                    finish();
                }
            } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_DEFAULT_JIAXIAOBANG_chenghua")
                    || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_AMS_JIAXIAOBANG_chenghua")
                    || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_UNIVERSAL_JIAXIAOBANG_chenghua")
                    || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_JIAXIAOBANG_chenghua")
                    || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD_JIAXIAOBANG_chenghua")
                    || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_JIAXIAOBANG_chenghua")
                    || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_JIAXIAOBANG_chenghua")
                    || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD_JIAXIAOBANG_chenghua")) {
                // The upload modes refresh both counters when the preview returns without the
                // complete flag.
                if (requestCode == 100) {
                    boolean complete = data.getBooleanExtra("complete", false);
                    updateAdapter();
                    if (complete) {
                        upLoadPics();
                    } else {
                        setDoneNum();
                        setUploadNum();
                    }
                } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    // A camera result in the upload modes is posted on EventBus with the action
                    // attached for listeners, and the screen closes without uploading.
                    data.putExtra("action", mAction);
                    EventBus.getDefault().post(data);
                    finish();
                    return;
                }
            } else {
                // The return-path modes close with every selected path when the preview sets
                // complete. A camera result is posted on EventBus without the action.
                if (requestCode == 100) {
                    boolean complete = data.getBooleanExtra("complete", false);
                    updateAdapter();
                    if (complete) {
                        List<ImageItem> list = ImageUtils.sImageItems;
                        String[] all_path = new String[list.size()];
                        for (int i = 0; i < all_path.length; i++) {
                            all_path[i] = list.get(i).getPath();
                        }
                        Intent intent = new Intent().putExtra("all_path", all_path);
                        setResult(RESULT_OK, intent);
                        CustomGalleryActivity.this.finish();
                    } else {
                        setDoneNum();
                        setUploadNum();
                    }
                } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    EventBus.getDefault().post(data);
                    finish();
                }
            }
        }
    }

    private void updateAdapter() {
        // Clears every mark in the grid, then marks each item still in the selection, so the grid
        // matches the selection the preview may have changed.
        adapter.selectAll(false);
        ImageItem item;
        for (int i = 0; i < ImageUtils.sImageItems.size(); i++) {
            item = ImageUtils.sImageItems.get(i);
            adapter.updateSelection(item);
        }
		adapter.notifyDataSetChanged();
    }

    @Override
    public void onCheck(int position, ImageItem item) {
        // A selected item is removed, and an empty selection disables the done, preview and upload
        // buttons. An item not yet selected is added only below limit; for example, with a limit
        // of 9 and 9 selected, a tenth opens the limit dialog and returns before any counter
        // changes.
        if (ImageUtils.sImageItems.contains(item)) {
            ImageUtils.sImageItems.remove(item);
            if (ImageUtils.sImageItems.size() == 0) {
                rightBtn2.setEnabled(false);
                btnPre.setEnabled(false);
                mBtnUpload.setEnabled(false);
            }
        } else {
            if (ImageUtils.sImageItems.size() >= limit){
                showMaxUploadDialog(getString(R.string.zone_choose_pic_num, "" + limit));
                return ;
            }
            ImageUtils.sImageItems.add(item);
            if (ImageUtils.sImageItems.size() > 0) {
                rightBtn2.setEnabled(true);
                btnPre.setEnabled(true);
                mBtnUpload.setEnabled(true);
            }
        }
        setDoneNum();
        setUploadNum();
        refreshResUploadView();
    }

    //刷新上传数量
    private void setUploadNum(){
        // Keeps the upload button label as count over limit, for example "上传(3/9)". The button is
        // enabled only while at least one image is selected.
        int uploadSize = ImageUtils.sImageItems.size();
        if (uploadSize > 0) {
            mBtnUpload.setEnabled(true);
        } else {
            mBtnUpload.setEnabled(false);
        }
        mBtnUpload.setText("上传(" + uploadSize + "/" + limit + ")");

    }
    //刷新完成数量
    private void setDoneNum(){
        // The done button shows the count over limit when there is a selection, and plain text
        // while disabled when there is none.
        int doneSize = ImageUtils.sImageItems.size();
        if (doneSize > 0) {
            rightBtn2.setEnabled(true);
            rightBtn2.setText("完成(" + doneSize + "/" + limit + ")");
        } else {
            rightBtn2.setEnabled(false);
            rightBtn2.setText("完成");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the back key through keyBackClicked and consumes it, so the default back handling
        // does not run for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            keyBackClicked();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void keyBackClicked() {
        // While an upload runs, the user must confirm before leaving. Inside a folder other than
        // the combined album, back returns to that album; only from the combined album does it
        // close the screen.
        if(mLoading){
            showInterruptDialog();
        }else if (mCurrentSelectedPos != 0){
            goBackAllGallery();
        }else {
            finish();
        }
    }

    private void goBackAllGallery() {
        // Reselects the popup's first entry, the combined album, and reloads the grid with it.
        key = mGalleryFolderAdapter.getItem(0);
        mGalleryFolderAdapter.updateCheck(key);
        loadByFloder(key);
        tv_floder.setText(key.getName());
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mCurrentSelectedPos = 0;
    }

    private void showInterruptDialog() {
        NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle("图片正在上传，确定放弃吗？").withMessage(null).withDividerColor(null).withButtonLeftText("放弃上传").withButtonRightText("继续上传")
                .setButtonLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Abandon sets both flags that the chain checks, asks both upload managers
                        // to cancel and closes the screen. Any callback that still arrives is
                        // ignored through the isFinishing guards.
                        mInterrupt = true;
                        mLoading = false;
                        mBtnUpload.setEnabled(true);
                        if (mUploadManager != null) {
                            mUploadManager.cancelBaiduCloudMultipartUpload();
                        }
                        if (mCmsUploadManager != null) {
                            mCmsUploadManager.cancelUpload();
                        }
                        Toast.makeText(CustomGalleryActivity.this, "已取消上传", Toast.LENGTH_SHORT).show();
                        CustomGalleryActivity.this.finish();
                    }
                }).setButtonRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuing closes the confirmation and shows the progress dialog again, since
                // cancelling that dialog is what opened this one.
                dialogBuilder.dismiss();
                showMyDialog();
            }
        })
                .show();
    }

    private void showMaxUploadDialog(String msg) {
        // A one-button dialog that only closes; onCheck and mOkClickListener call it when the
        // selection exceeds limit.
        NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle(msg).withMessage(null).withDividerColor(null).withButtonLeftText("确定")
                .setButtonLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                })
                .show();
    }

    private void refreshResUploadView() {
        // The resource bar's preview and next buttons are disabled and greyed out while nothing is
        // selected. The bar's counter always shows the selection size.
        if (ImageUtils.sImageItems.size() == 0) {
            resUploadPre.setEnabled(false);
            resUploadNext.setEnabled(false);
            resUploadPre.setTextColor(0xffababab);
            resUploadNext.setTextColor(0xffababab);
        } else {
            resUploadPre.setEnabled(true);
            resUploadNext.setEnabled(true);
            resUploadPre.setTextColor(Color.BLACK);
            resUploadNext.setTextColor(0xff4286d1);
        }
        resUploadNum.setText(ImageUtils.sImageItems.size() + "");
    }

    private void showMyDialog(){
        // Cancelling the progress dialog does not stop the upload; it opens the
        // abandon-or-continue dialog instead.
        showDialog("正在上传");
        setOnDialogCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showInterruptDialog();
            }
        });
    }

    private void loadMyDialogProgress(int progress,int count){
    }

    private void dismissMyDialog(){
        dismissdialog();
    }

    /**
     * Orders images by subtitle read as a long, larger values first. For example, 1700 comes
     * before 1500. An empty subtitle sorts after every other one. A non-numeric subtitle throws,
     * which the caller in initAlbum catches.
     */
    public class FileComparator implements Comparator<ImageItem> {
        @Override
        public int compare(ImageItem imageItem, ImageItem imageItem2) {
            if (TextUtils.isEmpty(imageItem.getSubtitle())||TextUtils.isEmpty(imageItem2.getSubtitle())){
                return TextUtils.isEmpty(imageItem.getSubtitle()) ? (TextUtils.isEmpty(imageItem2.getSubtitle()) ? 0 : 1) : -1;
            }
            return Long.parseLong(imageItem.getSubtitle()) < Long.parseLong(imageItem2.getSubtitle()) ? 1
                    : (Long.parseLong(imageItem.getSubtitle()) == Long.parseLong(imageItem2.getSubtitle()) ? 0 : -1);
        }
    }
    class GalleryFolderAdapter extends ArrayAdapter<Album> {

        private LayoutInflater mInflater;

        public GalleryFolderAdapter(Context context,List<Album> albums) {
            super(context, 0,albums);
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Checks every album whose id equals the given album's id and clears the rest, then
         * redraws the list so the mark moves.
         */
        public void updateCheck(Album key){
            for (int i=0;i<getCount();i++){
                Album album = getItem(i);
                if (album.getId().equals(key.getId())){
                    album.setCheck(true);
                }else {
                    album.setCheck(false);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Album album = getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_gallery_pick, null);
            }
            final ImageView iv_logo = ViewHolder.get(convertView, R.id.iv_logo);
            TextView tv_folder_name = ViewHolder.get(convertView, R.id.tv_folder_name);
            TextView tv_num = ViewHolder.get(convertView, R.id.tv_num);
            ImageView iv_check = ViewHolder.get(convertView, R.id.iv_check);
            try {
                ImageLoader.getInstance().displayImage("file://" +album.getThumbPath(), iv_logo, ImageUtils.displayOptions());
            } catch (Exception e) {
                e.printStackTrace();
            }
            tv_folder_name.setText(album.getName());
            tv_num.setText("(" + album.getImages().size() + ")");
            if (album.isCheck()){
                iv_check.setImageResource(R.drawable.icon_folder_check);
            }else {
                iv_check.setImageResource(R.color.transparent);
            }
            return convertView;
        }



    }
}
