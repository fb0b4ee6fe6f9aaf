// Stand-in for Firebase Authentication, which no registry serves: only the members this app calls.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

/**
 * Phone-number verification without the Firebase backend: no SMS is sent, and every request
 * ends in {@link OnVerificationStateChangedCallbacks#onVerificationFailed(FirebaseException)} with
 * {@link com.google.firebase.FirebaseApiNotAvailableException}, delivered on the main thread.
 */
public final class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        fail(options.getPhoneNumber(), options.getCallbacks());
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        fail(phoneNumber, callbacks);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        fail(phoneNumber, callbacks);
    }

    private static void fail(String phoneNumber, OnVerificationStateChangedCallbacks callbacks) {
        Log.i("PhoneAuthProvider", "verifyPhoneNumber " + phoneNumber + ": phone sign-in not available");
        FirebaseException error = FirebaseAuth.unavailable();
        new Handler(Looper.getMainLooper()).post(() -> callbacks.onVerificationFailed(error));
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    /**
     * Lets a later request send a new SMS instead of waiting for the pending one.
     */
    public static final class ForceResendingToken implements android.os.Parcelable {
        private ForceResendingToken() {
        }

        // Parcelable like the SDK's token, so callers can put it in a Bundle; it carries no data.
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
        }

        public static final android.os.Parcelable.Creator<ForceResendingToken> CREATOR =
                new android.os.Parcelable.Creator<ForceResendingToken>() {
                    @Override
                    public ForceResendingToken createFromParcel(android.os.Parcel source) {
                        return new ForceResendingToken();
                    }

                    @Override
                    public ForceResendingToken[] newArray(int size) {
                        return new ForceResendingToken[size];
                    }
                };
    }
}
