package com.tordera.map2p.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ZoomView extends LinearLayout {
	private float sf = 1.0f;
	
	public ZoomView( Context context ){
		super( context );
		/** IMPORTANT: allows child drawing hook**/ 
		this.setStaticTransformationsEnabled( true );
	}
	
	public ZoomView( Context context, AttributeSet attrs ){
		super( context, attrs );
		/** IMPORTANT: allows child drawing hook**/ 
		this.setStaticTransformationsEnabled( true );
	}
	
	public void setScaling( float scaling_factor ){
		this.sf = scaling_factor;
	}
	
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		// Scales each child by sf around the point (100*sf, 100*sf): sf = 2 doubles size around
		// (200, 200), while sf = 1 leaves children unchanged.
		matrix.setScale( this.sf, this.sf, 100*this.sf, 100*this.sf  );
		// Returning true makes the framework apply this matrix to every child.
		return true;
	}
}
