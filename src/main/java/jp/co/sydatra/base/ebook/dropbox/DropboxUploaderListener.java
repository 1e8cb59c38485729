package jp.co.sydatra.base.ebook.dropbox;

import java.util.EventListener;

/**
 * Upload events: startUpload, any number of uploading, then finishUpload or errorUpload. They are
 * invoked by method name through reflection, so renaming a method stops its events.
 */
public interface DropboxUploaderListener extends EventListener
{
    /**
     * dropboxファイルアップロード進捗率
     *
     * @param task  アップロードタスクオブジェクト
     * @param event アップロードイベント
     */
    public void uploading(UploadTask task, UploaderEvent event);

    /**
     * dropboxファイルアップロード開始
     *
     * @param task  アップロードタスクオブジェクト
     * @param event アップロードイベント
     */
    public void startUpload(UploadTask task, UploaderEvent event);

    /**
     * dropboxファイルアップロード完了
     *
     * @param task  アップロードタスクオブジェクト
     * @param event アップロードイベント
     */
    public void finishUpload(UploadTask task, UploaderEvent event);


    /**
     * dropboxファイルアップロードエラー
     *
     * @param task  アップロードタスクオブジェクト
     * @param event アップロードイベント
     */
    public void errorUpload(UploadTask task, UploaderEvent event);
}
