/*
 * Runs the camera preview on a SurfaceView and tries to decode each preview frame as a QR code
 * with ZXing. The camera is opened in onResume and released in onPause, while the surface
 * callbacks track in hasSurface whether a drawing surface exists. Whichever of onResume and
 * surfaceCreated comes second attaches the preview display, so their order does not matter. On the
 * first frame that decodes, the camera is closed, the text goes as the "result" extra to
 * XGRemarkActivity, and the host activity is finished.
 */
package com.elverix.htoh.nurse.scan;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.main.XGRemarkActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Camera preview that decodes the frames as QR codes; the first patrol code found opens
 * XGRemarkActivity and closes this screen.
 */
public class MipcaFragmentCapture extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * This is true between surfaceCreated and surfaceDestroyed. onResume reads it to decide
	 * whether the holder can be attached yet.
	 */
	private boolean hasSurface;
	/**
	 * One reader is reused for every frame, which is why it is reset after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	public static MipcaFragmentCapture newInstance() {
		return new MipcaFragmentCapture();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_capture, container, false);
		holder = ((SurfaceView) view.findViewById(R.id.sv_capture)).getHolder();
		holder.addCallback(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		camera = Camera.open();
		// This rotates only the on-screen preview by 90 degrees. The bytes passed to
		// onPreviewFrame keep the sensor's orientation.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		if (hasSurface) {
			setPreviewDisplay();
		}
		camera.startPreview();
	}

	@Override
	public void onPause() {
		// The camera is released before super.onPause, so the next Camera.open in onResume does
		// not find it still held.
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			setPreviewDisplay();
			camera.startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The whole preview frame is read as luminance with no crop. For example, 640 by 480 reads
		// the first 307200 bytes, which is the Y plane of the default NV21 preview format.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		String text;
		try {
			text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// No code was found in this frame, so the method waits for the next one. The finally
			// block still resets the reader.
			return;
		} finally {
			reader.reset();
		}
		// Closing first clears the preview callback, so no later frame can start a second
		// activity.
		closeCamera();
		Intent intent = new Intent(getActivity(), XGRemarkActivity.class);
		intent.putExtra("result", text);
		startActivity(intent);
		getActivity().finish();
	}

	private void setPreviewDisplay() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
