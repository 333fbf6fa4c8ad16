// Stand-in for the cloud-game SDK (a game server and stream renderer, not rebuilt here): an error with its code, sub-code and messages.
package com.tencent.gamematrix.gmcg.api;

public class GmCgError {
    private final int errorCode;
    private final int subErrorCode;
    private final String errorMsg;
    private final String subErrorMsg;

    public GmCgError(int errorCode, int subErrorCode, String errorMsg, String subErrorMsg) {
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
        this.errorMsg = errorMsg;
        this.subErrorMsg = subErrorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSubErrorCode() {
        return subErrorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getSubErrorMsg() {
        return subErrorMsg;
    }
}
