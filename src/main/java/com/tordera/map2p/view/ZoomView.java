package com.tordera.map2p.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ZoomView extends LinearLayout {
	private float scalingFactor = 1.0f;
	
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
		this.scalingFactor = scaling_factor;
	}
	
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		// Scales each child by scalingFactor around the point (100*scalingFactor,
		// 100*scalingFactor): 2 doubles size around (200, 200), while 1 leaves children unchanged.
		matrix.setScale( this.scalingFactor, this.scalingFactor, 100*this.scalingFactor, 100*this.scalingFactor  );
		// Returning true makes the framework apply this matrix to every child.
		return true;
	}
}
