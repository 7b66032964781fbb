/*
 * Sets up process-wide state when the application starts. It forces a Chinese locale on the
 * resources, initialises the database helper and several image loading utilities, and configures
 * the Universal Image Loader singleton. Last, it replaces the default uncaught-exception handler.
 * The replacement logs the crash, posts the stack trace to a server outside development mode,
 * shows a long toast from a helper thread, waits for it, and then kills the process. The previous
 * default handler is kept in a field so the new one can delegate to it.
 */
package net.quatenex.szxy.zjcu.android;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selmelia.andframe.bigapple.db.DBHelper;
import com.selmelia.andframe.bigapple.io.IOUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import net.quatenex.szxy.zjcu.android.entity.WebsiteConfig;
import net.quatenex.szxy.zjcu.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.zjcu.android.model.WebsiteConfigModel;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zjcu.android.util.BitmapDisplayConfigManager;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LocalImageLoaderFace;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

public class AppApplication extends Application
{

    // 产生未捕获异常的线程的默认异常处理器
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // 设置ipv4优先
        System.setProperty("java.net.preferIPv6Addresses", "false");

        // 强制设置为中文显示
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = Locale.SIMPLIFIED_CHINESE;
        config.locale = Locale.TRADITIONAL_CHINESE;
        // The configuration object is changed in place and only takes effect here; the locale
        // assigned last, Locale.TRADITIONAL_CHINESE, is the one applied, together with the
        // unchanged display metrics.
        resources.updateConfiguration(config, dm);

        // 注册数据库操作者
        DBHelper.init(11, "szxy", this);

        LogUtils.debug("szxyApplication init");

        // 初始化图片加载工具
        AnBitmapUtilsFace.init(this);
        BitmapDisplayConfigManager.init(this);

        // 初始化本地图片的加载工具(对其进行缓存)
        LocalImageLoaderFace.init(this);

        // 未知异常捕获事件
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Built here but installed as the default only at the end of onCreate, so an exception
        // thrown during the image loader setup below still reaches the previous default handler.
        Thread.UncaughtExceptionHandler showErrorStackExceptionHandler = new Thread.UncaughtExceptionHandler()
            {

                public void uncaughtException(Thread thread, Throwable ex)
                {
                    // handleException returns false only for a null throwable, and only then does
                    // the saved default handler get it; every non-null throwable ends in
                    // termination here, as does a null one when no default handler was saved.
                    if (!handleException(ex) && defaultUncaughtExceptionHandler != null)
                    {
                        defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
                    }
                    else
                    {
                        try
                        {
                            // handleException has already shown the toast and slept two seconds,
                            // so with this pause the process dies about four seconds after the
                            // toast appears.
                            Thread.sleep(2000); // 延迟2秒提示
                        }
                        catch (InterruptedException e)
                        {
                            LogUtils.error(e);
                        }

                        // 关闭当前进程和线程,以释放各种资源
                        android.os.Process.killProcess(android.os.Process.myPid()); // 关闭当前进程
                        // System.exit(1) follows killProcess as a second way to end the process.
                        System.exit(1);
                    }
                }

                private boolean handleException(final Throwable ex)
                {
                    if (ex == null)
                    {
                        return false;
                    }
                    LogUtils.error("检测到严重错误，程序即将退出", ex);
                    // One countDown releases the crashing thread; it is reached only after the
                    // report attempt and the toast request.
                    final CountDownLatch latch = new CountDownLatch(1);

                    new Thread()
                        {
                            @Override
                            public void run()
                            {

                                // The whole stack trace is written into an in-memory buffer;
                                // flushing before closing makes sure all of it reaches the
                                // StringWriter.
                                StringWriter stackTrace = new StringWriter();
                                PrintWriter printWriter = new PrintWriter(stackTrace);
                                ex.printStackTrace(printWriter);
                                printWriter.flush();
                                IOUtils.closeQuietly(printWriter);

                                // Any failure while reading the site configuration or posting is
                                // caught and only logged, so the toast and countDown below are
                                // still reached and the crashing thread cannot wait forever on the
                                // latch.
                                try
                                {
                                String defaultUrl = ApplicationConfigHelper.getCustomEdition();
                                WebsiteConfigModel websiteConfigModel = new WebsiteConfigModel();
                                WebsiteConfig wc = websiteConfigModel.getWebsiteConfig(defaultUrl);

                                Map<String, String> jsonParamsMap = new HashMap<String, String>();
                                // The stack trace text is sent as the value of the "username"
                                // parameter of the POST.
                                jsonParamsMap.put("username", stackTrace.getBuffer().toString());

                                // 开发模式不提交应用错误信息到服务端
                                if (!ApplicationConfigHelper.isDevMode())
                                {
                                    // 将异常堆栈发送给服务器
                                    HttpUtils.requestURLPost(wc.getEtohUrl() + "/android/recordError.htm", jsonParamsMap, "");

                                }
                                }
                                catch (Exception e)
                                {
                                    LogUtils.error(e);
                                }

                                // 弹出异常吐司提示
                                Looper.prepare();
                                // Looper.prepare just above gives this helper thread the message
                                // queue that a Toast needs off the main thread.
                                ToastUtils.displayTextLong(AppApplication.this.getApplicationContext(), "很抱歉,程序出现异常,即将退出,请重启");

                                // countDown must come before Looper.loop, because loop blocks for
                                // the rest of this thread's life.
                                latch.countDown();
                                Looper.loop();
                            }
                        }.start();

                    try
                    {
                        latch.await();
                        // Keeps the toast visible for two seconds before returning true, which
                        // leads the caller to its own pause and kill.
                        Thread.sleep(2000);
                    }
                    catch (InterruptedException e)
                    {
                        LogUtils.error(e);
                    }
                    return true;
                }
            };
        // Default options for every display: the img_photo_deafult drawable for empty URIs and
        // failed loads, with memory and disk caching enabled.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.img_photo_deafult)
                .showImageOnFail(R.drawable.img_photo_deafult)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        // The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and at 10 files, with
        // debug logging on.
        ImageLoaderConfiguration config2 = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(options)
                .discCacheSize(50 * 1024 * 1024).discCacheFileCount(10).writeDebugLogs().build();
        ImageLoader.getInstance().init(config2);
        // 设置自定义的未捕获异常事件处理器
        Thread.setDefaultUncaughtExceptionHandler(showErrorStackExceptionHandler);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate()
    {
        LogUtils.debug("szxyApplication onTerminate");
        super.onTerminate();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

}
