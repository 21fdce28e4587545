/*
 * Holds a network response's error code, error message and raw data string, and turns the code
 * into a short label.
 */
package com.bytedance.i18n.location.core.network.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * 网络请求回来的结果
 */
public final class ResponseModel {
    @SerializedName("err_code")
    public final int errCode;

    @SerializedName("err_msg")
    public final String errMsg;

    @SerializedName("data")
    public final String data;


    /**
     * Equals the only code that describeErrorCode reports as success.
     */
    public static final int SUCCESS_CODE = 0;

    public ResponseModel(final String data, final String errMsg, int errCode) {
        this.data = data;
        this.errMsg = errMsg;
        this.errCode = errCode;
    }


    /**
     * Checks -3 first, then any nonzero code: 2001 gives user_under_18 and every other one, for
     * example 500, gives business_rejected, while 0 gives success.
     */
    public final String describeErrorCode() {
        int code = this.errCode;
        if (code == -3) {
            return "response_parse_failed";
        } else if (code != SUCCESS_CODE) {
            return code != 2001 ? "business_rejected" : "user_under_18";
        } else {
            return "success";
        }
    }
}
