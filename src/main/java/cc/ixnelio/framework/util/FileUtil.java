/*
 * Stores an uploaded multipart file under the target directory, creating the directory first if it
 * is absent. The file is saved under a random name that keeps the original extension, and that new
 * name (not the full path) is returned to the caller.
 */
package cc.ixnelio.framework.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.multipart.MultipartFile;

public class FileUtil {
	
	public static String uploadFile(MultipartFile multipartFile,String targetPath) throws IOException{
		File serverFiles=new File(targetPath);
		
		if(!serverFiles.exists()){
			serverFiles.mkdirs();
		}
		
		//创建一个随机文件名
		String fileUUidName=UUIDUtil.randomUUIDNoBar();
		
		// The extension is taken from the last dot onward, so "a.tar.gz" keeps ".gz" and a name
		// with no dot gets an empty suffix; a null original name also yields an empty suffix,
		// because StringUtils.contains returns false for null.
		String fileName=multipartFile.getOriginalFilename();
		//获取该文件的原始后缀名，没有后缀名时为空
		String fileNameSuffix=StringUtils.contains(fileName, ".")?fileName.substring(fileName.lastIndexOf("."),fileName.length()):"";
		
		//创建一个带有绝对路径的文件
		String filePath=targetPath+File.separator+fileUUidName+fileNameSuffix;
		
		File localFile=new File(filePath);
		multipartFile.transferTo(localFile);
		
		return fileUUidName+fileNameSuffix;
	}


}
