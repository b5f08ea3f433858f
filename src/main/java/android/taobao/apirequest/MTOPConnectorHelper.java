/*
 * Builds MTOP request URLs from a request object and turns raw response bytes into ApiResult
 * values. preProcess turns inputObj into an MTaoApiRequest by reflection, then adds values from
 * the object's public VERSION, API_NAME, NEED_ECODE and ORIGINALJSON fields, the two caller
 * Parameter sets and any replacement sid. getApiUrl then renders that request against baseUrl.
 * Each getApiUrl call rebuilds the request from the current fields, so callers set inputObj,
 * parameters, sign flag and convertor first. syncPaser decodes JSON into outDOClass, and
 * object2ApiResult maps a BaseOutDo's ret array onto error fields.
 */
package android.taobao.apirequest;

import android.taobao.common.SDKConfig;
import android.taobao.datalogic.DLConnectorHelper;
import android.taobao.datalogic.Parameter;
import android.taobao.util.TaoLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

public class MTOPConnectorHelper implements DLConnectorHelper{
	private static final String TAG="MTOPConnectorHelper";
	public static final String ERR_CODE="ERR_CODE";
	public static final String KEY="KEY";
	public static final String VALUE="VALUE";
	public static final String SUCCESS="SUCCESS";
	public static final String FAIL="FAIL";
	protected Class<?> outDOClass=null;//输出对象
	private String baseUrl="";
	private String api;
	public static  String defaultBaseUrl=SDKConfig.getInstance().getGlobalBaseUrl();//默认的base url;
	/**
	 * data 以外的请求参数
	 */
	protected Parameter mParam;
	/**
	 * 放入 data 的请求参数
	 */
	protected Parameter mDataParam;
	
	/**
	 * Passed to generalRequestUrl as its sign flag; it stays true unless setSign(false) is called.
	 */
	private boolean mSign=true;
	
	/**
	 * Set by updateSid; when non-null, preProcess adds it as "sid" both inside the data parameters
	 * and among the outer parameters.
	 */
	private String	mNewSid;
	
	private ApiProxy.DataStrConvertor mConvertor;
	
	protected IEcodeProvider provider=SDKConfig.getInstance().getGlobalIEcodeProvider();;
	/**
	 * 输入的对象
	 */
	protected Object inputObj;//表示需输入的请求对象
	public MTOPConnectorHelper(Class<?> outputDOClass){
		if(outputDOClass==null){
			TaoLog.Loge(TAG, "OutPutDOClass IS NULL");
		}
		outDOClass=outputDOClass;
		// A null value means no base URL was given, and preProcess replaces it with defaultBaseUrl
		// on first use.
		baseUrl=null;
	}
	public MTOPConnectorHelper(Class<?> outputDOClass,String baseUrl){
		this.outDOClass=outputDOClass;
		this.baseUrl=baseUrl;
	}
	/**
	 * 获得请求的url
	 */
	@Override
	public String getApiUrl() {
		// preProcess falls back to defaultBaseUrl only when no base URL was passed to the
		// constructor.
		MTaoApiRequest request=preProcess();
		// The convertor is attached after preProcess because preProcess creates a fresh request on
		// every call.
		request.setConvertor(this.mConvertor);
		String url=request.generalRequestUrl(baseUrl,mSign);
		TaoLog.Logd(TAG, "url:"+url);
		return url;
	}
	
	public void updateSid(String sid){
		mNewSid = sid;
	}
	/**
	 * 前置处理 把对象转化为Api请求的MTaoApiRequest对象
	 */
	protected MTaoApiRequest preProcess(){
		MTaoApiRequest request=ReflectUtil.convert(inputObj);
		if(mNewSid!=null){
			request.addDataParam("sid", mNewSid);
		}
		if(inputObj!=null){
			// VERSION and API_NAME are optional; when present they become the "v" and "api"
			// parameters, and api is also kept for getApi.
			Object versionObject=ReflectUtil.getPublicFieldValueByName("VERSION", inputObj);
			if(versionObject!=null){
				String version=versionObject.toString();
				request.addParams("v", version);//设置版本号
			}
			Object apiObject=ReflectUtil.getPublicFieldValueByName("API_NAME",inputObj);
			if(apiObject!=null){
				api=apiObject.toString();
				request.addParams("api", api);//设置API
			}
			// ecode is added only when the input asks for it and a global provider exists; with a
			// null provider it is skipped without error.
			if(needEcode(this.inputObj)&&provider!=null){
				request.addParams("ecode", provider.getEcode());
			}
			if(needJsonType(this.inputObj)){
				request.addParams("type", "originaljson");
			}
		}
		// This runs on every call but assigns only while baseUrl is null, so the first fallback
		// value stays.
		if(this.baseUrl==null)this.baseUrl=defaultBaseUrl;//设置baseUrl	
		// The set from setParam goes into the data group and the set from setExcludeDataParam goes
		// to the outer parameters, both after the reflected values.
		if(mDataParam!=null){
			request.addDataParam(mDataParam.getKeyValueArray());
		}
		if(mParam!=null){
			request.addParams(mParam.getKeyValueArray());
		}
		
		if(mNewSid!=null){
			request.addParams("sid", mNewSid);
		}
		return request;
	}
	
	/**
	 * A null NEED_ECODE value counts as false; a value that is not a Boolean fails the cast.
	 */
	protected boolean needEcode(Object inputObj){
		Object o=ReflectUtil.getPublicFieldValueByName("NEED_ECODE",inputObj);
		Boolean need =false;
		if(o!=null)need=(Boolean)o;
		return need;
	}
	protected boolean needJsonType(Object inputObj){
		Object o=ReflectUtil.getPublicFieldValueByName("ORIGINALJSON",inputObj);
		Boolean need =false;
		if(o!=null)need=(Boolean)o;
		return need;
	}
	
	/**
	 * Null or empty input, and any parse failure, yield resultCode -1000 with the fixed
	 * format-error message instead of throwing.
	 */
	public Object syncPaser(byte[] all){
		ApiResult result;
		if(all!=null&&all.length!=0){
			try{
				String str=new String(all);
				TaoLog.Logd(TAG, "result : "+str);
				Object o=JSON.parseObject(all, this.outDOClass,new Feature[]{});
				result=object2ApiResult(o);
			}catch(Exception e){
				TaoLog.Loge(TAG, "PARSE EXCEPTION");
				result=new ApiResult(-1000,"\u670d\u52a1\u7aef\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u4e0d\u6b63\u786e\uff01",null);
			}
		}else{
			TaoLog.Loge(TAG, "PARSE INPUT PARMA IS NULL OR LENGHT = 0");
			result=new ApiResult(-1000,"\u670d\u52a1\u7aef\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u4e0d\u6b63\u786e\uff01",null);
		}
		return result;
	}
	/**
	 * For a BaseOutDo, resultCode is 200 and errCode and errDescription come from
	 * ApiResponse.parserRet on the ret array; a missing or empty ret keeps data but sets
	 * resultCode -1000. Anything else, including null from a failed parse, gets a -1000 result
	 * with no data.
	 */
	protected ApiResult object2ApiResult(Object o){
		ApiResult result;
		if(o!=null&&o instanceof BaseOutDo){
			BaseOutDo out=(BaseOutDo)o;
			result=new ApiResult(200);
			result.data=out;
			String[] ret=out.getRet();
			if(ret!=null&&ret.length>0){
				ApiResponse response=new ApiResponse();
				response.parserRet(ret);
				result.errCode=response.errCode;
				result.errDescription=response.errInfo;
			}else{
				TaoLog.Loge(TAG, "PARSE RET IS NULL OR LENGTH IS ZERO ");
				result.resultCode=-1000;
				result.description="\u670d\u52a1\u7aef\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u4e0d\u6b63\u786e!";
			}
		}else{
			TaoLog.Loge(TAG, "PARSE INPUT PARMA IS NULL ");
			result=new ApiResult(-1000,"\u670d\u52a1\u7aef\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u4e0d\u6b63\u786e!",null);
		}
		return result;
	}
	
	
	public void setInputObj(Object inputObj){
		this.inputObj=inputObj;
		
	}
	public String getApi(){
		return api;
	}
	@Override
	public void setParam(Parameter param) {
		// Despite the name, this set ends up inside the data parameter group.
		this.mDataParam = param;
	}
	public void setExcludeDataParam(Parameter mParam){
		
		this.mParam=mParam;
		
	}
	public void setSign(boolean b){
		this.mSign=b;
	}
	public void setConvertor(ApiProxy.DataStrConvertor convertor)
	{
		this.mConvertor=convertor;
	}
}
