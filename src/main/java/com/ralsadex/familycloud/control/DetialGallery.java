/*
 * Gallery whose flings stop automatic advancing: each fling clears VideoControlActivity.auto and
 * removes pending autonext and UpdateNext messages from the handler given to sethandler.
 */
package com.ralsadex.familycloud.control;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.ralsadex.familycloud.privateCommunicationProtocol.UpdateMessageConst;

public  class  DetialGallery extends Gallery {
	private Handler handler;
	public  DetialGallery (Context context) { 
		super(context);
		
	}
	public  DetialGallery (Context context, AttributeSet att){
		super(context, att);
		
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY){
		// Needs sethandler to have run first, since handler starts out null.
		VideoControlActivity.auto = false;
		handler.removeMessages(UpdateMessageConst.autonext);
		handler.removeMessages(UpdateMessageConst.UpdateNext);
		// Returning false without calling super skips Gallery's own fling scrolling.
		return  false;
	}
	public void  sethandler(Handler handler){
		this.handler = handler;
	}
}
