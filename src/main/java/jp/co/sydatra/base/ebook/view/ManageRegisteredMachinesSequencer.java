/*
 * Runs the flow for unregistering one device registered to the account. A background task fetches
 * the registered machines behind a non-cancelable progress dialog, and a dialog then lists their
 * names as radio buttons. The unregister button starts a second background task for the chosen
 * machine behind another progress dialog. The optional listener gets onComplete on success,
 * onFailed with ERROR_GET_REGISTERED_MACHINES for a null or empty list, onFailed with
 * ERROR_UNREGIST_DEVICE when unregistering returns false, and onCancel from the cancel button.
 * setListener should be called before startSequencer.
 */
package jp.co.sydatra.base.ebook.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.RegisteredMachine;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.net.meta.NetRegisteredMachineList;
import jp.co.sydatra.base.ebook.net.meta.NetResult;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;

/**
 * 登録マシン管理のシーケンサー
 */
public class ManageRegisteredMachinesSequencer {

    /**
     * Filled from the fetched array. Its positions match the radio button ids.
     */
    private List<RegisteredMachine> deviceList;
    private Context context;
    private ManageRegisteredMachinesListener listener;
    /**
     * Index into deviceList of the checked radio button.
     */
    private int currentIndex = 0;

    /** 登録端末取得のエラーコード */
    public final static int ERROR_GET_REGISTERED_MACHINES = -1;
    /** 登録解除のエラーコード */
    public final static int ERROR_UNREGIST_DEVICE = -2;

    /**
     * Callbacks are made from a task's onPostExecute or from a dialog button click.
     */
    public interface ManageRegisteredMachinesListener {
        /** 完了 */
        abstract void onComplete();
        /** 失敗
         * @param errorCode エラーコード
         */
        abstract void onFailed(int errorCode);
        abstract void onCancel();
    }

    public ManageRegisteredMachinesSequencer(Context context){
        // Every dialog and inflated layout in this flow uses this themed context.
        this.context = new ContextThemeWrapper(context, R.style.AppTheme_Dialog);
        deviceList = new ArrayList<>();
    }

    public void startSequencer(){
        GetRegisteredMachinesTask getRegisteredMachinesTask = new GetRegisteredMachinesTask(context);
        getRegisteredMachinesTask.executeParallel();
    }

    private void showSelectUnregistDeviceDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View activityRootView = LayoutInflater.from(context).inflate(
                R.layout.select_unregist_device, null);
        RadioGroup radioGroup = (RadioGroup) activityRootView.findViewById(R.id.radio_group_select_device);
        // The listener is attached before the buttons are added and before check(0), so that check
        // fires it and sets currentIndex to 0.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setCurrentIndex(checkedId);
            }
        });

        for (int i = 0; i < deviceList.size(); i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setText(deviceList.get(i).getMachineName());
            // Ids run from 0 to n-1 to match list positions, so checkedId is used directly as the
            // index. For three machines the ids are 0, 1 and 2, and picking the third sets
            // currentIndex to 2.
            radioButton.setId(i);
            radioGroup.addView(radioButton);
        }
        // Preselects the first machine, so the unregister button always has a target.
        radioGroup.check(0);
        builder.setView(activityRootView);
        builder.setPositiveButton(context.getString(R.string.unregister), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                unregistDevice();
            }
        });

        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onCancel();
            }
        });
        // Dismissing this dialog with the back key or an outside touch triggers neither button, so
        // the listener gets no callback.
        builder.create().show();
    }

    /** 選択端末を登録解除する */
    private void unregistDevice(){
        // An index outside the list starts no task and calls no listener method.
        if(currentIndex < deviceList.size()) {
            UnregistDeviceTask unregistDeviceTask = new UnregistDeviceTask(context);
            unregistDeviceTask.executeParallel(deviceList.get(currentIndex).getMachineId());
        }
    }

    private void onGetRegisteredMachines(NetRegisteredMachineList netRegisteredMachineList){
        // A null result, a null array or a zero-length array all count as a failed fetch.
        if(netRegisteredMachineList != null &&
                netRegisteredMachineList.getMachineArray() != null &&
                netRegisteredMachineList.getMachineArray().length > 0){
            // Appends to deviceList, which the radio buttons are built from.
            deviceList.addAll(Arrays.asList(netRegisteredMachineList.getMachineArray()));
            showSelectUnregistDeviceDialog();
        }else{
            if(listener != null){
                listener.onFailed(ERROR_GET_REGISTERED_MACHINES);
            }
        }
    }

    private void onUnregistDevice(NetResult netResult){
        // doInBackground always builds a new NetResult, so result is not null here. Only its
        // boolean decides the outcome.
        if(netResult.isbResult()){
            if(listener != null) {
                listener.onComplete();
            }
        }else{
            if(listener != null) {
                listener.onFailed(ERROR_UNREGIST_DEVICE);
            }
        }
    }

    private void onCancel(){
        if(listener != null) {
            listener.onCancel();
        }
    }

    private void setCurrentIndex(int currentindex){
        currentIndex = currentindex;
    }

    public void setListener(ManageRegisteredMachinesListener listener) {
        this.listener = listener;
    }

    /** 登録端末を取得する */
    private class GetRegisteredMachinesTask extends AsyncTaskCompat<Void, Void, NetRegisteredMachineList> {

        private Dialog dialog;
        /**
         * The task keeps its own context field, which shadows the sequencer's field of the same
         * name. It is given the themed context.
         */
        private Context context;

        public GetRegisteredMachinesTask(Context context){
            super(ExecutorType.General);
            this.context = context;
        }

        @Override
        protected void onPreExecute () {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View activityRootView = View.inflate(context, R.layout.dialog_progress, null);
            builder.setView(activityRootView);
            TextView mSupportMessage = (TextView) activityRootView.findViewById(R.id.dialog_text_massage);
            mSupportMessage.setText(context.getString(R.string.process_get_registered_machines_info));
            dialog = builder.create();
            // Non-cancelable so the user cannot dismiss it while the request runs. onPostExecute
            // dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected NetRegisteredMachineList doInBackground(Void... params) {
            LoginService service = new LoginService();
            // The message and status are copied onto the result, but onGetRegisteredMachines looks
            // only at the machine array.
            List<RegisteredMachine> machines = service.getRegisteredMachines(null);
            NetRegisteredMachineList net = new NetRegisteredMachineList();
            net.setMachineArray(machines.toArray(new RegisteredMachine[machines.size()]));
            net.setMessage(service.getMessage());
            net.setStatus(service.getStatusCode());
           return net;
        }

        @Override
        protected void onPostExecute (NetRegisteredMachineList result) {
            // The progress dialog is dismissed before the selection dialog opens, so the two are
            // never stacked.
            dialog.dismiss();
            onGetRegisteredMachines(result);
        }
    }

    /** 端末を登録解除する */
    private class UnregistDeviceTask extends AsyncTaskCompat<String, Void, NetResult> {

        private Dialog progressDialog;
        private Context context;

        public UnregistDeviceTask(Context context){
            super(ExecutorType.General);
            this.context = context;
        }

        @Override
        protected void onPreExecute () {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View activityRootView = View.inflate(context, R.layout.dialog_progress, null);
            builder.setView(activityRootView);
            TextView mSupportMessage = (TextView) activityRootView.findViewById(R.id.dialog_text_massage);
            mSupportMessage.setText(context.getString(R.string.process_unregist_device));
            progressDialog = builder.create();
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected NetResult doInBackground(String... params) {
            LoginService service = new LoginService();
            boolean result = false;
            // params[0] is the machine id that unregistDevice passes from the selected entry.
            result = service.unregistMachine(params[0], null);
            NetResult netResult = new NetResult();
            netResult.setbResult(result);
            netResult.setMessage(service.getMessage());
            netResult.setStatus(service.getStatusCode());
            return netResult;
        }

        @Override
        protected void onPostExecute (NetResult result) {
            // Dismissed before reporting, so the listener runs after the progress dialog has gone.
            progressDialog.dismiss();
            onUnregistDevice(result);
        }
    }




}
