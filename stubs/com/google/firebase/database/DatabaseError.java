package com.google.firebase.database;

/**
 * Stand-in for Firebase's DatabaseError. The in-memory tree neither fails nor refuses, so the
 * stand-in never makes one: callbacks get null.
 */
public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
