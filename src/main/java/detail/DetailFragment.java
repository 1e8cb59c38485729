/*
 * Shows the detail screen for one notification: it reads the notification key and JSON payload
 * from the host activity's intent, caches them in NotificationCache, and then fills the layout
 * from that cache. The layout gets a title, a message, one media area (video first, then GIF, then
 * still image) and up to three action buttons plus a close button. Media comes from files under
 * the app cache dir when opened from history and the file exists; otherwise a Loader downloads it.
 * Button taps build an Intent for the activity class from PreferenceStore, start it, and finish
 * the host activity.
 */
package detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import download.GifLoader;
import download.ImageLoader;
import download.Loader;
import download.VideoLoader;

import app.notification.history.NotificationContentLoader;
import lansatra.storage.NotificationCache;
import lansatra.storage.PreferenceStore;
import util.FileUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.sydatra.lansatra.R;
import jp.co.sydatra.lansatra.action.RFActionParser;
import jp.co.sydatra.lansatra.util.RFColorSetting;
import jp.co.sydatra.lansatra.view.gif.GifImageView;

/**
 * The fields holding views are rebound by whichever media layout was inflated last into mainFrame,
 * so they may point at views from an earlier layout until the next bind.
 */
public class DetailFragment extends Fragment {

    /**
     * Key for every NotificationCache lookup; it stays empty until readIntent replaces it with the
     * intent's id or event id.
     */
    private String notificationId = "";
    /**
     * Container that showImageArea clears and inflates a media layout into; it is hidden when
     * there is no media or a load fails.
     */
    private FrameLayout mainFrame;
    private GifImageView gifView;
    private ImageView imageView;
    private VideoView videoView;
    /**
     * Set only by showVideoArea; hidePlayer hides it once the first video frame has been shown.
     */
    private View videoOverlay;
    private ImageButton playButton;
    /**
     * Read from the "fromHistory" extra, default false. When true, cached media files are
     * preferred, the Wi-Fi prompt is skipped, button intents carry an empty notification id, and
     * an unconfigured button3 is hidden.
     */
    private boolean fromHistory;
    /**
     * Last bitmap delivered by ImageLoader, kept so onLoaded can write it to the cache file.
     */
    private Bitmap bitmap;

    private TextView button1;
    private TextView button2;
    private TextView button3;
    private TextView closeButton;

    /**
     * Rebound by each media method because each inflated layout has its own R.id.progressBar.
     */
    private ProgressBar progressBar;
    /**
     * Current download; code that leaves a download only sets this to null.
     */
    private Loader loader =null;


    /**
     * The call order matters: readIntent must set notificationId and fill the cache before any
     * getter runs, initMainFrame must run before showImageArea, and setupButtons must bind the
     * buttons before bindButtonTexts reads them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here, before showImageArea, because the Wi-Fi check and the cache reads depend on
        // it.
        fromHistory = getActivity().getIntent().getBooleanExtra("fromHistory",false);
        readIntent();
        initMainFrame();
        applyBackground();
        showImageArea();
        showReserveTitle();
        showNextExplain();
        setupButtons();
        bindButtonTexts();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every later lookup goes through getView(), so it depends on this inflated layout.
        return inflater.inflate(R.layout.dialog_layout, container, false);
    }

    /**
     * Posted 100 ms after an autoplay start, so only the first frames play before the GIF stops
     * and the play overlay is offered.
     */
    private final Runnable gifStopper = new Runnable() {
        @Override
        public void run() {if (gifView != null) { gifView.stopAnimation();}}
    };

    /**
     * Posted 100 ms after the video starts, so a first frame is drawn before pausing. It then
     * schedules hidePlayer 800 ms later, about 900 ms after start in total.
     */
    private final Runnable videoPauser = new Runnable() {
        @Override
        public void run() {
            if (videoView != null) { videoView.pause(); }
            // Handler() binds to the current thread's looper, here the main thread that ran the
            // pause.
            new Handler().postDelayed(hidePlayer, 800L);
        }
    };

    /**
     * Reveals the paused video: it hides the overlay, shows the play button and hides the progress
     * bar that was shown while a history file loaded.
     */
    private final Runnable hidePlayer = new Runnable() {
        @Override
        public void run() {
            if (videoOverlay != null){videoOverlay.setVisibility(View.GONE);}
            playButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Drops the video and loader references, then finishes the host activity.
     */
    private void finishDetail(){
        videoView = null;
        if (loader!=null){loader = null;}
        if (getActivity() != null){
            getActivity().finish();
            // Passing (0, 0) after finish() removes the exit animation.
            getActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * Leaves the layout's own background when ColorBackDetail returns null.
     */
    private void applyBackground(){

        if (getView() == null) { return; }
        LinearLayout layout = getView().findViewById(R.id.detail_base_background);
        if (layout == null) { return; }

        if (RFColorSetting.ColorBackDetail(getContext()) != null){
            layout.setBackground(RFColorSetting.ColorBackDetail(getContext()));
        }
    }

    /**
     * Button slots 1 to 3 share one pattern: the index picks the NotificationCache getters and the
     * NotifyAction suffix. A tap starts the built intent and then finishes the screen.
     */
    private void setupButtons(){

        // May be null if the view or id is missing; setOnClickListener below assumes it is not.
        button1 = findStyledTextView(R.id.btn_1);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With index 1 the intent carries NotifyAction "NotifyAction1" and button 1's
                // cached title, type and value. The notification id is empty when opened from
                // history.
                Intent intent = buildDetailIntent(
                        1,
                        RFActionParser.RFActionType.OnClickButton.getString(),
                        NotificationCache.getButton1Title(notificationId),
                        NotificationCache.getButton1ActionType(notificationId),
                        NotificationCache.getButton1ActionValue(notificationId),
                        fromHistory ? "": NotificationCache.getNotificationId(notificationId));
                startIntent(intent);
                finishDetail();
            }
        });

        button2 = findStyledTextView(R.id.btn_2);

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = buildDetailIntent(
                        2,
                        RFActionParser.RFActionType.OnClickButton.getString(),
                        NotificationCache.getButton2Title(notificationId),
                        NotificationCache.getButton2ActionType(notificationId),
                        NotificationCache.getButton2ActionValue(notificationId),
                        fromHistory ? "": NotificationCache.getNotificationId(notificationId));
                startIntent(intent);
                finishDetail();
            }
        });

        button3 = findStyledTextView(R.id.btn_3);

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = buildDetailIntent(
                        3,
                        RFActionParser.RFActionType.OnClickButton.getString(),
                        NotificationCache.getButton3Title(notificationId),
                        NotificationCache.getButton3ActionType(notificationId),
                        NotificationCache.getButton3ActionValue(notificationId),
                        fromHistory ? "": NotificationCache.getNotificationId(notificationId));
                startIntent(intent);
                finishDetail();
            }
        });


        // Not styled through findStyledTextView, so it keeps the layout background; its label
        // comes from the string resource.
        closeButton = getView().findViewById(R.id.btn_close);
        closeButton.setText(getString(R.string.btn_close));

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finishDetail();

                // Only when opened from history does closing also launch the target activity, with
                // action -1 ("NotifyAction-1") and empty title, type and value. Otherwise closing
                // only finishes the screen.
                if (fromHistory){
                    Intent intent = buildDetailIntent(
                            -1,
                            RFActionParser.RFActionType.OnClickButton.getString(),
                            "", "","",
                            fromHistory ? "" : NotificationCache.getNotificationId(notificationId));
                    startIntent(intent);
                }
            }
        });
    }

    /**
     * showImageArea uses mainFrame without a null check, so this must run first.
     */
    private void initMainFrame(){

        if (getView() == null) { return; }

        mainFrame = getView().findViewById(R.id.main_view_frame);

    }

    /**
     * When the cache has no message, the view keeps its layout text.
     */
    private void showNextExplain(){

        if (getView() == null) { return; }

        if (NotificationCache.getMessage(notificationId) != null){

            TextView nextExplain = getView().findViewById(R.id.viewer_appendix_section_next_explain);

            if (nextExplain == null) { return; }

            nextExplain.setText(NotificationCache.getMessage(notificationId));
        }
    }

    private void showReserveTitle(){

        if (getView() == null) { return; }

        // The title view becomes visible only when a title exists; otherwise it keeps its layout
        // visibility.
        if (NotificationCache.getTitle(notificationId) != null){

            String reserveTitle = NotificationCache.getTitle(notificationId);

            TextView reserveTitleView = getView().findViewById(R.id.reserve_title_view);

            if (reserveTitleView == null) { return; }

            reserveTitleView.setVisibility(View.VISIBLE);
            reserveTitleView.setText(reserveTitle);
        }
    }

    /**
     * Picks the cache key and stores the payload under it, so every later getter depends on this
     * running first.
     */
    private void readIntent(){

        if (getActivity() == null) { return; }

        Intent intent = getActivity().getIntent();

        if (intent == null) { return; }

        String notificationId = intent.getStringExtra("notificationId");
        String eventId = intent.getStringExtra("eventId");
        String payload = intent.getStringExtra("payload");

        // A non-empty eventId wins. For example, notificationId "a" with eventId "b" gives key
        // "b", while eventId "" or null keeps "a".
        if (eventId != null && eventId.length() > 0){
            notificationId = eventId;
        }

        this.notificationId = notificationId;
        // Any NotificationCache getter called before this would read nothing for this key.
        NotificationCache.cacheFromJson(this.notificationId, payload);
    }

    /**
     * Picks one media kind by priority: movie URL, then GIF URL, then image URL, and hides the
     * frame when none is set.
     */
    private void showImageArea(){

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Clears any layout inflated earlier so only one media area shows.
        mainFrame.removeAllViews();

        if (NotificationCache.getMovieUrl(notificationId) != null){

            // A download prompt appears only for a fresh notification on a non-Wi-Fi connection;
            // history views and Wi-Fi go straight to the video.
            if (!fromHistory && !isWifiConnected(getContext()))
            {
                // Wi-Fi未接続時はダウンロード確認を表示
                inflater.inflate(R.layout.image_area_wifi_confirm, mainFrame);

                if (getView() == null) { return; }

                // The download button background comes from ColorBackButton, applied only when
                // ColorBackTitle is non-null.
                if (RFColorSetting.ColorBackTitle(getContext()) != null){

                    getView().findViewById((R.id.btn_downLoad))
                        .setBackground(RFColorSetting.ColorBackButton(getContext()));
                }

                // Confirming removes the prompt layout before the video layout is inflated into
                // the same frame.
                getView().findViewById((R.id.btn_downLoad)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // モバイル接続時でも動画をダウンロードし再生する場合
                        mainFrame.removeAllViews();
                        showVideoArea();
                    }
                });
            }
            else{ showVideoArea(); }    //wifi接続時は自動的に再生

        }else if (NotificationCache.getGifUrl(notificationId) != null){

            // A missing image URL or one ending in "gif" autoplays the GIF directly. Any other
            // image URL is shown as a still with a button that loads the GIF.
            if (NotificationCache.getImageUrl(notificationId) == null
                    || NotificationCache.getImageUrl(notificationId).endsWith("gif")) {

                //gif再生

                if (loader != null) { loader = null; }

                // Autoplay mode: showGifArea(true) plays briefly, then offers a play overlay.
                inflater.inflate(R.layout.image_area_gif, mainFrame);

                showGifArea(true);
                return;

            }else{

                //imageUrlがgifではないので画像を表示し、gif再生ボタンを出す
                inflater.inflate(R.layout.image_area_one, mainFrame);
                // Passing true reveals the GIF play button over the still image, so the user can
                // switch to the animation.
                showImageOne(inflater, true);
            }
        }
        else if (NotificationCache.getImageUrl(notificationId) != null){

            // Still image only; the GIF button stays hidden.
            inflater.inflate(R.layout.image_area_one, mainFrame);
            showImageOne(inflater, false);

        }
        else{
            mainFrame.setVisibility(View.GONE);
        }

    }
    /**
     * Inflates the video layout, loads the movie from the history cache or a download, and wires
     * the prepare, error and touch handlers.
     */
    private void showVideoArea() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.image_area_video, mainFrame);

        // These views are used without null checks below, so a missing view would fail later
        // rather than here.
        if (getView() != null) {
            videoView = getView().findViewById(R.id.dialog_video_view);
            videoOverlay = getView().findViewById(R.id.dialog_video_over_view);
            playButton = getView().findViewById(R.id.controller_play);
            progressBar = getView().findViewById(R.id.progressBar);
        }

        // getCacheFile keeps only the parent folder name and file name. For example, a name
        // resolving to <filesDir>/m/x.mp4 becomes <app cache>/m/x.mp4.
        File movie = getCacheFile(getContext().getFilesDir().getPath() + NotificationContentLoader.moviePrefix + notificationId + NotificationContentLoader.mp4Suffix);

        // From history with the file present, the video plays locally. The progress bar stays up
        // until hidePlayer hides it after prepare.
        if (fromHistory && movie.exists()){

            progressBar.setVisibility(View.VISIBLE);

            videoView.setVideoURI(Uri.fromFile(movie));

        }else{

            String movieUrl = NotificationCache.getMovieUrl(notificationId);
            // VideoLoader downloads the file. onLoaded sets the URI, which triggers the prepare
            // listener below.
            loader = new VideoLoader(getContext(), notificationId);
            loader.load(movieUrl, new Loader.Callback<File>() {
                @Override
                public void onError(Exception e){
                    // A failed download hides the whole media area.
                    mainFrame.setVisibility(View.GONE);
                }

                @Override
                public void onLoaded(File file) {
                    if (videoView != null){ videoView.setVideoURI(Uri.fromFile(file)); }
                }

                @Override
                public void onProgress(int progress, @Nullable byte[] bytes) {
                    // The bar is hidden on the first progress callback, not at completion.
                    if (progressBar != null) { progressBar.setVisibility(View.GONE); }
                }

                @Override
                public void onStart(){
                    if (getView() == null) { return; }
                    // Rebinds the bar in case the view was recreated since the layout was bound.
                    progressBar = getView().findViewById(R.id.progressBar);
                }

            });
        }
        videoView.setVisibility(View.VISIBLE);

        // Set after setVideoURI, but preparing is asynchronous, so the listener is in place before
        // onPrepared fires.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                // Starts the first-frame sequence: pause after 100 ms, reveal the play button 800
                // ms later.
                new Handler().postDelayed(videoPauser, 100L);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false lets VideoView go on with its own default error handling after
                // the frame is hidden.
                mainFrame.setVisibility(View.GONE);
                return false;
            }
        });

        //スタートと停止のボタン切り替え
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Keeps the video surface below the window so the play button drawn over it stays
                // visible.
                videoView.setZOrderOnTop(false);
                if (getView().findViewById(R.id.controller_play).getVisibility() != View.VISIBLE){

                    videoView.pause();
                    getView().findViewById(R.id.controller_play).setVisibility(View.VISIBLE);

                }else{

                    videoView.start();
                    getView().findViewById(R.id.controller_play).setVisibility(View.INVISIBLE);
                }
                // Not consuming the event lets the default touch handling still run.
                return false;
            }
        });
    }

    /**
     * A button shows only when its action value and title are both non-null and non-empty. Its
     * text color is parsed from the RFColorSetting string, so that string must be a color
     * Color.parseColor accepts.
     */
    private void bindButtonTexts() {

        // Returns early if setupButtons could not find any of the three views.
        if (button1 == null || button2 == null || button3 == null) { return; }

        if (NotificationCache.getButton1ActionValue(notificationId) != null
                && NotificationCache.getButton1Title(notificationId) != null
                && !NotificationCache.getButton1ActionValue(notificationId).equals("")
                && !NotificationCache.getButton1Title(notificationId).equals("")){

            button1.setText(NotificationCache.getButton1Title(notificationId));
            button1.setVisibility(View.VISIBLE);
            button1.setTextColor(Color.parseColor(RFColorSetting.createTextColor()));

        }else{
            button1.setVisibility(View.GONE);
        }

        if (NotificationCache.getButton2ActionValue(notificationId) != null
                && NotificationCache.getButton2Title(notificationId) != null
                && !NotificationCache.getButton2ActionValue(notificationId).equals("")
                && !NotificationCache.getButton2Title(notificationId).equals("")){

            button2.setText(NotificationCache.getButton2Title(notificationId));
            button2.setVisibility(View.VISIBLE);
            button2.setTextColor(Color.parseColor(RFColorSetting.createTextColor()));

        }else{
            button2.setVisibility(View.GONE);
        }

        // button3 未設定時はアプリ起動ボタンとして利用
        if (NotificationCache.getButton3ActionValue(notificationId) != null
                && NotificationCache.getButton3Title(notificationId) != null
                && !NotificationCache.getButton3ActionValue(notificationId).equals("")
                && !NotificationCache.getButton3Title(notificationId).equals("")){

            button3.setText(NotificationCache.getButton3Title(notificationId));
            button3.setTextColor(Color.parseColor(RFColorSetting.createTextColor()));
            button3.setVisibility(View.VISIBLE);


        }else if(this.fromHistory){

            button3.setVisibility(View.GONE);

        }else{

            // Reuses button3 as a start-application button. This listener replaces the one set in
            // setupButtons, so the tap sends an OnClickStartApplication intent.
            button3.setTextColor(Color.parseColor(RFColorSetting.createTextColor()));
            button3.setText(getString(R.string.btn_start_application));
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The cached click action travels as the ExtendedProperty extra.
                    String clickAction = NotificationCache.getClickAction(notificationId);

                    Intent intent = buildActionIntent(
                            3,
                            RFActionParser.RFActionType.OnClickStartApplication.getString(),
                            clickAction,
                            NotificationCache.getNotificationId(notificationId));
                    startIntent(intent);
                    finishDetail();
                }
            });
        }
    }

    /**
     * Used for the start-application action; it carries an ExtendedProperty extra where
     * buildDetailIntent carries title, type and value.
     */
    private Intent buildActionIntent(int action, String type, String extendedProperty, String notificationId){

        Class targetActivity = PreferenceStore.getTargetActivity(getContext());

        Intent intent = new Intent(getContext(), targetActivity);
        // The action index becomes a suffix, for example 3 gives "NotifyAction3".
        intent.putExtra(RFActionParser.RFItemKey.NotifyAction.getString(),"NotifyAction" + action);
        intent.putExtra("RFACTION_TYPE", type);
        intent.putExtra(RFActionParser.RFItemKey.ExtendedProperty.getString(), extendedProperty);
        intent.putExtra(RFActionParser.RFItemKey.NotificationId.getString(),notificationId);
        // setFlags replaces all flags, so only NEW_TASK is set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The same fixed action id string is sent by both intent builders.
        intent.putExtra(RFActionParser.RFItemKey.ActionId.getString(), "E83E02B4-B590-4DC9-BA85-717F027F00E2");

        return intent;
    }

    /**
     * Builds the button-tap intent. Empty strings passed in arrive as empty extras, which is how
     * close-from-history sends no action details.
     */
    private Intent buildDetailIntent(int action,
                                     String actionTypeName,
                                     String actionTitle,
                                     String actionType,
                                     String actionValue,
                                     String notificationId){


        Class targetActivity = PreferenceStore.getTargetActivity(getContext());

        Intent intent = new Intent(getContext(), targetActivity);

        intent.putExtra(RFActionParser.RFItemKey.NotifyAction.getString(), "NotifyAction" + action);
        intent.putExtra("RFACTION_TYPE", actionTypeName);
        intent.putExtra(RFActionParser.RFItemKey.NotificationId.getString(), notificationId);
        intent.putExtra(RFActionParser.RFItemKey.ActionTitle.getString(), actionTitle);
        intent.putExtra(RFActionParser.RFItemKey.ActionType.getString(), actionType);
        intent.putExtra(RFActionParser.RFItemKey.ActionValue.getString(), actionValue);
        intent.putExtra(RFActionParser.RFItemKey.ActionId.getString(),"E83E02B4-B590-4DC9-BA85-717F027F00E2");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Returns null when the view or id is missing. Otherwise it applies the button background from
     * ColorBackButton when ColorBackTitle is non-null.
     */
    private TextView findStyledTextView(int id){

        if (getView() == null) { return null; }

        TextView button = getView().findViewById(id);

        if (button == null) { return null; }

        if (RFColorSetting.ColorBackTitle(getContext()) != null){

            button.setBackground(RFColorSetting.ColorBackButton(getContext()));
        }

        return button;
    }

    /**
     * Null or empty names give null. The name is a full path to a media folder under the app cache
     * dir at every call here; that folder is created when absent.
     */
    private File getCacheFile(String filename){
        if (filename == null || filename.equals("")){
            return null;
        }else{
            File file = new File(filename);
            // Only the last folder name is kept. For example, ".../files/images/a.png" maps to
            // "<app cache>/images/a.png".
            File dir =  FileUtils2.getOrCreateDir(FileUtils2.getAppCacheDir(getContext()), file.getParentFile().getName());
            return new File(dir, file.getName());
        }
    }

    /**
     * Returns false when there is no ConnectivityManager or no active network, when the network is
     * not connected, or when it is not Wi-Fi; mobile data counts as not Wi-Fi.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Writes the bitmap to the relocated cache path. The format is JPEG unless the name ends in
     * "png"; quality 100 only affects JPEG, since PNG is lossless.
     */
    private void saveBitmap(Bitmap bitmap, String filename){

        if (bitmap == null){ return; }
        File file = getCacheFile(filename);
        FileOutputStream fos = null;

        try {
            // append=false overwrites any existing file.
            fos = new FileOutputStream(file, false);

            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            if(filename.endsWith("png")){
                format = Bitmap.CompressFormat.PNG;
            }
            bitmap.compress(format, 100, fos);

        } catch (FileNotFoundException e) {

        } finally{

            // The stream is closed whether or not compress ran.
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Skips the launch when the fragment is no longer attached to a context.
     */
    private void startIntent(Intent intent){
        if (getContext() != null){
            getContext().startActivity(intent);
        }
    }

    /**
     * isAutoPlay true plays a moment, stops, and shows button_play to restart. False, used after
     * the user tapped the GIF button, plays continuously and hides button_gif_play.
     */
    private void showGifArea(boolean isAutoPlay) {
        gifView = getView().findViewById(R.id.image_gif);
        ImageButton playButton = getView().findViewById(R.id.button_gif_play);
        ImageButton playImage = getView().findViewById(R.id.button_play);
        progressBar = getView().findViewById(R.id.progressBar);
        // ファイル名を生成
        String filename = getContext().getFilesDir().getPath() + NotificationContentLoader.gifPrefix + notificationId + NotificationContentLoader.gifSuffix;
        // Same relocation as the video: the gif file lands in its folder under the app cache dir.
        File gif = getCacheFile(filename);
        // キャッシュを読み出し
        if (fromHistory && gif.exists()) {
            gifView.setFile(gif);
            if (isAutoPlay){
                gifView.startAnimation();
                new Handler().postDelayed(gifStopper, 100L);
                progressBar.setVisibility(View.GONE);
                playImage.setVisibility(View.VISIBLE);
                playImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifView.startAnimation();
                        playImage.setVisibility(View.GONE);
                    }
                });
            }else {
                gifView.startAnimation();
                progressBar.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
            }
        }
        else if (getView() == null || getContext() == null) { return; }


        // キャッシュから取得できなかったらDL
        else{
            String gifUrl = NotificationCache.getGifUrl(notificationId);
            // Without a GIF URL nothing loads and the progress bar keeps its layout state.
            if(gifUrl == null) { return; }
            loader = new GifLoader(getContext(), notificationId);
            loader.load(gifUrl, new Loader.Callback<File>() {

                @Override
                public void onStart() { if (getView() == null) { return; } progressBar.setVisibility(View.GONE); }

                @Override
                public void onProgress(int i, @Nullable byte[] bytes) { if (progressBar != null) { progressBar.setVisibility(View.GONE); } }

                @Override
                public void onLoaded(File file) {
                    // The fragment may have dropped its views before the download finished.
                    if (gifView == null) { return; }
                    gifView.setFile(file);
                    if (isAutoPlay) {
                        gifView.startAnimation();
                        new Handler().postDelayed(gifStopper, 100L);
                        progressBar.setVisibility(View.GONE);
                        playImage.setVisibility(View.VISIBLE);
                        playImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                gifView.startAnimation();
                                playImage.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        gifView.startAnimation();
                        playButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // On failure the still image layout is inflated into mainFrame and shown with
                    // no GIF button.
                    progressBar.setVisibility(View.GONE);
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    inflater.inflate(R.layout.image_area_one, mainFrame);
                    showImageOne(inflater, false);
                }
            });
        }
    }
    /**
     * Shows the cached image if it decodes, otherwise downloads it. isGif adds a button that swaps
     * to the GIF layout.
     */
    private void showImageOne(LayoutInflater inflater, Boolean isGif) {

        if (getView() == null) { return; }

        imageView = getView().findViewById(R.id.image_01);
        progressBar = getView().findViewById(R.id.progressBar);
        final String mediaUrl = NotificationCache.getImageUrl(notificationId);

        // Tapping the GIF button hides the still image and plays the GIF without autoplay.
        if (isGif){
            View gifButton = getView().findViewById(R.id.button_gif_play);
            gifButton.setVisibility(View.VISIBLE);
            gifButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (loader!=null){ loader = null; }
                    imageView.setVisibility(View.GONE);
                    inflater.inflate(R.layout.image_area_gif, mainFrame);
                    showGifArea(false);
                }
            });
        }

        // ファイル名を生成
        String filename = mediaUrl.endsWith("png")
            ? getContext().getFilesDir().getPath() + NotificationContentLoader.imagePrefix + notificationId + NotificationContentLoader.pngSuffix
            : getContext().getFilesDir().getPath() + NotificationContentLoader.imagePrefix + notificationId + NotificationContentLoader.jpgSuffix;
        // キャッシュを読み出し
        File bitmapFile = getCacheFile(filename);
        Bitmap bitmapFromCache = BitmapFactory.decodeFile(filename);
        // The cached image is used only when the file exists and also decodes; a missing or
        // undecodable file falls through to a download.
        if (bitmapFile.exists() && bitmapFromCache != null){

            if (progressBar != null){progressBar.setVisibility(View.GONE);}
            imageView.setImageBitmap(bitmapFromCache);

        }
        // キャッシュから取得できなかったらDL
        else {

            // ImageLoader delivers a decoded Bitmap, unlike the File-based video and GIF loaders.
            loader = new ImageLoader(getContext());
            loader.load(mediaUrl, new Loader.Callback<Bitmap>() {

                @Override
                public void onStart() {
                    if (getView() == null) { return; }
                    progressBar = getView().findViewById(R.id.progressBar);
                }

                @Override
                public void onProgress(int percentage, @Nullable byte[] bytes) {
                    if (progressBar != null) {progressBar.setVisibility(View.GONE);}
                }

                @Override
                public void onLoaded(Bitmap bitmap) {

                    // A null bitmap leaves the view untouched and saves nothing.
                    if (bitmap == null){ return; }
                    DetailFragment.this.bitmap = bitmap;

                    if (imageView != null){
                        imageView.setImageBitmap(DetailFragment.this.bitmap);
                    }

                    // Saves only when no cache file exists yet, so an existing file is never
                    // rewritten.
                    if (!bitmapFile.exists() && DetailFragment.this.bitmap != null){
                        saveBitmap(DetailFragment.this.bitmap, filename);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // A failed image download hides the whole media area.
                    mainFrame.setVisibility(View.GONE);
                }
            });
        }
    }
}
