/*
 * Hands the OSS client the temporary credentials received from the server. The four strings are
 * stored at construction, and each call to getFederationToken wraps them in a new token object.
 */
package com.belvono.help.module.common;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

/***
 * 使用服务端下发的STS临时凭证
 */
public class StsCredentialProvider extends OSSFederationCredentialProvider {

    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;

    public StsCredentialProvider(String ak, String sk, String token, String expiration) {
        this.accessKeyId = ak;
        this.accessKeySecret = sk;
        this.securityToken = token;
        this.expiration = expiration;
    }

    @Override
    public OSSFederationToken getFederationToken() {
        // The expiration string is passed on unchanged, and the same stored values are returned on
        // every call.
        return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
    }
}
