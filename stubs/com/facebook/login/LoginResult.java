/*
 * Stand-in for the Facebook SDK (a sign-in service that no reachable registry serves as a usable
 * jar): only the members this project calls. Its screens are started for result on the activity
 * given, and their results come back through CallbackManager.
 */
package com.facebook.login;

public class LoginResult {
}
