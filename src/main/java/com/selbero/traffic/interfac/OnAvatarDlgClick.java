/*
 * Callbacks for the camera and album choices of a Dialog, each receiving that dialog.
 */
package com.selbero.traffic.interfac;

import android.app.Dialog;

public interface OnAvatarDlgClick 
{
	public void onCameraClick(Dialog mDialog);
	public void onAlbumClick(Dialog mDialog);
}
