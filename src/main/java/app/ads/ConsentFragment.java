/*
 * Dialog fragment that shows the app's privacy and consent screen in one of nine languages.
 * Callers build a ConsentArgs, newInstance stores it in the arguments, onCreate reads it back, and
 * createView fills the layout from it, choosing every localized string through getTextId.
 * Depending on the ConsentManager config and the current consent, the view shows a revoke button,
 * a summary of the stored consent with a change button, or neither; both buttons open a
 * ConsentConfirmDialog whose positive action withdraws consent or resets and re-requests it. A
 * shared click listener handles the email, store and link views.
 */
package app.ads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.talsarix.talsaRixLib.BaseApplication;
import com.talsarix.talsaRixLib.services.gdpr.Consent;
import com.talsarix.talsaRixLib.services.gdpr.ConsentLanguage;

import java.text.SimpleDateFormat;
import java.util.Date;

import consent.ConsentInfo;
import consent.ConsentManager;
import consent.PlayerProfile;
import intents.IntentUtils;
import locator.AdsServiceLocator;
import tools.NetworkUtils;

public class ConsentFragment extends AppCompatDialogFragment {

	/**
	 * Column indexes into each idTable row; their values must match the order of entries in every
	 * row.
	 */
	private final static int APP_INFO = 0;
	private final static int CONSENT_TITLE = 1;
	private final static int PERSONAL_CONSENT = 2;
	private final static int NON_PERSONAL_CONSENT = 3;
	private final static int DATE_FORMAT = 4;
	private final static int NON_PERSONAL_DESCRIPTION = 5;
	private final static int CHANGE_PERSONAL = 6;
	private final static int CHANGE_NON_PERSONAL = 7;
	private final static int PRIVACY_TEXT = 8;
	private final static int PARTNERS_TEXT = 9;
	private final static int CONFIRM_TITLE = 10;
	private final static int WITHDRAW_MESSAGE = 11;
	private final static int CONFIRM_YES = 12;
	private final static int CONFIRM_NO = 13;
	private final static int REVOKE_BUTTON = 14;
	/**
	 * Last column: each row holds 16 ids, so a new key needs an entry in all nine rows.
	 */
	private final static int REVOKE_MESSAGE = 15;
	// One row of text ids per language, ordered by language id.
	private final static int[][] idTable = {
			{
					StringIds.appInfo1, StringIds.consentTitle1,
					StringIds.personalConsent1, StringIds.nonPersonalConsent1, StringIds.dateFormat1, StringIds.nonPersonalDescription1, StringIds.changePersonal1, StringIds.changeNonPersonal1,
					StringIds.privacyText1, StringIds.partnersText1, StringIds.confirmTitle1, StringIds.withdrawMessage1, StringIds.confirmYes1, StringIds.confirmNo1, StringIds.revokeButton1,
					StringIds.revokeMessage1
			}, {
			StringIds.appInfo2, StringIds.consentTitle2,
			StringIds.personalConsent2, StringIds.nonPersonalConsent2, StringIds.dateFormat2, StringIds.nonPersonalDescription2, StringIds.changePersonal2, StringIds.changeNonPersonal2,
			StringIds.privacyText2, StringIds.partnersText2, StringIds.confirmTitle2, StringIds.withdrawMessage2, StringIds.confirmYes2, StringIds.confirmNo2, StringIds.revokeButton2,
			StringIds.revokeMessage2
	}, {
			StringIds.appInfo3, StringIds.consentTitle3,
			StringIds.personalConsent3, StringIds.nonPersonalConsent3, StringIds.dateFormat3, StringIds.nonPersonalDescription3, StringIds.changePersonal3, StringIds.changeNonPersonal3,
			StringIds.privacyText3, StringIds.partnersText3, StringIds.confirmTitle3, StringIds.withdrawMessage3, StringIds.confirmYes3, StringIds.confirmNo3, StringIds.revokeButton3,
			StringIds.revokeMessage3
	}, {
			StringIds.appInfo4, StringIds.consentTitle4,
			StringIds.personalConsent4, StringIds.nonPersonalConsent4, StringIds.dateFormat4, StringIds.nonPersonalDescription4, StringIds.changePersonal4, StringIds.changeNonPersonal4,
			StringIds.privacyText4, StringIds.partnersText4, StringIds.confirmTitle4, StringIds.withdrawMessage4, StringIds.confirmYes4, StringIds.confirmNo4, StringIds.revokeButton4,
			StringIds.revokeMessage4
	}, {
			StringIds.appInfo5, StringIds.consentTitle5,
			StringIds.personalConsent5, StringIds.nonPersonalConsent5, StringIds.dateFormat5, StringIds.nonPersonalDescription5, StringIds.changePersonal5, StringIds.changeNonPersonal5,
			StringIds.privacyText5, StringIds.partnersText5, StringIds.confirmTitle5, StringIds.withdrawMessage5, StringIds.confirmYes5, StringIds.confirmNo5, StringIds.revokeButton5,
			StringIds.revokeMessage5
	}, {
			StringIds.appInfo6, StringIds.consentTitle6,
			StringIds.personalConsent6, StringIds.nonPersonalConsent6, StringIds.dateFormat6, StringIds.nonPersonalDescription6, StringIds.changePersonal6, StringIds.changeNonPersonal6,
			StringIds.privacyText6, StringIds.partnersText6, StringIds.confirmTitle6, StringIds.withdrawMessage6, StringIds.confirmYes6, StringIds.confirmNo6, StringIds.revokeButton6,
			StringIds.revokeMessage6
	}, {
			StringIds.appInfo7, StringIds.consentTitle7,
			StringIds.personalConsent7, StringIds.nonPersonalConsent7, StringIds.dateFormat7, StringIds.nonPersonalDescription7, StringIds.changePersonal7, StringIds.changeNonPersonal7,
			StringIds.privacyText7, StringIds.partnersText7, StringIds.confirmTitle7, StringIds.withdrawMessage7, StringIds.confirmYes7, StringIds.confirmNo7, StringIds.revokeButton7,
			StringIds.revokeMessage7
	}, {
			StringIds.appInfo8, StringIds.consentTitle8,
			StringIds.personalConsent8, StringIds.nonPersonalConsent8, StringIds.dateFormat8, StringIds.nonPersonalDescription8, StringIds.changePersonal8, StringIds.changeNonPersonal8,
			StringIds.privacyText8, StringIds.partnersText8, StringIds.confirmTitle8, StringIds.withdrawMessage8, StringIds.confirmYes8, StringIds.confirmNo8, StringIds.revokeButton8,
			StringIds.revokeMessage8
	}, {
			StringIds.appInfo9, StringIds.consentTitle9,
			StringIds.personalConsent9, StringIds.nonPersonalConsent9, StringIds.dateFormat9, StringIds.nonPersonalDescription9, StringIds.changePersonal9, StringIds.changeNonPersonal9,
			StringIds.privacyText9, StringIds.partnersText9, StringIds.confirmTitle9, StringIds.withdrawMessage9, StringIds.confirmYes9, StringIds.confirmNo9, StringIds.revokeButton9,
			StringIds.revokeMessage9
	}
	};

	/**
	 * Bundle key under which newInstanceWithFlag stores the config and onCreate reads it.
	 */
	private static String ARG_CONFIG_KEY = "ARG_CONFIG";

	/**
	 * Screen settings passed through the fragment arguments; the Parcel constructor must read
	 * fields in exactly the order writeToParcel writes them.
	 */
	public static class ConsentArgs implements Parcelable {

		public ConsentArgs(ConsentLanguage language, String text, boolean hasHtml, String linkUrl, boolean hasLink, String email, String urlPrefix, String urlSuffix) {
			this.language = language;
			this.text = text;
			this.hasHtml = hasHtml;
			this.linkUrl = linkUrl;
			this.hasLink = hasLink;
			this.email = email;
			this.urlPrefix = urlPrefix;
			this.urlSuffix = urlSuffix;
		}

		public ConsentArgs(Parcel in) {
			// Reads in write order: int language id, text, html flag, link URL, link flag, email,
			// prefix, suffix.
			this.language = ConsentLanguage.fromId(in.readInt());
			this.text = in.readString();
			// Booleans travel as one byte, 1 for true and 0 for false.
			this.hasHtml = in.readByte() == 1;
			this.linkUrl = in.readString();
			this.hasLink = in.readByte() == 1;
			this.email = in.readString();
			this.urlPrefix = in.readString();
			this.urlSuffix = in.readString();
		}

		/**
		 * Package-private; getTextId uses its id to pick the idTable row.
		 */
		ConsentLanguage language;
		private String text;
		private boolean hasHtml;
		private String linkUrl;
		private boolean hasLink;
		private String email;
		private String urlPrefix;
		private String urlSuffix;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Needs a non-null language; only its id is written, and fromId rebuilds it on read.
			dest.writeInt(this.language.id);
			dest.writeString(this.text);
			dest.writeByte((byte) (this.hasHtml ? 1 : 0));
			dest.writeString(this.linkUrl);
			dest.writeByte((byte) (this.hasLink ? 1 : 0));
			dest.writeString(this.email);
			dest.writeString(this.urlPrefix);
			dest.writeString(this.urlSuffix);
		}

		/**
		 * Used by the Bundle to rebuild ConsentArgs when onCreate calls getParcelable.
		 */
		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public ConsentArgs createFromParcel(Parcel in) {
				return new ConsentArgs(in);
			}

			public ConsentArgs[] newArray(int size) {
				return new ConsentArgs[size];
			}
		};
	}

	// Confirmation dialog that runs the given listener on the positive button.
	public static class ConsentConfirmDialog extends androidx.fragment.app.DialogFragment {

		/**
		 * None of these fields is saved in instance state, so after a recreate they are all null
		 * until the dialog closes itself.
		 */
		private DialogInterface.OnClickListener positiveListener;
		String title;
		String message;
		String positiveText;
		String negativeText;

		public ConsentConfirmDialog(String title, String message, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener) {
			this.title = title;
			this.message = message;
			this.positiveText = positiveText;
			this.negativeText = negativeText;
			this.positiveListener = positiveListener;
		}

		// The system restores the dialog after a recreate through this constructor, without its
		// listener, so onCreate closes it again.
		public ConsentConfirmDialog() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (positiveListener == null) {
				dismiss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// A positive click hands the dialog and button id to positiveListener, which dismisses
			// the dialog itself; the negative button's null listener just closes it.
			return new AlertDialog.Builder(requireActivity())
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							positiveListener.onClick(dialog, which);
						}
					})
					.setNegativeButton(negativeText, null)
					.create();
		}
	}

	/**
	 * Language ids start at 1: id 3 with REVOKE_BUTTON (14) reads idTable[2][14], which is
	 * revokeButton3; ids outside 1 to 9 throw ArrayIndexOutOfBoundsException.
	 */
	private int getTextId(int key) {
		return idTable[config.language.id - 1][key];
	}

	/**
	 * Set in onCreate; createView and clickListener read it, so views need onCreate to have run
	 * first.
	 */
	private ConsentArgs config;
	/**
	 * Kept as fields so the withdraw action can hide the consent summary after the view is built.
	 */
	private ViewGroup consentContainer;
	private ViewGroup revokeContainer;

	public static ConsentFragment newInstance(ConsentArgs config) {
		return newInstanceWithFlag(config, true);
	}

	/**
	 * Puts config into the arguments bundle, where onCreate finds it after creation or recreation.
	 */
	public static ConsentFragment newInstanceWithFlag(ConsentArgs config, boolean topPadding) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_CONFIG_KEY, config);
		ConsentFragment fragment = new ConsentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		// Plain AppCompatDialog with the fragment's theme; its content comes from onCreateView.
		return new AppCompatDialog(getContext(), getTheme());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Lets Back or an outside tap close the screen.
		setCancelable(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Sets the class loader so the Bundle can rebuild the ConsentArgs parcelable.
		args.setClassLoader(ConsentArgs.class.getClassLoader());
		config = args.getParcelable(ARG_CONFIG_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(inflater, container);

		setStyle(STYLE_NO_TITLE, getTheme());
		return view;
	}

	private View createView(LayoutInflater inflater, ViewGroup container) {
		// Defines the xml file for the fragment
		View view = inflater.inflate(LayoutIds.layout2, container, false);

		// In landscape the content is pinned to the top center; its parent must use FrameLayout
		// params or the cast fails.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LinearLayout content = view.findViewById(PlayerProfile.content);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			content.setLayoutParams(lp);
		}

		// Email and store buttons share clickListener, which tells them apart by view id.
		view.findViewById(PlayerProfile.emailButton).setOnClickListener(clickListener);
		view.findViewById(PlayerProfile.storeButton).setOnClickListener(clickListener);

		consentContainer = view.findViewById(PlayerProfile.consentContainer);
		revokeContainer = view.findViewById(PlayerProfile.revokeContainer);

		// Revoke-only mode hides the summary and shows the revoke button only when consent is
		// OBTAINED.
		if (ConsentManager.getInstance().getConfig().isRevokeOnly()) {
			consentContainer.setVisibility(View.GONE);
			if (AdsServiceLocator.getInstance().getConsent() == Consent.OBTAINED) {
				Button revokeButton = view.findViewById(PlayerProfile.revokeButton);
				revokeButton.setText(view.getContext().getString(getTextId(REVOKE_BUTTON)));
				revokeButton.setOnClickListener(v -> onRevokeClicked(v));
			} else {
				revokeContainer.setVisibility(View.GONE);
			}
		} else {
			ConsentInfo consentInfo = ConsentManager.getInstance().getConsentInfo();
			revokeContainer.setVisibility(View.GONE);

			// Nothing to summarize without stored info or for unknown or automatic personal
			// consent; the revoke container stays hidden in this branch either way.
			if (consentInfo == null || consentInfo.getConsent() == Consent.UNKNOWN || consentInfo.getConsent() == Consent.AUTOMATIC_PERSONAL_CONSENT) {
				consentContainer.setVisibility(View.GONE);
			}
			else {
				final TextView consentLabel = view.findViewById(PlayerProfile.consentLabel);
				final TextView resultText = view.findViewById(PlayerProfile.consentResult);
				final Button revokeButton = view.findViewById(PlayerProfile.changeConsentButton);

				// The label text depends only on whether the stored consent is personal.
				String prefix = view.getContext().getString(consentInfo.getConsent().isPersonal() ? getTextId(PERSONAL_CONSENT) : getTextId(NON_PERSONAL_CONSENT));
				consentLabel.setText(prefix);

				if (consentInfo.getConsent().isPersonal()) {
					final TextView helpText = view.findViewById(PlayerProfile.consentTitle);
					helpText.setText(view.getContext().getString(getTextId(CONSENT_TITLE)));

					// The timestamp is taken as epoch milliseconds and formatted with the
					// localized date pattern from idTable.
					Date resultDate = new Date(consentInfo.getTimestamp());
					resultText.setText(new SimpleDateFormat(view.getContext().getString(getTextId(DATE_FORMAT))).format(resultDate));

					revokeButton.setText(view.getContext().getString(getTextId(CHANGE_PERSONAL)));
				} else {
					final TextView helpText = view.findViewById(PlayerProfile.consentTitle);
					helpText.setText(view.getContext().getString(getTextId(NON_PERSONAL_CONSENT)));

					// The title already shows the non-personal text, so the label holding the same
					// string is hidden.
					consentLabel.setVisibility(View.GONE);
					resultText.setText(view.getContext().getString(getTextId(NON_PERSONAL_DESCRIPTION)));

					revokeButton.setText(view.getContext().getString(getTextId(CHANGE_NON_PERSONAL)));
				}

				// Opens a confirm dialog with the withdraw message; on yes it hides the summary,
				// withdraws consent through the application and closes only the confirm dialog,
				// leaving this fragment open.
				revokeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new ConsentConfirmDialog(
								requireActivity().getString(getTextId(CONFIRM_TITLE)),
								requireActivity().getString(getTextId(WITHDRAW_MESSAGE)),
								requireActivity().getString(getTextId(CONFIRM_YES)),
								requireActivity().getString(getTextId(CONFIRM_NO)),
								(dialog, which) -> {
									consentContainer.setVisibility(View.GONE);
									BaseApplication.getInstance().withdrawConsent();
									dialog.dismiss();
								}
						).show(getActivity().getSupportFragmentManager(), "ConsentConfirmationDialog");
					}
				});
			}
		}

		TextView storageText = view.findViewById(PlayerProfile.storageText);
		// Storage text is shown only when hasHtml and is parsed as HTML; its clicks go through
		// clickListener, where an id other than the named buttons opens linkUrl only when hasLink.
		if (!config.hasHtml) {
			storageText.setVisibility(View.GONE);
		} else {
			storageText.setText(Html.fromHtml(config.text), TextView.BufferType.SPANNABLE);
			storageText.setOnClickListener(clickListener);
		}

		TextView appLabel = view.findViewById(PlayerProfile.appLabel);
		// The APP_INFO template receives the app name as its format argument.
		appLabel.setText(view.getContext().getString(getTextId(APP_INFO), NetworkUtils.getAppName(view.getContext())));

		// These two strings are not per-language; they are inserted into the localized templates
		// below, rendered as HTML, and LinkMovementMethod makes the links in them clickable.
		String privacy = view.getContext().getString(StringIds.privacyPolicy);
		String partners = view.getContext().getString(StringIds.partners);

		TextView privacyButton = view.findViewById(PlayerProfile.privacyText);
		privacyButton.setText(Html.fromHtml(view.getContext().getString(getTextId(PRIVACY_TEXT), privacy)));
		privacyButton.setMovementMethod(LinkMovementMethod.getInstance());

		TextView partnersButton = view.findViewById(PlayerProfile.partnersText);
		partnersButton.setText(Html.fromHtml(view.getContext().getString(getTextId(PARTNERS_TEXT), partners)));
		partnersButton.setMovementMethod(LinkMovementMethod.getInstance());

		return view;
	}

	/**
	 * Dispatches by view id: link views, then email, then store, then any other view, which opens
	 * linkUrl only when hasLink.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String link = "";
			if (v.getId() == PlayerProfile.linkButton || v.getId() == PlayerProfile.linkText) {
				link = "";
			} else if (v.getId() == PlayerProfile.emailButton) {
				// The email goes to config.email with the device info from NetworkUtils, offered
				// through a chooser.
				Intent intent = IntentUtils.createEmailIntent(config.email, NetworkUtils.getDeviceInfo(v.getContext()));
				try {
					// Errors from starting the chooser, such as no app handling it, are caught and
					// ignored.
					startActivity(Intent.createChooser(intent, "E-Mail..."));
				} catch (Exception e) {
				}
				return;
			} else if (v.getId() == PlayerProfile.storeButton) {
				// The store URL is urlPrefix and urlSuffix joined around link, which this branch
				// leaves at its initial value.
				Intent intent = IntentUtils.createViewIntent(config.urlPrefix + link + config.urlSuffix);
				try {
					startActivity(intent);
				} catch (Exception e) {
				}
				return;
			} else if (!config.hasLink) {
				return;
			} else {
				link = config.linkUrl;
			}

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(link));
			// Opens the chosen link with any app that handles ACTION_VIEW.
			startActivity(i);
		}

	};

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only defers to super; config comes back from the arguments, not from saved state.
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Resets the stored consent before requesting it again from the host activity, then closes
	 * this fragment.
	 */
	private void onConsentConfirmed(DialogInterface dialog, int which) {
		AdsServiceLocator.getInstance().resetConsent();
		AdsServiceLocator.getInstance().requestConsent(getActivity());
		dismiss();
	}

	/**
	 * Revoke confirmation uses REVOKE_MESSAGE; yes leads to onConsentConfirmed.
	 */
	private void onRevokeClicked(View v) {
		new ConsentConfirmDialog(
				requireActivity().getString(getTextId(CONFIRM_TITLE)),
				requireActivity().getString(getTextId(REVOKE_MESSAGE)),
				requireActivity().getString(getTextId(CONFIRM_YES)),
				requireActivity().getString(getTextId(CONFIRM_NO)),
				(dialog, which) -> onConsentConfirmed(dialog, which)
		).show(getActivity().getSupportFragmentManager(), "ConsentConfirmationDialog");
	}

}
