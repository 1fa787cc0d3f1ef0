package com.android.lmbb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one image in the background and puts it into the given ImageView when done.
 * execute(url); on a failed download the view keeps what it shows.
 */
public class ImageLoader extends AsyncTask<String, Void, Bitmap> {

	private Context context;
	private ImageView imageView;

	public ImageLoader(Context context, ImageView imageView) {
		this.context = context;
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			InputStream in = new URL(params[0]).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			imageView.setImageDrawable(new BitmapDrawable(context.getResources(), result));
		}
	}
}
