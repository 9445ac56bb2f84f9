// Stand-in for the obfuscated loading listener: told once an image has loaded (see com.b.a.b.f).
package com.b.a.b.a;

public interface c {
	void a();
}
