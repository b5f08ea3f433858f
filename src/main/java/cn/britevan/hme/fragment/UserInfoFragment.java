/*
 * Shows and edits the signed-in user's profile and security settings, working from the user record
 * cached in MyApplication. onCreateView inflates and injects the layout, creates the pop-ups,
 * fills the labels through refreshUserData and wires the listeners. Each edit made in a pop-up
 * goes through modifyUserInfo, which posts the change and, on success, writes it back into the
 * cached UserInfo. Picking a head image runs initTempPath, then a camera or gallery request;
 * onActivityResult then compresses the image into that temp path and opens CropPictureActivity.
 * When the show animation ends, the password-free payment limit is loaded into the static
 * mFreeAmount.
 */
package cn.britevan.hme.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.activity.CropPictureActivity;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFragment extends BaseFragment {

    /**
     * Single shared instance handed out by newIntence; being static, it outlives any one
     * attachment and keeps its fields between openings.
     */
    public static UserInfoFragment mFragment;

    /**
     * Creates the fragment on the first call only; every later call returns the same object, so
     * state such as mTempFilePath and the pop-ups carries over between visits.
     */
    public static UserInfoFragment newIntence() {
        if(mFragment == null){
            mFragment = new UserInfoFragment();
        }
        return mFragment;
    }

    @ViewInject(R.id.userinfo_bg)
    private View mBGView;
    @ViewInject(R.id.userinfo_contentbody)
    private View mContentBody;
    @ViewInject(R.id.userinfo_lin_header)
    private LinearLayout mLinHeader;
    @ViewInject(R.id.userinfo_lin_img_head)
    private ImageView mHead;
    @ViewInject(R.id.userinfo_lin_text_nickname)
    private TextView mNickName;
    @ViewInject(R.id.userinfo_lin_text_nickname)
    private TextView mNickNameLin;
    @ViewInject(R.id.userinfo_lin_text_sex)
    private TextView mSex;
    @ViewInject(R.id.userinfo_lin_text_brithday)
    private TextView mBrithday;
    @ViewInject(R.id.userinfo_lin_text_address)
    private TextView mAddress;
    @ViewInject(R.id.userinfo_text_mall)
    private TextView mRegionNameView;

    @ViewInject(R.id.usercenter_username)
    private TextView mUserNameView;
    @ViewInject(R.id.usercenter_phone)
    private TextView mPhoneTextView;
    @ViewInject(R.id.usercenter_user_head)
    private ImageView mUserHeader;
    @ViewInject(R.id.usercenter_vip)
    private ImageView mVipImageView;
    @ViewInject(R.id.userinfo_scroll_bar)
    private HorizontalScrollBar mBar;
    @ViewInject(R.id.userinfo_ptcv)
    private PagerTitleCropView mTitleCropView;
    @ViewInject(R.id.userinfo_viewpager)
    private TitleCropViewPager mViewPager;
    @ViewInject(R.id.accountlist_layout)
    private AccountListLayout mAccountListLayout;
    @ViewInject(R.id.userinfo_not_pay_tips)
    private TextView mNotPayTips;
    /**
     * Password-free payment limit as text from the points API. Empty means not fetched yet, which
     * ClickMethod tests; being static, every instance reads the same value.
     */
    public static String mFreeAmount = "";

    /**
     * Pop-ups are created once in initView and reused for every tap on their rows.
     */
    private BaseFragmentActivity mActivity;
    private ChooseTakeOrPhotoPopWindow mTakeOrPhotoPopWindow;
    private EditUserInfoFeildsDialog mEditUserInfoFeildsPopWindow;
    private ChooseBoyOrGirlPopWindow mBoyOrGirlPopWindow;
    private ChooseDatePopWindow mDatePopWindow;
    private PictureBrowsePopWindow mBrowsePopWindow;
    private ChooseShopFilterPopWindow mFilterPopWindow;

    /**
     * Request codes for the camera and gallery intents; onActivityResult tells the two results
     * apart only by these values.
     */
    private int TakePhotoCode = 0;
    private int ChoosePhotoCode = 1;
    /**
     * Camera output file and destination of the compressed image, renamed by initTempPath before
     * each pick.
     */
    private String mTempFilePath = "";
    private String mUploadFilePath = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Loggers.e("onAttach");
        // Registered here and removed in onDetach, so profile changes announced through
        // MyApplication re-run refreshUserData only while attached.
        MyApplication.addUserInfoUpdateListener(mUserInfoUpdateListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Loggers.e("onDetach");
        MyApplication.removeUserInfoUpdateListener(mUserInfoUpdateListener);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        Loggers.e("UserInfoFragment onFragmentResume");
        // Rebuilds the tip from the cached amount, so the text is right on return without a new
        // request; an empty or "null" value leaves the tip as it is.
        if (!mFreeAmount.equals("") && !"null".equals(mFreeAmount)) {
            String shows = MoneyUtils.getString(mFreeAmount) + "积分以下不需要验证支付密码";
            if (mFreeAmount.equals("0"))
                shows = "已关闭小额免密码支付功能";
            mNotPayTips.setText(shows);
        }
        // The account list reloads on every resume, as well as when the pager settles on page
        // index 2.
        mAccountListLayout.refreshData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = View.inflate(getActivity(), R.layout.fragment_userinfo, null);
        // Injection must come first: initView uses the injected views, refreshUserData fills the
        // injected labels, and initListener needs the pop-ups that initView creates.
        ViewUtils.inject(this, mView);
        initView();
        refreshUserData();
        initListener();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        // The show animator runs 0 to 1 with overshoot, so its value briefly passes 1; the back
        // animator runs 1 to 0 linearly. Both last 500 ms.
        setShowValueAnimator(ValueAnimator.ofFloat(0f, 1f)).setDuration(500).setInterpolator(new OvershootInterpolator());
        setBackValueAnimator(ValueAnimator.ofFloat(1, 0f)).setDuration(500).setInterpolator(new LinearInterpolator());
        mActivity = (BaseFragmentActivity) getActivity();
        mViewPager.setHorizontalScrollBar(mBar);
        mViewPager.setPagerTitleCropView(mTitleCropView);
        mTakeOrPhotoPopWindow = new ChooseTakeOrPhotoPopWindow(mActivity);
        mEditUserInfoFeildsPopWindow = new EditUserInfoFeildsDialog(mActivity);
        mBoyOrGirlPopWindow = new ChooseBoyOrGirlPopWindow(mActivity);
        mDatePopWindow = new ChooseDatePopWindow(mActivity);
        mBrowsePopWindow = new PictureBrowsePopWindow(mActivity);
        mFilterPopWindow = new ChooseShopFilterPopWindow(mActivity);
        // Anchors the region filter pop-up below the top divider line.
        mFilterPopWindow.setShowAtDownView(mView.findViewById(R.id.userinfo_top_line));
    }

    /**
     * One handler for every clickable row and the back button, dispatched on view id; ids missing
     * from the annotation never reach it.
     */
    @OnClick({R.id.usercenter_user_head, R.id.userinfo_lin_head, R.id.userinfo_lin_nickname,
            R.id.userinfo_lin_sex, R.id.userinfo_lin_brithday, R.id.userinfo_lin_address, R.id.userinfo_lin_mall, R.id.com_title_back,
            R.id.userinfo_safe_login_psd, R.id.userinfo_safe_pay_psd, R.id.userinfo_safe_no_pay_psd})
    public void ClickMethod(View v) {
        switch (v.getId()) {
            case R.id.com_title_back:
                finishFragment();
                break;
            case R.id.userinfo_lin_head:
                mTakeOrPhotoPopWindow.showCenterPop();
                break;
            case R.id.userinfo_lin_nickname:
                // The dialog is prefilled with the current nickname; its OK listener in
                // initListener sends the edited text.
                mEditUserInfoFeildsPopWindow.show(mNickName.getText().toString().trim());
                break;
            case R.id.userinfo_lin_sex:
                mBoyOrGirlPopWindow.showCenterPop();
                break;
            case R.id.userinfo_lin_brithday:
                // Preloads the date picker with the birthday label text before showing it.
                mDatePopWindow.setDateShow(mBrithday.getText().toString().trim());
                mDatePopWindow.showCenterPop();
                break;
            case R.id.userinfo_lin_mall:
                // The filter listener in initListener acts only on selections reported with who
                // equal to 0.
                mFilterPopWindow.show(0);
                break;
            case R.id.userinfo_lin_address:
                MyApplication.showLoading(getActivity());
                break;
            // Login password change; inType 0 and modifyType 0 go to ModifyPsdFragment as extras.
            case R.id.userinfo_safe_login_psd:
                Intent intent3 = new Intent();
                intent3.putExtra("inType", 0);
                intent3.putExtra("modifyType", 0);
                startFragment(mActivity, ModifyPsdFragment.newIntence(), intent3);
                break;
            case R.id.userinfo_safe_pay_psd:
                // With a payment password already set (getHasPayPwd() == 1),
                // ChooseModifyPsdFragment opens with inType 1. Otherwise ModifyPsdFragment opens
                // with modifyType 2, the same route the next case takes without a payment
                // password.
                if (MyApplication.getUserInfo().getHasPayPwd() == 1) {
                    Intent intent2 = new Intent();
                    intent2.putExtra("inType", 1);
                    startFragment(mActivity, ChooseModifyPsdFragment.newIntence(), intent2);
                } else {
                    Intent intent2 = new Intent();
                    intent2.putExtra("modifyType", 2);
                    startFragment(mActivity, ModifyPsdFragment.newIntence(), intent2);
                }
                break;
            case R.id.userinfo_safe_no_pay_psd:
                if (MyApplication.getUserInfo().getHasPayPwd() == 1) {
                    // If the limit is not loaded yet, this tap only starts getPointsInfo and does
                    // not navigate. A later tap, after the response has filled mFreeAmount, opens
                    // NotPsdPayFragment; if the response leaves it empty, each tap fetches again.
                    if (mFreeAmount.equals("")) {
                        getPointsInfo();
                    } else {
                        startFragment(mActivity, NotPsdPayFragment.newIntence());
                    }
                } else {
                    Intent intent2 = new Intent();
                    intent2.putExtra("modifyType", 2);
                    startFragment(mActivity, ModifyPsdFragment.newIntence(), intent2);
                }

                break;
            case R.id.usercenter_user_head:
                // Wraps the single head image URL in a list, the form the browse pop-up takes.
                List<String> temp = new ArrayList<String>();
                temp.add(MyApplication.getUserInfo().getHeadImg());
                mBrowsePopWindow.showCenterPop(temp);
                break;
        }
    }

    /**
     * Makes sure the uploads cache folder exists, then picks a new file name from "img" plus the
     * current time in milliseconds and deletes any file already there. A failure is only printed
     * and may leave the previous mTempFilePath in place.
     */
    public void initTempPath() {
        try {
            String wj = FileUtil.SDCARD_PAHT + FileUtil.CACHE_IMAGE_SUFFIX
                    + "uploads" + File.separator;
            File filesp = new File(wj);
            if (!filesp.exists()) {
                filesp.mkdirs();
            }
            mTempFilePath = wj + "img" + System.currentTimeMillis() + ".jpg";
            File files = new File(mTempFilePath);
            if (files.exists()) {
                files.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches compress the picked image, overwrite mTempFilePath with it and start
     * CropPictureActivity with that path; if compression returns null, nothing is saved and
     * cropping is skipped. The requests were started through the host activity, so its results
     * reach this method only when that activity passes them on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChoosePhotoCode && resultCode == Activity.RESULT_OK) {
            // The gallery returns a content URI, so it is turned into a file path before
            // compressing; the compressed bitmap is then written to the temporary upload path.
            String srcPath = BitmapTools.getRealFilePath(mActivity, data.getData());
            Bitmap temp = BitmapTools.CompressPictureToBitmap(srcPath, 800);
            if (temp != null) {
                //压缩图片不成功不执行后面步骤
                mUploadFilePath = mTempFilePath;
                BitmapTools.saveBitmap(temp, mTempFilePath);
                Intent inetnt = new Intent();
                inetnt.setClass(mActivity, CropPictureActivity.class);
                inetnt.putExtra("path", mTempFilePath);
                startActivity(inetnt);
            } else {
                LogUtils.e("temp != null");
            }
        } else if (requestCode == TakePhotoCode && resultCode == Activity.RESULT_OK) {
            Bitmap temp = BitmapTools.CompressPictureToBitmap(mTempFilePath, 800);
            if (temp != null) {
                mUploadFilePath = mTempFilePath;
                BitmapTools.saveBitmap(temp, mTempFilePath);
                Intent inetnt = new Intent();
                inetnt.setClass(mActivity, CropPictureActivity.class);
                inetnt.putExtra("path", mTempFilePath);
                startActivity(inetnt);
            } else {
                LogUtils.e("temp != null");
            }
        }
        // Logged for every result, including cancelled ones and unknown request codes, which
        // otherwise fall through and do nothing.
        Loggers.e("requestCode=" + requestCode + ",resultCode=" + resultCode);
    }

    /**
     * Connects each pop-up's buttons to the request that saves its value; it must run after
     * initView has created the pop-ups.
     */
    private void initListener() {
        mTakeOrPhotoPopWindow.setTakeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTempPath();
                Loggers.e("take mTempFilePath = " + mTempFilePath);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes the full image to this file rather than returning it in
                // the intent, which is why onActivityResult reads mTempFilePath instead of the
                // intent data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTempFilePath)));
                mActivity.startActivityForResult(intent, TakePhotoCode);
            }
        });
        mTakeOrPhotoPopWindow.setPhotoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new temp path is still needed here, because the compressed gallery image is
                // saved there.
                initTempPath();
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                mActivity.startActivityForResult(intent, ChoosePhotoCode);
            }
        });
        mEditUserInfoFeildsPopWindow.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String string = mEditUserInfoFeildsPopWindow.getEditString();
                modifyUserInfo(new String[]{"nickname"}, new String[]{string});
            }
        });
        mBoyOrGirlPopWindow.setBoyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSex.setText("男");
                // The label changes before the request, while the cached UserInfo takes code 0, 1
                // or 2 only after a successful reply. Integer objects are used because
                // modifyUserInfo casts sex values to Integer.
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
                // Sends whatever string the picker returns as the birthday value.
                modifyUserInfo(new String[]{"birthday"}, new String[]{date});
            }
        });
        mFilterPopWindow.setOnSelectedShopFilterListener(new ChooseShopFilterPopWindow.onSelectedShopFilterListener() {
            @Override
            public void onSelected(int who, RegionDO regionDO, ShopTypeDO shopTypeDO, SortDO sortDO) {
                // Only who == 0 carries a region to save; the shop type and sort arguments are
                // ignored here.
                switch (who) {
                    case 0:
                        modifyUserInfo(new String[]{"regionName"}, new String[]{regionDO.name});
                        break;
                    default:
                        break;
                }
            }
        });
        mAccountListLayout.setBindOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent3 = new Intent();
                startFragment(mActivity, BinderAccountFragment.newIntence(), intent3);
            }
        });

        // Refreshes the account list each time paging finishes on page index 2.
        mViewPager.addOnChangeItemListener(new TitleCropViewPager.OnChangeItemListener() {
            @Override
            public void onChangeFinished(int currentPage) {
                if(currentPage == 2){
                    mAccountListLayout.refreshData();
                }
            }
        });
    }

    /**
     * Up to va 0.8, only the background and header fade in; above 0.8 the content fades in and
     * slides up. With a measured height of 400, moveh is 100 (integer division before conversion
     * to float), and va 0.9 gives alpha (0.9 - 0.8) / 0.2 = 0.5 and a translation of 100 - 90 =
     * 10. When the overshoot pushes va past 1, the translation turns negative and the content
     * rises briefly above its rest position.
     */
    @Override
    public void ShowAnimationUpdate(ValueAnimator animation) {
        super.ShowAnimationUpdate(animation);
        float va = (Float) animation.getAnimatedValue();
        ViewHelper.setAlpha(mBGView, va);
        ViewHelper.setAlpha(mLinHeader, va);
        if (va <= 0.8f) {
            ViewHelper.setAlpha(mContentBody, 0f);
        } else {
            ViewHelper.setAlpha(mContentBody, (va - 0.8f) / 0.2f);
            float moveh = mContentBody.getMeasuredHeight() / 4;
            ViewHelper.setTranslationY(mContentBody, moveh - va * moveh);
        }
    }

    /**
     * Pins the content to its exact final alpha and position, whatever the last update left, and
     * then loads the payment limit.
     */
    @Override
    public void ShowAnimationEnd(Animator animator) {
        super.ShowAnimationEnd(animator);
        ViewHelper.setAlpha(mContentBody, 1f);
        ViewHelper.setTranslationY(mContentBody, 0);
        getPointsInfo();
    }

    /**
     * Same mapping as ShowAnimationUpdate while va falls from 1 to 0: the content fades out and
     * slides down until va drops under 0.8, after which it is hidden. The strict < here and the <=
     * in the show callback give the same alpha at 0.8, because the formula also yields 0 there.
     */
    @Override
    public void BackAnimationUpdate(ValueAnimator animation) {
        super.BackAnimationUpdate(animation);
        float va = (Float) animation.getAnimatedValue();
        ViewHelper.setAlpha(mBGView, va);
        ViewHelper.setAlpha(mLinHeader, va);
        if (va < 0.8f) {
            ViewHelper.setAlpha(mContentBody, 0f);
        } else {
            ViewHelper.setAlpha(mContentBody, (va - 0.8f) / 0.2f);
            float moveh = mContentBody.getMeasuredHeight() / 4;
            ViewHelper.setTranslationY(mContentBody, moveh - va * moveh);
        }
    }

    @Override
    public void finishFragment() {
        showAllFragments();
        super.finishFragment();
    }

    @Override
    public String getFragmentName() {
        return getClass().getSimpleName();
    }

    /**
     * Copies the cached UserInfo into the labels; empty text fields leave a label unchanged rather
     * than clearing it. Sex codes 1 and 2 have their own labels, and any other value, including 0,
     * shows the first one.
     */
    private void refreshUserData() {
        UserInfo userInfo = MyApplication.getUserInfo();

        if (!StringUtils.isEmputy(userInfo.getNickname())) {
            mUserNameView.setText(userInfo.getNickname());
            mNickNameLin.setText(userInfo.getNickname());
        }
        if (!StringUtils.isEmputy(userInfo.getPhone())) {
            // The phone number is shown in its starred form from StringUtils.getStarPhone.
            mPhoneTextView.setText(StringUtils.getStarPhone(userInfo.getPhone()));
        }
        if (!StringUtils.isEmputy(userInfo.getHeadImg())) {
            displayRoundCenter(mHead, userInfo.getHeadImg(), -1);
            displayRoundCenter(mUserHeader, userInfo.getHeadImg(), -1);
        }
        String sex = "男";
        if (userInfo.getSex() == 1) {
            sex = "女";
        } else if (userInfo.getSex() == 2) {
            sex = "保密";
        }
        mSex.setText(sex);
        if (!StringUtils.isEmputy(userInfo.getBirthday())) {
            mBrithday.setText(userInfo.getBirthday());
        }
        if (!StringUtils.isEmputy(userInfo.getRegionName())) {
            mRegionNameView.setText(userInfo.getRegionName());
        }
        // Level n (1-based) maps to vips[n - 1]
        int[] vips = new int[]{R.drawable.vip1_icon, R.drawable.vip2_icon, R.drawable.vip3_icon, R.drawable.vip4_icon, R.drawable.vip5_icon,
                R.drawable.vip6_icon, R.drawable.vip7_icon, R.drawable.vip8_icon, R.drawable.vip9_icon, R.drawable.vip10_icon};
        // Levels outside 1 to 10, such as 0 or 11, leave the current icon in place instead of
        // indexing past the array.
        if (userInfo.getLevelId() > 0 && userInfo.getLevelId() <= vips.length)
            mVipImageView.setImageResource(vips[userInfo.getLevelId() - 1]);
    }

    /**
     * Re-reads the cached user record whenever MyApplication reports a change.
     */
    private UserInfoUpdateListener mUserInfoUpdateListener = new UserInfoUpdateListener() {

        @Override
        public void updateUserInfo() {
            refreshUserData();
        }
    };

    /**
     * Posts one or more profile fields to edit-user-info.api. key and value are parallel arrays,
     * so value needs at least as many entries as key. The loading indicator shown here is
     * dismissed in both callbacks.
     */
    private void modifyUserInfo(final String[] key, final Object[] value) {
        MyApplication.showLoading(getActivity());
        Map<String, Object> param = new HashMap<String, Object>();
        for (int i = 0; i < key.length; i++) {
            param.put(key[i], value[i]);
        }
        // These are added after the fields, so a field named userId or loginRandCode would be
        // overwritten by them.
        param.put("userId", MyApplication.getUserInfo().getUserId());
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        MyApplication.getHtmlUitls().xUtils(mActivity, HttpRequest.HttpMethod.POST, "api/user/edit-user-info.api", param,
                new String[]{"userId", "loginRandCode"}, new HttpCallback() {
            @Override
            public void onError(String msg) {
                toast(msg);
                MyApplication.dismissLoading(getActivity());
            }

            @Override
            public void onBack(JSONObject json) {
                MyApplication.dismissLoading(getActivity());
                try {
                    // The data field is parsed as a plain string; null or empty returns here
                    // without the success toast and without touching the cached record.
                    String temps = (String) JsonUtil.fromJson(json.getString("data"),
                            new TypeToken<String>() {
                            }.getType());
                    if(temps == null || "".equals(temps))
                        return;
                    toast("修改成功");
                    // Applies each sent value to the cached UserInfo; keys other than these four
                    // are sent but not stored locally. The casts follow what the callers pass:
                    // String for nickname, birthday and regionName, and Integer for sex.
                    for (int i = 0; i < key.length; i++) {
                        if (key[i].equals("nickname"))
                            MyApplication.getUserInfo().setNickname((String) value[i]);
                        else if (key[i].equals("sex"))
                            MyApplication.getUserInfo().setSex((Integer) value[i]);
                        else if (key[i].equals("birthday"))
                            MyApplication.getUserInfo().setBirthday((String) value[i]);
                        else if (key[i].equals("regionName"))
                            MyApplication.getUserInfo().setRegionName((String) value[i]);
                    }
                    // The updated record goes to UserInfoUtils.refreshLoginInfo, and then
                    // MyApplication.updateUserInfos is called; this fragment's registered listener
                    // re-runs refreshUserData when it is notified.
                    UserInfoUtils.refreshLoginInfo(MyApplication.getUserInfo());
                    MyApplication.updateUserInfos();
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Loads the password-free payment limit into the shared mFreeAmount and updates the tip. On
     * error it only shows a toast and leaves mFreeAmount as it was, so an empty value makes the
     * next tap on that row fetch again.
     */
    private void getPointsInfo() {
        final Map<String, Object> param = new HashMap<String, Object>();
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        param.put("userId", MyApplication.getUserInfo().getUserId());
        MyApplication.getHtmlUitls().xUtils(getBaseFragmentActivity(), HttpRequest.HttpMethod.POST,
                "api/integral/get-integral-info.api", param, new String[]{"userId", "loginRandCode"}, new HttpCallback() {
                    @Override
                    public void onError(String msg) {
                        toast(msg);
                    }

                    @Override
                    public void onBack(JSONObject json) {
                        try {
                            // If data is not a JSON object or lacks freeAmount, a JSONException is
                            // thrown, printed, and mFreeAmount keeps its old value.
                            mFreeAmount = new JSONObject(json.getString("data")).getString("freeAmount");
                            if (!StringUtils.isEmputy(mFreeAmount) && !"null".equals(mFreeAmount)) {
                                String shows = MoneyUtils.getString(mFreeAmount) + "积分以下不需要验证支付密码";
                                // For example, "0" shows the switched-off message; any other
                                // amount is formatted by MoneyUtils and followed by the points
                                // threshold text.
                                if (mFreeAmount.equals("0"))
                                    shows = "已关闭小额免密码支付功能";
                                mNotPayTips.setText(shows);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
