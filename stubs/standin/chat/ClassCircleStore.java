package standin.chat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.selmelia.base.wpcf.util.UUIDUtils;

import net.quatenex.weixinserver.message.SplitedMessage;

/**
 * Stands in for the school's chat server: its in-memory store of chat groups and of the class
 * circle (posts, praises, comments and each account's new interactions). The chat server stand-in
 * writes it from the socket messages; the HTTP school-server stand-in reads it for the class-circle
 * feed. Nothing is kept on disk.
 * <p>
 * API (all methods thread-safe; lists handed out are snapshots or safe to iterate):
 * <ul>
 * <li>{@code new ClassCircleStore(Accounts)}: {@link Accounts} tells the class, user id and real
 * name of an account id (the launcher backs it with the school data).</li>
 * <li>Groups: {@code createGroup(name, members)}, {@code addGroupMembers(groupId, members)} (null if
 * the group is unknown), {@code getGroup(groupId)}. A {@link Group} is immutable: id, name,
 * members (account ids), memberHash (MD5 of the sorted ids).</li>
 * <li>Posts: {@code addPost(id, accountId, words, pictures, voice, timeLength)} (null if the account
 * has no class), {@code getPost(id)}, {@code getPosts(classId)} (newest first; null = all classes),
 * {@code removePost(id)}.</li>
 * <li>{@code togglePraise(postId, accountId)}: adds or removes the account's praise, returns true if
 * the account praises it now (false also for an unknown post).</li>
 * <li>{@code addComment(postId, id, accountId, replyUserId, replyName, words)},
 * {@code removeComment(commentId)}; addComment gives null for an unknown post.</li>
 * <li>New interactions (a comment or a praise on someone else's post, for the post's author):
 * {@code getInteractions(accountId)} (newest first), {@code getNewCount(accountId)},
 * {@code clearNewCount(accountId)}.</li>
 * </ul>
 */
public class ClassCircleStore {

	/** What the store needs to know about an account. */
	public interface Accounts {
		/** @return the id of the account's class, null if it has none */
		String classId(String accountId);

		/** @return the user id the app shows for the account */
		String userId(String accountId);

		/** @return the account's real name */
		String realName(String accountId);
	}

	/** A chat group; immutable, replaced when members are added. */
	public static class Group {
		public final String id;
		public final String name;
		public final List<String> members;
		public final String memberHash;

		Group(String id, String name, Collection<String> members) {
			this.id = id;
			this.name = name;
			this.members = Collections.unmodifiableList(new ArrayList<String>(members));
			List<String> sorted = new ArrayList<String>(members);
			Collections.sort(sorted);
			this.memberHash = SplitedMessage.md5(String.valueOf(sorted).getBytes());
		}
	}

	/** A class-circle post; praises and comments change as they come in. */
	public static class Post {
		public final String id;
		public final String accountId;
		public final String classId;
		public final String words;
		public final List<byte[]> pictures;
		public final byte[] voice;
		public final int timeLength;
		public final long time;
		public final List<Praise> praises = new CopyOnWriteArrayList<Praise>();
		public final List<Comment> comments = new CopyOnWriteArrayList<Comment>();

		Post(String id, String accountId, String classId, String words, List<byte[]> pictures, byte[] voice,
				int timeLength) {
			this.id = id;
			this.accountId = accountId;
			this.classId = classId;
			this.words = words;
			this.pictures = pictures == null ? Collections.<byte[]>emptyList() : new ArrayList<byte[]>(pictures);
			this.voice = voice;
			this.timeLength = timeLength;
			this.time = System.currentTimeMillis();
		}
	}

	public static class Praise {
		public final String accountId;
		public final long time = System.currentTimeMillis();

		Praise(String accountId) {
			this.accountId = accountId;
		}
	}

	/** A comment; replyUserId/replyName are the user id and name of the person replied to, or null. */
	public static class Comment {
		public final String id;
		public final String postId;
		public final String accountId;
		public final String replyUserId;
		public final String replyName;
		public final String words;
		public final long time = System.currentTimeMillis();

		Comment(String id, String postId, String accountId, String replyUserId, String replyName, String words) {
			this.id = id;
			this.postId = postId;
			this.accountId = accountId;
			this.replyUserId = replyUserId;
			this.replyName = replyName;
			this.words = words;
		}
	}

	/** A comment (commentId set) or a praise (commentId null) by fromAccountId on a post. */
	public static class Interaction {
		public final String postId;
		public final String fromAccountId;
		public final String commentId;
		public final String words;
		public final long time = System.currentTimeMillis();
		public volatile boolean isNew = true;

		Interaction(String postId, String fromAccountId, String commentId, String words) {
			this.postId = postId;
			this.fromAccountId = fromAccountId;
			this.commentId = commentId;
			this.words = words;
		}
	}

	private final Accounts accounts;
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private final Map<String, Post> posts = new LinkedHashMap<String, Post>();
	private final Map<String, List<Interaction>> interactions = new LinkedHashMap<String, List<Interaction>>();

	public ClassCircleStore(Accounts accounts) {
		this.accounts = accounts;
	}

	public Accounts getAccounts() {
		return accounts;
	}

	public synchronized Group createGroup(String name, Collection<String> members) {
		Group group = new Group(UUIDUtils.createId(), name, new LinkedHashSet<String>(members));
		groups.put(group.id, group);
		return group;
	}

	public synchronized Group addGroupMembers(String groupId, Collection<String> members) {
		Group old = groups.get(groupId);
		if (old == null) {
			return null;
		}
		Set<String> all = new LinkedHashSet<String>(old.members);
		all.addAll(members);
		Group group = new Group(old.id, old.name, all);
		groups.put(group.id, group);
		return group;
	}

	public synchronized Group getGroup(String groupId) {
		return groups.get(groupId);
	}

	public synchronized Post addPost(String id, String accountId, String words, List<byte[]> pictures, byte[] voice,
			int timeLength) {
		String classId = accounts.classId(accountId);
		if (classId == null) {
			return null;
		}
		Post post = new Post(id, accountId, classId, words, pictures, voice, timeLength);
		posts.put(id, post);
		return post;
	}

	public synchronized Post getPost(String id) {
		return id == null ? null : posts.get(id);
	}

	public synchronized List<Post> getPosts(String classId) {
		List<Post> list = new ArrayList<Post>();
		for (Post post : posts.values()) {
			if (classId == null || classId.equals(post.classId)) {
				list.add(0, post);
			}
		}
		return list;
	}

	public synchronized boolean removePost(String id) {
		return posts.remove(id) != null;
	}

	public synchronized boolean togglePraise(String postId, String accountId) {
		Post post = posts.get(postId);
		if (post == null) {
			return false;
		}
		for (Praise praise : post.praises) {
			if (praise.accountId.equals(accountId)) {
				post.praises.remove(praise);
				return false;
			}
		}
		post.praises.add(new Praise(accountId));
		addInteraction(post, new Interaction(postId, accountId, null, null));
		return true;
	}

	public synchronized Comment addComment(String postId, String id, String accountId, String replyUserId,
			String replyName, String words) {
		Post post = posts.get(postId);
		if (post == null) {
			return null;
		}
		Comment comment = new Comment(id, postId, accountId, replyUserId, replyName, words);
		post.comments.add(comment);
		addInteraction(post, new Interaction(postId, accountId, id, words));
		return comment;
	}

	public synchronized boolean removeComment(String commentId) {
		for (Post post : posts.values()) {
			for (Comment comment : post.comments) {
				if (comment.id.equals(commentId)) {
					return post.comments.remove(comment);
				}
			}
		}
		return false;
	}

	private void addInteraction(Post post, Interaction interaction) {
		if (post.accountId.equals(interaction.fromAccountId)) {
			return;
		}
		List<Interaction> list = interactions.get(post.accountId);
		if (list == null) {
			list = new CopyOnWriteArrayList<Interaction>();
			interactions.put(post.accountId, list);
		}
		list.add(0, interaction);
	}

	public synchronized List<Interaction> getInteractions(String accountId) {
		List<Interaction> list = interactions.get(accountId);
		return list == null ? new ArrayList<Interaction>() : new ArrayList<Interaction>(list);
	}

	public synchronized int getNewCount(String accountId) {
		int count = 0;
		for (Interaction interaction : getInteractions(accountId)) {
			if (interaction.isNew) {
				count++;
			}
		}
		return count;
	}

	public synchronized void clearNewCount(String accountId) {
		for (Interaction interaction : getInteractions(accountId)) {
			interaction.isNew = false;
		}
	}
}
