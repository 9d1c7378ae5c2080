package com.google.firebase.database;

/**
 * Stand-in for Firebase's DatabaseError. The in-memory tree never fails, so the stand-in makes one
 * only for a transaction on a place that was refused ({@link FirebaseDatabase#refuse}).
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
