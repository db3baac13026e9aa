// Stand-in for QRCodeReaderView: a camera preview that decodes QR codes with the served zxing jar.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Opens the default camera once the view is attached and has a listener, and releases it on
 * detach. Each preview frame is decoded as a QR code. A found code goes to onQRCodeRead with its
 * points in frame pixels, a frame without one goes to b, and a failed camera open goes to a. The
 * preview is shown only while the surface exists.
 */
public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnQRCodeReadListener {

        /** A QR code was read; the points are in preview-frame pixels. */
        void onQRCodeRead(String text, PointF[] points);

        /** There is no camera to open. */
        void a();

        /** A preview frame held no QR code. */
        void b();
    }

    private final QRCodeReader reader = new QRCodeReader();
    private OnQRCodeReadListener listener;
    private Camera camera;
    private Camera.Size previewSize;
    private boolean surfaceReady;

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
        if (isAttachedToWindow() && camera == null) {
            startCamera();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            startCamera();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDetachedFromWindow();
    }

    private void startCamera() {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            listener.a();
            return;
        }
        previewSize = camera.getParameters().getPreviewSize();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            camera.setDisplayOrientation(90);
        }
        camera.setPreviewCallback(this);
        if (surfaceReady) {
            showPreviewIn(getHolder());
        }
        camera.startPreview();
    }

    private void showPreviewIn(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // frames still reach the callback
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        int width = previewSize.width;
        int height = previewSize.height;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            listener.b();
            return;
        }
        ResultPoint[] found = result.getResultPoints();
        PointF[] points = new PointF[found.length];
        for (int i = 0; i < found.length; i++) {
            points[i] = new PointF(found[i].getX(), found[i].getY());
        }
        listener.onQRCodeRead(result.getText(), points);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            camera.stopPreview();
            showPreviewIn(holder);
            camera.startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
