/*
 * Hosts the Cocos2d-x game: onCreate stores a static reference to itself and initializes MkSDK and
 * the album and camera helpers, while onCreateView supplies a transparent GL surface drawn above
 * the window. A black view covers the GL surface from the first pause and is removed on resume,
 * either immediately or after 200 ms when CustomActivityManager reports a return from an in-app
 * activity. Debug mode comes from the manifest meta-data key DebugMode, and events are enabled
 * only outside debug mode.
 */
package com.welvevel.android_make_cake;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.alumn.AlumnAdapter;
import com.common.android.InternalInterfaceManager;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;
import com.common.camera.CameraInterface;
import com.common.lqview.LQ_glView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {
	public static Activity actInstance;
	private ImageView blackView;
	private Handler handler;
	private Runnable runnable;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actInstance = this;

        initSDK();
        InternalInterfaceManager.getInstance(this).setNeedRateUsDlg(false);
        AlumnAdapter.getInstance().init(this);
        CameraInterface.getInstance().setUp(this);
    }
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new LQ_glView(this);
        // should create stencil buffer
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
       // The alpha channel plus a transparent format let whatever lies behind the surface show
       // through where the game draws nothing.
       glSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        glSurfaceView.setZOrderOnTop(true);
        glSurfaceView.setZOrderMediaOverlay(true);
        return glSurfaceView;
    }
    

    protected void onPause() {

        // Created once and added to the GL view's parent; it is not nulled here, so repeated
        // pauses reuse the same view.
        if(blackView==null){
            blackView=new ImageView(this);
            blackView.setBackgroundColor(Color.BLACK);
            blackView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ((ViewGroup) getGLSurfaceView().getParent()).addView(blackView);
        }

        // A removal still pending from the last resume is cancelled, so the black cover stays up
        // through this pause.
        if(handler!=null&&runnable!=null){
            handler.removeCallbacks(runnable);
            handler=null;
            runnable=null;
        }
        super.onPause();
    }
    
    @Override
    protected void onResume() {
       
        super.onResume();

        // Null means either no pause has happened yet or the cover was already removed.
        if(blackView==null){
            return;
        }

        if(CustomActivityManager.getInstance().resumeFromInAppActivity(this)){
            handler=new Handler();
            runnable=new Runnable() {
                @Override
                public void run() {
                    if(blackView!=null&&blackView.getParent()!=null){
                        ((ViewGroup) blackView.getParent()).removeView(blackView);
                    }
                    blackView=null;
                    handler=null;
                    runnable = null;
                }
            };
            // The cover stays up for 200 ms before the runnable removes it and clears all three
            // fields.
            handler.postDelayed(runnable,200);
        }else{
            ((ViewGroup) blackView.getParent()).removeView(blackView);
            blackView=null;
        }
        
    }
    

    @Override
    public int getPlatformCode() {
       
        return MkSDK.getPlatformCode(this);
    }

    @Override
    public boolean getDebugMode() {
        try {
            ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // getBoolean returns false when the key is absent, while a NameNotFoundException
            // instead yields true.
            return ai.metaData.getBoolean("DebugMode");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public boolean enableEvent() {
       
        return  !getDebugMode();
    }


	private void initSDK() {


		MkSDK.init(new MkSDK.Builder(getApplicationContext()).
						setApplication(this.getApplication()).
						alphaTest(false).
						appPlatform(2).
						appStoreCode(MkSDK.getPlatformCode(this)).
						checkNetwork(true).
						needShowNetwrokCheckingProgress(false).
						debugMode(MkSDK.getDebugMode(this)).
						needDataSync(false).
						needIAP(true)
		);
		InternalInterfaceManager.getInstance(this).setNeedRateUsDlg(false);


		MkSDK.getInstance().preProcess(this);
	}
	
	

}
