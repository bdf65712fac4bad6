/*
 * Shows scrolling bullet comments in a transparent OpenGL layer that sits on top of other views,
 * giving each comment one of a fixed number of horizontal lanes. sendGunPower places a comment
 * only when its lane is free and hands it to DanmakuSurfaceViewRenderer. While the switch is open,
 * a background handler thread rechecks every lane every 500 ms and passes the lane-free map to the
 * registered IDanmuOpenStatus. The renderer calls back with its current item list, which touch
 * handling uses to find the comment under the finger for a click or a long press. onDestory stops
 * the polling, ends the thread and drops the renderer and listeners.
 */
package com.yy.mobile.ui.basicgunview.bulletscreen.danmuopengl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.richtext.ChannelAirTicketParser;
import com.yy.mobile.richtext.ChannelTicketFilter;
import com.yy.mobile.richtext.ChannelTicketInfo;
import com.yy.mobile.ui.basicgunview.IDanmukuView;
import com.yy.mobile.ui.basicgunview.ReportChatAirTicketExposure;
import com.yy.mobile.ui.basicgunview.danmuopengl.gunpower.DanMuItemStub;
import com.yy.mobile.ui.basicgunview.danmuopengl.gunpower.DanmuItem;
import com.yy.mobile.ui.basicgunview.danmuopengl.util.TexturePool;
import com.yy.mobile.ui.basicgunview.newgunpower.GunNewPower;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuClickListener;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuOpenStatus;
import com.yy.mobile.util.DimenConverter;
import com.yy.mobile.util.SafeDispatchHandler;
import com.yy.mobile.util.ScreenUtil;
import com.yy.mobile.util.log.MLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class DanmakuGLSurfaceView extends GLSurfaceView implements IDanmukuView {

    private static final String TAG = "DanmakuGLSurfaceView";
    /**
     * Number of lanes; lane indexes run from 0 to gapLine - 1.
     */
    private int gapLine = 3;
    private DanmakuSurfaceViewRenderer mRenderer;
    private float mLineSpace ;
    /**
     * Lane index to the last comment placed in that lane; a lane with no entry counts as free.
     */
    private Map<Integer, DanmuItem> mLinesAvaliable;
    /**
     * Four dp in pixels, worked out once when the class loads, from the application context.
     */
    private static final int DEFAULT_TOP_MARGIN;
    static {
        DEFAULT_TOP_MARGIN = DimenConverter.dip2px(
                BasicConfig.getInstance().getAppContext(), 4f);
    }
    private int kTopMargin = DEFAULT_TOP_MARGIN;
    /**
     * Lane index to a free flag; this live map is what scheduRunnable passes to
     * danmuOpenStatus.getGunPower.
     */
    private HashMap<Integer, Boolean> hashMap = new HashMap<>();
    public float width = 0;
    private AtomicBoolean mOnOff = new AtomicBoolean(false);
    /**
     * Copy of the renderer's on-screen items, used only for hit testing; copy-on-write lets
     * findDanmuWithLocation iterate while onListInit clears and refills it.
     */
    private CopyOnWriteArrayList<DanmuItem> danmuItemList = new CopyOnWriteArrayList();
    private IDanmuOpenStatus danmuOpenStatus;
    private IDanmuClickListener listener;
    private OnItemLongClickListener mOnItemLongClickListener;
    @Override
    public void setDanMuAlpha(int progress){

        MLog.info(TAG, "setDanMuAlpha alpha :"+progress);
        if(mRenderer!=null){
            // Maps a 0–100 progress value to a 0–1 alpha, e.g. 75 becomes 0.75.
            mRenderer.setDanmuAlpha(progress*1.0f/100);
        }
    }
    private HandlerThread mHandlerThread;
    private SafeDispatchHandler mSafeDispatchHandler;
    private SafeDispatchHandler mMainDispatchHandler;
    /**
     * Polling task run on mHandlerThread; it reschedules itself every 500 ms, so it repeats until
     * removeTask cancels it.
     */
    private Runnable scheduRunnable = new Runnable() {
        @Override
        public void run() {
            //获取跑道上面是的弹幕信息
            synchronized (DanmakuGLSurfaceView.this) {
                getAvaliableLine();
                if(danmuOpenStatus!=null && hashMap!=null){
                    danmuOpenStatus.getGunPower(hashMap);
                }
            }
            postTask(500);
        }
    };

    public DanmakuGLSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public DanmakuGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    private void init(Context context) {
        mLinesAvaliable = new ConcurrentHashMap<Integer, DanmuItem>();
        // Each view starts its own thread for the lane polling; onDestory is what ends it.
        mHandlerThread = new HandlerThread("DanmakuSurface-HandlerThread") ;
        mHandlerThread.start();
        mSafeDispatchHandler = new SafeDispatchHandler(mHandlerThread.getLooper());
        mMainDispatchHandler = new SafeDispatchHandler(Looper.getMainLooper());
        // Create an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);
        // Eight bits for each of red, green, blue and alpha, a 16-bit depth buffer and no stencil;
        // the alpha channel is what lets the surface be transparent.
        setEGLConfigChooser(8,8,8,8,16,0);//设置透明背景 ！

        // Set the Renderer for drawing on the GLSurfaceView
        try {
            mRenderer = new DanmakuSurfaceViewRenderer(context);
            setRenderer(mRenderer);
            MLog.info(TAG,"#GlSurfaceViewEntry setRenderer");
        } catch (Throwable e){
            MLog.error(TAG,e);
        }

        getHolder().setFormat(PixelFormat.TRANSPARENT);//设置透明背景 ！
        setZOrderOnTop(true);//设置透明背景 ！
        // Render the view only when there is a change in the drawing data
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Both values are in dp and are turned into pixels by the setters.
        setSpeed(120);
        setLineSpace(4);
        mRenderer.setListener(new DanmakuSurfaceViewRenderer.RenderListener(){

            @Override
            public void onInited() {
            }

            @Override
            public void onOpenDanmuSwitch() {
                //弹幕开启都重新测量跑道
                getAvaliableLine();
            }

            @Override
            public void onInitDrawMode() {
                setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            }

            @Override
            public void onListInit(CopyOnWriteArrayList<DanmuItem> copyLists) {
                // Replaces the hit-test list with the renderer's list; an empty list also stops
                // continuous drawing.
                if(copyLists!=null && danmuItemList!=null){
                    if(danmuItemList.size() > 0){
                        danmuItemList.clear();
                    }
                    danmuItemList.addAll(copyLists);
                    if(copyLists.size() == 0){
                        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    }
                }

            }

            @Override
            public void onSurfaceChanged(int width, int height) {
                setScreenWidth(width);
            }


        });
        // Every lane starts at speed level 1.
        for(int j=0;j<gapLine;j++){
            levelMap.put(j,1);
        }
    }
    @Override
    public void showView(final ViewGroup viewGroup, final RelativeLayout.LayoutParams lp) {
        try {
            MLog.info(TAG,"showView");
            boolean needAdd = true;
            ViewParent viewParent = this.getParent();
            // A view can have only one parent, so it is taken out of any other parent before being
            // added to viewGroup; if it is already in viewGroup, nothing is added.
            if (viewParent != null && viewParent instanceof ViewGroup) {
                if (viewGroup != viewParent) {
                    ((ViewGroup) viewParent).removeView(this);
                } else {
                    needAdd = false;
                }
            }

            setZOrderOnTop(true);//设置透明背景 ！
            if(getHolder()!=null){
                getHolder().setFormat(PixelFormat.TRANSPARENT);//设置透明背景 ！
            }
            if (needAdd) {
                // The texture pool is reset each time the view is added to a new parent.
                TexturePool.uninit();
                viewGroup.addView(this, lp);
            }
        } catch (Throwable e){
            MLog.error(TAG, e);
        }
    }

    @Override
    public void hideView(ViewGroup viewGroup) {
        try {
            MLog.info(TAG, "hideView");
            ViewParent viewParent = this.getParent();
            // Removes the view from its current parent and also from viewGroup, so either argument
            // is enough to detach it.
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(this);
            }
            if(viewGroup!=null){
                viewGroup.removeView(this);
            }
        } catch (Throwable e) {
            MLog.error(TAG, e);
        }
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }

    @Override
    public void setScreenWidth(float width){
        this.width = width;
    }

    @Override
    public void setDrawTime(int time){
    }

    /**
     * Marks every lane free, dropping any flags left from an earlier lane count.
     */
    public synchronized void initFlag(){
        if(hashMap.size() > 0 ){
            hashMap.clear();
        }
        for(int i=0;i<gapLine;i++){
            hashMap.put(i,true);
        }
    }

    /**
     * Opening starts polling at once (delay 0); closing stops it and forgets lane occupants and
     * hit-test items, so the next open starts with all lanes free.
     */
    private synchronized void onBarrageSwitch( boolean isOpen) {
        if (isOpen) {
            mOnOff.set(true);
            if (mRenderer != null) {
                mRenderer.openSwitch();
            }
            initFlag();

            postTask(0);

        } else {
            mOnOff.set(false);
            if (mRenderer != null) {
                mRenderer.closeSwitch();
            }
            initFlag();
            if(mLinesAvaliable!=null){
                mLinesAvaliable.clear();
            }
            removeTask();
            if (danmuItemList != null && danmuItemList.size() > 0) {
                danmuItemList.clear();
            }
        }

    }

    public void initTexturePool(){
        TexturePool.uninit();
    }
    @Override
    public boolean onDanmuSwitch() {
        return mOnOff.get();
    }

    @Override
    public void setOpenView() {
        onBarrageSwitch(true);
    }

    @Override
    public void setCloseView() {
        onBarrageSwitch(false);
    }

    public int getTopMargin() {
        return kTopMargin;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A lane is free when nothing is recorded in it, or when its last comment has moved more than
     * its own width in from the right edge, so a new one will not overlap it. With bitmapWidth
     * 200, an offset of 250 frees the lane and 150 keeps it busy. The result is also written into
     * the flag map.
     */
    private synchronized boolean getAvaliableLine(int position) {

        if(position > gapLine ){
            return false;
        }
        if(mLinesAvaliable.get(position) == null){
            setCheckStatus(position, true);
            return true;
        }
        DanmuItem danmaku = mLinesAvaliable.get(position);
        if(danmaku.getCurrentOffsetX() > danmaku.getBitmapWidth() ){
            setCheckStatus(position, true);
            return true;
        }
        setCheckStatus(position, false);

        return false;
    }
    /**
     * Same rule as the single-lane check, applied to each lane from 0 to gapLine - 1; a null from
     * the second lookup also counts as free.
     */
    private synchronized void getAvaliableLine() {

        for(int i=0;i<gapLine;i++){
            if(mLinesAvaliable.get(i) == null ){
                setCheckStatus(i, true);
            }else{
                DanmuItem danmaku= mLinesAvaliable.get(i);
                if(danmaku == null ){
                    setCheckStatus(i, true);
                }else {
                    if(danmaku.getCurrentOffsetX() > danmaku.getBitmapWidth() ){
                        setCheckStatus(i, true);
                    }else{
                        setCheckStatus(i, false);
                    }
                }
            }

        }
    }


    @Override
    public void setSpeed(float speed){
        // Converts dp per time unit into pixels before it reaches the renderer.
        float pxSpeed = ScreenUtil.getInstance().dip2px(speed);
        if(mRenderer!=null){
           mRenderer.setSpeed(pxSpeed);
        }
    }

    @Override
    public void setFps(int fps){
        if(mRenderer!=null){
           mRenderer.setFps(fps);
        }
    }

    @Override
    public int getLines(){
        return gapLine;
    }

    /**
     * Changing the lane count sets levels 0..lines-1 to 1 and leaves entries above that in place;
     * polling writes flags only for lanes below the new count.
     */
    @Override
    public void setLines(int lines){
        gapLine = lines;
        for(int j=0;j<gapLine;j++){
            levelMap.put(j,1);
        }
    }

    @Override
    public void setLineSpace(int space){
        // Stored in pixels and added between lanes when a comment's vertical offset is computed.
        mLineSpace = ScreenUtil.getInstance().dip2px(space);
    }

    /**
     * Flags for lanes at or beyond gapLine are not stored; they are only logged.
     */
    public synchronized void setCheckStatus(int position,boolean status){
        if(position < gapLine)
            hashMap.put(position,status);
        else MLog.error(TAG, "getLineStatus is line > gapLine , gapLine "+gapLine);

    }

    @Override
    public void sendGunPower(GunNewPower gun, int offY) {
        // Out-of-range lanes, a null comment and a destroyed view (renderer null) are ignored.
        if(gun == null || offY<0 || offY >= gapLine || mRenderer == null){
            return;
        }

        if(mOnOff.get()){

            // A comment is dropped, not queued, if its lane is busy, the switch is closed or it
            // has no bitmap.
            if(getAvaliableLine(offY)  && gun!=null && gun.bitmap!=null){
                // For ticket messages, exposure is reported for the sid of the first parsed ticket
                // only.
                if (ChannelTicketFilter.isChannelTicketMessage(gun.pureText)) {
                    final List<ChannelTicketInfo> tickets = ChannelAirTicketParser.parseChannelTicket(gun.pureText);
                    if (tickets != null && !tickets.isEmpty()) {
                        reportChatAirTicketExposure(tickets.get(0).sid);
                    }
                }
                // Recording the new item in mLinesAvaliable makes later sends to this lane fail
                // until it has moved its full width.
                setCheckStatus(offY,false);
                DanmuItem danPowerDraw = new DanmuItem(gun.gunId,gun.senderUid,gun.bitmap,gun.content);
                danPowerDraw.pureText = gun.pureText;
                mLinesAvaliable.put(offY,danPowerDraw);
                // Top of the lane is lane × (item height + line space), e.g. height 60, space 12,
                // lane 2 gives 144.
                float offsetY = danPowerDraw.getmViewHeight()*offY + mLineSpace*offY;
                danPowerDraw.setOffsetY(offsetY);
                if(mRenderer!=null){
                    mRenderer.addDanmaku(danPowerDraw);
                    // Continuous drawing keeps the comment moving without more requestRender
                    // calls.
                    setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    requestRender();
                }


            }

        }
    }

    @Override
    public void queryDanmuOpenStatus(IDanmuOpenStatus danmuOpenStatus) {
        this.danmuOpenStatus = danmuOpenStatus;
    }

    @Override
    public void setOnClickListener(IDanmuClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestory(){
        removeTask();
        // quitSafely only exists from API 18; older versions use quit.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            try{
                if(mHandlerThread != null){
                    mHandlerThread.quitSafely();
                    mHandlerThread = null;
                    MLog.info(TAG, "[onDestory] quitSafely");
                }
            } catch (Throwable e) {
                MLog.error(TAG, e);
            }
        } else {
            try{
                if(mHandlerThread != null){
                    mHandlerThread.quit();
                    mHandlerThread = null;
                    MLog.info(TAG, "[onDestory] quit");
                }
            } catch (Throwable e) {
                MLog.error(TAG, e);
            }
        }

        // Dropping both handlers makes later postTask, long-press and click posts no-ops.
        if(mSafeDispatchHandler != null){
            mSafeDispatchHandler.removeCallbacksAndMessages(null);
            mSafeDispatchHandler = null;
        }
        if(mMainDispatchHandler != null){
            mMainDispatchHandler.removeCallbacksAndMessages(null);
            mMainDispatchHandler = null;
        }
        listener = null;
        mOnItemLongClickListener = null;
        // With the renderer gone, sendGunPower returns at once and the alpha, speed and fps
        // setters do nothing.
        if(mRenderer != null){
            mRenderer.setListener(null);
            mRenderer = null;
        }
    }

    /**
     * Movement beyond 20 px on either axis turns a press into a drag, which cancels long press and
     * click.
     */
    private static final int TOUCH_SLOP = 20;
    private int mLastMotionX;
    private int mLastMotionY;
    private int mDownMotionX,mDownMotionY;
    private boolean isLongClick;
    private boolean isMoved;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();

        switch (ev.getAction()) {
            // The long press is scheduled for 300 ms; returning true only when a comment is under
            // the finger means the rest of the gesture is delivered only then.
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mDownMotionX = x;
                mLastMotionY = y;
                mDownMotionY = y;
                isMoved = false;
                isLongClick = false;
                if(mMainDispatchHandler != null) {
                    mMainDispatchHandler.postDelayed(mLongPressRunnable, 300);
                }
                mTouchDownDanmuItem = findDanmuWithLocation(x, y);
                return mTouchDownDanmuItem != null;
            // A click is posted only if the gesture neither moved past the slop nor already fired
            // a long press.
            case MotionEvent.ACTION_UP:
                if(mMainDispatchHandler != null) {
                    mMainDispatchHandler.removeCallbacks(mLongPressRunnable);
                }
                if(isLongClick || isMoved) {
                    return false;
                } else if (mMainDispatchHandler != null) {
                    mMainDispatchHandler.post(mClickRunnable);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mLastMotionX = x;
                mLastMotionY = y;
                if(!isMoved && (Math.abs(mDownMotionX - x) > TOUCH_SLOP || Math.abs(mDownMotionY - y) > TOUCH_SLOP)) {
                    isMoved = true;
                    if(mMainDispatchHandler != null) {
                        mMainDispatchHandler.removeCallbacks(mLongPressRunnable);
                    }
                    return false;
                }
                break;
            // A cancelled gesture only drops the pending long press; no click is posted.
            case MotionEvent.ACTION_CANCEL:
                if(mMainDispatchHandler != null) {
                    mMainDispatchHandler.removeCallbacks(mLongPressRunnable);
                }
                return false;
            default:
                return false;
        }

        return super.onTouchEvent(ev);
    }

    private DanmuItem mTouchDownDanmuItem;
    /**
     * Runs 300 ms after the press; it sets isLongClick so the release will not also click. It
     * fires the listener only if the finger is still on a comment with the same non-empty text as
     * the one under the press.
     */
    private Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            isLongClick = true;
            final DanmuItem mDanmuItem = findDanmuWithLocation(mLastMotionX, mLastMotionY);
            if(mTouchDownDanmuItem != null && mDanmuItem != null
                    && !TextUtils.isEmpty(mTouchDownDanmuItem.pureText) && TextUtils.equals(mTouchDownDanmuItem.pureText, mDanmuItem.pureText)) {
                if(mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onItemLongClick(mDanmuItem.gunId, mDanmuItem.pureText);
                }
            }
        }
    };

    /**
     * Returns the first item in list order whose bitmap strictly contains the point, or null.
     */
    private DanmuItem findDanmuWithLocation(final int locX, final int locY) {
        if(danmuItemList == null || danmuItemList.isEmpty()) {
            return null;
        }
        float X ;
        for(final DanmuItem point : danmuItemList) {
            // offsetX counts leftward from the right edge, so the left edge is width - offsetX;
            // with width 1080, offsetX 300 and bitmapWidth 200 the item spans x 780 to 980.
            X = width - point.offsetX;
            if(locX > X && locX < X + point.bitmapWidth
                    && locY > point.offsetY && locY < point.offsetY + point.bitmapHeight) {
                MLog.info(TAG, String.format("X: %s locX: %s locY: %s offsetX: %s offsetY: %s bitmapWidth: %s bitmapHeight: %s", X, locX, locY, point.offsetX, point.offsetY, point.bitmapWidth, point.bitmapHeight));
                return point;
            }
        }

        return null;
    }

    /**
     * Reports the comment found at press time, not at release, wrapped with its id, sender and
     * content.
     */
    private Runnable mClickRunnable = new Runnable() {

        @Override
        public void run() {
            if(mTouchDownDanmuItem != null && listener != null) {
                listener.setOnClickListener(new DanMuItemStub(mTouchDownDanmuItem.gunId,mTouchDownDanmuItem.senderUid,mTouchDownDanmuItem.content));
            }
        }
    };

    public interface OnItemLongClickListener {
        void onItemLongClick(long gunId, String pureText);
    }

    // speed level per lane, 1 by default
    private HashMap<Integer,Integer> levelMap = new HashMap<>();
    @Override
    public synchronized HashMap<Integer,Integer>getLevelMap(){
        return levelMap;
    }
    @Override
    public synchronized void setLevelMap(int position,int level) {
        levelMap.put(position,level);
    }
    /**
     * Cancelling first means at most one poll is ever pending, whatever the delay.
     */
    private void postTask(final int delay) {
        removeTask();
        if (mSafeDispatchHandler != null) {
            mSafeDispatchHandler.removeCallbacks(scheduRunnable);
            mSafeDispatchHandler.postDelayed(scheduRunnable, delay);
        }
    }
    private void removeTask() {
        if (mSafeDispatchHandler != null) {
            mSafeDispatchHandler.removeCallbacks(scheduRunnable);
        }
    }

    /**
     * Passes the ticket's sid to ReportChatAirTicketExposure; called only from sendGunPower when a
     * ticket message gets a lane.
     */
    private void reportChatAirTicketExposure(long sid) {
        ReportChatAirTicketExposure.reportChatAirTicketExposure(sid);
    }

    @Override
    protected void onAttachedToWindow() {
        MLog.info(TAG, "#GlSurfaceViewEntry onAttachedToWindow");
        super.onAttachedToWindow();
    }


}
