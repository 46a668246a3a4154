package com.belvono.help.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 本地文章存储: each article (Serializable ArticleInfo) is a file named by its key in the current
 * user's article folder. A saved article stays there as a draft until it is deleted after upload.
 */
public class ArticleManager {

	private static ArticleManager instance;

	public static synchronized ArticleManager getInstance() {
		if (instance == null) {
			instance = new ArticleManager();
		}
		return instance;
	}

	private File fileOf(String key) {
		return new File(StorageUtils.getDraftsPath(null), key);
	}

	public void saveArticle(String key, Serializable article) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(fileOf(key)));
			out.writeObject(article);
		} catch (Exception e) {
			LogUtils.logError(e);
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception ignored) {
			}
		}
	}

	/** Returns the stored object, or null when it is missing or unreadable. */
	public Object loadDraft(String articleId) {
		File file = fileOf(articleId);
		if (!file.isFile()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			LogUtils.logError(e);
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception ignored) {
			}
		}
	}

	public void deleteDraft(String articleId) {
		fileOf(articleId).delete();
	}

	public void deleteArticle(String key) {
		deleteDraft(key);
	}
}
