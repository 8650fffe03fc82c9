package com.mirivel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.mirivel.R;

import java.util.ArrayList;

/**
 * The help pictures of GalleryPicActivity; a picture that failed to load (null) leaves its page
 * empty.
 */
public class ImageAdapter extends ListBaseAdapter<Bitmap> {

	public ImageAdapter(Context context) {
		super(context);
	}

	public void setBitmaps(ArrayList<Bitmap> bitmaps) {
		setData(bitmaps);
	}

	@Override
	protected int rowLayout() {
		return R.layout.row_image;
	}

	@Override
	protected void bindRow(View row, Bitmap bitmap, int position) {
		((ImageView) row.findViewById(R.id.img_gallery)).setImageBitmap(bitmap);
	}
}
