// Stand-in for the obfuscated display options builder: hands on to DisplayImageOptions.Builder (universal-image-loader 1.9.5).
package com.b.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c {
	private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

	/** cacheInMemory */
	public c a() {
		builder.cacheInMemory(true);
		return this;
	}

	/** resetViewBeforeLoading */
	public c b() {
		builder.resetViewBeforeLoading(true);
		return this;
	}

	/** considerExifParams */
	public c c() {
		builder.considerExifParams(true);
		return this;
	}

	/** cacheOnDisk */
	public c d() {
		builder.cacheOnDisk(true);
		return this;
	}

	/** build */
	public b_2 e() {
		return new b_2(builder.build());
	}
}
