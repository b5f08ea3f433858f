/*
 * A layout that, on its first measure pass, finds its child list view and builds the account list:
 * an adapter over an initially empty list of accounts, plus an "add account" footer row. A
 * refresh, from pull-to-refresh or refreshData, POSTs the current user's id and login code to the
 * account-list endpoint. On success it replaces the list contents with the parsed "data" array.
 * Item taps go to ChooseAccountListener.chooseAccount and footer taps go to the listener given to
 * setBindOnClickListener. Every completed request, success or error, calls dataBack. Until that
 * first measure the model is null, so the getters return null and refreshData does nothing.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.AccountListListAdapter;
import cn.britevan.hme.interfaces.AdapterItemClickListener;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.interfaces.InitViewCallBack;
import cn.britevan.hme.model.AccountInfo;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountListLayout extends LinearLayout implements InitViewCallBack {

    private AccountListModel accountListModel;
    /**
     * Guards onMeasure so the model is created and initialised only once, even though measuring
     * happens many times.
     */
    boolean isFrist = true;
    private ChooseAccountListener mAccountListener;
    /**
     * Receives footer ("add account") clicks, forwarded by the model's listener at click time.
     */
    private OnClickListener mClickListener;

    public AccountListLayout(Context context) {
        super(context);
        init();
    }

    public AccountListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AccountListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setBindOnClickListener(OnClickListener listener) {
        mClickListener = listener;
    }

    /**
     * The model is built here rather than in a constructor, so findViewById runs when the list
     * view child is already in place.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isFrist) {
            accountListModel = new AccountListModel(this);
            accountListModel.init();
            isFrist = false;
        }
    }

    private void init() {

    }

    /**
     * Does nothing before the first measure, so a refresh requested that early sends no request.
     */
    public void refreshData() {
        if (accountListModel != null) {
            accountListModel.refreshData();
        }
    }

    @Override
    public View getView() {
        return this;
    }


    /**
     * This getter and the two that follow return null until the first measure has created the
     * model.
     */
    public AccountListListAdapter getAccountListListAdapter() {
        return accountListModel != null ? accountListModel.getAccountListListAdapter() : null;
    }


    /**
     * Returns the list that was handed to the adapter; refreshData clears and refills it in place.
     */
    public List<AccountInfo> getData() {
        return accountListModel != null ? accountListModel.getData() : null;
    }


    public View getAddView() {
        return accountListModel != null ? accountListModel.getAddView() : null;
    }

    public void setChooseAccountListener(ChooseAccountListener listener) {
        mAccountListener = listener;
    }

    /**
     * chooseAccount receives the tapped account; dataBack fires after each account-list request
     * finishes, whether it failed or succeeded.
     */
    public interface ChooseAccountListener {
        public void chooseAccount(AccountInfo accountInfo);

        public void dataBack();
    }

    /**
     * An inner (non-static) class, so its callbacks read the outer mAccountListener and
     * mClickListener when each event fires; listeners set after init still take effect.
     */
    public class AccountListModel {
        InitViewCallBack mCallBack;
        private MyListView1 listView;
        private AccountListListAdapter mAdapter;
        private View addAccount;
        private List<AccountInfo> mData;

        public AccountListModel(InitViewCallBack initViewCallBack) {
            mCallBack = initViewCallBack;
        }

        /**
         * Does not load data itself; the list stays empty until refreshData runs.
         */
        public void init() {
            listView = (MyListView1) mCallBack.getView().findViewById(R.id.accountlist_listview);
            listView.setMode(2);
            mData = new ArrayList<>();
            mAdapter = new AccountListListAdapter(mCallBack.getContext(), mData);
            listView.setAdapter(mAdapter);
            addAccount = View.inflate(mCallBack.getContext(), R.layout.listitem_accountlist_add, null);
            listView.addFooterView(addAccount);
            initListener();
        }

        public List<AccountInfo> getData() {
            return mData;
        }

        public View getAddView() {
            return addAccount;
        }

        /**
         * Only refresh is handled; onLoadMore is left empty, so there is no paging.
         */
        public void initListener() {
            listView.setOnRefreshLoadListener(new MyListView1.OnRefreshLoadListener() {
                @Override
                public void onRefresh() {
                    refreshData();
                }

                @Override
                public void onLoadMore() {

                }
            });
            mAdapter.setAdapterItemClickListener(new AdapterItemClickListener() {
                @Override
                public void itemClick(int position) {
                    // The adapter's position is used directly as an index into mData.
                    if (mAccountListener != null) {
                        mAccountListener.chooseAccount(mData.get(position));
                    }
                }
            });

            addAccount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onClick(v);
                    }
                }
            });
        }

        public AccountListListAdapter getAccountListListAdapter() {
            return mAdapter;
        }

        /**
         * Reads the user id and login code from MyApplication's user info each time, so it
         * reflects whoever is logged in at the moment of the call.
         */
        public void refreshData() {
            Map<String, Object> param = new HashMap<>();
            param.put("userId", MyApplication.getUserInfo().getUserId());
            param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
            MyApplication.getHtmlUitls().xUtils(mCallBack.getContext(),
                    HttpRequest.HttpMethod.POST, "api/user/get-account-list.api", param, new String[]{"userId", "loginRandCode"},
                    new HttpCallback() {
                        @Override
                        public void onError(String msg) {
                            // The listener is told first, then the pull-to-refresh indicator is
                            // stopped, then the error message is shown.
                            if (mAccountListener != null) {
                                mAccountListener.dataBack();
                            }
                            listView.onRefreshComplete();
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onBack(JSONObject json) {
                            if (mAccountListener != null) {
                                mAccountListener.dataBack();
                            }
                            listView.onRefreshComplete();
                            try {
                                String tmps = json.getString("data");
                                List<AccountInfo> temps = JsonUtil.fromJson(tmps, new TypeToken<List<AccountInfo>>() {
                                }.getType());
                                // A null parse result or a JSONException (for example, a response
                                // without "data") only logs, leaving the previous rows shown; an
                                // empty "data" array clears every row.
                                if (temps != null) {
                                    mData.clear();
                                    mData.addAll(temps);
                                    mAdapter.notifyDataSetChanged();

                                } else {
                                    Loggers.e("temps is null");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Loggers.e("JSONException =" + e.toString());
                            }
                        }

                    }
            );

        }

    }

}
