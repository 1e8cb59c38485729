/*
 * Fills the about screen once the activity exists. It shows the version from Application, the
 * build number from the package's long version code, and one line per renderer kind with the
 * version HBRendererUtil reports.
 */
package jp.co.sydatra.base.ebook.view.preference;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.fragment.app.Fragment;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.databinding.PreferenceAboutBinding;
import jp.co.sydatra.ebook.core.common.HBPageView;

/**
 * About this application: version, build number and the versions of the book renderers. The
 * licence texts are in the layout.
 */
public class AboutFragment extends Fragment {

    /** Renderer kinds whose versions are shown, as RendererFactory names them. */
    private static final String[] RENDERER_KINDS = {"EPUB", "PDF", "XMDF", "HyC"};

    /**
     * Set in onCreateView and read in onActivityCreated, which runs after it.
     */
    private PreferenceAboutBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PreferenceAboutBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        binding.version.setText(Application.getVersion());
        try {
            // If the package lookup fails, the error is only printed and the build field keeps the
            // text from the layout.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // getLongVersionCode joins the major and minor version codes, so the value can exceed
            // an int.
            binding.build.setText(String.valueOf(PackageInfoCompat.getLongVersionCode(info)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        StringBuilder versions = new StringBuilder();
        for (String kind : RENDERER_KINDS) {
            // A newline goes before every line but the first, so the four lines have no blank line
            // and no trailing newline.
            if (versions.length() > 0) {
                versions.append('\n');
            }
            versions.append(kind).append(' ').append(HBPageView.HBRendererUtil.getRendererVersion(kind));
        }
        binding.rendererVersions.setText(versions);
    }
}
