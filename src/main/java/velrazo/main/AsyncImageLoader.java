/*
 * Loads images by URL on a five-thread pool. Each load tries an in-memory map of soft references
 * first, then a file under the app's temp directory, and then downloads to that file. Results
 * reach the caller only through ImageCallback, posted on the Handler created with the loader, so
 * the callback runs on the thread that constructed it, and that thread needs a Looper.
 */
package velrazo.main;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import velrazo.common.DownLoadManager;

/**
 * 异步加载图片整体类
 * 
 */
public class AsyncImageLoader {
	//图片缓存对象，线程池的五个线程同时读写，故同步
	public Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	//固定线程池，最多五个线程（活动线程数>5时,暂时保存在linkedBlockingQueue队列中）
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	//消息对象
	private final Handler handler = new Handler();
	//程序路径
	private final String path = "/data/data/"+getClass().getPackage().getName()+"/temp/";
	
	//初始化加载图片类
	public AsyncImageLoader(){
		// Because the package is velrazo.main, this creates "/data/data/velrazo.main/temp/", the
		// directory that holds every downloaded image file.
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();		
	}
	
	/**
	 * Implemented by callers; imageLoaded receives only non-null drawables, and nothing is
	 * delivered when a load fails.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable drawable);
	}

	//加载端
	public Drawable loadDrawable(final String imageUrl,final String imageName,
			final ImageCallback callback) {
		// 判断是不是正确的图片网址
		if (!check(imageUrl)) {
			// A URL whose last-dot suffix is not one of the five image extensions is rejected
			// before any work is queued.
			System.out.println("图像url地址有误:" + imageUrl);
			return null;
		}
		System.out.println("loadDrawable图像url地址:" + imageUrl);
		
		// The file name is imageName plus the URL's lowercased extension; URL "a/pic.JPG" with
		// name "p1" maps to temp/p1.jpg, so two URLs given the same name share one file.
		final String mypath = path+imageName+imageUrl.substring(imageUrl.lastIndexOf(".")).toLowerCase(Locale.ENGLISH);
		
		// The task runs later on a pool thread, and this method returns before any loading
		// happens.
		executorService.submit(new Runnable() {
			public void run() {
				try {// 异常捕捉
					final Drawable cachedDrawable;
					// 先从缓存中找，若存在化就从缓存中取出。
					if (imageCache.containsKey(imageUrl)) {
						// The garbage collector may clear a soft reference under memory pressure,
						// so a present key can still yield null and fall through to the file or
						// network.
						SoftReference<Drawable> softReference = imageCache
								.get(imageUrl);
						if (softReference.get() != null) {
							System.out.println("从缓存中取出数据:" + imageUrl);
							cachedDrawable = softReference.get();
						} else
							cachedDrawable = null;
					} else
						cachedDrawable = null;	
					
					// 判断是不是存在cachedDrawable中
					if (cachedDrawable != null) {
						handler.post(new Runnable() {
							public void run() {
								callback.imageLoaded(cachedDrawable);
							}
						});
					} else {// 不能，从本地文件或网络加载
						//若保存路径中存在，就取路径
						String pathName = null;
						// A non-empty regular file on disk is reused without downloading, and the
						// in-memory cache is refilled from it below.
						if(existsByPath(mypath)){
							pathName = mypath;
						}
						//否则，就下载到此路径
						else{
							//下载文件
							DownLoadManager downLoadManager = new DownLoadManager();
							// The returned path, or null, decides whether decoding is attempted.
							pathName = downLoadManager.DownLoad(imageUrl, mypath);
						}
						// 若图片存在
						if (pathName != null) {
							// 同过文件路径获取图片
							final Drawable drawable = Drawable
									.createFromPath(pathName);
							// Drawable.createFromPath returns null for a file it cannot decode;
							// then nothing is cached and the callback is not called.
							if (drawable != null) {
								//并把图片放入缓存端
								imageCache.put(imageUrl,new SoftReference<Drawable>(drawable));
								handler.post(new Runnable() {
									public void run() {
										callback.imageLoaded(drawable);
									}
								});
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		// Always null; the image arrives only through the callback.
		return null;
	}
	
	/**
	 * 根据存储路径进行检查
	 * 
	 * @param mypath
	 * @return boolean
	 * @category 根据存储路径进行检查
	 */
	private boolean existsByPath(String mypath) {
		File cacheFile = new File(mypath);
		if (cacheFile.exists()) {
			try {
				// An empty or non-regular file counts as absent, so a zero-length file is fetched
				// again.
				if (cacheFile.isFile() && cacheFile.length() > 0) {
					return true;
				} else {
					System.out.println(mypath + "文件有误");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public static class HttpUtils {// 工具类 返回图片字符流。
		/**
		 * Returns null when the URL is malformed or the connection fails; a returned stream is
		 * left open for the caller to close.
		 */
		public static InputStream getStreamFromURL(String imageURL) {
			InputStream in = null;
			try {
				URL url = new URL(imageURL);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				in = connection.getInputStream();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return in;
		}
	}
	/**
	 * 判断图片类型是不是常用的
	 * @param imageUrl
	 * @return boolean
	 * @category 判断是不是图片对应的类型
	 */
	public boolean check(String imageUrl) {
		if (imageUrl.contains("."))
		{
			// The extension is taken from the last dot and lowercased, so "x.PNG" passes, while
			// "x.webp" or a string without a dot fails.
			String lastType = imageUrl.substring(imageUrl.lastIndexOf("."))
					.toLowerCase(Locale.ENGLISH);
			String[] imgTypes = { ".png", ".jpg", ".jpeg", ".gif", ".bmp" };
			if (check(lastType, imgTypes))
				return true;
		}
		return false;
	}

	/**
	 * 判断数组中是否包含此字符串
	 * @param str
	 * @param values
	 * @return boolean
	 * @category 判断数组中是否包含此字符串
	 */
	public boolean check(String str, String[] values) {
		boolean found = false;
		for (String value : values) {
			// The match is exact and case-sensitive, which is why the caller lowercases first.
			if (str.equals(value)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Same test as existsByPath, but without logging.
	 */
	public boolean checkFile(String path){
		boolean result = false;
		File file = new File(path);
		if(file.exists() && file.isFile() && file.length()>0){
			result = true;
		}
		return result;
	}
}
