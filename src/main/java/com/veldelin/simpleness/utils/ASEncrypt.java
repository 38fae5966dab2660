package com.veldelin.simpleness.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ASEncrypt {
	public static void FileEncrypt(String fileurl, char password)
			throws IOException {
		try (RandomAccessFile file = new RandomAccessFile(new File(fileurl), "rw")) {
			file.seek(0);
			// XOR the first 1000 bytes of the file in place (all of it when shorter)
			for (int i = 0; i < 1000 && i < file.length(); i++) {
				file.seek(i);
				char c = (char) file.read();
				file.seek(i);
				file.write((char) (c ^ password));
			}
			file.seek(0);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
	}
}
//end of class ASEncrypt
