/*
 * Wraps the class-share data access adapter for the class circle: shares, praises and comments are
 * written, read and deleted locally through the adapter that DaoFactory provides. One static
 * instance is handed out. Writes that come from the server or from the current user are first
 * stamped with the logged-in user's id, so the stored rows belong to that user. The model holds no
 * data of its own besides the last context it was given.
 */
package net.quatenex.szxy.zjcu.android.model.classCircle;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.zjcu.android.db.DaoFactory;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassSharePraise;

/**
 * 班级共享
 * 
 */
public class ClassShareModel {
    private Context context;

    /**
     * Created eagerly when the class loads; every caller of instance() gets this same object.
     */
    private static final ClassShareModel instance = new ClassShareModel();

    /**
     * Returns the shared instance and replaces its stored context whenever a different one is
     * passed, so the context held is the one from the latest call.
     */
    public static ClassShareModel instance(Context context) {
        if(instance.context != context) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * 批量添加班级圈到本地
     *
     * @param loginedUser
     * @param classShareList
     */
    public void addBatchShare(LoginedUser loginedUser, List<ClassShare> classShareList) {
        // Tags every share with the current user's id before the batch write; a null list throws
        // here before anything is stored.
        for (ClassShare classShare : classShareList) {
            classShare.setLoginedUserId(loginedUser.getUserId());
        }
        DaoFactory.getClassShareDaoAdapter().addBatchShare(classShareList);
    }

    /**
     * 用户在本机发布班级圈操作
     *
     * @param share
     */
    public void addLocalShare(ClassShare share) {
        DaoFactory.getClassShareDaoAdapter().addShare(share);
    }

    /**
     * 添加赞
     *
     * @param loginedUser
     * @param praise
     */
    public boolean addPraise(LoginedUser loginedUser, ClassSharePraise praise) {
        // A null praise reports failure without reaching the database.
        if (praise == null) {
            return false;
        }
        praise.setLoginedUserId(loginedUser.getUserId());
        return DaoFactory.getClassShareDaoAdapter().addPraise(praise);
    }

    /**
     * 添加评论
     *
     * @param loginedUserId
     * @param comment
     */
    public void addComment(String loginedUserId, ClassComment comment) {
        // A null comment is ignored silently; otherwise the single comment is wrapped in a
        // one-element list because the adapter accepts only a list.
        if (comment == null) {
            return;
        }
        List<ClassComment> classCommentList = new ArrayList<ClassComment>();
        comment.setLoginedUserId(loginedUserId);
        classCommentList.add(comment);
        DaoFactory.getClassShareDaoAdapter().addComments(classCommentList);
    }

    /**
     * 删除评论
     *
     * @param commentId
     * @return
     */
    public boolean deleteComment(String commentId) {
        return DaoFactory.getClassShareDaoAdapter().deleteCommentById(commentId);
    }

    /**
     * 删除班级圈
     *
     * @param classShareId
     * @return 删除是否成功
     */
    public boolean deleteClassShareById(String classShareId) {
        return DaoFactory.getClassShareDaoAdapter().deleteClassShareById(classShareId);
    }

    /**
     * 取消赞
     *
     * @param loginedUser 当前用户
     * @param classShareId 班级圈id
     * @return 取消赞是否成功
     */
    public boolean cancelPraise(LoginedUser loginedUser, String classShareId) {
        // The adapter takes the share id first and the user id second, the reverse of this
        // method's parameter order.
        return DaoFactory.getClassShareDaoAdapter().cancelPraise(classShareId, loginedUser.getUserId());
    }

    /**
     * 根据用户id，返回班级圈集合
     *
     * @param userId
     * @return
     */
    public List<ClassShare> getClassShare(String userId) {
        return DaoFactory.getClassShareDaoAdapter().getShareListByUserId(userId);
    }

    public ClassShare getClassShareByIdByLoginedId(String loginedId, String classShareId) {
        // The parameter order is swapped here too: share id first, logged-in id second.
        return DaoFactory.getClassShareDaoAdapter().getClassShareByID(classShareId, loginedId);
    }

    /**
     * 移除数据库中指定用户的所有班级圈信息
     */
    public void removeAllClassShareByUserId(String userId) {
        DaoFactory.getClassShareDaoAdapter().removeAllClassShareByUserId(userId);
    }
}
