/*
 * Interpolator built from four parabolic segments at rising offsets, which gives a bounce.
 * getInterpolation remembers its last result and counts each drop in k.
 */
package com.velriren.finddifferences.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {
	
	float oldRes = -1f;
	int k = 0;			

    public BounceInterpolator() {
    	oldRes = -1f;
	}

    public BounceInterpolator(Context context, AttributeSet attrs) {
    	
	}

    private static float bounce(float t) {
        return t * t * 8.0f;
    }    
    
    @Override 
    public float getInterpolation(float t) {
    	float res;
    	
        // For example, t = 1 scales to 1.1226 and falls in the last segment: 8 * 0.0791² is about
        // 0.05, plus 0.95 gives about 1.0. t = 0 gives 0.
        t *= 1.1226f;
        
        if (t < 0.3535f) res = bounce(t);
        else if (t < 0.7408f) res = bounce(t - 0.54719f) + 0.7f;
        else if (t < 0.9644f) res = bounce(t - 0.8526f) + 0.9f;
        else res = bounce(t - 1.0435f) + 0.95f;        	
        
        if (res < oldRes){
        	float t1 = 0.5f;
        	for(int i = 0; i < k; i++){
        		t1 *= 0.6f;
        	}
        	k++;
        }
        
        oldRes = res;
        
        return res;
    }
}
