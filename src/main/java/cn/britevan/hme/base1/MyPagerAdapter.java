/*
 * Base pager adapter holding its Context through a soft reference; getContext returns null before
 * setContext is called or after the reference is cleared.
 */
package cn.britevan.hme.base1;

import android.content.Context;
import android.support.v4.view.PagerAdapter;

import java.lang.ref.SoftReference;

public abstract class MyPagerAdapter extends PagerAdapter {


    /**
     * 生成该PagerAdapter的Context，以软引用持有
     */
    private SoftReference<Context> mContext=null;

    public void setContext(Context context) {
        mContext=new SoftReference<Context>(context);
    }


    public Context getContext() {
        return mContext==null?null:mContext.get();
    }

}
