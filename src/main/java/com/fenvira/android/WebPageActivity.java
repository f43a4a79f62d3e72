/*
 * Hosts a payment web page in a WebView and reports the outcome to the Unity object NChannel.
 * onCreate inflates a layout looked up by name, builds the WebView, then loads the "url" extra or,
 * if that is empty, the param of a Gson-parsed NavigatorAction. The page's JavaScript bridge gets
 * MyHandler, whose message codes store the payment result and product info or drive the loading
 * dialog. Each exit goes through goBack, which sends a "code=..&msg=.." string to Unity and
 * finishes; a code=7 result first checks the order over HTTP on a worker thread.
 */
package com.fenvira.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.fenvira.game.NThirdLogin;
import com.fenvira.util.HttpUtil;
import com.fenvira.util.NLog;
import com.fenvira.util.navigator.NativeCall;
import com.fenvira.util.navigator.NavigatorAction;
import com.fenvira.util.navigator.NavigatorListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页支付容器页面。必须声明在AndroidManifest.xml文件中。
 */
public class WebPageActivity extends Activity implements NavigatorListener{

	private static final String TAG = "WebPageActivity";
	private LinearLayout webContent;
	private ProgressWebView mWebView;
	private String mUrl;
	/**
	 * Empty means no result has been posted yet, and Back then reports code=2.
	 */
	private String payResult = "";
    /**
     * Replaces the msg part of any code=0 result in goBack.
     */
    private String productInfo = "";
	private MyHandler handler = new MyHandler();
	private ProgressDialog dialog;  
	/**
	 * True while a delayed CloseDialog is pending; showLoading clears it so that a page starting
	 * to load cancels the pending close.
	 */
	private boolean isClose =false;
	protected Activity mActivity;
	protected Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mContext = this;
		setContentView(NThirdLogin.getIdentifier("webview", "layout"));
		initView();
		processNavigation();
		productInfo = "";
	}
	
	private void initView(){
		webContent = findViewById(NThirdLogin.getIdentifier("webContent", "id"));
		// The WebView is built with the application context and placed in webContent, which
		// onDestroy removes it from before destroying it.
		mWebView = new ProgressWebView(this.getApplicationContext());
		mWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		webContent.addView(mWebView); 
		
		mWebView.getSettings().setJavaScriptEnabled(true);// 可用JS
		mWebView.getSettings().setDomStorageEnabled(true); // 开启DOM缓存，关闭的话H5自身的一些操作是无效的
		mWebView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);  
		mWebView.getSettings().setSupportZoom(false); // 不支持缩放
		// 启用内置缩放装置  
        mWebView.getSettings().setBuiltInZoomControls(true);
        // 自适应屏幕  
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
        	mWebView.getSettings().setDisplayZoomControls(false);
        	
        }
		
		
		WebViewClient client = new WebViewClient(){
			// Each link is loaded in this same WebView, and returning true keeps the system from
			// handling it.
			public boolean shouldOverrideUrlLoading(WebView view,String url){
				NLog.d(TAG, "webView shouldOverrideUrlLoading");
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				NLog.d(TAG, "webView onPageFinished");
				closeLoading();
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				NLog.d(TAG, "webView onPageStarted");
				showLoading("", "Loading...");
			}
			
			// Any load error ends the activity with code=1.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				NLog.d(TAG, "webView onReceivedError");
				goBack("code=1&msg=支付失败");
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
                handler.cancel();  // 证书错误时不加载页面
            }  
		};
		
		mWebView.setWebViewClient(client);
		
		// Exposed to page scripts under the name NativeCall and given MyHandler to post messages
		// to.
		mWebView.addJavascriptInterface(new NativeCall(this, handler), "NativeCall");
	}
	
	private void processNavigation() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		
		// If action_string is absent or fails to parse, url stays as read and a null mUrl makes
		// reload load nothing; a parsed action with a null param loads "".
		if(TextUtils.isEmpty(url)) {
			String actionStr = intent.getStringExtra("action_string");
			NavigatorAction action = null;
			if (actionStr != null) {
				Gson gson = new Gson();
				try {
					action = gson.fromJson(actionStr, NavigatorAction.class);
				} catch (Exception e) {
				}
				if (action != null) {
					url =  action.getParam();
					if(url == null)
						url = "";
				}
			}
		}

		mUrl = url;
		reload();

	}
	
	private void reload() {
		if (mUrl != null && mWebView != null) {
			mWebView.loadUrl(mUrl);
		}
	}
	
	@Override
	protected void onDestroy() {
		if(webContent != null && mWebView != null) {
			webContent.removeView(mWebView);
			mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * Back is always consumed: it sends the stored payment result if there is one, otherwise
	 * code=2.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽Back键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!"".equals(payResult)){
				goBack(payResult);
			}else{
				goBack("code=2&msg=支付取消");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Opens a new instance of this activity with the action's param as its url extra.
	 */
	@Override
	public void handleNavigation(NavigatorAction action) {
		Intent intent = new Intent(this, WebPageActivity.class);
		intent.putExtra("url", action.getParam());
		startActivity(intent);
	}
	
	class MyHandler extends Handler {
		   public MyHandler() {
		   }

		    /**
		     * what 1 stores the result, 2 shows a dialog from JSON title and content, 3 closes it
		     * at once, 4 stores product info and 99 exits with the payload; other codes are
		     * ignored.
		     */
		    public void handleMessage(Message msg) {
		    	super.handleMessage(msg);
		    	if(msg.what == 1){
		    		payResult = String.valueOf(msg.obj);
		    	}else if(msg.what == 2){
		    		String obj = String.valueOf(msg.obj);
		    		JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(obj);
						String title = jsonObject.getString("title");
						String content = jsonObject.getString("content");
						showLoading(title, content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    	}else if(msg.what == 3){
		    		closeLoadingNoSleep();
		    	}else if(msg.what == 4){
		    		productInfo = String.valueOf(msg.obj);
		    	}else if(msg.what == 99){
		    		goBack(String.valueOf(msg.obj));
		    	}
		    	
		   }
	}
	
	/**
	 * A dialog is created only when none exists, so while one is showing its title and message
	 * stay as they were.
	 */
	void showLoading(String title, String message) {
		NLog.d(TAG, "showLoading");
		isClose = false;
    	if(dialog == null) {
	    	dialog = new ProgressDialog(this);
	    	if (!TextUtils.isEmpty(title)) {
	    		dialog.setTitle(title);
			}
	    	if (!TextUtils.isEmpty(message)) {
	    		dialog.setMessage(message);
			}
	    	dialog.setCancelable(true);
	    	dialog.show();
    	}
    }
	
	/**
	 * For example, when a page finishes, isClose becomes true and CloseDialog dismisses 600 ms
	 * later, unless onPageStarted sets isClose back to false first.
	 */
	void closeLoading() {
		NLog.d(TAG, "closeLoading");
		if(dialog != null && !isClose){
			 isClose = true;
			 // 延迟关闭加载框, on the UI thread; a page that starts loading before then keeps it
			 handler.postDelayed(new CloseDialog(), 600);
		}
    }
	
	/**
	 * Dismisses at once, whether or not a delayed close is pending.
	 */
	void closeLoadingNoSleep() {
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
			isClose = false;
		}
	}
	
	class CloseDialog implements Runnable {
		 
		@Override
		public void run() {
	    	if(dialog != null && isClose){
				dialog.dismiss();
				dialog = null;
			}
	    	isClose = false;
		}
	}
	
	/**
	 * Both codes are matched as substrings. With productInfo "P", "code=0&msg=ok" becomes
	 * "code=0&msg=P".
	 */
	void goBack(String msg){
		if(msg.indexOf("code=7") > -1){
			Thread getResultThread = new Thread(new VerifyOrder());
			getResultThread.start();
			return;
		}
		
		if(msg.indexOf("code=0") > -1){
			msg = "code=0&msg="+productInfo;
		}
		closeLoadingNoSleep();
		UnityPlayer.UnitySendMessage("NChannel", "IAPExternalCall", msg);
		finish();
	}
	
	/**
	 * Looper.prepare lets showLoading build its ProgressDialog on this worker thread, since a
	 * Dialog needs a Looper on the thread that creates it.
	 */
	class VerifyOrder implements Runnable {
		@Override
		public void run() {
			Looper.prepare();
			
			String url;
			String result = "fail";
			// Without an Order_Id entry no request is made and result stays "fail", giving code=1.
			HashMap<String, String> orderMap = NThirdLogin.Instance().GetProductMap();
			if(orderMap.containsKey("Order_Id")){
				
				showLoading("", "Loading...");
				
				String referenceId = orderMap.get("Order_Id");
				url = NThirdLogin.getStringResources("transmiturl", "")+"/orderDetail?referenceId="+referenceId;
				
				try {
					result = HttpUtil.sendGet(url);
				} catch (Exception e) {
					e.printStackTrace();
				} 
				
				closeLoadingNoSleep();
			}
			
			// "fail" or a failed request gives code=1; "success" clears productInfo, and any other
			// body is stored in productInfo, so Unity receives "code=0&msg=" plus that body.
			if(!result.equals("fail")){
				if(!result.equals("success")){
					productInfo = result;
				}else{
					productInfo = "";
				}
				result = "code=0&msg=支付成功";
			}else{
				result = "code=1&msg=支付失败";
			}
			
			// Called from this worker thread, so the Unity message and finish happen off the UI
			// thread.
			goBack(result);
			
			// Runs what this thread's dialog left queued, then ends the thread.
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}
	
}
