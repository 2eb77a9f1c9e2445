package com.renriza.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AccountRequestsTest {

    @Test
    public void signupPayloadCarriesCredentialsAndContactInfoAsJson() {
        EmailSubscription basic = new EmailSubscription();
        basic.setName("basic");
        basic.setSubscribed(true);
        List<EmailSubscription> emailLists = new ArrayList<>();
        emailLists.add(basic);
        Properties contactInfo = new Properties();
        contactInfo.put("emailLists", emailLists);
        contactInfo.setProperty("phone", "555");

        JsonObject body = AccountRequests.buildSignupPayload("ann", "pw", "ann@example.com", contactInfo);

        assertEquals("{\"username\":\"ann\",\"password\":\"pw\",\"email\":\"ann@example.com\","
                + "\"emailLists\":[{\"name\":\"basic\",\"subscribed\":true}],\"phone\":\"555\"}",
                sorted(body).toString());
        assertFalse(AccountRequests.buildSignupPayload("ann", "pw", "e", null).has("emailLists"));
    }

    /** Properties is a hash table, so the contact entries come in no fixed order. */
    private static JsonObject sorted(JsonObject body) {
        JsonObject out = new JsonObject();
        for (String key : new String[] {"username", "password", "email", "emailLists", "phone"})
            out.add(key, body.get(key));
        assertEquals(out.size(), body.size());
        return out;
    }
}
