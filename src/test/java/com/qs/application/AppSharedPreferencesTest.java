package com.qs.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draverio.jackson.JacksonUtils;
import com.draverio.sharepreferences.ManageSharedPreferences;
import com.fasterxml.jackson.core.type.TypeReference;
import com.qs.model.Response;
import com.qs.model.UserResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSharedPreferencesTest {

    /** The login answer's user is stored as JSON, read back whole, and null logs out. */
    @Test
    public void storesLoginAndNullClearsIt() throws Exception {
        ManageSharedPreferences.setNameSharedPreferences("ICU554");
        ManageSharedPreferences.newInstance(RuntimeEnvironment.getApplication());
        Response<UserResponse> login = JacksonUtils.getJsonMapper().readValue("{\"statusCode\":true,\"message\":\"ok\","
                + "\"data\":{\"id\":7,\"name\":\"Bác sĩ An\",\"email\":\"an@example.com\",\"phone\":\"0901\",\"address\":\"Huế\","
                + "\"type\":\"doctor\",\"chuyenkhoa\":\"ho_hap\",\"avatar\":\"upload/avatar/7.jpg\",\"api_token\":\"tok7\"}}",
                new TypeReference<Response<UserResponse>>() {});
        login.getData().setPhone("0902");

        AppSharedPreferences.putLogin("login", login.getData());
        UserResponse user = AppSharedPreferences.getLogin("login");

        assertEquals(7, user.getId());
        assertEquals("tok7", user.getApiToken());
        assertEquals("Bác sĩ An|an@example.com|0902|Huế|doctor|ho_hap|upload/avatar/7.jpg",
                String.join("|", user.getName(), user.getEmail(), user.getPhone(), user.getAddress(),
                        user.getType(), user.getChuyenKhoa(), user.getAvatar()));

        AppSharedPreferences.putLogin("login", null);
        assertNull(AppSharedPreferences.getLogin("login"));
    }
}
