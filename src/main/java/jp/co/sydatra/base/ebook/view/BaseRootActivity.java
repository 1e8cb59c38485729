/*
 * Between onCreate and onDestroy, listens through the local broadcast manager for login, logout,
 * appcontrol and dbupdated intents. A successful login sends a synchronous syncrequest, and a
 * successful logout restarts the native database layer. An appcontrol command is applied when
 * AppControlManager reports it as updated, and a database update cancels the sync service.
 * Subclasses also get setup helpers that register preinstalled content, copy the template
 * thumbnail asset once and create a .nomedia marker.
 */
package jp.co.sydatra.base.ebook.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.BaseActivity;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethodBase;
import jp.co.sydatra.base.ebook.util.AppControlManager;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.PreinContentUtil;

/**
 * アプリ共通のrootactivityを行う場合の共通処理
 */
public class BaseRootActivity extends BaseActivity {
    public static final String FLAG_LOGIN = "flag_login";
    public static final String FLAG_LOGINACTIVITY = "flag_loginactivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        // Receivers are unregistered before super.onDestroy, mirroring their registration right
        // after super.onCreate.
        unregistBroadcastReceiver();

        super.onDestroy();
    }

    /*****
     * プリインストールコンテンツの登録
     */
    protected void preinstallContents() {
        PreinContentUtil preinContentUtil = new PreinContentUtil(null);
        preinContentUtil.registPreinContent();
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status extra defaults to 1, so only an explicit 0 sends the sync request.
            int result = intent.getIntExtra("status", 1);
            if (result == 0) {
                //ログイン成功したら同期要求をブロードキャスト
                Intent sync = new Intent("syncrequest");
                sync.putExtra("type", 15);
                // sendBroadcastSync runs the matching receivers before it returns, so the sync
                // request is handled while this login broadcast is still being processed.
                LocalBroadcastManager.getInstance(Application.getContext()).sendBroadcastSync(sync);
            }
        }
    };

    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int result = intent.getIntExtra("status", 1);
            if (result == 0) {
                // The lock is this receiver object, so it only serializes repeated logout
                // handling. FINL runs before INIT, so the native layer is shut down before it is
                // started again.
                synchronized (this) {
                    NativeMethodBase.instance.nativeMethodFINL(false);
                    NativeMethodBase.instance.nativeMethodINIT(false);
                }
            }
        }
    };

    /**
     * appcontrol通知が来た場合は、更新があればAPPCONTROL処理を行う
     */
    private BroadcastReceiver appControlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (this) {
                String command = intent.getStringExtra("control");
                if (command != null && command.length() > 0) {
                    // A new manager is made for each broadcast; a null or empty command is
                    // ignored.
                    AppControlManager mgr = new AppControlManager();
                    if (mgr.isUpdated(command, BaseRootActivity.this)) {
                        mgr.doControl(BaseRootActivity.this);
                    }
                }
            }
        }
    };

    /**
     * DB更新通知が来た場合は、SyncServiceを止める
     */
    private BroadcastReceiver dbUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Application.getSyncService().cancel();
        }
    };

    /**
     * Only broadcasts sent through this app's local broadcast manager reach these four receivers.
     */
    private void registBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter("login"));
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("logout"));
        LocalBroadcastManager.getInstance(this).registerReceiver(appControlReceiver, new IntentFilter("appcontrol"));
        LocalBroadcastManager.getInstance(this).registerReceiver(dbUpdateReceiver, new IntentFilter("dbupdated"));
    }

    private void unregistBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appControlReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dbUpdateReceiver);
    }


    /**
     * assetsのtemplate.pngからテンプレートサムネイルを作成する。
     */
    protected void makeTemplateThumbnail() {
        // mkdir creates only the last directory level. The asset is written only when
        // template_thumbnail.png is missing, so later calls keep the existing file.
        File thumbnailDir = DirectoryUtil.getThumbnailDir(DirectoryUtil.THUMDIR_ORIGINAL_COVER);
        if (!thumbnailDir.exists()) {
            thumbnailDir.mkdir();
        }
        File file = new File(thumbnailDir, "template_thumbnail.png");
        if (!file.exists()) {
            try {
                InputStream ims = Application.getContext().getResources().getAssets().open("template.png");
                OutputStream os = new FileOutputStream(file.getPath());
                // Copies the asset in 1024-byte chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int len = 0;
                while (-1 != (len = ims.read(buffer))) {
                    os.write(buffer, 0, len);
                }
                ims.close();
                os.close();
            } catch (IOException e) {
            }
        }
    }

    protected void makeNomedia() {
        File appdir = DirectoryUtil.getAppDir();
        if (!appdir.exists()) {
            appdir.mkdir();
        }
        // .nomedia is the Android marker that tells media scanning to skip this directory; the
        // file is created empty and only if it is absent.
        File file = new File(appdir, ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
    }
}
