/*
 * Builds and sends the code-lookup requests. Each async method starts from getCommonApiRequest,
 * which sets the api name, version, Base64-encoded IMEI and IMSI, and a gps data param. It then
 * adds its own content (and, for barcode searches, a type string) and turns the request into a URL
 * on MTOP_API3BASE. That URL goes to ApiRequestMgr with the caller's listener. The returned ApiID
 * identifies the running request, and results arrive later on the listener. Two blocking helpers
 * read plain text from fixed SERVER paths through HttpPostUtils.
 */
package com.cyrarex.kakalib.api;

import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.AsyncDataListener;
import android.taobao.apirequest.TaoApiRequest;
import android.text.TextUtils;

import com.cyrarex.kakalib.decode.util.CodeType;
import com.cyrarex.kakalib.util.HttpPostUtils;
import com.cyrarex.kakalib.util.KaKaLibUtils;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

/**
 * 处理KaKaLib 相关api接口
 */
public class KaKaLibApiProcesser {
    public final static String MTOP_TTID_KEY = "YOUR_TTID_KEY";

    public final static String MTOP_TTID = "YOUR_TTID_KEY@huoyanSDK_android_1.0.0";

    // 二维码api
    public final static String QR_API = "mtop.etao.kaka.dbarcode.search";

    // 条形码api
    public final static String BAR_API = "mtop.etao.kaka.barcode.search";

    // check url api
    public final static String CHECK_URL_SAFE_API = "mtop.etao.dbarcode.search";

    /**
     * API name used only by asyncSearchBarCode4Taobao, requested at version 1.0.
     */
    public final static String PRODUCT_INFO_TAOBAO_API = "mtop.etao.kaka.barcode4tb.search";

    // ==== mtop签名 start =====
    public final static String MTOP_APPKEY = "";
    public final static String MTOP_APPSECRET = "";
    // ==== mtop签名 end =====

    // the server's base URL: system property kakalib.server, read when this class loads
    public final static String SERVER = System.getProperty("kakalib.server", "http://localhost:18080/");

    //条码反查安全域名
    public final static String READ_WHITE_LIST_API = SERVER + "go/rgn/kaka/whitelist.php";
    /**
     * Base for every async lookup URL; the READ_* addresses are fetched directly instead.
     */
    public final static String MTOP_API3BASE = SERVER + "rest/api3.do?";

    public final static String READ_HUOYAN_PR_MSG_API = SERVER + "go/rgn/iphone/taobao_huoyan_msg.php";

    /**
     * 调用淘宝mtop异步调用根据条码查询商品信息接口
     *
     * @param type
     * @param strCode
     * @param listener
     */
    public static ApiID asyncSearchBarCode4Taobao(int type, String strCode,
            AsyncDataListener listener) {
        // Same flow as asyncSearchBarCode, but with PRODUCT_INFO_TAOBAO_API at version 1.0. type
        // indexes CodeType.strTypes, so an out-of-range value throws
        // ArrayIndexOutOfBoundsException before any request is sent.
        TaoApiRequest request = getCommonApiRequest(PRODUCT_INFO_TAOBAO_API, "1.0");
        request.addDataParam("content", strCode);
        request.addDataParam("type", CodeType.strTypes[type]);

        // 组装接口
        String url = generalRequestUrl(request);
        ApiID api = ApiRequestMgr.getInstance().asyncConnect(url, listener);
        return api;
    }


    /**
     * 调用淘宝mtop异步调用根据条码查询商品信息接口
     *
     * @param type
     * @param strCode
     * @param listener
     */
    public static ApiID asyncSearchBarCode(int type, String strCode,
            AsyncDataListener listener) {
        // Barcode search uses version 2.0 of BAR_API.
        TaoApiRequest request = getCommonApiRequest(BAR_API, "2.0");
        request.addDataParam("content", strCode);
        request.addDataParam("type", CodeType.strTypes[type]);

        // 组装接口
        String url = generalRequestUrl(request);
        ApiID api = ApiRequestMgr.getInstance().asyncConnect(url, listener);
        return api;
    }

    /**
     * 调用淘宝mtop异步调用根据url查询商品信息接口
     *
     * @param strCode url
     * @param listener
     */
    public static ApiID asyncSearchQRCode(String strCode,
            AsyncDataListener listener) {
        // QR lookups send only content, with no type param.
        TaoApiRequest request = getCommonApiRequest(QR_API, "1.0");
        request.addDataParam("content", strCode);

        // 组装接口
        String url = generalRequestUrl(request);
        ApiID api = ApiRequestMgr.getInstance().asyncConnect(url, listener);
        return api;
    }

    /**
     * 检查url是否是安全域名
     *
     * @param strCode  url
     * @param listener
     */
    public static ApiID asyncCheckUrlIsSafe(String strCode,
            AsyncDataListener listener) {
        // The URL to check is sent as content, like a QR lookup but on CHECK_URL_SAFE_API.
        TaoApiRequest request = getCommonApiRequest(CHECK_URL_SAFE_API, "1.0");
        request.addDataParam("content", strCode);

        // 组装接口
        String url = generalRequestUrl(request);
        ApiID api = ApiRequestMgr.getInstance().asyncConnect(url, listener);
        return api;
    }

    /**
     * 同步读取下载域名的推广文本信息
     *
     * @return 下载域名的推广文本信息
     */
    public static String readHuoyanPrMsg() throws HttpResponseException,
            ClientProtocolException, IOException {
        // Blocks until the reply is read; HttpPostUtils exceptions propagate to the caller.
        return HttpPostUtils.getUrlContent(READ_HUOYAN_PR_MSG_API, null, null);
    }


    /**
     * 同步读取服务器的白名单信息接口
     *
     * @return String whitelist 返回内容
     */
    public static String readWhiteHosts() throws HttpResponseException,
            ClientProtocolException, IOException {
        // Same blocking read as readHuoyanPrMsg, on the whitelist address.
        return HttpPostUtils.getUrlContent(READ_WHITE_LIST_API, null, null);
    }

    /**
     * 封装通用的接口包装对象
     *
     * @param api
     * @param v
     */
    private static TaoApiRequest getCommonApiRequest(String api, String v) {

        // Timeouts are set on the shared ApiRequestMgr singleton each time a request is built, so
        // they apply to everything that manager sends, not only this request.
        ApiRequestMgr.getInstance().setTimeout(5000, 1000, 10000);
        TaoApiRequest request = new TaoApiRequest();
        request.addParams("api", api);
        request.addParams("v", v);
        // IMEI and IMSI go in as plain params, while gps goes into the data params alongside
        // content and type.
        request.addParams("imei", KaKaLibUtils.getBase64Encrypt(KaKaLibUtils.getIMEI()));
        request.addParams("imsi", KaKaLibUtils.getBase64Encrypt(KaKaLibUtils.getIMSI()));

        String loact = KaKaLibUtils.getLoactionGpsString();
        // gps is always sent: the location string when there is one, otherwise "0,0".
        if (!TextUtils.isEmpty(loact)) {
            request.addDataParam("gps", loact);
        }else{
            request.addDataParam("gps", "0,0");
        }
        return request;
    }

    private static String generalRequestUrl(TaoApiRequest request) {
        // URL assembly is left to TaoApiRequest, with MTOP_API3BASE as the base for every lookup.
        String str = request.generalRequestUrl(MTOP_API3BASE);
        return str;
    }

}
