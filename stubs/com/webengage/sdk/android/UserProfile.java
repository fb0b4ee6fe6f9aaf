// Stand-in for the WebEngage SDK, which no registry serves: only the members this app calls.
package com.webengage.sdk.android;

/**
 * The standard profile fields of a user.
 */
public final class UserProfile {
    private final String firstName;
    private final String phoneNumber;
    private final String email;

    private UserProfile(String firstName, String phoneNumber, String email) {
        this.firstName = firstName;
        this.phoneNumber = phoneNumber;
        this.email = email;
    }

    @Override
    public String toString() {
        return "UserProfile{firstName=" + firstName + ", phoneNumber=" + phoneNumber + ", email=" + email + "}";
    }

    public static final class Builder {
        private String firstName;
        private String phoneNumber;
        private String email;

        public Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public UserProfile build() {
            return new UserProfile(firstName, phoneNumber, email);
        }
    }
}
