// Stand-in for the obfuscated image loader class: hands on to universal-image-loader 1.9.5 ImageLoader.
package com.b.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class f {
	private static final f INSTANCE = new f();

	private final ImageLoader loader = ImageLoader.getInstance();

	/** getInstance() */
	public static f a() {
		return INSTANCE;
	}

	/** init(configuration) */
	public void a(g configuration) {
		loader.init(configuration.config);
	}

	/** displayImage(uri, view) */
	public void a(String uri, ImageView view) {
		loader.displayImage(uri, view);
	}

	/** displayImage(uri, view, options); null options use the configuration's default */
	public void a(String uri, ImageView view, b options) {
		loader.displayImage(uri, view, options == null ? null : options.options);
	}

	/** displayImage(uri, view, listener); the listener is told when the image is in place */
	public void a(String uri, ImageView view, final com.b.a.b.a.c listener) {
		loader.displayImage(uri, view, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
				listener.a();
			}
		});
	}
}
