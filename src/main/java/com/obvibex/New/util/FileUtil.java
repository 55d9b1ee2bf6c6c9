package com.obvibex.New.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 文件操作类
 *
 */
public class FileUtil {
	/**
	 * Absolute external storage root with a trailing separator; every other path is built by plain
	 * string concatenation onto it.
	 */
	private String SDCardRoot;
	private String dirname;

	private String filename;
	/**
	 * Full path of the managed file, computed once; the key=value methods and the general read and
	 * write all open this path.
	 */
	private String filepath;

	public FileUtil(String dirname, String filename) {
		this.dirname = dirname;
		this.filename = filename;

		SDCardRoot = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator;

		// For example, a root of "/sdcard/" with dirname "cfg" and filename "a.txt" gives
		// "/sdcard/cfg/a.txt".
		filepath = SDCardRoot + dirname + File.separator + filename;

		// An existing file is left untouched and only a missing one is created; a failure is
		// printed, so the object is still built.
		if (!isFileExist()) {
			try {
				createFileInSDCard();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 空构造函数
	 */
	public FileUtil() {
	}

	/**
	 * 创建文件夹和文件
	 * 
	 * @param fileName
	 * @param dir
	 * @return
	 * @throws IOException
	 */
	public File createFileInSDCard(String fileName, String dir)
			throws IOException {
		// mkdir creates only the last path component, and its false result on an existing
		// directory is ignored, so the parent of dir must already exist.
		File dirFile = new File(SDCardRoot + dir);
		dirFile.mkdir();
		File file = new File(SDCardRoot + dir + File.separator + fileName);
		// createNewFile leaves an existing file and its content alone; the File is returned either
		// way.
		file.createNewFile();
		return file;
	}

	/**
	 * 创建文件夹和文件
	 * 
	 * @return
	 * @throws IOException
	 */
	public File createFileInSDCard() throws IOException {

		File dirFile = new File(SDCardRoot + dirname);
		dirFile.mkdir();
		File file = new File(filepath);
		file.createNewFile();

		return file;
	}

	/**
	 * 删除文件夹和文件
	 * 
	 * @throws IOException
	 */
	public void deleteFileInSDCard() throws IOException {
		File dirFile = new File(SDCardRoot + dirname);
		// The directory is created if absent before the file is removed; the result of delete is
		// ignored, so a missing file passes silently.
		dirFile.mkdir();
		File file = new File(filepath);
		file.delete();
	}

	/**
	 * 判断SD文件夹中是否存在该文件
	 * 
	 * @param fileName
	 * @param dir
	 * @return
	 */
	public boolean isFileExist(String fileName, String dir) {
		File file = new File(SDCardRoot + dir + File.separator + fileName);
		return file.exists();
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @return
	 */
	public boolean isFileExist() {
		File file = new File(filepath);
		return file.exists();
	}

	/**
	 * 读取文件中某一key所对应的内容
	 * 
	 * @param key
	 * @return 该key所对应的内容
	 */
	public String readContentFromSDFile(String key) {
		// Stays null when the file can't be opened, when the key is absent, or when its line is
		// not exactly one key and one value.
		String value = null;
		try {
			FileReader sdfileReader = new FileReader(filepath);
			BufferedReader sdbufferedReader = new BufferedReader(sdfileReader);
			String tmpStr = null;
			while ((tmpStr = sdbufferedReader.readLine()) != null) {
				String[] splitStr = tmpStr.split("\\=");

				// The 已配置列表 line is never matched, even when key is 已配置列表.
				if (splitStr[0].equals("已配置列表")) {
					continue;
				}

				if (splitStr[0].equals(key)) {
					// split drops trailing empty strings, so "k=" yields one part and "k=a=b"
					// yields three; both leave value null.
					if (splitStr.length == 2) {
						value = splitStr[1];
					}
					// Stops at the first line whose key matches, so with duplicate keys the
					// earliest one wins even if its value is unusable.
					break;
				}
			}
			sdbufferedReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * 写入文件函数
	 * 
	 * @param key
	 * @param value
	 */
	public void writeToSDFile(String key, String value) {

		try {
			FileReader sdfileReader = new FileReader(filepath);
			BufferedReader sdbufferedReader = new BufferedReader(sdfileReader);
			String tmpStr = null;
			StringBuilder build = new StringBuilder();
			// Counts the kept entries, leaving out 已配置列表 and the old count line, which is always
			// dropped and rewritten at the end.
			int count = 0;
			while ((tmpStr = sdbufferedReader.readLine()) != null) {
				String[] splitStr = tmpStr.split("\\=");

				// Every line with this key is dropped and the pair is appended last, so a write
				// moves the key to the end and removes its duplicates.
				if (!splitStr[0].equals(key) && !splitStr[0].equals("count")) {
					build.append(tmpStr);
					build.append("\r\n");
					if (!splitStr[0].equals("已配置列表")) {
						count++;
					}
				}

			}

			// Worked example: with "a=1\r\n已配置列表=x\r\ncount=1" and key b, value 2, a=1 is kept
			// (count 1), 已配置列表 is kept uncounted, count is dropped, then b=2 is added (count 2)
			// and count=2 is written.
			build.append(key).append("=").append(value).append("\r\n");

			if (!key.equals("已配置列表")) {
				count++;
			}

			// The count line gets no line terminator, so it is always the last line of the file.
			build.append("count=").append(count);

			sdbufferedReader.close();
			sdfileReader.close();

			// The reader is closed before the same path is opened for writing, which truncates the
			// file; the whole content is written back from memory.
			FileOutputStream sdfileWriter = new FileOutputStream(filepath);

			// getBytes uses the platform default charset.
			sdfileWriter.write(build.toString().getBytes());

			sdfileWriter.flush();
			sdfileWriter.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取文件所有的key
	 * 
	 * @return
	 */
	public ArrayList<String> readKeysfromSDFile() {
		ArrayList<String> list = new ArrayList<String>();

		try {
			FileReader sdfileReader = new FileReader(filepath);
			BufferedReader sdbufferedReader = new BufferedReader(sdfileReader);
			String tmpStr = null;

			while ((tmpStr = sdbufferedReader.readLine()) != null) {
				String[] splitStr = tmpStr.split("\\=");

				// The list keeps file order and includes the 已配置列表 key; only count lines are
				// skipped.
				if (!splitStr[0].equals("count")) {
					list.add(splitStr[0]);
				}
			}
			sdbufferedReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 写入更新的keyname函数
	 * 
	 * @param oldkey
	 * @param newkey
	 * @param value
	 */
	public void writeToUpdateKeyname(String oldkey, String newkey, String value) {

		try {
			FileReader sdfileReader = new FileReader(filepath);
			BufferedReader sdbufferedReader = new BufferedReader(sdfileReader);
			String tmpStr = null;
			StringBuilder build = new StringBuilder();

			int count = 0;
			while ((tmpStr = sdbufferedReader.readLine()) != null) {
				String[] splitStr = tmpStr.split("\\=");

				// Every line keyed oldkey is replaced in place by newkey=value and counted; if
				// none matches, nothing is added, and the other lines are kept with a fresh count.
				if (splitStr[0].equals(oldkey) && !splitStr[0].equals("count")) {
					build.append(newkey).append("=").append(value)
							.append("\r\n");
					count++;
					continue;
				}

				if (!splitStr[0].equals("count")) {
					build.append(tmpStr);
					build.append("\r\n");
					if (!splitStr[0].equals("已配置列表")) {
						count++;
					}
				}
			}

			build.append("count=").append(count);

			sdbufferedReader.close();
			sdfileReader.close();

			FileOutputStream sdfileWriter = new FileOutputStream(filepath);

			sdfileWriter.write(build.toString().getBytes());

			sdfileWriter.flush();
			sdfileWriter.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除某一key所对应的内容
	 * 
	 * @param key
	 */
	public void deleteContent(String key) {

		try {
			FileReader sdfileReader = new FileReader(filepath);
			BufferedReader sdbufferedReader = new BufferedReader(sdfileReader);
			String tmpStr = null;
			StringBuilder build = new StringBuilder();

			int count = 0;
			while ((tmpStr = sdbufferedReader.readLine()) != null) {
				String[] splitStr = tmpStr.split("\\=");

				// All lines with this key are removed and the count is recomputed from what
				// remains; for example, entries a, b and 已配置列表 with b deleted give count=1.
				if (!splitStr[0].equals(key) && !splitStr[0].equals("count")) {
					build.append(tmpStr);
					build.append("\r\n");
					if (!splitStr[0].equals("已配置列表")) {
						count++;
					}
				}
			}

			build.append("count=").append(count);

			sdbufferedReader.close();
			sdfileReader.close();

			FileOutputStream sdfileWriter = new FileOutputStream(filepath);

			sdfileWriter.write(build.toString().getBytes());

			sdfileWriter.flush();
			sdfileWriter.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取文件路径
	 * 
	 * @return
	 */
	public String getFilePath() {
		return filepath;
	}

	/**
	 * 读取一行
	 * 
	 * @return
	 */
	public String readLine() {
		try {
			// Returns only the first line, without its terminator, or null for an empty or
			// unreadable file.
			FileReader sdfileReader = new FileReader(filepath);
			BufferedReader sdbufferedReader = new BufferedReader(sdfileReader);
			String str = sdbufferedReader.readLine();

			sdbufferedReader.close();
			sdfileReader.close();

			if (str != null) {
				return str;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 替换第一个与oldkey相同的行
	 * 
	 * @param oldkey
	 * @param newkey
	 * @param value
	 */
	public void writeToUpdateKeynameFirst(String oldkey, String newkey,
			String value) {

		boolean firstdealed = false;

		try {
			FileReader sdfileReader = new FileReader(filepath);
			BufferedReader sdbufferedReader = new BufferedReader(sdfileReader);
			String tmpStr = null;
			StringBuilder build = new StringBuilder();

			while ((tmpStr = sdbufferedReader.readLine()) != null) {

				// Matches whole lines, not keys, and writes no count line; the first line equal to
				// oldkey becomes two lines, newkey then value, and later equal lines stay as they
				// are.
				if (tmpStr.equals(oldkey) && !firstdealed) {
					build.append(newkey).append("\r\n").append(value)
							.append("\r\n");
					firstdealed = true;
					continue;
				}

				build.append(tmpStr);
				build.append("\r\n");
			}

			sdbufferedReader.close();
			sdfileReader.close();

			FileOutputStream sdfileWriter = new FileOutputStream(filepath);

			sdfileWriter.write(build.toString().getBytes());

			sdfileWriter.flush();
			sdfileWriter.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 写入普通文件
	 * 
	 * @param str
	 */
	public void writeGeneralFile(String str) {
		try {
			FileOutputStream sdfileWriter = new FileOutputStream(filepath);

			// Overwrites the whole file with str encoded as GB2312, not the default charset that
			// the key=value writers use.
			sdfileWriter.write(str.getBytes("gb2312"));
			sdfileWriter.flush();
			sdfileWriter.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取普通文件
	 * 
	 * @return
	 */
	public byte[] readGeneralFile() {

		byte[] buffer = null;

		try {
			FileInputStream sdfileInput = new FileInputStream(filepath);
			// The buffer is sized from available() and filled by a single read; it stays null if
			// the file can't be opened.
			int lenght = sdfileInput.available();
			buffer = new byte[lenght];
			sdfileInput.read(buffer, 0, lenght);
			sdfileInput.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buffer;
	}

	/**
	 * 拷贝文件
	 * 
	 * @param dirName
	 * @param fileName
	 */
	public void copy(String dirName, String fileName) {
		BufferedReader sdfileReader = null;
		StringBuilder build = new StringBuilder();

		try {
			// Creates dirName/fileName and writes the text there, with every line ending in \r\n.
			createFileInSDCard(fileName, dirName);

			// Same path that createFileInSDCard builds for these arguments.
			File newfile = new File(SDCardRoot + dirName + File.separator
					+ fileName);

			// Reads from this object's own file, so the source is fixed by the constructor while
			// the target comes from the arguments.
			FileReader fileReader = new FileReader(filepath);
			sdfileReader = new BufferedReader(fileReader);

			FileOutputStream sdfileWriter = new FileOutputStream(newfile);

			String str = null;

			while ((str = sdfileReader.readLine()) != null) {
				build.append(str).append("\r\n");
			}

			sdfileWriter.write(build.toString().getBytes());
			sdfileWriter.flush();
			sdfileWriter.close();

			fileReader.close();
			sdfileReader.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
