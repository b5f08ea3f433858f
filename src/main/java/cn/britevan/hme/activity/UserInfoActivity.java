/*
 * Shows the signed-in user's profile and account-security screen and lets the user edit it.
 * onCreate builds the popup windows, fills the views from the shared UserInfo held by
 * MyApplication, wires the popup callbacks, registers an update listener and fetches the points
 * info that sets the static mFreeAmount. Every profile edit from a popup goes through
 * modifyUserInfo, which posts the change and, on success, writes it into the shared UserInfo,
 * saves it and calls MyApplication.updateUserInfos. A new avatar comes from the camera or the
 * gallery into a temp file that onActivityResult compresses and hands to CropPictureActivity.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.interfaces.UserInfoUpdateListener;
import cn.britevan.hme.model.RegionDO;
import cn.britevan.hme.model.ShopTypeDO;
import cn.britevan.hme.model.SortDO;
import cn.britevan.hme.model.UserInfo;
import cn.britevan.hme.popwindow.ChooseBoyOrGirlPopWindow;
import cn.britevan.hme.popwindow.ChooseDatePopWindow;
import cn.britevan.hme.popwindow.ChooseShopFilterPopWindow;
import cn.britevan.hme.popwindow.ChooseTakeOrPhotoPopWindow;
import cn.britevan.hme.popwindow.EditUserInfoFeildsDialog;
import cn.britevan.hme.popwindow.PictureBrowsePopWindow;
import cn.britevan.hme.utils.BitmapTools;
import cn.britevan.hme.utils.FileUtil;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.MoneyUtils;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.UserInfoUtils;
import cn.britevan.hme.view.AccountListLayout;
import cn.britevan.hme.view.HorizontalScrollBar;
import cn.britevan.hme.view.PagerTitleCropView;
import cn.britevan.hme.view.TitleCropViewPager;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述：个人中心用户信息界面
 */
public class UserInfoActivity extends OldBaseActivity {
    @ViewInject(R.id.userinfo_bg)
    private View mBGView;
    @ViewInject(R.id.userinfo_contentbody)
    private View mContentBody;
    @ViewInject(R.id.userinfo_viewpager)
    private TitleCropViewPager mViewPager;
    @ViewInject(R.id.userinfo_lin_header)
    private LinearLayout mLinHeader;
    @ViewInject(R.id.userinfo_ptcv)
    private PagerTitleCropView mTitleCropView;
    @ViewInject(R.id.userinfo_lin_img_head)
    private ImageView mHead;
    @ViewInject(R.id.userinfo_lin_text_nickname)
    private TextView mNickName;
    @ViewInject(R.id.userinfo_lin_text_sex)
    private TextView mSex;
    @ViewInject(R.id.userinfo_lin_text_address)
    private TextView mAddress;
    @ViewInject(R.id.userinfo_scroll_bar)
    private HorizontalScrollBar mBar;
    @ViewInject(R.id.userinfo_lin_text_brithday)
    private TextView mBrithday;
    /**
     * Bound to the same view id as mNickName, so both fields refer to one TextView.
     */
    @ViewInject(R.id.userinfo_lin_text_nickname)
    private TextView mNickNameLin;
    @ViewInject(R.id.userinfo_text_mall)
    private TextView mRegionNameView;

    //底部账户列表
    @ViewInject(R.id.accountlist_layout)
    private AccountListLayout mAccountListLayout;

    /**
     * The popup fields stay null until initView creates them, and initListener attaches their
     * callbacks.
     */
    private EditUserInfoFeildsDialog mEditUserInfoFeildsPopWindow;
    private ChooseTakeOrPhotoPopWindow mTakeOrPhotoPopWindow;
    private ChooseBoyOrGirlPopWindow mBoyOrGirlPopWindow;
    private ChooseDatePopWindow mDatePopWindow;
    private PictureBrowsePopWindow mBrowsePopWindow;

    @ViewInject(R.id.usercenter_user_head)
    private ImageView mUserHeader;
    @ViewInject(R.id.usercenter_username)
    private TextView mUserNameView;

    @ViewInject(R.id.usercenter_vip)
    private ImageView mVipImageView;
    @ViewInject(R.id.usercenter_phone)
    private TextView mPhoneTextView;

    @ViewInject(R.id.userinfo_not_pay_tips)
    private TextView mNotPayTips;

    /**
     * Opened on page 0 for the region (mall) choice; its selection comes back through onSelected
     * with who == 0.
     */
    private ChooseShopFilterPopWindow mFilterPopWindow;

    /**
     * Request codes matched in onActivityResult; the two values must differ so a camera result is
     * not treated as a gallery pick.
     */
    private int TakePhotoCode = 0;
    private int ChoosePhotoCode = 1;

    /**
     * Static, so the value outlives this activity and is shared by every instance. "" means not
     * fetched yet. getPointsInfo overwrites it with the server's "freeAmount" text, which may also
     * be the literal "null".
     */
    public static String mFreeAmount = "";

    /**
     * The camera writes to this path. For a gallery pick it receives the compressed copy of the
     * picked image before cropping.
     */
    private String mTempFilePath = ""; // 临时保存文件地址

    @SuppressWarnings("unused")
    private String mUploadFilePath = "";


    /**
     * 添加监听
     **/
    public void addListener() {
        // Must stay paired with the removal in onDestroy, or the shared listener list keeps a
        // reference to this destroyed activity.
        MyApplication.addUserInfoUpdateListener(mUserInfoUpdateListener);

        // Uses the value cached by an earlier fetch so the tip shows before getPointsInfo returns.
        // "0" gives the switched-off text; any other non-empty value except "null" is formatted by
        // MoneyUtils into the threshold text.
        if(!mFreeAmount.equals("")&&!"null".equals(mFreeAmount)){
            String string = MoneyUtils.getString(mFreeAmount)+"积分以下不需要验证支付密码";
            if(mFreeAmount.equals("0")){
                string = "已关闭小额免密码支付功能";
            }
            mNotPayTips.setText(string);
        }
    }

    /**
     * Re-reads the shared UserInfo into the views whenever it is notified, for example after a
     * successful edit here.
     */
    private UserInfoUpdateListener mUserInfoUpdateListener = new UserInfoUpdateListener() {

        @Override
        public void updateUserInfo() {
            refreshUserData();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.removeUserInfoUpdateListener(mUserInfoUpdateListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing on every resume makes accounts bound in BinderAccountActivity appear when the
        // user comes back.
        mAccountListLayout.refreshData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置标题样式
        setMode(2);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_userinfo);
        // initView must run before initListener, because the listeners attach to the popups that
        // initView creates. Any Exception or OutOfMemoryError during setup closes the screen
        // instead of leaving it half-built.
        try {
            initView();

            refreshUserData();

            initListener();

            addListener();
            getPointsInfo();
        } catch (Exception | OutOfMemoryError e) {
            finish();
        }

    }

    private void initView() {
        mViewPager.setHorizontalScrollBar(mBar);
        mViewPager.setPagerTitleCropView(mTitleCropView);

        mTakeOrPhotoPopWindow = new ChooseTakeOrPhotoPopWindow(this);
        mEditUserInfoFeildsPopWindow = new EditUserInfoFeildsDialog(this);

        mBoyOrGirlPopWindow = new ChooseBoyOrGirlPopWindow(this);
        mDatePopWindow = new ChooseDatePopWindow(this);

        mBrowsePopWindow = new PictureBrowsePopWindow(this);

        mFilterPopWindow = new ChooseShopFilterPopWindow(this);
        // The region filter popup opens below the top divider line.
        mFilterPopWindow.setShowAtDownView(findViewById(R.id.userinfo_top_line));
    }

    /**
     * Copies the shared UserInfo into the views. An empty field leaves whatever text the view
     * already shows, so a value that has been cleared is not blanked here.
     */
    private void refreshUserData() {
        UserInfo userInfo = MyApplication.getUserInfo();

        if (!StringUtils.isEmputy(userInfo.getNickname())) {
            mUserNameView.setText(userInfo.getNickname());
            mNickNameLin.setText(userInfo.getNickname());
        }

        if (!StringUtils.isEmputy(userInfo.getPhone())) {
            mPhoneTextView.setText(StringUtils.getStarPhone(userInfo.getPhone()));
        }

        if (!StringUtils.isEmputy(userInfo.getHeadImg())) {
            displayRoundCenter(mHead, userInfo.getHeadImg(), -1);
            displayRoundCenter(mUserHeader, userInfo.getHeadImg(), -1);
        }

        // Sex code 1 shows female, 2 shows undisclosed, and 0 or any other value falls back to
        // male. The sex popup sends the same codes.
        String sex = "男";

        if (userInfo.getSex() == 1){
            sex = "女";
        }else if (userInfo.getSex() == 2){
            sex = "保密";
        }

        mSex.setText(sex);

        if (!StringUtils.isEmputy(userInfo.getBirthday())) {
            mBrithday.setText(userInfo.getBirthday());
        }

        if (!StringUtils.isEmputy(userInfo.getRegionName())) {
            mRegionNameView.setText(userInfo.getRegionName());
        }

        // Levels count from 1, so level 3 selects vips[2], the vip3 icon. A level outside 1..10
        // leaves the current image unchanged.
        int[] vips = {R.drawable.vip1_icon, R.drawable.vip2_icon, R.drawable.vip3_icon, R.drawable.vip4_icon,
                R.drawable.vip5_icon,R.drawable.vip6_icon,R.drawable.vip7_icon,R.drawable.vip8_icon,
                R.drawable.vip9_icon,R.drawable.vip10_icon
        };

        // 等级从1开始
        if (userInfo.getLevelId() >= 1 && userInfo.getLevelId() <= vips.length) {
            mVipImageView.setImageResource(vips[userInfo.getLevelId() - 1]);
        }
    }

    private void initListener() {
        // 选择部分按钮
        mTakeOrPhotoPopWindow.setTakeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each capture gets a new timestamped path, so an earlier photo is never reused.
                initTempPath();

                Loggers.e("take mTempFilePath = "+mTempFilePath);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to this file rather than returning it in the
                // result Intent, which is why the camera branch of onActivityResult reads
                // mTempFilePath.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTempFilePath)));
                startActivityForResult(intent, TakePhotoCode);
            }
        });

        mTakeOrPhotoPopWindow.setPhotoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The compressed copy of the picked image is written to the path made here, so the
                // picked file stays untouched.
                initTempPath();


                Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
                innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(innerIntent, ChoosePhotoCode);
            }
        });

        mEditUserInfoFeildsPopWindow.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String string = mEditUserInfoFeildsPopWindow.getEditString();

                // Only the shared UserInfo changes on success. The nickname labels update when
                // refreshUserData runs again.
                modifyUserInfo(new String[]{"nickname"}, new String[]{string});
            }
        });

        mBoyOrGirlPopWindow.setBoyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is set before the request is sent, so it shows the choice even if the
                // server rejects it. The value is an Integer because modifyUserInfo casts it that
                // way for "sex".
                mSex.setText("男");
                modifyUserInfo(new String[]{"sex"}, new Integer[]{0});
            }
        });

        mBoyOrGirlPopWindow.setGirlClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSex.setText("女");
                modifyUserInfo(new String[]{"sex"}, new Integer[]{1});
            }
        });

        mBoyOrGirlPopWindow.setNoSayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSex.setText("保密");
                modifyUserInfo(new String[]{"sex"}, new Integer[]{2});
            }
        });

        mDatePopWindow.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = mDatePopWindow.getChoosedDate();

                // The date is sent in whatever string form the popup returns, and on success that
                // same string goes into UserInfo.
                modifyUserInfo(new String[]{"birthday"}, new String[]{date});
            }
        });


        mFilterPopWindow.setOnSelectedShopFilterListener(new ChooseShopFilterPopWindow.onSelectedShopFilterListener() {

            @Override
            public void onSelected(int who, RegionDO regionDO, ShopTypeDO shopTypeDO, SortDO sortDO) {
                // Only the region filter (who == 0) changes the profile; shop type and sort
                // selections are ignored.
                switch (who) {
                    case 0:
                        modifyUserInfo(new String[]{"regionName"}, new String[]{regionDO.name});
                        break;
                }
            }
        });

        mAccountListLayout.setBindOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent3 = new Intent();
				intent3.setClass(UserInfoActivity.this, BinderAccountActivity.class);
				startActivity(intent3);
            }
        });

        mViewPager.addOnChangeItemListener(new TitleCropViewPager.OnChangeItemListener() {

            @Override
            public void onChangeFinished(int currentPage) {
                // Page index 2 holds the account list, so its data is reloaded each time the user
                // settles on that page.
                if (currentPage == 2) {
                    mAccountListLayout.refreshData();
                }
            }
        });

    }

    @OnClick({R.id.usercenter_user_head,R.id.userinfo_lin_head,
            R.id.userinfo_lin_nickname,
            R.id.userinfo_lin_sex,
            R.id.userinfo_lin_brithday,
            R.id.userinfo_lin_address,
            R.id.userinfo_lin_mall,
            R.id.com_title_back,
            R.id.userinfo_safe_login_psd,
            R.id.userinfo_safe_pay_psd,
            R.id.userinfo_safe_no_pay_psd
    })
    public void ClickMethod(View v) {
        // One handler for every view id listed in the annotation; it branches on the clicked
        // view's id.
        switch (v.getId()) {
            case R.id.userinfo_lin_head: // 头像
                mTakeOrPhotoPopWindow.showCenterPop();

                break;
            case R.id.usercenter_user_head://头像大图
                List<String> temp = new ArrayList<String>();
                // The browser gets a one-item list containing the current head-image address.
                temp.add(MyApplication.getUserInfo().getHeadImg());
                mBrowsePopWindow.showCenterPop(temp);

                break;
            case R.id.userinfo_lin_nickname://昵称
                // The dialog is prefilled with the nickname currently on screen.
                mEditUserInfoFeildsPopWindow.show(mNickName.getText().toString().trim());

                break;
            case R.id.userinfo_lin_sex://性别
                mBoyOrGirlPopWindow.showCenterPop();

                break;
            case R.id.userinfo_lin_brithday: // 生日
                // The date picker starts at the birthday currently shown, as trimmed text.
                mDatePopWindow.setDateShow(mBrithday.getText().toString().trim());
                mDatePopWindow.showCenterPop();

                break;

            case R.id.userinfo_lin_address: // 地址

                MyApplication.showLoading(this);

                break;
            case R.id.userinfo_lin_mall: // 商圈

                mFilterPopWindow.show(0);
                break;

            case R.id.com_title_back://返回
                finish();
                break;

            case R.id.userinfo_safe_login_psd://登录密码
                Intent intent3 = new Intent();
                intent3.putExtra("inType",0);
                intent3.putExtra("modifyType", 0);
                intent3.setClass(this, ModifyPsdActivity.class);
                startActivity(intent3);
                break;

            case R.id.userinfo_safe_pay_psd://支付密码

                // With a pay password set (flag 1) the user chooses what to change. Otherwise
                // ModifyPsdActivity opens with modifyType 2 to create one.
                if(MyApplication.getUserInfo().getHasPayPwd()==1){ //有支付密码
                    Intent intent2 = new Intent();
                    intent2.putExtra("inType", 1);
                    intent2.setClass(this, ChooseModifyPsdActivity.class);
                    startActivity(intent2);

                }else{
                    //设置支付密码
                    Intent intent2 = new Intent();
                    intent2.putExtra("modifyType", 2);
                    intent2.setClass(this, ModifyPsdActivity.class);
                    startActivity(intent2);
                }

                break;

            case R.id.userinfo_safe_no_pay_psd://小额免密码支付

                if(MyApplication.getUserInfo().getHasPayPwd()==1){ //有支付密码

                    // If the points info has not arrived yet, the tap only starts the fetch, and
                    // the user has to tap again to open NotPsdPayActivity.
                    if(!mFreeAmount.equals("")){
                        Intent intent2 = new Intent();
                        intent2.setClass(this, NotPsdPayActivity.class);
                        startActivity(intent2);
                    }else{
                        getPointsInfo();
                    }

                }else{
                    //设置支付密码
                    Intent intent2 = new Intent();
                    intent2.putExtra("modifyType", 2);
                    intent2.setClass(this, ModifyPsdActivity.class);
                    startActivity(intent2);
                }

                break;

            default:
                break;
        }
    }

    /**
     * 产生临时文件
     */
    public void initTempPath() {
        // Builds a new path of the form cacheDir + "img" + current millis + ".jpg" and removes any
        // file already at that path. A failure is only printed, and mTempFilePath keeps its
        // previous value.
        try {
            String cacheDirPath = FileUtil.getCacheUpLoadFileDir();
            File cacheDirFile = new File(cacheDirPath);
            if (!cacheDirFile.exists()) {
                cacheDirFile.mkdirs();
            }

            mTempFilePath = cacheDirPath + "img" + System.currentTimeMillis() + ".jpg";
            File tempFile = new File(mTempFilePath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result matches neither branch and only reaches the log line.
        if (requestCode == ChoosePhotoCode && resultCode == RESULT_OK) {
            // For a gallery pick, the compressed copy is saved to the temp path made before the
            // pick, leaving the picked file untouched, then that path is handed to cropping.
            String pickedPath = BitmapTools.getRealFilePath(this, data.getData());

            // The picked content Uri is turned into a file path, and that file is decoded and
            // compressed with the limit 800 into a bitmap.
            Bitmap temp = BitmapTools.CompressPictureToBitmap(
                    pickedPath, 800);
            if (temp != null) {
                mUploadFilePath = mTempFilePath;

                // The compressed bitmap goes to the temp path made before the pick, and that path,
                // not the picked file, is passed on for cropping.
                BitmapTools.saveBitmap(temp, mTempFilePath);



                Intent inetnt = new Intent();
                inetnt.setClass(this, CropPictureActivity.class);
                inetnt.putExtra("path", mTempFilePath);

                // The crop screen is started without a result code, so anything that happens after
                // cropping does not come back through onActivityResult.
                startActivity(inetnt);

            } else {
                LogUtils.e("temp != null");
            }
        } else if (requestCode == TakePhotoCode && resultCode == RESULT_OK) {
            // The camera branch compresses the file the camera wrote and then overwrites that same
            // file with the compressed bitmap.
            Bitmap temp = BitmapTools.CompressPictureToBitmap(
                    mTempFilePath, 800);
            if (temp != null) {
                mUploadFilePath = mTempFilePath;

                BitmapTools.saveBitmap(temp, mTempFilePath);

                Intent inetnt = new Intent();
                inetnt.setClass(this, CropPictureActivity.class);
                inetnt.putExtra("path", mTempFilePath);

                startActivity(inetnt);
            } else {
                LogUtils.e("temp != null");
            }
        }
        // Logged for every result, including ones neither branch handled.
        Loggers.e("requestCode="+requestCode+",resultCode="+resultCode);


    }

    /**
     * @param key   修改的key
     * @param value 修改的值
     * @功能描述 : 修改用户信息
     */
    private void modifyUserInfo(final String key[], final Object[] value) {
        // key and value are parallel arrays and must be the same length. nickname, birthday and
        // regionName need String values and sex needs an Integer, because onBack casts them that
        // way; a wrong type throws inside onBack, where the exception is caught and dropped.
        MyApplication.showLoading(this);

        Map<String, Object> param = new HashMap<String, Object>();
        for (int i = 0; i < key.length; i++) {
            param.put(key[i], value[i]);
        }
        // These entries are added after the caller's keys, so a caller key with the same name
        // would be replaced.
        param.put("userId", MyApplication.getUserInfo().getUserId());
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());

        String[] names = {"userId", "loginRandCode"};

        HttpCallback cb = new HttpCallback() {

            @Override
            public void onError(String msg) {
                toast(msg);

                MyApplication.dismissLoading(UserInfoActivity.this);
            }

            @Override
            public void onBack(JSONObject json) {
                // The loading indicator is dismissed on both the error path and the success path.
                MyApplication.dismissLoading(UserInfoActivity.this);
                try {

                    // Success is judged only by "data" decoding to a non-empty string. An empty or
                    // null value gives no toast and no local update.
                    String temps = (String) JsonUtil.fromJson(json.getString("data"), new TypeToken<String>() {
                    }.getType());

                    if (temps != null && !"".equals(temps)) {
                        toast("修改成功");

                        // Only the four known keys are copied into the shared UserInfo; any other
                        // key changes the server only.
                        for (int i = 0; i < key.length; i++) {
                            if (key[i].equals("nickname")) {
                                MyApplication.getUserInfo().setNickname((String) value[i]);
                            } else if (key[i].equals("sex")) {
                                MyApplication.getUserInfo().setSex((Integer) value[i]);
                            } else if (key[i].equals("birthday")) {
                                MyApplication.getUserInfo().setBirthday((String) value[i]);
                            } else if (key[i].equals("regionName")) {
                                MyApplication.getUserInfo().setRegionName((String) value[i]);
                            }
                        }


                        // The updated UserInfo is saved before the update is announced, so
                        // listeners that reload it see the new values.
                        UserInfoUtils.refreshLoginInfo(MyApplication.getUserInfo());

                        MyApplication.updateUserInfos();
                    }
                } catch (Exception e) {
                }
            }
        };

        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/user/edit-user-info.api", param,
                names, cb);
    }


    /**
     * Runs without a loading indicator and fills the static mFreeAmount used by addListener and
     * the small-payment click.
     */
    private void getPointsInfo() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        param.put("userId", MyApplication.getUserInfo().getUserId());
        HttpCallback cb = new HttpCallback() {

            @Override
            public void onError(String msg) {
                toast(msg);
            }

            @Override
            public void onBack(JSONObject json) {
                try {
                    // "data" is read as a string and parsed again, so the response carries the
                    // points info as nested JSON text.
                    JSONObject data = new JSONObject(json.getString("data"));
                    mFreeAmount = data.getString("freeAmount");

                    // Same tip rules as addListener: the literal text "null" is treated as
                    // missing, "0" gives the switched-off text, and any other value gives the
                    // threshold text.
                    if(!StringUtils.isEmputy(mFreeAmount)&&!"null".equals(mFreeAmount)){
                        String string = MoneyUtils.getString(mFreeAmount)+"积分以下不需要验证支付密码";
                        if(mFreeAmount.equals("0")){
                            string = "已关闭小额免密码支付功能";
                        }
                        mNotPayTips.setText(string);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String[] names = { "userId", "loginRandCode" };
        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/integral/get-integral-info.api",
                param, names, cb);
    }


}
