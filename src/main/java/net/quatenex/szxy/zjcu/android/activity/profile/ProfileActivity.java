/*
 * Shows the logged-in user's profile as a five-row list and lets the user replace the head icon,
 * change sex or email, or open the password screen. The account is read from a cache keyed by
 * account id, or else fetched on a worker thread and posted back through the Handler before the
 * list adapter is built. Replacing the head icon runs a chain of activity results: the album or
 * camera returns an image, that image goes to a crop step that writes a fixed per-account file,
 * and the crop result is resized, shown and uploaded. Sex and email edits come back as results
 * from sub-screens and only update the in-memory account and the list.
 */
package net.quatenex.szxy.zjcu.android.activity.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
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
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.activity.ImageActivity;
import net.quatenex.szxy.zjcu.android.activity.user.ModifyPswActivity;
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
 * 功能描述：个人信息
 *
 */
public class ProfileActivity extends BaseActivity {
  /**
   * Request codes for the head-icon chain; each load code is paired with its own crop code so
   * onActivityResult knows which source a crop came from, and only the camera crop deletes a
   * temporary file afterwards.
   */
  private static final int LOAD_IMAGE_FROM_ALBUM = 0x1;
  private static final int REQUEST_CUT_IMAGE_4_ALBUM = 0x2;
  private static final int LOAD_IMAGE_FROM_CAMERA = 0x3;
  private static final int REQUEST_CUT_IMAGE_4_CAMERA = 0x4;

  /**
   * Request codes for the sex and email sub-screens; they must differ from the four image codes
   * because all six are dispatched by the same onActivityResult.
   */
  private static final int REQUEST_SEX = 0xb;
  private static final int REQUEST_EMAIL = 0xc;

  @InjectView(R.id.title)
  private TextView title;
  @InjectView(R.id.returnBtn)
  private Button returnBtn;

  @InjectView(R.id.btnPassword)
  private Button btnPassword;

  @InjectView(R.id.profileListView)
  private ListView profileListView; // 我的个人信息
  /**
   * The dimming layer and the photo-source panel are shown and hidden together: the head-icon row
   * shows both, and each source button, cancel and a tap on the layer hides both.
   */
  @InjectView(R.id.loseFocusBg)
  private View loseFocusBg;// 触屏失去焦点
  @InjectView(R.id.editPhotoBg)
  private View editPhotoBg;// 编辑图片的背景
  @InjectView(R.id.localPicBtn)
  private Button localPicBtn;// 本地图片
  @InjectView(R.id.takePicBtn)
  private Button takePicBtn;// 照相
  @InjectView(R.id.cancelBtn)
  private Button cancelBtn;// 取消

  /**
   * Created in onCreate and used to hand account results and dialog dismissal from the worker
   * thread back to the main thread.
   */
  private Handler handler;
  private BaseListAdapter profileAdapter;

  /**
   * Where the camera app writes its picture; it is set when the camera starts, restored from saved
   * state, read when the camera result arrives, and its file is deleted after cropping.
   */
  private Uri captureResultUri;
  private Result<Uri> captureResultUriResult;
  private ProgressDialog progressDialog;

  /**
   * Starts as an empty account so the field is never null; it is replaced by the cached or fetched
   * account and then changed in place by the sex and email results.
   */
  private Account account = new Account();

  /**
   * Static, so it outlives this screen; it is set to true after a successful upload and nothing
   * here clears it.
   */
  public static boolean updatePortraitFlag = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restored before anything else so that a camera result reaching a recreated activity still
    // finds the capture location.
    if (savedInstanceState != null) {
      captureResultUri = savedInstanceState.getParcelable("captureResultUri");
    }

    setContentView(R.layout.profile);

    // The Handler must exist before initWidgits runs, because the fetch thread started there posts
    // its result to it.
    handler = new Handler();
    progressDialog = new ProgressDialog(this);

    initWidgits();
  }

  private void initWidgits() {
    title.setText("个人信息");
    returnBtn.setVisibility(View.VISIBLE);
    returnBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(final View v) {
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
      }
    });

    // The cache key is the prefix plus the account id, e.g. account id 42 gives
    // "profile.account42"; a hit skips the network and builds the list at once.
    Object fromCache = CacheUtils.getObjectFromCache("profile.account" + getLoginedUser().getAccountId());
    if (fromCache != null) {
      account = (Account) fromCache;
      setAdapter(account);
    } else {
      // With no cached account and no network, only a toast is shown and no adapter is set.
      if (!ContextUtils.hasNetwork(this)) {
        ToastUtils.displayTextShort(this, "请确认网络");
      } else {
        // This local dialog shadows the field of the same name; it is the one dismissed when the
        // fetch ends.
        final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(this);

        new Thread() {
          @Override
          public void run() {
            try {
              // The blocking request runs off the main thread; its result is posted to the handler
              // so the account field, the cache and the list are only touched on the main thread.
              final Result result = SzxyHttpUtils.getAccount(getLoginedUser());

              handler.post(new Runnable() {
                @Override
                public void run() {
                  if (result.isSuccess()) {
                    account = (Account) result.getValue();
                    CacheUtils.setObjectToCache("profile.account" + getLoginedUser().getAccountId(), account);
                    setAdapter(account);
                  } else {
                    ToastUtils.displayTextShort(ProfileActivity.this, result.getMessage());
                  }
                }
              });
            } finally {
              // Kept in finally so the dialog is dismissed even if getAccount throws.
              ProgressDialogUtil.dismis(progressDialog, handler);
            }
          }
        }.start();
      }
    }

    btnPassword.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // 模块采集
        ModuleMiningModel.instance(ProfileActivity.this).addMpModuleMining(ModuleType.MODIFY_PASSWORD, ProfileActivity.loginedUser);

        Intent intent = new Intent();
        intent.setClass(ProfileActivity.this, ModifyPswActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and closes the activities
        // above it, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
      }
    });

    takePicBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        loseFocusBg.setVisibility(View.GONE);
        editPhotoBg.setVisibility(View.GONE);

        // The Uri is kept in a field because the camera result is not read for the image location;
        // the crop step in onActivityResult uses this Uri instead.
        captureResultUriResult = ImageContextUtils.getImageFromCamera(ProfileActivity.this, LOAD_IMAGE_FROM_CAMERA);
        captureResultUri = captureResultUriResult.getValue();
      }
    });

    localPicBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        loseFocusBg.setVisibility(View.GONE);
        editPhotoBg.setVisibility(View.GONE);

        // The album result carries its Uri in the returned intent, so nothing is stored here.
        ImageContextUtils.getMediaStoreImage(ProfileActivity.this, LOAD_IMAGE_FROM_ALBUM);
      }
    });

    cancelBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        loseFocusBg.setVisibility(View.GONE);
        editPhotoBg.setVisibility(View.GONE);
      }
    });

    loseFocusBg.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        loseFocusBg.setVisibility(View.GONE);
        editPhotoBg.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Builds a fixed five-row adapter over the given account: avatar, username, sex, email and
   * phone. The rows read the account object itself, so changing its fields and calling
   * notifyDataSetChanged is enough to refresh them.
   */
  private void setAdapter(final Account account) {
    profileAdapter = new BaseListAdapter(this) {
      @Override
      public int getCount() {
        // Fixed at five; positions 0 to 4 map one-to-one to the switch cases below, so adding a
        // row means changing both.
        return 5;
      }

      @Override
      public void setupViewItem(int position, ViewItem viewItem) {
        Button button = viewItem.getButton();
        final TextView leftTextView = viewItem.getLeftTextView();
        final TextView rightTextView = viewItem.getRightTextView();
        final ImageView rightIcon2 = viewItem.getRightIcon2();
        final ImageView rightIcon = viewItem.getRightIcon();

        // One intent per row binding: the sex row sends it to SubContentActivity as built, while
        // the email row retargets the same object to EmailActivity before starting it.
        final Intent intent = new Intent();
        intent.setClass(context, SubContentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        switch (position) {
          case 0:
            leftTextView.setText("头像：");
            rightTextView.setVisibility(View.GONE);
            rightIcon.setVisibility(View.VISIBLE);
            // 头像
            rightIcon2.setVisibility(View.VISIBLE);
            // The head icon comes from the logged-in user, not from the account argument, and is
            // only loaded when a path is set; the bundled drawable fills both image arguments.
            if (!StringUtils.isEmpty(getLoginedUser().getHeadIcon())) {
              Bitmap error = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_photo01);
              AnBitmapUtilsFace.display(rightIcon2, getLoginedUser().getHeadIcon(), error, error, false);
            }

            button.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                // Both checks run before the panel opens, so without a network or an SD card the
                // picture flow never starts.
                if (!ContextUtils.hasNetwork(ProfileActivity.this)) {
                  ToastUtils.displayTextShort(ProfileActivity.this, "请先连接Wifi或蜂窝网络");
                  return;
                }
                if (!ContextUtils.hasSdCard()) {
                  ToastUtils.displayTextShort(ProfileActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                  return;
                }
                // 模块采集
                ModuleMiningModel.instance(context).addMpModuleMining(ModuleType.MODIFY_HEADICON, getLoginedUser());

                // 打开拍照或图片选取图片
                loseFocusBg.setVisibility(View.VISIBLE);
                editPhotoBg.setVisibility(View.VISIBLE);
              }
            });
            // 预览头像
            if (!StringUtils.isEmpty(getLoginedUser().getHeadIcon())) {
              // The preview tap is wired only when a head icon path exists; show type 2 and the
              // path are passed to ImageActivity as extras.
              viewItem.getRightIcon2().setOnClickListener(new OnClickListener() {
                @Override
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
            leftTextView.setText("帐号：");
            rightTextView.setText(account.getUsername());
            // The username and phone rows are read-only: their button is disabled and the right
            // icon is hidden.
            button.setEnabled(false);
            rightIcon.setVisibility(View.GONE);
            break;
          case 2:
            leftTextView.setText("性别：");
            rightTextView.setText(account.getSexStr());
            button.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "性别");
                bundle.putString("content", account.getSexStr());
                // The whole account goes along as a Serializable; only the "content" string that
                // comes back is used in onActivityResult.
                bundle.putSerializable("account_str", account);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_SEX);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
              }
            });
            break;
          case 3:
            leftTextView.setText("邮箱：");
            rightTextView.setText(account.getEmail());
            button.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                intent.setClass(ProfileActivity.this, EmailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("email", account.getEmail());
                bundle.putSerializable("account_str", account);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_EMAIL);
              }
            });
            break;
          case 4:
            leftTextView.setText("手机：");
            rightTextView.setText(account.getPhone());
            button.setEnabled(false);
            rightIcon.setVisibility(View.GONE);
            break;
          default:
            break;
        }
      }
    };

    profileListView.setAdapter(profileAdapter);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every branch needs RESULT_OK, so a cancelled pick, crop or edit leaves all state untouched.
    if (resultCode == Activity.RESULT_OK) {
      if (LOAD_IMAGE_FROM_ALBUM == requestCode) {
        Uri uri = data.getData();
        // Album and camera crops both write to the same per-account big-profile path, so each crop
        // overwrites the one before.
        String outputPathFileName = ImageUtils.getProfilePathBig(getLoginedUser().getAccountId());
        ImageContextUtils.getCutImage(this, uri, REQUEST_CUT_IMAGE_4_ALBUM, outputPathFileName);
        return;
      } else if (LOAD_IMAGE_FROM_CAMERA == requestCode) {
        String outputPathFileName = ImageUtils.getProfilePathBig(getLoginedUser().getAccountId());
        // Uses the saved capture Uri rather than data, since the camera result is read from the
        // location the camera was given.
        ImageContextUtils.getCutImage(this, captureResultUri, REQUEST_CUT_IMAGE_4_CAMERA, outputPathFileName);
        return;
      } else if (REQUEST_CUT_IMAGE_4_ALBUM == requestCode || REQUEST_CUT_IMAGE_4_CAMERA == requestCode) {
        Bitmap bitmap = null;
        try {
          // Reads back the cropped file from the big-profile path and derives the smaller copies
          // from it.
          bitmap = BitmapFactory.decodeFile(ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()));

          if (bitmap != null) {
            BitmapUtils.saveBitmap2FileName(bitmap, ImageUtils.getProfilePathSmall(getLoginedUser().getAccountId()), 160, 160);
            BitmapUtils.saveBitmap2FileName(bitmap, ImageUtils.getProfilePathSmall(getLoginedUser().getAccountId()), 60, 60);
          }
        } catch (Exception e) {
          LogUtils.error(e);
        }
        // The refresh and the upload happen only when the crop gave a readable image; a failed
        // decode skips both but still reaches the temporary-file cleanup.
        if (bitmap != null) {
          profileAdapter.notifyDataSetChanged();
          uploadHead();
        }

        // 删除拍照时产生的临时文件
        if (REQUEST_CUT_IMAGE_4_CAMERA == requestCode) {
          // Only the camera path created a temporary capture file; the album source belongs to the
          // gallery and is left alone.
          File file = new File(captureResultUri.getPath());
          file.delete();
        }
        return;
      } else if (requestCode == REQUEST_SEX) {
        if (data != null) {
          String newValue = data.getStringExtra("content");
          // Example: a result of "女" while the account shows another value sets sex to 2 and
          // refreshes; any string other than the two known ones leaves sex unchanged but still
          // triggers a refresh.
          if (!StringUtils.equals(newValue, account.getSexStr())) {

            if ("男".equals(newValue)) {
              account.setSex(1);
            } else if ("女".equals(newValue)) {
              account.setSex(2);
            }
            profileAdapter.notifyDataSetChanged();
          }
        }
      } else if (requestCode == REQUEST_EMAIL) {
        if (data != null) {
          String newValue = data.getStringExtra("content");
          // The email is stored as returned, null included if the extra is missing, and the list
          // refreshes only when it differs from the current value.
          if (!StringUtils.equals(newValue, account.getEmail())) {
            account.setEmail(newValue);
            profileAdapter.notifyDataSetChanged();
          }
        }
      }

      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Uploads the cropped big image as multipart field "fileItem", with the account id as a form
   * parameter, to the user's site base URL plus a fixed path; the account id is also passed to
   * uploadFile on its own.
   */
  private void uploadHead() {
    String accountId = getLoginedUser().getAccountId();

    String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/uploadHeadIcon.htm";
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("accountId", accountId);
    HashMap<String, File> files = new HashMap<String, File>();
    File file = new File(ImageUtils.getProfilePathBig(accountId));
    files.put("fileItem", file);

    // The progress dialog stays up until one of the two callbacks dismisses it.
    final ProgressDialog createAndShow = ProgressDialogUtil.createAndShow(this, "正在玩命上传中，请耐心等候...");
    HttpUtils.uploadFile(url, params, accountId, files, new RequestCallBack<String>() {
      @Override
      public void onSuccess(String resultJson) {
        LogUtils.debug(resultJson);
        boolean flag = false;
        try {
          JSONObject json = new JSONObject(resultJson);
          // Success needs a "success" field equal to the string "1"; unparsable JSON or a missing
          // field leaves flag false and shows the failure toast.
          flag = "1".equals(json.getString("success"));
        } catch (Exception e) {
          LogUtils.error(e);
        }

        if (flag) {
          updatePortraitFlag = true;

          ToastUtils.displayTextShort(ProfileActivity.this, "头像已上传");

          // The old path is kept so its cached bitmaps can be evicted, while the user's head icon
          // now points at the local small file.
          String oldThumbPortraitPath = getLoginedUser().getHeadIcon();
          getLoginedUser().setHeadIcon(ImageUtils.getProfilePathSmall(getLoginedUser().getAccountId()));

          // 清除图片缓存
          AnBitmapUtilsFace.clearCache(oldThumbPortraitPath, null);
          String replace = "";
          // An old path ending in "_60.jpg" also has a 160 variant to evict, e.g. "a_60.jpg" also
          // clears "a_160.jpg".
          if (oldThumbPortraitPath != null && oldThumbPortraitPath.endsWith("_60.jpg")) {
            replace = oldThumbPortraitPath.replace("_60.jpg", "_160.jpg");
            AnBitmapUtilsFace.clearCache(replace, null);
          }
          // 新的图片缓存
          AnBitmapUtilsFace.clearCache(getLoginedUser().getHeadIcon(), null);
          // The last eviction refreshes the list in its callback, so the avatar row reloads only
          // after the cache entry for the big image is gone.
          AnBitmapUtilsFace.clearCache(ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()), new AfterClearCacheListener() {
            @Override
            public void afterClearCache(int size) {
              profileAdapter.notifyDataSetChanged();
            }
          });
        } else {
          ToastUtils.displayTextShort(ProfileActivity.this, "头像上传失败，请检查网络是否稳定");
        }
        createAndShow.dismiss();
      }

      @Override
      public void onFailure(Throwable cause, int statusCode, String responseMsg) {
        createAndShow.dismiss();
        ToastUtils.displayTextShort(ProfileActivity.this, "头像上传失败");
      }
    });
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The camera app may outlive this screen, so the Uri it writes to is kept for the result.
    outState.putParcelable("captureResultUri", captureResultUri);
  }
}
