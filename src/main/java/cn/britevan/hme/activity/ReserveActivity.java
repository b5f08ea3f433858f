/*
 * Collects a table reservation for one shop whose id, name and opening hours arrive in the
 * launching extras. onCreate builds the lists of bookable dates, half-hour slots, today's
 * remaining slots and party sizes, and two pick dialogs write the chosen values into text views.
 * Both actions validate the same form fields. One pushes another panel with the values in a
 * Bundle. The other signs a request with an MD5 digest and hands it to Request with a builder
 * bound to this activity's Handler; the reply lands in handleMessage, which either opens a result
 * panel or shows a toast and re-enables the reserve button.
 */
package cn.britevan.hme.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.components.MyListDialog;
import cn.britevan.hme.components.MyTimeChooseDialog;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.request.Request;
import cn.britevan.hme.request.builder.CreateOrderBuild;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.MyLog;
import cn.britevan.hme.utils.ShowMessage;
import cn.britevan.hme.utils.TimeTools;
import cn.britevan.hme.utils.Tools;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is bound by ContentView and the fields by ViewInject when ViewUtils.inject runs in
 * onCreate; implementing Handler.Callback lets request replies arrive in handleMessage.
 */
@ContentView(R.layout.reserve_dialog)
public class ReserveActivity extends RootActivity implements Handler.Callback {
    
    @ViewInject(R.id.reserve_top_name)          //头部shopname
    private TextView reserve_top_name;
    
    @ViewInject(R.id.reverse_choose_time)       //预约时间
    private RelativeLayout reverse_choose_time;
    
    @ViewInject(R.id.reverse_choose_people)     //预约人数
    private RelativeLayout reverse_choose_people;
    
    @ViewInject(R.id.reserve_gender0)           //昵称性别-先生
    private Button reserve_gender0;
    
    @ViewInject(R.id.reserve_gender1)           //昵称性别-女士
    private Button reserve_gender1;
    
    @ViewInject(R.id.only_reserve)              //仅仅预订
    private Button only_reserve;
    
    @ViewInject(R.id.order_dish)                //在线预点
    private Button order_dish;
    
    @ViewInject(R.id.reverse_choose_time_text)  //预约时间
    private TextView reverse_choose_time_text;
    
    @ViewInject(R.id.reverse_choose_people_num) //预约人数
    private TextView reverse_choose_people_num;
    
    @ViewInject(R.id.reserve_name)              //联系人姓名
    private EditText reserve_name;
    
    @ViewInject(R.id.reserve_phone)             //联系人电话
    private EditText reserve_phone;
    
    @ViewInject(R.id.reserve_remark)            //备注
    private EditText reserve_remark;
    
    /**
     * Selects the title suffix appended to the contact name in both submit paths; onCreate and the
     * two gender buttons only ever set 0 or 1.
     */
    private int gender = 0;   // 性别0-先生 1-女士 2-保密
    
    /**
     * Built on the first tap and then reused, so it keeps the date, time and firstTime lists
     * computed once in onCreate.
     */
    private MyTimeChooseDialog listdialog = null;
    
    private MyListDialog peoplelistdialog = null;
    
    private LayoutInflater mInflater = null;
    
    /**
     * Stays -1 and shopname stays empty when no extras arrive or the shop id is negative.
     */
    private long shopid = -1;
    private String shopname = "";
    
    private List<String> date = null;   //预约的日期
    private List<String> time = null;   //预约的时间
    /**
     * The slots still bookable today, counted from the clock reading taken in onCreate.
     */
    private List<String> firstTime = null; 
    private List<String> people = null; //可预约的人数
    
    private Handler handler = null;
    
    /**
     * Opening and closing hour and minute from the extras; getTimeList and getFirstTimeList derive
     * all slot strings from these four values.
     */
    private int startHour = 0;
    private int endHour = 0;
    private int startMin = 0;
    private int endMin = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before ViewUtils.inject, because inject sets the content view and a window
        // feature can only be requested before that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(this);
        
        handler = new Handler(this);
        mInflater = LayoutInflater.from(this);
        reserve_phone.setText(Constants.phone);
        
        Bundle bd = this.getIntent().getExtras();
        // Bundle.getLong returns 0 for a missing key, so extras without a shopid still pass this
        // check and load shop id 0.
        if (bd != null && bd.getLong("shopid") >= 0) {
            shopid = bd.getLong("shopid");
            shopname = bd.getString("shopname");
            reserve_top_name.setText(shopname);
            startHour = bd.getInt("startHour");
            endHour = bd.getInt("endHour");
            startMin = bd.getInt("startMin");
            endMin = bd.getInt("endMin");
            // A closing hour of 0 is read as midnight, so opening hours of 10:00 to 00:00 yield
            // slots from 10:00 through 23:30.
            if (endHour == 0) {
                endHour = 24;
                endMin=0;
            }
        }
        
        //预约日期
        date = getDateList();
        
        //预约时间       
        time = getTimeList();
        
        //当前时间下，可预订的时间
        long tim = System.currentTimeMillis();
        firstTime = getFirstTimeList(
                Integer.parseInt(TimeTools.getHourStr(tim)),
                Integer.parseInt(TimeTools.getMinStr(tim)));
        
        //预约人数
        people = new ArrayList<String>();
        // Party sizes 1 to 20 as strings; the people dialog's item position indexes straight into
        // this list.
        for ( int i = 0 ; i < 20 ;i++) {
            people.add(""+(i+1));
        }
        
        //昵称性别
        switch (Constants.sex) {
            case 0:
            case 2:  //保密
                gender = 0;
                reserve_gender0.setBackgroundResource(R.drawable.gender_selected);
                reserve_gender0.setTextColor(getResources().getColor(R.color.TextColorWhite));
                reserve_gender1.setBackgroundResource(R.drawable.gender_selected_no_right);
                reserve_gender1.setTextColor(getResources().getColor(R.color.home_shop_area));
                break;
            case 1:
                gender = 1;
                reserve_gender0.setBackgroundResource(R.drawable.gender_selected_no);
                reserve_gender0.setTextColor(getResources().getColor(R.color.home_shop_area));
                reserve_gender1.setBackgroundResource(R.drawable.gender_selected_right);
                reserve_gender1.setTextColor(getResources().getColor(R.color.TextColorWhite));
                break;
            default:
                break;
        }
        
    }
    
    @OnClick({2131100673, 2131100674, 2131100686, 2131100685, 2131100421, 2131100422})
    public void clickMethod(View view) {
        // Dispatches on the clicked view's id, so every id listed in the annotation above needs a
        // matching case here.
        switch (view.getId()) {
            case R.id.reserve_back:
            case R.id.reserve_back_icon:
                PanelManage.getInstance().PopView(null);
                break;
            
            case R.id.reserve_gender0:
                gender = 0;
                reserve_gender0.setBackgroundResource(R.drawable.gender_selected);
                reserve_gender0.setTextColor(getResources().getColor(R.color.TextColorWhite));
                reserve_gender1.setBackgroundResource(R.drawable.gender_selected_no_right);
                reserve_gender1.setTextColor(getResources().getColor(R.color.home_shop_area));
                
                break;
            
            case R.id.reserve_gender1:
                gender = 1;
                reserve_gender0.setBackgroundResource(R.drawable.gender_selected_no);
                reserve_gender0.setTextColor(getResources().getColor(R.color.home_shop_area));
                reserve_gender1.setBackgroundResource(R.drawable.gender_selected_right);
                reserve_gender1.setTextColor(getResources().getColor(R.color.TextColorWhite));
                
                break;
            
            case R.id.reverse_choose_time: //预约时间
                // The time dialog is created once and reused on later taps.
                if (listdialog == null) {
                    listdialog = new MyTimeChooseDialog(
                            this, mInflater, R.style.dialog, date, time, firstTime, oklistener, cancellistener);
                }
                listdialog.show();
                break;
                
            case R.id.reverse_choose_people: //预约人数
                if (peoplelistdialog == null) {
                    peoplelistdialog = new MyListDialog(this, mInflater, R.style.dialog, people, peopleSelectListener);
                }
                peoplelistdialog.show();
                break;
                
            case R.id.only_reserve: //预约到店
                
                createOrde();
                
                break;
                
            case R.id.order_dish: {//前往点餐
                
                // Checks time, people, name and phone in that order; the first empty field shows
                // its toast and nothing is pushed.
                if (reverse_choose_time_text.getText().toString().equals("")) {
                    ShowMessage.TostMsg("请选择预约时间");
                    
                }
                else if (reverse_choose_people_num.getText().toString()
                        .equals("")) {
                    ShowMessage.TostMsg("请选择预约人数");
                }
                else if (reserve_name.getText().toString().equals("")) {
                    ShowMessage.TostMsg("请输入联系人姓名");
                }
                else if (reserve_phone.getText().toString().equals("")) {
                    ShowMessage.TostMsg("请输入联系人电话");
                }
                else {
                    Bundle bd = new Bundle();
                    bd.putString("shopname", shopname);
                    bd.putLong("shopid", shopid);
                    
                    String time = reverse_choose_time_text.getText().toString();    //预约时间
                    bd.putString("bookedTime", time);
                    
                    // The count text is parsed to an int; it is filled from the people list by
                    // peopleSelectListener.
                    bd.putInt("peopleNumber",   //预约人数
                            Integer.parseInt(reverse_choose_people_num.getText().toString()));
                    
                    String name = reserve_name.getText().toString();
                    String contact = "";
                    // The suffix matches the selected gender button; gender 2 would send the bare
                    // name.
                    switch (gender) {   //联系人姓名 + 性别
                        case 0:
                            contact = name + "先生";
                            break;
                        case 1:
                            contact = name + "女士";
                            break;
                        case 2:
                            contact = name;
                            break;
                        default:
                            break;
                    }
                    bd.putString("contact", contact);
                    
                    bd.putString("contactPhone", reserve_phone.getText().toString());
                    
                    //备注一下 要进行trim
                    if (reserve_remark.getText() != null && 
                            !reserve_remark.getText().toString().trim().equals("")) {
                        bd.putString("comment", reserve_remark.getText().toString().trim());
                    }
                    
                    // Opens panel 7 with everything the form collected plus the shop id and name.
                    PanelManage.getInstance().PushView(7, bd);
                }
                
            }
                break;
                
            default:
                break;
        }
    }
    
    /**
     * 仅仅预定
     */
    private void createOrde() {
        if (reverse_choose_time_text.getText().toString().equals("")) {
            ShowMessage.TostMsg("请选择预约时间");
        }
        else if (reverse_choose_people_num.getText().toString().equals("")) {
            ShowMessage.TostMsg("请选择预约人数");
        }
        else if (reserve_name.getText().toString().equals("")) {
            ShowMessage.TostMsg("请输入联系人姓名");
        }
        else if (reserve_phone.getText().toString().equals("")) {
            ShowMessage.TostMsg("请输入联系人电话");
        }
        else {
            // The button stays disabled until handleMessage gets a reply or onResume runs, so
            // repeated taps cannot send duplicate orders.
            only_reserve.setEnabled(false);
            
            long time = System.currentTimeMillis();
            
            // The digest input joins client number, version, user id, login code, shop id,
            // timestamp and key in this fixed order; the same time value is also sent as
            // timestamp, so the field and the digest agree.
            StringBuffer mac = new StringBuffer();
            mac.append("1003").append(Constants.versionName)
            .append(Constants.userId).append(Constants.loginRandCode)
            .append(shopid).append(time)
            .append("YOUR_MAC_SECRET_KEY");
            String macmd5 = Tools.MD5( mac.toString() );
            
            CreateOrderBuild build = new CreateOrderBuild(handler);
            JSONObject obj = new JSONObject();
            try {
                obj.put("clientNo", "1003");
                obj.put("timestamp", time);             //当前时间
                obj.put("mac", macmd5);
                obj.put("version", Constants.versionName);
                
                obj.put("userId", Constants.userId);
                obj.put("loginRandCode", Constants.loginRandCode);
                obj.put("shopId", shopid);
                // A room is always requested; the form has no control for it.
                obj.put("isNeedRoom", 1);               //是否需要包间，1-需要
                
                String t = reverse_choose_time_text.getText().toString();
                obj.put("bookedTime", t);
                
                obj.put("peopleNumber", Integer.parseInt(reverse_choose_people_num.getText().toString()));
                
                String name = reserve_name.getText().toString();
                String contact = "";
                switch (gender) {
                    case 0:
                        contact = name + "先生";
                        break;
                    case 1:
                        contact = name + "女士";
                        break;
                    case 2:
                        contact = name;
                        break;
                    default:
                        break;
                }
                obj.put("contact", contact);
                
                obj.put("contactPhone", reserve_phone.getText().toString());
                
                // A comment is sent only when the remark has text, and the trimmed form is what
                // goes out.
                if (reserve_remark.getText() != null && !reserve_remark.getText().toString().equals("")) {
                    obj.put("comment", reserve_remark.getText().toString().trim());
                }
               
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            
            StringBuffer sbb = new StringBuffer();
            // The body is a single form field, jsonStr, holding the JSON text.
            sbb.append("jsonStr=" + obj.toString());
            Request.getInstance().reuqstData(null, 1, sbb.toString(), build);
        }
    }
    
    /**
     * 预约时间选择确定
     */
    private View.OnClickListener oklistener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            // Time entries begin with a space, so joining a yyyy-MM-dd date with " 14:30:00"
            // yields "yyyy-MM-dd 14:30:00" with no extra separator.
            reverse_choose_time_text.setText(listdialog.getDate() + listdialog.getTime());
            
            listdialog.dismiss();
        }
    };
    
    /**
     * 预约时间选择取消
     */
    private View.OnClickListener cancellistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listdialog.dismiss();
        }
    };
    
    /**
     * 预约人数选择
     */
    private AdapterView.OnItemClickListener peopleSelectListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
            // The item position indexes the people list, so position 0 shows "1".
            reverse_choose_people_num.setText(people.get(position));
            
            peoplelistdialog.dismiss();
        }
    };
    
    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the reserve button whenever the screen returns, including after the pushed
        // result panel is popped.
        only_reserve.setEnabled(true);
    }
    
    @Override
    protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key.
        return false;
    }
    
    @Override
    public int getPanelID() {
        
        // Returns a fixed panel id of 14.
        return 14;
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        
        switch (msg.what) {
            // Codes 54 and 55 are handled alike: arg1 of 10001 with a non-null obj counts as
            // success, and obj is cast to the order number string.
            case 54:
            case 55:
                if (msg.arg1 == 10001 && msg.obj != null) {
                    // Sets the shared order-created flag in Constants before panel 8 is pushed.
                    Constants.OrderCreated = true;
                    
                    Bundle bd = new Bundle();
                    bd.putString("shopname", shopname);
                    bd.putLong("shopid", shopid);
                    bd.putString("order_no", (String) msg.obj);
                    PanelManage.getInstance().PushView(8, bd);
                }
                else {
                    ShowMessage.TostMsg("预订失败");
                }
                // Runs after success and failure alike, so a failed order can be retried.
                only_reserve.setEnabled(true);
                break;
                
            default:
                break;
        }
        // Returns false for every message.
        return false;
    }
    
    /**
     * 预约日期
     * 
     * @return
     */
    private List<String> getDateList() {
        // Returns seven yyyy-MM-dd strings, today and the next six days; Calendar.add rolls across
        // month and year ends.
        Date date = new Date();// 取时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        List<String> list = new ArrayList<String>();
        date = calendar.getTime();
        list.add(formatter.format(date));
        for ( int i = 0 ; i < 6; i++ ) {
            calendar.add(calendar.DATE, 1);
            date = calendar.getTime();
            String dateString = formatter.format(date);
            list.add(dateString);
        }
        return list;
    }
    
    /**
     * 预约时间
     * 
     * @return
     */
    private List<String> getTimeList() {
        
        List<String> list = new ArrayList<String>();
        
        //拼接时间，按半点来拼接，小时前面补0，并以空格开头
        for ( int j = 0; j < 24 ;j++ ) {
            
            if (j >= startHour && j < endHour) {
                if (j == startHour) {
                    String h = "";
                    if (j > 9 ) {
                        h += j;
                    }
                    else {
                        h += ("0" + j);
                    }
                    if (startMin == 0) {
                        list.add(" " + h + ":00:00");
                    }
                    // In the opening hour, startMin 0 gives both halves, 1 to 30 gives only :30,
                    // and above 30 gives none.
                    if (startMin <= 30) {
                        list.add(" " + h + ":30:00");
                    }
                }
                else {
                    String h = "";
                    if (j > 9 ) {
                        h += j;
                    }
                    else {
                        h += ("0" + j);
                    }
                    list.add(" " + h + ":00:00");
                    list.add(" " + h + ":30:00");
                }
            }
            else if (j >= startHour) {
                if (j == endHour) {
                    String h = "";
                    if (j > 9 ) {
                        h += j;
                    }
                    else {
                        h += ("0" + j);
                    }
                    list.add(" " + h + ":00:00");
                    if (endMin > 30) {
                        list.add(" " + h + ":30:00");
                    }
                }
                break;
            }
            
            
        }
        
        return list;
    }
    
    /**
     * 当前时间下的，可预约时间
     * 
     * @param hour 当前小时
     * @param min 当前分钟
     * @return
     */
    private List<String> getFirstTimeList(int hour, int min) {
        
        List<String> list = new ArrayList<String>();
        
        //拼接时间，按半点来拼接，小时前面补0，并以空格开头
        
        
        MyLog.Loge("------", "-"+hour);
        MyLog.Loge("------", "----"+min);
        MyLog.Loge("------", "---"+startHour);
        MyLog.Loge("------", "-----"+endHour);
        // Starts at the current hour. For hours 9:00 to 22:00 at 14:10 the list is " 14:30:00",
        // both halves of 15 to 21, then " 22:00:00". When the current hour is already past
        // closing, the first pass takes the branch that breaks, and the list is empty.
        for ( int j = hour; j < 24 ;j++ ) {
            if (j >= startHour && j < endHour) {
                String h = "";
                if (j > 9) {
                    h += j;
                }
                else {
                    h += ("0" + j);
                }
                
                // In the current hour, at minute 0 both halves are offered. At minutes 1–29 only
                // :30 is offered. From minute 30 on nothing is offered and the next hour starts
                // the list. E.g. 14:10 gives " 14:30:00" first. In the opening hour, halves
                // before startMin are also left out.
                if (hour == j) {   //第一次取和当前时间相等的
                    if (min < 30) {
                        if (min == 0 && (j != startHour || startMin == 0)) {
                            list.add(" " + h + ":00:00");
                        }
                        if (j != startHour || startMin <= 30) {
                            list.add(" " + h + ":30:00");
                        }
                    }
                }
                else {
                    // In later hours the opening-hour rule still applies: :00 needs startMin 0 and
                    // :30 needs startMin at most 30.
                    if (j != startHour || startMin == 0) {
                        list.add(" " + h + ":00:00");
                    }
                    if (j != startHour || startMin <= 30) {
                        list.add(" " + h + ":30:00");
                    }
                }
                
                // When closing is before midnight, the closing hour is added after the last open
                // hour; it uses endHour unpadded, so the hour has no leading zero.
                if ((j == endHour - 1) && endHour < 24) {
                    
                    list.add(" " + endHour + ":00:00");
                }
                
            }
            else if (j >= startHour) {
                // Only an hour equal to endHour adds slots here, and it tests the current minute
                // min as well as endMin.
                if (j == endHour) {//截止上，因为刚好某个点
                    String h = "";
                    if (j > 9) {
                        h += j;
                    }
                    else {
                        h += ("0" + j);
                    }
                    
                    if (min < 30) {
                        if (min == 0) {
                            list.add(" " + h + ":00:00");
                        }
                        if (endMin > 30) {
                            list.add(" " + h + ":30:00");
                        }
                    }
                }
                // Any hour at or past endHour stops the loop, whether or not it added slots.
                break;
            }
            
        }
        
        return list;
    }
    
}
