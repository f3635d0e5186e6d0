/*
 * Shared helper that one Activity creates and passes itself to, so it can wire up that screen.
 * onload registers the activity with MyApplication and checks connectivity, showing a dialog that
 * offers the network settings or a retry. It then hooks the title back button and styles a
 * five-button bottom bar: the button for the current page is highlighted and the others start
 * their pages. The back key and the title button both lead to myBack, which unregisters the
 * activity and then starts or uncovers the next screen before finishing. onReBack sets
 * onReBackType, which onKeyDown reads, and showNetworkInfoDialog stores mDialog, which the exit
 * menu item dismisses; the rest are helpers for intent extras, images and a two-tab switch.
 */
package velrazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import velrazo.common.MyApplication;

public class Common {
	/**
	 * Holds the result of the last GetConnectState call, which overwrites it each time.
	 */
	private int connectState = -1;
    public Common(Activity mActivity) {
		super();
		this.mActivity = mActivity;
	}

	private Activity mActivity;
    /**
     * The state string selects behaviour. "noAddActivity" skips registration. Null, "", "noDialog"
     * and "noAddActivity" suppress the no-network dialog. "sy" marks the home page. The dialog's
     * retry button calls this again with a non-empty state, so the whole setup runs again.
     */
    public void onload(String state){
        if(!"noAddActivity".equals(state)){
        	MyApplication.getInstance().addActivity(mActivity);
        	System.out.println("MyApplication添加:"+mActivity.getLocalClassName());
        }
        // getLocalClassName is relative to the application package, so names such as
        // "MaintainActivity" match only activities placed directly in that package.
        String localClassName = mActivity.getLocalClassName();
        // no network: show the network dialog unless the caller asked not to
        if(state != null && GetConnectState() == 0) {
        	if(!state.equals("noDialog")
        			&& !state.equals("noAddActivity") && !state.equals(""))
        		showNetworkInfoDialog();
        }

        // Resets the back type to -1 on every load; a caller that wants another back target must
        // call onReBack again after onload.
        onReBack(-1);

        // bottom navigation: highlight the current page, link the others
        Button mButton = null;
        // Each bar button is handled the same way and skipped when absent from the layout. The
        // current page gets white text, a page-specific drawable on its llt_* layout and "liang"
        // on the button's parent; any other page gets a listener. Home is chosen by state "sy"
        // rather than by class name.
        mButton = (Button) mActivity.findViewById(R.id.btn_home);
        if (mButton != null) {
        	if(state.equals("sy"))
        		syActivity(mButton);
        	else
	            mButton.setOnClickListener(new homeLister());
        }
        
        mButton = (Button) mActivity.findViewById(R.id.btn_repairs);
        if (mButton != null) {
            if (localClassName.equals("MaintainActivity")) {
                mButton.setTextColor(0xffffffff);
                LinearLayout mLinearLayout = (LinearLayout) mActivity.findViewById(R.id.llt_repairs);
                if (mLinearLayout != null)
                    mLinearLayout.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.wxc));
	            // This cast requires the button's parent in the layout to be a RelativeLayout.
	            RelativeLayout mRelativeLayout = (RelativeLayout) mButton.getParent();
	            if(mRelativeLayout != null)
	                mRelativeLayout.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.liang));
            }
            else {
	            mButton.setOnClickListener(new repairsLister());
            }
        }
        
        mButton = (Button) mActivity.findViewById(R.id.btn_lost);
        if (mButton != null) {
        	if(localClassName.equals("FindLostActivity")) {
        		mButton.setTextColor(0xffffffff);
        		LinearLayout mLinearLayout = (LinearLayout) mActivity.findViewById(R.id.llt_lost);
        		if(mLinearLayout != null)
        			mLinearLayout.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.zlc));
        		RelativeLayout mRelativeLayout = (RelativeLayout) mButton.getParent();
		        if(mRelativeLayout != null)
		            mRelativeLayout.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.liang));
        	} else {
        		mButton.setOnClickListener(new lostLister());
        	}
        }
        
        mButton = (Button) mActivity.findViewById(R.id.btn_suggest);
        if (mButton != null) {
        	if (localClassName.equals("SuggestActivity")) {
        		LinearLayout mLinearLayout = (LinearLayout) mActivity.findViewById(R.id.llt_suggest);
        		if(mLinearLayout != null)
        			mLinearLayout.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.jyc));
        		RelativeLayout mRelativeLayout = (RelativeLayout) mButton.getParent();
        		if(mRelativeLayout != null)
        			mRelativeLayout.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.liang));
        		mButton.setTextColor(0xffffffff);
        	}else {
        		mButton.setOnClickListener(new suggestLister());
        	}
        }
        
        mButton = (Button) mActivity.findViewById(R.id.btn_more);
        if (mButton != null) {
        	if (localClassName.equals("SystemActivity")) {
        		LinearLayout mLinearLayout = (LinearLayout) mActivity.findViewById(R.id.llt_more);
        		if(mLinearLayout != null)
        			mLinearLayout.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.gdc));
        		RelativeLayout mRelativeLayout = (RelativeLayout) mButton.getParent();
        		if(mRelativeLayout != null)
        			mRelativeLayout.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.liang));
        		mButton.setTextColor(0xffffffff);
        	} else
        		mButton.setOnClickListener(new moreLister());
        }
    }
	/**
	 * With a null argument the home button is looked up here. The title back button is hidden
	 * because the home page offers no way back.
	 */
	public void syActivity(Button mButton) {
		if(mButton == null) 
			mButton = (Button) mActivity.findViewById(R.id.btn_home);
		if(mButton != null) {
			Button btn_title_left = (Button) mActivity.findViewById(R.id.btn_title_left);
			if(btn_title_left != null)
				btn_title_left.setVisibility(View.GONE);
			LinearLayout mLinearLayout = (LinearLayout) mActivity.findViewById(R.id.llt_home);
			if(mLinearLayout != null)
				mLinearLayout.setBackgroundDrawable(mActivity.getResources()
						.getDrawable(R.drawable.syc));
			RelativeLayout mRelativeLayout = (RelativeLayout) mButton.getParent();
	        if(mRelativeLayout != null)
	            mRelativeLayout.setBackgroundDrawable(mActivity.getResources()
	            		.getDrawable(R.drawable.liang));
        	mButton.setTextColor(0xffffffff);
		}
	}
	
    /**
     * Set by onReBack and read by onKeyDown when the back key is pressed.
     */
    private int onReBackType = -1;
    private Button btn_title_left = null;
    /**
     * The title button's listener captures the type argument directly, while the back key uses the
     * onReBackType field; both hold the same value after this call.
     */
    public void onReBack(int type) {
        onReBackType = type;
        btn_title_left = (Button) mActivity.findViewById(R.id.btn_title_left);
        if (btn_title_left != null)
            btn_title_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    myBack(type);
                }
            });
    }

    
    /**
     * For the back key this always returns true, so the activity's default back handling never
     * runs; any other key returns false. With state "main" a confirmation dialog replaces myBack.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, String myState) {
        boolean onKeyDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // on the main page, ask before exiting
            if(myState != null && myState.equals("main")) {
            	AlertDialog isExit = new AlertDialog.Builder(mActivity).create();
                isExit.setTitle("系统提示");
                isExit.setMessage("确定要退出吗");
                DialogInterface.OnClickListener listener = new MyListener();
                isExit.setButton("确定", listener);
                isExit.setButton2("取消", listener);
                isExit.show();
                onKeyDown = true;
            }
            
            if(!onKeyDown)
            	myBack(onReBackType);
            onKeyDown = true;
        }
        return onKeyDown;
    }
    
    // -1: go back to the previous activity, or load the main page when none is left
    public void myBack(int onReBack) {
    	Intent intent = new Intent();
        Class<?> activity = MainActivity.class;
        // Unregistering first means getLastActivity sees the activity beneath this one, not this
        // one.
        MyApplication.getInstance().delActivity(mActivity);
        if(onReBack == -1)
        {
	        // When another registered activity remains, nothing is started; finishing this one
	        // uncovers it.
	        Activity myActivity = MyApplication.getInstance().getLastActivity();
	        if(myActivity == null) {
	        	intent.setClass(mActivity, activity);
	        	mActivity.startActivity(intent);
	        	System.out.println("“返回”按钮点击:加载首页");
	        }
        }else{
        	// Any type other than -1 restarts a screen. The "state" extra is added only for 0 or 1
        	// and only when this activity is not MainActivity. The target is this activity's own
        	// class, except that PushMessageActivity goes to MainActivity. Example: type 1 from
        	// FindLostActivity starts a new FindLostActivity with state "1", then this one
        	// finishes.
        	if(mActivity.getClass().equals(activity) == false)
				if(onReBack == 0 || onReBack == 1)
					intent.putExtra("state", String.valueOf(onReBack));
			if(!mActivity.getLocalClassName().equals("PushMessageActivity"))
				activity = mActivity.getClass();
            intent.setClass(mActivity, activity);
            mActivity.startActivity(intent);
            System.out.println("跳转的Class:"+activity);
        }
        // Reached in every branch, so the current activity always closes.
        mActivity.finish();
    }

	/**
	 * Only the positive button acts; cancel leaves the dialog to close itself.
	 */
	public class MyListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:// confirm: exit the app
				MyApplication.getInstance().exit();
				break;
			default:
				break;
			}
		}
	}
    
    
    private Dialog mDialog;
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        mActivity.getMenuInflater().inflate(R.menu.main, menu);
        // Clearing right after inflating discards everything from R.menu.main, leaving the single
        // exit item with id 0.
        menu.clear();
        menu.add(0, 0, 0, "退出");
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
            	// Closes the network dialog, if one was ever created, before the application
            	// exits. The method returns true for any item.
            	if(mDialog != null)
            		mDialog.dismiss();
            	MyApplication.getInstance().exit();
		}
		return true;
    }
	/**
	 * 0: no network, 1: mobile, 2: wifi
	 */
	public int GetConnectState() {
		// Reset on each call so a value from an earlier check cannot leak into this one.
		connectState = 0;
		if(canNetworkUseful() == true) {
			ConnectivityManager conMan = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	        // mobile data network
	        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        // getNetworkInfo can return null when the device lacks that network type; a null state
	        // never matches below.
	        NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
	        // wifi
	        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
	       
	        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)
	        	connectState = 1;
	        // Wifi is checked after mobile, so when both are connected or connecting the result is
	        // 2.
	        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
	        	connectState = 2;
		}
        
        return connectState;
	}

    /**
     * True only when an active network exists and reports itself available; the application
     * context is used for the system service.
     */
    public boolean canNetworkUseful() {
		boolean usefulAble = false;
		ConnectivityManager manager = (ConnectivityManager) mActivity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if (networkinfo != null && networkinfo.isAvailable()) {
				usefulAble = true;
			}
		}
		return usefulAble;
	}
    
    public void showNetworkInfoDialog() 
    {
        // A new dialog is built on each call and replaces the one held in mDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.no_network_title);
        builder.setMessage(R.string.no_network);
        builder.setPositiveButton(R.string.setting_network, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the system wireless settings; nothing re-checks the connection when the
                // user returns.
                mActivity.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        // retry
        builder.setNeutralButton(R.string.no_network_reset, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            	onload("重试");
            }
        });
        builder.setNegativeButton(R.string.no_network_return, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mDialog.dismiss();
            }
        });
        mDialog = builder.create();
        mDialog.show();
    }


	// string extra of the activity's intent, "" if missing
	public String getIntent(String name) {
		// getStringExtra also yields null for an extra stored under this name with a non-String
		// type, so such extras come back as "" too.
		String mState = "";
		Intent intent = mActivity.getIntent();
		if(intent != null) {
			String value = intent.getStringExtra(name);
			if(value != null)
				mState = value;
		}
		return mState;
	}
	
	// string extra of the activity's intent as int, 0 if missing
	public int getIntentInt(String name) {
		// A missing extra and the value "0" both give 0. Example: "12" gives 12, while "abc" fails
		// to parse and leaves 0.
		int mState = 0;
		Intent intent = mActivity.getIntent();
		if(intent != null) {
			String value = intent.getStringExtra(name);
			try {
				if(value != null)
					mState = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return mState;
	}
	
	/**
	 * Linear, case-sensitive comparison; an empty array gives false, and str must not be null.
	 */
	public boolean check(String str ,String[] values){
		boolean found = false;
		for(String value : values) {
			if(str.equals(value)) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	// downloads the image only when a name is given and the url has an image extension
    public Bitmap getHttpBitmap(String picUrl, String imgType) {
        Bitmap bmp = null;
        if(!(imgType == null || imgType.equals(""))) {
        	boolean state = false;
        	picUrl = picUrl.replace("\\", "/");
			String last = "";
			if(picUrl.contains(".")) {
				int dotIndex = picUrl.lastIndexOf(".");
				last = picUrl.substring(dotIndex);
				String[] end = {".png",".jpg",".jpeg",".gif",".bmp"};
				boolean can = check(last,end);
				if(can)
					state = true;
			}
			
        	// Download failures are printed and leave bmp null.
        	if(state && bmp == null) {
	        	try {
					System.out.println("url:"+picUrl);
					bmp = getHttpBitmap(picUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }
       return bmp;
    }
    
    /**
     * Writes the bitmap as PNG to filePath and returns that path, or null when the file cannot be
     * created or opened, or when close fails. The parent directory must already exist. An existing
     * file is overwritten, because createNewFile's false result is ignored and the stream
     * truncates it.
     */
    public String saveMyBitmap(String filePath, Bitmap bmp){
        String path = null;
        try {
			File f = new File(filePath);
			f.createNewFile();
			FileOutputStream fOut = null;
			try {
			    fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
			    e.printStackTrace();
			    return path;
			}
			// PNG is lossless, so the quality value 100 is ignored.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			try {
				fOut.flush();
			} catch (IOException e) {
			    e.printStackTrace();
			}

			try {
				fOut.close();
				path = f.getPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			System.out.println("saveMyBitmap失败");
			e.printStackTrace();
		}
        return path;
    }

    /**
     * Blocking network I/O that Android forbids on the main thread. A connect timeout of 0 means
     * wait indefinitely. Returns null when the address is malformed, the stream cannot be decoded or
     * an IOException occurs.
     */
    public Bitmap getHttpBitmap(String urlStr) {
    	URL myFileUrl = null;
    	Bitmap bitmap = null;
    	try {
    		myFileUrl = new URL(urlStr);
    	} catch (MalformedURLException e) {
    		e.printStackTrace();
    		return bitmap;
    	}
    	try {
    		// The cast requires an http or https URL.
    		HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
    		conn.setConnectTimeout(0);
    		conn.setDoInput(true);
    		conn.connect();
    		InputStream is = conn.getInputStream();
    		// decodeStream returns null when the response body is not a decodable image.
    		bitmap = BitmapFactory.decodeStream(is);
    		is.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return bitmap;
    }

	/*
	 * 【切换】tab按钮显示切换   viewStub-->Tab控件切换，tabBtnIds-->按钮ID，showIndex-->切换索引
	 * viewStub = new ViewStub[] { show1, show2 };
	 * tabBtnIds = { R.id.tabBtn1, R.id.tabBtn2 }; showIndex = [0 - 1];
	 */
    private Button[] tabBtn = new Button[2];
	/**
	 * Exactly two tabs are supported. showIndex 0 hides index 1, and any other value hides index
	 * 0; for example showIndex 1 gives hideIndex 0. The buttons are looked up again on each call,
	 * and when either is missing nothing changes. The optional listener is set on both buttons, so
	 * it must tell them apart by the clicked view. The method always returns 1.
	 */
	public int tabBtnClick(ViewStub[] viewStub, int[] tabBtnIds, int showIndex, View.OnClickListener tabBtnListener) {
        int hideIndex = 0;	//隐藏索引
        if(showIndex == 0)
            hideIndex = 1;

        tabBtn[0] = (Button) mActivity.findViewById(tabBtnIds[0]);
        tabBtn[1] = (Button) mActivity.findViewById(tabBtnIds[1]);
        System.out.println("mActivity:"+mActivity.getLocalClassName());
        if(tabBtn[0] != null && tabBtn[1] != null) {
	        System.out.println("currentBtn:"+showIndex);
	        viewStub[hideIndex].setVisibility(View.GONE);
	        viewStub[showIndex].setVisibility(View.VISIBLE);

	        // 设置按钮样式
	        tabBtn[showIndex].setBackgroundDrawable(mActivity.getResources().
	        		getDrawable(R.drawable.suggest_tb));
	        tabBtn[hideIndex].setBackgroundDrawable(mActivity.getResources().
	        		getDrawable(R.drawable.suggest_tb_hover));
	        if((tabBtnListener != null)) {
	               tabBtn[0].setOnClickListener(tabBtnListener);
	               tabBtn[1].setOnClickListener(tabBtnListener);
	        }
        }
        return 1;
	}
    
    
	/*
     * 首页
     */
    private class homeLister implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        	// Each bar listener starts its page without finishing the current activity or adding
        	// intent flags, so the current page stays beneath the new one.
        	Intent intent = new Intent();
            intent.setClass(mActivity, MainActivity.class);
            mActivity.startActivity(intent);
        }
    }
    
    private class repairsLister implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        	Intent intent = new Intent();
            intent.setClass(mActivity, MaintainActivity.class);
            mActivity.startActivity(intent);      
        }
    }

    private class lostLister implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mActivity, FindLostActivity.class);
            mActivity.startActivity(intent);
           
        }
    }
    
    private class suggestLister implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        	Intent intent = new Intent();
            intent.setClass(mActivity, SuggestActivity.class);
            mActivity.startActivity(intent);
        }
    }

    
    private class moreLister implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	Intent intent = new Intent();
            intent.setClass(mActivity, SystemActivity.class);
            mActivity.startActivity(intent);

        }
    }
}
