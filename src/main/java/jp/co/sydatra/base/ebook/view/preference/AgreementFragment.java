/*
 * Builds the agreement screen from R.xml.agreement over the application's shared-preferences file,
 * then wires each known entry by its key. The policy and terms entries open dialogs through
 * PreferenceActivity, and the mailer entry calls startSendMail. The address, the subject and
 * whether to show the terms travel in the Bundle that newInstance sets. They are read back when
 * the screen is built and again when the mail is written. An entry missing from the XML is
 * skipped.
 */
package jp.co.sydatra.base.ebook.view.preference;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;

/**
 * Agreement before an inquiry mail (R.xml.agreement): the personal information policy, the
 * terms of use when asked for, and the entry that agrees and writes the mail.
 */
public class AgreementFragment extends PreferenceFragmentCompat {

    /**
     * Argument keys shared by newInstance, onCreatePreferences and startSendMail.
     */
    private static final String ARG_EMAIL = "email";
    private static final String ARG_SUBJECT = "subject";
    private static final String ARG_TERMSOFUSE = "termsofuse";

    /**
     * @param email      address the mail goes to
     * @param subject    subject of the mail
     * @param termsofuse true to show the terms of use as well
     */
    public static Fragment newInstance(String email, String subject, boolean termsofuse) {
        AgreementFragment fragment = new AgreementFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        args.putString(ARG_SUBJECT, subject);
        args.putBoolean(ARG_TERMSOFUSE, termsofuse);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The name and mode are set before the XML is added, so its entries use the application's
        // preferences file instead of the default one.
        getPreferenceManager().setSharedPreferencesName(Application.getDefaultSharedPreferencesName(getActivity()));
        getPreferenceManager().setSharedPreferencesMode(Application.getDefaultSharedPreferencesMode());
        addPreferencesFromResource(R.xml.agreement);

        // Made without arguments (as by subclasses), the terms of use are not shown.
        Bundle args = getArguments();
        Preference termsOfUse = findPreference("agreement_termsofuse");
        if (termsOfUse != null) {
            // A missing flag reads as false.
            if (args != null && args.getBoolean(ARG_TERMSOFUSE, false)) {
                termsOfUse.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        PreferenceActivity.showTermsOfUseDialog(getActivity());
                        // Returning false leaves the click unhandled here, so the Preference's own
                        // click handling still runs.
                        return false;
                    }
                });
            } else {
                // The entry is taken off the screen, not just disabled.
                getPreferenceScreen().removePreference(termsOfUse);
            }
        }

        Preference personalInfo = findPreference("agreement_personalinfo");
        if (personalInfo != null) {
            personalInfo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    PreferenceActivity.showPersonalInfoDialog(getActivity());
                    return false;
                }
            });
        }

        Preference mailer = findPreference("agreement_mailer");
        if (mailer != null) {
            mailer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    startSendMail();
                    return false;
                }
            });
        }
    }

    /**
     * 問い合わせメールを作成
     */
    protected void startSendMail() {
        // The arguments are read when the user clicks; without them the address and subject are
        // null.
        Bundle args = getArguments();
        String address = args != null ? args.getString(ARG_EMAIL) : null;
        String subject = args != null ? args.getString(ARG_SUBJECT) : null;
        // ACTION_SENDTO with a mailto: URI offers only apps that handle mail.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // EXTRA_EMAIL takes an array of recipients; here it holds the single address.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        // The chooser asks the user to pick a mail app each time, under the title of the mailer
        // string.
        startActivity(Intent.createChooser(emailIntent, getString(R.string.preference_agreement_dialog_mailer)));
    }
}
