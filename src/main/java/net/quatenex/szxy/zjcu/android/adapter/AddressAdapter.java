/*
 * Feeds a contact list view whose rows come from a mixed list of BaseMenuDto. ActivityMenuDto rows
 * show a contact with open, call and SMS actions. SelectionMenuDto rows show a contact with a
 * check box for multi-selection, and SplitMenuDto rows show a plain group header. getView hands
 * each row to drawItem, which picks the layout and behaviour from the item's runtime type.
 * Selection is kept in selectedUserList, which the adapter shares with the caller and edits in
 * place, and each toggle is reported through the two optional listener interfaces. The
 * notifyDataSetChanged overloads swap in new lists before the view redraws.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.entity.ActivityMenuDto;
import net.quatenex.szxy.zjcu.android.entity.BaseMenuDto;
import net.quatenex.szxy.zjcu.android.entity.EtohUser;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.SelectionMenuDto;
import net.quatenex.szxy.zjcu.android.entity.SplitMenuDto;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;

public class AddressAdapter extends BaseAdapter {
    /**
     * Activity used to inflate rows, start the contact, call and SMS activities, and apply their
     * transitions.
     */
    private final Activity context;
    /**
     * getCount reads this list's size, so it must not be null when the list view asks for rows.
     * The notifyDataSetChanged overloads replace it wholesale.
     */
    private List<BaseMenuDto> baseMenuDtoList;
    /**
     * When set, this decides what the second text line shows. When null, that line keeps the
     * layout's default text.
     */
    private LoginedUser loginedUser;
    /**
     * Shared with the caller, not copied, so the adds and removes made by the click handlers are
     * visible to whoever passed the list in. Membership is tested with contains, which relies on
     * EtohUser.equals. This list must be set whenever SelectionMenuDto rows are present.
     */
    private List<EtohUser> selectedUserList;
    /**
     * Optional; when null, per-user toggle notifications are skipped.
     */
    private SelectedUsersNumChangeListener selectedUserNumChangeListener;
    /**
     * Optional; when null, whole-selection notifications are skipped.
     */
    private IsAllSelectedChangeListener isAllSelectedChangeListener;

    public interface SelectedUsersNumChangeListener{
        /**
         * Receives the user whose row was toggled and the check box state after the click.
         */
        void changeSelectedUserNum(EtohUser user, boolean isChecked);
    }

    public interface IsAllSelectedChangeListener{
        /**
         * Receives the whole shared selection list and the check box state after the click, on
         * every toggle.
         */
        void changeIsAllSelected(List<EtohUser> selectedUserList, boolean isChecked);
    }

    /**
     * The constructors differ only in which optional fields they fill. Any field not passed stays
     * null.
     */
    public AddressAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList) {
        super();
        this.context = context;
        this.baseMenuDtoList = baseMenuDtoList;
    }

    public AddressAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList) {
        super();
        this.context = context;
        this.baseMenuDtoList = baseMenuDtoList;
        this.selectedUserList = selectedUserList;
    }

    public AddressAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList,
                          SelectedUsersNumChangeListener selectedUserNumChangeListener) {
        super();
        this.context = context;
        this.baseMenuDtoList = baseMenuDtoList;
        this.selectedUserList = selectedUserList;
        this.selectedUserNumChangeListener = selectedUserNumChangeListener;
    }

    public AddressAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList,
                          SelectedUsersNumChangeListener selectedUserNumChangeListener, IsAllSelectedChangeListener isAllSelectedChangeListener) {
        super();
        this.context = context;
        this.baseMenuDtoList = baseMenuDtoList;
        this.selectedUserList = selectedUserList;
        this.selectedUserNumChangeListener = selectedUserNumChangeListener;
        this.isAllSelectedChangeListener = isAllSelectedChangeListener;
    }

    public AddressAdapter(Activity context, LoginedUser loginedUser, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList) {
        super();
        this.context = context;
        this.loginedUser = loginedUser;
        this.baseMenuDtoList = baseMenuDtoList;
        this.selectedUserList = selectedUserList;
    }

    public AddressAdapter(Activity context, LoginedUser loginedUser, List<BaseMenuDto> baseMenuDtoList) {
        super();
        this.context = context;
        this.loginedUser = loginedUser;
        this.baseMenuDtoList = baseMenuDtoList;
    }

    public AddressAdapter(Activity context, LoginedUser loginedUser, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList,
                          SelectedUsersNumChangeListener selectedUserNumChangeListener) {
        super();
        this.context = context;
        this.loginedUser = loginedUser;
        this.baseMenuDtoList = baseMenuDtoList;
        this.selectedUserList = selectedUserList;
        this.selectedUserNumChangeListener = selectedUserNumChangeListener;
    }

    /**
     * Unlike the other loginedUser constructors, this one takes the menu list before loginedUser.
     * It is the only one that sets every field.
     */
    public AddressAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList, LoginedUser loginedUser,
                          List<EtohUser> selectedUserList, SelectedUsersNumChangeListener selectedUserNumChangeListener,
                          IsAllSelectedChangeListener isAllSelectedChangeListener) {
        super();
        this.context = context;
        this.loginedUser = loginedUser;
        this.baseMenuDtoList = baseMenuDtoList;
        this.selectedUserList = selectedUserList;
        this.selectedUserNumChangeListener = selectedUserNumChangeListener;
        this.isAllSelectedChangeListener = isAllSelectedChangeListener;
    }

    @Override
    public int getCount() {
        return baseMenuDtoList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns null for every position; drawItem reads baseMenuDtoList itself.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return drawItem(position, convertView,parent);
    }

    private View drawItem(final int position, View convertView, ViewGroup parent){
        // A fresh row is inflated each time and convertView is ignored, so every row starts from
        // the layout's default visibility and text.
        View itemView = LayoutInflater.from(context).inflate(R.layout.listview_txl_item, null);

        final CheckBox selectCheckBox = (CheckBox) itemView.findViewById(R.id.selectCheckBox);
        // This button spans the row and receives taps on the row as a whole.
        Button button = (Button) itemView.findViewById(R.id.btn);
        ImageView portraitImageView = (ImageView) itemView.findViewById(R.id.portraitImageView);
        TextView nameText = (TextView) itemView.findViewById(R.id.nameText);
        TextView phoneText = (TextView) itemView.findViewById(R.id.phoneText);
        ImageView phoneIcon = (ImageView) itemView.findViewById(R.id.phoneIcon);
        ImageView sendSmsIcon = (ImageView) itemView.findViewById(R.id.sendSmsIcon);

        // The item's type picks one of three branches. An item of any other type returns the blank
        // inflated row.
        BaseMenuDto baseMenuDto = baseMenuDtoList.get(position);

        //获取不同的BaseMenuDto类型
        if(baseMenuDto instanceof ActivityMenuDto){
            final ActivityMenuDto dto = (ActivityMenuDto) baseMenuDto;

            nameText.setText( dto.getUser().getName() );
            if (loginedUser != null) {
                // Parents and students see the contact's subject in place of a phone number. Other
                // users see the phone number.
                if (loginedUser.isParent() || loginedUser.isStudent()) {
                    if(dto.getUser().getSubject()!=null){
                        phoneText.setText(dto.getUser().getSubject());
                    }
                } else {
                    // A number longer than 8 characters has the five characters at indices 3 to 7
                    // masked. For example, "13812345678" takes "12345" and shows "138*****678".
                    // Shorter numbers are shown in full, and a null number shows as empty text.
                    if(dto.getUser().getPhone() != null && dto.getUser().getPhone().length()>8){
                        String temp = dto.getUser().getPhone();
                        String temp2 = temp.substring(3,8);
                        phoneText.setText(dto.getUser().getPhone().replace(temp2,"*****"));
                    }else{
                        phoneText.setText(dto.getUser().getPhone() == null ? "" : dto.getUser().getPhone());
                    }
                }
            }
            // The remote avatar is used only for a non-null, non-empty URL. The decoded
            // placeholder serves as both the loading image and the failure image.
            if(dto.getUser().getHeadIconUrl() != null && !"".equals(dto.getUser().getHeadIconUrl())){
                //设置默认的imageview的背景
                Bitmap bitmapLoading = BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_default_imassgelist);

                AnBitmapUtilsFace.display(portraitImageView, dto.getUser().getHeadIconUrl(), bitmapLoading,
                        bitmapLoading,false);
            }else{
                portraitImageView.setBackgroundResource(R.drawable.photo_default_imassgelist);
            }

            //跳转到联系人信息页面
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    // Opens the screen class named by the dto, and passes its bundle as extras
                    // when one is set.
                    Intent intent = new Intent();
                    intent.setClass(context, dto.getActivityClass());
                    // FLAG_ACTIVITY_NO_USER_ACTION keeps the platform from calling onUserLeaveHint
                    // on the activity being left.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    if(dto.getBundle() != null){
                        intent.putExtras(dto.getBundle());
                    }
                    context.startActivity(intent);
                    // The slide transition has to be requested right after startActivity to take
                    // effect.
                    context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });

            phoneIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    //拨打电话
                    Intent intent = new Intent();
                    // ACTION_CALL places the call directly instead of opening the dialer, which on
                    // Android needs the CALL_PHONE permission.
                    intent.setAction(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + dto.getUser().getPhone());
                    intent.setData(data);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });

            sendSmsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    //发送短信
                    Intent intent = new Intent();
                    // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
                    // contact's number.
                    intent.setAction(Intent.ACTION_SENDTO);
                    Uri data = Uri.parse("smsto:" + dto.getUser().getPhone());
                    intent.setData(data);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
        }
        //多选
        else if(baseMenuDto instanceof SelectionMenuDto ){
            final SelectionMenuDto dto = (SelectionMenuDto) baseMenuDto;

            // Selection rows show the check box and hide the call and SMS icons.
            selectCheckBox.setVisibility(View.VISIBLE);
            phoneIcon.setVisibility(View.GONE);
            sendSmsIcon.setVisibility(View.GONE);

            nameText.setText( dto.getUser().getName() );
            if (loginedUser != null) {
                if (loginedUser.isParent() || loginedUser.isStudent()) {
                    if(dto.getUser().getSubject()!=null){
                        phoneText.setText(dto.getUser().getSubject());
                    }
                } else {
                    if(dto.getUser().getPhone() != null && dto.getUser().getPhone().length()>8){
                        String temp = dto.getUser().getPhone();
                        String temp2 = temp.substring(3,8);
                        phoneText.setText(dto.getUser().getPhone().replace(temp2,"*****"));
                    }else{
                        phoneText.setText(dto.getUser().getPhone() == null ? "" : dto.getUser().getPhone());
                    }
                }
            }
            if(dto.getUser().getHeadIconUrl() != null && !"".equals(dto.getUser().getHeadIconUrl())){
                //设置默认的imageview的背景
                Bitmap bitmapLoading = BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_default_imassgelist);

                AnBitmapUtilsFace.display(portraitImageView, dto.getUser().getHeadIconUrl(), bitmapLoading,
                        bitmapLoading,false);
            }else{
                portraitImageView.setBackgroundResource(R.drawable.photo_default_imassgelist);
            }

            // The checked state and its drawable are restored from the shared list every time the
            // row is built, so a selection survives redraws.
            if( selectedUserList.contains(dto.getUser()) ){
                selectCheckBox.setChecked(true);
                selectCheckBox.setButtonDrawable(R.drawable.msp_check_box_normal_h);
            }else{
                selectCheckBox.setChecked(false);
                selectCheckBox.setButtonDrawable(R.drawable.msp_check_box_normal_n);
            }

            //自身checkBox被点击
            selectCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time onClick runs, the CheckBox has already toggled itself. isChecked
                    // is therefore the new state, and the list is brought into line with it.
                    CheckBox localCb = (CheckBox) v;
                    if(localCb.isChecked()){
                        // The contains guards keep duplicates out of the list and skip removing a
                        // user who is not in it.
                        if( !selectedUserList.contains(dto.getUser()) ){
                            selectedUserList.add(dto.getUser());
                            selectCheckBox.setButtonDrawable(R.drawable.msp_check_box_normal_h);
                        }
                    }else{
                        if( selectedUserList.contains(dto.getUser()) ){
                            selectedUserList.remove(dto.getUser());
                            selectCheckBox.setButtonDrawable(R.drawable.msp_check_box_normal_n);
                        }
                    }

                    //修改已选择人数
                    if(selectedUserNumChangeListener != null){
                        // Both listeners fire on every click with the box's new state, even when a
                        // guard left the list unchanged.
                        selectedUserNumChangeListener.changeSelectedUserNum(dto.getUser(), localCb.isChecked());
                    }

                    if(isAllSelectedChangeListener != null){
                        isAllSelectedChangeListener.changeIsAllSelected(selectedUserList, localCb.isChecked());
                    }

                }
            });

            //整个item被点击，切换该项的选中状态
            button.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // A tap on the row button does not toggle the box. Here the current state is
                    // read first, and the list, the drawable and the box are then flipped by hand.
                    if(selectCheckBox.isChecked()){
                        // If the box and the list disagree, for example checked but the user is
                        // absent, nothing flips, and the listeners receive the unchanged state.
                        if( selectedUserList.contains(dto.getUser()) ){
                            selectedUserList.remove(dto.getUser());
                            selectCheckBox.setButtonDrawable(R.drawable.msp_check_box_normal_n);
                            selectCheckBox.setChecked(false);
                        }
                    }else{
                        if( !selectedUserList.contains(dto.getUser()) ){
                            selectedUserList.add(dto.getUser());
                            selectCheckBox.setButtonDrawable(R.drawable.msp_check_box_normal_h);
                            selectCheckBox.setChecked(true);
                        }
                    }

                    //修改已选择人数
                    if(selectedUserNumChangeListener != null){
                        selectedUserNumChangeListener.changeSelectedUserNum(dto.getUser(), selectCheckBox.isChecked());
                    }

                    if(isAllSelectedChangeListener != null){
                        isAllSelectedChangeListener.changeIsAllSelected(selectedUserList, selectCheckBox.isChecked());
                    }

                }
            });
        }
        //分组
        else if(baseMenuDto instanceof SplitMenuDto){
            SplitMenuDto dto = (SplitMenuDto) baseMenuDto;

            // Header rows replace the inflated contact row with a separate layout. The cast needs
            // that layout's root to be a TextView.
            itemView = (TextView) LayoutInflater.from(context).inflate(R.layout.listview_item_split, null);
            ((TextView)itemView).setText(dto.getName());
        }

        // For activity and selection rows this is the contact row; for header rows it is the
        // TextView.
        return itemView;
    }


    public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList){
        // Stores the new reference, then has the base class notify observers, so the list view
        // calls getCount and getView again.
        this.baseMenuDtoList = baseMenuDtoList;
        super.notifyDataSetChanged();
    }

    public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList){
        // Also replaces the selection list, so later toggles edit the new list and contains checks
        // read from it.
        this.baseMenuDtoList = baseMenuDtoList;
        this.selectedUserList = selectedUserList;

        super.notifyDataSetChanged();
    }

}
