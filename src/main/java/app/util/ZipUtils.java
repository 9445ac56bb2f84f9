/*
 * Extracts every entry of a zip archive under an output path, reading entry names as GBK. Each
 * name passes through entryFile, which rejects names resolving outside the output folder, and any
 * failure, checked or not, is rethrown unchanged through sneakyThrow.
 */
package app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public final class ZipUtils {
	private String baseDir = "";

	public static void unzip(String zipFileString, String outPath) {
		ZipFile z = null;
		try {
			File f = new File(zipFileString);
            if(! f.exists()){
                throw new Exception("解压文件不存在!");
            }
			// Names are decoded as GBK, so archives written with that charset keep their non-ASCII
			// file names.
			z = new ZipFile(f, "GBK");
			Enumeration<?> en = z.getEntries();
			ZipEntry zn = null;
			while (en.hasMoreElements()) {
				zn = (ZipEntry) en.nextElement();
				if (zn.isDirectory()) {
					String fn = zn.getName();
					// Directory names end in a slash, which is cut before the folders are made.
					fn = fn.substring(0, fn.length() - 1);
					File f1 = entryFile(outPath, fn);
					f1.mkdirs();
				} else {
					File f1 = entryFile(outPath, zn.getName());
					// Parents are made here because a file entry may come before, or without, its
					// directory entry.
					f1.getParentFile().mkdirs();
					f1.createNewFile();
					InputStream inStream = z.getInputStream(zn);
					FileOutputStream outStream = new FileOutputStream(f1);
					try {
						byte[] buf = new byte[1024];
						int len;
						while ((len = inStream.read(buf, 0, 1024)) != -1) {
							outStream.write(buf, 0, len);
						}
					} finally {
						inStream.close();
						outStream.close();
					}
				}
			}

			z.close();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		} finally {
			// Also closes the zip file when an entry fails; after the close above it does nothing.
			ZipFile.closeQuietly(z);
		}
	}

	// Resolves an entry name against the output path and keeps it inside the output folder
	private static File entryFile(String outPath, String name) throws IOException {
		// The name is appended as plain text, so "out/" and "a/b.txt" give "out/a/b.txt"; with
		// outPath "out" the target is "outa/b.txt" and the base becomes the parent of "out".
		File target = new File(outPath + name);
		File base;
		if (outPath.length() == 0) {
			base = new File(".");
		} else if (outPath.endsWith("/") || outPath.endsWith(File.separator)) {
			base = new File(outPath);
		} else {
			base = new File(outPath).getAbsoluteFile().getParentFile();
			if (base == null) {
				base = new File(outPath).getAbsoluteFile();
			}
		}
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// A name such as "../x" canonicalises outside the base and is rejected here.
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the output folder: " + name);
		}
		return target;
	}

	// Rethrows any exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
