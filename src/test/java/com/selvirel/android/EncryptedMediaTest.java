/*
 * Checks two utilities the players and the download list rely on. The encrypted-file data source
 * must decrypt an AES/CTR file from any start position and report each read's length exactly, and
 * the id list must survive conversion to its string form and back.
 */
package com.selvirel.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.selvirel.android.utilty.DataConvertor;
import com.selvirel.android.utilty.EncryptedFileDataSourceFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class EncryptedMediaTest {

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    /**
     * The length returned by open must equal the bytes read to the end, so the source can report
     * neither more nor less than it gives.
     */
    private static byte[] readAll(DataSource source, DataSpec spec) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long length = source.open(spec);
        byte[] buffer = new byte[4000];
        int read;
        while ((read = source.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, read);
        }
        source.close();
        assertEquals(length, out.size());
        return out.toByteArray();
    }

    @Test
    public void dataSourceDecryptsFromAnyPosition() throws Exception {
        SecretKeySpec key = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");
        IvParameterSpec iv = new IvParameterSpec("0123456789abcdef".getBytes());
        // 100001 bytes is 6250 blocks of 16 plus 1, so the file ends in a partial block.
        byte[] plain = AppTestSupport.mediaBytes("lecture", 100001);
        Cipher encrypt = Cipher.getInstance("AES/CTR/NoPadding");
        encrypt.init(Cipher.ENCRYPT_MODE, key, iv);
        File file = mTemp.newFile("EAU1.mp3");
        Files.write(file.toPath(), encrypt.doFinal(plain));

        // made as the players make it
        Cipher decrypt = Cipher.getInstance("AES/CTR/NoPadding");
        // The cipher starts at the file's first block; reads from a later position only work if
        // the source moves the counter to that position's block.
        decrypt.init(Cipher.DECRYPT_MODE, key, iv);
        DataSource source = new EncryptedFileDataSourceFactory(decrypt, key, iv, new DefaultBandwidthMeter()).createDataSource();
        Uri uri = Uri.fromFile(file);

        assertArrayEquals(plain, readAll(source, new DataSpec(uri, 0, -1)));
        // 1600 is exactly block 100; 12345 is 9 bytes into block 771 (771 × 16 = 12336); 70007 is
        // 7 bytes into block 4375, and that read stops 100 bytes later, at 70107.
        assertArrayEquals(Arrays.copyOfRange(plain, 1600, plain.length), readAll(source, new DataSpec(uri, 1600, -1)));
        assertArrayEquals(Arrays.copyOfRange(plain, 12345, plain.length), readAll(source, new DataSpec(uri, 12345, -1)));
        assertArrayEquals(Arrays.copyOfRange(plain, 70007, 70107), readAll(source, new DataSpec(uri, 70007, 100)));
    }

    @Test
    public void downloadedIdListSurvivesItsStringForm() {
        ArrayList<String> ids = new ArrayList<>(Arrays.asList("EAU1", "EAU2", "TAU3"));
        DataConvertor convertor = DataConvertor.getInstance();
        // The round trip keeps order, and an empty list comes back empty rather than holding one
        // empty string.
        assertEquals(ids, convertor.String2List(convertor.list2String(ids)));
        assertTrue(convertor.String2List(convertor.list2String(new ArrayList<String>())).isEmpty());
    }
}
