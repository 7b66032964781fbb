/*
 * Launches FileExplorerActivity for a result, passing a selection count and a multiple-choice flag
 * as intent extras under fixed string keys.
 */
package com.obnetec.bigappleui.fileexplorer;

import android.app.Activity;
import android.content.Intent;

import com.obnetec.bigappleui.fileexplorer.widget.FileExplorerActivity;

public abstract class FileExplorerUtils {


    public static void gotoFileExplorerForForMulti(Activity activity, int requestCode){
        // Uses -1 as the count, the same value the single-choice launcher sends.
        gotoFileExplorerForForMulti(activity, -1, requestCode);
    }

    public static void gotoFileExplorerForForMulti(Activity activity, int limitiCount, int requestCode){
        Intent i = new Intent();
        i.setClass(activity,FileExplorerActivity.class);
        i.putExtra("param.limiti.count", limitiCount);
        i.putExtra("param.if.multiple.choice", true);
        // The outcome returns to the caller's onActivityResult, tagged with this requestCode.
        activity.startActivityForResult(i, requestCode);
    }

    public static void gotoFileExplorerForSingle(Activity activity, int requestCode){
        Intent i = new Intent();
        i.setClass(activity,FileExplorerActivity.class);
        // now Maximum is no limiti
        i.putExtra("param.limiti.count", -1);
        // False here is the only difference from the multiple-choice launcher.
        i.putExtra("param.if.multiple.choice", false);
        activity.startActivityForResult(i, requestCode);
    }
}
