/*
 * Extracts each zip entry into a target directory, creating folders as needed and skipping entries
 * that would resolve outside it. Errors are logged, not thrown, so a failed extraction can leave
 * some files already written.
 */
package com.jalleza.util.android.file;

import com.jalleza.util.android.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CompressionUtil {
	
	private static final String TAG = CompressionUtil.class.getSimpleName();

	private CompressionUtil(){
		
	}
	
	public static void DecompressZip(String zipFile, String targePath){			
		File file = new File(targePath);
		if(!file.exists()){
			file.mkdirs();
		}
		
		FileInputStream fis = null;
		ZipInputStream zis = null;
		ZipEntry vEntry = null;
		FileOutputStream fos = null;
		byte[] buff = new byte[8192];		
	
		try{
			fis = new FileInputStream(zipFile);
			zis = new ZipInputStream(fis);
			// entries must stay inside the target directory
			String targetCanonical = file.getCanonicalPath() + File.separator;
			
			while((vEntry = zis.getNextEntry()) != null){
				String filePath = vEntry.getName();
				File tmpFile = new File(targePath + File.separator + filePath);
				// Canonical paths resolve '..': with target /data/out, entry ../x.txt becomes
				// /data/x.txt and fails the prefix test; the trailing separator stops /data/outer
				// from matching.
				if(!tmpFile.getCanonicalPath().startsWith(targetCanonical)){
					zis.closeEntry();
					continue;
				}
				if(!vEntry.isDirectory()){
					// An archive need not list a folder before the files in it.
					tmpFile.getParentFile().mkdirs();
					// An existing file with the same name is overwritten.
					fos = new FileOutputStream(tmpFile);
					int len;
					// zis.read returns only the current entry's bytes and -1 at its end, copied
					// through the 8 KB buffer.
					while(-1 != (len = zis.read(buff))){
						fos.write(buff, 0, len);
					}
					fos.close();
				}else{
					if(!tmpFile.exists()){
						tmpFile.mkdirs();
					}
				}			
				zis.closeEntry();
			}
		}catch(FileNotFoundException e){
			LogUtil.e(TAG, e.toString(), e);
		}catch(IOException e){
			LogUtil.e(TAG, e.toString(), e);
		}finally{
			FileUtil.closeQuietly(fis);
			FileUtil.closeQuietly(zis);
			FileUtil.closeQuietly(fos);
		}
	}
}
