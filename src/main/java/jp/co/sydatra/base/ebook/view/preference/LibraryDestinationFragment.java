/*
 * Lists the places books can be kept: the app's files directory first, then one entry per SD card
 * volume. It marks the one that matches DirectoryUtil's current content root. Tapping another
 * place checks that no sync is running, asks for confirmation, makes the target directory if
 * needed and hands the move to MoveFileSequencer. The result either reloads the list, so the mark
 * follows the new place, or shows an error dialog. Whenever the list must change, it is rebuilt
 * rather than updated.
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.PreferenceLibraryDestinationBinding;
import jp.co.sydatra.base.ebook.databinding.PreferenceLibraryDestinationItemBinding;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.MoveFileSequencer;

/**
 * Where the books are kept: the device's own storage or a mounted SD card. Choosing another
 * place moves the contents there (MoveFileSequencer).
 */
public class LibraryDestinationFragment extends Fragment {

    /**
     * Set in onCreateView, then used by onActivityCreated and reloadList.
     */
    private PreferenceLibraryDestinationBinding binding;

    /**
     * One place the books can be kept.
     */
    private static class Destination {
        /**
         * Text of the row; for an SD card it is the label and the volume path on two lines.
         */
        final String name;
        /**
         * Directory that becomes the content root. It is compared with
         * DirectoryUtil.getContentStorageRootPath to find the selected row.
         */
        final String rootPath;
        /**
         * True for SD card places; it is passed to MoveFileSequencer and is part of the selection
         * test.
         */
        final boolean removable;

        Destination(String name, String rootPath, boolean removable) {
            this.name = name;
            this.rootPath = rootPath;
            this.removable = removable;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PreferenceLibraryDestinationBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tapping the place already in use does nothing.
        binding.preferenceDestinationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Destination destination = (Destination) parent.getItemAtPosition(position);
                if (!isSelected(destination)) {
                    confirmMove(destination);
                }
            }
        });
        // The list is built once here, and again after each successful move.
        reloadList();
    }

    private void reloadList() {
        binding.preferenceDestinationList.setAdapter(new DestinationAdapter(getActivity(), getDestinations()));
    }

    private List<Destination> getDestinations() {
        List<Destination> destinations = new ArrayList<>();
        // The internal place is the app's own external files directory. It is listed first and is
        // never marked removable.
        destinations.add(new Destination(getString(R.string.preference_destination_internal),
                Application.getContext().getExternalFilesDir(null).getPath(), false));
        // For a volume "/storage/X", the root becomes "/storage/X/Android/data/<package>/files".
        for (String volume : DirectoryUtil.getSDCardDir(getActivity())) {
            // DirectoryUtil.getAppDir keeps a removable storage's books in the app's folder on that volume.
            destinations.add(new Destination(getString(R.string.preference_destination_sdcard) + "\n" + volume,
                    String.format("%s/Android/data/%s/files", volume, Application.getApplication().getPackageName()), true));
        }
        return destinations;
    }

    /**
     * Both parts must match: the same path with a different removable flag counts as another
     * place. Paths are compared as exact strings, so "/a/files" and "/a/files/" differ.
     */
    private static boolean isSelected(Destination destination) {
        return destination.removable == DirectoryUtil.isContentStorageRemovable()
                && destination.rootPath.equals(DirectoryUtil.getContentStorageRootPath());
    }

    private void confirmMove(final Destination destination) {
        // Moving while the library syncs would leave the two copies out of step.
        if (Application.getApplication().isSyncExecuting()) {
            showMessage(R.string.storage_change_error_syncronizing);
            return;
        }
        // Nothing moves until OK is pressed; Cancel only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.storage_change_confirm_text)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        move(destination);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private void move(Destination destination) {
        File dir = new File(destination.rootPath);
        // An existing directory is used as it is. mkdirs also creates any missing parents, and if
        // it fails the method stops before anything is moved.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            showMessage(R.string.storage_change_error_mkdirs);
            return;
        }
        // Moves from the content root as it stands now to the chosen root.
        new MoveFileSequencer().start(getActivity(), DirectoryUtil.getContentStorageRootPath(), destination.rootPath,
                destination.removable, new MoveFileSequencer.MoveFileListener() {
                    @Override
                    public void onFinished(MoveFileSequencer.Result result) {
                        // When the fragment is no longer attached, the result is dropped, because
                        // the dialogs and the adapter need an activity.
                        if (getActivity() == null) {
                            return;
                        }
                        switch (result) {
                            case SUCCESS:
                                // Rebuilding reads the new content root, so the mark moves to the
                                // chosen row.
                                reloadList();
                                break;
                            case ERROR_STORAGE_SIZE:
                                showMessage(R.string.storage_change_error_nospace);
                                break;
                            case ERROR_IO:
                                showMessage(R.string.storage_change_error_io);
                                break;
                            case ERROR_DATABASE:
                                showMessage(R.string.storage_change_error_database);
                                break;
                            case ERROR_OTHER:
                                showMessage(R.string.storage_change_error_other);
                                break;
                            // A cancel by the user shows no message.
                            case USER_CANCEL:
                                break;
                        }
                    }
                });
    }

    private void showMessage(int messageId) {
        new AlertDialog.Builder(getActivity())
                .setMessage(messageId)
                .setPositiveButton(R.string.ok, null)
                .create()
                .show();
    }

    /**
     * The resource id is 0 because getView inflates its own item layout.
     */
    private static class DestinationAdapter extends ArrayAdapter<Destination> {

        DestinationAdapter(Context context, List<Destination> destinations) {
            super(context, 0, destinations);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is bound again instead of inflating a new one.
            PreferenceLibraryDestinationItemBinding itemBinding = PreferenceLibraryDestinationItemBinding.bind(
                    convertView != null ? convertView
                            : PreferenceLibraryDestinationItemBinding.inflate(LayoutInflater.from(getContext()), parent, false).getRoot());
            Destination destination = getItem(position);
            itemBinding.destinationName.setText(destination.name);
            // INVISIBLE keeps the space of the mark, so the names line up whether or not a row is
            // marked.
            itemBinding.destinationSelected.setVisibility(isSelected(destination) ? View.VISIBLE : View.INVISIBLE);
            return itemBinding.getRoot();
        }
    }
}
