/*
 * Runs a background loop that re-sends stored upload messages and drops each one once the server
 * accepts it. onCreate starts the worker thread. On each pass the thread reads every record from
 * the Replacement store, posts its JSON through HttpUtil and deletes the record on CODE_OK. The
 * running flag is shared with onDestroy, which stops the loop and then deletes whatever records
 * remain, so unsent data does not outlive the service.
 */
package com.dorvotro.drive_dna.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorvotro.drive_dna.libDriveBh.LibDBLogPrint;
import com.dorvotro.drive_dna.libDriveBh.Replacement;
import com.dorvotro.drive_dna.libDriveBh.ReplacementData;
import com.dorvotro.drive_dna.utils.HttpUtil;

import java.util.List;

/**
 * 补发服务
 */
public class ReplacementService extends Service {


    Replacement replacement = new Replacement(this);
    ResendTask resendTask = new ResendTask();
    Thread replacementThread = new Thread(resendTask);
    /**
     * Volatile so the worker thread sees the false written by onDestroy; it is only checked at the
     * top of each pass.
     */
    volatile boolean running = true;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service does its work only as a started
        // service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        replacementThread.start();
    }

    class ResendTask implements Runnable {

        @Override
        public void run() {
            // Polls the store every 3 seconds until onDestroy clears running. A record is deleted
            // only when the upload returns CODE_OK, so failed records are retried on the next pass.
            while (running) {
                List<ReplacementData> datas = replacement.findAll();
                if (datas.isEmpty()) {
                    System.out.println("null");
                } else {
                    for (ReplacementData da : datas) {
                        String msgJson = da.getData();
                        LibDBLogPrint.printLogToFile("LHR 补发位置点 msgJson=" + msgJson);
                        HttpUtil.HttpResult httpResult = new HttpUtil.HttpResult();
                        // The call fills httpResult, and its code and result are read right after,
                        // so records are posted one after another on this worker thread.
                        HttpUtil.sendByPost(HttpUtil.HttpHandle.UPLOAD, msgJson, httpResult,ReplacementService.this);
                        LibDBLogPrint.printLogToFile("LHR 补发位置点反馈  httpResult.code=" + httpResult.code + " httpResult.result=" + httpResult.result);
                        if (httpResult.code == HttpUtil.CODE_OK) {
                            replacement.delete(msgJson);
                            LibDBLogPrint.printLogToFile("LHR 补发位置点成功并删除补发位置点数据" + msgJson);
                        }
                    }
                }
                try {
                    // An interrupt is only logged and does not end the loop; only running does.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    LibDBLogPrint.printLogToFile("LHR 补发异常");
                }
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pass already in progress is not interrupted, so the worker may still be posting while
        // the records below are deleted.
        running = false;
        List<ReplacementData> datas = replacement.findAll();
        if (datas.isEmpty()) {
            LibDBLogPrint.printLogToFile(" 补发数据为空");

        } else {
            for (ReplacementData da : datas) {
                String msgJson = da.getData();
                replacement.delete(msgJson);
            }
        }
    }

}
