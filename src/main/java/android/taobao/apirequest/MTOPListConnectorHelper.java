/*
 * Parses paged list responses into a PageDataObject, reusing the parent's JSON decoding and ret
 * handling. After a successful API result, items and a total count are pulled out by reflection.
 * The field names come from the setters, or from defaults that depend on whether the input object
 * has an API_NAME field. An optional IDataRestructor can build the whole page instead.
 */
package android.taobao.apirequest;

import android.taobao.datalogic.ItemDataObject;
import android.taobao.datalogic.PageDataObject;
import android.taobao.util.TaoLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.util.List;

public class MTOPListConnectorHelper extends MTOPConnectorHelper {
	private static final String TAG="MTOPListConnectorHelper";
	private IDataRestructor dataRestructor;//数据重组
	private String mDataListKey;//默认为空，为空时使用 itemsArray 或 list
	private String mTotalNumKey;//默认为空，为空时使用 totalResults 或 num
	private List<String> mExtKey;
	
	public void setDataRestructor(IDataRestructor dataRestructor) {
		this.dataRestructor = dataRestructor;
	}
	
	///Setter,Getter
	
	public void setDataListKey(String dataListKey) {
		this.mDataListKey = dataListKey;
	}
	
	public String getDataListKey() {
		return mDataListKey;
	}
	
	public void setTotalNumKey(String totalNumKey) {
		this.mTotalNumKey = totalNumKey;
	}

	public String getTotalNumKey() {
		return mTotalNumKey;
	}
	
	public List<String> getmExtKey() {
		return mExtKey;
	}

	public void setmExtKey(List<String> mExtKey) {
		this.mExtKey = mExtKey;
	}
	
	public MTOPListConnectorHelper(Class<?> outputDOClass, String baseUrl) {
		super(outputDOClass, baseUrl);
	}

	
	public Object syncPaser(byte[] all){
		
		PageDataObject object=new PageDataObject();
		if(all!=null&&all.length>0){
			TaoLog.Logv(TAG, "tag:"+new String(all)+"length:"+all.length);
			Object o=null;
			try{
				o=JSON.parseObject(all, this.outDOClass,new Feature[]{});
			}catch(Exception e){
				TaoLog.Loge(TAG, "PARSE EXCEPTION");
				object.errorCode=String.valueOf(-1000);
				object.errStr="\u670d\u52a1\u7aef\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u4e0d\u6b63\u786e";
			}
			// A null o from a failed parse also goes through object2ApiResult, and the error code
			// and description it returns overwrite those set in the catch.
			ApiResult result=object2ApiResult(o);
			object.errorCode=result.errCode;
			object.errStr=result.errDescription;
			object.result=result;
			if(object.result.isApiSuccess()){
				try{
					// Without API_NAME, items are read straight from the top-level object: an
					// ItemDataObject array under itemsArray and a count under totalResults, unless
					// other keys were set.
					if(ReflectUtil.getPublicFieldValueByName("API_NAME",this.inputObj)==null){
						//判断必要字段是否null,为null赋初始值
						String dataListKey = getDataListKey() == null? "itemsArray" : getDataListKey();
						String totalNumKey = getTotalNumKey() == null? "totalResults" : getTotalNumKey();
						object.data=(ItemDataObject[])ReflectUtil.getFieldValueByName(dataListKey, o);
						Object tmp=ReflectUtil.getFieldValueByName(totalNumKey, o);
						if(tmp!=null){
							object.totalnum=Integer.valueOf(tmp.toString());
						}
					}else{
						if(dataRestructor!= null){
							// When the restructor returns a PageDataObject, that object replaces
							// the one filled above; any other return leaves the earlier object
							// without data.
							Object tempO = dataRestructor.restruct(o);
							if(tempO instanceof PageDataObject)
								object = (PageDataObject)tempO;
						} else {
							//判断必要字段是否null,为null赋初始值
							String dataListKey = getDataListKey() == null? "list" : getDataListKey();
							String totalNumKey = getTotalNumKey() == null ? "num" : getTotalNumKey();
							// With API_NAME, the list and the count sit under the response's data
							// field, and each element is wrapped in a new ItemDataObject; an empty
							// list gives null data.
							Object data=ReflectUtil.getFieldValueByName("data", o);
							if(data==null){
								object.data=null;
							}else{
								List lists=(List)ReflectUtil.getFieldValueByName(dataListKey, data);
								if(lists==null||lists.size()<=0){
									object.data=null;
								}else{
									ItemDataObject[] datas=new ItemDataObject[lists.size()];
									for(int i=0;i<lists.size();i++){
										datas[i] = new ItemDataObject();
										datas[i].setData(lists.get(i));
									}
									object.data = datas;
								}
								Object tmp=ReflectUtil.getFieldValueByName(totalNumKey, data);
								if(tmp!=null){
									Integer i=Integer.valueOf(tmp.toString());
									// totalnum is the reported total unless it is smaller than the
									// number of items received, which gives -2: 10 items with num
									// "25" give 25, with num "8" give -2, and null data with "0"
									// gives 0.
									if(object.data==null||i>=object.data.length){
										object.totalnum = i;
									}else{
										object.totalnum=-2;
									}
								}
							}
						}
					}
				}catch(Exception e){
					// Any failure while extracting, such as a cast or number-format error, leaves
					// no data and totalnum -1, the same as a non-successful API result.
					object.data=null;
					object.totalnum=-1;
				}
			}else{
				object.data=null;
				object.totalnum=-1;
			}
		}else{
			TaoLog.Loge(TAG, "PARSE INPUT PARMA IS NULL OR LENGHT = 0---");
			// Null or empty input skips object2ApiResult, so no result is attached here.
			object.errorCode=String.valueOf(-1000);
			object.errStr="\u670d\u52a1\u7aef\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u4e0d\u6b63\u786e!";
		}
		return object;
	}
}
