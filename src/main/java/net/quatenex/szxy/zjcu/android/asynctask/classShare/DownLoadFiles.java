/*
 * Downloads the URL given at construction straight into the given file and returns that File as
 * the Result payload on success. The params passed to doHttpRequest are not read.
 */
package net.quatenex.szxy.zjcu.android.asynctask.classShare;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.HttpUtils;

import java.io.File;

import net.quatenex.szxy.zjcu.android.asynctask.AbstractTask;

public class DownLoadFiles extends AbstractTask {
    private final String url;
    private final File file;

    public DownLoadFiles(Context context, String url, File file, boolean showProgress) {
        super(context, showProgress);
        this.url = url;
        this.file = file;
    }


    @Override
    protected net.quatenex.szxy.zjcu.android.entity.Result doHttpRequest(net.quatenex.szxy.zjcu.android.entity.Params... params) {

       try {
           HttpUtils.downloadURLToFile(url, file);
       } catch (Exception e){
           e.printStackTrace();
           return new net.quatenex.szxy.zjcu.android.entity.Result(false, null);
       }

        return new net.quatenex.szxy.zjcu.android.entity.Result(true, null, file);
    }
}
