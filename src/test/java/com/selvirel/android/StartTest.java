package com.selvirel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvirel.android.activities.HomeActivity;
import com.selvirel.android.property.PropertyVo;
import com.selvirel.android.property.VideoAudioProperty;
import com.selvirel.android.utilty.PreferenceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherFillsLectureDataAndOpensHome() {
        HomeActivity home = AppTestSupport.startToHome();

        ArrayList<VideoAudioProperty> englishAudio = PropertyVo.getmInstance().getmAudioVideoDetailMap("EnglishFileDetailsAudio");
        assertEquals(3, englishAudio.size());
        assertEquals("EAU1", englishAudio.get(0).getFileId());
        assertEquals("EAU3", englishAudio.get(2).getFileId());
        assertTrue(englishAudio.get(0).getAudioBoolean());
        assertEquals(false, englishAudio.get(1).getAudioBoolean());
        assertEquals("TVD2", PropertyVo.getmInstance().getmAudioVideoDetailMap("TamilFileDetailsVideo").get(1).getFileId());
        assertEquals(12, PropertyVo.getmInstance().getTotalDetailsList().size());
        assertEquals("small", PreferenceData.getInstance().getStringData("devicetype"));
        assertEquals(320, PreferenceData.getInstance().getData("width"));
        assertEquals(false, home.isFinishing());
    }
}
