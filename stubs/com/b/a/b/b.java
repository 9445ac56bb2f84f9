// Stand-in for the obfuscated display options: wraps universal-image-loader 1.9.5 DisplayImageOptions.
package com.b.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class b {
	final DisplayImageOptions options;

	b(DisplayImageOptions options) {
		this.options = options;
	}
}
