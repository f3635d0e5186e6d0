/*
 * Downloads a file over HTTP to local storage, either blocking the caller with DownLoad(url, path)
 * or on a new thread with DownLoad(url, path, callback). The threaded form hands the saved path,
 * or null, to PathCallback through a Handler. Each download first asks getNetFileSize for the size
 * with a separate GET, and copies the body only when that size is positive.
 */
package velrazo.common;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 下载封装
 */
public class DownLoadManager {

    /**
     * getPath receives the local path of the finished file, or null when the download did not
     * complete.
     */
    public interface PathCallback{          //监听器
        void getPath(String localPath);
    }

    /**
     * 下载到本地
     * @param myurl  文件网络地址
     * @param mypath 存方到本地的地址
     * @return 本地文件路径
     */
    public String DownLoad(String myurl,String mypath){
        String localPath = null;
        try{
            File file = new File(mypath);
            // When mypath is an existing directory, the URL's last segment is appended: url
            // ".../img/a.png" with mypath "/sdcard/pics/" gives "/sdcard/pics/a.png". The two are
            // joined without adding a separator, so a directory path needs its trailing slash. A
            // URL ending in "/" leaves mypath unchanged.
            if(file.exists()&&!file.isFile()){   		//判断地址是否存在，不存在则不处理，存在则判断是否为文件，不是文件则加上文件名
                if (myurl.contains("/") && myurl.lastIndexOf("/") < myurl.length() - 1){
                    String filename = myurl.substring(myurl.lastIndexOf("/")+1);
                    mypath = mypath + filename; 		//路径加上要保存的文件名
                    file = new File(mypath);
                }
            }
            if(myurl!=null)
            {
                int localFileLenght = 0; //已下载的本地文件长度
                // A size of -1 skips the download, and the method then returns null. This happens
                // for an unknown length, a status other than 200, or a failed request.
                long netFileLenght = getNetFileSize (myurl); 		//获取网络文件长度
                System.out.println(myurl + "文件长度 : " + netFileLenght);
                if (netFileLenght > 0){
                    HttpClient httpClient = new DefaultHttpClient();
                    //设置读取超时时间为7999毫秒
                    httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 7999);
                    HttpGet httpGet = new HttpGet(myurl);
                    // The local length is 0 here, so "bytes=0-" asks for the whole file; any
                    // status below 400, such as 200 or 206, is then accepted.
                    httpGet.addHeader("Range", "bytes=" + localFileLenght + "-");
                    HttpResponse response = httpClient.execute(httpGet);
                    int code = response.getStatusLine().getStatusCode();
                    HttpEntity entity = response.getEntity();
                    System.out.println(code);
                    if (entity != null && code < 400){
                        // Mode "rw" creates the file if it is absent and opens an existing one for
                        // writing from offset 0.
                        RandomAccessFile localFile = new RandomAccessFile(file, "rw");
                        localFile.setLength(localFileLenght);// 去掉旧文件比新内容多出的部分
                        localFile.seek(localFileLenght);
                        /**网络数据流*/
                        InputStream inputStream = entity.getContent();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while((len = inputStream.read(buffer)) != -1){
                            localFile.write(buffer, 0, len);
                        }
                        localFile.close();
                        inputStream.close();
                        httpClient.getConnectionManager().shutdown();
                        System.out.println(myurl + "下载完成");
                        // The path is set only after the whole body is copied, so an exception
                        // partway through makes the method return null.
                        localPath = mypath;
                    }
                }
            }

        }catch (Exception e) {
            System.out.println("下载"+myurl+"失败");
            e.printStackTrace();
        }
        return localPath;
    }

    /**
     * 使用异步获取图片HTTP请求
     * @param myurl  文件网络地址
     * @param mypath 存方到本地的地址
     */
    @SuppressLint("HandlerLeak")
    public void DownLoad(final String myurl,final String mypath,final PathCallback pathCallback){
        // The Handler binds to the looper of the thread that calls this method, so that thread
        // needs a looper, e.g. the main thread. The callback then runs on that thread, where views
        // can be updated.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String localPath = null;
                if(msg.obj!=null){      //如果有图片则返回
                    localPath = (String)msg.obj;
                }
                System.out.println("DownLoad.getPath(myurl,mypath)的结果："+localPath);
                pathCallback.getPath(localPath);
            }
        };
        Runnable downloadRun = new Runnable(){
            public void run(){
                // The blocking download runs on the new thread, and its result, null included,
                // travels to the Handler in msg.obj.
                String path = DownLoad(myurl,mypath);
                Message msgMessage = Message.obtain();
                msgMessage.what = 1;
                msgMessage.obj = path;
                handler.sendMessage(msgMessage);
            }
        };
        new Thread(downloadRun).start();
    }


    /**
     *
     * @param url 请求地址
     * @return 网络文件长度
     */
    public Long getNetFileSize (String url){
        // The size stays -1 unless the server answers 200 with a body, and getContentLength itself
        // gives -1 when no length header is sent. The body is never read. The connection manager
        // is shut down in finally whether or not the request succeeded.
        Long size = -1L;
        HttpClient httpClient = new DefaultHttpClient();
        // 设置请求超时时间为10秒钟
        httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse response = httpClient.execute(httpGet);
            int code = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if(entity != null && code == 200){
                size = entity.getContentLength();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            httpClient.getConnectionManager().shutdown();
        }
        return size;
    }
}
