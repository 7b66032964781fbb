/*
 * Keeps class-circle shares, their praises and their comments in three local tables through the
 * insert, delete and query helpers inherited from BasicDao2. Every read filters on
 * logined_user_id, so rows are scoped to the logged-in user they were stored for. Writes use each
 * entity's toContentValues, and reads turn cursor rows back into entities through the inner row
 * mappers. A share is reassembled by querying the praise and comment rows whose top_id equals the
 * share id and attaching them as lists. The removal-by-user methods clear all three tables.
 */
package net.quatenex.szxy.zjcu.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassSharePraise;

/**
 * 班级分享数据库处理 <br>
 */
public class ClassShareDaoAdapter extends BasicDao2 {
	
	/**
	 * Takes no arguments and sets nothing itself. DaoFactory holds a single shared instance of
	 * this class.
	 */
	public ClassShareDaoAdapter(){
	}
	
	/** 查询班级分享信息 */
	private static final String SQL_FIND_CLASS_SHARE_BY_LOGINED_USER_ID_USER_ID = "SELECT * FROM mp_common_class_share where logined_user_id = ? and user_id = ? ";
	
	/** 查询班级分享信息 */
	private static final String SQL_FIND_CLASS_SHARE_BY_LOGINED_USER_ID = "SELECT * FROM mp_common_class_share where logined_user_id = ? order by creation_time desc";
	
	/** 查询班级分享信息 */
	private static final String SQL_FIND_CLASS_SHARE_BY_LOGINED_USER_ID_BY_ID = "SELECT * FROM mp_common_class_share where logined_user_id = ? and id = ?";
	
	/** 根据topid查询赞信息 */
	private static final String SQL_FIND_PRAISE_BY_TOP_ID= "select * from mp_common_class_share_praise where top_id = ? and logined_user_id = ? order by creation_time desc";
	
	/** 根据topid查询评论信息 */
	private static final String SQL_FIND_COMMENT_BY_TOP_ID= "select * from mp_common_class_share_comment where top_id = ? and logined_user_id = ? order by creation_time desc";
	
	/**
	 * 添加（新增）分享
	 */
	public boolean addShare(ClassShare share){
		// A null share returns false without touching the table. True only means the insert was
		// issued, because the result of insert is not checked.
		if(share == null){
			return false;
		}
		
		this.insert("mp_common_class_share", null, share.toContentValues());
		return true;
	}
	
	/**
	 * 添加（新增）点赞
	 */
	public boolean addPraise(ClassSharePraise praise){
		if(praise == null){
			return false;
		}
		this.insert("mp_common_class_share_praise", null, praise.toContentValues());
		return true;
	}
	
	/**
	 * 批量添加点赞
	 */
	public void addBatchPraise(List<ClassSharePraise> praises){
		// A null list and an empty list both do nothing. Otherwise each praise gets its own insert
		// call, and a null element would throw at toContentValues.
		if(praises != null && praises.size() != 0){
			for(ClassSharePraise p : praises){
				this.insert("mp_common_class_share_praise", null, p.toContentValues());
			}
		}
	}
	
	/**
	 * 根据topId取消点赞
	 */
	public boolean cancelPraise(String topId , String userId){
		// Both ids must be non-null or nothing is deleted. The where clause leaves out
		// logined_user_id, so matching praise rows are removed for every logged-in user, not just
		// the current one.
		if(topId == null || userId == null){
			return false;
		}
		String whereClause = "top_id =? AND user_id =? ";
		String[] whereArgs = {topId,userId};
		this.delete("mp_common_class_share_praise", whereClause, whereArgs);
		return true;
	}
	
	/**
	 * 批量添加分享信息
	 */
	public void addBatchShare(List<ClassShare> shares){
		// A null or empty list does nothing. Each share's praise list and comment list must be
		// non-null, because both loops below iterate them directly.
		if(shares != null && shares.size() != 0){
			for(ClassShare share : shares){
				this.insert("mp_common_class_share", null, share.toContentValues());
				List<ClassSharePraise>  praiseList = share.getPraiseList();
				List<ClassComment> commentList = share.getCommentList();
				for(ClassSharePraise cp : praiseList){
					// Stamping the share's logged-in user onto each praise lets the top_id plus
					// logined_user_id query find them later. The share's author becomes the
					// praise's top user.
					cp.setLoginedUserId(share.getLoginedUserId());
					cp.setTopUserId(share.getUserId());
				}
				addBatchPraise(praiseList);
				for(ClassComment cc : commentList){
					// Comments get only the logged-in user stamped. Their top id is taken as set
					// on the comment itself.
					cc.setLoginedUserId(share.getLoginedUserId());
				}
				// addComments skips an empty list, so a share with no comments adds no rows.
				addComments(commentList);
			}
		}
	}
	
	/**
	 * 根据topId获取点赞信息
	 */
	public Map<String , List<ClassSharePraise>> getTopId2PraiseMap(String topId , String loginedUserId){
		// Builds a map with exactly one key. For example, ("s1", "u9") gives {"s1": [u9's stored
		// praises on s1, newest first]}.
		Map<String , List<ClassSharePraise>> map = new HashMap<String, List<ClassSharePraise>>();
		// The argument order must match the placeholders in the SQL: top_id first, then
		// logined_user_id.
		List<ClassSharePraise> result = this.query(SQL_FIND_PRAISE_BY_TOP_ID, new String[]{topId,loginedUserId}, new MultiRowPraiseMapper());
		
		map.put(topId, result);
		return map;
	}
	
	/**
	 * 查询班级分享信息
	 */
	public List<ClassShare> getShareListByUserId(String loginedUserId){
		List<ClassShare> shares = new ArrayList<ClassShare>();
		Map<String,List<ClassSharePraise>> topId2Praise = new HashMap<String, List<ClassSharePraise>>();
		Map<String,List<ClassComment>> topId2Comment = new HashMap<String, List<ClassComment>>();
		// The placeholder list is replaced by the query result. Shares come back newest first by
		// creation_time.
		shares = this.query(SQL_FIND_CLASS_SHARE_BY_LOGINED_USER_ID, new String[] { loginedUserId }, new MMultiRowMapper());
		// Each share costs two more queries, one for praises and one for comments. For example, 3
		// shares need 1 + 2 × 3 = 7 queries in total.
		for(ClassShare share : shares){
			List<ClassSharePraise> praise;
			topId2Praise = getTopId2PraiseMap(share.getId(),loginedUserId);
			praise = topId2Praise.get(share.getId());
			share.setPraiseList(praise);
			List<ClassComment> comment;
			topId2Comment = getTopId2CommentMap(share.getId(),loginedUserId);
			comment = topId2Comment.get(share.getId());
			share.setCommentList(comment);
		}
		return shares;
		
	}
	
	/**
	 * 根据id查询单条分享信息（含点赞和评论）
	 */
	public ClassShare getClassShareByID(String loginedUserId,String id){
		// The new ClassShare and both maps are only placeholders, and the query result replaces
		// them.
		ClassShare share = new ClassShare();
		Map<String,List<ClassSharePraise>> topId2Praise = new HashMap<String, List<ClassSharePraise>>();
		Map<String,List<ClassComment>> topId2Comment = new HashMap<String, List<ClassComment>>();
		// The id query is also filtered by logined_user_id, so another login's copy of the same
		// share is not returned.
		share = this.query(SQL_FIND_CLASS_SHARE_BY_LOGINED_USER_ID_BY_ID, new String[] { loginedUserId ,id}, new SingleClassShareInfo());
			List<ClassSharePraise> praise;
			topId2Praise = getTopId2PraiseMap(id,loginedUserId);
			List<ClassComment> comment;
			topId2Comment = getTopId2CommentMap(id,loginedUserId);
			// Comments are attached before praises. The order does not matter, because the two
			// setters touch separate lists.
			comment = topId2Comment.get(id);
			share.setCommentList(comment);
			praise = topId2Praise.get(id);
			share.setPraiseList(praise);
		
		return share;
		
	}
	
	/**
	 * 删除某用户的所有分享信息
	 */
	public void removeAllClassShareByUserId(String userId){
		// Clears praises, then shares, then comments. All three deletes match only
		// logined_user_id, so every class-circle row stored for that login goes.
		this.delete("mp_common_class_share_praise", "logined_user_id=?", new String[]{userId});
		this.delete("mp_common_class_share", "logined_user_id=?", new String[]{userId});
		this.delete("mp_common_class_share_comment",  "logined_user_id=?", new String[]{userId});
	}
	
	/**
	 * 删除登录用户下某用户的所有分享信息
	 */
	public void removeAllClassShareByLogIdUserId(String loginId,String userId){
		// Each table is matched on that row's own user_id column. For praises and comments, this
		// means the ones that user made.
		this.delete("mp_common_class_share_praise", "logined_user_id=? and user_id=?", new String[]{loginId,userId});
		this.delete("mp_common_class_share", "logined_user_id=? and user_id=?", new String[]{loginId,userId});
		this.delete("mp_common_class_share_comment",  "logined_user_id=? and user_id=?", new String[]{loginId,userId});
	}
	
	/**
	 * 批量添加评论
	 */
	public void addComments(List<ClassComment> comments){
		// A null or empty list inserts nothing. Each comment is inserted on its own.
		if(comments != null && comments.size() != 0){
			for(ClassComment cc : comments){
				this.insert("mp_common_class_share_comment", null, cc.toContentValues());
			}
		}
	}
	
	/**
	 * 添加单条评论
	 */
	public void addComment(ClassComment comment){
		// A null comment returns without any insert or any signal to the caller.
		if(comment == null){
			return ;
		}
		this.insert("mp_common_class_share_comment", null, comment.toContentValues());
	}
	
	/**
	 * 根据topId获取评论信息
	 */
	public Map<String , List<ClassComment>> getTopId2CommentMap(String topId , String loginedUserId){
		// Same single-key shape as getTopId2PraiseMap, holding that share's comments for the
		// logged-in user, newest first.
		Map<String , List<ClassComment>> map = new HashMap<String, List<ClassComment>>();
		List<ClassComment> result = this.query(SQL_FIND_COMMENT_BY_TOP_ID, new String[]{topId,loginedUserId}, new MultiRowCommentMapper());
		
		map.put(topId, result);
		return map;
	}
	
	/**
	 * Reads each column by name. If a column is missing, getColumnIndex returns -1 and the cursor
	 * read fails.
	 */
	class MultiRowPraiseMapper implements MultiRowMapper<ClassSharePraise> {
		@Override
		public ClassSharePraise mapRow(Cursor cursor, int rowNum) throws SQLException {
			ClassSharePraise entity = new ClassSharePraise();

			entity.setClassId(cursor.getString(cursor.getColumnIndex("class_id")));
			entity.setTopId(cursor.getString(cursor.getColumnIndex("top_id")));
			entity.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			entity.setTopUserId(cursor.getString(cursor.getColumnIndex("top_user_id")));
			entity.setIsNew(cursor.getInt(cursor.getColumnIndex("is_new")));
			// creation_time is read as text and parsed as a long. A null or non-numeric value
			// throws NumberFormatException.
			entity.setCreationTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("creation_time"))));
			entity.setLoginedUserId(cursor.getString(cursor.getColumnIndex("logined_user_id")));
			entity.setRealName(cursor.getString(cursor.getColumnIndex("real_name")));

			return entity;
		}

	}
		
	
	/**
	 * Maps one share row. SingleClassShareInfo reuses it for single-row queries. Praise and
	 * comment lists are not filled here and are attached by the callers.
	 */
	class MMultiRowMapper implements MultiRowMapper<ClassShare> {
		@Override
		public ClassShare mapRow(Cursor cursor, int rowNum) throws SQLException {
			ClassShare entity = new ClassShare();
			entity.setId(cursor.getString(cursor.getColumnIndex("id")));
			entity.setClassId(cursor.getString(cursor.getColumnIndex("class_id")));
			entity.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			entity.setWords(cursor.getString(cursor.getColumnIndex("words")));
			entity.setRealName(cursor.getString(cursor.getColumnIndex("real_name")));
			entity.setPics(cursor.getString(cursor.getColumnIndex("pics")));
			entity.setSounds(cursor.getString(cursor.getColumnIndex("sounds")));
			entity.setTimeLength(cursor.getInt(cursor.getColumnIndex("time_length")));
			entity.setShareType(cursor.getInt(cursor.getColumnIndex("share_type")));
			entity.setTopId(cursor.getString(cursor.getColumnIndex("top_id")));
			entity.setReplyUserId(cursor.getString(cursor.getColumnIndex("reply_user_id")));
			entity.setReplyName(cursor.getString(cursor.getColumnIndex("reply_name")));
			entity.setLoginedUserId(cursor.getString(cursor.getColumnIndex("logined_user_id")));
			// Parsed the same way as in the praise mapper, so a null or non-numeric creation_time
			// throws here too.
			entity.setCreationTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("creation_time"))));
			entity.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("head_icon_url")));

			return entity;
		}

	}
	
	class MultiRowCommentMapper implements MultiRowMapper<ClassComment> {
		@Override
		public ClassComment mapRow(Cursor cursor, int rowNum) throws SQLException {
			ClassComment entity = new ClassComment();

			entity.setId(cursor.getString(cursor.getColumnIndex("id")));
			entity.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			entity.setWords(cursor.getString(cursor.getColumnIndex("words")));
			entity.setRealName(cursor.getString(cursor.getColumnIndex("real_name")));
			entity.setTopId(cursor.getString(cursor.getColumnIndex("top_id")));
			entity.setReplyUserId(cursor.getString(cursor.getColumnIndex("reply_user_id")));
			entity.setReplyName(cursor.getString(cursor.getColumnIndex("reply_name")));
			entity.setLoginedUserId(cursor.getString(cursor.getColumnIndex("logined_user_id")));
			// The same numeric parse applies to comment rows.
			entity.setCreationTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("creation_time"))));

			return entity;
		}

	}
	
	/**
	 * 删除某条评论
	 */
	public boolean deleteCommentById(String id){
		if(id == null){
			return false;
		}
		// Only the comment row with this id is removed.
		this.delete("mp_common_class_share_comment", "id=?", new String[]{id});
		return true;
	}
	
	/**
	 * 删除某条分享
	 */
	public boolean deleteClassShareById(String id){
		if(id == null){
			return false;
		}
		// Only the share table is touched. Praise and comment rows whose top_id is this share id
		// stay in their tables.
		this.delete("mp_common_class_share", "id=?", new String[]{id});
		return true;
	}
	
	class SingleClassShareInfo implements SingleRowMapper<ClassShare> {

		@Override
		public ClassShare mapRow(Cursor cursor) throws SQLException {
			// Delegates to the share mapper. The row number 1 is passed only to fit the signature,
			// since that mapper never reads it.
			return new MMultiRowMapper().mapRow(cursor, 1);
		}
	}
	

}
