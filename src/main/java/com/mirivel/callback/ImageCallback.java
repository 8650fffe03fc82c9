package com.mirivel.callback;

/**
 * Told the local path of an image the user took with the camera or picked from the gallery
 * (see util.CameraHelper).
 */
public interface ImageCallback {
	public void onImageSelected(String path);
}
