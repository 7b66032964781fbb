package com.obnetec.bigappleui.fileexplorer.widget;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 文件浏览选择页。参数：param.limiti.count（最多可选个数，-1 不限），param.if.multiple.choice（是否多选）。
 * 选中的文件路径以字符串列表放在返回 Intent 的 RESULT_PATHS 中。
 */
public class FileExplorerActivity extends Activity {

    public static final String RESULT_PATHS = "result.file.paths";

    private final List<File> files = new ArrayList<File>();
    private final ArrayList<String> selectedPaths = new ArrayList<String>();
    private int limitCount;
    private boolean multipleChoice;
    private File currentDir;
    private TextView pathText;
    private Button upBtn;
    private FileAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limitCount = getIntent().getIntExtra("param.limiti.count", -1);
        multipleChoice = getIntent().getBooleanExtra("param.if.multiple.choice", false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(Color.DKGRAY);
        upBtn = new Button(this);
        upBtn.setText("上一级");
        upBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentDir.getParentFile() != null) {
                    openDir(currentDir.getParentFile());
                }
            }
        });
        pathText = new TextView(this);
        pathText.setTextColor(Color.WHITE);
        pathText.setSingleLine(true);
        bar.addView(upBtn);
        bar.addView(pathText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (multipleChoice) {
            Button okBtn = new Button(this);
            okBtn.setText("确定");
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnSelection();
                }
            });
            bar.addView(okBtn);
        }
        root.addView(bar);

        ListView listView = new ListView(this);
        adapter = new FileAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    openDir(file);
                    return;
                }
                String path = file.getAbsolutePath();
                if (!multipleChoice) {
                    selectedPaths.add(path);
                    returnSelection();
                } else if (selectedPaths.contains(path)) {
                    selectedPaths.remove(path);
                } else if (limitCount >= 0 && selectedPaths.size() >= limitCount) {
                    Toast.makeText(FileExplorerActivity.this, "最多只能选择" + limitCount + "个文件", Toast.LENGTH_SHORT).show();
                } else {
                    selectedPaths.add(path);
                }
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        openDir(Environment.getExternalStorageDirectory());
    }

    private void openDir(File dir) {
        currentDir = dir;
        pathText.setText(dir.getAbsolutePath());
        upBtn.setEnabled(dir.getParentFile() != null);
        files.clear();
        File[] children = dir.listFiles();
        if (children != null) {
            // 目录在前，再按名称排序
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File child : children) {
                if (!child.isHidden()) {
                    files.add(child);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void returnSelection() {
        Intent data = new Intent();
        data.putStringArrayListExtra(RESULT_PATHS, selectedPaths);
        setResult(RESULT_OK, data);
        finish();
    }

    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(FileExplorerActivity.this);
                int pad = (int) (12 * getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                row.setTextSize(16);
            }
            File file = files.get(position);
            row.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
            boolean selected = selectedPaths.contains(file.getAbsolutePath());
            row.setTextColor(selected ? Color.WHITE : Color.BLACK);
            row.setBackgroundColor(selected ? Color.rgb(0x33, 0x99, 0xCC) : Color.WHITE);
            return row;
        }
    }
}
