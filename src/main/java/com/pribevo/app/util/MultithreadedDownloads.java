/*
 * Downloads one URL into a file using parallel HTTP range requests, with progress that survives
 * restarts. The outer thread's run reads the content length, makes sure a progress file with one
 * int per worker exists, then starts the workers. Each worker writes its slice at its own offset
 * in the shared target file and stores its byte count in the progress file after every chunk.
 * totalFinish, finishedThreads and failed are shared and updated under the instance lock. The
 * Handler receives what=1 (total length), 2 (bytes so far), 3 (complete) and 4 (failure, sent at
 * most once).
 */
package com.pribevo.app.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class MultithreadedDownloads extends Thread {
	private URL url;
	/** 文件大小byte */
	private int totalLength;
	/** 每条线程理论处理的byte大小 */
	private int threadLength;
	/**
	 * Also sets the progress file size (4 bytes per thread) and the slice width. Changing it
	 * between runs would misread an existing .temp file.
	 */
	private int THREAD_AMOUNT = 3;
	/** 存放下载内容的文件 */
	public static File dataFile;
	/** 本次下载的文件(页面销毁时dataFile被置空) */
	private File saveFile;
	/** 存放每条线程处理的进度 */
	private File tempFile;
	/** 计时用的, 用于测试速度 */
	private long begin;
	private Handler handler;
	/**
	 * 已经处理的byte长度
	 */
	private int totalFinish;
	/** 已经结束的线程数 */
	private int finishedThreads;
	/** 是否已通知下载出错 */
	private boolean failed;

	/**
	 * When urlPath is empty, it returns before url and the files are set, so run must not be
	 * started.
	 */
	public MultithreadedDownloads(String urlPath, Handler handler, String pathDir) throws Exception {
		this.handler = handler;
		if (TextUtils.isEmpty(urlPath)) {
			LogUtil.info("App更新地址为空");
			return;
		}
		if (TextUtils.isEmpty(pathDir)) {
			pathDir = Environment.getExternalStorageDirectory().toString();
		}
		url = new URL(urlPath);
		dataFile = new File(pathDir, urlPath.substring(urlPath.lastIndexOf("/") + 1));
		saveFile = dataFile;
		tempFile = new File(dataFile.getAbsolutePath() + ".temp");
	}

	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3 * 1000);
			conn.setRequestProperty("Accept-Encoding", "identity");
			// 获取文件长度
			totalLength = conn.getContentLength();
			conn.disconnect();
			// Ceiling division lets the last slice cover the remainder. A totalLength of 10 gives
			// a threadLength of 4 and slices 0-3, 4-7 and 8-11.
			threadLength = (totalLength + (THREAD_AMOUNT - 1)) / THREAD_AMOUNT;
			Message msg = new Message();
			msg.getData().putInt("totalLength", totalLength);
			msg.what = 1;
			handler.sendMessage(msg);
			// An existing progress file is kept so workers resume from their stored counts. A new
			// file starts every worker at 0.
			if (!tempFile.exists()) {
				RandomAccessFile raf = new RandomAccessFile(tempFile, "rw");
				/** 文件长度 */
				int size = THREAD_AMOUNT * 4;
				for (int i = 0; i < size; i = i + 4) {
					raf.writeInt(0);
				}
				raf.close();
			}
			// 运行n条线程完成下载任务
			for (int i = 0; i < THREAD_AMOUNT; i++) {
				new DownloadThread(i).start();
			}
			begin = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			sendFailure();
		}

	}

	private class DownloadThread extends Thread {
		private int id;

		public DownloadThread(int id) {
			this.id = id;
		}

		public void run() {
			RandomAccessFile raf = null;
			RandomAccessFile rafData = null;
			try {
				// 读取线程进度文件, 获取之前已完成的任务长度
				raf = new RandomAccessFile(tempFile, "rws");
				raf.seek(id * 4);
				int finish = raf.readInt();// 每条线程完成的量
				// 把每条线程完成的量统计总数, 并记录在totalFinish
				synchronized (MultithreadedDownloads.this) {
					totalFinish = totalFinish + finish;
				}
				// 开始位置
				int start = id * threadLength + finish;
				// 结束位置
				int end = (id * threadLength + threadLength - 1);
				// 续传时本线程的部分已完整, 不再向服务器请求
				boolean whole = start > Math.min(end, totalLength - 1);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(3 * 1000);
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				InputStream in = whole ? new ByteArrayInputStream(new byte[0]) : conn.getInputStream();
				// 服务器忽略Range时返回整个文件, 写在本线程的位置会损坏文件
				if (!whole && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("服务器不支持分段下载: " + conn.getResponseCode());
				}
				rafData = new RandomAccessFile(saveFile, "rws");
				rafData.seek(start);
				byte[] b = new byte[1024 * 128];
				int len = 0;
				while ((len = in.read(b)) != -1) {
					rafData.write(b, 0, len);
					// 每条线程的读取实际进度(finish), 写入进度文件以便续传
					finish += len;
					raf.seek(id * 4);
					raf.writeInt(finish);
					// 统计所有线程总读取量(totalFinish)
					synchronized (MultithreadedDownloads.this) {
						totalFinish += len;
						Message msg = new Message();
						msg.getData().putInt("totalFinish", totalFinish);
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
				rafData.close();
				raf.close();
				LogUtil.info("MultithreadedDownloads", "线程" + id + "下载完毕");
				// 最后结束的线程判断下载是否完成
				boolean complete;
				synchronized (MultithreadedDownloads.this) {
					// Completion needs every worker finished and the byte total matching. Only
					// then is the progress file deleted, so an incomplete run can resume.
					complete = ++finishedThreads == THREAD_AMOUNT && totalFinish == totalLength;
				}
				if (complete) {
					LogUtil.info("MultithreadedDownloads", "下载完成, 耗时: " + (System.currentTimeMillis() - begin));
					tempFile.delete();
					Message msg = new Message();
					msg.getData().putInt("totalFinish", totalFinish);
					msg.what = 3;
					handler.sendMessage(msg);
				}
			} catch (IOException e) {
				e.printStackTrace();
				sendFailure();
			}
		}

	}

	/** 下载出错时通知调用者一次(what=4) */
	private synchronized void sendFailure() {
		if (!failed) {
			failed = true;
			handler.sendEmptyMessage(4);
		}
	}
}
