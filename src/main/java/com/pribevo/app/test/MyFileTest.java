/*
 * Device tests that write files to three places: the app folder on external storage through
 * FileUtils, a "files" path under the cache directory, and a private app file written and read
 * back. A further test prints an MD5 digest of a fixed URL string.
 */
package com.pribevo.app.test;

import android.content.Context;
import android.os.Environment;
import android.test.AndroidTestCase;

import com.pribevo.app.util.FileUtils;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.MD5;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

public class MyFileTest extends AndroidTestCase{
	
	//写入内存卡上应用程序的目录
	public void testWrite1(){
		LogUtil.info("内存卡路径:"+getSDRoot()+"Android/data/"+getContext().getPackageName()+"/");
		// Writes to <external root>/Android/data/<package>/test.obj; false means the file is
		// overwritten rather than appended.
		FileUtils.writeFile(getSDRoot()+"Android/data/"+getContext().getPackageName()+"/test.obj", "abc", false);;
	}
	//写入应用程序cache目录下的files目录
	public void testWrite2(){
		FileUtils.writeFile(getContext().getCacheDir().getAbsolutePath()+"/files/test.obj", "abcdefg", false);
		System.out.println(getContext().getCacheDir().getAbsolutePath());
	}
	//写入并读回应用程序私有文件
	public void testWrite3() throws IOException{
		//使用DataOutputStream类来写字符串
		DataOutputStream dos = new DataOutputStream(getContext().openFileOutput("hehe.obj", Context.MODE_PRIVATE));
		// writeUTF stores a two-byte length followed by modified UTF-8 bytes, so the file must be
		// read back with readUTF, as below.
		dos.writeUTF("这个是一个[ ],测试az");//使用utf-8的编码
		dos.close();
		
		DataInputStream dis = new DataInputStream(getContext().openFileInput("hehe.obj"));
		String readUTF = dis.readUTF();
		dis.close();
		System.out.println(readUTF );
	}
	
	public static String getSDRoot(){
		// Returns the path with a trailing separator so callers can append relative paths
		// directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator;
	}
	
	public void testmd5(){
		String md5 = MD5.getMD5("http://hot.news.cntv.cn/index.php?controller=list&action=topicblocklist&pageid=PAGE1390031987902467&fourmid=TDAT1390032083980496");
		System.out.println("-->"+md5);
	}
}
