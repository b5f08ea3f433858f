/*
 * Same callback flow as KaKaLibAsyncDataListener, but on success the whole data object is bound by
 * fastjson into a TBBarcodeResult, with no card parsing. It also logs under the same TAG text as
 * that class. The result is read back through getApiResponse after onDataArrive has run.
 */
package com.cyrarex.kakalib.api;

import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.AsyncDataListener;
import android.taobao.util.TaoLog;

import com.alibaba.fastjson.JSON;
import com.cyrarex.kakalib.api.beans.TBBarcodeResult;

/**
 *
 * 异步调用返回数据接口，此接口经过解析接口数据，解析成一个可以直接UI阅读的返回对象
 *
 */
public class KaKaLibTaoBaoAsyncDataListener implements AsyncDataListener {
    private static final String TAG = "KaKaLibAsyncDataListener";
    private CodeApiResponse apiResponse;
    private String strCode;

    public CodeApiResponse getApiResponse() {
        return apiResponse;
    }

    public void setApiResponse(CodeApiResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    public String getStrCode() {
        return strCode;
    }

    public void setStrCode(String strCode) {
        this.strCode = strCode;
    }

    public KaKaLibTaoBaoAsyncDataListener() {

    }

    public KaKaLibTaoBaoAsyncDataListener(String strCode) {
        this.strCode = strCode;
    }

    @Override
    public void onProgress(String progress, int total, int current) {

    }

    @Override
    public void onDataArrive(ApiResult apiResult) {

        TaoLog.Logi(TAG, "ApiResult=" + apiResult);
        // A new response replaces any earlier one; on failure parseObj stays null and resultCode
        // stays 0.
        apiResponse = new CodeApiResponse();
        apiResponse.parseResult(apiResult.bytedata);
        apiResponse.strCode = strCode;

        if (apiResponse.success) {
            getApiResponse().resultCode = apiResponse.data.getIntValue("resultCode");

            // 解析卡片列表
            TBBarcodeResult pInfo = (TBBarcodeResult) JSON.toJavaObject(apiResponse.data, TBBarcodeResult.class);
            TaoLog.Logi(TAG, " pInfo=" + pInfo);
            apiResponse.parseObj = pInfo;

        }

    }
}
