/*
 * Lets the user pick a new region from a two-level list and sends that choice to the server. On
 * create it either copies the cached Constants.regionList into the left list or, if that cache is
 * null, requests the region list; handleMessage then replaces the local RegionDO table with the
 * reply, rebuilds the cache and fills the left list the same way. Tapping a left row loads that
 * row's children from the local table into the right list, with the tapped row itself put first.
 * Tapping a right row calls changeRegion, and a successful reply stores the chosen name and closes
 * the panel.
 */
package cn.britevan.hme.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base.BaseActivity;
import cn.britevan.hme.model.RegionDO;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.request.Request;
import cn.britevan.hme.request.builder.ChangeInfoBuild;
import cn.britevan.hme.request.builder.RegionListBuild;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.MyLog;
import cn.britevan.hme.utils.ShowMessage;
import cn.britevan.hme.utils.StoragePreference;
import cn.britevan.hme.utils.Tools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 修改地区
 */

@ContentView(R.layout.change_region)
public class ChangeRegionActivity extends BaseActivity implements Handler.Callback{
    @ViewInject(R.id.change_region_listview)
    private ListView listView = null;
    @ViewInject(R.id.change_region_listview_sub)
    private ListView subListView = null;
    /**
     * Rows of the left list: a copy of Constants.regionList without its first element.
     * MyArrayAdapter and the left-row click handlers index into it by position, so it must be
     * refilled before a new MyArrayAdapter is set.
     */
    private List<RegionDO> regionlist = null;
    private Handler handler = null;
    private LayoutInflater mInflater = null;
    /**
     * Name sent by the last changeRegion call, kept so the success branch of handleMessage can
     * store it; it stays empty until a right-list row is tapped.
     */
    private String region = "";      
    private DbUtils dbUtils = null;
    /**
     * Adapter for the right list, created once and refilled through setData on each left-row tap.
     */
    private MySubArrayAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(this);
        
        handler = new Handler(this);
        dbUtils = DbUtils.create(this);
        mInflater = LayoutInflater.from(this);  
        // Starts with a null list, so getCount returns 0 and the right list is empty until a left
        // row is tapped.
        adapter = new MySubArrayAdapter(null);
        
        regionlist = new ArrayList<RegionDO>();
        subListView.setAdapter(adapter);
        // A non-null cache means no request is made here; otherwise the else branch fetches the
        // list and handleMessage fills the screen instead.
        if(Constants.regionList != null){
            regionlist.clear();
            regionlist.addAll(Constants.regionList);
            // Drops index 0 of the copy, as the fetch path also does; the cached list itself keeps
            // that element.
            regionlist.remove(0);
            listView.setAdapter(new MyArrayAdapter());
            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position,
                        long id)                {
                    long pid = regionlist.get(position).cid;
                    MyLog.Loge("------", "-"+pid);
                    try {
                        // A tapped row whose cid is -1 gets no children lookup, so the right list
                        // stays as it was.
                        if(pid != -1){
                            // Children are the stored rows whose pid equals the tapped row's cid.
                            List<RegionDO> list = dbUtils.findAll(Selector.from(RegionDO.class).where("pid", "=",pid));
                            // The tapped row is copied and put at index 0, so the first right-list
                            // entry selects the parent itself; with 3 children the right list
                            // shows 4 rows.
                            RegionDO obj= new RegionDO();
                            obj.cid = regionlist.get(position).cid;
                            obj.code = regionlist.get(position).code;
                            obj.name = regionlist.get(position).name;
                            obj.pid = regionlist.get(position).pid;
                            
                            // If findAll gives null, the right list holds only the tapped row.
                            if(list != null){
                                list.add(0,obj);
                            }else{
                                list = new ArrayList<RegionDO>();
                                list.add(obj);
                            }
                            MyLog.Loge("------", "-" + list.size());
                            adapter.setData(list);
                            adapter.notifyDataSetChanged();
                            // The listener is replaced on each left tap and reads
                            // adapter.getData() when tapped, so it uses the list set last.
                            subListView.setOnItemClickListener(new OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id)
                                {
                                   changeRegion(adapter.getData().get(position));
                                }
                            });
                        }
                       
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{//--------第一次请求数据
            // The mac is an MD5 of client number, version, level, timestamp and key concatenated
            // in that order; the JSON carries the same time and level values, so both must come
            // from these locals.
            long time = System.currentTimeMillis();
            JSONObject obj = new JSONObject();
            String regionLevel = "0";
            StringBuffer regionMac = new StringBuffer();
            regionMac.append("1003")
                            .append(Constants.versionName)
                            .append(regionLevel)
                            .append(time)
                            .append("YOUR_MAC_KEY");
            String md5 = Tools.MD5(regionMac.toString());
            RegionListBuild regionBuild = new RegionListBuild(handler);
            Map<String, Object> regionParam = new HashMap<String, Object>();
            
            try {
                obj.put("clientNo", "1003");
                obj.put("timestamp", time);
                obj.put("version", Constants.versionName);
                obj.put("mac", md5);
                obj.put("regionLevel", regionLevel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            regionParam.put("jsonStr", obj.toString());
            // The reply reaches handleMessage through handler, where the list is stored and shown.
            Request.getInstance().reuqstData(regionParam, 0, null, regionBuild);
        }
    }  
    
    @OnClick({R.id.change_region_back,R.id.change_region_back_icon})
    public void clickMethod(View v){
        // Both back controls pop the current panel without changing the region.
        Bundle b = new Bundle();
        switch (v.getId()) {
        case R.id.change_region_back:
        case R.id.change_region_back_icon: //-----退出修改地区界面
            PanelManage.getInstance().PopView(null);
            break;
        }
    }
    
    /**
     * Builds and sends the change request for one region; region is set first so the reply branch
     * can save the name. Its mac concatenates client number, version, user id, login code,
     * timestamp and key, in that order.
     */
    private void changeRegion(final RegionDO obj){
        region = obj.name;
        ChangeInfoBuild build = new ChangeInfoBuild(handler);
        long time = System.currentTimeMillis();
        StringBuffer mac = new StringBuffer();
        mac.append("1003")
                        .append(Constants.versionName)
                        .append(Constants.userId)
                        .append(Constants.loginRandCode)
                        .append(time)
                        .append("YOUR_MAC_KEY");
        String macmd5 = Tools.MD5(mac.toString());
        Map<String,Object> param = new HashMap<String,Object>();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("clientNo", "1003");
            jsonObj.put("timestamp", time);
            jsonObj.put("mac", macmd5);
            jsonObj.put("version", Constants.versionName);
            jsonObj.put("loginRandCode", Constants.loginRandCode);
            jsonObj.put("userId", Constants.userId);
            jsonObj.put("regionId", obj.cid);
           // The name is URL-encoded as UTF-8 before going into the JSON; if that throws,
           // regionName is left out but the request is still sent.
           try {
               String str = URLEncoder.encode(obj.name, "utf-8"); 
                jsonObj.put("regionName", str);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }           
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.put("jsonStr", jsonObj.toString());
        Request.getInstance().reuqstData(param, 0, null, build);
    }
    
    
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what)
        {
        case 22://--------更新地区列表
        case 23:
            // Only a reply with arg1 10001 and a non-null list is used; anything else leaves the
            // screen unchanged.
            if(msg.arg1 == 10001)
            {
                if(msg.obj != null){   
                    List<RegionDO> llist = (List<RegionDO>) msg.obj;
                    try {
                        // The whole table is dropped and refilled from the reply, so local lookups
                        // only see the latest fetch.
                        dbUtils.dropTable(RegionDO.class);
                        dbUtils.saveAll(llist);
                        
                        // Finds the first row from index 1 whose pid matches no stored cid and
                        // takes that pid as the top level's parent; if all match, id stays 0.
                        // Example: row 1 has pid 5 and no row has cid 5, so id is 5 and the loop
                        // stops.
                        int size =llist.size();
                        long id = 0;
                        for(int i = 1;i<size;i++){
                           long pid = llist.get(i).pid;
                           RegionDO obj = (RegionDO) dbUtils.findFirst(Selector.from(RegionDO.class).where("cid", "=",pid));
                           if(obj == null){
                               id = pid;
                               break;
                           }
                           
                        }
                        
                        // Rows with pid -1 are put in front of the top-level list, so after
                        // regionlist.remove(0) below drops index 0, the rest of them show with the
                        // top level.
                        List<RegionDO> first = dbUtils.findAll(Selector.from(RegionDO.class).where("pid", "=",-1));
                        // The top level is every row whose pid equals id.
                        Constants.regionList = dbUtils.findAll(Selector.from(RegionDO.class).where("pid", "=",id));
                        if(Constants.regionList != null){
                            // If the top-level query gives null, the pid -1 rows are not added and
                            // the cache stays null.
                            Constants.regionList.addAll(0,first);
                        }
                        
                    } catch (DbException e) {
                        e.printStackTrace();
                        break;
                    }
                    // This runs only if the database step succeeded; a null Constants.regionList
                    // would throw here.
                    regionlist.clear();
                    regionlist.addAll(Constants.regionList);
                    regionlist.remove(0);
                    listView.setAdapter(new MyArrayAdapter());
                    // Same left-tap behavior as in onCreate, attached here once the fetched list
                    // is shown.
                    listView.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                final int position, long id) {
                            long pid = regionlist.get(position).cid;
                            MyLog.Loge("------","---"+pid);
                            try {
                                if(pid != -1){
                                    List<RegionDO> list = dbUtils.findAll(Selector.from(RegionDO.class).where("pid", "=",pid));
                                    RegionDO obj= new RegionDO();
                                    obj.cid = regionlist.get(position).cid;
                                    obj.code = regionlist.get(position).code;
                                    obj.name = regionlist.get(position).name;
                                    obj.pid = regionlist.get(position).pid;
                                    
                                    if(list != null){
                                        list.add(0,obj);
                                    }else{
                                        list = new ArrayList<RegionDO>();
                                        list.add(obj);
                                    }

                                    adapter.setData(list);
                                    adapter.notifyDataSetChanged();

                                    subListView.setOnItemClickListener(new OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> parent , View view,int position,long id)
                                        {
                                            changeRegion(adapter.getData().get(position));
                                        }
                                    });
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }                            
                        }
                        
                    });
                    
                }
            }
            break;
        case 120:
        case 121: //------修改地区是否成功
            // Success needs arg1 10001 and a non-null obj; otherwise a failure toast is shown and
            // the screen stays open.
            if(msg.arg1 == 10001 && msg.obj != null){
                ShowMessage.TostMsg("修改成功");
                // The new name goes both to preferences under store_regionname and to
                // Constants.regionName.
                StoragePreference.ShareInstance().put("store_regionname", region);
                Constants.regionName = region;
                PanelManage.getInstance().PopView(null);
            }else{
                ShowMessage.TostMsg("修改失败");
            }
            break;
        }
        return false;
    }
    
    /**
     * Left-list adapter reading regionlist directly; getItem returns null, so row data is taken
     * from regionlist by position.
     */
    class MyArrayAdapter extends BaseAdapter{
        private  LayoutInflater  inflater = LayoutInflater.from(ChangeRegionActivity.this);
        
        public MyArrayAdapter(){
            inflater = LayoutInflater.from(ChangeRegionActivity.this);
        }                                           
        
        @Override
        public int getCount() {
            return regionlist == null ? 0:regionlist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView and its ViewHolder when given, inflating item_filter only for new
            // rows.
            View view = convertView;
            ViewHolder holder = null;
            if(view == null)
            {
                view = inflater.inflate(R.layout.item_filter, parent,false);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.filter_name);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            holder.textView.setText(regionlist.get(position).name);
            return view;
        }
        
        class ViewHolder{
            TextView textView;
        }
    }
    
    /**
     * Right-list adapter over the list passed to setData; the right-list click listener reads the
     * same list through getData.
     */
    class MySubArrayAdapter extends BaseAdapter{
        private List<RegionDO> subRegionlist = null;
        private  LayoutInflater  inflater = LayoutInflater.from(ChangeRegionActivity.this);
        
        public MySubArrayAdapter(List<RegionDO> list){
            inflater = LayoutInflater.from(ChangeRegionActivity.this);
            subRegionlist = list;
        } 
        
        public void setData(List<RegionDO> list){
            subRegionlist = list;
        }
        
        public List<RegionDO> getData(){
            return subRegionlist;
        }
        
        @Override
        public int getCount() {
            return subRegionlist == null ? 0:subRegionlist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;
            if(view == null)
            {
                view = inflater.inflate(R.layout.item_filter, parent,false);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.filter_name);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            // Row 0 is the parent copied in by the left-tap handler, so its name gets the 全部
            // prefix; other rows show the child name.
            if(position == 0){
                holder.textView.setText("全部" + subRegionlist.get(position).name);
            }else{
                holder.textView.setText(subRegionlist.get(position).name);
            }
            return view;
        }
        
        class ViewHolder{
            TextView textView;
        }
    }
}
