/*
 * Delivers purchase results to the pay notify server and retries until the server answers
 * "success". sendPayResultToServer makes the first attempt. On any other answer or an error, the
 * order is stored through OrderFileWrapper, and pollOrderToServer schedules sendOrderToServer
 * after a delay picked from the stored notify count. Each send raises that count first, and
 * polling stops once the count reaches 10 or the order no longer needs notifying. A "success"
 * answer reports PAYRESULT_SUCCESS with the purchase JSON to GoogleWrapper, and on the retry path
 * also drops the stored order.
 */
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;
import com.edog.ELibrary;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderNotifyWrapper
{
  private static final String LOG_TAG = "OrderNotifyWrapper";
  private static OrderNotifyWrapper mInstance = null;
  /**
   * Set by setContext; until then it is null and is passed to pluginHttp as null.
   */
  private Context mContext = null;
  
  public static OrderNotifyWrapper getInstance()
  {
    if (mInstance == null) {
      mInstance = new OrderNotifyWrapper();
    }
    return mInstance;
  }
  
  protected void LogD(String msg)
  {
    try
    {
      PluginHelper.LogD("OrderNotifyWrapper", msg);
    }
    catch (Exception e)
    {
      LogE("LogD error", e);
    }
  }
  
  protected void LogE(String msg, Exception e)
  {
    if (e == null) {
      PluginHelper.LogE("OrderNotifyWrapper", msg);
    } else {
      PluginHelper.LogE("OrderNotifyWrapper", msg, e);
    }
  }
  
  protected int getWaitTime(int notifyTimes)
  {
    // The 60000 ms default covers counts outside 1 to 9, including 0 and anything from 10 up. For
    // example, count 4 waits 30000 ms and count 9 waits 600000 ms.
    int milliseconds = 60000;
    switch (notifyTimes)
    {
    case 1: 
      milliseconds = 500;
      break;
    case 2: 
      milliseconds = 1000;
      break;
    case 3: 
      milliseconds = 10000;
      break;
    case 4: 
      milliseconds = 30000;
      break;
    case 5: 
      milliseconds = 60000;
      break;
    case 6: 
      milliseconds = 120000;
      break;
    case 7: 
      milliseconds = 300000;
      break;
    case 8: 
      milliseconds = 600000;
      break;
    case 9: 
      milliseconds = 600000;
    }
    return milliseconds;
  }
  
  protected void pollOrderToServer(JSONObject jsonObj)
  {
    if (jsonObj == null) {
      return;
    }
    // sendOrderToServer repeats these checks when the timer fires.
    if (!OrderFileWrapper.getInstance().isOrderNeedNotify(jsonObj)) {
      return;
    }
    int notifyTimes = OrderFileWrapper.getInstance().getOrderNotifyTimes(jsonObj);
    // The cap is 10: a count of 10 or more ends polling and leaves the order stored.
    if (notifyTimes >= 10) {
      return;
    }
    // Each retry gets its own daemon Timer, so a pending retry does not keep the process alive.
    // The task cancels its timer, so the thread ends after its single run.
    final Timer notifyTimer = new Timer(true);
    TimerTask task = new TimerTask()
    {
      static
      {
        ELibrary.getLibrary().i1("MjE1");
      }

      @Override
      public void run()
      {
        notifyTimer.cancel();
        sendOrderToServer(jsonObj);
      }
    };
    notifyTimer.schedule(task, getWaitTime(notifyTimes));
  }
  
  protected void sendOrderToServer(JSONObject jsonObj)
  {
    if (jsonObj == null) {
      return;
    }
    if (!OrderFileWrapper.getInstance().isOrderNeedNotify(jsonObj)) {
      return;
    }
    int notifyTimes = OrderFileWrapper.getInstance().getOrderNotifyTimes(jsonObj);
    // The count is raised and saved before sending, so a send that never gets a reply still counts
    // toward the cap.
    int curNotifyTimes = notifyTimes + 1;
    
    PluginHelper.LogI("OrderNotifyWrapper", "pollOrderToServer tiems:" + String.valueOf(curNotifyTimes));
    
    OrderFileWrapper.getInstance().setOrderNotifyTimes(jsonObj, curNotifyTimes);
    Hashtable<String, String> info = OrderFileWrapper.getInstance().getOrderSendInfo(jsonObj);
    
    // A null send info ends this order's retries without dropping the order.
    if (info == null)
    {
      LogD("sendInfo is empty");
      return;
    }
    LogD("sendInfo: " + info.toString());
    LogD("server_url: " + info.get("server_url"));
    

    PluginHelper.pluginHttp(mContext, info, new SdkHttpListener()
    {
      static
      {
        ELibrary.getLibrary().i1("MjE2");
      }

      @Override
      public void onResponse(String ret)
      {
        LogD("sendOrderToServer response: " + ret);
        // Only the exact body "success" counts; any other text, including different case or extra
        // spaces, schedules another try.
        if ("success".equals(ret))
        {
          OrderFileWrapper.getInstance().dropOrder(jsonObj);
          GoogleWrapper.getInstance().payResult(InterfaceIAP.PAYRESULT_SUCCESS, info.get("json"));
        }
        else
        {
          pollOrderToServer(jsonObj);
        }
      }

      @Override
      public void onError()
      {
        pollOrderToServer(jsonObj);
      }
    });
  }
  
  public void sendPayResultToServer(Hashtable<String, String> info)
  {
    LogD("sendInfo:" + info.toString());
    // The clone is what gets stored for retries and read on success, so it is a separate table
    // from info.
    Hashtable<String, String> sendInfoAll = (Hashtable<String, String>)info.clone();
    PluginHelper.pluginHttp(mContext, info, new SdkHttpListener()
    {
      static
      {
        ELibrary.getLibrary().i1("MjE0");
      }

      @Override
      public void onResponse(String ret)
      {
        LogD("sendPayResultToServer response: " + ret);
        if ("success".equals(ret))
        {
          GoogleWrapper.getInstance().payResult(InterfaceIAP.PAYRESULT_SUCCESS, sendInfoAll.get("json"));
        }
        else
        {
          // The JSON returned by addOrder is polled directly; if it is null, pollOrderToServer
          // does nothing.
          pollOrderToServer(OrderFileWrapper.getInstance().addOrder(sendInfoAll));
        }
      }

      @Override
      public void onError()
      {
        pollOrderToServer(OrderFileWrapper.getInstance().addOrder(sendInfoAll));
      }
    });
  }
  
  public void setContext(Context context)
  {
    mContext = context;
    // OrderFileWrapper is given the same context as this class.
    OrderFileWrapper.getInstance().setContext(mContext);
  }
  
  public void startNotifyServer(Context context)
  {
    PluginHelper.LogI("OrderNotifyWrapper", "startNotifyServer(Context) invoked");
    setContext(context);
    JSONArray arrayList = OrderFileWrapper.getInstance().getOrderJSONArray();
    // With a null or empty stored list, this returns after setContext, so the context is set even
    // when there is nothing to resend.
    if ((arrayList == null) || (arrayList.length() <= 0))
    {
      LogD("startNotifyServer:on order in the array");
      return;
    }
    for (int i = 0; i < arrayList.length(); i++) {
      try
      {
        JSONObject jsonObj = arrayList.getJSONObject(i);
        
        // Each stored order is sent at once rather than through a timer, and a bad entry is logged
        // and skipped without stopping the loop.
        sendOrderToServer(jsonObj);
      }
      catch (JSONException e)
      {
        LogE("startNotifyServer error", e);
      }
    }
  }
}
