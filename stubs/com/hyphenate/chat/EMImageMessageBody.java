// Stand-in for the Hyphenate (Easemob) chat SDK: image body. The stand-in keeps no separate thumbnail: the
// thumbnail path is the picture's own local file (the sent one, or the received one once downloaded).
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {
    volatile String thumbnailLocalPath;
    volatile EMDownloadStatus thumbnailStatus;

    public EMImageMessageBody(File image) {
        fileName = image.getName();
        localUrl = thumbnailLocalPath = image.getAbsolutePath();
        thumbnailStatus = EMDownloadStatus.SUCCESSED;
    }

    /** A received image: local paths are set once it is downloaded. */
    EMImageMessageBody(String fileName, String remoteUrl, String secret, String localPath) {
        this.fileName = fileName;
        this.remoteUrl = remoteUrl;
        this.secret = secret;
        localUrl = thumbnailLocalPath = localPath;
        thumbnailStatus = EMDownloadStatus.PENDING;
    }

    public String thumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return thumbnailStatus;
    }
}
