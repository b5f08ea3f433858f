/*
 * Shows the stored profile picture in a crop view and saves the cropped result. onCreate decodes
 * hme_profile.png from FileUtil.CURRENT_PATH, rotates it by the EXIF angle from getBitmapDegree
 * and hands it to the CropImageView with 300 by 300 arguments. Save writes the crop to
 * hme_crop.png, keeps a string form in Constants.headImg, returns that path as the cropImagePath
 * extra with RESULT_OK and pops the panel; cancel just pops it.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.britevan.hme.R;
import cn.britevan.hme.base.BaseActivity;
import cn.britevan.hme.crop.CropImageView;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.utils.BitmapHelper;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.FileUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;

@ContentView(R.layout.cropimage)
public class CropImageActivity extends BaseActivity {
    @ViewInject(R.id.cropImg)
    private CropImageView mCropImage;
    @ViewInject(R.id.save)
    private Button save;   
    @ViewInject(R.id.crop_cancel)
    private Button crop_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(this);
        
        String path = FileUtil.CURRENT_PATH + "/hme_profile.png";
        
        BitmapFactory.Options opts = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);  
        
        opts.inJustDecodeBounds = true;
        if (bitmap != null && !bitmap.isRecycled()) { 
        	float imgheight = opts.outWidth;
            // The sample size is width divided by screen width, truncated and at least 1; a
            // 2000-pixel width on a 720-pixel screen gives 2, halving each side in the second
            // decode.
            int scale = (int) (imgheight / Constants.screen_width);
            if(scale <= 0)
            {
                scale = 1;
            }
            opts.inSampleSize = scale;
        }
        opts.inJustDecodeBounds = false;        
       
        // If the first decode gave null, no sample size was set before this decode.
        bitmap = BitmapFactory.decodeFile(path, opts);
        
        Bitmap newbitmap = BitmapHelper.rotateBitmapByDegree(bitmap, getBitmapDegree(path)); //--------根据角度旋转图片
        
        if(newbitmap != null && !newbitmap.isRecycled())
        {  	     	
        	// Nothing is shown when decoding or rotating yields null.
        	mCropImage.setDrawable(BitmapHelper.convertBitmap2Drawable(newbitmap), 300, 300);	
        }
        
    }
    
    /** 
     * 获取旋转角度 
     */ 
    private int getBitmapDegree(String path) { 
        // Only the three rotate tags map to 90, 180 or 270; any other orientation, or an
        // IOException while reading EXIF, returns 0.
        int degree = 0; 
        
        try {  
            // 从指定路径下读取图片，并获取其EXIF信息  
            ExifInterface exifInterface = new ExifInterface(path);  
            // 获取图片的旋转信息  
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);  
            switch (orientation) {  
            case ExifInterface.ORIENTATION_ROTATE_90:  
                degree = 90;  
                break;  
            case ExifInterface.ORIENTATION_ROTATE_180:  
                degree = 180;  
                break;  
            case ExifInterface.ORIENTATION_ROTATE_270:  
                degree = 270;  
                break;  
            } 
        }  
        catch (IOException e) {  
            e.printStackTrace();  
        }  
        return degree;  
    }

    @OnClick({R.id.crop_cancel,R.id.save})
    public void clickMethod(View v)
    {
        switch(v.getId())
        {
        case R.id.crop_cancel:
            PanelManage.getInstance().PopView(null);
            break;
        case R.id.save:
            // Saving runs on a new thread; getCropImage is called once for the file and again for
            // the string, and setResult and PopView follow both steps.
            new Thread(new Runnable() {   
                
                @Override
                public void run() {

                    FileUtil.writeImage(mCropImage.getCropImage(), FileUtil.CURRENT_PATH + "/hme_crop.png", 100);//---------将裁剪图片保存
                    Intent mIntent = new Intent();
                    Constants.headImg = BitmapHelper.bitmaptoString(mCropImage.getCropImage(),100);//--------------转成字符串保存
                    // The caller gets the file path, not the bitmap, under cropImagePath.
                    mIntent.putExtra("cropImagePath", FileUtil.CURRENT_PATH + "/hme_crop.png");
                    setResult(RESULT_OK, mIntent);
                    PanelManage.getInstance().PopView(null);
                }
            }).start();
           
            
            break; 
        }
    }

}
