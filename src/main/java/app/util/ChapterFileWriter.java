/*
 * Static writeFile builds the target path by joining booksDir and fileName as plain strings.
 * booksDir must therefore end with a separator, and fileName may include subfolders, which mkdirs
 * creates first.
 */
package app.util;

import app.device.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes a downloaded chapter's text, UTF-8, into DeviceInfo's books folder (booksDir), replacing a
 * file of the same name.
 */
public final class ChapterFileWriter {
	private static ChapterFileWriter instance;

	public static ChapterFileWriter getInstance() {
		if (instance == null)
			instance = new ChapterFileWriter();
		return instance;
	}

	public static void writeFile(String content, String fileName) {
		File file = new File(DeviceInfo.getInstance().booksDir + fileName);
		file.getParentFile().mkdirs();
		Writer writer = null;
		try {
			// FileOutputStream truncates an existing file. Errors are printed, not thrown, so a
			// caller cannot tell whether the text reached disk.
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			writer.write(content);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing flushes the writer's buffer. Without this step the text could remain
			// unwritten.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
