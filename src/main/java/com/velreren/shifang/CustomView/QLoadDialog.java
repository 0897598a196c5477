/*
 * Shows a translucent loading dialog whose content is a custom view: a white rounded panel with a
 * ring, a dot travelling round it, and a caption. The dialog sizes its window from the screen
 * width. Once attached, the inner view starts a worker thread that asks for a redraw every 10 ms
 * until it is detached. Each onDraw moves the dot 5 degrees along. The angle, centre, radius and
 * dot position are outer-class fields, shared by the dialog and the view.
 */
package com.velreren.shifang.CustomView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.velreren.shifang.R;

//加载自定义wDialog
public class QLoadDialog extends Dialog {
    DialogView dialogView;//加载效果控件

    /**
     * The constructor overwrites this with the screen width in pixels, and onCreate sizes the
     * window from it.
     */
    int width = 720;//控件宽度
    /**
     * The constructor resets this to 3 dp in pixels. It also scales the corner radius (x2), the
     * text size (x5) and the dot radius.
     */
    int strokeWidth = 3;

    String textMsg = "拼命加载中...";

    int circleColor = 0xff2be07f;

    /**
     * Runs from -90 up to 270 in steps of 5, with -90 at the top of the ring.
     */
    int pointDegree = 0;//点的角度

    int radius;//圆的半径
    int centreX;//圆心x
    int centreY;//圆心y
    Point point;//小球位置坐标

    public QLoadDialog(Context context) {
        super(context, R.style.dialog_translucent);
        this.width = getScreenW(context);
        dialogView = new DialogView(context);
        strokeWidth = dip2px(context, 3);
    }

    //显示，带提示语
    public void showWithText(String txt) {
        // onDraw reads textMsg on every frame, so the new caption shows as soon as the dialog
        // draws.
        this.textMsg = txt;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //自身宽度
        int selfW = width * 4 / 5;
        int selfH = selfW / 2;
        setContentView(dialogView);
        WindowManager.LayoutParams wParams = getWindow().getAttributes();
        wParams.width = selfW;
        wParams.height = selfH;
        //应用到dialog上
        onWindowAttributesChanged(wParams);
        //外部是否能拿掉
        setCanceledOnTouchOutside(false);
    }

    //获取屏幕宽度
    public int getScreenW(Context aty) {
        return aty.getResources().getDisplayMetrics().widthPixels;
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 2.75 is 8.25,
        // plus 0.5 gives 8.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 加载的控件
     */
    public class DialogView extends View implements Runnable {

        /**
         * Loop condition for the redraw thread: the UI thread clears it on detach, and the worker
         * reads it.
         */
        boolean flag = true;
        RectF rectF;

        Paint paint = new Paint();

        Thread thread;

        public DialogView(Context context) {
            this(context, null);

        }

        public DialogView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public DialogView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            paint.setAntiAlias(true);
            point = new Point();
        }

        //显示时开始转动，消失时停止
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Re-armed on each attach, because a detach clears it and every attach starts a new
            // thread.
            flag = true;
            thread = new Thread(this);
            thread.start();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Lets the loop in run end, so the thread stops once the dialog is gone.
            flag = false;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            rectF = new RectF(0, 0, getWidth(), getHeight());

            centreX = getWidth() / 2;
            centreY = getHeight() / 3;
            // With a 432-pixel height, the centre sits at y 144 and the radius is 86, so the
            // caption's baseline at 4/5 height (345) falls below the ring.
            radius = getHeight() / 5;

            //背景
            paint.setColor(0xffffffff);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(rectF, strokeWidth * 2, strokeWidth * 2, paint);

            //文字
            paint.setColor(0xff3a3a3a);
            paint.setStrokeWidth(0);
            paint.setTextSize(strokeWidth * 5);
            float textWidth = paint.measureText(textMsg);
            // The x value centres the text horizontally, and the y value is the text baseline.
            canvas.drawText(textMsg, getWidth() / 2 - textWidth / 2, getHeight() * 4 / 5, paint);


            paint.setColor(circleColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);

            //圆圈
            canvas.drawCircle(centreX, centreY, radius, paint);

            //控制角度，使点转动
            if (pointDegree >= 270) {
                pointDegree = -90;
            } else {
                pointDegree += 5;
            }
            //控制点的x,y
            //第一象限
            if (pointDegree < 0) {
                double degree = Math.PI / 180 * (pointDegree + 90);
                point.x = (int) (centreX + Math.abs(radius * Math.sin(degree)));
                point.y = (int) (centreY - Math.abs(radius * Math.cos(degree)));
            }
            //第一轴与第二轴
            else if (pointDegree == 0) {
                point.x = centreX + radius;
                point.y = centreY;
            }
            //第二象限
            else if (pointDegree < 90 && pointDegree > 0) {
                double degree = Math.PI / 180 * pointDegree;
                point.x = (int) (centreX + Math.abs(radius * Math.cos(degree)));
                point.y = (int) (centreY + Math.abs(radius * Math.sin(degree)));

            }
            else if (pointDegree == 90) {
                point.x = centreX;
                point.y = centreY + radius;
            }
            else if (pointDegree < 180 && pointDegree > 90) {
                double degree = Math.PI / 180 * (pointDegree - 90);
                point.x = (int) (centreX - Math.abs(radius * Math.sin(degree)));
                point.y = (int) (centreY + Math.abs(radius * Math.cos(degree)));

            }
            else if (pointDegree == 180) {
                point.x = centreX - radius;
                point.y = centreY;
            }
            else if (pointDegree > 180 && pointDegree < 270) {
                double degree = Math.PI / 180 * (pointDegree - 180);
                point.x = (int) (centreX - Math.abs(radius * Math.cos(degree)));
                point.y = (int) (centreY - Math.abs(radius * Math.sin(degree)));

            }
            else {
                // Reached only at 270, which is the top of the ring.
                point.x = centreX;
                point.y = centreY - radius;
            }

            //点
            paint.setStyle(Paint.Style.FILL);
            // The dot's radius is strokeWidth.
            canvas.drawCircle(point.x, point.y, strokeWidth, paint);

        }

        @Override
        public void run() {
            while (flag) {
                try {
                    Thread.sleep(10);
                    // Uses postInvalidate because this code runs on the worker thread rather than
                    // the UI thread.
                    postInvalidate();
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop goes on while flag is still true.
                    e.printStackTrace();
                }
            }
        }
    }
}
