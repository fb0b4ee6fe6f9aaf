// Stand-in for Firebase Authentication, which no registry serves: only the members this app calls, and codeSentTo for the test host.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Phone-number verification without the Firebase backend: no SMS is sent; each request makes a
 * six-digit code, keeps it (see {@link #codeSentTo}) and posts
 * {@link OnVerificationStateChangedCallbacks#onCodeSent} with its verification id on the main thread.
 */
public final class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final Random RANDOM = new Random();
    /** The number that each verification id was sent for, and the code last sent to each number. */
    private static final Map<String, String> NUMBERS = new ConcurrentHashMap<>();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        sendCode(options.getPhoneNumber(), options.getCallbacks());
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        sendCode(phoneNumber, callbacks);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        sendCode(phoneNumber, callbacks);
    }

    /** The code last sent to [phoneNumber] ("+" and country code first), or null: what the phone's SMS would show. */
    public static String codeSentTo(String phoneNumber) {
        return CODES.get(phoneNumber);
    }

    /** The number that [verificationId] was sent for when [smsCode] is the code last sent to it, else null. */
    static String verified(String verificationId, String smsCode) {
        String phoneNumber = NUMBERS.get(verificationId);
        return phoneNumber != null && CODES.get(phoneNumber).equals(smsCode) ? phoneNumber : null;
    }

    private static void sendCode(String phoneNumber, OnVerificationStateChangedCallbacks callbacks) {
        String verificationId = "verification-" + (NUMBERS.size() + 1);
        NUMBERS.put(verificationId, phoneNumber);
        CODES.put(phoneNumber, String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000)));
        new Handler(Looper.getMainLooper()).post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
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
