/*
 * Loads images from URIs into ImageViews through one xUtils BitmapUtils per instance, with disk
 * caching in the app's image cache directory and memory caching. The display methods differ only
 * in the load callback they pass. The callbacks post-process the finished bitmap: they fade it in,
 * resize the view to keep the bitmap's aspect ratio, crop to a ratio with rounded corners,
 * square-crop with rounded corners, or pass it to a ControlImageView. The callbacks are inner
 * classes and use the enclosing loader's fadeInDisplay.
 */
package cn.britevan.hme.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.britevan.hme.R;
import cn.britevan.hme.view.ControlImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.util.LogUtils;

/**
 *	支持压缩的加载图片类 ,防止OOM
 */

public class xUtilsImageLoader {
	private Context mContext;
	private BitmapUtils bitmapUtils;
	/**
	 * Both constructors use FileUtil.getCacheImageDir() as the disk cache and decode to RGB_565,
	 * which takes two bytes per pixel instead of four and has no alpha channel. This one sets no
	 * loading or failure placeholder.
	 */
	public xUtilsImageLoader(Context context) {
		mContext = context;
		bitmapUtils = new BitmapUtils(mContext,FileUtil.getCacheImageDir()); 
		bitmapUtils.configMemoryCacheEnabled(true);
	    bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}
	
	/**
	 * Also registers resource ids shown while loading and on failure, as defaults for every
	 * display call on this loader.
	 */
	public xUtilsImageLoader(Context context,int defaultImageResid,int defaultFailimgResid) {
		mContext = context;
		bitmapUtils = new BitmapUtils(mContext,FileUtil.getCacheImageDir()); 
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDefaultLoadingImage(defaultImageResid);
		bitmapUtils.configDefaultLoadFailedImage(defaultFailimgResid);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}
	
    /**
     * Static, so every loader instance and every fade uses this one drawable as the first, fully
     * shown layer.
     */
    private final static ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);

    /**
     * Cross-fades from the transparent layer to the bitmap over 500 ms. It replaces whatever
     * drawable the view had before.
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable =    
                new TransitionDrawable(new Drawable[]{    
                        TRANSPARENT_DRAWABLE,    
                        new BitmapDrawable(imageView.getResources(), bitmap)    
        });   
        imageView.setImageDrawable(transitionDrawable);
        int duration = 500;
        transitionDrawable.startTransition(duration);
    }
    
    /**
     * Exposes the underlying BitmapUtils, so configuration changes made through it affect all
     * later display calls on this loader.
     */
    public BitmapUtils getBitmapUtils() {
    	return bitmapUtils;
    }
    
    /**
     * 图片缩放到控件的宽度，高度自适应
     * @param imageview
     * @param uri
     */
    public void displayBiLiWidth(ImageView imageview,String uri){
    	bitmapUtils.display(imageview, uri,new BiLiWidthBitmapLoadCallBack());    	
	}
    /**
     * Each display method passes a new callback instance, so per-call settings such as a corner
     * radius stay separate between requests.
     */
    public void display(ImageView imageview,String uri){  
        bitmapUtils.display(imageview, uri,new CustomBitmapLoadCallBack());    
    }
    
    public void displayRoundCenter(ImageView imageview,String uri,int coner){  
        bitmapUtils.display(imageview, uri,new RoundCenterBitmapCallBack(coner));    
    }
    
    public void displayRoundBiLiCenter(ImageView imageview,String uri,float widthBili, float heightBili,int coner){
        bitmapUtils.display(imageview, uri,new BiLiBitmapLoadCallBack(widthBili,heightBili,coner));  
    }
    
    public void displayControlImageView(ControlImageView imageview,String uri){  
        bitmapUtils.display(imageview, uri,new ControlBitmapLoadCallBack());    
    }
    
    /**
     * Plain fade-in: the library's default completion runs first, then the fade replaces the
     * view's drawable. onLoadFailed is empty here and in the other callbacks, so none of them
     * applies the failure drawable it receives.
     */
    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {  
    	@Override  
        public void onLoading(ImageView container, String uri,  
                BitmapDisplayConfig config, long total, long current) {
    		// Logs each progress update for the URI; nothing is shown in the view while loading.
    		LogUtils.i("=====onLoading========"+uri);
        }
        @Override  
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {  
        	
        } 
        
        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,  
                BitmapDisplayConfig config, BitmapLoadFrom from) {  
            super.onLoadCompleted(container, uri, bitmap, config, from);
            fadeInDisplay(container, bitmap);              
        }  
    }
    
    public class BiLiWidthBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {  
    	
    	@Override  
        public void onLoading(ImageView container, String uri,  
                BitmapDisplayConfig config, long total, long current) {
    		LogUtils.i("=====onLoading========"+uri);

        }
        @Override  
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {  
        	
        } 
        
        @Override
        public void onLoadCompleted(final ImageView container, String uri, final Bitmap bitmap,  
                BitmapDisplayConfig config, BitmapLoadFrom from) {  
            super.onLoadCompleted(container, uri, bitmap, config, from);
            // Posted so it runs after layout, when the view has a measured width; if that width is
            // still 0, nothing is resized. Height = measured width × bitmap height / bitmap width
            // in integer math: width 720 with a 400×300 bitmap gives 720*300/400 = 540. The height
            // is also stored under shopDetails_logo_height.
            container.post(new Runnable() {					
				@Override
				public void run() {
					ViewGroup.LayoutParams lp = container.getLayoutParams();
					if(container.getMeasuredWidth()==0)return;
					if(lp!=null){
						lp.height = container.getMeasuredWidth()*bitmap.getHeight()/bitmap.getWidth();
						container.setLayoutParams(lp);
						StoragePreference.ShareInstance().put("shopDetails_logo_height",lp.height+"");
					}					
				}
			});
            
            // Runs at once, before the posted resize, so the fade starts while the view still has
            // its earlier height.
            fadeInDisplay(container, bitmap);              
        }  
    }
    
    /**
     * Crops the bitmap to a centred region with the given width:height proportion and rounds its
     * corners before fading it in. The field defaults (1:1, radius 0) are always replaced by the
     * constructor.
     */
    public class BiLiBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
    	 private float width = 1.0f;
    	 private float height = 1.0f;
    	 private int coner = 0;
    	 
    	public BiLiBitmapLoadCallBack(float widthBili, float heightBili,int coner){
    		width = widthBili;
    		height = heightBili;
    		this.coner = coner;
    	}

    	@Override  
        public void onLoading(ImageView container, String uri,  
                BitmapDisplayConfig config, long total, long current) {
    		LogUtils.i("=====onLoading========"+uri);
        }
        @Override  
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {  
        	
        } 
        
        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                BitmapDisplayConfig config, BitmapLoadFrom from) {  
            super.onLoadCompleted(container, uri, bitmap, config, from);                        
            // Any exception from cropping or rounding is printed, and the fade is skipped.
            try{
            	Bitmap bitmap2 = BitmapTools.CropPictureToBiLiCenter(bitmap,width , height);
            	Bitmap bitmap3 = BitmapHelper.toRoundCorner(bitmap2,coner);   
            	fadeInDisplay(container, bitmap3);
            }catch(Exception ex){
            	ex.printStackTrace();
            }
        }  
    }
    
    /**
     * Square-crops and rounds corners, with no fade. mRoundPx is a pixel radius, or -1 for a
     * radius of half the bitmap width, or -2 for that same radius plus a border of width 2 in the
     * common background colour.
     */
    public class RoundCenterBitmapCallBack extends DefaultBitmapLoadCallBack<ImageView> {
    	private int mRoundPx = 0;
    	public RoundCenterBitmapCallBack(int roundPx){
    		this.mRoundPx = roundPx;
    	}
    	@Override  
        public void onLoading(ImageView container, String uri,  
                BitmapDisplayConfig config, long total, long current) {
    		LogUtils.i("=====onLoading========"+uri);
        }
        @Override  
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {  
        	
        } 
        
        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                BitmapDisplayConfig config, BitmapLoadFrom from) {  
            super.onLoadCompleted(container, uri, bitmap, config, from);   
            // Only OutOfMemoryError is caught here; other exceptions from the helpers propagate
            // out of the callback.
            try{
            	// The crop runs only once the view has a width; before layout getWidth() is 0 and
            	// the bitmap is used as loaded.
            	if(container.getWidth()!=0)
            		bitmap = BitmapTools.CropPictureToCenter(bitmap,container.getWidth());
            	if(mRoundPx==-2){
            		// For a 200-pixel-wide bitmap the radius is 200/2 = 100. The bordered image
            		// set on the next line replaces this one and is what stays shown.
            		container.setImageBitmap(BitmapHelper.toSquareRountCornerInCenter(bitmap, bitmap.getWidth()/2));
            		container.setImageBitmap(BitmapHelper.toSquareRountCornerBorderInCenter(bitmap, bitmap.getWidth()/2,container.getResources().getColor(R.color.commmon_background),2));
            	}else if(mRoundPx==-1){
                	container.setImageBitmap(BitmapHelper.toSquareRountCornerInCenter(bitmap, bitmap.getWidth()/2));
                }else{
                	container.setImageBitmap(BitmapHelper.toSquareRountCornerInCenter(bitmap, mRoundPx));                	
                }
            }catch(OutOfMemoryError err){
            	err.printStackTrace();
            	Loggers.e("内存溢出");
            }
                     
        }  
    }
    
    /**
     * 自定义的控件
     *
     */
    public class ControlBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ControlImageView> {  
    	
    	@Override  
        public void onLoading(ControlImageView container, String uri,  
                BitmapDisplayConfig config, long total, long current) {
    		LogUtils.i("=====onLoading========"+uri);

        }
        @Override  
        public void onLoadFailed(ControlImageView container, String uri, Drawable drawable) {  
        	
        } 
        
        @Override
        public void onLoadCompleted(ControlImageView container, String uri, Bitmap bitmap,
                BitmapDisplayConfig config, BitmapLoadFrom from) {  
            // Skips the default completion and hands the raw bitmap to ControlImageView.setBitmap,
            // with no crop, rounding or fade.
            container.setBitmap(bitmap);              
        } 
    }

}
