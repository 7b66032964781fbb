/*
 * Reads locally stored login records for an account and works out which account ids are not yet
 * stored locally. Each call builds its own DAO adapter, and only the context given at construction
 * is kept.
 */
package net.quatenex.szxy.zjcu.android.model.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quatenex.szxy.zjcu.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.LoginUserDaoAdapter;
import net.quatenex.szxy.zjcu.android.entity.LoginUser;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;

/**
 * 用户
 * 
 */
public class UserModel {
    private final Context context;

    public UserModel(Context context) {
        this.context = context;
    }

    /**
     * 获取登录的用户
     * 
     * @param _accountId
     * @return
     */
    public List<LoginUser> getLoginUsers(String _accountId) {
        final LoginUserDaoAdapter loginUserDaoAdapter = new LoginUserDaoAdapter(context);
        return loginUserDaoAdapter.getLoginUsers(_accountId);
    }

    public LoginUser getLoginUser(String _accountId) {
        final List<LoginUser> loginUsers = getLoginUsers(_accountId);
        // Returns a blank LoginUser instead of null when nothing is stored, and the first record
        // when there are several.
        if (loginUsers.isEmpty()) {
            return new LoginUser();
        } else {
            return loginUsers.get(0);
        }
    }

    /**
     * 找出本地不存在的账号id
     *
     * @param loginedUser
     * @param accountIds
     */
    public void addNotExistUserByAccountIds(LoginedUser loginedUser, String... accountIds) {
        if (Validators.isEmpty(accountIds)) {
            return;
        }

        // A set removes duplicate ids before the lookup, so a, b, a queries only a and b. After
        // removeAll, the set holds just the ids the local store lacks.
        Set<String> accountIdSet = new HashSet<String>();
        for (String accountId : accountIds) {
            accountIdSet.add(accountId);
        }
        EtohUserDaoAdapter adapter = new EtohUserDaoAdapter();
        Set<String> existAccountIdSet = adapter.getExistAccountIds(accountIdSet.toArray(new String[accountIdSet.size()]));
        accountIdSet.removeAll(existAccountIdSet);
    }
}
