/*
 * Shows the registered machines fetched through LoginService and lets the user unregister any
 * machine other than this device. Each onResume reloads the list. Tapping an enabled row asks for
 * confirmation, after which LogoutTask unregisters that machine ID in the background and reloads
 * the list on success. One ProgressDialogFragment field is shared by the load and the task, and
 * both dismiss it before checking that the fragment view still exists.
 */
package jp.co.sydatra.base.ebook.view.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.RegisteredMachine;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.net.meta.NetResult;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.DeviceInfo;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleLoginServiceListener;
import jp.co.sydatra.base.ebook.view.ProgressDialogFragment;

public class RegisteredDeviceFragment extends Fragment {
    /**
     * This device's ID, read once when the fragment is constructed. DeviceListAdapter.isEnabled
     * compares each row against it.
     */
    private final String mMachineId = DeviceInfo.getMachineId();
    private ProgressDialogFragment mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preference_device_management, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRegisteredDevice();
    }

    private void loadRegisteredDevice() {
        // The progress dialog is shown before the network check, so the offline path has to
        // dismiss it again.
        showProgressDialog(getString(R.string.process_get_registered_machines_info));

        if (! NetworkUtil.isNetworkConnected()) {
            dismissProgressDialog();
            showMessageDialog(getString(R.string.error_network));
            return;
        }

        LoginService service = new LoginService();
        service.getRegisteredMachines(new SimpleLoginServiceListener() {
            @Override
            public void onGetRegisteredMachines(List<RegisteredMachine> machines, int resultCode, String message, EventObject eventObject) {
                dismissProgressDialog();
                // The reply can arrive after the view has been destroyed. The progress is still
                // dismissed, but no UI is touched then.
                if (getView() == null) {
                    return;
                }
                // A null list means failure and shows the service message. An empty list just
                // shows an empty ListView.
                if (machines != null){
                    updateRegisterdDevice(machines);
                } else {
                    showMessageDialog(message);
                }
            }
        });
    }

    private void updateRegisterdDevice(List<RegisteredMachine> machines) {
        ListView listView = (ListView) getView().findViewById(R.id.preference_device_management_list);
        // Each load builds a new adapter from the latest list.
        listView.setAdapter(new DeviceListAdapter(getActivity(), machines));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView delivers clicks only for enabled items, so the row for this device
                // never opens the dialog.
                RegisteredMachine machine = (RegisteredMachine) parent.getItemAtPosition(position);
                showUnregisterDeviceDialog(machine);
            }
        });
    }

    private void logout(RegisteredMachine machine) {
        // Checked before starting the task, so no progress dialog appears when offline.
        if (NetworkUtil.isNetworkConnected()) {
            // The machine ID travels as the task's single argument, read back as args[0].
            new LogoutTask().executeParallel(new String[]{
                    machine.getMachineId(),
            });
        } else {
            showMessageDialog(getString(R.string.error_network));
        }
    }

    private void showUnregisterDeviceDialog(final RegisteredMachine machine) {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.preference_device_clear_message, machine.getMachineName()))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        logout(machine);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private class LogoutTask extends AsyncTaskCompat<String, Void, NetResult> {
        LogoutTask() {
            // Runs on the General executor type of AsyncTaskCompat.
            super(ExecutorType.General);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, replacing any progress dialog already
            // showing.
            showProgressDialog(getString(R.string.process_user_logout));
        }

        @Override
        protected NetResult doInBackground(String... args) {
            final String machineId = args[0];

            // Connectivity is checked again, because it may change between the tap and the
            // background run. Offline returns a failure result without calling the service.
            if (!NetworkUtil.isNetworkConnected()) {
                NetResult netResult = new NetResult();
                netResult.setbResult(false);
                netResult.setMessage(getString(R.string.error_network));
                return netResult;
            }

            LoginService service = new LoginService();
            // The message and status are read from the same service instance after the call, so
            // each task needs its own LoginService.
            boolean result = service.unregistMachine(machineId, null);
            NetResult netResult = new NetResult();
            netResult.setbResult(result);
            netResult.setMessage(service.getMessage());
            netResult.setStatus(service.getStatusCode());
            return netResult;
        }

        @Override
        protected void onPostExecute(NetResult netResult) {
            dismissProgressDialog();
            if (getView() == null) {
                return;
            }
            // Success reloads the list, which shows the loading progress again.
            if (netResult.isbResult()) {
                loadRegisteredDevice();
            } else {
                showMessageDialog(netResult.getMessage());
            }
        }
    }

    private void showMessageDialog(String message) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create()
                .show();
    }

    private void showProgressDialog(String message) {
        // Dismisses any earlier dialog first, so only one progress dialog is shown at a time.
        if (mProgress != null) {
            mProgress.dismiss();
        }
        mProgress = ProgressDialogFragment.newInstance(null, message);
        // Not cancelable, so the user cannot dismiss it while a request is running.
        mProgress.setCancelable(false);
        mProgress.show(getActivity().getSupportFragmentManager(), "showProgress");
    }

    private void dismissProgressDialog() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    private class DeviceListAdapter extends ArrayAdapter<RegisteredMachine> {
        public DeviceListAdapter(Context context, List<RegisteredMachine> objects) {
            // Resource 0 is passed because getView inflates its own row layout.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row view when there is one and inflates the item layout only
            // otherwise.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.preference_device_management_item, null);
            }

            RegisteredMachine device = getItem(position);
            TextView deviceName = (TextView) convertView.findViewById(R.id.device_name);
            deviceName.setText(device.getMachineName());

            View controller = convertView.findViewById(R.id.device_unregister);
            // The unregister control is hidden on the row for this device, which is the disabled
            // row.
            controller.setVisibility(isEnabled(position) ? View.VISIBLE : View.GONE);

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            RegisteredMachine device = getItem(position);
            // For example, with this device's ID "A" and rows "A" and "B", only "B" is enabled.
            // Each row's machine ID must be non-null.
            return ! device.getMachineId().equals(mMachineId);
        }
    }
}
