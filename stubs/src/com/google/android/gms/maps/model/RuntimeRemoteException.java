// Stand-in for Google Play services maps' com.google.android.gms.maps.model.RuntimeRemoteException
// (the real maps need the Play services app): a RemoteException rethrown unchecked.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public final class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(RemoteException e) {
        super(e);
    }
}
