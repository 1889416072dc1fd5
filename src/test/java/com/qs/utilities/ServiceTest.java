package com.qs.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.WithServer;
import com.qs.application.ICUApplication;
import com.qs.model.PatientData;
import com.qs.model.PatientResponse;
import com.qs.model.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends WithServer {

    private static Answer<Response<PatientResponse>> allPatients(int page) throws Exception {
        Answer<Response<PatientResponse>> answer = new Answer<>();
        Service.getAllPatient("", false, false, page, new TypeReference<Response<PatientResponse>>() {
        }, answer);
        return answer.await();
    }

    /** No token, no list; after register and login the stored user's token authorises it, 10 a page. */
    @Test
    public void loginTokenAuthorisesPatientListPagedByTen() throws Exception {
        assertEquals("Unauthenticated", allPatients(1).error.getMessage());

        register("an@example.com");
        ICUApplication.setUser(login("an@example.com", "matkhau").success().getData());
        for (int i = 1; i <= 11; i++) createPatient("Bệnh nhân " + i, "3", 0);

        assertEquals(10, allPatients(1).success().getData().getData().size());
        List<PatientData> lastPage = allPatients(2).success().getData().getData();
        assertEquals(1, lastPage.size());
        assertEquals("Bệnh nhân 1", lastPage.get(0).getTenBenhNhan());
    }

    /** The history recording goes up as KhamFragment sends it and PlayerUtils fetches it back at the returned path. */
    @Test
    public void historyAudioIsServedBackAtReturnedPath() throws Exception {
        register("binh@example.com");
        ICUApplication.setUser(login("binh@example.com", "matkhau").success().getData());
        PatientData patient = createPatient("Trần Thị Bình", "3", 0);
        byte[] audio = "#!AMR\n recorded history".getBytes(StandardCharsets.UTF_8);
        File recording = new File(ICUApplication.PATH_FOLDER_PROJECT, "benhsu.mp3");
        Files.write(recording.toPath(), audio);
        patient.setRecordFileUrl("file://" + recording.getAbsolutePath());

        Answer<Response<PatientData>> updated = new Answer<>();
        Service.updatePatient(patient, new TypeReference<Response<PatientData>>() {
        }, updated);
        String path = updated.success().getData().getBenhSuAudioUrl();
        assertTrue(path, path.startsWith("upload/"));

        File cache = new File(ICUUtilities.getFileSaveAudio("BenhNhan", patient.getMaBenhNhan()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        PlayerUtils.getInstance().play(path, cache.getAbsolutePath());
        waitFor(() -> PlayerUtils.getInstance().isPlaying(path));
        assertArrayEquals(audio, Files.readAllBytes(cache.toPath()));
        PlayerUtils.getInstance().stop();
    }

    /** A wrong password reaches onError with the server's message. */
    @Test
    public void refusedLoginReachesOnErrorWithServerMessage() throws Exception {
        register("chi@example.com");
        assertEquals("Email hoặc mật khẩu không đúng", login("chi@example.com", "sai").error.getMessage());
    }
}
