/*
 * Base activity that, in onCreate, wraps itself in a SwipeBackLayout (mode 1, the default, when
 * swiping is on), an AlphaLayout (mode 2), or nothing (mode 0). The mode and swipe flag decide in
 * onCreate which layout is attached, so subclasses set them before calling super.onCreate. Back,
 * setRightFling and onBackPressed branch on the same mode afterwards. Activity launches and
 * finishes run with no window transition.
 */
package cn.britevan.hme.base1;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.britevan.hme.R;
import cn.britevan.hme.utils.Loggers;

/**
 * 侧滑退出Activity
 *
 */
public class SwipeBackActivity extends BaseActivity{
	public void setSwipeBack(boolean swip){
    	isSwipeBack=swip;
    }
    
    /**
     * 设置Activity打开方式，需在onCreate之前调用
     */
    public void setMode(int m){
    	mode=m;
    }
    
    //设置模式（Activity打开方式）如mode=0:正常打开 1:右滑关闭 2:AlphaLayout
    protected SwipeBackLayout layout;
    private AlphaLayout alphaLayout;
    private int mode=1;
	private onBackPressedListener mBackPressedListener;
    
    private boolean isSwipeBack=true;//是否右划动返回
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Exceptions while building or attaching either layout are only printed, leaving that
        // field null and the activity without the wrapper; a mode other than 1 or 2 attaches
        // nothing.
        switch(mode){
        case 1:
        	if(isSwipeBack){
        		try{
                    layout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.activity_base, null);
        			layout.attachToActivity(this);
        		}catch(Exception e){
        			e.printStackTrace();
        		}
        	}
        	break;
        case 2:
        	try {
				alphaLayout = new AlphaLayout(this, null);
				alphaLayout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				alphaLayout.attachToActivity(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
        	break;
        }
    }
    
    public void initFinish(){
    }

    public void backFinish(){
    }

    /**
     * 设置右滑手势是否起作用
     * @param isFling
     */
    public void setRightFling(boolean isFling){
        // Only mode 1 forwards the flag, and only once the swipe layout exists.
        switch(mode){
            case 1:
                if(layout!=null){
                    layout.setIsRightFling(isFling);
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public void startActivity(Intent intent) {
    	super.startActivity(intent);
    	// Passing 0 for both the enter and exit animation is what removes the transition.
    	overridePendingTransition(0, 0);
    }
    
    @Override
	public void finish() {
    	super.finish();
    	overridePendingTransition(0, 0);
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Loggers.e("销毁"+this.getClass().getSimpleName());
	}

	@Override
	public void onBackPressed() {
		// A listener returning true consumes the press; otherwise mode 0, or mode 1 with swiping
		// off, uses the default, while mode 1 with swiping on and mode 2 go through Back.
		if (mBackPressedListener == null || !mBackPressedListener.onBackPressed()) {
			switch(mode){
				case 0:
					super.onBackPressed();
					break;
				case 1:
					if(!isSwipeBack){
						super.onBackPressed();
					}else{
						Back();
					}
					break;
				case 2:
					Back();
					break;
			}
		}
	}
	
	/**
	 * 返回
	 */
	public void Back(){
		// Relies on the layout attached in onCreate for the current mode; other modes do nothing.
		switch(mode){
			case 1:
				layout.back();
				break;
			case 2:
				alphaLayout.back();
				break;
		}
	}
	
	/**
     * 设置BackPressed监听器
     * @param listener
     */
    public void setOnBackPressedListener(onBackPressedListener listener){
    	mBackPressedListener = listener;
    }
    
    /**
     * 自定义BackPressed监听接口
     */
    public interface onBackPressedListener {
		public boolean onBackPressed();
	}
}
