// Stand-in for Google Maps' com.google.android.gms.maps.model.RuntimeRemoteException: a failed call into the
// maps service (never thrown here, where no such service runs).
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public final class RuntimeRemoteException extends RuntimeException {

    public RuntimeRemoteException(RemoteException e) {
        super(e);
    }
}
