/*
 * Robolectric tests of the home screen and the screens it opens. Most tests begin from
 * AppTestSupport.startToHome and check results by popping the intents Home started. Those intents
 * must carry the right target and TYPE and LANGUAGE extras. The pack buttons are checked by their
 * tags, a purchase by the spinner and alert it leaves behind, and About by its texts, fonts and
 * header contrast. The contrast and luminance helpers turn two packed ARGB ints into a WCAG
 * contrast ratio. The last test clears PropertyVo's singleton to see Home send the user back to
 * the splash screen.
 */
package com.selvirel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.selvirel.android.activities.AboutActivity;
import com.selvirel.android.activities.AudioListActivity;
import com.selvirel.android.activities.HomeActivity;
import com.selvirel.android.activities.SplashScreenActivity;
import com.selvirel.android.activities.VideoListActivity;
import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.customviews.BottomPackViews;
import com.selvirel.android.property.PropertyVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Clicks the view with id entry and pops the intent Home started from it. Each call consumes
     * one started intent, so calls in a row each see their own click's intent rather than an
     * earlier one.
     */
    private static void assertOpens(HomeActivity home, int entry, Class<?> screen, String type, boolean english) {
        home.findViewById(entry).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getStringExtra("TYPE"));
        // The default passed is the opposite of the expected value, so an intent lacking the
        // LANGUAGE extra fails instead of passing by luck of the default.
        assertEquals(english, next.getBooleanExtra("LANGUAGE", !english));
    }

    @Test
    public void entriesOpenListsPerLanguageAndAbout() {
        HomeActivity home = AppTestSupport.startToHome();
        assertOpens(home, R.id.id_english_audio_btn, AudioListActivity.class, "Audio", true);
        assertOpens(home, R.id.id_english_video_btn, VideoListActivity.class, "Video", true);
        assertOpens(home, R.id.id_tamil_audio_btn, AudioListActivity.class, "Audio", false);
        assertOpens(home, R.id.id_tamil_video_btn, VideoListActivity.class, "Video", false);
        // About is checked for its target class only; no TYPE or LANGUAGE extras are asserted for
        // it.
        home.findViewById(R.id.id_about_btn).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // English pack buttons are tagged with the type plus _En, the Tamil ones with the bare
        // type.
        assertEquals("Video_En", ((BottomPackViews) home.findViewById(R.id.id_english_video_pack)).mVideoButton.getTag());
        assertEquals("Audio_En", ((BottomPackViews) home.findViewById(R.id.id_english_audio_pack)).mAudioButton.getTag());
        assertEquals("Video", ((BottomPackViews) home.findViewById(R.id.id_tamil_video_pack)).mVideoButton.getTag());
        assertEquals("Audio", ((BottomPackViews) home.findViewById(R.id.id_tamil_audio_pack)).mAudioButton.getTag());
    }

    @Test
    public void buyingAPackIsAnsweredUnpaid() {
        HomeActivity home = AppTestSupport.startToHome();
        BottomPackViews englishVideo = home.findViewById(R.id.id_english_video_pack);
        // The progress wheel is found by position as the second child of the button's parent, so
        // reordering that layout breaks this lookup.
        View wheel = ((android.view.ViewGroup) englishVideo.mVideoButton.getParent()).getChildAt(1);

        englishVideo.mVideoButton.performClick();
        assertEquals(View.VISIBLE, wheel.getVisibility());
        // Two seconds of main-looper time let the delayed reply run. After it the wheel is gone
        // and the alert names the pack by its tag, Video_En.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(View.GONE, wheel.getVisibility());
        assertEquals("The Video_En pack was not bought.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * The contrast ratio of two colours as WCAG reckons it: 1 for the same colour, 21 for black on white.
     */
    private static double contrast(int first, int second) {
        double lighter = Math.max(luminance(first), luminance(second));
        double darker = Math.min(luminance(first), luminance(second));
        // Adding 0.05 to both sides keeps the ratio finite for black. For example, white on grey
        // 128 gives 1.05 / (0.216 + 0.05) ≈ 3.9, below the 4.5 the About test needs.
        return (lighter + 0.05) / (darker + 0.05);
    }

    /**
     * Relative luminance of an ARGB int, from 0 for black to 1 for white; alpha is ignored.
     */
    private static double luminance(int color) {
        double[] channels = {Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0};
        for (int i = 0; i < 3; i++) {
            // Each 0..1 sRGB channel is linearised: values up to 0.03928 scale straight down,
            // larger ones follow the 2.4 power curve. For example, 128/255 ≈ 0.502 becomes about
            // 0.216.
            channels[i] = channels[i] <= 0.03928 ? channels[i] / 12.92 : Math.pow((channels[i] + 0.055) / 1.055, 2.4);
        }
        // The weights sum to 1 and green counts most, so grey 128 has luminance about 0.216 and
        // white exactly 1.
        return 0.2126 * channels[0] + 0.7152 * channels[1] + 0.0722 * channels[2];
    }

    @Test
    public void aboutShowsItsTextsAndBackCloses() {
        HomeActivity home = AppTestSupport.startToHome();
        home.findViewById(R.id.id_about_btn).performClick();
        AboutActivity about = AppTestSupport.follow(home, AboutActivity.class).get();

        TextView title = about.findViewById(R.id.id_video_title);
        assertEquals("ABOUT", title.getText().toString());
        // Fonts are compared against the shared typefaces held in ConstantData.
        assertEquals(ConstantData.george_bold, title.getTypeface());
        int header = ((ColorDrawable) about.findViewById(R.id.id_header_lyt).getBackground()).getColor();
        // 4.5 is the WCAG minimum for normal-size text. The header colour is read from a
        // ColorDrawable background, so any other kind of background fails the cast here.
        assertTrue(contrast(title.getCurrentTextColor(), header) >= 4.5);
        assertEquals("KALIDHARMA UNDHIYAR", ((TextView) about.findViewById(R.id.id_about_text)).getText().toString());
        assertEquals(ConstantData.george_bold_italic, ((TextView) about.findViewById(R.id.abouttext4)).getTypeface());
        assertTrue(((TextView) about.findViewById(R.id.abouttext3)).getText().toString().contains("Nama Kirtan"));

        about.findViewById(R.id.id_back_img_btn).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void homeWithoutLectureDataGoesBackThroughTheSplash() {
        AppTestSupport.startToHome();
        // startToHome sets the app up first, then only the lecture-data singleton is dropped, as
        // when Home is recreated without it.
        PropertyVo.mInstance = null;
        // setup() runs create through resume. During that, Home must notice the missing data,
        // start the splash screen and finish.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
