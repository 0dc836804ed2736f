/*
 * Swaps the view shown in MainActivity's body area for the window of a target activity. The target
 * is started through MainActivity.group's LocalActivityManager under an id made from the class's
 * toString plus MainActivity.activityId. Its decor view is then added to bodyLayout, filling the
 * parent. MainActivity.group and MainActivity.bodyLayout must be set before the first call.
 */
package com.ralsadex.familycloud.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsadex.familycloud.MainActivity;

public class MyClass {
	
	/**
	 * 跳转到指定的Activity
	 * @param fromMyContext 当前的Activity
	 * @param toMyActivityClass 跳入的Activity对象
	 * @param bd 保存在对象中的变量
	 * @param isRestart 未使用
	 */
	public void goToMyActivity(Context fromMyContext, Class<?> toMyActivityClass, Bundle bd, boolean isRestart) 
	{
		////////////////////////////////////////////////////////
		////  MainActivity作为转发器将相关的信息转发到最终的Activity
		////////////////////////////////////////////////////////
		
		String strID = toMyActivityClass.toString() + MainActivity.activityId;
		
		// 产生转发对象，将其转发到相关的Activity
		Intent it = new Intent(fromMyContext, toMyActivityClass);  

		if (bd!=null)
			it.putExtra("bundle", bd);  // 将bundle绑定到Intent中  

		
		// Clears the old content first, so only the target's view remains in the body.
		MainActivity.bodyLayout.removeAllViews();
		// The LocalActivityManager keys activities by strID, so the same class with the same
		// activityId maps to the same id.
		View view = MainActivity.group.getLocalActivityManager().startActivity(strID, it).getDecorView();  
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		view.setLayoutParams(param);
		
		MainActivity.bodyLayout.addView(view);  // 将目标Activity的视图加入主布局
		
	}
}
