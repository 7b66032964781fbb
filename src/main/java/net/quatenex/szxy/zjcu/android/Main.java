/*
 * Splash screen that picks a holiday background from today's solar or lunar date, shows the app
 * name and version, and then decides where to go next. Without a network it schedules the login
 * screen after two seconds. With a network it starts UpgradeThread, which reads a properties file
 * from the upgrade-check URL, may replace the stored website configurations, and then either shows
 * an upgrade dialog or makes the auto-login choice. Every navigation goes through gotoActivity, a
 * delayed task that blocks in _gotoActivity while the upgrading flag is set; the dialog buttons
 * clear that flag through notifyCanGotoLoginActivity.
 */
package net.quatenex.szxy.zjcu.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.zjcu.android.activity.login.LoginActivity;
import net.quatenex.szxy.zjcu.android.db.WebsiteConfigDaoAdapter;
import net.quatenex.szxy.zjcu.android.dialog.DownloadApkDialog;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.WebsiteConfig;
import net.quatenex.szxy.zjcu.android.enums.Types;
import net.quatenex.szxy.zjcu.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.zjcu.android.helper.LoginHelper;
import net.quatenex.szxy.zjcu.android.localization.BasicResourse;
import net.quatenex.szxy.zjcu.android.model.PreferenceModel;
import net.quatenex.szxy.zjcu.android.model.SystemConfigModel;
import net.quatenex.szxy.zjcu.android.service.UpdateService;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.LunarUtils;
import net.quatenex.szxy.zjcu.android.util.StringUtil;
import net.quatenex.szxy.zjcu.android.util.ThreadUtils;

import org.apache.commons.lang.StringUtils;

public class Main extends BaseActivity
{

    /** 加载页显示时间 */
    public static final int KEEP_TIME_MILLIS = 2000;

    public static final String PARAM_TYPE = "param.type";

    @InjectView(R.id.logoImgView)
    private ImageView logoImgView;

    @InjectView(R.id.mainBackground)
    private LinearLayout mainBackground;

    @InjectView(R.id.textViewInit)
    private TextView textViewInit;

    @InjectView(R.id.textViewAppNameVersion)
    private TextView textViewAppNameVersion;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * UpgradeThread run on the main thread, where the TextViews may be changed.
     */
    private Handler handler = new Handler();
    /**
     * Kept in a field so the button listeners and onDestroy can dismiss it.
     */
    private DownloadApkDialog downloadApkDialog;
    /**
     * 是否正在提示升级(此时暂不跳转)
     */
    private volatile boolean upgrading = false;

    private PreferenceModel preferenceModel;
    private SystemConfigModel systemConfig;
    private WebsiteConfigDaoAdapter websiteConfigDaoAdapter;

    /**
     * Read by the delayed runnable when it fires, not when it was scheduled; a second gotoActivity
     * call before the first delay ends redirects the first pending task as well.
     */
    private Class<?> targetClass;

    // 统计会话间隔
    long interval = 30000L;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.setDebugMode(false);
        // Umeng counts visits separated by less than interval (30000 ms, that is 30 seconds) as
        // one session.
        MobclickAgent.setSessionContinueMillis(interval);

        websiteConfigDaoAdapter = new WebsiteConfigDaoAdapter();

        setWelcomeImg();

        preferenceModel = PreferenceModel.instance(this);
        systemConfig = SystemConfigModel.instance(this);
        textViewAppNameVersion.setText(BasicResourse.getAppName() + " V" + systemConfig.getVersionName());

        // 无网络则进入登录界面,有网络则检测更新
        if (!ContextUtils.hasNetwork(this))
        {// 网络未连接走登录流程
            // An offline start skips both the version check and the auto-login choice and always
            // opens LoginActivity after KEEP_TIME_MILLIS (2000 ms).
            gotoActivity(LoginActivity.class, KEEP_TIME_MILLIS);
        }
        else
        {// 开始检测更新
            // The version check makes blocking HTTP calls, so it runs off the main thread; every
            // later navigation in the online path starts from that thread.
            new Thread(new UpgradeThread()).start();
        }
    }

    private void doAutoLogin()
    {

        long l1 = System.currentTimeMillis();
        // l1 is read just before this line, so the elapsed time is about 0 and l2 is about
        // KEEP_TIME_MILLIS, e.g. 2000 - (t - t) = 2000 ms; the clamp gives 0 only if more than
        // 2000 ms had passed.
        long l2 = KEEP_TIME_MILLIS - (System.currentTimeMillis() - l1);
        l2 = l2 > 0 ? l2 : 0;

        // Auto login needs both the stored "has_logined.state" flag (false when absent) and a
        // saved last user; if either is missing, LoginActivity is scheduled instead.
        boolean hasLoginedPre = (Boolean) preferenceModel.getSystemProperties("has_logined.state", false,
                Types.BOOLEAN);

        LoginedUser lln = ApplicationConfigHelper.getLastLoginedUserInfo(this);

        if (hasLoginedPre && lln != null)
        {// 有登录,则继续登录操作
            LogUtils.info("自动登录操作....");
            // The main screen is only scheduled, and doLoginAfter runs at once on the calling
            // thread while the delay counts down.
            gotoActivity(FrameMainActivity.class, l2);
            LoginHelper lh = LoginHelper.instance(Main.this);
            lh.doLoginAfter(lln);
        }
        else
        {
            gotoActivity(LoginActivity.class, l2);
        }
    }

    /**
     * Called from UpgradeThread, so the HTTP call may block, and every UI change is posted to
     * handler.
     */
    private void updateDatabaseConfig(String url)
    {
        LogUtils.info("开始从服务器更新数据库配置");

        handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    textViewInit.setText("更新数据库配置");
                }
            });

        String res = null;
        try
        {
            res = HttpUtils.requestURL(url, 8000, 10000);
        }
        catch (Exception e)
        {
            LogUtils.error("获取配置更新信息失败");
            handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtils.displayTextShort(Main.this, "获取配置更新信息失败");
                    }
                });
        }
        // After a failed request res is still null; StringUtils.split(null, ...) returns null, so
        // the method returns early and the stored configurations stay unchanged.
        String[] configs = StringUtils.split(res, "\n");
        if (configs == null)
        {
            return;
        }
        List<WebsiteConfig> wcs = new ArrayList<WebsiteConfig>();
        for (String config : configs)
        {
            // Blank lines and lines starting with # are skipped, and every other line becomes one
            // WebsiteConfig from its comma-separated fields, e.g. "a,b\n#note\n\nc,d" yields two
            // configs.
            if (StringUtils.isEmpty(config) || config.startsWith("#"))
            {
                continue;
            }
            wcs.add(new WebsiteConfig(config.split(",")));
        }

        // All old rows are removed before the new ones are added, even when every line was skipped
        // and wcs is empty.
        websiteConfigDaoAdapter.removeAllWebsiteConfigs();
        websiteConfigDaoAdapter.addWebsiteConfigs(wcs.toArray(new WebsiteConfig[wcs.size()]));

        handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    textViewInit.setText("更新数据库配置成功");
                }
            });
    }

    /**
     * 升级更新处理
     */
    private void upgradeApplication(final String versionName, int versionCode, final String downloadUrl, String update,
            final String updateTime)
    {
        // Runs on UpgradeThread, which has prepared a Looper, so the dialog is created and shown
        // from that thread.
        LogUtils.info("检查到新版本，提示升级");
        // 弹出更新提示对话框
        downloadApkDialog = new DownloadApkDialog(Main.this, R.style.DownloadApkDialog, "示例网络", versionName, updateTime, update);
        Window window = downloadApkDialog.getWindow();
        // Clearing FLAG_DIM_BEHIND leaves the splash screen undimmed behind the centred dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.CENTER);
        downloadApkDialog.setOnPositiveClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    downloadApkDialog.dismiss();
                    // 启动更新服务
                    Intent intent = new Intent(Main.this, UpdateService.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    // The download URL reaches UpdateService as the "Key_Down_Url" extra.
                    intent.putExtra("Key_Down_Url", downloadUrl);
                    startService(intent);
                    // 登录跳转
                    doAutoLogin();
                    // doAutoLogin only schedules navigation, and that task waits in _gotoActivity
                    // until this call clears upgrading, so both buttons reach the target screen
                    // whichever happens first.
                    notifyCanGotoLoginActivity();
                }
            });
        downloadApkDialog.setOnCancelClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    downloadApkDialog.dismiss();
                    // 登录跳转
                    doAutoLogin();
                    notifyCanGotoLoginActivity();
                }
            });
        downloadApkDialog.show();
        // Set only after show(); from here on any navigation task that fires blocks until a button
        // calls notifyCanGotoLoginActivity.
        upgrading = true;
        // 更新状态显示
        handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    textViewInit.setText("检测到新版本");
                }
            });

    }

    /**
     * 各种跳转入口+延迟
     */
    private void gotoActivity(Class<?> targetCl, long delayMillis)
    {
        targetClass = targetCl;
        // After delayMillis the runnable calls _gotoActivity, which may block its thread until the
        // upgrade prompt is closed.
        ThreadUtils.schedule(new Runnable()
            {
                @Override
                public void run()
                {
                    _gotoActivity(targetClass);
                }
            }, delayMillis);
    }

    /**
     * 等待升级提示结束后跳转
     */
    private synchronized void _gotoActivity(Class<?> targetCl)
    {
        // The flag is checked again after every wake-up; wait() releases this activity's monitor,
        // which lets notifyCanGotoLoginActivity enter and clear the flag.
        while (upgrading)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                LogUtils.error("", e);
            }
        }
        Intent intent = new Intent();
        intent.setClass(Main.this, targetCl);
        // FLAG_ACTIVITY_SINGLE_TOP prevents a new instance when the target is already at the top
        // of the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * 可以跳入到登录界面
     */
    public synchronized void notifyCanGotoLoginActivity()
    {
        upgrading = false;
        // notify wakes only one waiting thread; any other navigation task that was waiting stays
        // blocked until the next notify.
        notify();
    }

    /**
     * @param str
     * @return 将ISO-8859-1 编码的str字符串转化为UTF8格式
     */
    private String encodeToUTF8(String str)
    {
        // A null or empty string is returned as it is.
        if (StringUtils.isEmpty(str))
        {
            return str;
        }
        // Properties.load reads its stream as ISO-8859-1, so UTF-8 text arrives as one char per
        // byte; encoding back with ISO-8859-1 restores the bytes, and decoding them as UTF-8
        // rebuilds the text, e.g. the three chars from bytes E4 B8 AD become 中.
        return StringUtil.newString(StringUtil.getBytes(str, "iso8859-1"), "utf-8");
    }

    @Override
    protected void onDestroy()
    {
        // Dismissing a dialog that is still showing keeps its window from outliving the activity.
        if (downloadApkDialog != null && downloadApkDialog.isShowing())
        {
            downloadApkDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Prepares a Looper at the start and loops at the end, so the upgrade dialog shown from this
     * thread has a message queue to deliver its events.
     */
    class UpgradeThread implements Runnable
    {

        @Override
        public void run()
        {
            // -1 remains when a code is missing or not a number, which never exceeds a
            // non-negative local code, so no upgrade or configuration refresh follows from it.
            int versionCode = -1, secondaryVersionCode = -1;
            String versionName = "";
            String updateTime = "";
            Looper.prepare();
            // 更新状态显示
            handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        textViewInit.setText("检查版本更新...");
                    }
                });
            String res = null;
            try
            {
                res = HttpUtils.requestURLGet(ApplicationConfigHelper.getUpGradeCheckUrl(), 5000, 5000);
            }
            catch (Exception e)
            {
                LogUtils.error("获取版本更新信息失败");
            }

            // A failed request leaves res null, and this branch then goes straight to the
            // auto-login choice in the else branch.
            if (!Validators.isEmpty(res))
            {
                ByteArrayInputStream in = new ByteArrayInputStream(res.getBytes());
                Properties properties = new Properties();
                try
                {
                    properties.load(in);
                }
                catch (IOException e)
                {
                    LogUtils.error(e);
                }
                try
                {
                    // Integer.valueOf throws NumberFormatException for a missing (null) or
                    // non-numeric value; because versionCode is parsed first, versionName and
                    // updateTime then also stay empty.
                    versionCode = Integer.valueOf(properties.getProperty("versionCode"));
                    versionName = properties.getProperty("versionName");
                    updateTime = properties.getProperty("updateTime");
                }
                catch (NumberFormatException e)
                {
                    LogUtils.error(e);
                }

                try
                {
                    // Parsed in its own try block so that a bad secondary code does not discard
                    // the main version fields.
                    secondaryVersionCode = Integer.valueOf(properties.getProperty("secondaryVersionCode"));
                }
                catch (NumberFormatException e)
                {
                    LogUtils.error(e);
                }

                LogUtils.info("服务器上取得主版本号：" + versionCode + "，次版本号:" + secondaryVersionCode);
                LogUtils.info("本地主版号：" + systemConfig.getVersionCode() + "，次版本号:" + systemConfig.getSecondaryVersionCode());

                // 从服务器更新数据库配置
                if (secondaryVersionCode > systemConfig.getSecondaryVersionCode())
                {
                    // A newer secondary code, e.g. 3 on the server against 2 locally, refreshes
                    // only the website configuration list; the new code is saved to preferences
                    // even if updateDatabaseConfig returned early.
                    updateDatabaseConfig(getText(R.string.dbconfig_update_url).toString());
                    preferenceModel.saveSystemProperties("szxy.secondaryVersionCode", secondaryVersionCode,
                            Types.INTEGER);
                }

                // 升级版本
                if (versionCode > systemConfig.getVersionCode())
                {
                    // downloadUrl and updateText go through encodeToUTF8 to undo the ISO-8859-1
                    // reading of Properties.load; versionName and updateTime are used as read.
                    upgradeApplication(versionName, versionCode, encodeToUTF8(properties.getProperty("downloadUrl")),
                            encodeToUTF8(properties.getProperty("updateText")), updateTime);
                }
                else
                {// 没有升级
                    // 登录跳转
                    doAutoLogin();
                }
            }
            else
            {
                // 登录跳转
                doAutoLogin();
            }
            // Looper.loop keeps this thread dispatching its queued messages and does not return
            // while the looper runs.
            Looper.loop();
        }

    }

    // 主页初始的背景图和logo图的设置方案
    private void setWelcomeImg()
    {

        logoImgView.setVisibility(View.VISIBLE);
        mainBackground.setBackgroundResource(R.drawable.init_bg);

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the + 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Month and day are joined without padding, e.g. September 10 gives "9" + "10" = "910" and
        // January 1 gives "11"; each code compared below matches exactly one date.
        String monthDay = String.valueOf(month) + String.valueOf(day);

        // 元旦
        if ("11".equals(monthDay))
        {
            // The first matching holiday wins, so on January 1 the New Year image is used even if
            // the date also falls in the spring festival window; every match also hides the logo.
            mainBackground.setBackgroundResource(R.drawable.init_new_year_day);
            logoImgView.setVisibility(View.INVISIBLE);
        }
        // 春节(除夕到初七)
        else if ("一月初一".equals(getlunar(1)) || "一月初一".equals(getlunar(0)) || "一月初一".equals(getlunar(-1))
                || "一月初一".equals(getlunar(-2)) || "一月初一".equals(getlunar(-3)) || "一月初一".equals(getlunar(-4))
                || "一月初一".equals(getlunar(-5)) || "一月初一".equals(getlunar(-6)))
        {

            // The lunar new year matches when 一月初一 is tomorrow or 0 to 6 days ago, that is from
            // the eve through the seventh day.
            mainBackground.setBackgroundResource(R.drawable.init_spring_festival);
            logoImgView.setVisibility(View.INVISIBLE);
        }
        // 元宵节
        else if ("一月十五".equals(getlunar(0)))
        {
            mainBackground.setBackgroundResource(R.drawable.init_yuan_xiao);
            logoImgView.setVisibility(View.INVISIBLE);
        }
        // 清明（取4月4日到4月5日）
        else if ("44".equals(monthDay) || "45".equals(monthDay))
        {
            mainBackground.setBackgroundResource(R.drawable.init_qing_ming);
            logoImgView.setVisibility(View.INVISIBLE);
        }
        // 五一劳动节
        else if ("51".equals(monthDay))
        {
            mainBackground.setBackgroundResource(R.drawable.init_labor_day);
            logoImgView.setVisibility(View.INVISIBLE);
        }
        // 儿童节
        else if ("61".equals(monthDay))
        {
            mainBackground.setBackgroundResource(R.drawable.init_childrens_day);
            logoImgView.setVisibility(View.INVISIBLE);
        }
        // 端午节
        else if ("五月初五".equals(getlunar(0)))
        {
            mainBackground.setBackgroundResource(R.drawable.init_dragon_boat);
            logoImgView.setVisibility(View.INVISIBLE);
        }
        // 教师节
        else if ("910".equals(monthDay))
        {
            mainBackground.setBackgroundResource(R.drawable.init_teachers_day);
            logoImgView.setVisibility(View.INVISIBLE);
        }
        // 国庆节
        else if ("101".equals(getAfterMonthDayStr(0)) || "101".equals(getAfterMonthDayStr(-1)) || "101".equals(getAfterMonthDayStr(-2))
                || "101".equals(getAfterMonthDayStr(-3)) || "101".equals(getAfterMonthDayStr(-4)) || "101".equals(getAfterMonthDayStr(-5))
                || "101".equals(getAfterMonthDayStr(-6)))
        {
            // Matches when October 1 was 0 to 6 days ago, so from October 1 through October 7.
            mainBackground.setBackgroundResource(R.drawable.init_national_day);
            logoImgView.setVisibility(View.INVISIBLE);
        }
        // 中秋
        else if ("八月十五".equals(getlunar(0)))
        {
            mainBackground.setBackgroundResource(R.drawable.init_mid_autunmn);
            logoImgView.setVisibility(View.INVISIBLE);
        }
    }

    // 得到count天后的月份+日期字符串(count为0表示今天)
    private String getAfterMonthDayStr(int count)
    {

        Calendar calendar = Calendar.getInstance();
        // A negative count moves back in time; the result uses the same unpadded month-day format
        // as setWelcomeImg, e.g. count -2 on October 3 gives "101".
        calendar.add(Calendar.DATE, count);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String afterStr = String.valueOf(month) + String.valueOf(day);
        return afterStr;
    }

    private String getlunar(int days)
    {

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        LunarUtils lunarUtils = new LunarUtils(calendar);
        String s = lunarUtils.toString();
        // 取农历字符串末尾的月份和日期
        String s1 = s.substring(s.length() - 2, s.length());
        String s2 = "";
        // The month part is the three or two characters just before the two-character day, and it
        // is taken only for strings of length 10 or 9; for example, in a 9-character string,
        // characters 5 to 6 are the month and 7 to 8 the day. Any other length leaves the month
        // empty, so the two-character result never equals the four-character dates that
        // setWelcomeImg compares.
        if (s.length() == 10)
            s2 = s.substring(s.length() - 5, s.length() - 2);
        else if (s.length() == 9)
            s2 = s.substring(s.length() - 4, s.length() - 2);
        String day = s2 + s1;
        return day;
    }

}
