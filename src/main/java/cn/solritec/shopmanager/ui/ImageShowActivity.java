/*
 * Full-screen image viewer: loads the bitmap named by the "url" intent extra into iv, fits it
 * centred inside the screen minus a padding, then lets the user drag, pinch-zoom and double-tap
 * it. Every change rewrites iv's MarginLayoutParams: its width, height and margins. onTouch on
 * rlTotal keeps a gesture mode (NO, DRAG, ZOOM) and a tap counter, and dispatches to actionDrag,
 * actionZoom, actionPointerUp and doubleClick. The sizing methods read oriW and oriH, which are
 * set only once the bitmap has loaded.
 */
package cn.solritec.shopmanager.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.solritec.shopmanager.R;

import com.bravonix.aframe.core.ui.base.CoreBaseActivity;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * <p/>
 * 图片详情
 */
public class ImageShowActivity extends CoreBaseActivity implements View.OnTouchListener {

    @ViewInject(R.id.rl_total)
    private RelativeLayout rlTotal;

    @ViewInject(R.id.iv)
    private ImageView iv;

    /**
     * Last touch position while dragging; it is overwritten on each move, so drag deltas are
     * measured from the previous event, not from the first touch.
     */
    private PointF startPoint;
    private int oriW; // 图片原始width
    private int oriH; // 图片原始height
    /**
     * Area the image is laid out in; screenH leaves out the status bar height.
     */
    private int screenW;
    private int screenH;

    /**
     * Padding from R.dimen.d20 kept on each side of the fitted image. border holds the same value
     * as an int and is the overshoot allowed when dragging an image larger than the screen.
     */
    private float imagePadding;
    /**
     * Size of iv when the second finger went down. actionZoom scales from this snapshot, so
     * successive moves do not compound.
     */
    private int startW;
    private int startH;

    protected float lastScale = 1;
    protected float scaleOri;

    /**
     * Zoom anchor: the centre of iv when the pinch began, not the point between the fingers.
     */
    private PointF midPoint;
    /**
     * Finger distance when the second finger went down; the pinch scale is the current distance
     * divided by this.
     */
    private float startDis;

    private static final int NO = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * DRAG after the first finger goes down, ZOOM after a second one, NO once any finger lifts.
     */
    private int mode = NO;

    private int border = 0;

    /**
     * Fit area: the screen minus imagePadding on both sides. For a 720 px wide screen and 20 px
     * padding, imageW is 680.
     */
    private int imageW;
    private int imageH;

    /**
     * Halfway between the fitted and the original size, used by doubleClick to choose the nearer
     * target. With oriW 1600 and imageW 680, midW is (1600 - 680) / 2 + 680 = 1140.
     */
    private int midW;
    private int midH;

    /**
     * Time of the first DOWN of a possible double tap. click counts the DOWNs since then and stays
     * within 0 to 2, because the UP handler resets it whenever it reaches 2.
     */
    private long clickTime;
    private int click;

    public ImageShowActivity() {
        startPoint = new PointF();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_show_act);

        Intent i = getIntent();

        String url = i.getStringExtra("url");

        logI("url:" + url);

        screenW = MobileUtils.getScreenWidth();
        screenH = MobileUtils.getScreenHight() - MobileUtils.getStatusBarHeight(getThisActivity());

        imagePadding = getResources().getDimension(R.dimen.d20);
        border = (int) imagePadding;
        imageW = (int) (screenW - imagePadding * 2);
        imageH = (int) (screenH - imagePadding * 2);

        getBitmapUtils().display(iv, url, new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView container, String uri,
                                        Bitmap bitmap,
                                        BitmapDisplayConfig config,
                                        BitmapLoadFrom from) {

                oriW = bitmap.getWidth();
                oriH = bitmap.getHeight();

                logI("oriW:" + oriW);
                logI("oriH:" + oriH);

                midW = (oriW - imageW) / 2 + imageW;
                midH = (oriH - imageH) / 2 + imageH;

                iv.setImageBitmap(bitmap);

                int fittedW;
                int fittedH;

                if (isWidthDominant()) {
                    // When width binds, the image fills the fit width and ViewUtils.getAdjustH
                    // derives the height from the original size; otherwise it fills the fit height
                    // and the width is derived.
                    fittedW = imageW;
                    fittedH = ViewUtils.getAdjustH(oriW, oriH, fittedW);
                } else {
                    fittedW = ViewUtils.getAdjustW(oriW, oriH, imageH);
                    fittedH = imageH;
                }

                // Centres the fitted image; a 680 px wide image on a 720 px screen gets a 20 px
                // left margin.
                int mLeft = (screenW - fittedW) / 2;
                int mTop = (screenH - fittedH) / 2;

                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
                mlp.width = fittedW;
                mlp.height = fittedH;
                mlp.topMargin = mTop;
                mlp.leftMargin = mLeft;
                iv.setLayoutParams(mlp);
            }

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
            }
        });

        // Touches are read on rlTotal, not on iv, so event.getX and getY are relative to rlTotal,
        // the same frame the margins of iv use.
        rlTotal.setOnTouchListener(this);
    }

    /**
     * 图片原始宽高比大于显示区域(屏幕预留边距后)的宽高比
     */
    private boolean isWidthDominant() {
        // A 1600x900 image (ratio 1.78) in a 680x1200 fit area (ratio 0.57) is width dominant, so
        // its width is what gets fitted.
        return (float) oriW / oriH > (float) imageW / imageH;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match whichever
        // finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                // clickTime is taken only on the first tap, so the 300 ms double-tap window runs
                // from the first DOWN to the second UP.
                if (click == 0) {
                    clickTime = System.currentTimeMillis();
                }

                click++;

                mode = DRAG;
                startPoint.set(event.getX(), event.getY());

                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    float disX = event.getX() - startPoint.x;
                    float disY = event.getY() - startPoint.y;
                    startPoint.set(event.getX(), event.getY());

                    // Arguments go in as (dy, dx) to match the parameter order of actionDrag.
                    actionDrag((int) disY, (int) disX);
                } else if (mode == ZOOM) {
                    float endDis = distance(event);// 结束距离

                    // Zooms only when the fingers are over 10 px apart now and were when the
                    // second finger went down, the limit under which midPoint is recorded.
                    if (startDis > 10f && endDis > 10f) {
                        float scale = endDis / startDis;// 得到缩放倍数
                        // The scale is relative to startDis and is applied to startW and startH,
                        // so fingers 1.5 times further apart than at pinch start give an image 1.5
                        // times the start size.
                        actionZoom(scale);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:

                mode = NO;

                long disTime = System.currentTimeMillis() - clickTime;

                // A second UP within 300 ms of the first DOWN triggers doubleClick, and the
                // counter resets either way. A single tap held longer than 150 ms counts as a drag
                // or press and resets the counter; a quicker one leaves click at 1 to wait for the
                // second tap.
                if (click == 2) {
                    if (disTime < 300) {
                        doubleClick();
                    }
                    click = 0;
                } else if (click == 1) {
                    if (disTime > 150) {
                        click = 0;
                    }
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture; the finger still down does not drag until a
                // new DOWN.
                mode = NO;

                actionPointerUp();

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = ZOOM;

                // Start distance and size are captured here so that actionZoom can scale from
                // them.
                startDis = distance(event);

                getStartWH();

                if (startDis > 10f) { // 两指距离大于10时记录缩放中心点
                    midPoint = getMidPoint();
                }
                break;
        }


        // Returning true consumes the DOWN, which Android requires for the later MOVE and UP
        // events of the gesture to reach this listener.
        return true;
    }

    /**
     * Toggles between the fitted and the original size along the dominant side. With imageW 680,
     * oriW 1600 and midW 1140, curW 680 goes to 1600, 1600 goes to 680, 900 goes to 680 and 1300
     * goes to 1600. An image whose original size is not larger than the fit area always returns to
     * the fitted size. The result is centred on screen.
     */
    private void doubleClick() {
        int adjustW;
        int adjustH;

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();

        int curW = mlp.width;
        int curH = mlp.height;

        if (isWidthDominant()) {
            if (oriW > imageW) {
                if ((curW > midW && curW != oriW) || curW <= imageW) {
                    adjustW = oriW;
                } else {
                    adjustW = imageW;
                }
            } else {
                adjustW = imageW;
            }
            adjustH = ViewUtils.getAdjustH(oriW, oriH, adjustW);
        } else {
            if (oriH > imageH) {
                if ((curH > midH && curH != oriH) || curH <= imageH) {
                    adjustH = oriH;
                } else {
                    adjustH = imageH;
                }
            } else {
                adjustH = imageH;
            }
            adjustW = ViewUtils.getAdjustW(oriW, oriH, adjustH);
        }


        int mLeft = (screenW - adjustW) / 2;
        int mTop = (screenH - adjustH) / 2;

        mlp.width = adjustW;
        mlp.height = adjustH;

        mlp.topMargin = mTop;
        mlp.leftMargin = mLeft;

        // Bottom and right margins are set so that each margin pair plus the size adds up to the
        // screen size.
        mlp.bottomMargin = screenH - mlp.topMargin - mlp.height;
        mlp.rightMargin = screenW - mlp.leftMargin - mlp.width;

        iv.setLayoutParams(mlp);
    }

    /**
     * Runs when a finger of a pinch lifts. If the dominant side ended smaller than the fit area,
     * the image snaps back to the fitted size, centred; a larger size, even beyond the original,
     * is kept as it is.
     */
    private void actionPointerUp() {
        int adjustW;
        int adjustH;


        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
        int curW = mlp.width;
        int curH = mlp.height;


        if (isWidthDominant()) {
            if (curW < imageW) {
                adjustW = imageW;
                adjustH = ViewUtils.getAdjustH(oriW, oriH, adjustW);

                int mLeft = (screenW - adjustW) / 2;
                int mTop = (screenH - adjustH) / 2;

                mlp.width = adjustW;
                mlp.height = adjustH;

                mlp.topMargin = mTop;
                mlp.leftMargin = mLeft;

                mlp.bottomMargin = screenH - mlp.topMargin - mlp.height;
                mlp.rightMargin = screenW - mlp.leftMargin - mlp.width;

                iv.setLayoutParams(mlp);
            }
        } else {
            if (curH < imageH) {
                adjustW = ViewUtils.getAdjustW(oriW, oriH, imageH);
                adjustH = imageH;

                int mLeft = (screenW - adjustW) / 2;
                int mTop = (screenH - adjustH) / 2;

                mlp.width = adjustW;
                mlp.height = adjustH;

                mlp.topMargin = mTop;
                mlp.leftMargin = mLeft;

                mlp.bottomMargin = screenH - mlp.topMargin - mlp.height;
                mlp.rightMargin = screenW - mlp.leftMargin - mlp.width;

                iv.setLayoutParams(mlp);
            }
        }
    }

    private void getStartWH() {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
        startW = mlp.width;
        startH = mlp.height;
    }

    /**
     * Scales the start snapshot and centres the result on midPoint. With startW 680, scale 1.5 and
     * midPoint.x 360, the width becomes 1020 and leftMargin 360 - 510 = -150. No size limit is
     * applied here; only actionPointerUp later restores a size below the fitted one.
     */
    private void actionZoom(float scale) {
        int adjustW = (int) (startW * scale);
        int adjustH = (int) (startH * scale);

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
        mlp.width = adjustW;
        mlp.height = adjustH;

        float x = midPoint.x;
        float y = midPoint.y;

        mlp.leftMargin = (int) (x - adjustW / 2);
        mlp.topMargin = (int) (y - adjustH / 2);

        mlp.bottomMargin = screenH - mlp.topMargin - mlp.height;
        mlp.rightMargin = screenW - mlp.leftMargin - mlp.width;

        iv.setLayoutParams(mlp);
    }

    /**
     * Moves iv by the given delta and clamps each axis on its own. A side smaller than the screen
     * must stay fully visible, with its margin between 0 and the screen size minus the image size.
     * A larger side may only be pulled until its edge sits border px inside the screen: for h
     * 2000, screenH 1200 and border 20, topMargin stays within -820 to 20.
     */
    private void actionDrag(int disY, int disX) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();

        int w = mlp.width;
        int h = mlp.height;

        int finalY = mlp.topMargin + disY;


        if (h < screenH) {
            if (finalY < 0) {
                finalY = 0;
            }
            if (finalY > screenH - h) {
                finalY = screenH - h;
            }
        } else {
            if (finalY > border) {
                finalY = border;
            }

            if (finalY < screenH - h - border) {
                finalY = screenH - h - border;
            }
        }

        mlp.topMargin = finalY;
        mlp.bottomMargin = screenH - mlp.topMargin - mlp.height;

        int finalX = mlp.leftMargin + disX;

        if (w < screenW) {
            if (finalX < 0) {
                finalX = 0;
            }
            if (finalX > screenW - w) {
                finalX = screenW - w;
            }
        } else {
            if (finalX > border) {
                finalX = border;
            }
            if (finalX < screenW - w - border) {
                finalX = screenW - w - border;
            }
        }

        mlp.leftMargin = finalX;
        mlp.rightMargin = screenW - mlp.leftMargin - mlp.width;

        iv.setLayoutParams(mlp);
    }

    // 获取两点间距离
    public float distance(MotionEvent event) {
        // 手指相对位置
        float x = event.getX(1) - event.getX(0);
        // Pointer indices 0 and 1 exist only while two fingers are down; distance is called on
        // POINTER_DOWN and on MOVE in ZOOM mode.
        float y = event.getY(1) - event.getY(0);

        // 计算两点间距离
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Centre of iv, computed from its margins and size in rlTotal's coordinates; for leftMargin 20
     * and width 680, x is 360.
     */
    public PointF getMidPoint() {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
        float x = mlp.leftMargin + mlp.width / 2f;
        float y = mlp.topMargin + mlp.height / 2f;

        return new PointF(x, y);
    }
}
