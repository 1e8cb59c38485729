/*
 * Hosts an agreement screen in a preference-style layout, choosing by the "reminder" intent extra
 * between a subclass that opens SendMailActivity with request_register false and the base
 * AgreementFragment built from the email, subject and termsofuse extras; onStart reads the same
 * extra again to title the app bar.
 */
package jp.co.sydatra.ebook.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.preference.AgreementFragment;
import jp.co.sydatra.base.ebook.view.preference.PreferenceActivity;

public class HyBookAgreementActivity extends PreferenceActivity {

	/**
	 * Boolean extra key; when true, both onCreate and onStart take the forgotten-password path
	 * instead of the inquiry path.
	 */
	public static final String EXTRA_REMINDER = "reminder";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must provide R.id.content, the container both fragment transactions replace
		// into.
		setContentView(R.layout.preference_base_layout);
		String email = getIntent().getStringExtra("email");
        String subject = getIntent().getStringExtra("subject");
        boolean termsofuse = getIntent().getBooleanExtra("termsofuse", false);
        // Absent boolean extras default to false, so the inquiry path is the default.
        boolean reminder = getIntent().getBooleanExtra(EXTRA_REMINDER, false);

        // Runs on every creation, including re-creation, so any restored fragment in R.id.content
        // is swapped for a fresh instance.
        if (reminder) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, HyBookAgreementFragment.newInstance()).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, AgreementFragment.newInstance(email, subject, termsofuse)).commit();
        }
	}

    @Override
    protected void onStart() {
        super.onStart();

        boolean reminder = getIntent().getBooleanExtra(EXTRA_REMINDER, false);

        // mAppBar comes from PreferenceActivity; a tap on it closes the activity.
        mAppBar.setTitle(reminder ? R.string.forgotten_password : R.string.inquiry);
        mAppBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
	}

	public static class HyBookAgreementFragment extends AgreementFragment {

        public static HyBookAgreementFragment newInstance() {
            return new HyBookAgreementFragment();
        }

		@Override
		protected void startSendMail() {
			Intent intent = new Intent(getActivity(), SendMailActivity.class);
			intent.putExtra("request_register", false);
			startActivity(intent);
		}
	}
}
