/*
 * Static java.io helpers that delete trees, create parent directories and files, write a string to
 * a file, and read a file or an Android asset into a string. Errors are printed and turned into a
 * false or null result instead of being thrown.
 */
package ad.waterfall;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;

public class FileUtils2 {

	/**
	 * 递归删除文件
	 */
	public static void deleteRecursively(File fileOrDirectory) {
		// A path that does not exist is a no-op.
		if (!fileOrDirectory.exists()) {
			return;
		}
		if (fileOrDirectory.isDirectory()) {
			File[] files = fileOrDirectory.listFiles();
			// listFiles returns null for an I/O error. In that case only the directory itself is
			// attempted below.
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					File child = files[i];
					deleteRecursively(child);
				}
			}
		}
		// Children are removed first because File.delete cannot remove a non-empty directory. Its
		// boolean result is ignored.
		fileOrDirectory.delete();
	}

	/**
	 * 创建父路径，无须担心是否已经创建
	 */
	public static boolean ensureParentDir(File file) {
		// An existing file returns true without looking at its parent.
		if (!file.exists()) {
			final File parentDirFile = file.getParentFile();
			if (!parentDirFile.exists()) {
				// mkdirs creates every missing level and returns false if any level cannot be
				// made.
				return parentDirFile.mkdirs();
			}
		}
		return true;
	}

	/**
	 * 创建文件，无须担心是否已经创建
	 */
	public static boolean createFileIfMissing(File file) {
		boolean isSuccess = ensureParentDir(file);
		// Creation is attempted only when the parent directory is in place.
		if (isSuccess && !file.exists()) {
			try {
				isSuccess = file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				isSuccess = false;
			}
		}
		return isSuccess;
	}

	/**
	 * 写字符串
	 */
	public static boolean writeString(File file, String str, boolean append) {
		BufferedReader bfr = null;
		BufferedWriter bfw = null;
		boolean isSuccess = false;
		try {
			// The result of this call is not used. The exists check below decides whether anything
			// gets written.
			if (!file.exists()) {
				createFileIfMissing(file);
			}
			int totalCount = 0;
			if (file.exists()) {
				bfr = new BufferedReader(new StringReader(str));
				// When append is false, FileWriter truncates the file before writing.
				bfw = new BufferedWriter(new FileWriter(file, append));
				char[] buff = new char[8192];
				int read;
				// The string is copied in 8192-char chunks, and totalCount counts the chars
				// actually passed to the writer.
				while ((read = bfr.read(buff, 0, buff.length)) != -1) {
					bfw.write(buff, 0, read);
					totalCount += read;
				}
				bfw.flush();
			}
			// Success means every char of str went through the writer. An IOException skips this
			// check and returns false.
			if (str.length() == totalCount) {
				isSuccess = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bfw != null) {
					bfw.close();
				}
				if (bfr != null) {
					bfr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	/**
	 * 根据File文件获取字符串
	 */
	public static String readFile(File file) {
		// A null charset makes InputStreamReader use the platform default charset.
		return readFileWithCharset(file, null);
	}

	/**
	 * 根据File文件获取字符串
	 */
	public static String readFileWithCharset(File file, String charset) {
		String result = null;
		// A missing file gives null, and so does any read error, because result is assigned only
		// after a full copy and flush.
		if (file.exists()) {
			InputStreamReader inputStreamReader = null;
			BufferedReader bufferedReader = null;
			BufferedWriter bufferedWriter = null;
			StringWriter stringWriter = new StringWriter();
			try {
				if (charset == null) {
					inputStreamReader = new InputStreamReader(
							new FileInputStream(file));
				} else {
					inputStreamReader = new InputStreamReader(
							new FileInputStream(file), charset);
				}
				bufferedReader = new BufferedReader(inputStreamReader);
				bufferedWriter = new BufferedWriter(stringWriter);
				char[] buff = new char[8192];
				int read;
				while ((read = bufferedReader.read(buff, 0, buff.length)) != -1) {
					bufferedWriter.write(buff, 0, read);
				}
				bufferedWriter.flush();
				result = stringWriter.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (bufferedWriter != null)
						bufferedWriter.close();
					if (bufferedReader != null)
						bufferedReader.close();
					if (inputStreamReader != null)
						inputStreamReader.close();
					stringWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 在asset文件读入String
	 */
	public static String readAssetFile(Context context, String path) {
		String line;
		StringBuilder result = new StringBuilder();
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open(path));
			BufferedReader reader = new BufferedReader(inputStreamReader);
			// readLine strips line terminators and no separator is added back, so an asset "a\nb"
			// comes back as "ab". On any exception the text read so far is returned, which may be
			// empty.
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}
}
