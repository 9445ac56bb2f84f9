// Stand-in for the obfuscated configuration builder: hands on to ImageLoaderConfiguration.Builder (universal-image-loader 1.9.5).
package com.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class i {
	private final ImageLoaderConfiguration.Builder builder;

	public i(Context context) {
		builder = new ImageLoaderConfiguration.Builder(context);
	}

	/** threadPoolSize */
	public i a() {
		builder.threadPoolSize(3);
		return this;
	}

	/** threadPriority */
	public i b() {
		builder.threadPriority(Thread.NORM_PRIORITY - 2);
		return this;
	}

	/** denyCacheImageMultipleSizesInMemory */
	public i c() {
		builder.denyCacheImageMultipleSizesInMemory();
		return this;
	}

	/** tasksProcessingOrder LIFO */
	public i d() {
		builder.tasksProcessingOrder(QueueProcessingType.LIFO);
		return this;
	}

	/** diskCacheFileNameGenerator */
	public i a(FileNameGenerator generator) {
		builder.diskCacheFileNameGenerator(generator);
		return this;
	}

	/** defaultDisplayImageOptions */
	public i a(b options) {
		builder.defaultDisplayImageOptions(options.options);
		return this;
	}

	/** build */
	public g e() {
		return new g(builder.build());
	}
}
