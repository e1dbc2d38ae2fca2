/*
 * Shows one of two rating dialogs and reports which button the user picks. newInstance stores a
 * "SIMPLE" flag in the arguments. onCreateDialog reads that flag to build either the two-button
 * rate dialog or the custom-layout like-us dialog, and records the calling activity's short name.
 * Each button handler sends tracker events and a RateDialogEvent tagged with that activity name
 * and the dialog name, then dismisses. Choosing the rate button in the like-us dialog opens a new
 * simple instance, so the like-us dialog leads into the rate-us dialog.
 */
package com.evvolor.app.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.evvolor.app.R;
import com.evvolor.app.events.RateDialogEvent;
import com.evvolor.app.utils.EasyTracker;

public class RateUsDialogFragment extends DialogFragment {

    /**
     * The package name is appended in rate(), and the resulting market URI is handed to whatever
     * app handles it.
     */
    private final String PLAY_MARKET_PREFIX = "market://details?id=";
    /**
     * Used as the fallback target when no activity can handle the market URI.
     */
    private final String PLAY_HTTP_PREFIX = "https://play.google.com/store/apps/details?id=";

    private final EasyTracker tracker;
    private static final String TAG = RateUsDialogFragment.class.getSimpleName();
    /**
     * Set in onCreateDialog and read by every button handler, so the handlers depend on the dialog
     * having been created first.
     */
    private String callerActivityName;


    /**
     * The flag goes into the arguments rather than a field, because the framework keeps fragment
     * arguments when it recreates the fragment.
     */
    public static RateUsDialogFragment newInstance(boolean simple)
    {
        Bundle args = new Bundle();
        args.putBoolean("SIMPLE", simple);

        RateUsDialogFragment fragment = new RateUsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, so the
     * tracker is fetched here rather than passed in.
     */
    public RateUsDialogFragment()
    {
        this.tracker = EasyTracker.getTracker();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Log a view for analytics purposes.
        tracker.sendView("rate_us_dialog");
        boolean simpleDialog = getArguments().getBoolean("SIMPLE");
        // Example: a short class name of ".ui.MainActivity" becomes "MainActivity". A name with no
        // dot gives lastIndexOf -1, so the +1 keeps the whole string.
        final String componentName = getActivity().getComponentName().getShortClassName();
        callerActivityName = componentName.substring(componentName.lastIndexOf(".")+1);
        // A true flag builds the rate-us dialog and a false flag builds the like-us dialog.
        return simpleDialog ? rateUsDialog() : likeUsDialog();
    }

    private Dialog rateUsDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.we_love_you_too);
        builder.setMessage(R.string.give_us_5_stars);
        builder.setNeutralButton(R.string.like_us_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				later();
				
			}
		});
        builder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				rate();
			}
		});
        return builder.create();
    }
    
    public Dialog likeUsDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	
    	// The layout supplies the later, rate and reportAProblem views that onShow wires up.
    	builder.setView(R.layout.like_us_dialog);
    	
    	final AlertDialog alertDialog = builder.create();
    	
    	// The layout's buttons are looked up only after the dialog is shown, once the inflated
    	// view is attached, so their listeners are set here.
    	alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
		    	Dialog alertDialog = getDialog();
		    	alertDialog.findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					   later();
					}
				});
		    	Button rateButton = (Button) alertDialog.findViewById(R.id.rate);
				// Character.toChars turns a code point above the basic plane into its two-char
				// surrogate pair, so it can be appended as a String.
				rateButton.setText(getActivity().getString(R.string.yes_i_love_it) + " " + new String(Character.toChars(0x1F499)));
				rateButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getDialogName() returns "like-us" here, because this instance was
						// created with SIMPLE false.
						final RateDialogEvent rateDialogEvent = new RateDialogEvent(RateDialogEvent.RATE_ACTION_RATE, callerActivityName, getDialogName(), getActivity().getApplicationContext());
						rateDialogEvent.send();
						getDialog().dismiss();
						// The new rate-us instance is the one that actually opens the store,
						// through its own rate button.
						RateUsDialogFragment.newInstance(true).show(getActivity().getSupportFragmentManager(), null);
					}
				});
		    	
		    	// The same listener field would serve any dialog that has a reportAProblem view.
		    	alertDialog.findViewById(R.id.reportAProblem).setOnClickListener(reportProblemListener);
			}
		});
    	
    	return alertDialog;
    }

    /**
     * Sends two tracker events and a LATER event, then closes the dialog without any navigation.
     */
    public void later() {
        tracker.sendEvent("rate_us_dialog", "button_clicked", "not_now", null);
        tracker.sendEvent("ui_action", "rate_us_dialog", "display", null);

        final RateDialogEvent rateDialogEvent = new RateDialogEvent(RateDialogEvent.RATE_ACTION_LATER, callerActivityName, getDialogName(), getActivity().getApplicationContext());
        rateDialogEvent.send();
        getDialog().dismiss();
    }

    public void rate()
    {
    	tracker.sendEvent("rate_us_dialog", "button_clicked", "rate_us", null);
        final RateDialogEvent rateDialogEvent = new RateDialogEvent(RateDialogEvent.RATE_ACTION_RATE, callerActivityName, getDialogName(), getActivity().getApplicationContext());
        rateDialogEvent.send();

        // Strips a trailing ".debug" so the store URI names the base package. For example,
        // "a.b.c.debug" becomes "a.b.c".
        final String PACKAGE_NAME = getActivity().getPackageName().replaceAll("\\.debug$", "");
        Uri uri = Uri.parse(PLAY_MARKET_PREFIX + PACKAGE_NAME);
    	Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try
        {
            // If no app handles the market URI, the exception is logged and the same package is
            // opened through the https URL instead. The finally block dismisses the dialog on both
            // paths, even if the fallback launch throws.
            getActivity().startActivity(goToMarket);
        }
        catch(ActivityNotFoundException e)
        {
            Crashlytics.logException(e);
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_HTTP_PREFIX + PACKAGE_NAME)));
        }
        finally
        {
            getDialog().dismiss();
        }
    }

    /**
     * Derived from the same SIMPLE flag that picked the dialog in onCreateDialog.
     */
    private String getDialogName()
    {
        return getArguments().getBoolean("SIMPLE") ? "rate-us" : "like-us";
    }

    /**
     * Opens an email chooser with a preset subject and body. The dialog is dismissed only when the
     * chooser starts. If it cannot start, a toast is shown and the dialog stays open.
     */
    private View.OnClickListener reportProblemListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View v)
    	{

    		tracker.sendEvent("rate_us_dialog", "button_clicked", "report_a_problem", null);

            final RateDialogEvent rateDialogEvent = new RateDialogEvent(RateDialogEvent.RATE_ACTION_PROBLEM, callerActivityName, getDialogName(), getActivity().getApplicationContext());
            rateDialogEvent.send();

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@photoapp.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.report_a_problem_subject));
            intent.putExtra(Intent.EXTRA_TEXT, getActivity().getString(R.string.report_problem_email_body));
            intent.setType("text/plain");

            try
            {
                getActivity().startActivity(Intent.createChooser(intent, "Select an email client"));
                getDialog().dismiss();
            }
            catch (ActivityNotFoundException e)
            {
                Crashlytics.logException(e);
                Toast.makeText(getActivity().getApplicationContext(), "Could not find an email client", Toast.LENGTH_SHORT).show();
            }

            Log.d(TAG, "Report a problem clicked");
    	}
    };

}
