/*
 * Carries one new like or comment notice on a class share. It holds who caused it (user id, name
 * and head icon), when it happened, which share and class it concerns, the comment text, and a
 * piece of the shared content with its type. classId, commentId, userId and isNew have setters but
 * no getters, so this class can store them but not hand them out.
 */
package net.quatenex.szxy.zjcu.android.entity.classCircle;

/**
 * 班级圈新消息（赞、评论）
 */
public class ClassShareNewNums {

	private String headIconUrl;

	/**
	 * A boxed Long so that a missing time stays null; DateUtils.getClassShareTime takes exactly
	 * this type and returns an empty string for null.
	 */
	private Long creationTime;

	private String classId;

	private String commentId;

	/**
	 * shareType, sharePieceType and isNew are raw int codes that are 0 when never set; nothing
	 * here maps them to named values.
	 */
	private int shareType;

	private String commentContent;

	private int sharePieceType;

	private String sharePiece;

	private String userId;

	private String userName;

	private String shareId;

	private int isNew;

	public String getHeadIconUrl() {
		return headIconUrl;
	}

	public void setHeadIconUrl(String headIconUrl) {
		this.headIconUrl = headIconUrl;
	}

	public Long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Long creationTime) {
		this.creationTime = creationTime;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public int getSharePieceType() {
		return sharePieceType;
	}

	public void setSharePieceType(int sharePieceType) {
		this.sharePieceType = sharePieceType;
	}

	public String getSharePiece() {
		return sharePiece;
	}

	public void setSharePiece(String sharePiece) {
		this.sharePiece = sharePiece;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

}
