/*
 * Drives an audio-jack card reader on behalf of an Activity and reports its progress as text,
 * alert and state messages through a MessageHandler. The constructor reads the caller's arguments
 * and starts a two-minute timeout, and openReader() then registers a broadcast receiver, starts
 * CSwiperCallStateService and gets the reader with a SwiperListener. When the reader is plugged
 * in, a worker thread polls it for its KSN: mode 1 binds the reader with command 28 if the KSN
 * matches, and mode 2 checks it against the user's posId and then calls searchCard() to start an
 * EMV read. A decoded card becomes a CardInfo2, which is either sent with command 26 or returned
 * as activity result 273, and the activity is finished. The flags decoding, searching and stopped,
 * and the ksn field, are shared by the UI thread, reader callbacks and worker threads; stop() and
 * the polling step lock on the same instance.
 */
package com.mirivel.cardswiper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.mirivel.model.CardInfo2;
import com.mirivel.service.CSwiperCallStateService;
import com.mirivel.swiper.ActivationLoader;
import com.mirivel.swiper.MessageHandler;
import com.mirivel.util.AppManager;
import com.elvotro.android.ftf.Util;
import com.elvotro.cswiper4.CSwiper;
import com.elvotro.cswiper4.CSwiperControllerState;
import com.elvotro.cswiper4.CSwiperStateChangedListener;
import com.elvotro.cswiper4.DecodeResult;
import com.elvotro.protol.android.j;
import com.elvotro.protol.android.k;
import com.elvotro.protol.android.l;
import com.elvotro.protol.android.m;
import com.elvotro.protol.android.n;
import com.elvotro.protol.android.o;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Callers construct it, then call openReader(); stop() ends the session, and openReader() may be
 * called again afterwards.
 */
public final class CardSwiperService
  extends ActivationLoader
{
  /**
   * Gets every status message: obtainState(1) on open and on unplug, obtainState(2) when the
   * reader waits for a card, plus text and alert messages.
   */
  MessageHandler handler;
  private SwiperListener swiperListener;
  private TimeoutTask timeoutTask;
  private CardInfo2 cardInfo;
  private HeadsetReceiver headsetReceiver;
  
  /**
   * Set by openReader() and nulled by stop(); the listener callbacks and the worker threads read
   * it.
   */
  CSwiper swiper;
  /**
   * Stops a second polling thread from starting while one is running; every exit from that thread
   * resets it.
   */
  boolean decoding = false;
  /**
   * Keeps searchCard() from starting a second EMV read while one is being started.
   */
  private boolean searching = false;
  /**
   * Set by stop() and cleared by openReader(); the polling loop ends, and skips binding, once it
   * is true.
   */
  boolean stopped = false;
  private String price = "";
  private String cardNumber = "";
  private String cardNo;
  /**
   * Empty until the polling thread reads the KSN. onDeviceUnplugged() sets it to null, so the next
   * plug polls again, and the timeout counts it as unread.
   */
  String ksn = "";
  private Timer timer = new Timer();
  /**
   * Selects what a decode does: 0 sends command 26, 1 and 2 set result 273, and 5 sends command 26
   * only when the card number equals cardNo. Any other value decodes without sending or finishing
   * anything.
   */
  private int type;
  /**
   * Only the value 22 matters: it adds an int "type" to the command 26 bundle, 1 for a swiped card
   * and 3 for an IC card.
   */
  private int isAccountPay;

  private String tradeNo;
  private String txnType;

  Activity activity;
  /**
   * Mode 1 binds the reader by KSN prefix (command 28), and its timeout sends command 92. Mode 2
   * checks the full KSN against the user's posId and starts card search. Decode errors are
   * reported only in these two modes.
   */
  int mode;
  int fromAct;
  /**
   * args may be null. Each key that is present is read through String.valueOf, and the int keys
   * are parsed with Integer.parseInt, so a non-numeric value throws NumberFormatException. A
   * missing key leaves the default: 0 for the ints, "" for price and cardNumber, null for tradeNo,
   * txnType and cardNo. The account key is spelled "isAccountpay".
   */
  public CardSwiperService(Activity activity, int mode, MessageHandler handler, Map<String, Object> args)
  {
    this.activity = activity;
    this.mode = mode;
    this.handler = handler;
    if(args != null){
      if(args.containsKey("fromAct")){
        fromAct = Integer.parseInt(String.valueOf(args.get("fromAct")));
      }
      if(args.containsKey("trade_no")){
        tradeNo = String.valueOf(args.get("trade_no"));
      }
      if(args.containsKey("txn_type")){
        txnType = String.valueOf(args.get("txn_type"));
      }
      if(args.containsKey("type")){
        type = Integer.parseInt(String.valueOf(args.get("type")));
      }
      if(args.containsKey("price")){
        price = String.valueOf(args.get("price"));
      }
      if(args.containsKey("isAccountpay")){
        isAccountPay=Integer.parseInt(String.valueOf(args.get("isAccountpay")));
      }
      if(args.containsKey("cardnumber")){
        cardNumber = String.valueOf(args.get("cardnumber"));
      }
      if(args.containsKey("cardno")){
        cardNo = String.valueOf(args.get("cardno"));
      }
    }
    timeoutTask = new TimeoutTask();
    // The timeout counts 120000 ms (2 minutes) from construction, not from openReader(). The Timer is
    // created only once, so once stop() cancels it this instance cannot schedule another timeout.
    timer.schedule(timeoutTask,120000);
  }

  @Override
  public final void openReader()
  {

    // It registers only once per start. stop() unregisters it and nulls it, so a later openReader()
    // registers again.
    if(headsetReceiver == null){
      headsetReceiver = new HeadsetReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.intent.action.HEADSET_PLUG");
      filter.addAction("com.mirivel.INCOMING_CALL");
      activity.registerReceiver(headsetReceiver,filter);
      activity.startService(new Intent(activity, CSwiperCallStateService.class));
      Log.e("info", "register ServiceReceiver");
    }

    // State 1 is sent before the reader is obtained, so the handler resets its display even if
    // GetInstance fails.
    handler.sendMessage(handler.obtainState(1));
    // Cleared here so a polling thread started after a reopen does not exit at once.
    stopped = false;
    swiperListener = new SwiperListener();
    // A new listener is made on each call and passed to GetInstance; all the callbacks below come
    // through it.
    swiper = CSwiper.GetInstance(activity, swiperListener);
    // The first prompt depends on whether a reader is already plugged in; later plug changes are
    // reported by HeadsetReceiver.
    if(swiper.isDevicePresent()){
      handler.sendMessage(handler.obtainText("读取中，请稍后..."));
    }else{
      handler.sendMessage(handler.obtainText("请插入刷卡器..."));
    }
  }

  @Override
  public final synchronized void stop()
  {
    if(timer != null){
      timer.cancel();
    }
    if(timeoutTask != null){
      timeoutTask.cancel();
    }
    stopped = true;
    if(swiper != null){
      swiper.deleteCSwiper();
      swiper = null;
    }
    if(headsetReceiver != null){
      activity.unregisterReceiver(headsetReceiver);
      activity.stopService(new Intent(activity, CSwiperCallStateService.class));
      headsetReceiver = null;
      Log.e("info", "unregister ServiceReceiver");
    }
  }
  
  /**
   * Runs on the Timer's thread, so its work is posted to the UI thread, where the toast, stop()
   * and finish() run.
   */
  final class TimeoutTask 
  extends TimerTask
  {
    @Override
    public final void run()
    {
      try
      {
        activity.runOnUiThread(new Runnable() {
          @Override
          public final void run()
          {
            // A KSN that is still null or empty means no reader was read in time. The session then
            // ends: a toast, stop(), command 92 with fromAct in mode 1, and the activity finishes.
            if(ksn == null || ksn.length() == 0){
              AppManager.INSTANCE.showToast("操作超时,请重试。");
              stop();
              if(mode == 1){
                Bundle bundle = new Bundle();
                bundle.putInt("fromAct", fromAct);
                AppManager.INSTANCE.sendCommand(92, bundle);
              }
              activity.finish();
            }else{
             // With a KSN already read, the timeout only cancels itself, and the session goes on
             // with no time limit.
             if(timer != null){
               timer.cancel();
             }
             if(timeoutTask != null){
             timeoutTask.cancel();
             }
            }
          }
        });
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Receives every reader event and turns it into handler messages or, for a decoded card, into
   * the final result.
   */
  private final class SwiperListener
  implements CSwiperStateChangedListener
  {

    @Override
    public final void EmvOperationWaitiing()
    {
      handler.sendMessage(handler.obtainText("IC卡插入，请勿拔出"));
    }

    @Override
    public final void onCardSwipeDetected()
    {
      handler.sendMessage(handler.obtainText("用户已刷卡"));
    }

    /**
     * The ksn and cardNumber parameters shadow the fields, so cardInfo gets the callback's values
     * and the ksn field is untouched. Decode status joins the track 2 and 3 statuses; statuses 0
     * and 1 give "0@1".
     */
    @Override
    public final void onDecodeCompleted(String formatID, String ksn, String encTrack3, int track1Status, int track2Status, int track3Status, String encTrack2, String cardNumber, String maskedCardNumber,String expiryDate, String serviceCode, String randomNumber, int cardType, byte[] cardSeqNo, byte[] icData)
    {
      Log.i("robin", "-------onDecodeCompleted");
      cardInfo = new CardInfo2();
      cardInfo.setCardNumber(cardNumber);
      cardInfo.setKsn(ksn);
      cardInfo.setEncryptedData1(encTrack2);
      cardInfo.setEncryptedData2(encTrack3);
      // 0 and 2: swiped card without IC data, 1: IC card with field 55 data
      if ((cardType == 0) || (cardType == 2))
      {
          // A swiped card has no field 55 data, so "0" is stored, and the entry mode is "1021" as
          // opposed to "1051" for IC.
          cardInfo.setIc55Data("0");
          cardInfo.setEntryMode("1021");
          cardInfo.setDecodeStatus(track2Status+"@"+track3Status);
          Bundle bundle;
          if(type == 0){
             bundle = new Bundle();
             bundle.putSerializable("cardinfo", cardInfo);
             // The price goes under the key "pric", not "price".
             bundle.putString("pric", price);
             bundle.putString("trade_no", tradeNo);
             bundle.putString("txn_type", txnType);
             if(isAccountPay==22){
               bundle.putInt("type", 1);
             }
             AppManager.INSTANCE.sendCommand(26, bundle);
             activity.finish();
          }else if(type == 1){
              // Types 1 and 2 put the card into the activity's own launching intent and return it
              // with result code 273, with no command sent.
              Intent intent = activity.getIntent();
              intent.putExtra("cardinfo", cardInfo);
              activity.setResult(273, intent);
              activity.finish();
          }else if (type == 2)
          {
            Intent intent = activity.getIntent();
            intent.putExtra("cardinfo", cardInfo);
            activity.setResult(273, intent);
            activity.finish();
          }else if(type == 5){
            // cardNumber is the card number stored above. A null cardNo never matches, so it
            // shows the unapproved-card toast.
            if(cardNumber.equals(cardNo)){
              bundle = new Bundle();
              bundle.putSerializable("cardinfo", cardInfo);
              bundle.putString("pric", price);
              bundle.putString("trade_no", tradeNo);
              bundle.putString("txn_type", txnType);
              if(isAccountPay==22){
                bundle.putInt("type", 1);
              }
              AppManager.INSTANCE.sendCommand(26, bundle);
              activity.finish();
            }else {
              AppManager.INSTANCE.showToast("此卡未审核，请添加银行卡，提交审核资料");
              activity.finish();
            }
          }
      }
      else if (cardType == 1){
          String ic55DataStr = "";
          String encryData55="";
          if(icData!=null){
            // Only the first 290 hex characters, which is 145 bytes of icData, are kept.
            ic55DataStr = Util.BinToHex(icData,0,icData.length).substring(0,290);
            Log.e("info", "ic55DataStr长度="+ic55DataStr.length());
          }
          
          if(cardSeqNo!=null){
            // Only the last hex character of this value is used in the field 55 string below.
            encryData55=Util.BinToHex(cardSeqNo, 0,cardSeqNo.length);
          } 
          // The format is "<field 55 hex>@<first 4 chars of expiryDate>@<last hex char of
          // cardSeqNo>". For example, a cardSeqNo ending in 0x3F adds "F". A null or
          // shorter expiryDate, or a null cardSeqNo, gives what there is of it.
          String expiry = expiryDate == null ? "" : expiryDate;
          cardInfo.setIc55Data(ic55DataStr+"@"+expiry.substring(0,Math.min(4, expiry.length()))+"@"+encryData55.substring(Math.max(0, encryData55.length()-1), encryData55.length()));
          cardInfo.setEntryMode("1051");
          cardInfo.setDecodeStatus(track2Status+"@"+track3Status);
          Bundle bundle;
          if(type == 0){
            bundle = new Bundle();
            bundle.putSerializable("cardinfo", cardInfo);
            bundle.putString("pric", price);
            bundle.putString("trade_no", tradeNo);
            bundle.putString("txn_type", txnType);
            if(isAccountPay==22){
              // The IC path marks account pay with type 3, where the swiped path uses 1.
              bundle.putInt("type", 3);
            }
            AppManager.INSTANCE.sendCommand(26, bundle);
            activity.finish();
          }else if(type == 1){
            Intent intent = activity.getIntent();
            intent.putExtra("cardinfo", cardInfo);
            activity.setResult(273, intent);
            activity.finish();
          }else if (type == 2)
          {
            Intent intent = activity.getIntent();
            intent.putExtra("cardinfo", cardInfo);
            activity.setResult(273, intent);
            activity.finish();
          }else if(type == 5){
            // The same card-number check as the swiped path: a mismatch shows the toast and
            // finishes without sending anything.
            if(cardNumber.equals(cardNo)){
              bundle = new Bundle();
              bundle.putSerializable("cardinfo", cardInfo);
              bundle.putString("pric", price);
              bundle.putString("trade_no", tradeNo);
              bundle.putString("txn_type", txnType);
              if(isAccountPay==22){
                bundle.putInt("type", 3);
              }
              AppManager.INSTANCE.sendCommand(26, bundle);
              activity.finish();
            }else {
              AppManager.INSTANCE.showToast("此卡未审核，请添加银行卡，提交审核资料");
              activity.finish();
            }
          }
      }
    }

    @Override
    public final void onDecodeError(DecodeResult result)
    {
      // Any result except DECODE_SWIPE_FAIL stops the reader; after a failed swipe the reader
      // keeps running, so the user can swipe again.
      Log.d("AICSwiperService", "onDecodeError,e:" + result.toString());
      if (result != DecodeResult.DECODE_SWIPE_FAIL)
        swiper.stopCSwiper();
      // Modes 1 and 2 report the same alert and text pairs. Other modes only log, and results
      // other than the four named send nothing.
      if (mode == 1)
      {
        if (result == DecodeResult.DECODE_SWIPE_FAIL)
        {
          handler.sendMessage(handler.obtainAlert("刷卡失败"));
          handler.sendMessage(handler.obtainText("刷卡失败"));
        }
        else
        {
          if (result == DecodeResult.DECODE_CRC_ERROR)
          {
            handler.sendMessage(handler.obtainAlert("校验和错误"));
            handler.sendMessage(handler.obtainText("校验和错误"));
            return;
          }

          if (result == DecodeResult.DECODE_UNKNOWN_ERROR)
          {
            handler.sendMessage(handler.obtainAlert("未知错误"));
            handler.sendMessage(handler.obtainText("未知错误"));
            return;
          }

          if (result == DecodeResult.DECODE_COMM_ERROR)
          {
            handler.sendMessage(handler.obtainAlert("通讯错误"));
            handler.sendMessage(handler.obtainText("通讯错误"));
            return;
          }
        }
        // Returning here keeps mode 1 from also entering the mode 2 block.
        return;
      }
      if (mode == 2)
      {
        if (result == DecodeResult.DECODE_SWIPE_FAIL)
        {
          handler.sendMessage(handler.obtainAlert("刷卡失败"));
          handler.sendMessage(handler.obtainText("刷卡失败"));
        }
        else
        {
          if (result == DecodeResult.DECODE_CRC_ERROR)
          {
            handler.sendMessage(handler.obtainAlert("校验和错误"));
            handler.sendMessage(handler.obtainText("校验和错误"));
            return;
          }

          if (result == DecodeResult.DECODE_UNKNOWN_ERROR)
          {
            handler.sendMessage(handler.obtainAlert("未知错误"));
            handler.sendMessage(handler.obtainText("未知错误"));
            return;
          }

          if (result == DecodeResult.DECODE_COMM_ERROR)
          {
            handler.sendMessage(handler.obtainAlert("通讯错误"));
            handler.sendMessage(handler.obtainText("通讯错误"));
            return;
          }
        }
      }
    }

    @Override
    public final void onDecodingStart()
    {
      Log.d("AICSwiperService", "onDecodingStart");
      handler.sendMessage(handler.obtainText("开始解码"));
    }

    @Override
    public final void onDevicePlugged()
    {
      Log.d("AICSwiperService", "onDevicePlugged");
      // Polling sleeps, so it runs on its own thread to keep the callback thread free.
      new Thread() {
        @Override
        public final void run() {
        try
        {
          if (!decoding)
          {
            decoding = true;
            // poll the reader until its KSN is read or the service is stopped
            while (((ksn == null) || ("".equals(ksn))) && !stopped) {
              try {
                Thread.sleep(1000L);
              } catch (InterruptedException e) {
                Log.e("AICSwiperService", "getKsn...error sleep");
              }
              // stop() may have released the reader during the sleep
              synchronized (CardSwiperService.this) {
              if(!stopped && swiper.isDevicePresent()){
                if(swiper.getCSwiperState()==CSwiperControllerState.STATE_RECORDING){
                  swiper.stopCSwiper();
                }else if(swiper.getCSwiperState()==CSwiperControllerState.STATE_IDLE){
                  ksn = swiper.getKSN();
                  Log.d("AICSwiperService", "AC KSN:" + ksn);
                }
              }
              }
            }
            decoding = false;
            // stop() during polling ends the thread here, without binding or searching.
            if (stopped)
              return;
            if (mode == 1)
            {
              // Only the first four characters of the KSN are checked, but the whole KSN is sent
              // as "posid" with command 28.
              if (AppManager.isMatchingDevice(activity, ksn.substring(0, 4)))
              {
                Bundle bundle = new Bundle();
                bundle.putString("posid", ksn);
                bundle.putInt("fromAct", fromAct);
                AppManager.INSTANCE.sendCommand(28, bundle);
                activity.finish();
              }
              else
              {
                handler.sendMessage(handler.obtainText("不匹配的设备,不能绑定"));
                handler.sendMessage(handler.obtainAlert("不匹配的设备,不能绑定"));
                return;
              }
            }else if (mode == 2)
            {
              // Mode 2 needs a logged-in user whose posId equals the whole KSN before it starts
              // the EMV search.
              if ((AppManager.INSTANCE.getUserInfo() != null) && ((AppManager.INSTANCE.getUserInfo().getPosId()).equals(ksn)))
              {
                Log.e("info", "ksn="+ksn);
                searchCard();
              }else{
                handler.sendMessage(handler.obtainAlert("此刷卡器与绑定的不一致,请更换刷卡器"));
                handler.sendMessage(handler.obtainText("此刷卡器与绑定的不一致,请更换刷卡器"));
              }
            }
          }
        }
        catch (IllegalStateException e)
        {
          decoding = false;
          e.printStackTrace();
          return;
        }
        finally
        {
          decoding = false;
        }
      }  
      }.start();
      
    }

    @Override
    public final void onDeviceUnplugged()
    {
      Log.d("AICSwiperService", "onDeviceUnplugged");
      handler.sendMessage(handler.obtainState(1));
      // Clearing the KSN makes the next plug poll again, and lets the timeout act as if no reader
      // was read.
      ksn = null;
    }

    @Override
    public final void onError(int code, String message)
    {
      Log.d("AICSwiperService", "onError,code:" + code + ",msg:" + message);
      // The reader's own message is shown as an alert; the code goes only to the log.
      handler.sendMessage(handler.obtainAlert(message));
    }

    @Override
    public final void onICResponse(int code, byte[] data1, byte[] data2)
    {
    	
    }

    @Override
    public final void  onInterrupted(){
    	handler.sendMessage(handler.obtainText("操作中断"));
    }
    
    @Override
    public final void onNoDeviceDetected()
    {
      handler.sendMessage(handler.obtainText("未检测到刷卡设备"));
    }

    @Override
    public final void onTimeout()
    {
      Log.d("AICSwiperService", "onTimeout");
    }

    @Override
    public final void onWaitingForCardSwipe()
    {
      handler.sendMessage(handler.obtainText("请刷卡或者插卡..."));
      // State 2 is sent only here, once the reader is ready for a card.
      handler.sendMessage(handler.obtainState(2));
      Log.d("AICSwiperService", "onWaitingForCardSwipe");
    }

    @Override
    public final void onWaitingForDevice()
    {
      Log.d("AICSwiperService", "onWaitingForDevice");
      handler.sendMessage(handler.obtainText("查找设备中..."));
    }
  }
  
  /**
   * It reports headset plug changes as reader status, and stops the reader on the incoming call
   * that CSwiperCallStateService reports.
   */
  private final class HeadsetReceiver
  extends BroadcastReceiver
{

    @Override
    public final void onReceive(Context context, Intent intent) {
      // For HEADSET_PLUG, the extra "state" is 0 when unplugged and 1 when plugged, and
      // "microphone" is 1 when the plug has a microphone. Only a plug with a microphone shows the
      // reading text.
      if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
        int state = intent.getExtras().getInt("state");
        int microphone = intent.getExtras().getInt("microphone");
        Log.e("info", "----state:" + state + "microphone" + microphone);
        if (state == 0)
        {
          Log.e("info", "未检测到耳机插入");
          handler.sendMessage(handler.obtainText("请插入刷卡器..."));
        }
        else if (state == 1)
        {
          if (microphone == 1)
          {
            Log.e("info", "带麦克风的耳机插入");
            handler.sendMessage(handler.obtainText("读取中，请稍后..."));
          }
          else
          {
            Log.e("info", "无麦克风的耳机插入");
            handler.sendMessage(handler.obtainText("请插入刷卡器..."));
          }
        }
      } else if (intent.getAction().equals("com.mirivel.INCOMING_CALL")) {
        // An incoming call ends the session through stop(), which also unregisters this receiver.
        stop();
      }
    }
  }
  /**
   * Only mode 2 searches. It starts a worker thread and returns at once; what the reader reports
   * afterwards reaches the SwiperListener registered in openReader().
   */
  public final void searchCard(){
	  
    if (mode == 2){
      new Thread() {
        @Override
        public final void run() {
        	try
            {
              if (!searching)
              {
            	searching=true;
            	Log.e("info", "searchCard0");
            	Log.e("info", ""+((swiper.getCSwiperState()==CSwiperControllerState.STATE_WAITING_FOR_DEVICE)?"true":"false"));
            	Log.e("info", "searchCard1");
            	
            	// The terminal object is built from fixed literals each time, so every search
            	// sends the same values.
            	k terminal=new k();
        	    	j date=new j();
        	    	date.a("140930");
        	    	
        	    	n time=new n();
        	    	time.a("105130");
        	    	
        	    	l tcCode=new l();
        	    	tcCode.a("0156");
        	    	
        		    m unprno=new m();
        	    	unprno.a("00000001");
        	    	
        	    	o transactionType=new o();
        	    	transactionType.a("00");
        	    	
        	    	terminal.a(date);
        	    	terminal.a(tcCode);
        	    	terminal.a(unprno);
        	    	terminal.a(time);
        	    	terminal.a(transactionType);
        	    	
        		    int newFlag;
        		    newFlag=Util.binaryStr2Byte("10101000");
        	    	
        	    // The flag value from binaryStr2Byte is the first of four bytes and the rest are
        	    // zero.
        	    swiper.statEmvSwiper((byte)0, new byte[]{(byte)newFlag,(byte)0,(byte)0,(byte)0}, "123".getBytes(), "100", null, 50, terminal);
        		Log.e("info", "statEmvSwiper");
                searching=false;
              }
            }
            catch (IllegalStateException e)
            {
            	searching = false;
              e.printStackTrace();
              // An IllegalStateException from the reader is reported to the user as an alert and
              // as text.
              handler.sendMessage(handler.obtainAlert("装置忙碌"));
              handler.sendMessage(handler.obtainText("装置忙碌"));
              return;
            }
            finally
            {
            	// searching is reset on every exit, so a failed start does not block later
            	// searches.
            	searching = false;
            }  
        }
      }.start();
    }
    else{
      // Any mode other than 2 only logs a warning and starts nothing.
      Log.w("AICSwiperService", "invaild logic");
      return;
    }
  }


}
