/*
 * Base adapter for generic list pages. getView inflates a row and collects its button, left icon,
 * two text views, two right icons and a check box into a ViewItem. It passes that ViewItem to the
 * subclass's setupViewItem, then styles the button by position so the rows read as one grouped
 * block. Subclasses provide getCount and setupViewItem. ViewItem's constructor is protected, so
 * only this class, its package and its subclasses can create one.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import net.quatenex.szxy.zjcu.android.R;

/**
 * 通用列表页的基础适配器
 *
 */
public abstract class BaseListAdapter extends BaseAdapter{

    /**
     * Activity used to inflate each row.
     */
    protected final Activity context;

    public BaseListAdapter(Activity context) {
        super();
        this.context = context;
    }

    @Override
    public abstract int getCount();

    @Override
    public Object getItem(int arg0) {
        // Returns null for every position; data lookup is left to subclasses.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // A new row is inflated on every call and contentView is ignored, so each setupViewItem
        // starts from the layout defaults.
        View itemView = LayoutInflater.from(context).inflate(R.layout.listview_item, null);

        Button button = (Button) itemView.findViewById(R.id.btn);
        ImageView leftIcon = (ImageView) itemView.findViewById(R.id.leftIcon);
        TextView t1 = (TextView) itemView.findViewById(R.id.t1);
        TextView t2 = (TextView) itemView.findViewById(R.id.t2);
        ImageView rightIcon = (ImageView) itemView.findViewById(R.id.rightIcon);
        ImageView rightIcon2 = (ImageView) itemView.findViewById(R.id.rightIcon2);
        CheckBox checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);


        // t1 and t2 are wired as leftTextView and rightTextView, in that order.
        ViewItem viewItem = new ViewItem(button, leftIcon, t1, t2, rightIcon, checkbox ,rightIcon2);
        setupViewItem(position, viewItem);

        // This runs after setupViewItem and so overrides any button background set there. A single
        // row gets body1. Otherwise the first row gets head and the last gets bottom. For example,
        // with 4 rows: rows 1 and 2 keep the layout's own background.
        if(getCount() == 1){
            button.setBackgroundResource(R.drawable.btn_l_body1);
        }else if(position == 0){
            button.setBackgroundResource(R.drawable.btn_l_head);
        }else if(position == getCount() - 1){
            button.setBackgroundResource(R.drawable.btn_l_bottom);
        }

        return itemView;
    }

    /**
     * Fill the row for this position here. Views the subclass leaves untouched keep their layout
     * state.
     */
    public abstract void setupViewItem(int position, ViewItem viewItem);

    /**
     * Per-row holder for one getView call. Its fields are final and set only by the constructor.
     */
    public static class ViewItem{
        //item的整个最外面的button
        private final Button button;
        // 列表项的左边的img
        private final ImageView leftIcon;

        // 列表第一行文字
        private final TextView leftTextView;

        // 列表第二行文字
        private final TextView rightTextView;

        // 列表项的右边的img
        private final ImageView rightIcon;

        // 列表项的checkbox
        private final CheckBox checkbox;

        //右边第二个img
        private final ImageView rightIcon2 ;

        /**
         * Takes the check box before rightIcon2, which is the order getView passes them in.
         */
        protected ViewItem(Button button, ImageView leftIcon, TextView leftTextView, TextView rightTextView,
                           ImageView rightIcon, CheckBox checkbox , ImageView rightIcon2) {
            super();
            this.button = button;
            this.leftIcon = leftIcon;
            this.leftTextView = leftTextView;
            this.rightTextView = rightTextView;
            this.rightIcon = rightIcon;
            this.checkbox = checkbox;
            this.rightIcon2 = rightIcon2;
        }

        public Button getButton() {
            return button;
        }

        public CheckBox getCheckbox() {
            return checkbox;
        }

        public ImageView getLeftIcon() {
            return leftIcon;
        }

        public TextView getLeftTextView() {
            return leftTextView;
        }

        public TextView getRightTextView() {
            return rightTextView;
        }

        public ImageView getRightIcon() {
            return rightIcon;
        }

        public ImageView getRightIcon2() {
            return rightIcon2;
        }
    }
}
