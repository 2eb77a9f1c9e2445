package com.elmevel.tendsecure.events;

/**
 * Posted after a successful sign-up, so the login page fills in the new account.
 */
public class AAOnSignUpFinishedEvent {
}
