/*
 * Shows an intro screen with a swipeable pager whose titles and images move, rotate, scale and
 * fade as the user swipes, plus two splash panels that slide apart on a plain launch. Tapping the
 * login button starts a Facebook login. Its result reaches the callback registered on
 * callbackManager only because onActivityResult forwards it there. On success a Graph request
 * fetches the user's id, and fbLogin sends that id with the access token to the app server behind
 * a non-cancelable progress dialog. A successful reply caches the user and replaces this activity
 * with TabHostActivity; a failed one turns the dialog into a warning.
 */
package com.raltalin.android.reminder;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.valvidor.sparklemotion.Page;
import com.valvidor.sparklemotion.SparkleMotion;
import com.valvidor.sparklemotion.animations.AlphaAnimation;
import com.valvidor.sparklemotion.animations.RotationAnimation;
import com.valvidor.sparklemotion.animations.ScaleAnimation;
import com.valvidor.sparklemotion.animations.TranslationAnimation;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.raltalin.android.framework.http.AppHttpCallback;
import com.raltalin.android.framework.http.AppHttpResponse;
import com.raltalin.android.framework.http.DTOParser;
import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Constants;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.adapter.IntroViewAdapter;
import com.raltalin.android.reminder.component.MySweetAlertDialog;
import com.raltalin.android.reminder.http.AppApi;
import com.raltalin.android.reminder.model.UserInfoDTO;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONObject;

public class IntroActivity extends AppCompatActivity {

    /**
     * The indicator follows the pager's position once onCreate binds it to the pager.
     */
    private ViewPager viewPager; private CircleIndicator pageIndicator;
    /**
     * Two panels that cover the screen at launch; openDoorAnimation slides them away, or onCreate
     * hides them at once.
     */
    private RelativeLayout splashLayoutLeft, splashLayoutRight;
    private ShimmerTextView splashText, splashText2;
    private Button fbLoginButton;
    /**
     * Receives the login result from onActivityResult and hands it to the callback registered in
     * onCreate.
     */
    private CallbackManager callbackManager;
    /**
     * Kept as a field so the server callbacks in fbLogin can later dismiss it or turn it into a
     * warning.
     */
    private MySweetAlertDialog sweetAlertDialog;

    @Override
    public void onResume() {
        // Logs the intro screen to analytics on every resume, not only on first creation.
        super.onResume(); Util.analyticLogScreen(this, Constants.ANALYTICS_SCREEN_INTRODUCTION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        IntroViewAdapter introViewAdapter = new IntroViewAdapter(this);
        viewPager.setAdapter(introViewAdapter);

        pageIndicator = (CircleIndicator) findViewById(R.id.pageIndicator);
        pageIndicator.setViewPager(viewPager);

        // Both the SDK and the app cache are set up before the login callback and fbLogin, which
        // use them, can run.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppCache.init(getApplicationContext());

        splashText = (ShimmerTextView) findViewById(R.id.splashText);
        Shimmer shimmer = new Shimmer();
        shimmer.start(splashText);

        splashText2 = (ShimmerTextView) findViewById(R.id.splashText2);
        Shimmer shimmer2 = new Shimmer();
        // The second line's shimmer starts 200 ms after the first, so the two sweep out of step.
        shimmer2.setStartDelay(200);
        shimmer2.start(splashText2);

        splashLayoutLeft = (RelativeLayout) findViewById(R.id.splashLayoutLeft);
        splashLayoutRight = (RelativeLayout) findViewById(R.id.splashLayoutRight);
        // An intent that carries any extras skips the splash, and both panels are hidden at once;
        // an intent without extras plays the door animation.
        if(getIntent() != null && getIntent().getExtras() != null) {
            splashLayoutLeft.setVisibility(View.GONE);
            splashLayoutRight.setVisibility(View.GONE);
        } else {
            openDoorAnimation();
        }

        fbLoginButton = (Button) findViewById(R.id.fbLoginButton);
        callbackManager = CallbackManager.Factory.create();
        // The callback runs only after onActivityResult passes the login result to
        // callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                Util.log("FB Token : "+loginResult.getAccessToken());
                // The token string is captured here, before the asynchronous Graph request, so the
                // inner callback can still pass it to the server.
                final String tokenString = loginResult.getAccessToken().getToken();

                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                Util.log("FB Response: "+object.toString());
                                try {

                                    // optString returns a default value instead of throwing when a
                                    // field is missing from the Graph response.
                                    String fbid = object.optString("id");
                                    String name = object.optString("name");
                                    String email = object.optString("email");

                                    Util.log(fbid+" | "+name+" | "+email);

                                    // Only the id and the token go to the server; the name and
                                    // email are just logged.
                                    fbLogin(fbid, tokenString);

                                }catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                Bundle parameters = new Bundle();
                // Asks the Graph API for just these three fields, which the callback above reads.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                Util.log("Error = "+exception.getMessage());
            }
        });

        fbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login result comes back through onActivityResult to the callback registered
                // in onCreate.
                LoginManager.getInstance().logInWithReadPermissions(IntroActivity.this,
                        Arrays.asList("public_profile", "user_friends", "email"));

                try {
                    PackageInfo info = getPackageManager().getPackageInfo(
                            "com.raltalin.android.reminder",
                            PackageManager.GET_SIGNATURES);
                    for (Signature signature : info.signatures) {
                        MessageDigest md = MessageDigest.getInstance("SHA");
                        md.update(signature.toByteArray());
                        Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                    }
                } catch (PackageManager.NameNotFoundException e) {

                } catch (NoSuchAlgorithmException e) {

                }
            }
        });

        // Binds the page-driven animations to the pager, which already has its adapter.
        initIntroPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what delivers the login outcome to the FacebookCallback registered in
        // onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /** SERVER INTEGRATION **/
    private void fbLogin(final String fbid, final String fbtoken) {

        // 5 = progress dialog type
        sweetAlertDialog = new MySweetAlertDialog(IntroActivity.this, MySweetAlertDialog.PROGRESS_TYPE);
                // The dialog is stored in the field before the request starts, so both callbacks
                // below can reach it.
                sweetAlertDialog.getProgressHelper().setBarColor(getResources()
                .getColor(R.color.my_primary_light_color));
        sweetAlertDialog.setTitleText("");
        sweetAlertDialog.setContentText(getString(R.string.general_please_wait));
        // Because it can't be cancelled, the dialog stays up until a callback dismisses it or
        // turns it into a warning.
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();

        // On success, the cached name and ids come from the server's user record, not from the
        // Graph response.
        AppApi.fbLogin(fbid, fbtoken, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {

                Util.log("fbLogin response = "+response.getMessage());
                DTOParser dto = DTOParser.parse(response.getMessage());
                // isSuccess is read from the parsed body, so a request that reached the server can
                // still fail here and show the server's message.
                if(dto.isSuccess) {
                    if(sweetAlertDialog != null) {
                        sweetAlertDialog.dismiss();
                    }

                    UserInfoDTO userInfoDTO = dto.result(UserInfoDTO.class);
                    // Caches the server's name, fbId and id together with the token that was sent;
                    // the second argument is passed as null.
                    AppCache.saveUserData(userInfoDTO.name, null, userInfoDTO.fbId, fbtoken, userInfoDTO.id);

                    Intent intent = new Intent(IntroActivity.this, TabHostActivity.class);
                    // finish() below removes the intro from the back stack, so pressing Back on
                    // the tab screen does not return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    // Marks this launch as a first-time login, for TabHostActivity to read.
                    bundle.putBoolean("IsFirstTimeLogin", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();

                } else {
                    if(sweetAlertDialog != null) {
                        // The open progress dialog is reused: its spinner turns into a warning
                        // that shows the server's message and an OK button.
                        sweetAlertDialog.setTitleText(getString(R.string.general_info))
                                .setContentText(dto.message)
                                .setConfirmText(getString(R.string.general_ok))
                                .changeAlertType(MySweetAlertDialog.WARNING_TYPE);
                    }
                }

            }
            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log("fbLogin failure = "+response.getMessage());
                // The failure body is still parsed so that the server's message appears in the
                // warning.
                DTOParser dto = DTOParser.parse(response.getMessage());

                if(sweetAlertDialog != null) {
                    sweetAlertDialog.setTitleText(getString(R.string.general_info))
                            .setContentText(dto.message)
                            .setConfirmText(getString(R.string.general_ok))
                            .changeAlertType(MySweetAlertDialog.WARNING_TYPE);
                }
            }
        });
    }

    private void initIntroPage() {

        // Page.pageRange(0,1) ties the effect to the swipe from page 0 to page 1, moving the title
        // horizontally from 0 to the window-size value at index 0.
        TranslationAnimation pageOneAnim = new TranslationAnimation(Page.pageRange(0,1), 0, 0, Util.getWindowSize(this)[0], 0, true);
        SparkleMotion.with(viewPager).animate(pageOneAnim).on(R.id.introTitlePageOne);
        // The image on the same page moves vertically instead, by the window-size value at index
        // 1.
        TranslationAnimation pageOneImageAnim = new TranslationAnimation(Page.pageRange(0,1), 0, 0, 0, Util.getWindowSize(this)[1], true);
        SparkleMotion.with(viewPager).animate(pageOneImageAnim).on(R.id.introImagePageOne);

        // Turns the second page's title from 0 to 180 degrees across pages 0 to 2.
        RotationAnimation pageTwoAnim = new RotationAnimation(Page.pageRange(0,2), 0, 180);
        SparkleMotion.with(viewPager).animate(pageTwoAnim).on(R.id.introTitlePageTwo);
        // The same image shrinks from full size to 0.05 on page 1 and fades from 1 to 0 on page 2,
        // so each effect covers its own stretch of the swipe.
        ScaleAnimation pageTwoImageAnim = new ScaleAnimation(Page.singlePage(1), 1f, 1f, 0.05f, 0.05f);
        AlphaAnimation pageTwoAlphaAnim = new AlphaAnimation(Page.singlePage(2), 1f, 0f);
        SparkleMotion.with(viewPager).animate(pageTwoImageAnim).on(R.id.introImagePageTwo);
        SparkleMotion.with(viewPager).animate(pageTwoAlphaAnim).on(R.id.introImagePageTwo);

        // The negated value sends the third title upward while its image slides sideways, both
        // over pages 1 to 2.
        TranslationAnimation pageThreeAnim = new TranslationAnimation(Page.pageRange(1,2), 0, 0, 0, -(Util.getWindowSize(this)[1]), true);
        SparkleMotion.with(viewPager).animate(pageThreeAnim).on(R.id.introTitlePageThree);
        TranslationAnimation pageThreeImageAnim = new TranslationAnimation(Page.pageRange(1,2), 0, 0, Util.getWindowSize(this)[0], 0, true);
        SparkleMotion.with(viewPager).animate(pageThreeImageAnim).on(R.id.introImagePageThree);

    }

    /**
     * Slides the two splash panels apart using the translate_left and translate_right animation
     * resources.
     */
    private void openDoorAnimation() {
        Animation translateLeftAnim = AnimationUtils.loadAnimation(this, R.anim.translate_left);
        // setFillAfter keeps each panel at its end position; without it the panels would snap back
        // and cover the screen again.
        translateLeftAnim.setFillAfter(true);
        splashLayoutLeft.startAnimation(translateLeftAnim);
        Animation translateRightAnim = AnimationUtils.loadAnimation(this, R.anim.translate_right);
        translateRightAnim.setFillAfter(true);
        splashLayoutRight.startAnimation(translateRightAnim);
    }
}
