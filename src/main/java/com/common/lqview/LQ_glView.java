/*
 * Cocos2d-x GL surface view subclass that only forwards its Context to the parent constructor.
 */
package com.common.lqview;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's GL view.
 */
public class LQ_glView extends Cocos2dxGLSurfaceView {

    public LQ_glView(Context context) {
        super(context);
    }
}
