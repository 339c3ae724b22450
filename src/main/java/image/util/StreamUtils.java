/*
 * Copies an input stream to an output stream in fixed-size chunks, asking an optional
 * ProgressChecker after each chunk whether to continue. There are also helpers that read a stream
 * to its end or close it, ignoring any errors.
 */
package image.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamUtils {

	public static void closeQuietly(Closeable closeable) {
		try {
			closeable.close();
		} catch (Exception e) {
			// ignore
		}
	}

	public static boolean copyStream(InputStream is, OutputStream os,
									 ProgressChecker checker, int bufferSize) throws IOException {
		int size = is.available();
		// Zero or unknown availability falls back to an assumed 500 KB total, so isTooSlow never
		// divides by zero here.
		if (size <= 0) {
			size = 500 * 1024;
		}

		byte[] bytes = new byte[bufferSize];
		int count;
		int current = 0;
		if (isTooSlow(checker, current, size)) {
			return false;
		}
		while ((count = is.read(bytes, 0, bufferSize)) != -1) {
			os.write(bytes, 0, count);
			current += count;
			if (isTooSlow(checker, current, size)) {
				return false;
			}
		}
		os.flush();
		return true;
	}

	public static boolean isTooSlow(ProgressChecker checker, int current, int total) {
		if (checker != null && !checker.check(current, total)) {
			// A checker's refusal aborts only below 75%; e.g. 300 of 500 (60%) aborts, while 400
			// of 500 (80%) goes on.
			if ((current * 100 / total) < 75) {
				return true;
			}
		}
		return false;
	}

	public static void drain(InputStream is) {
		byte[] buf = new byte[32 * 1024];
		int read;
		try {
			do {
				read = is.read(buf, 0, buf.length);
			} while (read != -1);
		} catch (IOException ignore) {
		} finally {
			// Closes the stream in finally, even when a read throws.
			closeQuietly(is);
		}
	}

	public interface ProgressChecker {
		boolean check(int current, int total);
	}
}
