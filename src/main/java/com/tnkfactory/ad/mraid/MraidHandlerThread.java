/*
 * Runs MraidContentLoader.load on this background thread and hands the JSON string it returns to a
 * Listener on the main looper. fetchContent posts the load to workHandler, which is bound to this
 * thread's looper. The worker then sends a what=0 message to mainHandler, and handleMessage turns
 * it into onResult. stopWebViewLoading posts WebView.stopLoading to the main looper and then sends
 * what=1, which becomes onFinished. After each handled message, pending work on both handlers is
 * cleared; a finish request tears the thread down through destroy.
 */
package com.tnkfactory.ad.mraid;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

/**
 * 특정 Thread에서 MRAID를 처리하기 위해 HandlerThread를 사용함.
 */
public class MraidHandlerThread extends HandlerThread implements Handler.Callback {

    /**
     * Both callbacks run on the main thread, because mainHandler is always built on
     * Looper.getMainLooper() with this class as its callback.
     */
    public interface Listener {
        void onResult(String jsonData);
        void onFinished();
    }

    /**
     * 요청 처리용 핸들러
     */
    private Handler workHandler;

    /**
     * 결과 처리용 핸들러
     */
    private Handler mainHandler;

    /**
     * context
     */
    private Context context;

    /**
     * Read only in handleMessage; when it is null, results and finish signals are dropped.
     */
    private Listener listener;

    /**
     * 생성자
     * @param context context
     */
    public MraidHandlerThread(Context context) {
        super("MraidHelper");
        this.context = context;
        // Started in the constructor so that getLooper() in fetchContent has a looper to return.
        this.start();
    }

    /**
     * handleMessage calls this after every handled result, so any other fetch still queued at that
     * moment is cancelled.
     */
    public void clearCallbacks() {
        if (workHandler != null)
            workHandler.removeCallbacksAndMessages(null); //워커 핸들러에서 요청한 모든 작업 취소함
        if (mainHandler != null)
            mainHandler.removeCallbacksAndMessages(null); //결과 처리용 핸들러에서 요청한 결과 처리 취소함
    }

    /**
     * mainHandler is created lazily here or in the worker, whichever runs first.
     */
    public void stopWebViewLoading(final WebView webView) {
        if (mainHandler == null)
            mainHandler = new Handler(Looper.getMainLooper(), this);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.stopLoading(); //로딩 중인 WebView를 중지함
                // Queued after the stop, so onFinished fires only once stopLoading has returned.
                mainHandler.sendEmptyMessage(1);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Passes finish=false, so the thread stays alive for further requests.
     */
    public void loadContent(String url, String content, long timeout) {
        fetchContent(url, content, timeout, false);
    }

    /**
     * 컨텐츠 가져옴. (요청)
     */
    public void fetchContent(final String url, final String content, final long timeout, final boolean finish) {
        if (workHandler == null)
            workHandler = new Handler(this.getLooper());
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Blocking call; it runs on this thread, never the main thread, and receives the
                // timeout unchanged.
                String jsonData = MraidContentLoader.load(context, url,content, timeout);
                Handler handler = mainHandler;
                if (handler == null)
                    mainHandler = handler = new Handler(Looper.getMainLooper(), MraidHandlerThread.this);
                // what=0 marks a result; arg1 is 10 when finish is true, else 0. For example,
                // fetchContent(url, html, 5000, true) leads to onResult followed by destroy().
                handler.sendMessage(Message.obtain(handler, 0, finish? 10:0, 0, jsonData));
            }
        });
    }

    /**
     * 핸들러를 사용이 끝났을 때 호출함.
     */
    public void destroy() {
        // Handlers are nulled so that later calls create them again.
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        try {
            // From API 18, quitSafely still delivers messages that are already due; quit drops all
            // of them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                this.quitSafely();
            else
                this.quit();
            this.interrupt();
        } catch (Exception e) {
            //Ignored exception
        }
    }

    /**
     * 콜백
     * @param msg 메시지
     * @return 결과
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: //결과 처리
                if (listener != null)
                    listener.onResult(String.valueOf(msg.obj));
                if (msg.arg1 == 10) {
                    destroy(); //핸들러 해제 요청
                    // Returns before clearCallbacks because destroy has already emptied and nulled
                    // both handlers.
                    return true;
                }
                break;

            case 1: //종료 처리
                if (listener != null)
                    listener.onFinished();
                break;

            default:
                // Unknown message codes are reported as unhandled.
                return false;
        }

        clearCallbacks();

        return true;
    }
}
