// Stand-in for Firebase Auth's AuthResult: the result of a sign-in, read by nothing here.
package com.google.firebase.auth;

public interface AuthResult {
}
