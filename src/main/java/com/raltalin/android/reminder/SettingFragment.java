/*
 * Builds the settings tab shown inside TabHostActivity. It has a profile header whose picture
 * Picasso loads from the user's Facebook id, and whose tint is animated toward a color that
 * Palette picks from that picture. Rows open the FAQ, the credits, the store listing, a share
 * chooser and a Facebook page. The auto-accept row flips a flag in AppCache and keeps a
 * cross-fading icon in step with it. Logout asks for confirmation and calls AppApi.logout; it ends
 * the session and returns to IntroActivity only when the call succeeds. The view and all its
 * listeners are built once per fragment instance and then reused.
 */
package com.raltalin.android.reminder;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.raltalin.android.framework.http.AppHttpCallback;
import com.raltalin.android.framework.http.AppHttpResponse;
import com.raltalin.android.framework.http.DTOParser;
import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Constants;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.component.MySweetAlertDialog;
import com.raltalin.android.reminder.component.TypeWriter;
import com.raltalin.android.reminder.http.AppApi;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A simple {@link Fragment} subclass.
 */
public class SettingFragment extends Fragment {

    /**
     * The inflated layout is cached here. Once it is set, onCreateView returns it unchanged, so
     * the lookups, the image load and the listener setup run only on the first call.
     */
    private View rootView = null;
    private RelativeLayout logoutButton, rateUsWrapper
            , creditWrapper, autoAcceptWrapper, shareWrapper
            , faqWrapper, profileWrapper, fbShareWrapper;
    private ImageView profilePict, profileBackgroundImageView;
    private TypeWriter profileName;
    private TextView toolbarTitleText;
    private ProgressDialog progressDialog;
    /**
     * Holds the dialog from the latest logout tap. The confirm handler and the HTTP callbacks read
     * this field rather than their own parameter, so a newer tap changes which dialog they update.
     */
    private MySweetAlertDialog sweetAlertDialog;
    /**
     * A single drawable whose visible layer encodes the auto-accept flag: the first layer means on
     * and the second layer means off.
     */
    private TransitionDrawable transitionDrawable;

    public SettingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        // The shared toolbar's title is rewritten on every resume. This relies on toolbarTitleText
        // having been found in onCreateView, which the lifecycle runs before onResume.
        super.onResume();
        Util.analyticLogScreen(getActivity(), Constants.ANALYTICS_SCREEN_PROFILE);
        toolbarTitleText.setText(getString(R.string.settings_toolbar_title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the Facebook SDK before any view exists, so LoginManager is ready when the
        // logout handler calls it.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When the view is requested again, the existing hierarchy is returned with its listeners,
        // loaded picture and animation state intact.
        if(rootView != null) {
            return rootView;
        }

        // The cast assumes the host is TabHostActivity. The toolbar belongs to the activity's
        // layout, not the fragment's, so it is looked up through the activity.
        Toolbar toolbar = (Toolbar) ((TabHostActivity) getActivity()).findViewById(R.id.toolbar);
        toolbarTitleText = (TextView) toolbar.findViewById(R.id.toolbarTitleText);

        rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        profileWrapper = (RelativeLayout) rootView.findViewById(R.id.profileWrapper);
        profileBackgroundImageView = (ImageView) rootView.findViewById(R.id.profileBackgroundImageView);
        profilePict = (ImageView) rootView.findViewById(R.id.profilePict);
        profileName = (TypeWriter) rootView.findViewById(R.id.profileName);

        rateUsWrapper = (RelativeLayout) rootView.findViewById(R.id.rateUsWrapper);
        creditWrapper = (RelativeLayout) rootView.findViewById(R.id.creditWrapper);
        faqWrapper = (RelativeLayout) rootView.findViewById(R.id.faqWrapper);
        logoutButton = (RelativeLayout) rootView.findViewById(R.id.logoutButton);
        autoAcceptWrapper = (RelativeLayout) rootView.findViewById(R.id.autoAcceptWrapper);
        shareWrapper = (RelativeLayout) rootView.findViewById(R.id.shareWrapper);
        fbShareWrapper = (RelativeLayout) rootView.findViewById(R.id.fbShareWrapper);


        // Sets the starting tint. The palette animation below starts from this same color, so the
        // tint changes without a jump.
        profileBackgroundImageView.setColorFilter(getResources().getColor(R.color.setting_profile), PorterDuff.Mode.SCREEN);

        // Picasso holds only a weak reference to a Target. The setTag call after the load keeps
        // this one strongly reachable until the bitmap arrives.
        final Target target = new Target() {
            @Override
            public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from) {
                //Set it in the ImageView
                profilePict.setImageBitmap(bitmap);

                // Palette computes the swatches off the main thread and delivers them to this
                // listener.
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    public void onGenerated(Palette palette) {
                        // Get the light vibrant and light muted swatches based on the bitmap
                        Palette.Swatch lightVibrantSwatch = palette.getLightVibrantSwatch();
                        Palette.Swatch lightMutedSwatch = palette.getLightMutedSwatch();
                        // Everything depends on the light vibrant swatch. Without it, neither the
                        // tint nor the name color changes, even when a light muted swatch exists.
                        if (lightVibrantSwatch != null) {

                            if(lightMutedSwatch != null){
                                profileName.setTextColor(lightMutedSwatch.getBodyTextColor());
                            }

                            // Interpolates from the setting_profile color to the swatch's RGB over
                            // one second, with ArgbEvaluator blending the channels.
                            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), getResources().getColor(R.color.setting_profile), lightVibrantSwatch.getRgb());
                            colorAnimation.setDuration(1000);
                            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    // Each animation frame re-applies the SCREEN filter with the
                                    // current interpolated color, which lightens the background
                                    // image toward that color.
                                    profileBackgroundImageView.setColorFilter(((Integer) animator.getAnimatedValue()).intValue(), PorterDuff.Mode.SCREEN);
                                }
                            });
                            colorAnimation.start();
                        }
                    }
                });

            }

            // Left empty, so a failed load changes neither profilePict nor the header tint.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // The URL is IMAGE_URL_FRONT + the cached own Facebook id + IMAGE_URL_BACK. The result
        // goes to the target above rather than straight into a view.
        Picasso.with(getActivity())
                .load(Constants.IMAGE_URL_FRONT + AppCache.getOwnFbId() + Constants.IMAGE_URL_BACK)
                .placeholder(R.drawable.ic_profile_loading)
                .error(R.drawable.ic_profile_error)
                .into(target);

        profilePict.setTag(target);

        // The displayed name comes from AppCache, not from a network call.
        profileName.animateText(AppCache.getOwnName());

        faqWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FaQActivity.class);
                startActivity(intent);
            }
        });

        // Cross-fade makes the first layer fade out while the second fades in, instead of the
        // second layer being drawn over an opaque first layer.
        transitionDrawable = (TransitionDrawable) getResources().getDrawable(R.drawable.transition_icon);
        transitionDrawable.setCrossFadeEnabled(true);

        //auto accept reminder
        final TextView autoAccept = (TextView) rootView.findViewById(R.id.autoAccept);
        ImageView autoAcceptLogo = (ImageView) rootView.findViewById(R.id.autoAcceptLogo);
        autoAcceptLogo.setImageDrawable(transitionDrawable);

        if(AppCache.isAutoAcceptReminder()) {
            autoAccept.setText(getString(R.string.settings_auto_accept_on));
        } else {
            //off
            autoAccept.setText(getString(R.string.settings_auto_accept_off));
            // A zero-length transition jumps straight to the second layer, so an off flag shows
            // the off icon at once with no animation.
            transitionDrawable.startTransition(0);
        }

        autoAcceptWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag, not a local copy, decides the direction of each toggle. The
                // flag and the drawable's layer must therefore stay in step.
                if(AppCache.isAutoAcceptReminder()) {
                    //on -> off
                    AppCache.updateAutoAcceptReminder(false);

                    // Moves to the second (off) layer in 500 ms. The reverse call in the other
                    // branch returns to the first (on) layer, so the icon always matches the value
                    // just written.
                    transitionDrawable.startTransition(500);

                    autoAccept.setText(getString(R.string.settings_auto_accept_off));

                } else {
                    //off -> on
                    AppCache.updateAutoAcceptReminder(true);

                    transitionDrawable.reverseTransition(500);

                    autoAccept.setText(getString(R.string.settings_auto_accept_on));
                }



            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap creates a new dialog and replaces the field's reference to any earlier
                // one.
                sweetAlertDialog = new MySweetAlertDialog(getActivity(), MySweetAlertDialog.CUSTOM_IMAGE_TYPE);
                sweetAlertDialog.setTitleText(getString(R.string.general_confirm));
                sweetAlertDialog.setCustomImage(R.drawable.ic_information);
                sweetAlertDialog.setContentText(getString(R.string.setting_dialog_content));
                sweetAlertDialog.setConfirmText(getString(R.string.general_yes))
                        .setConfirmClickListener(new MySweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(MySweetAlertDialog sDialog) {

                                // The same dialog is reused as a progress indicator: the title and
                                // confirm text are cleared and the cancel button is hidden while
                                // the request runs.
                                sweetAlertDialog.setTitleText("")
                                        .setContentText(getString(R.string.general_please_wait))
                                        .showCancelButton(false)
                                        .setConfirmText("");

                                sweetAlertDialog.changeAlertType(MySweetAlertDialog.PROGRESS_TYPE);

                                sweetAlertDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.my_primary_light_color));

                                // The server's answer decides the outcome. On success the user is
                                // logged out locally; on failure the dialog turns into a warning
                                // and all local login state is kept.
                                AppApi.logout(new AppHttpCallback() {
                                    @Override
                                    public void onSuccess(AppHttpResponse response) {
                                        if (sweetAlertDialog != null) {
                                            sweetAlertDialog.dismiss();
                                        }
                                        // The Facebook session and cached user data end only
                                        // after the server confirms logout.
                                        LoginManager.getInstance().logOut();
                                        AppCache.clearUserData();

                                        // NEW_TASK together with finishing the host activity makes
                                        // IntroActivity the next screen. The "IsLogout" extra
                                        // marks this start as coming from logout.
                                        Intent intent = new Intent(getActivity(), IntroActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("IsLogout", true);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }

                                    @Override
                                    public void onFailure(AppHttpResponse response) {
                                        // The failure message is parsed by DTOParser, and its
                                        // message field becomes the dialog text. The dialog stays
                                        // open with an OK button.
                                        DTOParser dtoParser = DTOParser.parse(response.getMessage());
                                        if (sweetAlertDialog != null) {
                                            sweetAlertDialog.setTitleText(getString(R.string.general_info))
                                                    .setContentText(dtoParser.message)
                                                    .setCustomImage(R.drawable.ic_failed)
                                                    .setConfirmText(getString(R.string.general_ok))
                                                    .changeAlertType(MySweetAlertDialog.WARNING_TYPE);
                                        }
                                    }
                                });
                            }
                        });

                // The cancel button exists only at the confirmation stage. Cancelling closes the
                // dialog without sending any request.
                sweetAlertDialog.showCancelButton(true);
                sweetAlertDialog.setCancelText(getString(R.string.general_cancel));
                sweetAlertDialog.setCancelClickListener(new MySweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(MySweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                });
                sweetAlertDialog.show();
            }
        });

        creditWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openCredit = new Intent(getActivity(), BrowserActivity.class);
                openCredit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                // The credits page address is handed to BrowserActivity under the "webContent"
                // key.
                bundle.putString("webContent", "http://credits.example/credit.html");
                openCredit.putExtras(bundle);
                startActivity(openCredit);
            }
        });

        rateUsWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on the app's store listing lets whichever installed app handles that
                // link open it.
                Intent rateUsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.raltalin.android.reminder"));
                startActivity(rateUsIntent);
            }
        });

        shareWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Oii - Never Forget");
                    String shareContent = "Remind your forgetful friends with Oii\n\n";
                    // Appending the Uri adds its string form, so the text is the sentence, a blank
                    // line, then the link.
                    shareContent += Uri.parse("https://play.google.com/store/apps/details?id=com.raltalin.android.reminder");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                    startActivity(Intent.createChooser(shareIntent, "Choose one"));
                } catch (Exception e) {
                }
            }
        });

        fbShareWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fbShareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page"));
                startActivity(fbShareIntent);
            }
        });

        return rootView;
    }

}
