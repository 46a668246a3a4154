/*
 * Serializable article record in which some facts can arrive under two field names. Getters for
 * the creator id, comment count, creator profile and rich content each prefer one field and fall
 * back to the other. Setters for those pairs write either both fields or only the preferred one,
 * so what a getter returns depends on which fields were filled. Articles sort newest first by
 * createdAt, and the underscore-named accessors wrap camel-case fields.
 */
package com.belvono.help.beans;

import com.belvono.help.module.article.view.richeditview.model.RichEditItemData;

import java.io.Serializable;
import java.util.List;

public class ArticleInfo implements Serializable,Comparable<ArticleInfo> {

	private static final long serialVersionUID = 6452370761461114526L;

    protected String accountId; //用户ID

	private String articleId;

	private String title;

	private String content; //html用

	private String reward;

	private double money;

	private int complain_status;

	public int filterStatus;

	private String filterWords;

	private BaseUserInfo accountInfoDTO;//用户

	private BaseUserInfo createdAccountInfo;

    private String createdAccount;

    private String updatedAccount;

	public long createdAt;

	private long updatedAt;

    public int state = -1 ;

	public int isPraise; //是否被赞 , 0 表示否, 1表示是

	public int isReport; //是否被举报 , 0 表示否, 1表示是

	public int isFavorite;//是否被收藏 , 0 表示否, 1表示是

	public int relation;  //关注关系 (0 未关注, 1 已关注, 2 互相关注)

	private int praiseCount;

	public int readCount;  //总阅读数;

	/**
	 * -1 means not set: getComment_num then falls back to commentNum.
	 */
	public int commentCount  = -1; //总评论数,

	public int commentNum;

	private String remark;

	public List<String> images;

	private List<String> tagId;

	private List<LabelTag> tags;

	private List<RichEditItemData> contentCommandDTO;

	private List<RichEditItemData> contentDTOList; //html转换成对象数据


	private String reserve;

    private int top ; //区分文章是否加精   0 表示否    1表示是

	private int public_project;

    /**
     * Prefers createdAccount and falls back to accountId only when createdAccount is null; an
     * empty string still counts as set.
     */
    public String getCreatedAccountId() {

        if (createdAccount == null) {
            return accountId;
        } else {
            return createdAccount;
        }
    }

    /**
     * Writes both fields, so the getter returns this value whichever branch it takes.
     */
    public void setCreatedAccountId(String createdAccountId) {
        this.createdAccount = createdAccountId;
        this.accountId = createdAccountId;
    }

    public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}


	public int getComment_num() {
        // Example: commentCount -1 and commentNum 7 give 7; commentCount 0 gives 0 even if
        // commentNum is 7.
        if (commentCount >= 0) {
            return commentCount;
        }else{
            return commentNum;
        }

    }

	/**
	 * Sets both counts, so either branch of the getter returns this value.
	 */
	public void setComment_num(int comment_num) {
        this.commentNum = comment_num;
		this.commentCount = comment_num;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getComplain_status() {
		return complain_status;
	}

	public void setComplain_status(int complain_status) {
		this.complain_status = complain_status;
	}

	public int getFilter_status() {
		return filterStatus;
	}

	public void setFilter_status(int filter_status) {
		this.filterStatus = filter_status;
	}

	public String getFilter_words() {
		return filterWords;
	}

	public void setFilter_words(String filter_words) {
		this.filterWords = filter_words;
	}

	/**
	 * Create time is the createdAt field that compareTo sorts by, so changing it reorders sorted
	 * lists.
	 */
	public long getCreate_time() {
		return createdAt;
	}

	public void setCreate_time(long create_time) {
		this.createdAt = create_time;
	}

	public BaseUserInfo getCreate_user() {
        // createdAccountInfo wins when non-null; accountInfoDTO is only the fallback.
        return createdAccountInfo != null ? createdAccountInfo : accountInfoDTO;
	}

	/**
	 * Writes accountInfoDTO only, so the getter returns this value only while createdAccountInfo
	 * is null.
	 */
	public void setCreate_user(BaseUserInfo create_user) {

		this.accountInfoDTO = create_user;
	}

	public long getUpdate_time() {
		return updatedAt;
	}

	public void setUpdate_time(long update_time) {
		this.updatedAt = update_time;
	}

	public String getUpdate_user() {
		return updatedAccount;
	}

	public void setUpdate_user(String update_user) {
		this.updatedAccount = update_user;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getReserve() {
		return reserve;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

	public List<String> getTagIds() {
		return tagId;
	}

	public void setTagIds(List<String> tagId) {
		this.tagId = tagId;
	}

	public List<LabelTag> getTags() {
		return tags;
	}

	public void setTags(List<LabelTag> tags) {
		this.tags = tags;
	}


	/**
	 * contentCommandDTO wins when non-null; otherwise contentDTOList, which may also be null.
	 */
	public List<RichEditItemData> getContentList() {

        return contentCommandDTO != null ? contentCommandDTO : contentDTOList;
    }

	/**
	 * Writes contentCommandDTO, so a non-null list set here hides contentDTOList from the getter.
	 */
	public void setContentList(List<RichEditItemData> contentList) {
		this.contentCommandDTO = contentList;
	}

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

	public void setPublic_project(int public_project) {
		this.public_project = public_project;
	}

	public int getPublic_project() {
		return public_project;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show in this object.
	 */
	public List<String> getImage() {
		return images;
	}

	public void setImage(List<String> image) {
		this.images = image;
	}

	/**
	 * Reversed arguments give descending order: createdAt 200 against 100 returns -1, so the newer
	 * article comes first, and Long.compare cannot overflow the way a subtraction could.
	 */
	@Override
	public int compareTo(ArticleInfo another) {
		// 按创建时间倒序
		return Long.compare(another.createdAt, this.createdAt);
	}

	/**
	 * Prints most fields, including the full content text; state and readCount are left out.
	 */
	@Override
	public String toString() {
		return "ArticleInfo{" +
				"articleId='" + articleId + '\'' +
				", accountId='" + accountId + '\'' +
				", title='" + title + '\'' +
				", content='" + content + '\'' +
				", reward='" + reward + '\'' +
				", money=" + money +
				", complain_status=" + complain_status +
				", filterStatus=" + filterStatus +
				", filterWords='" + filterWords + '\'' +
				", accountInfoDTO=" + accountInfoDTO +
				", createdAccountInfo=" + createdAccountInfo +
				", createdAccount='" + createdAccount + '\'' +
				", updatedAccount='" + updatedAccount + '\'' +
				", createdAt=" + createdAt +
				", updatedAt=" + updatedAt +
				", isPraise=" + isPraise +
				", isReport=" + isReport +
				", isFavorite=" + isFavorite +
				", relation=" + relation +
				", praiseCount=" + praiseCount +
				", commentNum=" + commentNum +
				", commentCount=" + commentCount +
				", remark='" + remark + '\'' +
				", images=" + images +
				", tagId=" + tagId +
				", tags=" + tags +
				", contentCommandDTO=" + contentCommandDTO +
				", contentDTOList=" + contentDTOList +
				", reserve='" + reserve + '\'' +
				", top=" + top +
				", public_project=" + public_project +
				'}';
	}
}
