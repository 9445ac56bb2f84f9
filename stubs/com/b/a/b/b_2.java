// Stand-in: second spelling of the display options type (com.b.a.b.b) that the adapters use.
package com.b.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class b_2 extends b {
	b_2(DisplayImageOptions options) {
		super(options);
	}
}
