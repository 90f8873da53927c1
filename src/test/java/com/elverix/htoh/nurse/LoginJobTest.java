package com.elverix.htoh.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.elverix.htoh.nurse.main.MainActivity;
import com.lanrefen.healson.db.user.UserServer;

import org.junit.Test;

public class LoginJobTest extends JobTestBase {

    @Test
    public void loginOpensMainWithTheNursesOldies() throws Exception {
        MainActivity main = loginToMain("nurse01", "123456");
        assertEquals("nurse01", UserServer.getInstance(main).queryNowUser().getUsername());
        assertNotNull(NurseApplication.getOldie("nurse_record"));
    }
}
