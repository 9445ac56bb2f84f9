// Stand-in for the obfuscated disk-cache file name generator: universal-image-loader 1.9.5 Md5FileNameGenerator.
package com.b.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class c extends Md5FileNameGenerator {
}
