// Stand-in for the Firebase Realtime Database SDK (not available here): callback for a single read.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
