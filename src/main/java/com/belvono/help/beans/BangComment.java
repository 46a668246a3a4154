package com.belvono.help.beans;

import java.util.ArrayList;

/**
 * 帮/文章的评论, with its replies and praise state.
 */
public class BangComment extends ChildComment {

	private static final long serialVersionUID = 3301851735281766112L;
	private ArrayList<BangComment> child_comments;
	private int isPraise; // 0 否, 1 是 (as in ArticleInfo)
	private int praiseCount;

	/**
	 * Callers open the creator's profile with a User; a plain BaseUserInfo is copied into one.
	 */
	@Override
	public User getCreate_user() {
		if (fromAccount == null || fromAccount instanceof User) {
			return (User) fromAccount;
		}
		User user = new User();
		user.setId(fromAccount.getId());
		user.setNick(fromAccount.getNick());
		user.setHead(fromAccount.getHead());
		user.setDescription(fromAccount.getDescription());
		return user;
	}

	public ArrayList<BangComment> getChild_comments() {
		return child_comments;
	}

	public void setChild_comments(ArrayList<BangComment> child_comments) {
		this.child_comments = child_comments;
	}

	public boolean isPraise() {
		return isPraise == 1;
	}

	public void setPraise(boolean praise) {
		this.isPraise = praise ? 1 : 0;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}
}
