// Plain stand-in for Firebase's FirebaseInstanceId (push tokens come from a Google service): the
// token is made once and kept in the app's temporary folder for the install.
package com.google.firebase.iid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        File file = new File(System.getProperty("java.io.tmpdir"), "firebase-instance-id");
        try {
            if (!file.exists()) {
                try (FileWriter writer = new FileWriter(file)) {
                    writer.write(UUID.randomUUID().toString());
                }
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                return reader.readLine();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
