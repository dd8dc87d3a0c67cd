/*
 * Sets up process-wide state once, when the application starts. It records the device network
 * proxy through NetUtil and builds one shared image loader that shows stub and error drawables. It
 * stores that loader and the application context in GloableParams for the screens to use. It then
 * installs a handler for crashes. That handler appends a report to a log file on external storage,
 * holding Android version, model, CPU name, total memory in MB, time and stack trace. It then
 * kills the process.
 */
package com.pribevo.app;

import android.app.Application;
import android.os.Build;
import android.os.Environment;

import cn.gov.bradenia.app.R;

import com.pribevo.app.net.NetUtil;
import com.pribevo.app.util.DateUtil;
import com.pribevo.app.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.DecimalFormat;

import net.tsz.afinal.FinalBitmap;

/**
 * 初始化一些全局应用
 * 
 *
 */
public class HeBeiApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 记录设备的网络代理,之后的每个请求都经过它
		NetUtil.checkNetWork(getApplicationContext());
		// Built from the application context, so the shared loader holds no activity reference.
		FinalBitmap imageLoader = FinalBitmap.create(getApplicationContext());
		// 配置加载中或加载失败图片
		imageLoader.configLoadingImage(R.drawable.hl_ic_stub);
		imageLoader.configLoadfailImage(R.drawable.hl_ic_error);
		// 赋值
		GloableParams.imageLoader = imageLoader;
		GloableParams.CONTEXT = getApplicationContext();
		// Installed after the globals are set. It serves every thread that has no
		// uncaught-exception handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler());

	}

	/**
	 * 程序异常处理类,当发生异常的时候程序退出
	 */
	class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

		/**
		 * 获取CPU名字
		 *
		 * @return
		 */
		public String getCpuName() {
			String cpuInfoFile = "/proc/cpuinfo";// 系统CPU信息文件
			String cpuName = "null";
			try {
				RandomAccessFile cpuStat = new RandomAccessFile(cpuInfoFile, "r");
				// Only the first line of cpuinfo is read, and the text after its first colon
				// becomes the name. The string "null" is kept when reading fails.
				String[] fields = cpuStat.readLine().split(":");
				cpuStat.close();
				cpuName = fields[1];
			} catch (IOException e) {
				// 读取失败时返回"null"
			}
			return cpuName;
		}

		/**
		 * 获取手机总内存
		 *
		 * @return
		 */
		public String getMemoryInfo() {
			DecimalFormat format = new DecimalFormat();
			format.setMaximumFractionDigits(2);
			format.setMinimumFractionDigits(0);
			double size = getTotalMemory();
			// Turns the kB count into MB with at most two decimals; for example, 1536 kB gives
			// "1.5".
			return format.format(size / 1024);
		}

		/**
		 * 获取总内存
		 *
		 * @return
		 */
		public long getTotalMemory() {
			String memInfoFile = "/proc/meminfo";// 系统内存信息文件
			String line;
			String memTotal = "";
			long totalMemory = 0l;
			try {
				FileReader fr = new FileReader(memInfoFile);
				BufferedReader reader = new BufferedReader(fr, 8192);
				// Scans all lines, and a later MemTotal line overwrites an earlier one. The value
				// looks like "2048 kB", so the number before the first space is parsed.
				while ((line = reader.readLine()) != null) {
					if (line.contains("MemTotal")) {
						String[] fields = line.split(":");
						memTotal = fields[1].trim();
					}
				}

				reader.close();
				String[] total = memTotal.split(" ");
				totalMemory = Long.parseLong(total[0].trim());
			} catch (IOException e) {
				// Returns 0 when the file cannot be opened or read.
				return totalMemory;
			}
			return totalMemory;
		}

		public void uncaughtException(Thread thread, Throwable ex) {
			LogUtil.info("APPINFO", "发生了异常,被给捕获了...");
			// 把异常信息写入SD卡上的日志文件
			try {
				// 没有SD卡时不写日志, 仍走到下面的killProcess
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					throw new IOException("SD卡不可用, 异常日志未写入");
				}
				// The file sits at the root of external storage. Opening it in append mode below
				// adds each crash as a new block after earlier ones.
				File file = new File(Environment.getExternalStorageDirectory(), "pribevo_error.log");
				StringBuffer sb = new StringBuffer();
				sb.append("**************************************");
				sb.append("\r\n");
				sb.append("机器android系统版本:,").append(android.os.Build.VERSION.RELEASE);
				sb.append("\r\n");
				sb.append("手机的型号:,").append(Build.MODEL);
				sb.append("\r\n");
				sb.append("机器CPU型号:,").append(getCpuName());
				sb.append("\r\n");
				sb.append("机器内存大小(MB):,").append(getMemoryInfo());
				sb.append("\r\n");
				sb.append("异常时间:,").append(DateUtil.getCurrentTimeFull());
				sb.append("\r\n");

				StringWriter writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				ex.printStackTrace(printWriter);
				FileOutputStream fos = new FileOutputStream(file, true);
			sb.append(writer);
			sb.append("\r\n");
				System.err.println(sb.toString().getBytes(ConstantValue.CHARSET));
				// Report lines end in CRLF, and the text is encoded as UTF-8 before it is written.
				fos.write(sb.toString().getBytes(ConstantValue.CHARSET));

				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached whether or not the log was written.
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}
}
