/*
 * Bullet-comment view that turns snapshots from upper layers into right-to-left danmaku and feeds
 * them to the canvas drawing loop inherited from CanvasView. Opening runs doPrepare, which
 * prepares the shared DanmakuContext; drawing then starts from the prepared() callback. Closing
 * clears every item and pauses. DanmuViewController tracks which lines (tracks) are free:
 * sendGunPower claims a free track before adding an item, and the draw callback's
 * checkAvaiableLine asks the controller to re-check all tracks. levelMap holds one level per line
 * and is reset to 1 whenever the line count changes.
 */
package com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.yy.mobile.richtext.ChannelAirTicketParser;
import com.yy.mobile.richtext.ChannelTicketFilter;
import com.yy.mobile.richtext.ChannelTicketInfo;
import com.yy.mobile.ui.basicgunview.IDanmukuView;
import com.yy.mobile.ui.basicgunview.ReportChatAirTicketExposure;
import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.bean.BaseDanmaku;
import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.bean.R2LDanmaku;
import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.controller.DanmuViewController;
import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.controller.DrawHandler;
import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.model.android.DanmakuContext;
import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.utils.BitMapPool;
import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.utils.DanmakuTimer;
import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.utils.SystemClock;
import com.yy.mobile.ui.basicgunview.newgunpower.GunNewPower;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuClickListener;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuOpenStatus;
import com.yy.mobile.util.ScreenUtil;
import com.yy.mobile.util.log.MLog;

import java.util.HashMap;
import java.util.List;

/**
 * 弹幕控件，所有控制弹幕的逻辑都封装在内部。
 */
public class DanmuViewCanvas extends CanvasView implements IDanmukuView {

	private static final String TAG = "DanmuViewCanvas";
	/**弹幕行数**/
	private int gapLine = 3;
	/**帧间隔（毫秒）**/
	private int frameRate = 34;
	/**
	 * Shared drawing configuration (line count, line spacing, per-frame offset), created in
	 * initialize, given to both the controller and prepare(), and nulled on destroy.
	 */
	private DanmakuContext mDanmukuContent;
	private IDanmuClickListener clickListener;
	private DanmuViewController mDanmuViewController;
	private DanmakuTouchHelper mTouchHelper;
	/**
	 * Maps each line index 0..gapLine-1 to a level, with 1 as the starting value.
	 */
	private HashMap<Integer, Integer> levelMap = new HashMap<>();
	public DanmuViewCanvas(Context context) {
		super(context);
		initialize();
	}

	public DanmuViewCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public DanmuViewCanvas(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	@Override
	public void setOpenView(){
		onBarrageSwitch(true);
	}

	@Override
	public void setCloseView(){
		onBarrageSwitch(false);
		// Closing only resets the bitmap pool, while onDestory recycles it.
		BitMapPool.getInstance().reset();
	}

	@Override
	public boolean onDanmuSwitch(){
		if (mDanmuViewController != null){
			return mDanmuViewController.isDanmuStart();
		}else {
			return false;
		}

	}

	@Override
	public int getLines() {
		return gapLine;
	}

	@Override
	public void setLines(int lines) {
		// Example: setLines(4) leaves keys 0 to 3 each mapped to 1 and drops any levels set
		// earlier, then updates the context's line count.
		gapLine = lines;
		levelMap.clear();
		for (int i = 0; i < gapLine; i++) {
			levelMap.put(i, 1);
		}
		if (mDanmukuContent != null) {
			mDanmukuContent.setLines(gapLine);
		}
		/****重置所有类型的行数***/
		if (mDanmuViewController != null){
			mDanmuViewController.resetLineMap();
		}
	}

	@Override
	public void setLineSpace(int lineSpace) {
		if (mDanmukuContent != null) {
			mDanmukuContent.setLineSpace(ScreenUtil.getInstance().dip2px(lineSpace));
		}
	}

	private void initialize() {
		mDanmukuContent = DanmakuContext.create();
		if (mDanmuViewController == null) {
			mDanmuViewController = new DanmuViewController(mDanmukuContent);
		}
		mDanmuViewController.setDanmuContentAndRightPading(-ScreenUtil.getInstance().dip2px(30));
		// 各行等级初始化为1
        for (int i = 0; i < gapLine; i++) {
            levelMap.put(i, 1);
        }
        // Keeps the context's line count in step with gapLine; setLines repeats the same updates
        // when the count changes.
        mDanmukuContent.setLines(gapLine);
	}

	@Override
	public void showView(ViewGroup container, RelativeLayout.LayoutParams layoutParams) {
	    try {
	    	MLog.info(TAG, "showView");
	        ViewParent parent = this.getParent();
	        boolean addGlobal = true;
	        // A View can have only one parent, so it is detached from any other parent before
	        // addView; if it already sits in container, re-adding is skipped.
	        if (parent instanceof ViewGroup) {
	            if (container != parent) {
	                ((ViewGroup) parent).removeView(DanmuViewCanvas.this);
	            } else {
	                addGlobal = false;
	            }
	        }
	        if (addGlobal) {
	        	container.addView(DanmuViewCanvas.this, layoutParams);
	        }
	    } catch (Throwable t) {
	    	MLog.error(TAG, t);
	    }
	}

	@Override
	public void hideView(ViewGroup container) {
	    try {
	    	MLog.info(TAG, "hideView");
	        ViewParent parent = this.getParent();
	        if (parent instanceof ViewGroup) {
	            ((ViewGroup) parent).removeView(DanmuViewCanvas.this);
	        }
	        if (container != null) {
	            container.removeView(DanmuViewCanvas.this);
	        }
	    } catch (Throwable t) {
	    	MLog.error(TAG, t);
	    }
	}

	@Override
	public void setSpeed(float speed) {//组件上层传入速度 单位 dp
		// Converts dp per second into pixels moved per 34 ms frame: if dip2px(100) returns 300,
		// the offset is 300 × 0.034 = 10.2 px per frame.
		float frame = frameRate / 1000f;//秒单位
		float alltime = ScreenUtil.getInstance().dip2px(speed) * frame;
		if (mDanmukuContent != null) {
			mDanmukuContent.setDetalOffset(alltime);
		}
	}

	@Override
	public void setDrawTime(int time) {

	}

	@Override
	public void setFps(int fps) {
		// Passed to the inherited draw rate only; frameRate, which setSpeed uses, stays at 34 ms.
		setDrawFps(fps);
	}

	@Override
	public void setScreenWidth(float width) {

	}

	/**
	 * 上层给定一个快照直接交给底层绘制控制
	 */
	@Override
	public void sendGunPower(GunNewPower bean, int gapLine) {
		// Rejects null beans and line indexes outside 0..gapLine-1; with 3 lines, index 3 is
		// dropped.
		if (bean == null || gapLine < 0 || gapLine >= this.gapLine) {
			return;
		}

		// Proceeds only while drawing runs and the controller reports this track free.
		if (mDanmuViewController.isDanmuStart()
				&& bean != null && mDanmuViewController.checkTrackIsAvaliableLine(gapLine)) {

			// For channel-ticket messages, an exposure is reported for the first parsed ticket's
			// sid; a null or empty parse result skips the report.
			if (ChannelTicketFilter.isChannelTicketMessage(bean.pureText)) {
				List<ChannelTicketInfo> ticketList =
						ChannelAirTicketParser.parseChannelTicket(bean.pureText);
				if (ticketList != null && !ticketList.isEmpty()) {
					reportChatAirTicketExposure(ticketList.get(0).sid);
				}
			}

			// The track is claimed before the item is built, whether or not a danmaku is created
			// below.
			mDanmuViewController.setTrackAvaliableStatus(gapLine,false);
			BaseDanmaku danmaku = null;
			if (bean.bitmap != null) {
				danmaku = createDanmu(bean.bitmap,
						bean.gunId,
						bean.senderUid,
						bean.content,
						bean.poolPos,
						bean.width);
			}
			if (danmaku != null) {
				mDanmuViewController.setTrackStatus(gapLine, danmaku);
				// Receives the line index, not a pixel coordinate.
				danmaku.setYPos(gapLine);
				addDanmaku(danmaku);
				SystemClock.sleep(20);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch helper sees each event first, but it exists only after doPrepare; any
		// exception is logged and the event is reported as unhandled.
		try {
			if(null != mTouchHelper){
				mTouchHelper.onTouchEvent(event);
			}
			return super.onTouchEvent(event);
		}catch (Throwable e){
			MLog.error(TAG,"onTouchEvent error! ", e);
		}
		return false;
	}

	@Override
	public void queryDanmuOpenStatus(IDanmuOpenStatus danmuOpenStatus) {
		if (mDanmuViewController != null){
			mDanmuViewController.setDanmuOpenStatus(danmuOpenStatus);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	@Override
	public void setOnClickListener(IDanmuClickListener gunViewListener) {
		this.clickListener = gunViewListener;
	}

	@Override
	public IDanmuClickListener getClickListener() {
		return clickListener;
	}

	@Override
	public void onPause() {
		if (isPrepared()) {
			pause();
		}
	}

	@Override
	public void onDestory() {
		// Drops the listener, controller, touch helper and context after release(), and recycles
		// the bitmap pool.
		MLog.info(TAG, "onDestory");
		release();
		clickListener = null;
		if (mDanmuViewController != null){
			mDanmuViewController.uninit();
			mDanmuViewController = null;
		}
		mTouchHelper = null;
		mDanmukuContent = null;
		/**资源释放**/
		BitMapPool.getInstance().recycle();
	}

	@Override
	public void onResume() {
		if (isPrepared() && isPaused()) {
			resume();
		}
	}

	/**
	 * Synchronized so open and close cannot interleave; each open runs doPrepare again, which
	 * builds a new touch helper and callback before resume.
	 */
	private synchronized void onBarrageSwitch(boolean checked) {
		if (mDanmuViewController != null)
			mDanmuViewController.onBarrageSwitch(checked);
		if (checked) {
			doPrepare();
			resume();
		} else {
			removeAllDanmakus(true);
			pause();
		}
	}
	/**
	 * 生产模型 上层使用
	 */
	public BaseDanmaku createDanmu(Bitmap bitmap, long gunId, long senderUid, String text, int poolPos, int width) {
		// A width below 0 means the bitmap's own width is used: width -1 with a 200 px bitmap
		// gives paintWidth 200, while 0 is taken as given.
		if (bitmap == null) return null;

		BaseDanmaku mDanmaku = new R2LDanmaku();
		mDanmaku.gunId = gunId;
		mDanmaku.senderUid = senderUid;
		mDanmaku.content = text;
		mDanmaku.cache = bitmap;
		mDanmaku.padding = 5;
		mDanmaku.poolPos = poolPos;
		if (width < 0) {
			mDanmaku.paintWidth = bitmap.getWidth();
		} else {
			mDanmaku.paintWidth = width;
		}
		return mDanmaku;
	}
	/**
	 * 准备绘制并设置绘制回调，准备完成后开始绘制
	 */
	public void doPrepare() {
		// Drawing is not started here; it starts from the prepared() callback once preparation
		// reports done.
		mTouchHelper = DanmakuTouchHelper.instance(DanmuViewCanvas.this);
		prepare(mDanmukuContent);
		setCallback(new DrawHandler.Callback() {

			@Override
			public void updateTimer(DanmakuTimer timer) {

			}

			@Override
			public void drawingFinished() {

			}

			@Override
			public void checkAvaiableLine() {
				if (mDanmuViewController != null){
					mDanmuViewController.checkAllTrackIsAvaliableLine();
				}
			}

			@Override
			public void prepared() {
				DanmuViewCanvas.this.start();
			}
		});
	}

	@Override
	public synchronized HashMap<Integer, Integer> getLevelMap() {
		return levelMap;
	}

	@Override
	public synchronized void setLevelMap( int index, int level) {
		levelMap.put(index, level);
	}
	/**
	 * 设置弹幕透明度
	 * @param alpha 0~100
     */
	@Override
	public void setDanMuAlpha(int alpha) {
		// Clamped to 0..100, then scaled to View alpha 0..1: 150 becomes 1.0 and 40 becomes 0.4.
		if(alpha < 0){
			alpha = 0;
		} else if(alpha > 100){
			alpha = 100;
		}
		setAlpha(alpha * 1.0f / 100);
	}

	private void reportChatAirTicketExposure(long toSid){
		ReportChatAirTicketExposure.reportChatAirTicketExposure(toSid);
	}
}
