/*
 * Stand-in for the sign-in part of the Baidu cloud SDK (com.baidu.oauth.BaiduOAuth), which no
 * registry serves. The sign-in service is not rebuilt: startOAuth answers on the main thread,
 * without network, with an access token and a user name (or with a cancel or an error when the
 * setting "result" asks for it, so runs and tests can take those paths too).
 */
package com.baidu.oauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class BaiduOAuth {

    /** The sign-in completes with a token and a user name. */
    public static final int RESULT_COMPLETE = 0;
    /** The user cancels the sign-in. */
    public static final int RESULT_CANCEL = 1;
    /** The sign-in fails. */
    public static final int RESULT_ERROR = 2;

    /** Setting: how the next sign-ins end. */
    public static int result = RESULT_COMPLETE;
    /** Setting: the user name a completed sign-in reports. */
    public static String userName = "familycloud";

    /** Called on the main thread when the sign-in ends. */
    public interface OAuthListener {
        void onComplete(BaiduOAuthResponse response);

        void onException(String msg);

        void onCancel();
    }

    /** What a completed sign-in gives back. */
    public static class BaiduOAuthResponse {
        private final String accessToken;
        private final String userName;

        public BaiduOAuthResponse(String accessToken, String userName) {
            this.accessToken = accessToken;
            this.userName = userName;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getUserName() {
            return userName;
        }
    }

    public BaiduOAuth() {
    }

    /**
     * Signs in for the application named by apiKey. The listener is called later on the main
     * thread, never from inside this call. A missing API key ends in onException.
     */
    public void startOAuth(Context context, final String apiKey, final OAuthListener listener) {
        final int outcome = result;
        final String name = userName;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (apiKey == null || apiKey.length() == 0) {
                    listener.onException("no API key");
                } else if (outcome == RESULT_CANCEL) {
                    listener.onCancel();
                } else if (outcome == RESULT_ERROR) {
                    listener.onException("sign-in failed");
                } else {
                    String token = "local." + UUID.randomUUID().toString().replace("-", "");
                    listener.onComplete(new BaiduOAuthResponse(token, name));
                }
            }
        });
    }
}
