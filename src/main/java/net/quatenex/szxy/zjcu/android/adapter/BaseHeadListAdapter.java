/*
 * Base adapter for grouped two-line list rows. getView inflates a row, wraps its button, two icons
 * and two text lines in a ViewItem, lets the subclass fill them through setupViewItem, and then
 * picks the row background from the row's position. Subclasses supply only getCount and
 * setupViewItem.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.quatenex.szxy.zjcu.android.R;

/**
 * 带两行文字的列表项的基础adapter;
 *
 */
public abstract class BaseHeadListAdapter extends BaseAdapter{
    /**
     * Activity used to inflate each row.
     */
    protected final Activity context;

    public BaseHeadListAdapter(Activity context) {
        super();
        this.context = context;
    }

    @Override
    public abstract int getCount();

    @Override
    public Object getItem(int arg0) {
        // Returns null for every position; subclasses keep their own data.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // A new row is inflated per call and contentView is unused, so setupViewItem always sees a
        // clean layout.
        View itemView = LayoutInflater.from(context).inflate(R.layout.listview_head_item, null);

        Button button = (Button) itemView.findViewById(R.id.btn);
        ImageView leftIcon = (ImageView) itemView.findViewById(R.id.leftIcon);
        TextView t1 = (TextView) itemView.findViewById(R.id.t1);
        TextView t2 = (TextView) itemView.findViewById(R.id.t2);
        ImageView rightIcon = (ImageView) itemView.findViewById(R.id.rightIcon);

        ViewItem viewItem = new ViewItem(button, leftIcon, t1, t2, rightIcon);
        setupViewItem(position, viewItem);

        // The background is set after setupViewItem, so it replaces any button background a
        // subclass set. A single row gets the body style. Otherwise the first row gets the head
        // style, the last row gets the bottom style, and middle rows keep the layout default. For
        // example, with 3 rows: row 0 gets head, row 1 default, row 2 bottom.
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
     * Called once per getView with the fresh row's views, to fill text, icons and click handlers
     * for that position.
     */
    public abstract void setupViewItem(int position, ViewItem viewItem);

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to the base class, which notifies the registered observers.
        super.notifyDataSetChanged();
    }

    /**
     * Holds the views of one freshly inflated row for a single getView call; it is not reused
     * across rows.
     */
    public static class ViewItem{
        private final Button button;

        private final ImageView leftIcon ;

        // 列表项的第一行
        private final TextView upTextView ;

        // 列表项的第二行
        private final TextView downTextView ;

        // 列表项的右边的img
        private final ImageView rightIcon ;

        public ViewItem(Button button, ImageView leftIcon, TextView upTextView, TextView downTextView, ImageView rightIcon) {
            super();
            this.button = button;
            this.leftIcon = leftIcon;
            this.upTextView = upTextView;
            this.downTextView = downTextView;
            this.rightIcon = rightIcon;
        }

        public Button getButton() {
            return button;
        }

        public ImageView getLeftIcon() {
            return leftIcon;
        }

        public TextView getUpTextView() {
            return upTextView;
        }

        public TextView getDownTextView() {
            return downTextView;
        }

        public ImageView getRightIcon() {
            return rightIcon;
        }
    }
}
