/*
 * Shows version information: a header built from the app name and the installed version name, and
 * a release description looked up by that same version name.
 */
package net.quatenex.szxy.zjcu.android.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.Map;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.localization.BasicResourse;
import net.quatenex.szxy.zjcu.android.model.SystemConfigModel;
import net.quatenex.szxy.zjcu.android.resourse.EditionResource;

/**
 * 版本信息
 */
public class EditionActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.currentEdition)
    private TextView currentEdition;

    @InjectView(R.id.editionDescription)
    private TextView editionDescription;

    private SystemConfigModel systemConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edition);

        // Loaded before initWidgits, which reads the version name from it twice.
        systemConfig = SystemConfigModel.instance(this);

        initWidgits();
    }

    /**
     * The header joins the app name, "Android版V", the version name and "主要更新"; for version 2.0 it
     * reads the app name followed by Android版V2.0主要更新.
     */
    private void initWidgits() {
        title.setText("版本信息");

        // 返回按钮
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        // 当前版本号
        currentEdition.setText(BasicResourse.getAppName() + "Android版V" + systemConfig.getVersionName() + "主要更新");

        // 当前版本描述
        Map<String, String> versionName2EditionDesMap = EditionResource.getVersionName2EditionDesMap();
        // The map is keyed by the exact version name string, so a version with no entry gets null
        // here and shows no description.
        String editionDes = versionName2EditionDesMap.get(systemConfig.getVersionName());
        editionDescription.setText(editionDes);

    }

}
