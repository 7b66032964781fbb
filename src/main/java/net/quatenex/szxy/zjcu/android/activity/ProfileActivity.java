/*
 * Shows and edits the logged-in user's profile as a five-row list. It first reads the Account from
 * a per-account cache. If that misses, it fetches the Account on a worker thread and posts the
 * result back through the handler. Row clicks open either a photo chooser panel or a sub-editor
 * screen, and onActivityResult routes each reply by request code. Picked or captured images go to
 * a crop step, and the cropped file is scaled and uploaded. Sex and email edits change the
 * in-memory Account and refresh the list. After a successful upload, cached head-icon images are
 * cleared and the public static updatePortraitFlag is set.
 */
package net.quatenex.szxy.zjcu.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;

import java.io.File;
import java.util.HashMap;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.adapter.BaseListAdapter;
import net.quatenex.szxy.zjcu.android.entity.Account;
import net.quatenex.szxy.zjcu.android.enums.ModuleType;
import net.quatenex.szxy.zjcu.android.model.ModuleMiningModel;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zjcu.android.util.BitmapUtils;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.ImageContextUtils;
import net.quatenex.szxy.zjcu.android.util.ImageUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.ProgressDialogUtil;
import net.quatenex.szxy.zjcu.android.util.SzxyHttpUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class ProfileActivity extends BaseActivity {

    /**
     * Replaced by the cached or fetched Account. Sex and email edits mutate this same instance,
     * which is also the object setAdapter's rows read from, so notifyDataSetChanged shows the new
     * values.
     */
    private Account account = new Account();

    // 编辑性别、邮箱的请求码
    private static final int REQUEST_SEX = 11;
    private static final int REQUEST_EMAIL = 12;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.profileListView)
    private ListView profileListView;

    @InjectView(R.id.btnPassword)
    private Button btnPassword; // 修改密码按钮

    @InjectView(R.id.editPhotoBg)
    private View editPhotoBg; // 更换头像

    /**
     * editPhotoBg and loseFocusBg form one chooser panel: they are shown together by the avatar
     * row and hidden together by each chooser button and by a tap on the background.
     */
    @InjectView(R.id.loseFocusBg)
    private View loseFocusBg; // 失去焦点的背景

    @InjectView(R.id.takePicBtn)
    private Button takePicBtn; // 照相按钮

    @InjectView(R.id.localPicBtn)
    private Button localPicBtn; // 从相册选择

    @InjectView(R.id.cancelBtn)
    private Button cancelBtn; // 取消按钮

    private BaseListAdapter profileAdapter;

    /**
     * Created on the UI thread in onCreate. The worker thread in initWidgits posts its results
     * through it, so it must exist before initWidgits runs.
     */
    private Handler handler;

    private ProgressDialog progressDialog;

    /**
     * Set to true after a successful head-icon upload; nothing in this class resets it.
     */
    public static boolean updatePortraitFlag = false; // 修改头像标志

    // 上传头像
    private static final int LOAD_IMAGE_FROM_ALBUM = 1;
    /**
     * Codes 1 and 3 (album and camera pick) each lead to a crop request with code 2 or 4, whose
     * result is decoded and uploaded. These must stay distinct from 11 and 12, which are handled
     * in the last branch of onActivityResult.
     */
    private static final int REQUEST_CUT_IMAGE_4_ALBUM = 2;
    private static final int LOAD_IMAGE_FROM_CAMERA = 3;
    private static final int REQUEST_CUT_IMAGE_4_CAMERA = 4;
    /**
     * Target Uri for the camera shot. It is kept in a field because a later onActivityResult call
     * crops from it and then deletes its file.
     */
    private Uri captureResultUri;
    private Result<Uri> captureResultUriResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        handler = new Handler();
        progressDialog = new ProgressDialog(ProfileActivity.this);

        initWidgits();
    }

    private void initWidgits() {
        title.setText("个人信息"); // 标题

        returnBtn.setVisibility(View.VISIBLE); // 返回按钮
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        // The cache key is "profile.account" plus the account id, so each account has its own
        // entry. A hit skips the network request entirely.
        Object profileObject = CacheUtils.getObjectFromCache("profile.account" + getLoginedUser().getAccountId());
        if (profileObject != null) {
            account = (Account) profileObject;
            setAdapter(account);
        } else if (!ContextUtils.hasNetwork(ProfileActivity.this)) {
            ToastUtils.displayTextShort(ProfileActivity.this, "请确认网络");
        } else {
            final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(ProfileActivity.this);
            // The network call runs off the UI thread, and every view change is posted back
            // through the handler.
            new Thread() {
                @Override
                public void run() {
                    try {
                        final Result<Account> result = SzxyHttpUtils.getAccount(getLoginedUser());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result.isSuccess()) {
                                    account = result.getValue();
                                    // The fetched account is cached under the same key, so the
                                    // next opening of this screen is served from the cache.
                                    CacheUtils.setObjectToCache("profile.account" + getLoginedUser().getAccountId(), account);
                                    setAdapter(account);
                                } else {
                                    ToastUtils.displayTextShort(ProfileActivity.this, result.getMessage());
                                }
                            }
                        });
                    } finally {
                        // The finally block dismisses the spinner even when getAccount throws.
                        ProgressDialogUtil.dismis(progressDialog, handler);
                    }
                }
            }.start();

        }

        btnPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 增加模块挖掘
                ModuleMiningModel.instance(ProfileActivity.this).addMpModuleMining(ModuleType.MODIFY_PASSWORD,
                        BaseActivity.loginedUser);

                Intent intent = new Intent();
                intent.setClass(ProfileActivity.this, ModifyPswActivity.class);
                // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from firing on this activity
                // during the switch.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);

                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        takePicBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loseFocusBg.setVisibility(View.GONE);
                editPhotoBg.setVisibility(View.GONE);
                // 调用照相机
                captureResultUriResult = ImageContextUtils.getImageFromCamera(ProfileActivity.this, LOAD_IMAGE_FROM_CAMERA);
                // The Result's value is the Uri the camera writes to. The LOAD_IMAGE_FROM_CAMERA
                // branch of onActivityResult crops from it.
                captureResultUri = captureResultUriResult.getValue();
            }
        });

        localPicBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loseFocusBg.setVisibility(View.GONE);
                editPhotoBg.setVisibility(View.GONE);
                // 调用相册
                ImageContextUtils.getMediaStoreImage(ProfileActivity.this, LOAD_IMAGE_FROM_ALBUM);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loseFocusBg.setVisibility(View.GONE);
                editPhotoBg.setVisibility(View.GONE);
            }
        });

        // 点击背景关闭窗口
        loseFocusBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loseFocusBg.setVisibility(View.GONE);
                editPhotoBg.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds an anonymous adapter with a fixed row count, where position alone selects each row's
     * label and behaviour. Row 0 is the avatar, rows 1 and 4 are read-only, and rows 2 and 3 open
     * SubContentActivity for a result.
     */
    private void setAdapter(final Account account) {
        profileAdapter = new BaseListAdapter(ProfileActivity.this) {
            @Override
            public int getCount() {
                return 5;
            }

            @Override
            public void setupViewItem(int position, ViewItem viewItem) {
                Button btn = viewItem.getButton();
                TextView t1 = viewItem.getLeftTextView();
                TextView t2 = viewItem.getRightTextView();
                ImageView rightIcon2 = viewItem.getRightIcon2();
                ImageView rightIcon = viewItem.getRightIcon();

                // Built for every row, but only the sex and email listeners use it; they add their
                // extras at click time.
                final Intent intent = new Intent();
                intent.setClass(context, SubContentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

                switch (position) {
                    case 0:
                        t1.setText("头像：");
                        t2.setVisibility(View.GONE);
                        rightIcon.setVisibility(View.VISIBLE);

                        rightIcon2.setVisibility(View.VISIBLE);
                        // The remote icon is only loaded when the URL is non-empty. img_photo01
                        // serves as both the loading and the failure image.
                        if (!StringUtils.isEmpty(getLoginedUser().getHeadIcon())) {
                            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_photo01);
                            AnBitmapUtilsFace.display(rightIcon2, getLoginedUser().getHeadIcon(), bmp, bmp, false);
                        }

                        btn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Both checks run before the chooser panel appears, so a missing
                                // network or SD card stops the avatar flow at the first tap.
                                if (!ContextUtils.hasNetwork(ProfileActivity.this)) {
                                    ToastUtils.displayTextShort(ProfileActivity.this, "请先连接Wifi或蜂窝网络");
                                    return;
                                }

                                if (!ContextUtils.hasSdCard()) {
                                    ToastUtils.displayTextShort(ProfileActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                                    return;
                                }

                                // 增加模块挖掘
                                ModuleMiningModel.instance(context).addMpModuleMining(ModuleType.MODIFY_HEADICON,
                                        getLoginedUser());

                                loseFocusBg.setVisibility(View.VISIBLE);
                                editPhotoBg.setVisibility(View.VISIBLE);
                            }
                        });

                        // Tapping the avatar image opens ImageActivity with show type 2 and the
                        // icon URL. The listener is only attached when there is an icon.
                        if (!StringUtils.isEmpty(getLoginedUser().getHeadIcon())) {
                            viewItem.getRightIcon2().setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(ProfileActivity.this, ImageActivity.class);
                                    intent.putExtra("param.show.type", 2);
                                    intent.putExtra("param.pic.url", getLoginedUser().getHeadIcon());
                                    startActivity(intent);

                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                }
                            });
                        }

                        break;
                    case 1:
                        t1.setText("帐号：");
                        t2.setText(account.getUsername());
                        // The account and phone rows cannot be edited: the button is disabled and
                        // the arrow icon is hidden.
                        btn.setEnabled(false);
                        rightIcon.setVisibility(View.GONE);
                        break;
                    case 2:
                        t1.setText("性别：");
                        t2.setText(account.getSexStr());
                        btn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "性别");
                                bundle.putString("content", account.getSexStr());
                                // The whole Account travels serialized under "account_str", with
                                // the current value under "content". onActivityResult reads the
                                // edited value back from "content".
                                bundle.putSerializable("account_str", account);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, REQUEST_SEX);

                                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        });
                        break;
                    case 3:
                        t1.setText("邮箱：");
                        t2.setText(account.getEmail());
                        btn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "邮箱");
                                bundle.putString("content", account.getEmail());
                                bundle.putSerializable("account_str", account);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, REQUEST_EMAIL);

                                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        });
                        break;
                    case 4:
                        t1.setText("手机：");
                        t2.setText(account.getPhone());
                        btn.setEnabled(false);
                        rightIcon.setVisibility(View.GONE);
                        break;
                }
            }

        };
        profileListView.setAdapter(profileAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are handled. Cancelled results skip every branch, including the
        // super call.
        if (resultCode == RESULT_OK) {
            // Album and camera picks are both sent to a crop step that writes to the account's big
            // profile path. The crop reply returns under code 2 or 4.
            if (LOAD_IMAGE_FROM_ALBUM == requestCode) {
                // 从相册选择
                ImageContextUtils.getCutImage(this, data.getData(), REQUEST_CUT_IMAGE_4_ALBUM,
                        ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()));
            } else if (LOAD_IMAGE_FROM_CAMERA == requestCode) {
                // 从相机选择
                ImageContextUtils.getCutImage(this, captureResultUri, REQUEST_CUT_IMAGE_4_CAMERA,
                        ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()));
            } else if (REQUEST_CUT_IMAGE_4_ALBUM == requestCode || REQUEST_CUT_IMAGE_4_CAMERA == requestCode) {
                // The cropped file is decoded from the big path, and a null bitmap means no
                // refresh and no upload.
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeFile(ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()));
                    if (bitmap != null) {
                        // Scaled copies go to the small path. An exception here is only logged,
                        // and the upload still runs if the decode itself succeeded.
                        BitmapUtils.saveBitmap2FileName(bitmap,
                                ImageUtils.getProfilePathSmall(getLoginedUser().getAccountId()), 160, 160);
                        BitmapUtils.saveBitmap2FileName(bitmap,
                                ImageUtils.getProfilePathSmall(getLoginedUser().getAccountId()), 60, 60);
                    }
                } catch (Exception e) {
                    LogUtils.error(e);
                }

                if (null != bitmap) {
                    profileAdapter.notifyDataSetChanged();
                    uploadHead();
                }

                // The camera's temporary file is deleted after cropping, whether or not the decode
                // succeeded.
                if (REQUEST_CUT_IMAGE_4_CAMERA == requestCode) {
                    File file = new File(captureResultUri.getPath());
                    file.delete();
                }
            } else {
                // Only codes 11 and 12 remain here, and super.onActivityResult is only reached in
                // this branch.
                switch (requestCode) {
                    case REQUEST_SEX:
                        if (data != null) {
                            String sex = data.getStringExtra("content");
                            if (!StringUtils.equals(sex, account.getSexStr())) {
                                // Only "男" maps to 1 and "女" to 2. Any other differing value
                                // leaves sex unchanged but still refreshes the list.
                                if ("男".equals(sex)) {
                                    account.setSex(1);
                                } else if ("女".equals(sex)) {
                                    account.setSex(2);
                                }
                                profileAdapter.notifyDataSetChanged();
                            }
                        }

                        break;
                    case REQUEST_EMAIL:
                        if (data != null) {
                            String email = data.getStringExtra("content");
                            // Only a changed value updates the Account and refreshes the rows.
                            if (!StringUtils.equals(email, account.getEmail())) {
                                account.setEmail(email);
                                profileAdapter.notifyDataSetChanged();
                            }
                        }

                        break;
                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Posts the big cropped file as "fileItem" with the account id to the site base URL plus the
     * upload path. A progress dialog stays up until one of the callbacks dismisses it.
     */
    private void uploadHead() {
        String accountId = getLoginedUser().getAccountId();
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/uploadHeadIcon.htm";
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", accountId);
        HashMap<String, File> fileMap = new HashMap<String, File>();
        fileMap.put("fileItem", new File(ImageUtils.getProfilePathBig(accountId)));

        final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(ProfileActivity.this, "正在玩命上传中，请耐心等候...");

        HttpUtils.uploadFile(url, paramsMap, accountId, fileMap, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String ret) {
                LogUtils.debug(ret);

                boolean isSuccess = false;
                try {
                    // Success means the JSON "success" field equals "1". A response that fails to
                    // parse is logged and counts as failure.
                    isSuccess = "1".equals(new JSONObject(ret).getString("success"));
                } catch (Exception e) {
                    LogUtils.error(e);
                }

                if (isSuccess) {
                    updatePortraitFlag = true;
                    ToastUtils.displayTextShort(ProfileActivity.this, "头像已上传");

                    // The old URL is captured before the head icon is overwritten so its cached
                    // images can be cleared. For example, ".../abc_60.jpg" also clears
                    // ".../abc_160.jpg".
                    String url60 = getLoginedUser().getHeadIcon(); // 60 尺寸的头像URL

                    // The head icon now points at the local small file rather than a remote URL.
                    getLoginedUser().setHeadIcon(
                            ImageUtils.getProfilePathSmall(ProfileActivity.this.getLoginedUser().getAccountId())); // 记录下缓存的文件
                                                                                                                   // xxxx_60.jpg

                    AnBitmapUtilsFace.clearCache(url60, null);
                    if (url60.endsWith("_60.jpg")) {
                        AnBitmapUtilsFace.clearCache(url60.replace("_60.jpg", "_160.jpg"), null);

                    }

                    // The cache for the new local path is cleared too. The big-path clear below is
                    // the one whose listener refreshes the list.
                    AnBitmapUtilsFace.clearCache(getLoginedUser().getHeadIcon(), null);

                    // 清空原图缓存并刷新图
                    AnBitmapUtilsFace.clearCache(ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()),
                            new AfterClearCacheListener() {
                                @Override
                                public void afterClearCache(int code) {
                                    profileAdapter.notifyDataSetChanged();
                                }
                            });
                } else {
                    ToastUtils.displayTextShort(ProfileActivity.this, "头像上传失败，请检查网络是否稳定");
                }
                // Dismissed on both the success and the rejected-response paths.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Transport failure dismisses the dialog and leaves the head icon and cache
                // untouched.
                progressDialog.dismiss();
                ToastUtils.displayTextShort(ProfileActivity.this, "头像上传失败");
            }
        });
    }
}
