/*
 * Launch screen with two paths. A returning user waits two seconds and moves on; on the first run
 * a guide pager is shown first. The first run is detected by the first_welcome40 preference, which
 * is then set. That run also deletes the app root directory and sets homeShowMode to "1". Both
 * paths end in startNextActivity, which opens BackGroundActivity and finishes this screen. The
 * callbacks share the delayed handler message, the background tap counter and the lazily built
 * start-button animation.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.service.TrafficService;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.FileUtil;
import cn.britevan.hme.utils.StoragePreference;
import cn.britevan.hme.view.DoubleScrollBar;
import cn.britevan.hme.view.GuidePager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;

public class WelcomeActivity extends OldBaseActivity {
	// 进入主页面标志
	private final int WelComeOver = 1;
	@ViewInject ( R.id.welcome_guidepager )
	private GuidePager mGuidePager;
	@ViewInject ( R.id.welcome_doublescrollbar )
	private DoubleScrollBar mDoubleScrollBar;
	@ViewInject ( R.id.welcome_skip )
	private TextView mSkip;
	@ViewInject ( R.id.welcom_start )
	private TextView mStart;
	@ViewInject ( R.id.welcom_bg )
	private ImageView mBG;
	/**
	 * Index of the previous guide page; -1 before any change, so the start button is hidden only
	 * when leaving page 3.
	 */
	private int mLastIndex = -1;
	/**
	 * Counts taps on the background image in this screen; reset in onCreate.
	 */
	private int mBGClicks = 0;
	// handler处理进入主页面
	private Handler handler = new Handler ( ) {
		@Override
		public void handleMessage ( Message msg ) {
			// Handles the delayed WelComeOver message on the main thread; onDestroy removes it, so
			// a closed screen cannot start the next one.
			switch ( msg.what ) {
				case WelComeOver :
					startNextActivity ( );
				break;
			}
		}
	};
	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		setMode ( 0 );
		super.onCreate ( savedInstanceState );

		setContentView(R.layout.welcome);
		ViewUtils.inject ( this );
		// The first-run flag is read before anything else; the next step drops the login-validity
		// flag on every launch, first run or not.
		String first = StoragePreference.ShareInstance ( ).get ( "first_welcome40" );
		// 进入欢迎页面移除检测用户登录失效的标志
		StoragePreference.ShareInstance ( ).remove ( "check_user_validity" );
		mBGClicks = 0;
		// Returning user: the background image gets its hidden tap actions and is made visible,
		// then the screen moves on after 2000 ms.
		if ( first != null && !first.equals ( "" ) ) {
			try {
				if ( mBG != null ) {
					mBG.setOnClickListener ( new View.OnClickListener ( ) {
						@Override
						public void onClick ( View view ) {
							mBGClicks ++;
							// Because the check is >= 2, the second tap and every later one show
							// the toast and start TrafficService again.
							if ( mBGClicks >= 2 ) {
								toast ( "您已进入流量监控模式" );
								Intent i = new Intent ( WelcomeActivity.this, TrafficService.class );
								startService ( i );
							}
						}
					} );
					mBG.setOnLongClickListener ( new View.OnLongClickListener ( ) {
						@Override
						public boolean onLongClick ( View view ) {
							toast ( "您已进入测试模式" );
							// A long press sets the global Constants.TEST flag for the rest of the
							// process.
							Constants.TEST = true;
							return true;
						}
					} );
					mBG.setVisibility ( View.VISIBLE );
				}
			} catch ( Exception e ) {
			}
			// This is outside the try, so even if setting up the background throws, the screen
			// still moves on after the delay.
			handler.sendEmptyMessageDelayed ( WelComeOver, 2 * 1000 );
		} else {    // 首次安装时
			// The flag is stored first, so later launches take the returning-user path. Deleting
			// the whole app root directory clears cached images left by any earlier install.
			StoragePreference.ShareInstance ( ).put ( "first_welcome40", "showed" );
			// 升级或第一次安装清除图片缓存
			FileUtil.deleteFileAndDirectory ( new File ( FileUtil.getAppRootDir ( ) ) );
			StoragePreference.ShareInstance ( ).put ( "homeShowMode", "1" );
			initView ( );
		}
	}
	public void initView ( ) {
		mGuidePager.setDoubleScrollBar ( mDoubleScrollBar );    // 绑定双向滚动跳
		mGuidePager.addOnChangeItemListener ( new GuidePager.OnChangeItemListener ( ) {
			@Override
			public void onChangeFinished ( int currentPage ) {
				// Page index 3 is treated as the last guide page; landing there animates the start
				// button in.
				if ( currentPage == 3 ) {   // 最后一页
					showBottom ( );
				} else if ( mLastIndex == 3 )
					mStart.setVisibility ( View.GONE );
				// Leaving page 3 hides the button again. For example, a swipe from 3 to 2 sees
				// mLastIndex 3 and hides it; a swipe from 1 to 2 leaves it alone.
				mLastIndex = currentPage;
			}
		} );
		mStart.setOnClickListener ( new View.OnClickListener ( ) {
			@Override
			public void onClick ( View view ) {
				startNextActivity ( );
			}
		} );
		mSkip.setOnClickListener ( new View.OnClickListener ( ) {
			@Override
			public void onClick ( View view ) {
				startNextActivity ( );
			}
		} );
	}
	// 跳转到主页面
	private void startNextActivity ( ) {
		Intent intent = new Intent ( );
		intent.setClass ( this, BackGroundActivity.class );
		startActivity ( intent );
		// Finishing right after startActivity keeps this screen out of the back stack. The
		// transition uses no enter animation and welcome_exit for the leaving screen.
		finish ( );
		overridePendingTransition ( 0, R.anim.welcome_exit );
	}
	@Override
	protected void onDestroy ( ) {
		if ( handler != null ) {
			handler.removeMessages ( WelComeOver );
			// Nulling the handler after removing the message makes this cleanup run only once.
			handler = null;
		}
		super.onDestroy ( );
	}
	@Override
	protected void onResume ( ) {
		super.onResume ( );
	}
	@Override
	protected void onPause ( ) {
		super.onPause ( );
	}
	@Override
	protected void finalize ( ) throws Throwable {
		super.finalize ( );
	}
	/**
	 * Built on the first visit to the last page and reused on later visits.
	 */
	private ValueAnimator showAnimation = null;
	private void showBottom ( ) {
		if ( showAnimation == null ) {
			// Overshoot interpolation briefly pushes the value above 1, so the button scales past
			// full size and settles at 1 within 300 ms.
			showAnimation = ValueAnimator.ofFloat ( 0f, 1f );
			showAnimation.setInterpolator ( new OvershootInterpolator ( ) );
			showAnimation.setDuration ( 300 );
			showAnimation.addListener ( new Animator.AnimatorListener ( ) {
				@Override
				public void onAnimationStart ( Animator animator ) {
					mStart.setVisibility ( View.VISIBLE );
				}
				@Override
				public void onAnimationEnd ( Animator animator ) {
				}
				@Override
				public void onAnimationCancel ( Animator animator ) {
				}
				@Override
				public void onAnimationRepeat ( Animator animator ) {
				}
			} );
			showAnimation.addUpdateListener ( new ValueAnimator.AnimatorUpdateListener ( ) {
				@Override
				public void onAnimationUpdate ( ValueAnimator animation ) {
					float va = ( Float ) animation.getAnimatedValue ( );
					ViewHelper.setAlpha ( mStart, va );
					ViewHelper.setScaleX ( mStart, va );
					ViewHelper.setScaleY ( mStart, va );
				}
			} );
		}
		// Cancelling before starting restarts from 0, so returning to the last page mid-animation
		// replays the whole animation.
		showAnimation.cancel ( );
		showAnimation.start ( );
	}
}
