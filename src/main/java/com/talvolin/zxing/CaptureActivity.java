/*
 * The camera screen. onResume opens the camera and registers for preview frames, and the preview
 * starts there if the surface is already valid; otherwise surfaceCreated starts it, so whichever
 * comes second starts it. Each frame's luminance is decoded with one reused reader. A found code
 * is passed with a grayscale thumbnail to handleDecode, which stops frame delivery. onPause
 * releases the camera.
 */
package com.talvolin.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talvolin.elsevier.piyp.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * The camera screen: shows the preview and decodes its frames until one holds a barcode, which is
 * handed to handleDecode.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = CaptureActivity.class.getSimpleName();

	/**
	 * Reused for every frame and reset after each attempt in the finally block.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera;
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "Camera can't be opened", e);
			// When opening fails, camera stays null, so surfaceCreated and onPause skip it and no
			// preview is shown.
			return;
		}
		camera.setPreviewCallback(this);
		// A surface kept across pause and resume sends no new surfaceCreated, so the preview must
		// start here.
		if (holder.getSurface() != null && holder.getSurface().isValid()) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is removed before release, so no frame reaches a released camera; null
			// tells the other callbacks that none is open.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "Preview can't be shown", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}

	/**
	 * Decodes one frame in the camera's default NV21 format; a frame without a code is dropped.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The preview size is read per frame to know the buffer's width and height.
		Camera.Size size = cam.getParameters().getPreviewSize();
		// In NV21 the first width × height bytes are the Y (luminance) plane. The crop covers the
		// whole frame, and false means the image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			// A frame without a code is dropped; the finally block still resets the reader.
			return;
		} finally {
			reader.reset();
		}
		// The thumbnail is a scaled-down grayscale render of the frame, wrapped in an ARGB_8888
		// bitmap.
		Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
				source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		handleDecode(result, barcode);
	}

	/**
	 * A code was found: no further frames are decoded. Subclasses act on the result.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		if (camera != null) {
			// Only frame delivery stops; the camera stays open and the preview keeps running until
			// onPause.
			camera.setPreviewCallback(null);
		}
	}
}
