/*
 * Text field that, once text is typed, offers a drop-down of mail-domain suffixes joined to what
 * the user wrote before any "@". performFiltering turns the typed text into a filter on the suffix
 * list. The adapter's getView draws each row as prefix plus suffix, and replaceText builds the
 * same string when a row is chosen. On losing focus the whole text is checked against an address
 * pattern, and a short toast appears if it fails.
 */
package net.quatenex.szxy.zjcu.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

/**
 * 输入@后邮箱后缀自动提示的AutoCompleteTextView扩展类
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Default suffix list; each entry begins with "@", as the filter text does.
     */
    private String[] emailSufixs = new String[] { "@qq.com", "@163.com", "@126.com", "@gmail.com", "@sina.com",
            "@hotmail.com", "@yahoo.cn", "@sohu.com", "@foxmail.com", "@139.com", "@yeah.net", "@vip.qq.com",
            "@vip.sina.com" };

    public EmailAutoCompleteTextView(Context context) {
        super(context);

        init(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Null or empty arrays are ignored and the current adapter stays.
     */
    public void setAdapterString(String[] emailSufixs) {
        if (emailSufixs != null && emailSufixs.length > 0) {
            this.emailSufixs = emailSufixs;
            setAdapter(new EmailAutoCompleteAdapter(getContext(), R.layout.register_auto_complete_item, emailSufixs));
        }
    }

    private void init(final Context context) {
        setAdapter(new EmailAutoCompleteAdapter(context, R.layout.register_auto_complete_item, emailSufixs));

        // Suggestions start after one typed character.
        setThreshold(1);

        setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String val = EmailAutoCompleteTextView.this.getText().toString();
                    if (!"".equals(val)) {
                        // Re-runs the filter on regaining focus so the drop-down reflects the text
                        // already entered.
                        EmailAutoCompleteTextView.this.performFiltering(val, 0);
                    }
                } else {
                    String txt = ((EmailAutoCompleteTextView) v).getText().toString();
                    String regex = "^[a-zA-Z0-9_]+@[a-zA-Z0-9]+(\\.[a-zA-Z0-9]+)+$";
                    // 前缀允许:a-zA-Z0-9_,一个@,域名可含多个点号
                    if (txt == null || !txt.matches(regex)) {
                        ToastUtils.displayTextShort(context, "邮件地址格式不正确");
                    }
                }
            }
        });

    }

    /**
     * 完成输入后替换文本内容的方法也需要覆写
     * 
     * @param text
     */
    @Override
    protected void replaceText(CharSequence text) {
        String txt = EmailAutoCompleteTextView.this.getText().toString();
        int index = txt.indexOf("@");
        if (index != -1) {
            txt = txt.substring(0, index);
        }
        super.replaceText(txt + text);
    }

    /**
     * 过滤方法，需要覆写，如果不覆写，每次都是提示全部的@后缀
     * 
     * @param text
     * @param keyCode
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String filterText = text.toString();
        int index = filterText.indexOf("@");
        // With no "@" yet, text made only of letters, digits and underscores is filtered by "@"
        // alone, which every default suffix starts with, so all of them are listed. Any other
        // character closes the drop-down.
        if (index == -1) {
            String regex = "^[a-zA-Z0-9_]+$";
            if (filterText.matches(regex)) {
                super.performFiltering("@", keyCode);
            } else {
                dismissDropDown();
            }
        } else {
            // From the "@" on, the text is the filter, so "tom@16" narrows the list to suffixes
            // starting with "@16".
            super.performFiltering(filterText.substring(index), keyCode);
        }
    }

    /**
     * 实现自己的ArrayAdapter
     */
    private class EmailAutoCompleteAdapter extends ArrayAdapter<String> {

        public EmailAutoCompleteAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.register_auto_complete_item, null);
            }
            // The row shows the current prefix before "@" plus this suffix, matching what
            // replaceText will produce.
            TextView textView = (TextView) v.findViewById(R.id.tv);
            String text = EmailAutoCompleteTextView.this.getText().toString();
            int index = text.indexOf("@");
            if (index != -1) {
                text = text.substring(0, index);
            }
            textView.setText(text + getItem(position));
            return v;
        }

    }

}
