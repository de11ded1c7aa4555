/*
 * Stand-in for WeChat's OAuth sign-in service (the server that trades the auth code from the
 * WeChat app for an access token and the user's profile). That service can't be reached or
 * rebuilt here, so this stand-in refuses every code.
 */
package wechat;

public final class WeChatSignIn {

    public interface Callback {
        void onToken(String accessToken, String openId);

        void onRefused(String reason);
    }

    private WeChatSignIn() {
    }

    /**
     * Asks for a token for the auth code; always answers with a refusal.
     */
    public static void requestToken(String code, Callback callback) {
        callback.onRefused("WeChat sign-in is not available (code " + code + ")");
    }
}
