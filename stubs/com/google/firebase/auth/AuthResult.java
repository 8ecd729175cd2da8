/* Stand-in for a Firebase Auth sign-in result (see FirebaseAuth). */
package com.google.firebase.auth;

public class AuthResult {
}
