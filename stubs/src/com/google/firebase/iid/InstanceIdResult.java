// Stand-in for Firebase's InstanceIdResult (no registry serves the library): the token of this
// install.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
