/*
 * Camera preview surface that opens the camera when its surface is created and picks high, middle
 * and low preview sizes from the sizes the camera supports. It writes those sizes to Streamer's
 * static fields and passes NV21 preview frames to the Streamer through one reused callback buffer.
 * surfaceCreated runs initCamera and then starts the preview, and surfaceDestroyed stops and
 * releases the camera. Switch applies a quality level and resizes the view so the preview covers
 * the screen, centring any overflow off-screen. The context must be a StreamerActivity and the
 * view's layout params must be FrameLayout params.
 */
package com.cylalix.rtmpstreamer;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.cylalix.eschoolbag.teachercontroller.util.DensityUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraPreview  extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CameraPreview";
    private Camera mCamera = null;
    private SurfaceHolder mHolder;
    private Streamer mStreamer;
    /**
     * The single buffer queued to the camera; its length must equal mPreviewbuffSize for a frame
     * to be pushed.
     */
    private byte[] mPreviewbuff;
    private int mPreviewbuffSize;
    private StreamerActivity activity;
    /**
     * Current preview size; it sets the buffer size and the aspect ratio used in Switch.
     */
    private int mWidth;
    private int mHeight;


    public CameraPreview(Context context, Streamer streamer) {
        super(context);
        activity = (StreamerActivity)context;
        mStreamer = streamer;
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    /**
     * Camera.open() with no argument opens the first back-facing camera; failures are printed and
     * yield null.
     */
    public Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Returns early when a camera is already open or none could be opened; high selects the level,
     * with 1 for high, 2 for middle and any other value for low.
     */
    public void initCamera(int high) {
        if(mCamera != null) {
            return;
        }
        mCamera = getCameraInstance();
        if(mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();

        List<Integer> supportedPreviewFormats = params.getSupportedPreviewFormats();
        for(int i=0; i<supportedPreviewFormats.size(); ++i) {
            Log.i(TAG, "supportedPreviewFormats[" + i + "]=" + getImageFormatString(supportedPreviewFormats.get(i)));
        }
        params.setPreviewFormat(ImageFormat.NV21);
        List<Size> supportedPreviewSizes = params.getSupportedPreviewSizes();

        mStreamer.IniSize();
        for(int i=0; i<supportedPreviewSizes.size(); ++i) {
            Log.i(TAG, "supportedPreviewSizes[" + i + "]=" + supportedPreviewSizes.get(i).width + "x" + supportedPreviewSizes.get(i).height);

        }
        // Set only when a low size is found, and it decides whether two or three quality labels
        // are offered at the end.
        Size sze = null;
        // Matching works as a ladder. When a height near 720 exists, 540 and 480 are tried for
        // middle and low; failing 540, 480 becomes middle and 320 or 240 becomes low. When 720 is
        // missing, 640 becomes high and 480 low, and middle keeps its earlier value.
        Size sz = getCurrentSize(supportedPreviewSizes,720);
        Log.d(TAG, "initCamera: 获取high 720");
        if(sz!= null){
            Log.d(TAG, "initCamera: 获取high 720， 不为空 w=" + sz.width+" h="+sz.height);
            Streamer.HIGH_HEIGHT = sz.height;
            Streamer.HIGH_WIDTH = sz.width;

            sz = getCurrentSize(supportedPreviewSizes,540);
            Log.d(TAG, "initCamera: 获取middle 540");
            if(sz!= null){
                Log.d(TAG, "initCamera: 获取middle 540， 不为空 w=" + sz.width+" h="+sz.height);
                Streamer.MIDDLE_HEIGHT = sz.height;
                Streamer.MIDDLE_WIDTH = sz.width;

                sz = getCurrentSize(supportedPreviewSizes,480);
                Log.d(TAG, "initCamera: 获取low 480");
                if(sz!= null){
                    sze = sz;
                    Log.d(TAG, "initCamera: 获取low 480 不为空 w=" + sz.width+" h="+sz.height);
                    Streamer.LOW_HEIGHT = sz.height;
                    Streamer.LOW_WIDTH = sz.width;
                }
            }else {
                Log.d(TAG, "initCamera: 获取middle 540， 为空");
                sz = getCurrentSize(supportedPreviewSizes,480);
                Log.d(TAG, "initCamera: 获取middle 480");
                if(sz!= null){
                    Log.d(TAG, "initCamera: 获取middle 480，不为空" );
                    Streamer.MIDDLE_HEIGHT = sz.height;
                    Streamer.MIDDLE_WIDTH = sz.width;

                    sz = getCurrentSize(supportedPreviewSizes,320);
                    Log.d(TAG, "initCamera: 获取low 320");
                    if(sz!= null){
                        sze = sz;
                        Log.d(TAG, "initCamera: 获取low 320，不为空");
                        Streamer.LOW_HEIGHT = sz.height;
                        Streamer.LOW_WIDTH = sz.width;
                    }else {
                        Log.d(TAG, "initCamera: 获取low 320，为空");
                        sz = getCurrentSize(supportedPreviewSizes,240);
                        Log.d(TAG, "initCamera: 获取low 240");
                        if(sz!= null){
                            sze = sz;
                            Streamer.LOW_HEIGHT = sz.height;
                            Streamer.LOW_WIDTH = sz.width;
                        }
                    }

                }

            }
        }else {
            Log.d(TAG, "initCamera: 获取high 720， 为空");
            sz = getCurrentSize(supportedPreviewSizes,640);
            if(sz!= null){
                Streamer.HIGH_HEIGHT = sz.height;
                Streamer.HIGH_WIDTH = sz.width;
                sz = getCurrentSize(supportedPreviewSizes,480);
                if(sz!= null){
                    sze = sz;
                    Streamer.LOW_HEIGHT = sz.height;
                    Streamer.LOW_WIDTH = sz.width;
                }
            }
        }

            // On every path, the low level takes the middle level's dimensions from here on.
            Streamer.LOW_HEIGHT = Streamer.MIDDLE_HEIGHT;
        Streamer.LOW_WIDTH  = Streamer.MIDDLE_WIDTH;

        // The size nearest the screen's aspect ratio is set first, and the level choice below then
        // replaces it on the same params before setParameters.
        Camera.Size preSize = getCloselyPreSize(true, DensityUtil.getDisplayMetricsWidth(activity), DensityUtil.getDisplayMetricsHeight(activity), supportedPreviewSizes);
        params.setPreviewSize(preSize.width, preSize.height);



        if(high == 1) {
            params.setPreviewSize(Streamer.HIGH_WIDTH, Streamer.HIGH_HEIGHT);
            mWidth = Streamer.HIGH_WIDTH;
            mHeight = Streamer.HIGH_HEIGHT;
        }else if(high==2){
            params.setPreviewSize(Streamer.MIDDLE_WIDTH, Streamer.MIDDLE_HEIGHT);
            mWidth = Streamer.MIDDLE_WIDTH;
            mHeight = Streamer.MIDDLE_HEIGHT;
        } else {
            params.setPreviewSize(Streamer.LOW_WIDTH, Streamer.LOW_HEIGHT);
            mWidth = Streamer.LOW_WIDTH;
            mHeight = Streamer.LOW_HEIGHT;
        }


        // NV21 uses 12 bits per pixel, so a 1280x720 preview needs 1280*720*12/8 = 1,382,400
        // bytes.
        mPreviewbuffSize = mWidth*mHeight*ImageFormat.getBitsPerPixel(ImageFormat.NV21)/8;

        mPreviewbuff = new byte[mPreviewbuffSize];

        // Only logs the supported fps ranges; nothing here is applied.
        List<int[]> fpslist = params.getSupportedPreviewFpsRange();
        for(int i=0; i<fpslist.size(); ++i) {
            int[] fps = fpslist.get(i);
            String fpsstr = "";
             for(int j=0; j<fps.length; ++j) {
                 fpsstr = fpsstr + " " + fps[j];
              }
            Log.d(TAG, "supportedPreviewFpsRange[" + i + "]=" + fpsstr);
            }
          

        List<Integer> supportedPreviewFrameRates = params.getSupportedPreviewFrameRates();
      	// Starts from the first supported rate and keeps the largest among indices 0 through
      	// size/2; for example, with rates [15,20,24,30] it checks indices 0 to 2 and picks 24.
      	Streamer.FRAME_RATE = supportedPreviewFrameRates.get(0);
        for(int i=0; i<supportedPreviewFrameRates.size(); ++i) {
            Log.d(TAG, "supportedPreviewFrameRates[" + i + "]=" + supportedPreviewFrameRates.get(i));
            if(i>(supportedPreviewFrameRates.size()/2))
            	break;
            if(Streamer.FRAME_RATE < supportedPreviewFrameRates.get(i))
            	Streamer.FRAME_RATE = supportedPreviewFrameRates.get(i);
        }
        
        Log.d(TAG, "setPreviewFrameRate  Streamer.FRAME_RATE = " + Streamer.FRAME_RATE);
        params.setPreviewFrameRate(Streamer.FRAME_RATE);
        // Continuous-picture focus is set only when the camera lists it.
        if(params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        mCamera.setParameters(params);
        String strhigh = "高清";
        String strmiddle = "普通";
        String strlow = "流畅";
        // Offers two quality labels when no low size was matched, otherwise three.
        if(sze==null){
            activity.IniScreenSize( strhigh, strlow);
        }else {
            activity.IniScreenSize( strhigh, strmiddle, strlow);
        }

    }

    /**
     * Reapplies the level in Streamer.mIsHigh through Switch, which allocates a new buffer, so the
     * callback and that new buffer are registered again before starting.
     */
    public void startPreview() {
        if(mCamera == null) {
            return;
        }
        Switch(Streamer.mIsHigh);
        mCamera.setPreviewCallbackWithBuffer(this);
        mCamera.addCallbackBuffer(mPreviewbuff);
        mCamera.startPreview();
    }

    /**
     * Besides setting the preview size, it reallocates the frame buffer for the new size; the
     * camera is only handed that buffer by startPreview. The layout part runs even when no camera
     * is open.
     */
    public void Switch(int ishigh) {
        if(mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            if(ishigh == 1) {
                params.setPreviewSize(Streamer.HIGH_WIDTH, Streamer.HIGH_HEIGHT);
                mWidth = Streamer.HIGH_WIDTH;
                mHeight = Streamer.HIGH_HEIGHT;
            }else if(ishigh==2){
                params.setPreviewSize(Streamer.MIDDLE_WIDTH, Streamer.MIDDLE_HEIGHT);
                mWidth = Streamer.MIDDLE_WIDTH;
                mHeight = Streamer.MIDDLE_HEIGHT;
            } else {
                params.setPreviewSize(Streamer.LOW_WIDTH, Streamer.LOW_HEIGHT);
                mWidth = Streamer.LOW_WIDTH;
                mHeight = Streamer.LOW_HEIGHT;
            }

            mPreviewbuffSize = mWidth*mHeight*ImageFormat.getBitsPerPixel(ImageFormat.NV21)/8;

            mPreviewbuff = new byte[mPreviewbuffSize];

            if(params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(params);
        }
        FrameLayout.LayoutParams mPreviewLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // Compares the screen's width-to-height ratio with the preview's. For a 1920x1080 screen
        // and a 640x480 preview (1.333 < 1.778), the height becomes 1920/1.333 = 1440 and the top
        // margin becomes (1440-1080)/-2 = -180.
        float dOFFset = (float) DensityUtil.getDisplayMetricsWidth(activity) / DensityUtil.getDisplayMetricsHeight(activity);
        float mOFFset = (float) mWidth / mHeight;
        int surfaceWidth = DensityUtil.getDisplayMetricsWidth(activity);
        int surfaceHeight = DensityUtil.getDisplayMetricsHeight(activity);
        if (mOFFset > dOFFset) {
            surfaceWidth = (int)(surfaceHeight*mOFFset);
            mPreviewLayoutParams.width = surfaceWidth;
            mPreviewLayoutParams.height = surfaceHeight;
            mPreviewLayoutParams.topMargin = 0;
            mPreviewLayoutParams.leftMargin = (int) ((surfaceWidth - DensityUtil.getDisplayMetricsWidth(activity)) / -2f);
        } else {
            surfaceHeight = (int)(surfaceWidth/mOFFset);
            mPreviewLayoutParams.width = surfaceWidth;
            mPreviewLayoutParams.height = surfaceHeight;
            mPreviewLayoutParams.leftMargin = 0;
            mPreviewLayoutParams.topMargin = (int) ((surfaceHeight - DensityUtil.getDisplayMetricsHeight(activity)) / -2f);
        }
        setLayoutParams(mPreviewLayoutParams);
    }

    /**
     * Unlike surfaceDestroyed, this leaves the camera open.
     */
    public void stopPreview() {
        if(mCamera == null) {
            return;
        }
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
    }

    /**
     * Returns the first size in list order whose height is within 9 pixels of the target, so 540
     * matches 544, or null when none is close.
     */
    public Camera.Size getCurrentSize(List<Size> supportedPreviewSizes, int height) {
        int index = -1;
        for (int i = 0; i < supportedPreviewSizes.size(); i++) {
            if(Math.abs(supportedPreviewSizes.get(i).height-height)<10){
                index = i;
                break;
            }
        }
        if (index != -1) {
            return supportedPreviewSizes.get(index);
        } else {
            return null;
        }
    }

    /**
     * Applies the same matching to each requested height in order; heights without a match are
     * skipped, so the result can be shorter than the input.
     */
    public List<Camera.Size> getCurrentSizeList(List<Size> supportedPreviewSizes, int[] height) {
        List<Camera.Size> sizeList = new ArrayList<Size>();
        for(int j=0;j<height.length;j++) {
            int index = -1;
            int h = height[j];
            for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                if (Math.abs(supportedPreviewSizes.get(i).height - h) < 10) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                sizeList.add(supportedPreviewSizes.get(index));
            }
        }
        return  sizeList;
    }



    public int getCurrentSize(List<Size> supportedPreviewSizes, Size size, int height) {
        int defaultIndex = 0;
        // A height not found in this ladder starts the search at 720.
        int[] heights = new int[]{720, 540, 480, 320, 240};
        for (int i = 0; i < heights.length; i++) {
            if (height == heights[i]) {
                defaultIndex = i;
                break;
            }
        }

        while (size != null || defaultIndex == heights.length) {
            height = heights[defaultIndex];
            size = getCurrentSize(supportedPreviewSizes, height);
            defaultIndex++;
        }
        if(size==null||defaultIndex>=(heights.length-1)){
            return -1;
        }

        return height;
    }


    /**
     * Opens and configures the camera at the current level and previews into this surface; an
     * IOException from setPreviewDisplay is only logged.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            initCamera(Streamer.mIsHigh);
            if(mCamera == null) {
                return;
            }
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallbackWithBuffer(this);
            mCamera.addCallbackBuffer(mPreviewbuff);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    /**
     * Nulling mCamera after release lets the next surfaceCreated open the camera again, since
     * initCamera returns early while mCamera is set.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(mCamera == null) {
            return;
        }
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    /**
     * Surface size changes do not reconfigure the camera.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

    }

    /**
     * Maps format codes to names for the log only; any code not listed gives UNKNOWN.
     */
    public static String getImageFormatString(int imageFormat) {
        String s = "";

        switch(imageFormat) {
            case 4:
                s = "RGB_565";
                break;

            case 16:
                s = "NV16";
                break;

            case 17:
                s = "NV21";
                break;

            case 20:
                s = "YUY2";
                break;

            case 256:
                s = "JPEG";
                break;

            case 842094169:
                s = "YV12";
                break;

            default:
                s = "UNKNOWN";
                break;
        }

        return s;
    }

    /**
     * Triggers one autofocus pass and ignores its result; call it only while the camera is open,
     * because mCamera is used without a null check.
     */
    public void setfocus()
    {
        mCamera.autoFocus(new AutoFocusCallback() {
            public void onAutoFocus(boolean success, Camera camera) {

            }
        });
    }


    /**
     * The buffer is queued again before the frame is handled, because with
     * setPreviewCallbackWithBuffer the camera only delivers frames while a buffer is queued.
     * Frames whose length differs from mPreviewbuffSize, such as frames sized for an earlier
     * level, are not pushed.
     */
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mPreviewbuff == null){
            mPreviewbuff = new byte[mPreviewbuffSize];
        }
        mCamera.addCallbackBuffer(mPreviewbuff);
        statistics();
        // fpCount counts every delivered frame: with an interval of 2, frames 2, 4, 6 and so on
        // are dropped (half of them); with 3, one in three is dropped; with 0, none is dropped.
        fpCount++;
        // at high frame rates every fpinterval-th frame is dropped
        if(fpinterval == 0 || ((fpCount % fpinterval) != 0)) {
	        if (data != null) {
	            if (data.length == mPreviewbuffSize) {

	                mStreamer.push(data);
	            }
	        }
        }
    }
    
    /**
     * Total frames delivered, used only as the drop counter.
     */
    long fpCount = 0;
    /**
     * Drop interval set by statistics; 0 means keep every frame.
     */
    long fpinterval = 0;

    /**
     * Frames counted in the current measuring window.
     */
    int tempCount = 0;
    /**
     * Start time of the current measuring window in milliseconds.
     */
    long tempTimestamp = System.currentTimeMillis();

    /**
     * After at least 1000 ms it computes frames per second for the window: 45 frames in 1500 ms
     * gives 30 fps and interval 2, 15 to 19 fps gives 3, and anything lower gives 0. The increment
     * after the reset counts the current frame toward the new window.
     */
    public void statistics() {
        long timestamp = System.currentTimeMillis();
        long diff = timestamp - tempTimestamp;
        if (diff >= 1000) {
            int fps = (int) ((tempCount * 1.0 / (diff * 1.0 / 1000)));
            tempTimestamp = System.currentTimeMillis();
            String str = String.format("v:fps:%d", fps);
            if(fps >= 20) {
            	fpinterval = 2;
            }
            else if(fps >= 15 && fps < 20) {
            	fpinterval = 3;
            }
            else {
            	fpinterval = 0;
            }
            Log.i("statistics", str);
            tempCount = 0;
        }
        tempCount++;
    }
    
    /**
     * In portrait, the screen's sides are swapped before comparing. An exact size match wins;
     * otherwise the size with the smallest aspect-ratio difference wins, the first one on ties,
     * and an empty list gives null. For example, a 1080x1920 portrait screen asks for 1920x1080
     * (ratio 1.778), so 1280x720 beats 640x480.
     */
    public static Camera.Size getCloselyPreSize(boolean isPortrait, int surfaceWidth, int surfaceHeight,
            List<Size> preSizeList) {

        int ReqTmpWidth;
        int ReqTmpHeight;
        if (isPortrait) {
            ReqTmpWidth = surfaceHeight;
            ReqTmpHeight = surfaceWidth;
        } else {
            ReqTmpWidth = surfaceWidth;
            ReqTmpHeight = surfaceHeight;
        }
        for(Size size : preSizeList) {
            if((size.width == ReqTmpWidth) && (size.height == ReqTmpHeight)) {
                return size;
            }
        }

        float reqRatio = ((float) ReqTmpWidth) / ReqTmpHeight;
        float curRatio, deltaRatio;
        float deltaRatioMin = Float.MAX_VALUE;
        Camera.Size retSize = null;
        for (Size size : preSizeList) {
            curRatio = ((float) size.width) / size.height;
            deltaRatio = Math.abs(reqRatio - curRatio);
            if (deltaRatio < deltaRatioMin) {
                deltaRatioMin = deltaRatio;
                retSize = size;
            }
        }

        return retSize;
    }
}
