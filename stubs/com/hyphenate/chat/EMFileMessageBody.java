// Stand-in for the Hyphenate (Easemob) chat SDK: body of a message carrying a file (local path, server URL).
package com.hyphenate.chat;

public abstract class EMFileMessageBody extends EMMessageBody {
    public enum EMDownloadStatus { DOWNLOADING, SUCCESSED, FAILED, PENDING }

    String fileName;
    volatile String localUrl;
    volatile String remoteUrl;
    volatile String secret;

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getSecret() {
        return secret;
    }
}
